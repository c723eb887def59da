/*
 * Stores one row per product id in SQLite, recording whether a one-time item is owned.
 * ResponseHandler opens an instance per order, calls updatePurchase and closes it, while
 * queryAllPurchasedItems gives every row. The table is created on the first open of the file.
 */
package com.dallerix.purchase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The items bought, kept across restarts: one row an item, its product id and quantity.
 */
public class PurchaseDatabase
{
	private static final String DATABASE_NAME = "purchase.db";
	private static final int DATABASE_VERSION = 1;
	private static final String PURCHASED_ITEMS_TABLE = "purchased";
	/**
	 * The product id is the primary key, so each product has at most one row and replace
	 * overwrites it.
	 */
	private static final String PRODUCT_ID_COL = "_id";
	private static final String QUANTITY_COL = "quantity";

	private final SQLiteDatabase mDb;

	public PurchaseDatabase(Context context)
	{
		// The helper opens the database for writing once per instance, running onCreate only when
		// the file is new.
		mDb = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION)
		{
			@Override
			public void onCreate(SQLiteDatabase db)
			{
				db.execSQL("CREATE TABLE " + PURCHASED_ITEMS_TABLE + " (" + PRODUCT_ID_COL + " TEXT PRIMARY KEY, "
						+ QUANTITY_COL + " INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
			{
			}
		}.getWritableDatabase();
	}

	/**
	 * Returns every column of every row; the caller must close the cursor.
	 */
	public Cursor queryAllPurchasedItems()
	{
		return mDb.query(PURCHASED_ITEMS_TABLE, null, null, null, null, null, null);
	}

	// one-time unlocks: bought sets 1, refunded 0, canceled leaves the item as it is; returns the quantity after
	int updatePurchase(String productId, Consts.PurchaseState purchaseState)
	{
		if (purchaseState != Consts.PurchaseState.CANCELED)
		{
			ContentValues values = new ContentValues();
			values.put(PRODUCT_ID_COL, productId);
			values.put(QUANTITY_COL, purchaseState == Consts.PurchaseState.PURCHASED ? 1 : 0);
			// replace inserts the row or overwrites the existing one with the same id, so buying
			// twice still leaves quantity 1.
			mDb.replace(PURCHASED_ITEMS_TABLE, null, values);
		}
		Cursor cursor = mDb.query(PURCHASED_ITEMS_TABLE, new String[] { QUANTITY_COL }, PRODUCT_ID_COL + " = ?",
				new String[] { productId }, null, null, null);
		// An item with no row reads as 0, for example when a CANCELED state arrives for a product
		// never stored.
		int quantity = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		return quantity;
	}

	public void close()
	{
		mDb.close();
	}
}
