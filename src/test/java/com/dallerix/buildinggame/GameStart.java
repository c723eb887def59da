package com.dallerix.buildinggame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.MarketBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: Robolectric, the host here, launches the manifest's launcher
 * activity as Android would, with Google Play's billing service installed,
 * and prints what the activity then tells the game's scripts.
 * Run it with: mvn -q test -Dtest=GameStart
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart
{
	static final ComponentName PlayStore = new ComponentName("com.android.vending",
			"com.android.vending.billing.MarketBillingService");

	// binds Google Play's billing service, as the installed Play Store would
	static void installPlayStore(IBinder service)
	{
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(PlayStore, service);
	}

	// launches the manifest's launcher activity through create, start and resume
	@SuppressWarnings("unchecked")
	public static ActivityController<BuildingGameActivity> launch() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<?> controller = Robolectric.buildActivity(launcher, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return (ActivityController<BuildingGameActivity>) controller;
	}

	@Test
	public void start() throws Exception
	{
		installPlayStore(new MarketBillingService());
		BuildingGameActivity game = launch().get();
		System.out.println("billing supported: " + game.isBillingSupportedUnity());
		System.out.println("banner: " + game.getAdWidthUnity() + " x " + game.getAdHeightUnity());
		System.out.println("version: " + game.getVersionCodeUnity() + " " + game.getVersionNameUnity());
		System.out.println("device: " + game.GetDeviceInfoUnity());
	}
}
