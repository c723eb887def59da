/*
 * Hosts the Unity game on Android and adds a top-right banner ad layer, analytics events and
 * in-app purchase support, which the Unity side drives through the public methods ending in Unity.
 * A repeating timer task rotates banners: after a random gap it loads one, shows it for a fixed
 * time and then destroys it, giving up on banners that never arrive. Most Unity-called setters
 * post runnables to the UI thread, where the timer task also does its work, so the ad fields
 * change there. Purchase callbacks from PurchaseModule push changed item ids onto a stack that
 * Unity polls and pops.
 */
package com.dallerix.buildinggame;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dallerix.purchase.BillingService;
import com.dallerix.purchase.Consts;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Map;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

public class BuildingGameActivity extends UnityPlayerActivity implements AdListener,PurchaseModule.PurchaseEventListener {

	/**
	 * Only the starting value of mFullScreenAdState comes from this: random times 4*4, so the
	 * counter starts somewhere in 0..15.
	 */
	private static final int FullScreenAdPeriod = 4;
	private static final int WaitForAdTime = 40*1000; // ads take too long to load
	private static final int ShowAdTime = 40*1000; // ads taking too long to be removed
	private static final int HideAdMinTime = 5*1000; // min time to wait before showing next ad
	private static final int HideAdMaxTime = 25*1000; // max time to wait before showing next ad
	public static final String LogTag = "BuildingGame";
	/**
	 * The defaults hold the banner size in dp; onCreate rescales both to pixels with the screen
	 * density.
	 */
	private int mBannerHeight = 50;
	private int mBannerWidth = 320;
	FrameLayout mLayoutAd;
	/**
	 * Incremented by considerFullscreenAdUnity while the ad unit is enabled.
	 */
	int mFullScreenAdState;
    private Timer mAdTimer ;
    private boolean mBillingSupported;
	static final String AdmobCode = "a14fed8fa9e4685"; 
	AdView mAdView;
	/**
	 * Time of the last load, removal or give-up; the timer task measures all three of its waits
	 * from it.
	 */
	long mLastAdChangeTime;
	/**
	 * Set when a banner arrives, so display time counts from arrival rather than from the load
	 * request.
	 */
	private long mReceiveTime;
	/**
	 * Random gap in ms before the next banner may load, chosen by updateNoAdTime.
	 */
	private long mNoAdTime;
	
	/**
	 * Page name from setPageUnity, used as the event label when an ad click leaves the app.
	 */
	private String mAdPage = "";
	/**
	 * These flags are volatile so writes made on the UI thread are seen by callers reading them
	 * from other threads.
	 */
	private volatile boolean mIsAdUnitEnabled = false;
	private volatile boolean mAllowAds = true;
	private volatile boolean mDontRemoveAds = false;
	private PurchaseModule mPurchaseModule;
	private boolean mUnlockAll;
	private boolean mAdReceived;
	
	/**
	 * Item ids whose purchase state changed, newest on top; every access synchronizes on the stack
	 * itself.
	 */
	private Stack<String> mItemUpdatedStack = new Stack<String>(); 
	
    /**
     * Runs on the timer thread and hands all its work to the UI thread, because the ad view and
     * its layout may only be touched there.
     */
    private class AdTask extends TimerTask 
    {
        public void run() 
        {
            runOnUiThread(new Runnable() 
            {
                public void run()
                {
                	// tries to load an ad
                	if (mAdView == null)
                	{
                		// if no ad currently
                		if (mAllowAds)
                		{
                			// if it's allowed to show an ad
                			if (System.currentTimeMillis() - mLastAdChangeTime > mNoAdTime)
                			{
                				// if it's the time to show an ad
                				loadAd(2);
								// The clock resets even when loadAd did nothing because the ad
								// unit is disabled, so the next attempt waits another full gap.
								mLastAdChangeTime = System.currentTimeMillis();
                			}
                		}
                	}
                	// there is an ad currently
                	else if (mAdReceived)
                	{
						// Pages that set dontremovead keep the current banner past its display
						// time.
						if (!mDontRemoveAds)
						{
							// Example: a banner received at t=100000 is removed on the first tick
							// after t=140000.
							if (System.currentTimeMillis() - mReceiveTime > ShowAdTime)
							{
								mLastAdChangeTime = System.currentTimeMillis();
								// if it's the time to show a new ad
								destroyAd();
								// hides the ad so a new one can be shown
								updateNoAdTime();
								// gets a new waiting time
	
							}
						}
                	}
                	else
                	{
	                	// A banner view exists but no ad arrived within 40 s of the request, for
	                	// example after a failed load, so the view is dropped and a fresh gap
	                	// starts.
	                	if (System.currentTimeMillis() - mLastAdChangeTime > WaitForAdTime)
	                	{
	                			mLastAdChangeTime = System.currentTimeMillis();
	                			// waited for the ad too long
	                			// trying to load a new one instead
							 	destroyAd();
							 	updateNoAdTime();
	                	}
                	
                	}
                }
            });
        }
    }
    
    
    /**
     * Example: Math.random() of 0.5 gives 5000 + 10000 = 15000 ms; the result always lies from
     * 5000 up to just under 25000.
     */
    private void updateNoAdTime()
    {
		mNoAdTime = HideAdMinTime + (int)(Math.random()*(HideAdMaxTime-HideAdMinTime));
    }
    
