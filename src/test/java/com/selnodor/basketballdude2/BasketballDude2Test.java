/*
 * Drives BasketballDude2 under Robolectric through its lifecycle and its static entry points,
 * reading the results from log lines of the UnityPlayer, GoogleAnalytics and AppEventsLogger
 * classes, shown dialogs, toasts and the intents the activity starts. Before each test, reset()
 * clears the activity's static state and the billing inventory, and serve() starts a lookup server
 * and writes its address into UpdateAlertTask.lookupUrl; after each test the server is stopped.
 * launch() sets the installing store, runs the lifecycle up to visible and drains the main looper,
 * so posted callbacks have run before a test looks. Update checks run in a background task and are
 * awaited through Start.finishUpdateCheck.
 */
package com.selnodor.basketballdude2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import storelookup.StoreLookupServer;

@RunWith(RobolectricTestRunner.class)
public class BasketballDude2Test
{
	/**
	 * Installer package of the Google store: OpenIabHelper connects to Google only for this
	 * installer, to Amazon for "com.amazon.venezia", and to no store for any other.
	 */
	static final String GOOGLE = "com.android.vending";
	/**
	 * Product IDs the game buys; each successful purchase is stored under its SKU in
	 * OpenIabHelper's static inventory.
	 */
	static final String REMOVE_ADS = "com.basketballdude.removeads";
	static final String UNLOCK_LEVELS = "com.basketballdude.unlocklevels";
	final String packageName = RuntimeEnvironment.getApplication().getPackageName();
	/**
	 * Server answering the update check in the current test; a test that needs another listing
	 * replaces it through serve().
	 */
	StoreLookupServer lookup;

	@Before
	public void reset() throws Exception
	{
		// Robolectric keeps static fields between tests: each test starts as a fresh install.
		for (String flag : new String[] {"isFull", "unlocklevels", "isBillingSupported"})
		{
			set(BasketballDude2.class, null, flag, false);
		}
		set(OpenIabHelper.class, null, "owned", new Inventory());
		// storeLink is static as well; clearing it keeps a link chosen under an earlier test's
		// installer from being reused.
		BasketballDude2.storeLink = null;
		// Version 1.0 is a listing that noUpgradeForSameOlderShorterUnknownOrUnreachableListing
		// shows raises no dialog, so ordinary launches meet no upgrade notice.
		lookup = serve(packageName, "1.0", "");
	}

	@After
	public void stopLookup()
	{
		lookup.stop();
	}

	/**
	 * Each server holds its own port, so the caller must stop the server it replaces.
	 */
	StoreLookupServer serve(String listedPackage, String version, String whatsNew) throws Exception
	{
		StoreLookupServer server = new StoreLookupServer(listedPackage, version, whatsNew);
		UpdateAlertTask.lookupUrl = server.url();
		return server;
	}

