package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the ad service's banner view. loadAd serves no real ad: on the main looper it fills
 * the view with a plain yellow placeholder saying "Ad" and tells the listener it loaded.
 */
public class AdView extends TextView
{
	private AdListener listener;

	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setAdListener(AdListener listener)
	{
		this.listener = listener;
	}

	public void loadAd(AdRequest request)
	{
		// Fills in a local placeholder; the real AdView fetches an ad over the network and can
		// fail to load.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				setText("Ad");
				setTextColor(Color.BLACK);
				setBackgroundColor(0xFFFFD54F);
				if (listener != null)
				{
					listener.onAdLoaded();
				}
			}
		});
	}
}
