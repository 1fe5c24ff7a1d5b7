/*
 * Checks that SDKApi's device getters report what the Robolectric device has been given: Build
 * fields, ANDROID_ID, ABIs, screen size and network operator. It also checks that the id getters
 * return stable 32-character lowercase hex digests. The base class starts the activity before each
 * test sets its shadow values.
 */
package device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.FenleRix.share.SDKApi;

import org.cocos2dx.javascript.AppActivityTestBase;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

public class DeviceInfoUtilTest extends AppActivityTestBase {

    /**
     * The qualifiers fix the screen at 360 by 780 dp at xxhdpi, a scale of 3, and the resolution
     * check below depends on that.
     */
    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    public void deviceInformationComesFromTheDevice() {
        ShadowBuild.setDevice("dev1");
        ShadowBuild.setBoard("board1");
        ShadowBuild.setBrand("brand1");
        ShadowBuild.setModel("model1");
        ShadowBuild.setProduct("product1");
        ShadowBuild.setSupportedAbis(new String[]{"arm64-v8a", "armeabi-v7a"});
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");

        assertEquals("35", SDKApi.SDKAPIgetPhoneSystemVersions());
        assertEquals("a1b2c3", SDKApi.SDKAPIgetStandardID());
        // Of the two supported ABIs, only the first is expected back.
        assertEquals("arm64-v8a", SDKApi.SDKAPIgetPhoneCpuAbi());
        assertEquals("dev1", SDKApi.SDKAPIgetPhoneDevice());
        assertEquals("board1", SDKApi.SDKAPIgetPhoneBoard());
        assertEquals("brand1", SDKApi.SDKAPIgetPhoneBrand());
        assertEquals("model1", SDKApi.SDKAPIgetPhoneModel());
        assertEquals("product1", SDKApi.SDKAPIgetPhoneProduct());
        assertEquals(Build.SERIAL, SDKApi.SDKAPIgetPhoneSerial());
        // At xxhdpi each dp is 3 px, so 360 x 3 = 1080 and 780 x 3 = 2340.
        assertEquals("dp:360 X 780 px:1080 X 2340", SDKApi.SDKAPIgetPhoneResolution());

        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkOperator("40445");
        // The country code is the first three digits of the operator, so "40445" gives 404.
        assertEquals(404, SDKApi.SDKAPIgetMCC());
        shadowOf(telephony).setNetworkOperator("");
        // An empty operator leaves no digits to read, and -1 is expected.
        assertEquals(-1, SDKApi.SDKAPIgetMCC());
    }

    @Test
    public void deviceIdsAreStableMd5Digests() throws Exception {
        String imei = SDKApi.SDKAPIgetIMEI();
        assertTrue(imei, imei.matches("[0-9a-f]{32}"));
        // The IMEI getter and the custom device id give the same digest, and a second call repeats
        // it.
        assertEquals(imei, SDKApi.SDKAPIgetCustomDeviceId());
        assertEquals(imei, SDKApi.SDKAPIgetIMEI());

        String custom = SDKApi.getCustomDeviceIdSDKMethod();
        assertTrue(custom, custom.matches("[0-9a-f]{32}"));
        assertEquals(custom, SDKApi.getCustomDeviceIdSDKMethod());
        // A fixed input with a fixed expected digest pins the MD5 helper to lowercase hex output.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", SDKApi.getMD5StrSDKMethod("abc"));
    }
}
