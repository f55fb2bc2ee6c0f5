package org.onepf.oms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;

/**
 * Stand-in for the OpenIAB billing client. It reaches no store server and takes no payment: setup
 * connects to the store that installed the app, the inventory holds only what was bought through
 * this stand-in in this run, and a purchase succeeds only when the purchase screen it starts
 * answers RESULT_OK.
 */
public class OpenIabHelper
{
	public static final String NAME_GOOGLE = "com.google.play";
	public static final String NAME_AMAZON = "com.amazon.apps";
	public static final String ACTION_PURCHASE = "org.onepf.oms.PURCHASE";

	private static Inventory owned = new Inventory();

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private String appstoreName;
	private int purchaseRequestCode;
	private String purchaseSku;
	private IabHelper.OnIabPurchaseFinishedListener purchaseListener;

	public OpenIabHelper(Context context, Map<String, String> storeKeys)
	{
		// storeKeys is ignored, so no purchase signature is checked, unlike the real helper, which
		// uses these keys to verify purchases.
		this.context = context;
	}

	public void startSetup(final IabHelper.OnIabSetupFinishedListener listener)
	{
		// Picks the store from the installer alone and contacts no billing service, whereas the
		// real setup binds to the billing services on the device.
		String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
		if ("com.android.vending".equals(installer))
		{
			appstoreName = NAME_GOOGLE;
		}
		else if ("com.amazon.venezia".equals(installer))
		{
			appstoreName = NAME_AMAZON;
		}
		final IabResult result = new IabResult(appstoreName != null ? IabResult.OK : IabResult.BILLING_UNAVAILABLE);
		mainHandler.post(new Runnable()
		{
			public void run() { listener.onIabSetupFinished(result); }
		});
	}

	public String getConnectedAppstoreName()
	{
		return appstoreName;
	}

	public void queryInventoryAsync(final IabHelper.QueryInventoryFinishedListener listener)
	{
		final Inventory inventory = owned.copy();
		mainHandler.post(new Runnable()
		{
			public void run() { listener.onQueryInventoryFinished(new IabResult(IabResult.OK), inventory); }
		});
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			IabHelper.OnIabPurchaseFinishedListener listener, String extraData)
	{
		purchaseRequestCode = requestCode;
		purchaseSku = sku;
		purchaseListener = listener;
		activity.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra("sku", sku), requestCode);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (purchaseListener == null || requestCode != purchaseRequestCode)
		{
			return false;
		}
		IabHelper.OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		if (resultCode == Activity.RESULT_OK)
		{
			Purchase purchase = new Purchase(purchaseSku);
			owned.addPurchase(purchase);
			listener.onIabPurchaseFinished(new IabResult(IabResult.OK), purchase);
		}
		else
		{
			listener.onIabPurchaseFinished(new IabResult(IabResult.USER_CANCELED), null);
		}
		return true;
	}
}