	/**
	 * Writes a field by reflection, private ones included; target is null for a static field, and
	 * the field must be declared on type itself, because getDeclaredField does not search
	 * superclasses.
	 */
	static void set(Class<?> type, Object target, String name, Object value) throws Exception
	{
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	ActivityController<BasketballDude2> launch(String installer)
	{
		// Set before the activity is built, because OpenIabHelper.startSetup reads the installer;
		// null stands for an app installed from no store.
		RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName(packageName, installer);
		ActivityController<BasketballDude2> controller = Robolectric.buildActivity(BasketballDude2.class).create().start().resume().visible();
		// Runs what the lifecycle posted to the main looper, such as the billing setup result, the
		// inventory answer and the banner's load.
		idle();
		return controller;
	}

	static void idle()
	{
		// Runs every task already due on the main looper; tasks posted with a delay that has not
		// passed stay queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<String> unity()
	{
		List<String> messages = new ArrayList<String>();
		// UnityPlayer logs each player call and each UnitySendMessage under this tag, so this list
		// holds them in call order.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer"))
		{
			messages.add(item.msg);
		}
		return messages;
	}

	static Dialog shownAd()
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Gives the latest dialog of any kind, but null once it is dismissed, so a closed ad
		// counts as no ad.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The player closes the ad on screen. */
	static void closeAd()
	{
		// Throws NullPointerException when no ad is showing. Dismissing makes InterstitialAd
		// unload and call onAdClosed, and idle() then runs whatever the activity posted in reply.
		shownAd().dismiss();
		idle();
	}

	@Test
	public void appStartsWithGameBannerAdsAndReports()
	{
		ActivityController<BasketballDude2> controller = launch(null);
		BasketballDude2 activity = controller.get();
		ViewGroup game = activity.findViewById(R.id.game_view);
		TextView banner = activity.findViewById(R.id.adViewBottom);
		// The game view holds exactly one child, the player's view.
		assertEquals(1, game.getChildCount());
		assertSame(game.getParent(), banner.getParent());
		// The banner comes after the game view in their common parent, so it is drawn over the
		// game.
		assertTrue(((ViewGroup) game.getParent()).indexOfChild(banner) > ((ViewGroup) game.getParent()).indexOfChild(game));
		assertEquals("Ad", banner.getText().toString());
		assertEquals(View.VISIBLE, banner.getVisibility());
		BasketballDude2.showIntrestitial(activity);
		assertTrue(shownAd() != null);

		controller.windowFocusChanged(true);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		controller.pause().stop().destroy();
		// Each lifecycle and key call reaches the player once and in order; 4 is
		// KeyEvent.KEYCODE_BACK, and destroy ends in quit.
		assertEquals(Arrays.asList("init gles_mode 1", "resume", "windowFocusChanged true", "keyDown 4", "keyUp 4", "pause", "quit"), unity());
		// Indices 2 and 3, because two GoogleAnalytics messages are logged before the start
		// report.
		assertEquals("start BasketballDude2", ShadowLog.getLogsForTag("GoogleAnalytics").get(2).msg);
		assertEquals("stop BasketballDude2", ShadowLog.getLogsForTag("GoogleAnalytics").get(3).msg);
		assertEquals("activateApp YOUR_FACEBOOK_APP_ID", ShadowLog.getLogsForTag("AppEventsLogger").get(0).msg);
	}

	@Test
	public void billingSetupFollowsTheInstallingStoreAndRateOpensItsLink()
	{
		BasketballDude2 google = launch(GOOGLE).get();
		BasketballDude2.rateApplication(google);
		// When the app is installed from the Google store, rating opens the Play listing and
		// purchasing starts the purchase screen with request code 20001.
		assertEquals("https://play.google.com/store/apps/details?id=" + packageName, shadowOf(google).getNextStartedActivity().getDataString());
		BasketballDude2.purchaseItem(REMOVE_ADS, google);
		assertEquals(20001, shadowOf(google).getNextStartedActivityForResult().requestCode);

		BasketballDude2 amazon = launch("com.amazon.venezia").get();
		BasketballDude2.rateApplication(amazon);
		Intent rate = shadowOf(amazon).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("http://www.amazon.com/gp/mas/dl/android?p=" + packageName, rate.getDataString());

		// Clears intents still queued, so the null checks below see only what the sideloaded copy
		// starts.
		shadowOf(amazon).clearNextStartedActivities();
		BasketballDude2.storeLink = null; // as in a fresh run
		BasketballDude2 other = launch("org.example.sideload").get();
		BasketballDude2.rateApplication(other);
		// With an unknown installer no store is connected, so rating starts nothing and purchasing
		// only shows a toast.
		assertNull(shadowOf(other).getNextStartedActivity());
		BasketballDude2.purchaseItem(REMOVE_ADS, other);
		assertNull(shadowOf(other).getNextStartedActivityForResult());
		assertEquals("Inapp Billing is not supported", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void interstitialShowsWhenLoadedAndReloadsOnlyWithNetwork()
	{
		BasketballDude2 activity = launch(null).get();
		BasketballDude2.showIntrestitial(activity);
		// The ad is shown again after this close, so it was loaded anew.
		closeAd();
		BasketballDude2.showIntrestitial(activity);
		assertTrue(shownAd() != null);

		ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
		// With no active network, the next show puts up no ad and the activity keeps running.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		closeAd();
		BasketballDude2.showIntrestitial(activity);
		assertNull(shownAd());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void exitShowsTheAdOnceThenFinishes() throws Exception
	{
		BasketballDude2 first = launch(null).get();
		// The first exit request shows the ad and does not finish; closing the ad finishes the
		// activity.
		BasketballDude2.showExitPopup(first);
		assertFalse(first.isFinishing());
		closeAd();
		assertTrue(first.isFinishing());

		// The game started again in the same process shows the exit ad again; a second request finishes.
		BasketballDude2 again = launch(null).get();
		BasketballDude2.showExitPopup(again);
		assertTrue(shownAd() != null);
		assertFalse(again.isFinishing());
		// A second exit request while the exit ad is up finishes at once.
		BasketballDude2.showExitPopup(again);
		assertTrue(again.isFinishing());

		BasketballDude2 unloaded = launch(null).get();
		// With no network, closing the ad leaves none loaded, so the exit request shows nothing
		// and finishes straight away.
		shadowOf(unloaded.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		BasketballDude2.showIntrestitial(unloaded);
		closeAd();
		BasketballDude2.showExitPopup(unloaded);
		assertNull(shownAd());
		assertTrue(unloaded.isFinishing());
	}

	@Test
	public void resumeShowsAnAdOnlyAfterThirtySecondsSinceTheLast() throws Exception
	{
		ActivityController<BasketballDude2> controller = launch(GOOGLE);
		BasketballDude2.showIntrestitial(controller.get());
		closeAd();
		// Right after an ad, a pause and resume adds no ad.
		controller.pause().resume();
		set(BasketballDude2.class, controller.get(), "resumeTime", System.currentTimeMillis() - 31000);
		controller.pause().resume();
		// Counts the dialogs before the wait, so the check below proves exactly one ad was added.
		int shown = ShadowDialog.getShownDialogs().size();
		// The ad does not come at once: the test waits 3.5 s of real time before draining the
		// looper.
		Thread.sleep(3500);
		idle();
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		assertTrue(shownAd() != null);

		closeAd();
		// After Remove Ads is bought, the same steps bring no ad.
		buy(controller.get(), REMOVE_ADS, Activity.RESULT_OK);
		set(BasketballDude2.class, controller.get(), "resumeTime", System.currentTimeMillis() - 31000);
		controller.pause().resume();
		Thread.sleep(3500);
		idle();
		assertNull(shownAd());
	}

	@Test
	public void purchasesReachUnityAndStayOwned() throws Exception
	{
		BasketballDude2 activity = launch(GOOGLE).get();
		buy(activity, REMOVE_ADS, Activity.RESULT_CANCELED);
		buy(activity, REMOVE_ADS, Activity.RESULT_OK);
		buy(activity, UNLOCK_LEVELS, Activity.RESULT_OK);
		// The cancelled purchase answers "false" to the game and each successful one "true", sent
		// through UnitySendMessage to ExternalInterfaceHandler.Receiver.
		assertEquals(Arrays.asList("false", "true", "true"), receiverMessages());
		View banner = activity.findViewById(R.id.adViewBottom);
		assertEquals(View.GONE, banner.getVisibility());
		BasketballDude2.showBanner(true, activity);
		// With ads removed, showBanner no longer brings the banner back.
		assertEquals(View.GONE, banner.getVisibility());

		BasketballDude2.showIntrestitial(activity);
		assertNull(shownAd());
		BasketballDude2.purchaseItem(REMOVE_ADS, activity);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		// An owned item starts no purchase screen, only a toast.
		assertEquals("You already owned this item", ShadowToast.getTextOfLatestToast());
		BasketballDude2.showExitPopup(activity);
		assertNull(shownAd());
		assertTrue(activity.isFinishing());

		set(BasketballDude2.class, null, "isFull", false);
		set(BasketballDude2.class, null, "unlocklevels", false);
		// Clearing the flags stands for a new process while the static inventory still holds the
		// purchases, so this launch restores them and shows no ads.
		BasketballDude2 next = launch(GOOGLE).get();
		assertEquals(View.GONE, next.findViewById(R.id.adViewBottom).getVisibility());
		BasketballDude2.showIntrestitial(next);
		assertNull(shownAd());
		set(BasketballDude2.class, null, "unlocklevels", false);
		// unlocklevels was cleared again after the launch, so the refused purchase below shows
		// that restorePurchases set it again.
		BasketballDude2.restorePurchases(next);
		idle();
		BasketballDude2.purchaseItem(UNLOCK_LEVELS, next);
		assertNull(shadowOf(next).getNextStartedActivityForResult());
		// The second launch, the restore and the refused purchase add two "true" replies in all.
		assertEquals(Arrays.asList("false", "true", "true", "true", "true"), receiverMessages());
	}

	/** The game asks for an item and the store's purchase screen answers with resultCode. */
	static void buy(BasketballDude2 activity, String sku, int resultCode)
	{
		BasketballDude2.purchaseItem(sku, activity);
		// Throws NullPointerException when no purchase screen was started. receiveResult hands
		// resultCode to the activity as the answer to the request that started that intent.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, resultCode, null);
	}

	static List<String> receiverMessages()
	{
		List<String> replies = new ArrayList<String>();
		for (String message : unity())
		{
			if (message.startsWith("ExternalInterfaceHandler.Receiver("))
			{
				// 34 is the length of "ExternalInterfaceHandler.Receiver(", so
				// "ExternalInterfaceHandler.Receiver(true)" gives "true".
				replies.add(message.substring(34, message.length() - 1));
			}
		}
		return replies;
	}

	@Test
	public void showBannerPlacesItAndHideBannerHidesIt()
	{
		BasketballDude2 activity = launch(null).get();
		View banner = activity.findViewById(R.id.adViewBottom);
		BasketballDude2.showBanner(true, activity);
		// showBanner(true) puts the banner at the top centre and showBanner(false) at the bottom
		// centre; a show after hideBanner makes it visible again.
		assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
		BasketballDude2.hideBanner(true, activity);
		assertEquals(View.GONE, banner.getVisibility());
		BasketballDude2.showBanner(false, activity);
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
		assertEquals(View.VISIBLE, banner.getVisibility());
	}

	@Test
	public void newerListedVersionOffersTheUpgrade() throws Exception
	{
		lookup.stop();
		// 1.1 is newer than the default listing; the "<br/>" in the text becomes a line break in
		// the dialog.
		lookup = serve(packageName, "1.1", "New courts<br/>Faster dunks");
		BasketballDude2 activity = launch(GOOGLE).get();
		// Waits for the background check and for the dialog it posts.
		Start.finishUpdateCheck();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Upgrade Notice", shadowOf(dialog).getTitle().toString());
		assertEquals("New courts\nFaster dunks", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=" + packageName, market.getDataString());

		lookup.stop();
		// 1.0.1 also counts as newer than 1.0.
		lookup = serve(packageName, "1.0.1", "Fixes");
		// Runs the check again without a new launch.
		new UpdateAlertTask().execute(activity);
		Start.finishUpdateCheck();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Fixes", shadowOf(dialog).getMessage().toString());
		// The negative button only closes the dialog and starts nothing.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void noUpgradeForSameOlderShorterUnknownOrUnreachableListing() throws Exception
	{
		BasketballDude2 activity = launch(null).get();
		// Each pair is a listed package and version: the same version, an older one, "1" with
		// fewer parts, another package, whose lookup answers 404, and null for no server at all,
		// so the connection fails.
		String[][] listings = {{packageName, "1.0"}, {packageName, "0.9"}, {packageName, "1"}, {"org.example.other", "2.0"}, {null, null}};
		for (String[] listing : listings)
		{
			lookup.stop();
			// For the null pair the stopped server stays in lookup and no new one starts.
			if (listing[0] != null)
			{
				lookup = serve(listing[0], listing[1], "New");
			}
			new UpdateAlertTask().execute(activity);
			Start.finishUpdateCheck();
			// The version is the failure message. The latest alert dialog must stay null through
			// the whole loop, so neither the launch nor any listing raised one.
			assertNull(listing[1], ShadowAlertDialog.getLatestAlertDialog());
		}
	}
}
