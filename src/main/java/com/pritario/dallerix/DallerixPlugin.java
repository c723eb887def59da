/*
 * Bridges a host activity to Android: it opens a URI in a viewing activity, and it mirrors the
 * app's package-named private preferences into a separate ".export" preferences file. Both public
 * entry points post their work to the activity's UI thread with runOnUiThread, so they return
 * before that work runs.
 */
package com.pritario.dallerix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import java.util.Map;

public class DallerixPlugin {
	
	static final String LogTag = "DallerixPlugin";
	
	Activity mUnityActivity;

	public DallerixPlugin (Activity unityActivity) 
	{
		mUnityActivity = unityActivity;
	}
	
	/**
	 * The URI string is parsed inside the runnable, so the intent is built and started on the UI
	 * thread.
	 */
	public void startURIIntent(final String uristring)
	{
        mUnityActivity.runOnUiThread(new Runnable() {
            public void run() { 
            	Intent intent = new Intent(Intent.ACTION_VIEW);
            	intent.setData(Uri.parse(uristring));
            	mUnityActivity.startActivity(intent);
            } 
        });
	}

	/**
	 * Replaces the whole contents of dst with src's String, Float, Integer, Long and Boolean
	 * entries; any other value type, such as a string set, is logged and left out.
	 */
	private void CopyPrefs(SharedPreferences src, SharedPreferences dst)
	{
		SharedPreferences.Editor edst = dst.edit();
		// the clear is applied on commit, before the values put below
		edst.clear();
		Map<String,?> m = src.getAll();

		Log.v(LogTag, "Printing sharedpref file");
		
		for (String key : m.keySet())
		{
			Log.v(LogTag, "Checking " + key);
			
			Object value = m.get(key);
			if (value instanceof String)
			{
				Log.v(LogTag, "Adding String " + key + ":" + value);
				edst.putString(key, (String)value);
			}
			else if (value instanceof Float)
			{
				Log.v(LogTag, "Adding Float" + key + ":" + value);
				edst.putFloat(key, (Float)value);
			}	
			else if (value instanceof Integer)
			{
				Log.v(LogTag, "Adding Integer " + key + ":" + value);
				edst.putInt(key, (Integer)value);
			}	
			else if (value instanceof Long)
			{
				Log.v(LogTag, "Adding Long " + key + ":" + value);
				edst.putLong(key, (Long)value);
			}	
			else if (value instanceof Boolean)
			{
				Log.v(LogTag, "Adding  Boolean " + key + ":" + value);
				edst.putBoolean(key, (Boolean)value);
			}
			else
			{
				Log.v(LogTag, "Not adding Unknown" + key + ":" + value);
			}
		}
	
		// commit writes synchronously, and here it runs on the UI thread.
		edst.commit();
	}

    public void exportPreferencesUnity() {
        mUnityActivity.runOnUiThread(new Runnable() {
            public void run() { exportPreferences4FullVersion(); }
        });
    }
    
	private void exportPreferences4FullVersion ()
	{
	    SharedPreferences prefs = mUnityActivity.getSharedPreferences(mUnityActivity.getPackageName(), Context.MODE_PRIVATE);
		// The export file's name is the package name plus ".export", so "com.example.app" gives
		// "com.example.app.export".
		SharedPreferences exportprefs = mUnityActivity.getSharedPreferences(mUnityActivity.getPackageName() + ".export", Context.MODE_PRIVATE);	
		CopyPrefs(prefs, exportprefs);
	}

}
