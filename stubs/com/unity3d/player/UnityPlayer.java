package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

/**
 * Stand-in for the Unity engine's player. The game itself is not here: its view is a plain solid
 * colour, and every call the activity makes, as well as each message sent to the game, is logged
 * under TAG.
 */
public class UnityPlayer
{
	public static final String TAG = "UnityPlayer";

	private final View view;
	private final Bundle settings = new Bundle();

	public UnityPlayer(Context context)
	{
		view = new View(context);
		view.setBackgroundColor(0xFF1B5E20);
	}

	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		// Only logs the message, in the form the tests parse; the real call delivers it to the
		// named object in the running game.
		Log.i(TAG, gameObject + "." + method + "(" + message + ")");
	}

	public Bundle getSettings() { return settings; }

	public View getView() { return view; }

	public void init(int glesMode, boolean trueColor8888) { Log.i(TAG, "init gles_mode " + glesMode); }

	public void pause() { Log.i(TAG, "pause"); }

	public void resume() { Log.i(TAG, "resume"); }

	public void quit() { Log.i(TAG, "quit"); }

	public void configurationChanged(Configuration config) { Log.i(TAG, "configurationChanged"); }

	public void windowFocusChanged(boolean hasFocus) { Log.i(TAG, "windowFocusChanged " + hasFocus); }

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		Log.i(TAG, "keyDown " + keyCode);
		return true;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		Log.i(TAG, "keyUp " + keyCode);
		return true;
	}
}
