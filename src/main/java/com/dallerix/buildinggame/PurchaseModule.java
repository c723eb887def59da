/*
 * Wraps the in-app billing service for the activity: on construction it registers a purchase
 * observer, asks whether billing is supported and loads previously purchased item ids and
 * quantities from the local purchase database into mBoughtItems. The inner observer updates that
 * map and the support state on billing callbacks, then forwards each callback to the
 * PurchaseEventListener, which here is the activity. All access to the map synchronizes on the map
 * itself.
 */
package com.dallerix.buildinggame;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.dallerix.purchase.BillingService;
import com.dallerix.purchase.Consts;
import com.dallerix.purchase.PurchaseDatabase;
import com.dallerix.purchase.PurchaseObserver;
import com.dallerix.purchase.ResponseHandler;

import java.util.HashMap;

public class PurchaseModule 
{
    public static final int BILLING_NOTSUPPORTED = -1;
    public static final int BILLING_UNKNOWN = 0;
    public static final int BILLING_SUPPORTED = 1;

    /**
     * Starts at 0, i.e. BILLING_UNKNOWN, until the observer's onBillingSupported sets it.
     */
    private int mBillingSupported;

    // bought item ids and their quantities
    HashMap<String,Integer> mBoughtItems = new HashMap<String,Integer>();

    /**
     * Created on the thread running the constructor, so that thread needs a Looper; it is passed
     * on to the observer.
     */
    private Handler mHandler;

    private Activity mActivity;
    private FruitShootPurchaseObserver mPurchaseObserver;
    private BillingService mBillingService;
    private PurchaseDatabase mPurchaseDatabase;

    private PurchaseEventListener mListener;
    
    public PurchaseModule(Activity activity,PurchaseEventListener listener) 
    {
        mActivity = activity;
        mHandler = new Handler();
        mPurchaseObserver = new FruitShootPurchaseObserver(mActivity, mHandler);
        mBillingService = new BillingService();
        mBillingService.setContext(activity);
        
        mListener = listener;
        
       	mPurchaseDatabase = new PurchaseDatabase(mActivity);
        ResponseHandler.register(mPurchaseObserver);

        // Check if billing is supported
        mBillingService.checkBillingSupported();
        
        // loads previous bought items
    	Cursor cursor = mPurchaseDatabase.queryAllPurchasedItems();
        synchronized (mBoughtItems)
        {
        	while (cursor.moveToNext()) 
        	{
	        	// Each row's _id column is the item id and quantity is its count; a repeated id
	        	// overwrites the earlier value.
	        	String key = cursor.getString(cursor.getColumnIndex("_id"));
		        int value = cursor.getInt(cursor.getColumnIndex("quantity"));
		        Log.d("PurchaseObserver","Read DB " + key + value);
		        mBoughtItems.put(key,value);
		        // adds as already bought
			}
        }
		cursor.close();
    }


    public class FruitShootPurchaseObserver extends PurchaseObserver 
    {
        public FruitShootPurchaseObserver(Activity activity, Handler handler) 
        {
            super(activity, handler);
            
        }

        @Override
        public void onBillingSupported(boolean supported) 
        {
            // Stores the three-state value first, then tells the listener.
            mBillingSupported = supported ? BILLING_SUPPORTED : BILLING_NOTSUPPORTED;
            mListener.onBillingSupported(supported);
        }

        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, 
                long purchaseTime, String developerPayload) 
        {
        	// Only PURCHASED states record a quantity; other states leave the map as it is and are
        	// just forwarded.
        	if (purchaseState == Consts.PurchaseState.PURCHASED)
        	{
        		synchronized (mBoughtItems)
        		{
        			mBoughtItems.put(itemId,quantity);
        		}
        	}
        	mListener.onPurchaseStateChange(purchaseState,itemId,quantity,purchaseTime,developerPayload);
        }

        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) 
        {
            if (responseCode == Consts.ResponseCode.RESULT_OK) 
            {
            } 
            else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) 
            {
            } 
            else 
            {
            }

            // Every response code is forwarded unchanged.
            mListener.onRequestPurchaseResponse(request,responseCode);
        }

        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,Consts.ResponseCode responseCode) 
        {
            if (responseCode == Consts.ResponseCode.RESULT_OK) 
            {
                SharedPreferences prefs = mActivity.getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.commit();
            }
            mListener.onRestoreTransactionsResponse(request,responseCode);
        }
    }

    /**
     * False for unknown ids and for ids with a quantity of 0 or less.
     */
    public boolean isItemBought(String itemid)
    {
    	synchronized (mBoughtItems)
    	{
	    	if (!mBoughtItems.containsKey(itemid))
	    	{
	    		return false;
	    	}
	    	else
	    	{
	    		int quantity = mBoughtItems.get(itemid);
	    		return quantity > 0;
	    	}
    	}
    }
    
    public int isBillingSupported() 
    {
        return mBillingSupported;
    }

    public boolean requestPurchase(String productId) 
    {
        // Passes a null developer payload; the boolean is the billing service's own result.
        return mBillingService.requestPurchase(productId, null);
    }

    public void restoreDatabase() 
    {
        mBillingService.restoreTransactions();
        // The toast shows at once; restored items come back later through onPurchaseStateChange.
        Toast.makeText(mActivity, R.string.restoring_transactions, Toast.LENGTH_LONG).show();
    }

    /**
     * Callbacks the module forwards after its own bookkeeping, with the same arguments the
     * observer received.
     */
    interface PurchaseEventListener
    {
    	void onBillingSupported(boolean supported);
        void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, 
                long purchaseTime,
                String developerPayload);
        void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode);
        void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,Consts.ResponseCode responseCode);
    }
}
