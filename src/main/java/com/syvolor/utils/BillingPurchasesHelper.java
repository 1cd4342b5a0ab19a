/*
 * Wraps Google Play Billing for one monthly subscription product: it connects a BillingClient,
 * reports the product's localized price, launches the purchase flow and forwards purchase tokens
 * to a backend through RestNetworkDAO. initializeBillingClient must run before startPayment, since
 * it creates billingClient and registers this object as the purchase listener. Play then calls
 * onPurchasesUpdated, which routes purchased items through handlePurchase and failures to the
 * OnPaymentResponse given to startPayment.
 */
package com.syvolor.utils;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.volley.VolleyError;
import com.syvolor.R;
import com.syvolor.controllers.ApplicationController;
import com.syvolor.rest.RestNetworkDAO;
import com.syvolor.rest_interfaces.RestNetworkDaoObjectListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class BillingPurchasesHelper implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {
    private Activity activity;
    private OnPaymentResponse onPaymentResponse;
    private OnGetSubscriptionPrice onGetSubscriptionPrice;
    private BillingClient billingClient;
    /**
     * Set only by the details query in querySkuDetails, just before the purchase flow is launched
     * with it.
     */
    private SkuDetails skuDetailsMonthly;

    public BillingPurchasesHelper(Activity activity) {
        this.activity = activity;
    }

    public void initializeBillingClient(OnGetSubscriptionPrice onGetSubscriptionPrice) {
        this.onGetSubscriptionPrice = onGetSubscriptionPrice;
        // enablePendingPurchases lets Play report purchases in the PENDING state, and
        // handlePurchase acts only on PURCHASED ones.
        billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The price is queried only after a successful connection; on any other result
                // onGetSubscriptionPrice is never called.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    querySkuPrice();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    public void startPayment(OnPaymentResponse onPaymentResponse) {
        this.onPaymentResponse = onPaymentResponse;
        // If the client is not connected, nothing happens and neither callback of
        // onPaymentResponse fires.
        if (billingClient.isReady()) {
            querySkuDetails();
        }
    }

    private void lunchSubscriptionPayment() {
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsMonthly).build();
        billingClient.launchBillingFlow(activity, params);
    }

    private void querySkuDetails() {
        List<String> skuList = new ArrayList<>();
        skuList.add("gps_monthly_subscription");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        // The flow launches from the async callback, once for each returned details entry whose
        // SKU matches.
        billingClient.querySkuDetailsAsync(params.build(),
                (billingResult, skuDetailsList) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                        for (SkuDetails skuDetails : skuDetailsList) {
                            if ("gps_monthly_subscription".equals(skuDetails.getSku())) {
                                skuDetailsMonthly = skuDetails;
                                lunchSubscriptionPayment();
                            }
                        }
                    }
                });
    }

    private void querySkuPrice() {
        if (billingClient.isReady()) {
            List<String> skuList = new ArrayList<>();
            skuList.add("gps_monthly_subscription");
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
            // Makes the same query as querySkuDetails, but only passes the formatted price string
            // to the caller.
            billingClient.querySkuDetailsAsync(params.build(),
                    (billingResult, skuDetailsList) -> {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                String sku = skuDetails.getSku();
                                String price = skuDetails.getPrice();
                                if ("gps_monthly_subscription".equals(sku)) {
                                    onGetSubscriptionPrice.getPrice(price);
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // OK with a null list falls through to the final branch and reports the generic error.
        // Every error branch relies on onPaymentResponse having been set by startPayment.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            onPaymentResponse.onErrorResponse(activity.getString(R.string.subscription_caceled_by_user));
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            onPaymentResponse.onErrorResponse(activity.getString(R.string.you_allready_have_activated_subscription));
        } else {
            onPaymentResponse.onErrorResponse(activity.getString(R.string.subscription_error));
        }
    }

    private void handlePurchase(Purchase purchase) {
        // Only PURCHASED purchases are sent and acknowledged; PENDING ones are left untouched.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            sendPurchasesToken(purchase.getPurchaseToken());
            // Play refunds purchases that are not acknowledged within three days, so any
            // unacknowledged purchase is acknowledged here right after the token is sent, without
            // waiting for the server's reply.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
            }
        }
    }

    private void sendPurchasesToken(String purchaseToken) {
        RestNetworkDAO subscriptionDAO = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject response) {
                // On server success the stored token is cleared to an empty string. On failure the
                // token is kept in the memory controller and the caller gets an error message
                // instead.
                ApplicationController.getInstance().getMemoryController().setSubscriptionToken("");
                onPaymentResponse.onSuccessResponse();
            }

            @Override
            public void onNetworkDAOError(VolleyError error) {
                ApplicationController.getInstance().getMemoryController().setSubscriptionToken(purchaseToken);
                onPaymentResponse.onErrorResponse(activity.getString(R.string.you_are_successfully_subscribed_with_error));
            }
        });
        // payment_state is always sent as the fixed value "1".
        HashMap<String, String> params = new HashMap<>();
        params.put("subscription_token", purchaseToken);
        params.put("payment_state", "1");
        subscriptionDAO.getJsonObject("https://subscriptions.example:8030/api/subscription", params);
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
    }
}
