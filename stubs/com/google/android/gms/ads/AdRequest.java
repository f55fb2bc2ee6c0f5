package com.google.android.gms.ads;

/** Stand-in for the ad service's request: the stand-in ads need nothing from it. */
public class AdRequest
{
	public static class Builder
	{
		/**
		 * This builder takes no options, unlike the real one.
		 */
		public AdRequest build() { return new AdRequest(); }
	}
}
