// Stand-in for the Facebook SDK's app events logger (com.facebook.appevents.AppEventsLogger): each event goes to
// the app events endpoint of the servers' stand-in (FacebookServers.events()) from the main looper.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.FacebookServers;
import com.facebook.LoggingBehavior;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    private AppEventsLogger() {}

    public static void activateApp(Context context) {
        newLogger(context).send("fb_mobile_activate_app", null, null);
    }

    /**
     * The context is ignored here, unlike the SDK, which reads the app id from it.
     */
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        send(eventName, null, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        send(eventName, null, parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Bundle purchase = parameters != null ? new Bundle(parameters) : new Bundle();
        purchase.putString("fb_currency", currency.getCurrencyCode());
        send("fb_mobile_purchase", purchaseAmount.doubleValue(), purchase);
    }

    private void send(String eventName, Double valueToSum, Bundle parameters) {
        final Bundle event = parameters != null ? new Bundle(parameters) : new Bundle();
        event.putString("_eventName", eventName);
        if (valueToSum != null) {
            event.putDouble("_valueToSum", valueToSum);
        }
        if (FacebookSdk.isLoggingBehaviorEnabled(LoggingBehavior.APP_EVENTS)) {
            Log.d("AppEvents", "Event: " + event);
        }
        // Each event is sent alone here; the SDK batches events and flushes them later.
        new Handler(Looper.getMainLooper()).post(() -> FacebookServers.receiveEvent(event));
    }
}
