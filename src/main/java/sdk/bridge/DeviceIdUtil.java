/*
 * Derives a device identifier by joining the Wi-Fi MAC address, Android ID, build serial and a
 * UUID built from build-property lengths, then returns the MD5 of that string as lowercase hex.
 * generateDeviceId reads the current activity through Cocos2dxHelper, so that helper must be
 * initialized first.
 */
package sdk.bridge;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxHelper;

public abstract class DeviceIdUtil {

    public static String generateDeviceId() throws IllegalAccessException, NoSuchFieldException {
        WifiManager wifiManager = (WifiManager) Cocos2dxHelper.getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String macAddress = wifiManager.getConnectionInfo().getMacAddress();
        String androidId = Settings.System.getString(Cocos2dxHelper.getActivity().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        String serialNumber = Build.SERIAL;
        // "35" followed by seven digits, each a property's length mod 10; for example a BOARD 12
        // characters long contributes the digit 2.
        String m_szDevIDShort = "35" +
                Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 +
                Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 +
                Build.PRODUCT.length() % 10;
        String serial = Build.class.getField("SERIAL").get(null).toString();
        // The two hash codes become the UUID's high and low 64-bit halves, sign-extended from int.
        UUID deviceUuid = new UUID(m_szDevIDShort.hashCode(), serial.hashCode());
        // Any null part appears as the text "null" in the joined string.
        String onlyId = androidId + macAddress + serialNumber + deviceUuid.toString();
        Log.d("###onlyId", onlyId);
        return md5Hex(onlyId);
    }

    public static String md5Hex(String data) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(data.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            Log.d("###getMD5StrSDKMethod", e.toString());
            // This should never happen.
            System.exit(-1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] resultBytes = messageDigest.digest();
        StringBuilder result = new StringBuilder();
        for (byte resultByte : resultBytes) {
            // Masking turns the signed byte into 0 to 255, so -1 becomes 255, written "ff";
            // single-digit values get a leading zero, so 10 gives "0a", keeping 32 hex characters
            // for the 16-byte digest.
            int curByte = 0xff & resultByte;
            String str = Integer.toHexString(curByte);
            if (str.length() == 1) {
                result.append("0");
            }
            result.append(Integer.toHexString(curByte));
        }
        return result.toString();
    }
}
