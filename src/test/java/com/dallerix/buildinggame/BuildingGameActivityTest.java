/*
 * Exercises the game activity launched through GameStart under Robolectric: banner size, tracking,
 * progress export, the ad unit's lifecycle, device and version data, store links, the unlock pack
 * and full-screen ad counting. Tracking is checked through the log lines tagged EasyTracker that
 * hits collects. Posted work is run with idle, which BillingTest also uses.
 */
package com.dallerix.buildinggame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BuildingGameActivityTest
{
	private final Context mContext = RuntimeEnvironment.getApplication();

	/**
	 * Runs every task queued on the main looper, such as Handler posts from the observer and from
	 * the ad view.
	 */
	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Collects the message of every log line tagged EasyTracker, so assertions can look for
	 * tracked views and events.
	 */
	static List<String> hits()
	{
		List<String> hits = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EasyTracker"))
		{
			hits.add(item.msg);
		}
		return hits;
	}

	/**
	 * At xhdpi the density is 2, so the 320 by 50 dp banner becomes 640 by 100 pixels.
	 */
	@Test
	@Config(qualifiers = "xhdpi")
	public void launchAddsAdLayerAndSizesBannerByDensity() throws Exception
	{
		BuildingGameActivity game = GameStart.launch().get();
		ViewGroup content = game.findViewById(android.R.id.content);
		assertTrue(content.indexOfChild(game.mLayoutAd) >= 0);
		assertEquals(640, game.getAdWidthUnity());
		assertEquals(100, game.getAdHeightUnity());
		assertEquals(640, game.getAdWidth());
		assertEquals(100, game.getAdHeight());
	}

	@Test
	public void startAndStopAreTrackedWithUserClassAndVersion() throws Exception
	{
		GameStart.launch().pause().stop();
		List<String> hits = hits();
		assertTrue(hits.contains("activityStart BuildingGameActivity"));
		assertTrue(hits.contains("event UserClass / A-InstallType:0d / A-FrequType:Every 1.2d / 1"));
		assertTrue(hits.contains("event Version / started / 1.0 / 0"));
		assertTrue(hits.contains("activityStop BuildingGameActivity"));
	}

	@Test
	public void playerWhoseStartsAreOver30DaysApartIsClassedSo() throws Exception
	{
		// 60L keeps the product in long arithmetic: 60 days is 5,184,000,000 ms, which would
		// overflow an int.
		mContext.getSharedPreferences("BuildingGameActivity", Context.MODE_PRIVATE).edit()
				.putLong("FirstStartTime", System.currentTimeMillis() - 60L * 24 * 60 * 60 * 1000).commit();
		GameStart.launch();
		// A first start 60 days ago falls in the 30 to 90 day class.
		assertTrue(hits().contains("event UserClass / D-InstallType:30-90d / F-FrequType:>30d / 1"));
	}

	@Test
	public void everyStopExportsTheCurrentProgress() throws Exception
	{
		// Progress is read from preferences named after the package and copied into ones named
		// with the ".export" suffix.
		SharedPreferences progress = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
		progress.edit().putInt("level", 3).putString("crane", "red").commit();
		mContext.getApplicationInfo().targetSdkVersion = 24; // where a world-readable file throws
		ActivityController<BuildingGameActivity> controller = GameStart.launch().pause().stop();
		SharedPreferences export = mContext.getSharedPreferences(mContext.getPackageName() + ".export", Context.MODE_PRIVATE);
		assertEquals(3, export.getInt("level", 0));
		// Changed after the first stop, so level 4 can only appear if the next stop exports again.
		progress.edit().putInt("level", 4).commit();
		controller.restart().resume().pause().stop();
		assertEquals(4, export.getInt("level", 0));
		assertEquals("red", export.getString("crane", null));
	}

	@Test
	public void adUnitShowsHidesAndRemovesTheBanner() throws Exception
	{
		BuildingGameActivity game = GameStart.launch().get();
		game.enableAdUnitUnity();
		long enabled = System.currentTimeMillis();
		// Polls for up to 35 seconds, sleeping 100 ms and running the looper each time, until the
		// banner is shown.
		while (!game.isAdShownUnity() && System.currentTimeMillis() - enabled < 35000)
		{
			Thread.sleep(100);
			idle();
		}
		assertTrue(game.isAdShownUnity());
		// The banner must not appear sooner than 5 seconds after the unit is enabled.
		assertTrue(System.currentTimeMillis() - enabled >= 5000);

		// A page whose flags are false hides the ad layer; the Menu page with true flags shows it
		// again.
		game.setPageUnity("Shop", false, false);
		idle();
		assertEquals(View.INVISIBLE, game.mLayoutAd.getVisibility());
		assertFalse(game.isAdShownUnity());

		game.setPageUnity("Menu", true, true);
		idle();
		assertEquals(View.VISIBLE, game.mLayoutAd.getVisibility());
		// A click tells the listener that the user leaves for the ad, which is tracked as a Menu
		// view and an Ads event.
		game.mAdView.performClick();
		idle();
		assertTrue(hits().contains("view Menu"));
		assertTrue(hits().contains("event Ads / Ads / Menu / 1"));

		game.disableAdUnitUnity();
		idle();
		assertFalse(game.isAdShownUnity());
		// Disabling the unit removes the banner from the ad layer instead of only hiding it.
		assertEquals(0, game.mLayoutAd.getChildCount());
	}

	@Test
	public void scriptsTrackPagesAndEvents() throws Exception
	{
		BuildingGameActivity game = GameStart.launch().get();
		game.setPageUnity("Level1", true, false);
		game.trackEventUnity("Level", "won", "Level1", 3);
		idle();
		assertTrue(hits().contains("view Level1"));
		assertTrue(hits().contains("event Level / won / Level1 / 3"));
	}

	@Test
	public void deviceAndVersionInfo() throws Exception
	{
		BuildingGameActivity game = GameStart.launch().get();
		assertEquals(1, game.getVersionCodeUnity());
		assertEquals("1.0", game.getVersionNameUnity());
		assertFalse(game.isFullVersionUnity());
		// Colon-separated manufacturer, product and release, followed by the literal 320-470 shown
		// here.
		assertEquals(":" + Build.MANUFACTURER + ":" + Build.PRODUCT + ":" + Build.VERSION.RELEASE + ":320-470",
				game.GetDeviceInfoUnity());
	}

	@Test
	public void storeLinksOpenTheGamesPages() throws Exception
	{
		BuildingGameActivity game = GameStart.launch().get();
		game.rateItUnity();
		idle();
		Intent rate = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.dallerix.buildinggame", rate.getDataString());
		game.buyCraneMissionsUnity("banner7");
		idle();
		// The referrer is URL-encoded, %3D for "=" and %26 for "&", so its parameters stay inside
		// one referrer value.
		assertEquals("market://details?id=com.dallerix.cranemissions&referrer=utm_source%3Dbuildinggame%26utm_medium%3Dapp%26utm_content%3Dbanner7",
				shadowOf(game).getNextStartedActivity().getDataString());
	}

	@Test
	public void unlockAllWhenThePackIsInstalled() throws Exception
	{
		// Unlock-all is reported only after a package with this name is installed.
		assertFalse(GameStart.launch().get().unlockAllUnity());
		PackageInfo pack = new PackageInfo();
		pack.packageName = "com.dallerix.unlockallcranemissions";
		shadowOf(mContext.getPackageManager()).installPackage(pack);
		assertTrue(GameStart.launch().get().unlockAllUnity());
	}

	@Test
	public void fullscreenAdOpportunitiesCountOnlyWhileAdUnitIsEnabled() throws Exception
	{
		BuildingGameActivity game = GameStart.launch().get();
		// Taken while the unit is disabled, the opportunity leaves the state unchanged. Taken
		// while it is enabled, the opportunity adds 1, even though the unit is disabled before the
		// looper runs.
		int before = game.mFullScreenAdState;
		game.considerFullscreenAdUnity();
		idle();
		assertEquals(before, game.mFullScreenAdState);
		game.enableAdUnitUnity();
		game.considerFullscreenAdUnity();
		game.disableAdUnitUnity();
		idle();
		assertEquals(before + 1, game.mFullScreenAdState);
	}
}
