/*
 * Plain stand-in for the AdMob SDK's banner (an ad service, not rebuilt here):
 * loadAd shows a solid banner with the word "Ad" and tells the listener on the
 * UI thread; a click on it tells the listener that the user leaves for the ad.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdView extends TextView implements Ad
{
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private AdListener mListener;

	private final Runnable mDeliver = new Runnable()
	{
		public void run()
		{
			setText("Ad");
			setTextColor(Color.WHITE);
			setBackgroundColor(Color.rgb(0, 90, 160));
			if (mListener != null)
			{
				mListener.onReceiveAd(AdView.this);
			}
		}
	};

	public AdView(Activity activity, AdSize size, String adUnitId)
	{
		super(activity);
		setGravity(Gravity.CENTER);
	}

	public void setAdListener(AdListener listener)
	{
		mListener = listener;
		setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				mListener.onLeaveApplication(AdView.this);
			}
		});
	}

	public void loadAd(AdRequest request)
	{
		mHandler.post(mDeliver);
	}

	public void destroy()
	{
		mHandler.removeCallbacks(mDeliver);
	}
}
