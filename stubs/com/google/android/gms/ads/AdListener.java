package com.google.android.gms.ads;

/** Stand-in for the ad service's listener: the events the stand-in ads report. */
public abstract class AdListener
{
	/**
	 * The real listener has further callbacks, such as onAdFailedToLoad.
	 */
	public void onAdLoaded() {}

	public void onAdClosed() {}
}
