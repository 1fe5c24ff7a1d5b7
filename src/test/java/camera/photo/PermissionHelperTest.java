/*
 * Robolectric tests of the camera and gallery flows started by SDKApi. Each flow asks for a
 * runtime permission, starts a capture or pick activity for result once granted, and on a result
 * writes a half-size JPEG and reports its path to the script side. The setup installs a camera
 * activity and mounted external storage. askAndGrant walks through the request and the grant
 * delivered through AppActivity, then returns the follow-up activity. Other tests cover
 * cancelling, a pre-Q streaming provider, a denied permission and unmounted storage.
 */
package camera.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.FenleRix.share.SDKApi;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.AppActivityTestBase;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class PermissionHelperTest extends AppActivityTestBase {

    // From Android 13 on, WRITE_EXTERNAL_STORAGE is never granted.
    private static final String[] CAMERA = {Manifest.permission.CAMERA};
    /**
     * The below-Q test asks for READ_EXTERNAL_STORAGE instead of this.
     */
    private static final String[] GALLERY = {Manifest.permission.READ_MEDIA_IMAGES};

    private ShadowActivity shadowActivity;

    @Before
    public void deviceWithACameraApp() {
        // FileProvider keeps each authority's roots for the process; each test has new directories.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        shadowActivity = shadowOf(activity);
        // Capture needs mounted storage; the last test unmounts it to reach the error path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registers an activity for ACTION_IMAGE_CAPTURE so the capture intent resolves to an
        // installed camera.
        packageManager.addActivityIfNotPresent(camera);
        packageManager.addIntentFilterForActivity(camera, filter);
    }

    /** Asks through SDKApi, then the user's grant comes back through AppActivity. */
    private ShadowActivity.IntentForResult askAndGrant(Runnable ask, int requestCode, String[] permissions) {
        ask.run();
        // Request code 1 is for the camera permission and 2 for the gallery one; the tests pass
        // the same code back to onRequestPermissionsResult.
        assertEquals(requestCode, shadowActivity.getLastRequestedPermission().requestCode);
        // Robolectric records the permission dialog as a started-for-result intent; reading it
        // here removes it, so the next read gives the capture or pick intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowActivity.getNextStartedActivityForResult().intent.getAction());
        shadowOf(activity.getApplication()).grantPermissions(permissions);
        // A new int array is all zeros, and 0 is PERMISSION_GRANTED for each permission.
        activity.onRequestPermissionsResult(requestCode, permissions, new int[permissions.length]);
        return shadowActivity.getNextStartedActivityForResult();
    }

    private static void writeJpeg(OutputStream out) throws Exception {
        try (OutputStream stream = out) {
            // The bitmap is 400x300, so the expected half size is 200x150.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
    }

    /** The path in the callback names a new JPEG at half the size. */
    private static void assertHalfSizeJpeg(String callback) throws Exception {
        String prefix = "window.callbackSDKJSKEY." + callback + "('";
        String script = scripts().get(0);
        assertTrue(script, script.startsWith(prefix));
        // Strips the prefix and the trailing "')" to leave the path; for example,
        // "...onTakePhoto('/x/y.jpg')" gives /x/y.jpg.
        String path = script.substring(prefix.length(), script.length() - 2);
        byte[] head = new byte[2];
        try (InputStream in = new FileInputStream(path)) {
            assertEquals(2, in.read(head));
        }
        // Read big-endian, the first two bytes must be 0xFFD8, the start marker every JPEG file
        // begins with.
        assertEquals(0xFFD8, ((head[0] & 0xFF) << 8) | (head[1] & 0xFF));
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        assertEquals(200, bitmap.getWidth());
        assertEquals(150, bitmap.getHeight());
    }

    @Test
    public void photoFromTheCamera() throws Exception {
        ShadowActivity.IntentForResult capture = askAndGrant(SDKApi::SDKAPIgetPhoto, 1, CAMERA);
        // The capture uses request code 1000 and writes to a content URI from the app's own
        // FileProvider authority.
        assertEquals(1000, capture.requestCode);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        assertEquals("com.FenleRix.share.provider", output.getAuthority());

        // Plays the camera's part: it writes the JPEG into the output URI, then delivers RESULT_OK
        // with null data, since the image arrives through the file.
        writeJpeg(activity.getContentResolver().openOutputStream(output));
        shadowActivity.receiveResult(capture.intent, Activity.RESULT_OK, null);

        assertHalfSizeJpeg("SDKCALLBACKonTakePhoto");
    }

    @Test
    public void imageFromTheGallery() throws Exception {
        ShadowActivity.IntentForResult pick = askAndGrant(SDKApi::SDKAPIgetImage, 2, GALLERY);
        // The gallery pick uses request code 2000 and ACTION_PICK, and its result carries the
        // chosen image's URI as its data.
        assertEquals(2000, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        File picked = new File(activity.getCacheDir(), "picked.jpg");
        writeJpeg(new FileOutputStream(picked));
        Uri uri = FileProvider.getUriForFile(activity, "com.FenleRix.share.provider", picked);
        // The picked image is a content URI, not a file path, so it can only be read through the
        // content resolver.
        shadowActivity.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));

        assertHalfSizeJpeg("SDKCALLBACKonPickAlbum2");
    }

    @Test
    public void cancelDeletesTheCaptureFileAndIgnoresThePicker() throws Exception {
        ShadowActivity.IntentForResult capture = askAndGrant(SDKApi::SDKAPIgetPhoto, 1, CAMERA);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        // Opening and closing the stream shows the capture file exists before the cancel; after
        // the cancel, opening it throws.
        activity.getContentResolver().openInputStream(output).close();
        shadowActivity.receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        assertThrows(FileNotFoundException.class, () -> activity.getContentResolver().openInputStream(output));

        // Android takes one permission request at a time: this one is held already.
        shadowOf(activity.getApplication()).grantPermissions(GALLERY);
        // With no request needed, the pick intent is the next started-for-result activity, and
        // cancelling it sends no script.
        SDKApi.SDKAPIgetImage();
        shadowActivity.receiveResult(shadowActivity.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(List.of(), scripts());
    }

    @Test
    public void imageFromAStreamingProviderBelowQ() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // Forces SDK_INT to P so the pre-Q path runs and asks for READ_EXTERNAL_STORAGE; the
        // finally restores the value for later tests even when an assertion fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            ShadowActivity.IntentForResult pick = askAndGrant(SDKApi::SDKAPIgetImage, 2, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
            File picked = new File(activity.getCacheDir(), "picked.jpg");
            writeJpeg(new FileOutputStream(picked));
            Uri uri = FileProvider.getUriForFile(activity, "com.FenleRix.share.provider", picked);
            // A streaming provider reports no bytes available before the first read. A copy that
            // reads into an empty buffer gets 0 bytes each time and never ends.
            shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(Files.readAllBytes(picked.toPath())) {
                @Override
                public synchronized int available() {
                    return 0;
                }

                @Override
                public synchronized int read(byte[] buffer, int offset, int length) {
                    // Asserting inside the read fails the test at the first zero-length read
                    // instead of letting it hang.
                    assertTrue("read into an empty buffer", length > 0);
                    return super.read(buffer, offset, length);
                }
            });
            shadowActivity.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertHalfSizeJpeg("SDKCALLBACKonPickAlbum2");
    }

    @Test
    public void deniedPermissionOrNoStorageStartsNothing() {
        SDKApi.SDKAPIgetPhoto();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowActivity.getNextStartedActivityForResult().intent.getAction());
        // A grant result of -1 is PERMISSION_DENIED, so nothing is started.
        activity.onRequestPermissionsResult(1, CAMERA, new int[]{-1});
        assertNull(shadowActivity.getNextStartedActivityForResult());

        // With storage unmounted and the permission granted, the flow stops with a toast before
        // any capture intent is started.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        activity.onRequestPermissionsResult(1, CAMERA, new int[]{0});
        assertEquals("sdcard state error", ShadowToast.getTextOfLatestToast());
        assertNull(shadowActivity.getNextStartedActivityForResult());
    }
}
