/*
 * Checks in the background whether the store lists a newer version than the one installed, and
 * shows an upgrade dialog if so. doInBackground fetches JSON from lookupUrl plus the package name,
 * compares the dotted version parts and keeps the release notes in whatsNew. onPostExecute then
 * runs on the UI thread with the result and builds the dialog from the saved Context. Any failure
 * while fetching or parsing yields false, so no dialog appears.
 */
package com.selnodor.basketballdude2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.ContextThemeWrapper;

import java.util.StringTokenizer;

import org.json.JSONObject;

public class UpdateAlertTask extends AsyncTask<Context, Void, Boolean> 
{
	private Context activity;
	private String whatsNew;
	/** The store lookup address; the package name is appended to it. */
	public static String lookupUrl = "https://androidquery.appspot.com/api/market?app=";
	
	@Override
	protected Boolean doInBackground(Context... arg) 
	{
		// The first argument is the context; it is kept in a field because onPostExecute needs it
		// to build the dialog.
		activity = arg[0];

		String url = lookupUrl + activity.getPackageName();
		try 
        { 
            JSONObject jsonObject = new JSONParser().getJSONFromUrl(url);
            
            String verL = jsonObject.getString("version");
            String verC = activity.getPackageManager().getPackageInfo(activity.getPackageName(),0).versionName;
            
            // pad two-part versions to three parts
            if(verC.length() == 3)
            {
            	verC = verC+".0";
            }
            if(verL.length() == 3)
            {
            	verL = verL+".0";
            }
            
			// The parts are compared left to right as integers, and the first difference decides.
			// For example, installed "1.2" is padded to "1.2.0"; against "1.3.0", 1 equals 1 and
			// then 2 is less than 3, so the result is true. Equal versions end the loop and return
			// false. Padding applies only at length 3, so "1.10" stays two parts.
			StringTokenizer tokenizerL = new StringTokenizer(verL, ".");
            StringTokenizer tokenizerC = new StringTokenizer(verC, ".");
            
            while (tokenizerC.hasMoreTokens()) 
            {
              
            	String tC = tokenizerC.nextToken();
                // If the installed version has more parts than the listed one, nextToken throws
                // here; a non-numeric part throws when parsed. Both are caught below and give
                // false.
                String tL = tokenizerL.nextToken();
               
            	if (Integer.parseInt(tC) < Integer.parseInt(tL)) 
            	{	
            		whatsNew = jsonObject.getJSONObject("dialog").getString("wbody");
				    return true;
            		
				} 
				else if(Integer.parseInt(tC) > Integer.parseInt(tL))
				{
					return false;
		        }
			}
		}
		catch (Exception e) 
		{
		    e.printStackTrace();
		}
        return false;
    }
	@Override
	protected void onPostExecute(Boolean ans)
	{
		super.onPostExecute(ans);
		
		if (ans) 
        {
        	AlertDialog.Builder builder;
        	
        	// From Honeycomb on, the dialog uses the AlertDialogCustom style through a themed
        	// context wrapper.
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        	{
        		builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogCustom));
        	}else
        	{
        		builder = new AlertDialog.Builder(activity);
        	}

            builder.setPositiveButton("Upgrade", new DialogInterface.OnClickListener() 
            {	
            	public void onClick(DialogInterface dialog, int id) {
            		
            		Intent i = new Intent(Intent.ACTION_VIEW);
            		// "Upgrade" opens the market: details page for this same package.
            		i.setData(Uri.parse("market://details?id="+ activity.getPackageName()));
            		activity.startActivity(i);
            		
						
            	}
            })
            .setNegativeButton("Cancel",new DialogInterface.OnClickListener() 
			{
            	public void onClick(DialogInterface dialog,	int id) 
            	{
            		// do nothing
            	}
            })
            .setTitle("Upgrade Notice");
            // The "<br/>" tags in the release notes are turned into line breaks for the plain-text
            // dialog message.
            builder.setMessage(whatsNew.replace("<br/>", "\n"));
            builder.create().show();

		}
	}
}
