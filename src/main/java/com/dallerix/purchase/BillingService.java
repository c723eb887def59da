/*
 * Sends billing requests to the bound Google Play billing service and routes every answer to
 * ResponseHandler. The first request that finds no service binds to it and is queued; later
 * requests queue too while the bind is pending, and onServiceConnected sends them in arrival
 * order. Once mService is set, run sends at once and synchronously. setContext must be called
 * before the first request, because the context is used both to bind and to open the purchase
 * database for each returned order. mService, mBound and the pending queue are shared by run, send
 * and the connection callbacks.
 */
package com.dallerix.purchase;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Sends the requests of the game to Google Play's billing service. It binds to
 * the service on the first request, keeps the requests until the connection
 * comes, and hands each answer to the ResponseHandler.
 */
public class BillingService implements ServiceConnection
{
	/**
	 * Used by bindService and unbindService, and passed on to ResponseHandler.purchaseResponse,
	 * which opens the purchase database with it.
	 */
	private Context mContext;
	/**
	 * Null until onServiceConnected and again after a disconnect; while it is non-null, run sends
	 * requests directly instead of queuing them.
	 */
	private IMarketBillingService mService;
	/**
	 * True from a successful bindService until onNullBinding, so a second request made while the
	 * connection is still pending is queued rather than binding again.
	 */
	private boolean mBound;
	/**
	 * FIFO queue of requests made before the service connected; it is drained in order by
	 * onServiceConnected and cleared by onNullBinding.
	 */
	private final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();

	/**
	 * Base of every request: it holds the method name put under BILLING_REQUEST, and subclasses
	 * add their own keys and decide where the response code goes.
	 */
	abstract class BillingRequest
	{
		private final String mMethod;

		BillingRequest(String method)
		{
			mMethod = method;
		}

		Bundle makeRequestBundle()
		{
			Bundle request = new Bundle();
			request.putString(Consts.BILLING_REQUEST, mMethod);
			return request;
		}

		abstract void responseCodeReceived(Consts.ResponseCode responseCode);
	}

	/**
	 * Turns the response code into a yes or no answer: only RESULT_OK counts as supported, and any
	 * other code, including RESULT_SERVICE_UNAVAILABLE from a failed send, reports false.
	 */
	class CheckBillingSupported extends BillingRequest
	{
		CheckBillingSupported()
		{
			super(Consts.CHECK_BILLING_SUPPORTED);
		}

		@Override
		void responseCodeReceived(Consts.ResponseCode responseCode)
		{
			ResponseHandler.checkBillingSupportedResponse(responseCode == Consts.ResponseCode.RESULT_OK);
		}
	}

	public class RequestPurchase extends BillingRequest
	{
		public final String mProductId;
		public final String mDeveloperPayload;

		RequestPurchase(String productId, String developerPayload)
		{
			super(Consts.REQUEST_PURCHASE);
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}

		/**
		 * Extends the base bundle, so the request carries BILLING_REQUEST, ITEM_ID and
		 * DEVELOPER_PAYLOAD.
		 */
		@Override
		Bundle makeRequestBundle()
		{
			Bundle request = super.makeRequestBundle();
			request.putString(Consts.ITEM_ID, mProductId);
			request.putString(Consts.DEVELOPER_PAYLOAD, mDeveloperPayload);
			return request;
		}

		@Override
		void responseCodeReceived(Consts.ResponseCode responseCode)
		{
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	public class RestoreTransactions extends BillingRequest
	{
		RestoreTransactions()
		{
			super(Consts.RESTORE_TRANSACTIONS);
		}

		@Override
		void responseCodeReceived(Consts.ResponseCode responseCode)
		{
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	public void setContext(Context context)
	{
		mContext = context;
	}

	public boolean checkBillingSupported()
	{
		return run(new CheckBillingSupported());
	}

	public boolean requestPurchase(String productId, String developerPayload)
	{
		return run(new RequestPurchase(productId, developerPayload));
	}

	public boolean restoreTransactions()
	{
		return run(new RestoreTransactions());
	}

	// sends the request now, or once the service is connected; false when it can't be sent
	private boolean run(BillingRequest request)
	{
		// Connected: the request is answered synchronously inside send, so its callbacks are
		// posted before run returns true.
		if (mService != null)
		{
			send(request);
			return true;
		}
		if (!mBound)
		{
			Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION);
			intent.setPackage(Consts.MARKET_PACKAGE);
			try
			{
				// bindService returns false when no matching service exists, and a
				// SecurityException is treated the same way, so both end in the unsupported report
				// below.
				mBound = mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
			}
			catch (SecurityException ex)
			{
				mBound = false;
			}
			if (!mBound)
			{
				// A failed bind is reported as billing not supported, whatever kind of request
				// started it, and the request is dropped.
				ResponseHandler.checkBillingSupportedResponse(false);
				return false;
			}
		}
		// True here means the request was accepted, not sent; it waits until onServiceConnected
		// delivers it.
		mPendingRequests.add(request);
		return true;
	}

	private void send(BillingRequest request)
	{
		Bundle response;
		try
		{
			response = mService.sendBillingRequest(request.makeRequestBundle());
		}
		catch (RemoteException ex)
		{
			// A remote failure is folded into the null-response path, so the request still gets
			// one response code.
			response = null;
		}
		if (response == null)
		{
			request.responseCodeReceived(Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE);
			return;
		}
		// When RESPONSE_CODE is missing, the default ordinal 6 maps to RESULT_ERROR. The code is
		// delivered before any orders, so the observer gets the request's response before its
		// purchase-state changes.
		request.responseCodeReceived(Consts.ResponseCode.valueOf(
				response.getInt(Consts.RESPONSE_CODE, Consts.ResponseCode.RESULT_ERROR.ordinal())));
		// A purchase can return orders too, so orders are handled whatever the request type; a
		// missing list skips this step.
		ArrayList<Bundle> orders = response.getParcelableArrayList(Consts.ORDERS);
		if (orders != null)
		{
			for (Bundle order : orders)
			{
				// Each order updates the database, then posts the new quantity to the observer;
				// PURCHASE_TIME reads as 0 when the order omits it.
				ResponseHandler.purchaseResponse(mContext,
						Consts.PurchaseState.valueOf(order.getInt(Consts.PURCHASE_STATE)),
						order.getString(Consts.PRODUCT_ID), order.getLong(Consts.PURCHASE_TIME),
						order.getString(Consts.DEVELOPER_PAYLOAD));
			}
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder)
	{
		// A binder that does not carry the billing interface gives null here, which is handled as
		// a null binding.
		mService = IMarketBillingService.Stub.asInterface(binder);
		if (mService == null)
		{
			onNullBinding(name);
			return;
		}
		// Sends queued requests in the order they were made; each send completes before the next
		// starts.
		while (!mPendingRequests.isEmpty())
		{
			send(mPendingRequests.removeFirst());
		}
	}

	// the connection brought no billing service
	@Override
	public void onNullBinding(ComponentName name)
	{
		mContext.unbindService(this);
		mBound = false;
		// Queued requests are discarded with no answer of their own; the single unsupported report
		// below stands for all of them.
		mPendingRequests.clear();
		ResponseHandler.checkBillingSupportedResponse(false);
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		// mBound stays true, so requests made after this point are queued until the service
		// connects again.
		mService = null;
	}
}