    /**
     * Sets mUnlockAll only when createPackageContext finds the named unlock package; a missing
     * package makes it throw NameNotFoundException, which the empty catch leaves as false.
     */
    private void checkAllowAll()
    {
    	this.mUnlockAll = false;
    	try 
    	{
    		String unlockpackage = "com.dallerix.unlockallcranemissions";
    		Context unlockcontext = createPackageContext(unlockpackage, Context.CONTEXT_IGNORE_SECURITY);
    		if (unlockcontext.getApplicationInfo() != null)
    		{
    			mUnlockAll = true; // unlock package was found
    		}
    	}
    	catch (Exception ex)
    	{
    	}
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
	{
    	super.onCreate(savedInstanceState);
    	checkAllowAll(); // checks if there's a package to unlock all levels
   	 	mPurchaseModule = new PurchaseModule(this,this); // creates the in-app purchase module
    	
    	mBillingSupported = false; // initially billing isn't supported

    	this.mFullScreenAdState = (int)(Math.random()*FullScreenAdPeriod*FullScreenAdPeriod);
    	
        DisplayMetrics displaymetrics = new DisplayMetrics();
        Display display = this.getWindowManager().getDefaultDisplay();
        display.getMetrics(displaymetrics);
        
    	// Example: density 2.0 turns the 320x50 dp banner into 640x100 px; these pixel sizes are
    	// what the getters report to Unity.
    	mBannerHeight = (int)(displaymetrics.density * AdSize.BANNER.getHeight());
    	mBannerWidth = (int)(displaymetrics.density * AdSize.BANNER.getWidth());

    	// Full-screen layer over the Unity view that holds the banner; setPageUnity toggles its
    	// visibility.
    	mLayoutAd = new FrameLayout(this);

    	ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    	this.addContentView(mLayoutAd,params);
    
	}
    
    /**
     * Creates and places the banner view on first use, then requests an ad for it; does nothing
     * while the ad unit is disabled. A location of 0 is top-left, 1 is top-centre, and 2 or any
     * other value is top-right.
     */
    private void loadAd(int location)
    {
    	if (mIsAdUnitEnabled)
    	{
        	FrameLayout.LayoutParams fparams;

        	// An existing view is reused and only gets a new request, so it keeps the position it
        	// was created with.
        	if (mAdView == null)
        	{
	        	fparams = new FrameLayout.LayoutParams(mBannerWidth,mBannerHeight);
	        	
	        	switch (location)
	        	{
	        	case 0:
	        		fparams.gravity = Gravity.TOP | Gravity.LEFT;
	        		break;
	        	case 1:
	        		fparams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
	        		break;
	        		
	        	default: 
	        	case 2:
	        		fparams.gravity = Gravity.TOP | Gravity.RIGHT;
	        		break;
	        	}
	        	
		
		    	mAdView = new AdView(this, AdSize.BANNER, AdmobCode);
		       	mLayoutAd.addView(mAdView,fparams);
			    // Registers this activity so onReceiveAd can mark the banner as received.
			    mAdView.setAdListener(this);
        	}
	       	AdRequest request = new AdRequest();
	       	request.addTestDevice(AdRequest.TEST_EMULATOR); // emulator test device
		    request.addTestDevice("AF048DDDA33DA402D2D791E89EEB705F");
	       	mAdView.loadAd(request);
    	}
    }
    
    public int getAdHeight()
    {
    	return mBannerHeight;
    }
    
    public int getAdWidth()
    {
    	return mBannerWidth;
    }

    @Override
    public void onStart() {
    	super.onStart();
		EasyTracker.getInstance().activityStart(this);
		Log.v(LogTag,"Package Name " + getPackageName());
		// Both send analytics events on every start, not once per install.
		trackUserType();
		trackVersion();
    }

	private void trackVersion()
	{
		try 
		{
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String versionName = pinfo.versionName;
			// The label is the version name; a null versionName would be sent as the text null.
			trackEvent("Version","started","" + versionName,0);
		}
		catch (Exception ex)
		{

		}
	}
    
	/**
	 * Classifies the user by install age and by how often they play, and sends both as one
	 * UserClass event; the first-start time and a per-day play counter live in the activity's
	 * private preferences.
	 */
	private void trackUserType()
	{
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		// Keeps a record of the first time the user started the app
		final String StartTimeKey = "FirstStartTime";
		long firststarttime;
		// The first run stores the current time, so dayssinceinstall is 0 on that start.
		if (!prefs.contains(StartTimeKey))
		{
			SharedPreferences.Editor edit = prefs.edit();
			firststarttime = System.currentTimeMillis();
			edit.putLong(StartTimeKey,firststarttime);
			edit.commit();
		}
		else
		{
			firststarttime = prefs.getLong(StartTimeKey,0);
		}
		long mssinceinstall = System.currentTimeMillis()-firststarttime;
		// Whole days by integer division: 36 hours since install gives 1.
		long dayssinceinstall = mssinceinstall / (1000*60*60*24);
		// counts on how many days the user has used the app
		final String DaysPlayedCounter = "DayPlayedCounter";
		final String LastDayPlayed = "LastDayPlayed";
		// Defaults to 1 so the install day counts as played; on that day lastdayplayed's default
		// of 0 equals dayssinceinstall and nothing is written.
		long daysplayed = prefs.getLong(DaysPlayedCounter,1);
		long lastdayplayed = prefs.getLong(LastDayPlayed,0);
		// Counts each distinct day number once, however many times the app starts on that day.
		if (lastdayplayed != dayssinceinstall)
		{
			// it didn't play this day yet
			daysplayed++;
			SharedPreferences.Editor edit = prefs.edit();
			edit.putLong(DaysPlayedCounter,daysplayed);
			edit.putLong(LastDayPlayed,dayssinceinstall);
			edit.commit();
		}
		double daysinceinstalldouble = (mssinceinstall/(double)(1000*60*60*24));
		// Example: 10.5 days since install over 5 days played gives 2.1, which falls in the B band
		// below 4.
		double avgsdaysbetweenstarts = daysinceinstalldouble / daysplayed;
		String frequtype = "";
		// Negative only if the clock now reads earlier than the stored first start.
		if (avgsdaysbetweenstarts < 0)
			frequtype = "Invalid Type";
		else if (avgsdaysbetweenstarts < 1.2 )
			frequtype = "A-FrequType:Every 1.2d";
		else if (avgsdaysbetweenstarts < 4 )
			frequtype = "B-FrequType:Every 4d";
		else if (avgsdaysbetweenstarts < 8 )
			frequtype = "C-FrequType:Every 8d";
		else if (avgsdaysbetweenstarts < 15 )
			frequtype = "D-FrequType:Every 15d";
		else if (avgsdaysbetweenstarts < 30 )
			frequtype = "E-FrequType:Every 30d";
		else
			frequtype = "F-FrequType:>30d";
		String installstype;

		// Rejects a missing or zero start time and ages that are negative or beyond 10000 days,
		// for example after a clock change.
		if (firststarttime > 0 && dayssinceinstall >= 0 && dayssinceinstall <= 10000)
		{
			if (dayssinceinstall == 0)
				installstype = "A-InstallType:0d";
			else if (dayssinceinstall < 7)
				installstype = "B-InstallType:1-7d";
			else if (dayssinceinstall < 30)
				installstype = "C-InstallType:7-30d";
			else if (dayssinceinstall < 90)
				installstype = "D-InstallType:30-90d";
			else if (dayssinceinstall < 365)
				installstype = "E-InstallType:90-365d";
			else if (dayssinceinstall < 2*365)
				installstype = "F-InstallType:365-730d";
			else
				installstype = "G-InstallType:>730d";
		}
		else
		{
			installstype = "Invalid";
		}
		this.trackEvent("UserClass", installstype, frequtype,1);
	}
    
	/**
	 * Replaces dst with the String, Float, Integer, Long and Boolean entries of src, logging each
	 * key; other value types such as string sets are skipped. The editor applies clear before the
	 * puts when the single commit runs, so keys missing from src are removed from dst.
	 */
	private void CopyPrefs(SharedPreferences src,SharedPreferences dst)
	{
		SharedPreferences.Editor edst = dst.edit();
		edst.clear();
		Map<String,?> all = src.getAll();
		Log.v(LogTag,"Printing sharedpref file");
		for (String key : all.keySet())
		{
			Log.v(LogTag,"Checking " + key);
			{
				Object value = all.get(key);
				if (value instanceof String)
				{
					Log.v(LogTag,"Adding String " + key + ":" + value);
					edst.putString(key,(String)value);
				}
				else if (value instanceof Float)
				{
					Log.v(LogTag,"Adding Float" + key + ":" + value);
					edst.putFloat(key, (Float)value);
				}
				else if (value instanceof Integer)
				{
					Log.v(LogTag,"Adding Integer " + key + ":" + value);
					edst.putInt(key, (Integer)value);
				}
				else if (value instanceof Long)
				{
					Log.v(LogTag,"Adding Long " + key + ":" + value);
					edst.putLong(key, (Long)value);
				}
				else if (value instanceof Boolean)
				{
					Log.v(LogTag,"Adding  Boolean " + key + ":" + value);
					edst.putBoolean(key,(Boolean)value);
				}
				else 
				{
					Log.v(LogTag,"Not adding Unknown" + key + ":" + value);
				}
			}
		}
		edst.commit();
	}
	
	private void exportPreferences4FullVersion()
	{
		// this function exports the level progress for
		// full version
		// in a share preference specific to this new unlocked all
		// full version so will not get the old shared object which is
		// about the progress in a lite version
		// so the user will restart progress all over instead of 
		// at the state he was before unlocking all levels

		// gets the private preferences of the application
		SharedPreferences prefs = this.getSharedPreferences(getPackageName(),Context.MODE_PRIVATE);
		
		// gets the export preferences of this application
		SharedPreferences exportprefs = this.getSharedPreferences(
											getPackageName() + ".export", 
											Context.MODE_PRIVATE); 

		// Runs on every stop, so the export mirrors the package-named preferences as they stand at
		// that stop.
		CopyPrefs(prefs,exportprefs);

	}
    
    @Override
    public void onStop() 
	{
		exportPreferences4FullVersion();
		
    	super.onStop();
		EasyTracker.getInstance().activityStop(this);

    }
    
    
    public boolean isFullVersionUnity()
    {
    	return false; 
    }
    
    /**
     * Returns the package's versionCode, or 0 if the lookup throws.
     */
    public int getVersionCodeUnity()
    {
    	int v = 0;
    	try
    	{
    		PackageManager manager = this.getPackageManager();
    		PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
    		v = info.versionCode;
    	}
    	catch (Exception ex)
    	{
    		v = 0;
    	}
    	return v;
    }
    
    /**
     * Returns the versionName, or the empty string if the lookup throws.
     */
    public String getVersionNameUnity()
    {
    	String v = "";
    	try
    	{
    		PackageManager manager = this.getPackageManager();
    		PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
    		v = info.versionName;
    	}
    	catch (Exception ex)
    	{
    		v = "";
    	}
    	return v;
    }
    

    @Override
    public void onResume()
	{
		// Restarts the ad timer only if Unity has enabled the ad unit; onPause cancels it, so no
		// ticks happen while paused.
		if (this.mIsAdUnitEnabled)
		{
	        mAdTimer = new Timer();
	        // First tick after 500 ms, then one every 5 s.
	        mAdTimer.scheduleAtFixedRate(new AdTask(), 500,5000);
	
		}
    	super.onResume();
	}

    @Override
    public void onPause()
    {
    	// A cancelled Timer cannot be scheduled again, so it is dropped and onResume builds a new
    	// one.
    	if (mAdTimer != null)
    	{
    		mAdTimer.cancel();
    		mAdTimer = null;
    	}
    	
    	super.onPause();
    }
  
	@Override
	protected void onDestroy()
	{
     	if (mAdView != null)
       	{
       		mAdView.destroy();
       	}
		super.onDestroy();
	}
	
    /**
     * Clears the received flag first, so a view created later starts in AdTask's waiting state;
     * removing the view and nulling it lets the next tick load a fresh one.
     */
    private void destroyAd()
    {
    	mAdReceived = false;
   		if (mAdView != null)
   		{
   			mAdView.destroy();
   			mLayoutAd.removeView(mAdView);
   			mAdView = null;
   		}
    }
  	
	@Override
	public void onDismissScreen(Ad ad) 
	{
	}

	/**
	 * Failures change nothing here; AdTask discards the view once WaitForAdTime has passed.
	 */
	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) 
	{
	}

