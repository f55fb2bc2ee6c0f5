package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/** Stand-in for the analytics service: it sends nothing and logs what it is told under TAG. */
public class GoogleAnalytics
{
	public static final String TAG = "GoogleAnalytics";

	public static GoogleAnalytics getInstance(Context context)
	{
		// A new object on every call, whereas the real getInstance returns one shared instance.
		return new GoogleAnalytics();
	}

	public Tracker newTracker(String trackingId)
	{
		Log.i(TAG, "newTracker " + trackingId);
		return new Tracker();
	}

	public void reportActivityStart(Activity activity)
	{
		Log.i(TAG, "start " + activity.getClass().getSimpleName());
	}

	public void reportActivityStop(Activity activity)
	{
		Log.i(TAG, "stop " + activity.getClass().getSimpleName());
	}
}
