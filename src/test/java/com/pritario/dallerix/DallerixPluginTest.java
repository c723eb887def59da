/*
 * Checks that DallerixPlugin, built on a launched game activity, opens a URI as an activity and
 * copies the package preferences into the ".export" preferences.
 */
package com.pritario.dallerix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.dallerix.buildinggame.GameStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DallerixPluginTest
{
	@Test
	public void opensLinksAndExportsProgress() throws Exception
	{
		Activity game = GameStart.launch().get();
		game.getApplicationInfo().targetSdkVersion = 24; // where a world-readable file throws
		DallerixPlugin plugin = new DallerixPlugin(game);
		// Set before the export, so level 5 can only appear in the export if the plugin copies the
		// current value.
		game.getSharedPreferences(game.getPackageName(), Context.MODE_PRIVATE).edit().putInt("level", 5).commit();

		plugin.startURIIntent("https://example.org/news");
		plugin.exportPreferencesUnity();
		// Runs tasks posted to the main looper so that both calls have taken effect before the
		// checks.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("https://example.org/news", shadowOf(game).getNextStartedActivity().getDataString());
		// The exported file holds the value written to the package preferences.
		assertEquals(5, game.getSharedPreferences(game.getPackageName() + ".export", Context.MODE_PRIVATE).getInt("level", 0));
	}
}