	@Override
	public void onLeaveApplication(Ad ad) 
	{
		// An ad tap that leaves the app is recorded with the current page as its label.
		trackEventUnity("Ads", "Ads", mAdPage, 1);
	}

	@Override
	public void onPresentScreen(Ad ad) 
	{
	}
	
	/**
	 * Starts the display window that AdTask measures against ShowAdTime.
	 */
	@Override
	public void onReceiveAd(Ad ad)
	{	
		mAdReceived = true;
		mReceiveTime = System.currentTimeMillis();
	}
	
    /**
     * Analytics errors are caught so a tracking failure does not reach the caller.
     */
    private void trackPageView(String page) 
    {
    	  
    	try
    	{
	    	EasyTracker 
	    	.getTracker() 
	    	.trackView(page);
    	}
    	catch (Exception ex)
    	{
    		// ignores errors 
    	}
    }
    
    private void trackEvent(String category,String action,String label, int value)
    {
    	try
    	{
	        // The int value is boxed as a Long because the tracker call takes one.
	        EasyTracker
	        .getTracker()
	        .trackEvent(category, action, label, new Long(value));
    	}
    	catch (Exception ex)
    	{
    		// ignores errors in tracking
    	}
    	
	}

    
    /**
     * Returns a string in which each part has a leading colon: manufacturer, product, Android
     * release and width-height in pixels, for example :maker:product:4.1:720-1280.
     */
    public String GetDeviceInfoUnity()
    {
    	// Device
   	 	DisplayMetrics displaymetrics = new DisplayMetrics();
   	 	Display display = this.getWindowManager().getDefaultDisplay();
   	 	display.getMetrics(displaymetrics);
	
    	String device = "";
    	device += ":" + android.os.Build.MANUFACTURER;
    	device += ":" + android.os.Build.PRODUCT;
    	device += ":" + android.os.Build.VERSION.RELEASE;
    	device += ":" + displaymetrics.widthPixels + "-" + displaymetrics.heightPixels;
    	
    	return device;
    }
    
