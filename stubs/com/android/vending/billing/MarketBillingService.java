/*
 * Plain stand-in for Google Play's billing service (a billing service is not
 * rebuilt here). It answers unpaid: billing is supported, a purchase comes back
 * with its order canceled, as nobody paid, and a restore brings no orders.
 */
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

public class MarketBillingService extends IMarketBillingService.Stub
{
	private static final int RESULT_OK = 0;
	private static final int CANCELED = 1;

	public Bundle sendBillingRequest(Bundle request)
	{
		ArrayList<Bundle> orders = new ArrayList<Bundle>();
		if ("REQUEST_PURCHASE".equals(request.getString("BILLING_REQUEST")))
		{
			Bundle order = new Bundle();
			order.putString("PRODUCT_ID", request.getString("ITEM_ID"));
			order.putInt("PURCHASE_STATE", CANCELED);
			order.putLong("PURCHASE_TIME", System.currentTimeMillis());
			order.putString("DEVELOPER_PAYLOAD", request.getString("DEVELOPER_PAYLOAD"));
			orders.add(order);
		}
		Bundle response = new Bundle();
		response.putInt("RESPONSE_CODE", RESULT_OK);
		response.putParcelableArrayList("ORDERS", orders);
		return response;
	}
}
