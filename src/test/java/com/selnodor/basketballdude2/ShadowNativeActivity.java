/*
 * Lets activities built on NativeActivity be created under Robolectric by running Activity's own
 * onCreate in place of NativeActivity's.
 */
package com.selnodor.basketballdude2;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The device's part under Robolectric: NativeActivity.onCreate loads the engine's native library
 * through dalvik's class loader, which is not here, so only Activity.onCreate runs.
 */
@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity
{
	@RealObject NativeActivity real;

	@Implementation
	protected void onCreate(Bundle savedInstanceState)
	{
		// @Direct calls Activity.onCreate itself. An ordinary call on real would dispatch through
		// the activity's override back into this shadow.
		reflector(ActivityOnCreate.class, real).onCreate(savedInstanceState);
	}

	@ForType(Activity.class)
	interface ActivityOnCreate
	{
		@Direct void onCreate(Bundle savedInstanceState);
	}
}
