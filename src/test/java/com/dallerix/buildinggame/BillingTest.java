/*
 * Checks billing end to end under Robolectric through the game's script-facing methods. Each test
 * installs a billing service, launches the game, and runs the main looper so that posted observer
 * callbacks take effect. MarketBillingService answers a purchase with a canceled order and a
 * restore with no orders, while AnsweringBillingService adds one order in a chosen state to
 * purchases and restores.
 */
package com.dallerix.buildinggame;

import static com.dallerix.buildinggame.BuildingGameActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.MarketBillingService;
import com.dallerix.purchase.Consts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillingTest
{
	@Test
	public void billingIsSupportedOnlyWithThePlayStore() throws Exception
	{
		// With no billing service installed the game reports billing unsupported; after one is
		// installed, a new launch reports it supported.
		assertFalse(GameStart.launch().get().isBillingSupportedUnity());
		GameStart.installPlayStore(new MarketBillingService());
		assertTrue(GameStart.launch().get().isBillingSupportedUnity());
	}

	@Test
	public void unpaidPurchasesAreReportedButNotBought() throws Exception
	{
		GameStart.installPlayStore(new MarketBillingService());
		BuildingGameActivity game = GameStart.launch().get();
		game.purchaseArticleUnity("a");
		game.purchaseArticleUnity("b");
		// Runs the posted callbacks, one per canceled order, so both items are reported as
		// updated.
		idle();
		assertTrue(game.hasUpdatedItemUnity());
		// Updated items come back last first, b before a, and null once none are left.
		assertEquals("b", game.popLastUpdatedItemUnity());
		assertEquals("a", game.popLastUpdatedItemUnity());
		assertNull(game.popLastUpdatedItemUnity());
		// A canceled order leaves the quantity at 0, so the item is not bought.
		assertFalse(game.isArticleBoughtUnity("a"));
	}

	@Test
	public void unpaidRestoreShowsToastAndBringsNothing() throws Exception
	{
		GameStart.installPlayStore(new MarketBillingService());
		BuildingGameActivity game = GameStart.launch().get();
		game.restorePurchasesUnity();
		idle();
		assertEquals(game.getString(R.string.restoring_transactions), ShadowToast.getTextOfLatestToast());
		// The restore returns no orders, so no item is reported as updated.
		assertFalse(game.hasUpdatedItemUnity());
	}

	@Test
	public void paidPurchaseIsKeptAcrossRestarts() throws Exception
	{
		// The purchase response carries a PURCHASED order for a, which sets its stored quantity to
		// 1.
		GameStart.installPlayStore(new AnsweringBillingService("a", Consts.PurchaseState.PURCHASED));
		BuildingGameActivity game = GameStart.launch().get();
		game.purchaseArticleUnity("a");
		idle();
		assertTrue(game.isArticleBoughtUnity("a"));
		GameStart.installPlayStore(new MarketBillingService());
		// The new service answers only with canceled orders, yet a new launch still reads a as
		// bought from the database.
		assertTrue(GameStart.launch().get().isArticleBoughtUnity("a"));
	}

	@Test
	public void restoreBringsBackPaidItemAndRefundUnbuysIt() throws Exception
	{
		GameStart.installPlayStore(new AnsweringBillingService("a", Consts.PurchaseState.PURCHASED));
		BuildingGameActivity game = GameStart.launch().get();
		// Nothing is bought until the restore's orders arrive.
		assertFalse(game.isArticleBoughtUnity("a"));
		game.restorePurchasesUnity();
		idle();
		assertTrue(game.isArticleBoughtUnity("a"));

		// A REFUNDED order sets the quantity to 0, and a later launch reads a as not bought.
		GameStart.installPlayStore(new AnsweringBillingService("a", Consts.PurchaseState.REFUNDED));
		GameStart.launch().get().restorePurchasesUnity();
		idle();
		assertFalse(GameStart.launch().get().isArticleBoughtUnity("a"));
	}
}
