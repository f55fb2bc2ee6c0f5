/*
 * Hosts the Unity game inside a NativeActivity and connects it to ads, analytics, in-app billing
 * and a store-update check. onCreate builds several things in turn: the banner and interstitial,
 * the analytics tracker, the Unity view and the billing helper. It then creates a static Handler,
 * which the static methods called from the game use to reach views on the UI thread. Ownership of
 * the remove-ads and unlock-levels items is kept in static flags. These are set either from the
 * inventory query that follows billing setup or from a finished purchase, and isFull then blocks
 * interstitials and banner display in the methods that check it. Purchase outcomes go back to
 * Unity through UnitySendMessage as "true" or "false".
 */
package com.selnodor.basketballdude2;

import android.app.Activity;
import android.app.NativeActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;

public class BasketballDude2 extends NativeActivity
{
	private UnityPlayer mUnityPlayer;

	private View mDecorView;

	// admob variables
	private FrameLayout layout;
	/**
	 * Shown by SHOW_INTRESTITIAL, by SHOW_EXIT and by the resume timer, and reloaded after each
	 * close unless the activity is exiting.
	 */
	private InterstitialAd admob;
	private AdView banner;

	// google analytics traking variables
	private static GoogleAnalytics analytics;
	private static Tracker tracker;
	 
	// flags
	private static boolean isFull = false;
	/**
	 * Set once the exit interstitial has been shown, so that the ad's close callback finishes the
	 * activity instead of loading another ad.
	 */
	private boolean exit = false;
	
	/**
	 * The store page prefix, chosen at billing setup from the connected store's name;
	 * rateApplication appends the package name to it.
	 */
	public static String storeLink;
	
	//inApp Billing variables
	private static final int RC_INAPP = 20001;
	/**
	 * Compared against the SKUs in both the inventory query and finished purchases to set isFull
	 * and unlocklevels.
	 */
	private static final String REMOVE_ADS_SKU = "com.basketballdude.removeads";
	private static final String UNLOCK_LEVELS = "com.basketballdude.unlocklevels";
	
	private static OpenIabHelper billingHelper;
	/**
	 * Set from the billing setup result; purchaseItem and restorePurchases check it before using
	 * billingHelper.
	 */
	private static boolean isBillingSupported = false;
	
	private static boolean unlocklevels = false;
	
	/**
	 * Time in ms when an interstitial was last shown by SHOW_INTRESTITIAL, or when a resume ad was
	 * last scheduled; zero means neither has happened yet.
	 */
	private long resumeTime = 0;
	private Timer timer;
	
	private static final String base64EncodedPublicKey = 
	"YOUR_BASE64_ENCODED_PUBLIC_KEY";

	// handle view
	private static Handler handler;
	/**
	 * Values for Message.what, read by the Handler built in onCreate; the static bridge methods
	 * choose one per request.
	 */
	private static final int SHOW_INTRESTITIAL 	= 1;
	private static final int SHOW_EXIT			= 2;
	private static final int TOAST				= 3;
	private static final int SHOW_BNNER_TOP		= 4;
	private static final int SHOW_BNNER_BOTTOM	= 5;
	private static final int HIDE_BANNER		= 6;
	
	// other variables
	private static String toastMsg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{ 
		super.onCreate(savedInstanceState);
	     
		// The game_view FrameLayout holds both the Unity view and the banner, so placeBanner can
		// position the banner over the game through FrameLayout gravity.
		setContentView(R.layout.unity_game_screen);
		layout = findViewById(R.id.game_view);

		//add the banner ad to layout
		banner = findViewById(R.id.adViewBottom);
		banner.setVisibility(View.VISIBLE);
		
		//initialize the admob inter ad;
		admob = new InterstitialAd(BasketballDude2.this);
		admob.setAdUnitId(getString(R.string.admob_interstitial));
		admob.setAdListener(new AdListener()
		{
            // After an exit ad, closing it finishes the activity; otherwise a new interstitial is
            // requested only when a network is active, so offline the ad stays unloaded until
            // onStart requests again.
            public void onAdClosed() 
            {
                if(exit)
                {
                	BasketballDude2.this.finish();
                }
                else
                {
                    if(isNetworkAvailable() == true)
                    {
                    	admob.loadAd(new AdRequest.Builder().build());
                    }
                }
            }
        });
        //initialize the analytics
        analytics = GoogleAnalytics.getInstance(this);
		tracker = analytics.newTracker(getString(R.string.ga_trackingId));
		tracker.enableAutoActivityTracking(true);
		
		// Passing null stops NativeActivity from taking the window surface for its own native
		// code, leaving drawing to the Unity view added below.
		getWindow().takeSurface(null);
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		getWindow().setFormat(PixelFormat.RGB_565);

		mUnityPlayer = new UnityPlayer(this);
		// The GLES mode comes from the Unity player's settings and falls back to 1 when none is
		// stored.
		int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
		mUnityPlayer.init(glesMode, false);

		layout.addView(mUnityPlayer.getView());
		mDecorView = getWindow().getDecorView();
		
		Map<String, String> storeKeys = new HashMap<String, String>();
		// Only the Google store name gets a key in this map.
		storeKeys.put(OpenIabHelper.NAME_GOOGLE, base64EncodedPublicKey);
	    billingHelper = new OpenIabHelper(this, storeKeys);
	    
        billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
        {
            public void onIabSetupFinished(IabResult result) 
           {
                // With setup failed, purchaseItem shows a toast instead of starting a purchase.
                if (!result.isSuccess()) 
                {
                    isBillingSupported = false;

                } 
                else 
                {
                	isBillingSupported = true;
                	// enable the store link based on store
                	if (billingHelper.getConnectedAppstoreName().contains("google"))
                	{
                		// check for app update on playstore
	            		new UpdateAlertTask().execute(BasketballDude2.this);
						
	            		storeLink = "https://play.google.com/store/apps/details?id=";
	            	} 
					if (billingHelper.getConnectedAppstoreName().contains("amazon"))
                	{
	            		storeLink = "http://www.amazon.com/gp/mas/dl/android?p=";
	            	}
					
					// query owned items
					billingHelper.queryInventoryAsync(inventoryFinishedListener);
                }
            }
        });
        