    /**
     * Can be called from any thread; the event is sent from the UI thread.
     */
    public void trackEventUnity(String category,String action,String label, int value)
    {
		runOnUiThread(new Runnable() 
			{
            public void run()
            {
            	trackEvent(category,action,label,value);
            }
        });
    	
    }
  
    /**
     * Opens this app's own store page through an ACTION_VIEW intent on the UI thread.
     */
    public void rateItUnity()
    {
		runOnUiThread(new Runnable() 
		{
            public void run()
            {

				Intent intent = new Intent(Intent.ACTION_VIEW);  
				// no need to specify the package as it is the same one!
				intent.setData(Uri.parse("market://details?id=" + getPackageName()));  
				startActivity(intent); 
            }
        });
    }
    
    /**
     * Opens another app's store page with URL-encoded campaign parameters, whose content value is
     * adidentifier appended as given, without encoding.
     */
    public void buyCraneMissionsUnity(String adidentifier)
    {
		runOnUiThread(new Runnable() 
		{
            public void run()
            {
    			String packagename = "com.dallerix.cranemissions";

				Intent intent = new Intent(Intent.ACTION_VIEW);  
				
				String referrer = "&referrer=utm_source%3Dbuildinggame%26utm_medium%3Dapp%26utm_content%3D";
				referrer += adidentifier;
				
				intent.setData(Uri.parse("market://details?id=" + packagename + referrer));  
				startActivity(intent); 
            }
        });
    }

