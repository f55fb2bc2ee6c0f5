package com.facebook;

import android.content.Context;
import android.util.Log;

/** Stand-in for Facebook's app events: it sends nothing and logs each activation under TAG. */
public class AppEventsLogger
{
	public static final String TAG = "AppEventsLogger";

	public static void activateApp(Context context, String applicationId)
	{
		// Only logs; the real call reports the activation to Facebook.
		Log.i(TAG, "activateApp " + applicationId);
	}
}