        // The bridge methods call handleMessage directly instead of sending the message, so it
        // runs on the caller's thread; each case therefore passes its view work to runOnUiThread.
        // Because the field is static, each onCreate replaces it, and the static methods need
        // onCreate to have run first.
        handler = new Handler()
        {
            public void handleMessage(Message msg)
            {
            	switch (msg.what)
            	{
            		case SHOW_INTRESTITIAL:
				    {
				      runOnUiThread(new Runnable() 
					  {
	                    public void run() 
	                    {
	                    	if(admob.isLoaded())
	    					{
	    						// Recording the show time here arms the 30000 ms resume check in
	    						// onResume.
	    						resumeTime = Calendar.getInstance().getTimeInMillis();
	    						admob.show();
	    					}
	                    }
				      });
				      break;
				   }

            		case SHOW_EXIT:
            		{
					    runOnUiThread(new Runnable() 
						{
			                public void run() 
			                {
							   // On the first exit request with a loaded ad, the ad is shown and
							   // exit is set, so onAdClosed finishes the activity. A second
							   // request, or one with no ad loaded, finishes at once.
							   if((exit != true)&&(admob.isLoaded() == true))
				               {
							    	admob.show();
					    	        exit = true ;
							    }
							    else
						        {
							    	BasketballDude2.this.finish();
							    }
			                }
				        });
					    break;
				    }
            		case TOAST:
            		{
					    runOnUiThread(new Runnable() 
						{
			                public void run() 
			                {
			                	// toastMsg is static and is read when this runnable runs, so it
			                	// shows whichever message was set last.
			                	Toast.makeText(getApplicationContext(),toastMsg, Toast.LENGTH_SHORT).show();
			                }
				        });
					    break;
				    }
            		case SHOW_BNNER_TOP:
            		{
					    runOnUiThread(new Runnable() 
						{
			                public void run() 
			                {
			                	placeBanner(Gravity.TOP);
			                }
				        });
					    break;
				    }
            		case SHOW_BNNER_BOTTOM:
            		{
					    runOnUiThread(new Runnable() 
						{
			                public void run() 
			                {
			                	placeBanner(Gravity.BOTTOM);
			                }
				        });
					    break;
				    }
            		case HIDE_BANNER:
            		{
					    runOnUiThread(new Runnable() 
						{
			                public void run() 
			                {
			                	banner.setVisibility(View.GONE);
			                }
				        });
					    break;
				    }

				}
            }
        };
        
