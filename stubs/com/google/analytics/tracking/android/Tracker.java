/* Small replacement for the Analytics v2 SDK's tracker: each hit is one line in the Android log. */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker
{
	public void trackView(String page)
	{
		Log.i(EasyTracker.LogTag, "view " + page);
	}

	public void trackEvent(String category, String action, String label, Long value)
	{
		Log.i(EasyTracker.LogTag, "event " + category + " / " + action + " / " + label + " / " + value);
	}
}
