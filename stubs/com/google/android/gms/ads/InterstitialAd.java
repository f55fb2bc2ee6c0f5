package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the ad service's full-screen ad. loadAd makes it loaded at once; show() puts up a
 * plain full-screen dialog saying "Ad", and dismissing it, as the player closing the ad, unloads
 * it and tells the listener.
 */
public class InterstitialAd
{
	private final Context context;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context)
	{
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {}

	public void setAdListener(AdListener listener)
	{
		this.listener = listener;
	}

	public void loadAd(AdRequest request)
	{
		// Loaded at once, never failing and without onAdLoaded; the real ad loads over the network
		// and tells its listener later.
		loaded = true;
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	public void show()
	{
		if (!loaded)
		{
			return;
		}
		TextView text = new TextView(context);
		text.setText("Ad");
		text.setTextColor(Color.BLACK);
		text.setBackgroundColor(0xFFFFD54F);
		text.setGravity(Gravity.CENTER);
		Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(text);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			public void onDismiss(DialogInterface d)
			{
				loaded = false;
				if (listener != null)
				{
					listener.onAdClosed();
				}
			}
		});
		dialog.show();
	}
}
