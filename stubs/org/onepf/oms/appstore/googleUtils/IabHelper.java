package org.onepf.oms.appstore.googleUtils;

/** Stand-in for OpenIAB's billing helper: the listeners its stand-in OpenIabHelper answers. */
public class IabHelper
{
	/**
	 * Only the listener interfaces are here; the real helper also runs billing.
	 */
	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}
}
