/*
 * Logs analytics events and a user property through an AnalyticsConnector, and reads the Play
 * install referrer into SDKApi's shared utm fields. init must run before any other call: it keeps
 * the proxy and builds the connector, which every log method uses with the fixed origin "app".
 * Each log method packs its arguments into a Bundle under fixed parameter names. The referrer path
 * is asynchronous: startConnectGooglePlay returns at once, and the listener later fills the fields
 * and forwards the raw referrer to the script side.
 */
package manager;

import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import com.FenleRix.share.SDKApi;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

import analytics.connector.AnalyticsConnector;
import analytics.connector.AnalyticsConnectorImpl;
import events.EventSubscriber;
import platform.AppInstance;
import sdk.bridge.ActivityProxy;
import sdk.bridge.JsCallbackBridge;

/**
 * Analytics events through the analytics connector, and the Play install referrer.
 */
public class StatsManager {

    private static final String ORIGIN = "app";
    private ActivityProxy proxy = null;
    private AnalyticsConnector analytics = null;

    public void init(ActivityProxy proxy) {
        this.proxy = proxy;
        // The connector is built for the default instance with data collection on by default, and
        // is given a new EventSubscriber.
        analytics = AnalyticsConnectorImpl.getInstance(new AppInstance(true, true), proxy.getActivity(), new EventSubscriber());
    }

    /**
     * Reads the install referrer once; on any answer but OK the utm fields stay as they are.
     */
    public void startConnectGooglePlay() {
        InstallReferrerClient client = InstallReferrerClient.newBuilder(proxy.getActivity()).build();
        client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                if (responseCode != InstallReferrerClient.InstallReferrerResponse.OK) {
                    return;
                }
                try {
                    String referrer = client.getInstallReferrer().getInstallReferrer();
                    // The referrer is a query string such as "utm_source=x&utm_inviterId=y".
                    Uri uri = Uri.parse("?" + referrer);
                    // Prefixing "?" makes the referrer parse as a URI query, so getQueryParameter
                    // decodes each field. A missing field gives null, which orEmpty stores as "";
                    // for example, "utm_source=x" leaves utm_inviterId as "".
                    SDKApi.utm_source = orEmpty(uri.getQueryParameter("utm_source"));
                    SDKApi.utm_inviterId = orEmpty(uri.getQueryParameter("utm_inviterId"));
                    // Hands the raw, unparsed referrer to the script side after both fields are
                    // set.
                    JsCallbackBridge.onGoogleReferrerArgs(referrer);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                client.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    public void logSignUp(String method) {
        Bundle params = new Bundle();
        params.putString("method", method);
        analytics.logEvent(ORIGIN, "sign_up", params);
    }

    public void logEarnVirtualCurrency(String currencyName, float value, String itemName) {
        Bundle params = new Bundle();
        params.putString("virtual_currency_name", currencyName);
        params.putFloat("value", value);
        params.putString("item_name", itemName);
        analytics.logEvent(ORIGIN, "earn_virtual_currency", params);
    }

    public void logPurchase(String itemId, float value, String currency) {
        Bundle params = new Bundle();
        params.putString("item_id", itemId);
        params.putFloat("value", value);
        params.putString("currency", currency);
        analytics.logEvent(ORIGIN, "purchase", params);
    }

    /**
     * Generic event: the caller's name becomes the event name and its value goes under "value";
     * for example, logEvent("level_up", "5") sends params {value: "5"}.
     */
    public void logEvent(String name, String value) {
        Bundle params = new Bundle();
        params.putString("value", value);
        analytics.logEvent(ORIGIN, name, params);
    }

    public void logUnlockAchievement(String achievementId) {
        Bundle params = new Bundle();
        params.putString("achievement_id", achievementId);
        analytics.logEvent(ORIGIN, "unlock_achievement", params);
    }

    public void setUserId(String userId) {
        analytics.setUserProperty(ORIGIN, "user_id", userId);
    }
}
