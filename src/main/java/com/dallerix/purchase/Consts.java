/*
 * String keys and enums shared by the billing code; the enum constants are in the order of the
 * integers the billing service sends, so their ordinals are those integers.
 */
package com.dallerix.purchase;

public class Consts
{
	// Google Play's billing service, and the keys of its requests and answers
	public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	public static final String MARKET_PACKAGE = "com.android.vending";

	public static final String BILLING_REQUEST = "BILLING_REQUEST";
	public static final String CHECK_BILLING_SUPPORTED = "CHECK_BILLING_SUPPORTED";
	public static final String REQUEST_PURCHASE = "REQUEST_PURCHASE";
	public static final String RESTORE_TRANSACTIONS = "RESTORE_TRANSACTIONS";
	public static final String ITEM_ID = "ITEM_ID";
	public static final String DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";

	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String ORDERS = "ORDERS";
	public static final String PRODUCT_ID = "PRODUCT_ID";
	public static final String PURCHASE_STATE = "PURCHASE_STATE";
	public static final String PURCHASE_TIME = "PURCHASE_TIME";

	// numbered as the billing service numbers them
	public enum ResponseCode
	{
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ERROR;

		/**
		 * Maps the service's integer to a constant by ordinal, for example 0 to RESULT_OK and 2 to
		 * RESULT_SERVICE_UNAVAILABLE; any value outside 0 to 6, such as 7 or -1, becomes
		 * RESULT_ERROR instead of throwing.
		 */
		public static ResponseCode valueOf(int index)
		{
			ResponseCode[] values = values();
			return index >= 0 && index < values.length ? values[index] : RESULT_ERROR;
		}
	}

	public enum PurchaseState
	{
		PURCHASED,
		CANCELED,
		REFUNDED;

		/**
		 * Out-of-range states become CANCELED, which PurchaseDatabase.updatePurchase treats as
		 * leaving the item unchanged.
		 */
		public static PurchaseState valueOf(int index)
		{
			PurchaseState[] values = values();
			return index >= 0 && index < values.length ? values[index] : CANCELED;
		}
	}
}
