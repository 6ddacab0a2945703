/*
 * Stand-in for the Google Play in-app billing helper (billing services are not rebuilt here).
 * Setup succeeds. A purchase flow starts an activity for result; the result it hands back is
 * unpaid (a failed IabResult) unless a test's own call to setPaying(true) has made it pay, in
 * which case it is a Purchase for the sku and payload asked, owned until consumed.
 */
package com.google.play.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final String ACTION_PURCHASE = "com.google.play.util.PURCHASE";

    private static boolean sPaying = false;

    private final Context mContext;
    private final List<Purchase> mOwned = new ArrayList<Purchase>();
    private boolean mDebugLog = false;
    private boolean mDisposed = false;
    private int mRequestCode = -1;
    private String mPurchasingSku;
    private String mPurchasingPayload;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /** For tests only: whether the next purchases are paid. */
    public static void setPaying(boolean paying) {
        sPaying = paying;
    }

    /**
     * The key is ignored in this stub, unlike Google's IabHelper, which keeps it to verify each
     * purchase's signature.
     */
    public IabHelper(Context context, String base64PublicKey) {
        mContext = context.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Setup succeeds at once on the caller's thread here, unlike IabHelper, which binds the Play
     * billing service and reports when it connects or fails.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        logDebug("Billing service connected.");
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        if (mPurchaseListener != null) {
            throw new IabAsyncInProgressException("Can't start purchase of " + sku + ": a purchase is in progress.");
        }
        mRequestCode = requestCode;
        mPurchasingSku = sku;
        mPurchasingPayload = extraData;
        mPurchaseListener = listener;
        logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
        act.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra("sku", sku), requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        mRequestCode = -1;
        if (mDisposed) {
            return true;
        }
        if (!sPaying) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Unpaid"), null);
            return true;
        }
        Purchase purchase = new Purchase(mPurchasingSku, mContext.getPackageName(), UUID.randomUUID().toString(),
                mPurchasingPayload);
        mOwned.add(purchase);
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        return true;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                new Inventory(mOwned));
    }

    /**
     * The listener is called within this call here, unlike IabHelper, which consumes on a
     * background thread and reports on the main thread.
     */
    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        if (mOwned.remove(purchase)) {
            listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
        } else {
            listener.onConsumeFinished(purchase, new IabResult(8, "Item not owned: " + purchase.getSku()));
        }
    }

    public void disposeWhenFinished() {
        mDisposed = true;
        mOwned.clear();
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d("IabHelper", msg);
        }
    }
}
