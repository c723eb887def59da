package com.dallerix.buildinggame;

import android.os.Bundle;

import com.android.vending.billing.MarketBillingService;
import com.dallerix.purchase.Consts;

import java.util.ArrayList;

/**
 * Tests only: a Play Store that answers a purchase or a restore with one order
 * of the given product in the given state, paid or refunded, where the stand-in answers unpaid.
 */
class AnsweringBillingService extends MarketBillingService
{
	private final String mProductId;
	private final Consts.PurchaseState mState;

	AnsweringBillingService(String productId, Consts.PurchaseState state)
	{
		mProductId = productId;
		mState = state;
	}

	@Override
	public Bundle sendBillingRequest(Bundle request)
	{
		Bundle response = super.sendBillingRequest(request);
		if (!Consts.CHECK_BILLING_SUPPORTED.equals(request.getString(Consts.BILLING_REQUEST)))
		{
			Bundle order = new Bundle();
			order.putString(Consts.PRODUCT_ID, mProductId);
			order.putInt(Consts.PURCHASE_STATE, mState.ordinal());
			ArrayList<Bundle> orders = new ArrayList<Bundle>();
			orders.add(order);
			response.putParcelableArrayList(Consts.ORDERS, orders);
		}
		return response;
	}
}
