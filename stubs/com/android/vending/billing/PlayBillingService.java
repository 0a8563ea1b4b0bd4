// Stand-in for the Google Play billing service, not the real one. It knows a small catalogue of in-app
// products and the purchases it holds. getBuyIntent gives a PendingIntent for the Intent
// "com.android.vending.billing.PURCHASE" (extras "sku", "developerPayload"); that purchase screen belongs to
// the host, which answers unpaid (see unpaidResult()). The service never records a paid purchase by itself:
// only test code may hand a paid purchase back to the app or put one into held.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class PlayBillingService extends IInAppBillingService.Stub {
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    private static final String INAPP = "inapp";

    private final Context context;
    /** productId → the product's details JSON, as Play gives it in DETAILS_LIST. */
    private final Map<String, String> catalogue = new LinkedHashMap<>();
    /** purchase JSON → its signature. */
    protected final Map<String, String> held = new LinkedHashMap<>();

    public PlayBillingService(Context context) {
        this.context = context;
        product("acw_gem_60", "60 Gems", 990000L);
        product("acw_gem_300", "300 Gems", 4990000L);
        product("acw_gem_980", "980 Gems", 14990000L);
        product("acw_monthly_card", "Monthly Card", 4990000L);
    }

    private void product(String id, String title, long micros) {
        try {
            catalogue.put(id, new JSONObject().put("productId", id).put("type", INAPP)
                    .put("price", String.format(Locale.US, "US$%.2f", micros / 1e6))
                    .put("price_amount_micros", micros).put("price_currency_code", "USD")
                    .put("title", title).put("description", title).toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The result Intent the host gives back from the purchase screen: the player did not pay. */
    public static Intent unpaidResult() {
        return new Intent().putExtra("RESPONSE_CODE", 1);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && INAPP.equals(type) ? 0 : 3;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle reply = new Bundle();
        ArrayList<String> ids = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (ids == null || !INAPP.equals(type)) {
            reply.putInt("RESPONSE_CODE", 5);
            return reply;
        }
        ArrayList<String> details = new ArrayList<>();
        for (String id : ids) {
            if (catalogue.containsKey(id)) {
                details.add(catalogue.get(id));
            }
        }
        reply.putInt("RESPONSE_CODE", 0);
        reply.putStringArrayList("DETAILS_LIST", details);
        return reply;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                            String developerPayload) {
        Bundle reply = new Bundle();
        if (!INAPP.equals(type) || !catalogue.containsKey(sku)) {
            reply.putInt("RESPONSE_CODE", 4);
        } else if (ownedPurchase(sku, null) != null) {
            reply.putInt("RESPONSE_CODE", 7);
        } else {
            Intent intent = new Intent(ACTION_PURCHASE).putExtra("sku", sku)
                    .putExtra("developerPayload", developerPayload);
            reply.putInt("RESPONSE_CODE", 0);
            reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return reply;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (Map.Entry<String, String> purchase : held.entrySet()) {
            skus.add(field(purchase.getKey(), "productId"));
            data.add(purchase.getKey());
            signatures.add(purchase.getValue());
        }
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", 0);
        reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return reply;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        String purchase = ownedPurchase(null, purchaseToken);
        if (purchase == null) {
            return 8;
        }
        held.remove(purchase);
        return 0;
    }

    /** The held purchase of that product, or with that token. */
    private String ownedPurchase(String sku, String token) {
        for (String purchase : held.keySet()) {
            if (sku != null ? sku.equals(field(purchase, "productId"))
                    : token != null && token.equals(field(purchase, "purchaseToken"))) {
                return purchase;
            }
        }
        return null;
    }

    private static String field(String json, String name) {
        try {
            return new JSONObject(json).optString(name);
        } catch (Exception e) {
            return "";
        }
    }
}
