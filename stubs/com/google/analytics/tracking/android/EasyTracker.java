/*
 * Small replacement for the Analytics v2 SDK, whose server can't be had here:
 * each hit is written to the Android log, one line a hit, under the tag "EasyTracker".
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.util.Log;

public class EasyTracker
{
	static final String LogTag = "EasyTracker";

	private static final EasyTracker sInstance = new EasyTracker();
	private static final Tracker sTracker = new Tracker();

	public static EasyTracker getInstance()
	{
		return sInstance;
	}

	public static Tracker getTracker()
	{
		return sTracker;
	}

	public void activityStart(Activity activity)
	{
		Log.i(LogTag, "activityStart " + activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity)
	{
		Log.i(LogTag, "activityStop " + activity.getClass().getSimpleName());
	}
}
