/*
 * Gathers static methods that reach Android features through the current Cocos2d-x activity from
 * Cocos2dxHelper: sharing, opening chat and mail apps, the clipboard, package and device
 * information, screen settings, and analytics and push events. Event, stats, camera and gallery
 * calls go through the shared appActivityProxy, so it must be assigned before any of them runs. A
 * set of public static strings is shared state: plain getters and the keyed SDKAPIGetDataString
 * read it, while SDKAPIClearWebData and SDKAPIClearDataString reset it to "". Device identifiers
 * come from DeviceIdUtil or DeviceInfoUtil, or are hashed here through getMD5StrSDKMethod.
 */
package com.FenleRix.share;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

import sdk.bridge.ActivityProxy;
import sdk.bridge.ApkChannelReader;
import sdk.bridge.DeviceIdUtil;
import sdk.bridge.JsCallbackBridge;
import bridge.ShareHelper;

import device.DeviceInfoUtil;

public class SDKApi {
    private static final boolean IS_DEBUG = true;
    private static final String TAG = "sdk";
    /**
     * All of these strings start empty except appSource. SDKAPIGetDataString reads each one by its
     * own field name, and SDKAPIClearDataString resets them by name, so a new field needs a case
     * in each switch to be reachable by key.
     */
    public static String afData = "";
    public static String apkData = "";
    /**
     * Stays null until assigned. Every method below that calls through it throws
     * NullPointerException before then.
     */
    public static ActivityProxy appActivityProxy;
    public static String appSource = "share";
    public static String googlePushMsg = "";
    public static String isDetected = "";
    public static String msgToken = "";
    public static String utm_inviterId = "";
    public static String utm_source = "";
    public static String webData = "";

    public static void SDKAPIshareImage(String imageUri, String title) {
        ShareHelper.shareImage(Uri.parse(imageUri), title);
    }

    public static void SDKAPIsendEmail(String address, String text) {
        ShareHelper.sendEmail(address, text);
    }

