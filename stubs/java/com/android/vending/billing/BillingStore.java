// Stand-in for the Play Store's side of in-app billing (the service bound with
// "com.android.vending.billing.InAppBillingService.BIND"): a store that sells the products given to sell() and
// answers unpaid. Nothing is owned until the buyer confirms a buy screen (confirmPurchase, the user's OK on the
// screen getBuyIntent's BUY_INTENT opens); nothing else marks a product paid. Response codes are billing API 3's:
// 0 OK, 4 item unavailable, 7 item already owned, 8 item not owned.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingStore extends IInAppBillingService.Stub {
    /** Action of the buy screen the BUY_INTENT opens. */
    public static final String ACTION_BUY = "com.android.vending.billing.PURCHASE";

    private final Context mContext;
    private final Map<String, JSONObject> mCatalogue = new LinkedHashMap<>();
    /** Owned purchases (the purchase data), by package name and product id. */
    private final Map<String, JSONObject> mOwned = new LinkedHashMap<>();
    private int mOrders = 0;

    public BillingStore(Context context) {
        mContext = context;
    }

    /** Puts a product on sale. */
    public synchronized void sell(String productId, String price, String title) {
        try {
            mCatalogue.put(productId, new JSONObject().put("productId", productId).put("type", "inapp")
                    .put("price", price).put("title", title).put("description", title));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        ArrayList<String> requested = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (requested != null) {
            for (String sku : requested) {
                if (mCatalogue.containsKey(sku)) {
                    details.add(mCatalogue.get(sku).toString());
                }
            }
        }
        Bundle answer = response(0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        if (!mCatalogue.containsKey(sku)) {
            return response(4);
        }
        if (mOwned.containsKey(key(packageName, sku))) {
            return response(7);
        }
        Intent screen = new Intent(ACTION_BUY).putExtra("packageName", packageName).putExtra("productId", sku)
                .putExtra("developerPayload", developerPayload);
        Bundle answer = response(0);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, ++mOrders, screen,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return answer;
    }

    /**
     * The buyer's OK on the buy screen opened by {@code screen}: records the purchase and gives back the result data
     * the screen returns to the app (RESPONSE_CODE, INAPP_PURCHASE_DATA); 7 if it is owned meanwhile.
     */
    public synchronized Intent confirmPurchase(Intent screen) {
        String packageName = screen.getStringExtra("packageName");
        String sku = screen.getStringExtra("productId");
        if (mOwned.containsKey(key(packageName, sku))) {
            return new Intent().putExtra("RESPONSE_CODE", 7);
        }
        JSONObject purchase;
        try {
            purchase = new JSONObject().put("orderId", "order." + mOrders).put("packageName", packageName)
                    .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", screen.getStringExtra("developerPayload"))
                    .put("purchaseToken", UUID.randomUUID().toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mOwned.put(key(packageName, sku), purchase);
        // No INAPP_DATA_SIGNATURE extra here, unlike the Play Store's result, which signs the
        // purchase data.
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase.toString());
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // The continuation token is ignored and all purchases come in one answer, with no
        // INAPP_CONTINUATION_TOKEN.
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        for (JSONObject purchase : mOwned.values()) {
            if (purchase.optString("packageName").equals(packageName)) {
                items.add(purchase.optString("productId"));
                data.add(purchase.toString());
            }
        }
        // No INAPP_DATA_SIGNATURE_LIST is added, unlike the Play Store, which also returns a
        // signature for each purchase's data.
        Bundle answer = response(0);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, JSONObject> owned : mOwned.entrySet()) {
            JSONObject purchase = owned.getValue();
            if (purchase.optString("packageName").equals(packageName)
                    && purchase.optString("purchaseToken").equals(purchaseToken)) {
                mOwned.remove(owned.getKey());
                return 0;
            }
        }
        return 8;
    }

    private static String key(String packageName, String sku) {
        return packageName + "/" + sku;
    }

    private static Bundle response(int code) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", code);
        return answer;
    }
}
