/*
 * Runs one start, then waits for the update check, stops the lookup server, and prints the views
 * under the game view's parent, any upgrade dialog still up, the log lines of the UnityPlayer,
 * GoogleAnalytics and AppEventsLogger classes, and storeLink. BasketballDude2Test also uses
 * finishUpdateCheck to wait for checks before reading dialogs.
 */
package com.selnodor.basketballdude2;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import storelookup.StoreLookupServer;

/**
 * The start, as a device would run it: the app installed from the Google store, the store lookup
 * served on this machine with a newer version, BasketballDude2 created, started, resumed and
 * focused. Prints what the screen holds and what the stand-ins were told. Not run by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start() throws Exception
	{
		String packageName = RuntimeEnvironment.getApplication().getPackageName();
		// 1.1 is the version that BasketballDude2Test shows raises the upgrade notice.
		StoreLookupServer lookup = new StoreLookupServer(packageName, "1.1", "New courts<br/>Faster dunks");
		UpdateAlertTask.lookupUrl = lookup.url();
		RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName(packageName, "com.android.vending");
		BasketballDude2 activity = Robolectric.buildActivity(BasketballDude2.class)
				.create().start().resume().visible().windowFocusChanged(true).get();
		finishUpdateCheck();
		lookup.stop();

		System.out.println("== Screen");
		// Printing from the parent of the game view includes the banner beside it.
		print((View) activity.findViewById(R.id.game_view).getParent(), "");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing())
		{
			// Line breaks in the message become " / " to keep the dialog on one output line.
			System.out.println("dialog \"" + shadowOf(dialog).getTitle() + "\": " + shadowOf(dialog).getMessage().toString().replace("\n", " / ")
					+ " [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "] [" + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
		}
		System.out.println("== What the stand-ins were told");
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
		{
			if (item.tag.matches("UnityPlayer|GoogleAnalytics|AppEventsLogger"))
			{
				System.out.println(item.tag + ": " + item.msg);
			}
		}
		System.out.println("storeLink: " + BasketballDude2.storeLink);
	}

	static void finishUpdateCheck() throws InterruptedException
	{
		// Runs what is due on the main looper, so a task started from there is queued first.
		shadowOf(Looper.getMainLooper()).idle();
		CountDownLatch done = new CountDownLatch(1);
		// SERIAL_EXECUTOR, the default for AsyncTask.execute, runs its tasks one at a time in
		// order, so this countdown comes only after background work queued before it has ended.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		// The wait stops after 10 s and its result is not checked; on timeout the method goes on
		// regardless.
		done.await(10, TimeUnit.SECONDS);
		// Runs what the finished task posted back to the main looper, such as showing the dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void print(View view, String indent)
	{
		// Each line holds the indent, the class name, the resource entry name when the view has an
		// ID, quoted text for a TextView, width x height, and "hidden" unless VISIBLE; children
		// follow, indented two more spaces.
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		String id = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
		System.out.println(indent + view.getClass().getSimpleName() + id + text + " " + view.getWidth() + "x" + view.getHeight()
				+ (view.getVisibility() == View.VISIBLE ? "" : " hidden"));
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