	/**
	 * True only when a view exists, the current page allows ads and the banner has arrived; a page
	 * that disallows ads reports false even while a banner is loaded.
	 */
	public boolean isAdShownUnity() 
	{
		return mAdView != null && this.mAllowAds && mAdReceived;
	}

	/**
	 * Results arrive later through the purchase callbacks and land on the item stack.
	 */
	public void restorePurchasesUnity() 
	{
		runOnUiThread(new Runnable() 
		{
            public void run()
            {
            	mPurchaseModule.restoreDatabase();
            }
            } );
	}

	/**
	 * A second call while the unit is enabled does nothing. Resetting the change time and the gap
	 * makes the first banner load 5 to 25 s after enabling.
	 */
	public void enableAdUnitUnity() 
	{
		runOnUiThread(new Runnable() 
		{
			public void run()
			{
				if (!mIsAdUnitEnabled)
				{
			    	mIsAdUnitEnabled = true;
					mLastAdChangeTime = System.currentTimeMillis();
					updateNoAdTime();
			        mAdTimer = new Timer();
			        mAdTimer.scheduleAtFixedRate(new AdTask(), 500,5000);
			
				}	
			}
		});
	}
	
	/**
	 * Removes the banner and stops the timer; onResume will not restart it while the flag is
	 * false.
	 */
	public void disableAdUnitUnity() 
	{
		runOnUiThread(new Runnable() 
		{
			public void run()
			{
				if (mIsAdUnitEnabled)
				{
			    	mIsAdUnitEnabled = false;
			    	destroyAd();

		        	if (mAdTimer != null)
		        	{
		        		mAdTimer.cancel();
		        		mAdTimer = null;
		        	}
				}	
			}
		});	
	}

