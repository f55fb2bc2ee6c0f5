package com.google.android.gms.analytics;

import android.util.Log;

/** Stand-in for an analytics tracker: it logs what it is told under GoogleAnalytics.TAG. */
public class Tracker
{
	public void enableAutoActivityTracking(boolean enabled)
	{
		// Only logs; no screens are tracked.
		Log.i(GoogleAnalytics.TAG, "autoActivityTracking " + enabled);
	}
}
