/*
 * Static relay from BillingService and the database to the single registered PurchaseObserver.
 * Every method locks the class, so registration and dispatch never interleave. Answers that arrive
 * while no observer is registered are dropped, except that orders are still written to the
 * database.
 */
package com.dallerix.purchase;

import android.content.Context;

/**
 * Hands the answers of the billing service to the registered observer.
 */
public class ResponseHandler
{
	/**
	 * At most one observer; register replaces the previous one, and null stops all notifications.
	 */
	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer)
	{
		sPurchaseObserver = observer;
	}

	static synchronized void checkBillingSupportedResponse(boolean supported)
	{
		if (sPurchaseObserver != null)
		{
			sPurchaseObserver.postBillingSupported(supported);
		}
	}

	static synchronized void responseCodeReceived(BillingService.RequestPurchase request, Consts.ResponseCode responseCode)
	{
		if (sPurchaseObserver != null)
		{
			sPurchaseObserver.postRequestPurchaseResponse(request, responseCode);
		}
	}

	static synchronized void responseCodeReceived(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode)
	{
		if (sPurchaseObserver != null)
		{
			sPurchaseObserver.postRestoreTransactionsResponse(request, responseCode);
		}
	}

	// records the order, then tells the observer the item's quantity after it
	static synchronized void purchaseResponse(Context context, Consts.PurchaseState purchaseState, String productId,
			long purchaseTime, String developerPayload)
	{
		// A new database connection is opened and closed for every order, so the row is written
		// even when no observer is registered.
		PurchaseDatabase db = new PurchaseDatabase(context);
		int quantity = db.updatePurchase(productId, purchaseState);
		db.close();
		if (sPurchaseObserver != null)
		{
			sPurchaseObserver.postPurchaseStateChange(purchaseState, productId, quantity, purchaseTime, developerPayload);
		}
	}
}
