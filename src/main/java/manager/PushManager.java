/*
 * Sends named in-app events to the AppsFlyer SDK, each against the activity held by the proxy
 * given to init. Each public sender picks a fixed event name and builds its values through one of
 * three private helpers: an empty map, a single key and value, or revenue plus currency. init must
 * run first, or proxy is still null when an event is sent.
 */
package manager;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

import sdk.bridge.ActivityProxy;

/**
 * Attribution events, each logged as one named in-app event through AppsFlyer.
 */
public class PushManager {

    private ActivityProxy proxy = null;

    public void init(ActivityProxy proxy) {
        this.proxy = proxy;
    }

    private void logEvent(String name, Map<String, Object> values) {
        AppsFlyerLib.getInstance().logEvent(proxy.getActivity(), name, values);
    }

    private void logEvent(String name, String key, Object value) {
        Map<String, Object> values = new HashMap<>();
        values.put(key, value);
        logEvent(name, values);
    }

    private void logPurchase(String name, float revenue, String currency) {
        Map<String, Object> values = new HashMap<>();
        // Revenue is boxed as a Float; for example, sendPurchaseEvent(9.99f, "USD") logs
        // af_purchase with af_revenue 9.99 and af_currency USD.
        values.put("af_revenue", revenue);
        values.put("af_currency", currency);
        logEvent(name, values);
    }

    public void sendSimpleEvent(String name) {
        // An empty map, not null, is passed as the values.
        logEvent(name, new HashMap<>());
    }

    public void sendFirstPurchaseEvent(float revenue, String currency) {
        logPurchase("first_purchase", revenue, currency);
    }

    public void sendPurchaseEvent(float revenue, String currency) {
        logPurchase("af_purchase", revenue, currency);
    }

    public void sendCompleteRegistrationEvent(String method) {
        logEvent("af_complete_registration", "af_registration_method", method);
    }

    public void sendCloseWebViewEvent() {
        sendSimpleEvent("close_web_view");
    }

    public void sendOpenRechargeViewEvent(String source) {
        logEvent("open_recharge_view", "af_content", source);
    }

    public void sendRedBlackAutoBetEvent() {
        sendSimpleEvent("red_black_auto_bet");
    }

    public void sendLoginEvent() {
        sendSimpleEvent("af_login");
    }

    public void sendPhoneParameterEvent() {
        sendSimpleEvent("phone_parameter");
    }

    public void sendSaveInformationEvent() {
        sendSimpleEvent("save_information");
    }

    /**
     * Reads the SDK's own ID for this install, using the proxy's activity as the context.
     */
    public String getAppsFlyerId() {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(proxy.getActivity());
    }
}
