/*
 * Static read-only accessors for device identity: the Android ID read through the engine
 * activity's content resolver, and fields of android.os.Build as the system reports them.
 */
package device;

import android.os.Build;
import android.provider.Settings;

import org.cocos2dx.lib.Cocos2dxHelper;

public abstract class DeviceInfoUtil {

    public static String getStandardId() {
        // Needs the engine activity to be created first, since the resolver comes from it.
        return Settings.Secure.getString(Cocos2dxHelper.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // The first ABI in the device's order of preference.
    public static String getCpuAbi() {
        return Build.SUPPORTED_ABIS[0];
    }

    public static String getDevice() {
        return Build.DEVICE;
    }

    public static String getBoard() {
        return Build.BOARD;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getProduct() {
        return Build.PRODUCT;
    }

    public static String getSerial() {
        return Build.SERIAL;
    }
}