    /**
     * The input is one comma-separated string. For example, "a,b," splits into two URIs because
     * String.split drops trailing empty parts, and "" gives a single empty URI.
     */
    public static void SDKAPIsendMoreImage(String imageUris, String title) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String imageUri : imageUris.split(",")) {
            uris.add(Uri.parse(imageUri));
        }
        ShareHelper.shareImages(uris, title);
    }

    public static boolean SDKAPIshareTextToPackage(String text, String packageName) {
        return ShareHelper.shareTextToPackage(text, packageName);
    }

    public static void SDKAPIshareToPhoneText(String text, String title) {
        ShareHelper.shareText(text, title);
    }

    @TargetApi(28)
    public static long SDKAPIgetVersionCode() {
        PackageManager packageManager = Cocos2dxHelper.getActivity().getPackageManager();
        int i = Build.VERSION.SDK_INT;
        // Returned unchanged when the package lookup throws. Below API 28 the int versionCode is
        // widened to long; from 28 on, getLongVersionCode is used instead.
        long j = 1;
        try {
            if (i < 28) {
                j = packageManager.getPackageInfo(Cocos2dxHelper.getActivity().getPackageName(), 0).versionCode;
            } else {
                j = packageManager.getPackageInfo(Cocos2dxHelper.getActivity().getPackageName(), 0).getLongVersionCode();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return j;
    }

    public static String SDKAPIgetInviterId() {
        // The channel is read lazily and cached in apkData. It is read again on the next call
        // while the cached value is still "", and SDKAPIClearDataString("apkData") forces a fresh
        // read.
        if ("".equals(apkData)) {
            apkData = ApkChannelReader.readChannel(Cocos2dxHelper.getActivity());
        }
        return apkData;
    }

    public static void SDKAPIlog(String message) {
        Log.i(TAG, message);
    }

    public static void SDKAPIerror(String message) {
        Log.e(TAG, message);
    }

    public static void SDKAPIvibrate() {
        Cocos2dxHelper.vibrate(0.3f);
    }

    public static void SDKAPIstartConnectGooglePlay() {
        appActivityProxy.getStatsManager().startConnectGooglePlay();
    }

    public static void SDKAPIsendSimpleEvent(String name) {
        appActivityProxy.getPushManager().sendSimpleEvent(name);
    }

    public static void SDKAPIsendFirstPurchaseEvent(float revenue, String currency) {
        appActivityProxy.getPushManager().sendFirstPurchaseEvent(revenue, currency);
    }

    public static void SDKAPIsendPurchaseEvent(float revenue, String currency) {
        appActivityProxy.getPushManager().sendPurchaseEvent(revenue, currency);
    }

    public static void SDKAPIsendCompleteRegistrationEvent(String method) {
        appActivityProxy.getPushManager().sendCompleteRegistrationEvent(method);
    }

    public static void SDKAPIsendCloseWebViewEvent() {
        appActivityProxy.getPushManager().sendCloseWebViewEvent();
    }

    public static void SDKAPIsendOpenRechargeViewEvent(String source) {
        appActivityProxy.getPushManager().sendOpenRechargeViewEvent(source);
    }

    public static void SDKAPIsendRedBlackAutoBetEvent() {
        appActivityProxy.getPushManager().sendRedBlackAutoBetEvent();
    }

    /**
     * Sends the same push-manager login event as SDKAPIsendLoginEvent.
     */
    public static void SDKAPIsendEnterLoginSceneEvent() {
        appActivityProxy.getPushManager().sendLoginEvent();
    }

    public static void SDKAPIsendLoginEvent() {
        appActivityProxy.getPushManager().sendLoginEvent();
    }

    public static void SDKAPIsendPhoneParameterEvent() {
        appActivityProxy.getPushManager().sendPhoneParameterEvent();
    }

    public static void SDKAPIsendSaveInformationEvent() {
        appActivityProxy.getPushManager().sendSaveInformationEvent();
    }

    public static void SDKAPIfireBaseLogSignUp(String method) {
        appActivityProxy.getStatsManager().logSignUp(method);
    }

    public static void SDKAPIfireBaseLogEarnVirtualCurrency(String currencyName, float value, String itemName) {
        appActivityProxy.getStatsManager().logEarnVirtualCurrency(currencyName, value, itemName);
    }

    public static void SDKAPIfireBaseLogPurchase(String itemId, float value, String currency) {
        appActivityProxy.getStatsManager().logPurchase(itemId, value, currency);
    }

    public static void SDKAPIfireBaseLogEvent(String name, String value) {
        appActivityProxy.getStatsManager().logEvent(name, value);
    }

    public static void SDKAPIfireBaseLogUnlockAchievement(String achievementId) {
        appActivityProxy.getStatsManager().logUnlockAchievement(achievementId);
    }

    public static void SDKAPIfireBaseSetUserId(String userId) {
        appActivityProxy.getStatsManager().setUserId(userId);
    }

    public static void SDKAPIcopyTextToClipboard(String text) {
        Cocos2dxHelper.copyTextToClipboard(text);
    }

    public static String SDKAPIgetTextFromClipboard() {
        ClipboardManager clipboardManager = (ClipboardManager) Cocos2dxHelper.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // The checks run in this order, so getPrimaryClip is only called once a clip is known to
        // exist and to hold at least one item. Otherwise the method returns "".
        if (clipboardManager == null || !clipboardManager.hasPrimaryClip() || clipboardManager.getPrimaryClip().getItemCount() <= 0) {
            return "";
        }
        // A non-text clip item (a URI or an intent) has no text and gives "".
        return Objects.toString(clipboardManager.getPrimaryClip().getItemAt(0).getText(), "");
    }

    public static String SDKAPIAppSource() {
        return appSource;
    }

    public static String SDKAPIGetUtmSource() {
        return utm_source;
    }

    public static String SDKAPIGetUtmInviterId() {
        return utm_inviterId;
    }

    public static String SDKAPIGetWebData() {
        return webData;
    }

    public static void SDKAPIClearWebData() {
        webData = "";
    }

    public static String SDKAPIgetPackageName() {
        return Cocos2dxHelper.getPackageName();
    }

    public static String SDKAPIgetIMEI() {
        try {
            // SDKAPIgetCustomDeviceId returns the same generateDeviceId value. Both give "" when
            // its reflective field access throws.
            return DeviceIdUtil.generateDeviceId();
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String SDKAPIgetCustomDeviceId() {
        try {
            return DeviceIdUtil.generateDeviceId();
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String SDKAPIgetStandardID() {
        return DeviceInfoUtil.getStandardId();
    }

    public static String SDKAPIgetPhoneSystemVersions() {
        // Build.VERSION.SDK is the API level as a string, for example "30", not the release name.
        return Build.VERSION.SDK;
    }

    public static String SDKAPIgetPhoneCpuAbi() {
        return DeviceInfoUtil.getCpuAbi();
    }

    public static String SDKAPIgetPhoneDevice() {
        return DeviceInfoUtil.getDevice();
    }

    public static String SDKAPIgetPhoneBoard() {
        return DeviceInfoUtil.getBoard();
    }

    public static String SDKAPIgetPhoneBrand() {
        return DeviceInfoUtil.getBrand();
    }

    public static String SDKAPIgetPhoneModel() {
        return DeviceInfoUtil.getModel();
    }

    public static String SDKAPIgetPhoneProduct() {
        return DeviceInfoUtil.getProduct();
    }

    @SuppressLint({"DefaultLocale"})
    public static String SDKAPIgetPhoneResolution() {
        Resources resources = Cocos2dxHelper.getActivity().getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        int heightPixels = displayMetrics.heightPixels;
        float density = displayMetrics.density;
        // Dividing by density turns pixels into dp, and the int cast truncates. For example, 1080
        // x 2400 px at density 2.75 gives "dp:392 X 872 px:1080 X 2400".
        return String.format("dp:%d X %d px:%d X %d", (int) (displayMetrics.widthPixels / density), (int) (heightPixels / density), displayMetrics.widthPixels, heightPixels);
    }

    public static String SDKAPIgetPhoneSerial() {
        return DeviceInfoUtil.getSerial();
    }

    public static void SDKAPIsetKeepScreenOn(boolean keepOn) {
        Cocos2dxHelper.setKeepScreenOn(keepOn);
    }

    public static void SDKAPItoast(String text) {
        // Toasts must be shown on the UI thread.
        Cocos2dxHelper.getActivity().runOnUiThread(() -> Toast.makeText(Cocos2dxHelper.getActivity(), text, Toast.LENGTH_SHORT).show());
    }

    // MD5 of the Wi-Fi MAC address, the serial and a UUID built from build property lengths.
    public static String getCustomDeviceIdSDKMethod() {
        try {
            // Any exception in this block, including a null service or connection info, makes the
            // method return "".
            String macAddress = ((WifiManager) Cocos2dxHelper.getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
            String str = Build.SERIAL;
            StringBuilder sb = new StringBuilder();
            // Each length % 10 adds exactly one digit.
            sb.append(Build.BOARD.length() % 10);
            sb.append(Build.BRAND.length() % 10);
            sb.append(Build.CPU_ABI.length() % 10);
            String sb2 = sb.toString();
            StringBuilder sb3 = new StringBuilder();
            sb3.append(Build.MANUFACTURER.length() % 10);
            sb3.append(Build.MODEL.length() % 10);
            sb3.append(Build.PRODUCT.length() % 10);
            String sb4 = sb3.toString();
            StringBuilder sb5 = new StringBuilder();
            sb5.append("35");
            sb5.append(sb2);
            sb5.append(Build.DEVICE.length() % 10);
            sb5.append(sb4);
            // Always nine digits: "35", one digit each for BOARD, BRAND and CPU_ABI, then DEVICE,
            // then MANUFACTURER, MODEL and PRODUCT. For example, lengths 7, 6, 9, 6, 6, 7 and 6
            // give "357696676".
            String sb6 = sb5.toString();
            // Reads Build.SERIAL again through reflection; its hashCode becomes the low 64 bits of
            // the UUID.
            String obj = Build.class.getField("SERIAL").get(null).toString();
            StringBuilder sb7 = new StringBuilder();
            sb7.append(macAddress);
            sb7.append(str);
            // The UUID's high bits are the hash of the digit string, so devices whose property
            // lengths match in every position get the same value.
            sb7.append(new UUID(sb6.hashCode(), obj.hashCode()).toString());
            return getMD5StrSDKMethod(sb7.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getMD5StrSDKMethod(String str) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest instance = MessageDigest.getInstance("MD5");
        instance.reset();
        instance.update(str.getBytes("UTF-8"));
        byte[] digest = instance.digest();
        StringBuilder sb = new StringBuilder();
        // Each digest byte is masked to 0..255 and written as two hex digits. For example, byte -1
        // gives "ff", and byte 10 gives "a", padded to "0a".
        for (byte b : digest) {
            int i = b & 255;
            if (Integer.toHexString(i).length() == 1) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(i));
        }
        // MD5 yields 16 bytes, so the result is always 32 lowercase hex characters.
        return sb.toString();
    }

    public static String SDKAPIGetAfData() {
        return afData;
    }

    public static String SDKAPIGetAppsFlyerID() {
        return appActivityProxy.getPushManager().getAppsFlyerId();
    }

    public static void SDKAPIgetPhoto() {
        try {
            // An IOException from opening the camera is only printed; the caller receives nothing
            // to show the failure.
            appActivityProxy.getPermissionHelper().openCamera();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void SDKAPIgetImage() {
        appActivityProxy.getPermissionHelper().openGallery();
    }

    public static void SDKAPIsetOrientation(String orientation) {
        Cocos2dxHelper.getActivity().runOnUiThread(() -> {
            // Any value other than "PORTRAIT" or "LANDSCAPE" changes nothing. The sensor variants
            // let the device turn 180 degrees within the chosen orientation.
            if (orientation.equals("PORTRAIT")) {
                Cocos2dxHelper.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else if (orientation.equals("LANDSCAPE")) {
                Cocos2dxHelper.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        });
    }

    public static void SDKAPIsignInByGoogle() {
    }

    public static String SDKAPIgetFirstInstallTime() {
        try {
            return String.valueOf(Cocos2dxHelper.getActivity().getPackageManager().getPackageInfo(Cocos2dxHelper.getPackageName(), 0).firstInstallTime);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static int SDKAPIgetMCC() {
        String networkOperator = ((TelephonyManager) Cocos2dxHelper.getActivity().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
        // The first three characters of the network operator are the mobile country code. For
        // example, "310260" gives 310. An empty or null operator gives -1.
        return !TextUtils.isEmpty(networkOperator) ? Integer.parseInt(networkOperator.substring(0, 3)) : -1;
    }

    public static void SDKAPItelegramChat(String link) {
        // Unlike the chat method below, this starts the activity on the calling thread. Any
        // exception, such as no app able to view the link, shows the tip instead.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(link));
            Cocos2dxHelper.getActivity().startActivity(intent);
        } catch (Exception unused) {
            JsCallbackBridge.showTips("Please confirm you have installed this app.");
        }
    }

    public static void SDKAPIwhatsappChat(String link) {
        Cocos2dxHelper.getActivity().runOnUiThread(() -> {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                // Restricting the intent to one package makes startActivity throw when that
                // package is absent, which leads to the tip.
                intent.setPackage("com.whatsapp");
                Cocos2dxHelper.getActivity().startActivity(intent);
            } catch (Exception unused) {
                JsCallbackBridge.showTipsAlt("Please confirm you have installed this app.");
            }
        });
    }

    public static void SDKAPIsendEmail(String mailto) {
        try {
            // Expects a full mailto URI. ACTION_SENDTO with that scheme is resolved only by mail
            // apps, and showError runs when none exists.
            Cocos2dxHelper.getActivity().startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(mailto)));
        } catch (Exception unused) {
            JsCallbackBridge.showError("Email is not installed!");
        }
    }

    public static String SDKAPIGetDataString(String key) {
        switch (key) {
            case "afData":
                return afData;
            case "msgToken":
                return msgToken;
            case "apkData":
                return apkData;
            case "googlePushMsg":
                return googlePushMsg;
            case "isDetected":
                return isDetected;
            case "utm_inviterId":
                return utm_inviterId;
            case "webData":
                return webData;
            case "appSource":
                return appSource;
            case "utm_source":
                return utm_source;
            // Unknown keys read as "" rather than throwing.
            default:
                return "";
        }
    }

    /**
     * isDetected has no case here, so passing its name falls to default and leaves it unchanged.
     */
    public static void SDKAPIClearDataString(String key) {
        switch (key) {
            case "utm_inviterId":
                utm_inviterId = "";
                break;
            case "utm_source":
                utm_source = "";
                break;
            case "afData":
                afData = "";
                break;
            case "appSource":
                appSource = "";
                break;
            case "webData":
                webData = "";
                break;
            case "msgToken":
                msgToken = "";
                break;
            case "googlePushMsg":
                googlePushMsg = "";
                break;
            case "apkData":
                apkData = "";
                break;
            default:
                break;
        }
    }

    public static void saveTextureToLocal(String path) {
        // The file is decoded before the output stream opens, because FileOutputStream truncates
        // the same path. Opening it first would leave nothing to decode.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // A missing or undecodable file is left as it is, and nothing is saved.
        if (bitmap == null) {
            return;
        }
        File file = new File(path);
        String errorTag = "保存错误2";
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            // The image is rewritten in place as PNG. PNG is lossless, so the quality value of 100
            // has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            Log.d("保存成功", path);
        } catch (FileNotFoundException e) {
            errorTag = "保存错误1";
            Log.d(errorTag, e.toString());
            e.printStackTrace();
        } catch (IOException e2) {
            Log.d(errorTag, e2.toString());
            e2.printStackTrace();
        }
        // This runs even when the write above failed, so the media store gets whatever is at the
        // path at that moment.
        try {
            MediaStore.Images.Media.insertImage(Cocos2dxActivity.getContext().getApplicationContext().getContentResolver(), file.getAbsolutePath(), "21ShareImg", null);
        } catch (FileNotFoundException e3) {
            e3.printStackTrace();
        }
        // Asks the media scanner to index the file so that gallery apps can see it.
        Cocos2dxActivity.getContext().getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    public static String SDKAPIgetVersionName() {
        try {
            return Cocos2dxActivity.getContext().getPackageManager().getPackageInfo(Cocos2dxActivity.getContext().getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Any failure to read package info falls back to this fixed version name.
            return "1.0.0";
        }
    }
}
