/*
 * Robolectric tests of SDKApi's static entry points as the script side sees them: values read from
 * the manifest and from the end of the APK file, device actions, shared data strings kept in
 * static fields, saving a texture, and how callbacks are escaped into JavaScript. apkEndingWith
 * writes a small file laid out like the end of an APK and points the app's code path at it. Each
 * test checks both the returned values and the scripts sent back.
 */
package com.FenleRix.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.javascript.AppActivityTestBase;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import sdk.bridge.JsCallbackBridge;

public class SDKApiTest extends AppActivityTestBase {

    @Test
    public void appInfoComesFromTheManifest() {
        // These values come from the test build's manifest; the install time is a string of
        // decimal digits.
        assertEquals(2L, SDKApi.SDKAPIgetVersionCode());
        assertEquals("1.1.0", SDKApi.SDKAPIgetVersionName());
        assertEquals("com.FenleRix.share", SDKApi.SDKAPIgetPackageName());
        assertTrue(SDKApi.SDKAPIgetFirstInstallTime().matches("\\d+"));
    }

    /** Points the app's code path at a file that ends with text and then the given length. */
    private void apkEndingWith(String text, int length) throws Exception {
        File apk = new File(activity.getCacheDir(), "base.apk");
        byte[] block = text.getBytes(StandardCharsets.UTF_8);
        try (OutputStream out = new FileOutputStream(apk)) {
            // Writes 100 zero bytes of padding, then the text, then the given length as a
            // little-endian 16-bit value in the file's last two bytes; for example, "inviter=8848"
            // with 12 ends in bytes 0x0C 0x00.
            out.write(new byte[100]);
            out.write(block);
            out.write(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) length).array());
        }
        // Rewrites the loaded package's app directory so getPackageCodePath returns this file.
        ReflectionHelpers.setField(ReflectionHelpers.getField(activity.getBaseContext(), "mPackageInfo"), "mAppDir", apk.getPath());
        // Clears the cached value, because the assertion on apkData below shows that a read result
        // is kept there.
        SDKApi.apkData = "";
    }

    @Test
    public void inviterIdIsReadFromTheChannelBlock() throws Exception {
        apkEndingWith("inviter=8848", 12);
        assertEquals("inviter=8848", SDKApi.SDKAPIgetInviterId());
        assertEquals("inviter=8848", SDKApi.apkData);
        // A successful read sends no error script.
        assertTrue(scripts().isEmpty());

        // A declared length of 65 is over 64, so "" is returned and an error script ending in
        // _contentLength>64 is sent.
        apkEndingWith("x".repeat(65), 65);
        assertEquals("", SDKApi.SDKAPIgetInviterId());
        apkEndingWith("", 0);
        // Deleting the file makes the read fail outright, which also gives "" plus a second error
        // script.
        new File(activity.getPackageCodePath()).delete();
        assertEquals("", SDKApi.SDKAPIgetInviterId());
        List<String> errors = scripts();
        assertEquals(2, errors.size());
        assertTrue(errors.get(0), errors.get(0).startsWith("window.callbackSDKJSKEY.SDKCALLBACKSetBindErrorMsg('")
                && errors.get(0).endsWith("_contentLength>64')"));
        assertTrue(errors.get(1), errors.get(1).startsWith("window.callbackSDKJSKEY.SDKCALLBACKSetBindErrorMsg('"));
    }

    @Test
    public void clipboardGivesBackTheCopiedText() {
        // An empty clipboard gives "" rather than null.
        assertEquals("", SDKApi.SDKAPIgetTextFromClipboard());
        SDKApi.SDKAPIcopyTextToClipboard("invite code 77");
        assertEquals("invite code 77", SDKApi.SDKAPIgetTextFromClipboard());
    }

    @Test
    public void deviceActionsReachTheDevice() {
        SDKApi.SDKAPIvibrate();
        // One vibrate call runs for 300 ms.
        assertEquals(300, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        SDKApi.SDKAPIsetKeepScreenOn(true);
        // The flag is set and cleared on the activity window's attributes, so the test checks the
        // bit there directly.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        SDKApi.SDKAPIsetKeepScreenOn(false);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        SDKApi.SDKAPItoast("saved");
        logged("sdk");
        assertEquals("saved", ShadowToast.getTextOfLatestToast());

        SDKApi.SDKAPIsetOrientation("PORTRAIT");
        logged("sdk");
        assertEquals(7, activity.getRequestedOrientation());
        SDKApi.SDKAPIsetOrientation("LANDSCAPE");
        SDKApi.SDKAPIsetOrientation("SIDEWAYS");
        logged("sdk");
        assertEquals(6, activity.getRequestedOrientation());
    }

    @Test
    public void logAndErrorUseTheSdkTag() {
        SDKApi.SDKAPIlog("round 3");
        SDKApi.SDKAPIerror("lost connection");
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("sdk");
        // Both messages go to the "sdk" tag in call order: SDKAPIlog at INFO and SDKAPIerror at
        // ERROR.
        assertEquals(Log.INFO, items.get(0).type);
        assertEquals("round 3", items.get(0).msg);
        assertEquals(Log.ERROR, items.get(1).type);
        assertEquals("lost connection", items.get(1).msg);
    }

    @Test
    public void sharedDataStringsByKey() {
        SDKApi.afData = "af";
        SDKApi.webData = "web";
        SDKApi.appSource = "share";
        SDKApi.utm_source = "invite";
        SDKApi.utm_inviterId = "42";
        SDKApi.isDetected = "yes";

        assertEquals("af", SDKApi.SDKAPIGetAfData());
        assertEquals("web", SDKApi.SDKAPIGetWebData());
        assertEquals("share", SDKApi.SDKAPIAppSource());
        assertEquals("invite", SDKApi.SDKAPIGetUtmSource());
        assertEquals("42", SDKApi.SDKAPIGetUtmInviterId());
        // SDKAPIGetDataString looks up the same static fields by name, and an unknown key gives
        // "".
        assertEquals("42", SDKApi.SDKAPIGetDataString("utm_inviterId"));
        assertEquals("yes", SDKApi.SDKAPIGetDataString("isDetected"));
        assertEquals("", SDKApi.SDKAPIGetDataString("nothing"));

        // Clearing by key empties utm_inviterId but leaves isDetected unchanged;
        // SDKAPIClearWebData empties only webData, and afData keeps its value.
        SDKApi.SDKAPIClearDataString("utm_inviterId");
        SDKApi.SDKAPIClearDataString("isDetected");
        SDKApi.SDKAPIClearWebData();
        assertEquals("", SDKApi.SDKAPIGetDataString("utm_inviterId"));
        assertEquals("yes", SDKApi.SDKAPIGetDataString("isDetected"));
        assertEquals("", SDKApi.SDKAPIGetDataString("webData"));
        assertEquals("af", SDKApi.SDKAPIGetDataString("afData"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the media store's insert decodes through ImageDecoder
    public void textureIsSavedAsPngAndAnnounced() throws Exception {
        File texture = new File(activity.getCacheDir(), "shot.jpg");
        try (OutputStream out = new FileOutputStream(texture)) {
            Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        // The call rewrites the given file in place as a PNG of the same size and broadcasts a
        // media scan for it.
        SDKApi.saveTextureToLocal(texture.getPath());

        byte[] png = {(byte) 0x89, 'P', 'N', 'G'};
        // Every PNG file starts with 0x89 followed by the letters PNG.
        assertTrue(Arrays.equals(png, Arrays.copyOf(Files.readAllBytes(texture.toPath()), 4)));
        assertEquals(64, BitmapFactory.decodeFile(texture.getPath()).getWidth());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The scan broadcast is the last one sent, and its data is the texture's file URI.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", scan.getAction());
        assertEquals(Uri.fromFile(texture), scan.getData());

        File notAnImage = new File(activity.getCacheDir(), "notes.txt");
        Files.writeString(notAnImage.toPath(), "level 3");
        // A file that does not decode as an image is left untouched.
        SDKApi.saveTextureToLocal(notAnImage.getPath());
        assertEquals("level 3", Files.readString(notAnImage.toPath()));
    }

    @Test
    public void callbacksReachTheEngineEscaped() {
        // Single quotes, backslashes, newlines and carriage returns are escaped with a backslash
        // while double quotes pass through, so the text fits inside a single-quoted JavaScript
        // string.
        JsCallbackBridge.showTips("it's \"done\" \\ now\nnext\r");
        // A null argument gives an empty call with no quotes.
        JsCallbackBridge.dispatchCallback("SDKCALLBACKonReady", null);
        // Neither call logs anything under the evalString tag.
        assertTrue(ShadowLog.getLogsForTag("evalString").isEmpty());

        assertEquals(List.of(
                "window.callbackSDKJSKEY.SDKCALLBACKShowTips('it\\'s \"done\" \\\\ now\\nnext\\r')",
                "window.callbackSDKJSKEY.SDKCALLBACKonReady()"), scripts());
    }
}