	public boolean unlockAllUnity() 
	{
		// gets if unlock pack unlocks all levels
		return mUnlockAll;
	}
    
	/**
	 * Counts calls only while the ad unit is enabled.
	 */
	public void considerFullscreenAdUnity()
	{
		runOnUiThread(new Runnable() 
		{
            public void run()
            {
            	if (mIsAdUnitEnabled)
            	{
					mFullScreenAdState++;
            	}
            }
        });
	}

	/**
	 * Logs a page view, stores the page for ad-click labels and sets both ad flags. Disallowing
	 * ads hides the layer but keeps the current banner, and AdTask then stops loading new ones.
	 */
	public void setPageUnity(String pagename, boolean allowads, boolean dontremovead) 
	{
		runOnUiThread(new Runnable() 
		{
            public void run()
            {
        		trackPageView(pagename);
        		mDontRemoveAds = dontremovead;
        		
        		mAdPage = pagename;
        		mAllowAds = allowads;
        		if (allowads)
        		{
            		mLayoutAd.setVisibility(View.VISIBLE);
        		}
        		else
        		{
            		mLayoutAd.setVisibility(View.INVISIBLE);
        		}
            }
        });
	}

	public int getAdHeightUnity() 
	{
		return mBannerHeight;
	}
	
	public int getAdWidthUnity() 
	{
		return mBannerWidth;
	}

	/**
	 * False until PurchaseModule reports support through onBillingSupported.
	 */
	public boolean isBillingSupportedUnity() 
	{
		return mBillingSupported;
	}

	/**
	 * Reads PurchaseModule's bought map directly on the calling thread, not on the UI thread.
	 */
	public boolean isArticleBoughtUnity(String article) 
	{
		return mPurchaseModule.isItemBought(article);
	}

	/**
	 * The boolean from requestPurchase is discarded; outcomes arrive through the purchase
	 * callbacks.
	 */
	public void purchaseArticleUnity(String article) 
	{
		
		runOnUiThread(new Runnable() 
			{
            public void run()
            {
            	mPurchaseModule.requestPurchase(article);
            }
        });
		
	}
	
	public boolean hasUpdatedItemUnity()
	{
		synchronized (mItemUpdatedStack)
		{
			return !mItemUpdatedStack.isEmpty();
		}
	}
	
	/**
	 * Returns the most recently pushed id, or null when none is pending; Unity can loop on
	 * hasUpdatedItemUnity to drain the stack.
	 */
	public String popLastUpdatedItemUnity()
	{
		String itemId;
		
		synchronized (mItemUpdatedStack)
		{
			if (mItemUpdatedStack.isEmpty())
			{
				itemId = null;
			}
			else
			{
				itemId = mItemUpdatedStack.pop();
			}
		}
		return itemId;
	}
	
	/*=================== Purchase Event ===========================*/

	@Override
	public void onBillingSupported(boolean supported) 
	{
		mBillingSupported = supported;
	}

	@Override
	public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime,
			String developerPayload)
	{
		// Every state change is queued, not just purchases, and the same id may appear more than
		// once.
		synchronized (mItemUpdatedStack)
		{
			mItemUpdatedStack.push(itemId);
		}
	}

	@Override
	public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode)
	{
	}

	@Override
	public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) 
	{
	}

}
