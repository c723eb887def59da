/*
 * Checks updatePurchase's quantity rules in order on one product. An unknown canceled item reads
 * 0, PURCHASED gives 1 even when repeated, CANCELED keeps 1 and REFUNDED gives 0.
 */
package com.dallerix.purchase;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PurchaseDatabaseTest
{
	@Test
	public void purchasedSetsOneRefundedZeroAndCanceledLeavesTheItem()
	{
		PurchaseDatabase db = new PurchaseDatabase(RuntimeEnvironment.getApplication());
		assertEquals(0, db.updatePurchase("a", Consts.PurchaseState.CANCELED));
		assertEquals(1, db.updatePurchase("a", Consts.PurchaseState.PURCHASED));
		assertEquals(1, db.updatePurchase("a", Consts.PurchaseState.PURCHASED));
		assertEquals(1, db.updatePurchase("a", Consts.PurchaseState.CANCELED));
		assertEquals(0, db.updatePurchase("a", Consts.PurchaseState.REFUNDED));
		Cursor cursor = db.queryAllPurchasedItems();
		// Five updates leave one row, because replace keys on the product id and CANCELED writes
		// nothing.
		assertEquals(1, cursor.getCount());
		cursor.close();
		db.close();
	}
}
