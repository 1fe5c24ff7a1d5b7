/*
 * Checks how SDKApi's analytics calls pass through the shared analytics connector into the
 * measurement log and on to listeners registered per origin. It also checks which events the name
 * and parameter rules refuse. Finally, it checks how the install referrer from the Play Store
 * service becomes the utm fields and a script callback.
 */
package manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import analytics.connector.AnalyticsConnector;
import analytics.connector.AnalyticsConnectorImpl;

import com.FenleRix.share.SDKApi;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import events.EventSubscriber;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.AppActivityTestBase;
import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

import platform.AppInstance;

public class StatsManagerTest extends AppActivityTestBase {

    /**
     * The same action is used for the service's intent filter and for the bind intent, so the bind
     * resolves to the service set up below.
     */
    private static final String REFERRER_ACTION = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE";

    /** The connector that StatsManager made: getInstance hands back the one instance. */
    private AnalyticsConnector connector() {
        return AnalyticsConnectorImpl.getInstance(new AppInstance(false, false), activity, new EventSubscriber());
    }

    @Test
    public void analyticsCallsReachTheBackendAndTheFiamListener() {
        List<Bundle> heard = new ArrayList<>();
        // A non-null handle means the fiam listener was accepted; it then gets each recorded event
        // as a Bundle holding name and params.
        assertNotNull(connector().registerListener("fiam", (type, data) -> heard.add(data)));

        SDKApi.SDKAPIfireBaseLogSignUp("google");
        SDKApi.SDKAPIfireBaseLogEarnVirtualCurrency("gold", 50f, "chest");
        SDKApi.SDKAPIfireBaseLogPurchase("pack1", 4.99f, "USD");
        SDKApi.SDKAPIfireBaseLogEvent("open_shop", "lobby");
        SDKApi.SDKAPIfireBaseLogUnlockAchievement("first_win");
        SDKApi.SDKAPIfireBaseSetUserId("u42");

        List<String> recorded = logged("Measurement");
        // Six calls give six log entries: five events and one user property.
        assertEquals(6, recorded.size());
        assertTrue(recorded.get(0), recorded.get(0).startsWith("event app sign_up ") && recorded.get(0).contains("method=google"));
        assertTrue(recorded.get(1), recorded.get(1).contains("value=50.0") && recorded.get(1).contains("virtual_currency_name=gold"));
        assertTrue(recorded.get(2), recorded.get(2).contains("currency=USD") && recorded.get(2).contains("item_id=pack1"));
        assertTrue(recorded.get(3), recorded.get(3).startsWith("event app open_shop ") && recorded.get(3).contains("value=lobby"));
        assertTrue(recorded.get(4), recorded.get(4).contains("achievement_id=first_win"));
        assertEquals("user property app user_id=u42", recorded.get(5));

        // Only five reach the listener, because setting the user id records a user property, and
        // the client does not hand those to listeners.
        assertEquals(5, heard.size());
        assertEquals("purchase", heard.get(2).getString("name"));
        assertEquals(4.99f, heard.get(2).getBundle("params").getFloat("value"), 0f);
        // The origin entry was added to the parameters before logging, which marks the event as
        // logged by app.
        assertEquals("app", heard.get(2).getBundle("params").getString("origin"));
    }

    @Test
    public void connectorKeepsOneListenerPerOriginAndDropsRefusedEvents() {
        List<Bundle> heard = new ArrayList<>();
        assertNotNull(connector().registerListener("clx", (type, data) -> heard.add(data)));
        // A second listener for an origin that already has one is refused with null.
        assertNull(connector().registerListener("clx", (type, data) -> heard.add(data)));
        assertNull(connector().registerListener("app", (type, data) -> heard.add(data)));

        // The space and "!" break the name rule, which allows only a letter followed by letters,
        // digits or underscores.
        SDKApi.SDKAPIfireBaseLogEvent("open shop!", "lobby");
        // The name passes here, but a text value of 101 characters is over the 100-character
        // limit.
        SDKApi.SDKAPIfireBaseLogEvent("open_shop", "x".repeat(101));
        assertTrue(logged("Measurement").isEmpty());
        assertTrue(heard.isEmpty());
    }

    @Test
    public void installReferrerFillsTheUtmFields() {
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        playStore.versionCode = 80837300;
        playStore.applicationInfo = new ApplicationInfo();
        playStore.applicationInfo.packageName = playStore.packageName;
        packageManager.installPackage(playStore);
        ComponentName service = new ComponentName(playStore.packageName, "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        packageManager.addServiceIfNotPresent(service);
        packageManager.addIntentFilterForService(service, new IntentFilter(REFERRER_ACTION));
        // Answers the referrer request with a bundle whose install_referrer entry holds the query
        // string that the utm fields are parsed from.
        IGetInstallReferrerService.Stub referrerService = new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                Bundle answer = new Bundle();
                answer.putString("install_referrer", "utm_source=invite&utm_inviterId=1234");
                return answer;
            }
        };
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(REFERRER_ACTION).setComponent(service), service, referrerService);

        SDKApi.SDKAPIstartConnectGooglePlay();

        // scripts() runs queued main-thread work before reading the log, so the callback appears
        // here with the referrer string passed back unchanged.
        assertEquals(List.of("window.callbackSDKJSKEY.SDKCALLBACKonGoogleReferrerGetArgs('utm_source=invite&utm_inviterId=1234')"), scripts());
        assertEquals("invite", SDKApi.SDKAPIGetUtmSource());
        // The string utm_source=invite&utm_inviterId=1234 splits into "invite" and "1234".
        assertEquals("1234", SDKApi.SDKAPIGetUtmInviterId());
    }

    @Test
    public void withoutThePlayStoreTheUtmFieldsStay() {
        // Both fields are set first, so the asserts can tell they were left alone when no referrer
        // service is found.
        SDKApi.utm_source = "before";
        SDKApi.utm_inviterId = "";

        SDKApi.SDKAPIstartConnectGooglePlay();

        assertTrue(scripts().isEmpty());
        assertEquals("before", SDKApi.SDKAPIGetUtmSource());
        assertEquals("", SDKApi.SDKAPIGetUtmInviterId());
    }
}
