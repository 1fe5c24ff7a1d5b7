/*
 * Checks that SDKApi's event calls reach the AppsFlyer log with their names and values, and that
 * the AppsFlyer id stays the same across calls.
 */
package manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.FenleRix.share.SDKApi;

import java.util.List;

import org.cocos2dx.javascript.AppActivityTestBase;
import org.junit.Test;

public class PushManagerTest extends AppActivityTestBase {

    @Test
    public void eventsReachAppsFlyerWithTheirValues() {
        SDKApi.SDKAPIsendPurchaseEvent(9.5f, "USD");
        SDKApi.SDKAPIsendSimpleEvent("level_up");
        SDKApi.SDKAPIsendCompleteRegistrationEvent("phone");

        List<String> events = logged("AppsFlyer");
        // The first entry is the start call logged while the activity was set up, ahead of the
        // test's own events.
        assertEquals("start com.FenleRix.share", events.get(0));
        String purchase = events.get(1);
        assertTrue(purchase, purchase.startsWith("logEvent af_purchase {"));
        // Each pair is checked on its own, so the order in which the map prints its entries does
        // not matter.
        assertTrue(purchase, purchase.contains("af_revenue=9.5") && purchase.contains("af_currency=USD"));
        assertEquals("logEvent level_up {}", events.get(2));
        assertEquals("logEvent af_complete_registration {af_registration_method=phone}", events.get(3));
    }

    @Test
    public void appsFlyerIdIsKeptForTheInstall() {
        String id = SDKApi.SDKAPIGetAppsFlyerID();
        assertFalse(id.isEmpty());
        assertEquals(id, SDKApi.SDKAPIGetAppsFlyerID());
    }
}