        // The immersive system UI flags used by UiChangeListener exist only from KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
        	UiChangeListener();
		}
	}
	
	@Override
	protected void onStart() 
	{	
	    super.onStart();  // Always call the superclass method first
	    // Both ads are requested on every start unless remove-ads is owned.
	    if(!isFull)
	    {
	    	admob.loadAd(new AdRequest.Builder().build());
	    	banner.loadAd(new AdRequest.Builder().build());
	    	// The visibility is checked again on each load, so a banner that loads after
	    	// remove-ads is bought stays hidden.
	    	banner.setAdListener(new AdListener()
			{
	            public void onAdLoaded() 
	            {
		            super.onAdLoaded();
		            if(!isFull)
		            {
		            	banner.setVisibility(View.VISIBLE);
		            }
	            }
	        });
	    }
	    analytics.reportActivityStart(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    // Pass on the activity result to the helper
	    if (!billingHelper.handleActivityResult(requestCode, resultCode, data))
	    {
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	}
	@Override
	protected void onStop()
	{
	    super.onStop();  // Always call the superclass method first

	    analytics.reportActivityStop(this);
	}
	@Override protected void onPause()
	{
		super.onPause();
		mUnityPlayer.pause();
		// Unity quits here only when the activity is finishing; onDestroy calls quit again.
		if (isFinishing()) 
		{
			mUnityPlayer.quit();
		}
	}

	@Override protected void onResume()
	{
		super.onResume();
		mUnityPlayer.resume();
		AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");
		long curTime = Calendar.getInstance().getTimeInMillis();
		// An ad is shown after a resume only if one was shown before and more than 30000 ms have
		// passed. For example, with resumeTime 100000 and curTime 135000 the gap is 35000, so an
		// ad shows 3000 ms later, if it is loaded and remove-ads is not owned by then.
		if(((curTime - resumeTime) > 30000)&&(resumeTime != 0))
		{
			// A new Timer is made for each resume ad, and cancelling it inside the single run ends
			// its thread.
			timer = new Timer(); 
			timer.schedule(new TimerTask() 
			{
		    	@Override
		        public void run() 
		        {
		    		runOnUiThread(new Runnable() 
		    		{
		                public void run() 
		                {
		                	if((!isFull)&&(admob.isLoaded()))
		                	{
		                		admob.show();
		                	}
		                	timer.cancel();
		                }
		        	});
		    	}
	    	}, 3000);
			// This resets the baseline, so the next resume measures its gap from this one.
			resumeTime = curTime;
	    }
	}

	@Override 
	protected void onDestroy()
	{
		super.onDestroy();
		mUnityPlayer.quit();
	}

	// This ensures the layout will be correct.
	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	@Override public void onWindowFocusChanged(boolean hasFocus) 
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
		// The immersive flags are set again every time the window regains focus.
		if (hasFocus && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)) 
		{
			mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|
											 View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|
											 View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|
											 View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|
											 View.SYSTEM_UI_FLAG_FULLSCREEN|
											 View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
		
	}

	// Notify Unity of the keyboard events.
	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Key events go straight to Unity, and its handled flag is returned as this method's
		// result.
		return mUnityPlayer.onKeyDown(keyCode, event);
	}
	@Override public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return mUnityPlayer.onKeyUp(keyCode, event);
	}

	/**
	 * If the item is already owned, this reports "true" to Unity and shows a toast without
	 * contacting the store. Otherwise it starts the purchase flow with RC_INAPP, whose result
	 * comes back through onActivityResult into purchaseFinishedListener.
	 */
	public static void purchaseItem(String productId, Activity currentActivity)
	{
		if (((isFull) && (productId.equals(REMOVE_ADS_SKU))) || ((unlocklevels) && (productId.equals(UNLOCK_LEVELS))))
		{
			UnityPlayer.UnitySendMessage("ExternalInterfaceHandler", "Receiver", "true");
			toastMsg = "You already owned this item";
			Message message = new Message();
    		message.what = TOAST;
    		handler.handleMessage(message);
		}
		else
		{
			if(isBillingSupported)
			{
				billingHelper.launchPurchaseFlow(currentActivity, productId, RC_INAPP, purchaseFinishedListener, null);
			}
			else
			{
				toastMsg = "Inapp Billing is not supported";
				Message message = new Message();
	    		message.what = TOAST;
	    		handler.handleMessage(message);
			}
		}
	}
	
	/**
	 * A successful query marks each owned SKU and hides the banner when remove-ads is owned; a
	 * failed query leaves the flags as they were. The flags are only ever set to true here, never
	 * cleared.
	 */
	private static IabHelper.QueryInventoryFinishedListener inventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() 
	{
        public void onQueryInventoryFinished(IabResult result, Inventory inv) 
        {
            if (!result.isFailure()) 
            {
            	// check for purchased items and update the status of them 
            	Purchase removeAd = inv.getPurchase(REMOVE_ADS_SKU);
            	if (removeAd != null) 
            	{
            		isFull = true;
            		hideBanner(false, null);
            	}
            	Purchase unlockLevels = inv.getPurchase(UNLOCK_LEVELS);
            	if (unlockLevels != null) 
            	{
            		unlocklevels = true;
            	}
            }
        }
    };
    
    // Callback for when a purchase is finished
    private static IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() 
    {
        // A failure reports "false" to Unity. A success for an SKU other than the two known ones
        // sends no message at all.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {
            if (result.isFailure()) 
            {
            	UnityPlayer.UnitySendMessage("ExternalInterfaceHandler", "Receiver", "false");
            } 
            else if (purchase.getSku().equals(REMOVE_ADS_SKU)) 
            {
            	isFull = true;
            	hideBanner(false, null);
            	UnityPlayer.UnitySendMessage("ExternalInterfaceHandler", "Receiver", "true");
            	
            }
            else if (purchase.getSku().equals(UNLOCK_LEVELS)) 
            {
            	unlocklevels = true;
            	UnityPlayer.UnitySendMessage("ExternalInterfaceHandler", "Receiver", "true");
            	
            }
        }
    };
    
	/**
	 * This runs the same inventory query that follows setup, and sends nothing to Unity; when
	 * billing is unsupported it does nothing.
	 */
	public static void restorePurchases(final Activity currentActivity)
	{
		if (isBillingSupported)
		{
			billingHelper.queryInventoryAsync(inventoryFinishedListener);
		}
	}

	public static void submitScore(String leaderBoardId,int score,final Activity currentActivity){
		
	}

	public static void unlockAchievement(String achievementId,final Activity currentActivity)
	{
		
	}

	public static void showLeaderBoards(final Activity currentActivity)
	{
		
	}
	public static void showAchievements(final Activity currentActivity)
	{
		
	}
	/**
	 * The interstitial shows only if it is already loaded; otherwise the request is dropped and
	 * not retried.
	 */
	public static void showIntrestitial(final Activity currentActivity)
	{
		if(!isFull)
		{
			Message message = new Message();
    		message.what = SHOW_INTRESTITIAL;
    		handler.handleMessage(message);
    		
		}
    }
	public static void initialize(final Activity currentActivity){
		
	}
	/**
	 * The choice of top or bottom becomes a message code; placeBanner then moves the banner and
	 * shows it.
	 */
	public static void showBanner(boolean showAtTop,final Activity currentActivity){
		if(showAtTop){
			Message message = new Message();
    		message.what = SHOW_BNNER_TOP;
    		handler.handleMessage(message);
		}
		else
		{
			Message message = new Message();
    		message.what = SHOW_BNNER_BOTTOM;
    		handler.handleMessage(message);
    		
		}
	}
	/**
	 * This sets the banner to GONE on the UI thread; the billing listeners also call it once
	 * remove-ads is owned.
	 */
	public static void hideBanner(boolean showAtTop,final Activity currentActivity){
		Message message = new Message();
		message.what = HIDE_BANNER;
		handler.handleMessage(message);
	}
	public static void like(final Activity currentActivity){
		
	}
	public static void follow(final Activity currentActivity){
		
	}
	public static void shareScore(int map,int score,final Activity currentActivity){
		
	}
	public static void moreGames(final Activity currentActivity){
		
	}
	public static void rateApplication(final Activity currentActivity){
		// storeLink is set per store at billing setup; with no store connected nothing opens.
		if (storeLink != null)
		{
			currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink + currentActivity.getPackageName())));
		}
	}
	public static void shareScreen(final Activity currentActivity){}
	public static void shareScreen(String highScores,final Activity currentActivity){}
	/**
	 * When remove-ads is owned, the given activity finishes at once; otherwise SHOW_EXIT may show
	 * an interstitial first.
	 */
	public static void showExitPopup(final Activity currentActivity){
		if(!isFull)
		{
			Message message = new Message();
    		message.what = SHOW_EXIT;
    		handler.handleMessage(message);
		}
		else
		{
			currentActivity.finish();
		}
	}
	
	/**
	 * Moves the banner to the top or bottom of the screen and shows it, unless ads are removed.
	 */
	private void placeBanner(int gravity)
	{
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)banner.getLayoutParams();
		// Combining the two flags centres the banner horizontally, so Gravity.TOP places it at the
		// top centre.
		params.gravity = gravity | Gravity.CENTER_HORIZONTAL;
		banner.setLayoutParams(params);
		if(!isFull)
		{
			banner.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The listener applies the immersive flags again whenever the system clears
	 * SYSTEM_UI_FLAG_FULLSCREEN, which keeps the game full screen after the system bars are
	 * revealed.
	 */
	public void UiChangeListener() 
	{
	   final View decorView = getWindow().getDecorView();
	   decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
	   {
		   public void onSystemUiVisibilityChange(int visibility) 
	       {
		       if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) 
		       {
		    	   decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|
		    			   						   View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|
		    			   						   View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|
		    			   						   View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|
		    			   						   View.SYSTEM_UI_FLAG_FULLSCREEN|
		    			   						   View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		       }
	       }
	   });
	}
	
	public boolean isNetworkAvailable()
	{
	    ConnectivityManager connectivityManager  = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	  
	    // This is true whenever the system reports an active network, without checking whether
	    // that network is connected.
	    return activeNetworkInfo != null;
	}
	
}
