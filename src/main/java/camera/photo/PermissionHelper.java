/*
 * Lets a Cocos2d-x activity take a photo or pick a gallery image, then shrinks it, stores it as a
 * JPEG and passes the resulting file path to JsCallbackBridge. openCamera and openGallery first
 * check permissions; when any is missing they ask the system for them and stop. Otherwise they
 * start an activity with request code 1000 (camera) or 2000 (gallery). onActivityResult handles
 * those codes, and the capture Uri is carried between the two calls in imageUri. Both paths go
 * through processAndSave, which resolves the Uri to a file path, decodes it, scales it,
 * recompresses it into a new timestamped file, and then turns that file's Uri back into a path for
 * the callback.
 */
package camera.photo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileUtils;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.cocos2dx.lib.Cocos2dxHelper;

import sdk.bridge.ActivityProxy;
import sdk.bridge.JsCallbackBridge;

public class PermissionHelper {

    /**
     * Set by openCamera and read when request 1000 returns; null until a capture has been set up.
     */
    private Uri imageUri = null;
    private ActivityProxy resultCallback = null;


    // 将图片压缩后写入新建的jpg文件，并返回该文件的Uri
    private Uri saveBitmapToUri(Bitmap bitmap, int maxSizeKb) {
        // Compression is tried at most twice. For example, with maxSizeKb 512: 524,800 bytes gives
        // 512 after integer division, which is not above 512, so quality 100 is kept; 600 KB is
        // above the limit, so the image is re-encoded once at quality 10 and not checked again.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        if (baos.toByteArray().length / 1024 > maxSizeKb) {    //判断压缩后图片是否大于maxSizeKb,大于则重新压缩一次
            baos.reset();//重置baos即让下一次的写入覆盖之前的内容
            bitmap.compress(Bitmap.CompressFormat.JPEG, 10, baos);//这里按质量10压缩，把压缩后的数据存放到baos中
        }

        //创建File文件
        File file = null;
        try {
            file = createImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        //将数据写入文件中
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            baos.writeTo(fos);
            fos.flush();
            baos.close();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(Cocos2dxHelper.getActivity(), Cocos2dxHelper.getPackageName() + ".provider", file) : Uri.fromFile(file);
    }

    /**
     * With scale 0.5, a 4000x3000 image becomes 2000x1500 before it is compressed and saved.
     */
    private Uri processAndSave(Uri uri, float scale, int maxSizeKb) {
        Bitmap bitmap = decodeUri(uri);
        Bitmap resized = scaleBitmap(bitmap, scale);
        return saveBitmapToUri(resized, maxSizeKb);
    }

    private Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix m = new Matrix();
        m.postScale(scale, scale);
        // The matrix scales both axes by the same factor; filter=true smooths the result instead
        // of using nearest-pixel sampling.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);
    }

    private File createImageFile() throws IOException {
        // Names have one-second resolution, so two images made within the same second share a file
        // name; callers delete and recreate the file before writing.
        @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp;
        // Either the external "takephoto" folder or the cache directory, chosen by getStorageDir.
        File storageDir = getStorageDir(Cocos2dxHelper.getActivity(), "takephoto");
        File image = new File(storageDir.getPath(), imageFileName + ".jpg");
        // A failure to create the file is ignored, and the File is returned anyway.
        if (!image.exists()) {
            try {
                image.createNewFile();
            } catch (Exception e) {
            }
        }
        return image;
    }

    /**
     * Returns null when path resolution throws, and BitmapFactory.decodeFile also returns null for
     * a missing or undecodable file.
     */
    private Bitmap decodeUri(Uri uri) {
        Bitmap bitmap = null;
        try {
            String path = getRealPath(Cocos2dxHelper.getActivity(), uri);
            bitmap = BitmapFactory.decodeFile(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * The external "takephoto" folder is used only when storage is mounted and
     * WRITE_EXTERNAL_STORAGE passes hasPermissions. If either condition fails, or the folder
     * cannot be created, the app's cache directory is returned instead.
     */
    private File getStorageDir(Context context, String albumName) {
        File storageDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && hasPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            storageDir = new File(Environment.getExternalStorageDirectory(), albumName);
        }
        if (storageDir != null) {
            if (!storageDir.exists()) {
                if (!storageDir.mkdirs()) {
                    return context.getCacheDir();
                }
            }
        } else {
            return context.getCacheDir();
        }
        return storageDir;
    }


    /**
     * Used below Android Q. Takes the display name from the provider's first row, copies the
     * stream into the app's files directory under that name and returns the path; any exception
     * returns null.
     */
    private String copyUriToFile(Context ctx, Uri uri) {
        try {

            ContentResolver resolver = ctx.getContentResolver();
            Cursor cursor = resolver.query(uri, null, null, null, null);
            //获取文件的文件名
            int column = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
            cursor.moveToFirst();
            // Keeps only the last path segment, so a provider name like "x/y.jpg" is written as
            // "y.jpg" directly in the files directory.
            String fileName = baseName(cursor.getString(column));

            File path = ctx.getFilesDir();
            File inputFile = new File(path, fileName);
            InputStream inputStream = ctx.getContentResolver().openInputStream(uri);

            FileOutputStream outputStream = new FileOutputStream(inputFile);
            //缓冲区最大16MB; at least 8 KB, as a stream may report 0 bytes available before the first read
            byte[] buffer = new byte[Math.max(Math.min(inputStream.available(), 16 * 1024 * 1024), 8192)];
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            cursor.close();
            inputStream.close();
            outputStream.close();
            return inputFile.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Used from Android Q on. A file Uri returns its own path without copying, a content Uri is
     * copied into the external cache, and any other scheme yields null.
     */
    private String copyContentToCache(final Context context, final Uri uri) {
        File destination = null;
        if (uri.getScheme().equals("file")) {
            destination = new File(uri.getPath());
        } else if (uri.getScheme().equals("content")) {
            final ContentResolver resolver = context.getContentResolver();
            final Cursor cursor = resolver.query(uri, null, null, null, null);
            if (cursor.moveToFirst()) {
                final int nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                final String fileName = baseName(cursor.getString(nameIndex));
                try {
                    final InputStream input = resolver.openInputStream(uri);
                    // The prefix is round((r+1)*1000) for r in [0,1), which falls between 1000 and
                    // 2000. For example, r=0.25 turns "a.jpg" into "1250a.jpg" and makes
                    // collisions between same-named copies less likely.
                    final File file = new File(context.getExternalCacheDir().getAbsolutePath(), Math.round(((Math.random() + 1) * 1000)) + fileName);
                    final OutputStream output = new FileOutputStream(file);
                    FileUtils.copy(input, output);
                    // 复制完成后，即使关闭流失败也返回该文件
                    destination = file;
                    output.close();
                    input.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
            // Closed whether or not the provider returned a row.
            cursor.close();
        }
        // null when the copy failed or the provider had no row, as getRealPath gives for no input.
        return destination == null ? null : destination.getAbsolutePath();
    }

    private static String baseName(String name) {
        if (name == null) {
            return null;
        }
        return new File(name).getName();
    }

    /**
     * For this authority, getRealPath returns the last path segment instead of copying.
     */
    private boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    /**
     * Returns null after a toast when external storage is not mounted, and openCamera then does
     * not start the camera.
     */
    private Uri createCaptureUri() {
        File file = null;
        String state = Environment.getExternalStorageState();
        //判断是否已经挂载
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            try {
                file = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            Toast.makeText(Cocos2dxHelper.getActivity().getApplicationContext(), "sdcard state error", Toast.LENGTH_SHORT).show();
            return null;
        }

        //创建File文件
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(Cocos2dxHelper.getActivity(), Cocos2dxHelper.getPackageName() + ".provider", file) : Uri.fromFile(file);
    }


    /**
     * 检查是否拥有指定的所有权限
     */
    public boolean hasPermissions(String[] permissions) {
        // Runtime permissions exist only from Android M (API 23), so earlier versions report every
        // permission as held.
        int android_version = Build.VERSION.SDK_INT;
        Log.d("---checkDange1", "" + android_version);
        Log.d("---checkDange2", "" + Build.VERSION_CODES.M);
        if (android_version < Build.VERSION_CODES.M) {
            return true;
        }
        // Fails on the first permission that is not granted or for which a rationale should be
        // shown; an empty array passes.
        for (String permission : permissions) {

            if (ContextCompat.checkSelfPermission(Cocos2dxHelper.getActivity(), permission)
                    != PackageManager.PERMISSION_GRANTED || ActivityCompat.shouldShowRequestPermissionRationale(Cocos2dxHelper.getActivity(), permission)) {
                Log.d("---checkDange3", permission);
                return false;
            }
        }
        return true;
    }

    /**
     * Order of resolution: a null argument gives null, a file Uri gives its path, a Google Photos
     * content Uri gives its last segment; any other Uri is copied, by copyUriToFile below Q and by
     * copyContentToCache from Q on.
     */
    public String getRealPath(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }

        // 文件路径
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Return the remote address
        if ("content".equalsIgnoreCase(uri.getScheme()) && isGooglePhotosUri(uri)) {
            return uri.getLastPathSegment();
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return copyUriToFile(context, uri);
        }
        return copyContentToCache(context, uri);
    }

    public void openGallery() {
        Log.d("--------getImage", "enter");
        // READ_MEDIA_IMAGES replaces READ_EXTERNAL_STORAGE for images from TIRAMISU (API 33).
        String[] permissions = {Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE};

        // When the permission is missing, this call only triggers the system request, so the
        // picker is not opened this time.
        if (requestPermissions(permissions, 2)) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // 2000 is the code onActivityResult matches for gallery results.
            Cocos2dxHelper.getActivity().startActivityForResult(intent, 2000);
            Log.d("--------getImage", "enterIf");
        }else{


            Log.d("--------getImage", "enterElse");
        }
    }


    public void openCamera() throws IOException {
        // From TIRAMISU on, WRITE_EXTERNAL_STORAGE is never granted; the capture file then goes to
        // the cache dir (getStorageDir), so only CAMERA is asked for.
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new String[]{Manifest.permission.CAMERA} : new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};


        if (requestPermissions(permissions, 1)) {
            // Cleared first so that, if the capture cannot be set up, a stale Uri from an earlier
            // capture is not kept.
            imageUri = null;
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Skips the capture when no installed app handles ACTION_IMAGE_CAPTURE.
            if (intent.resolveActivity(Cocos2dxHelper.getActivity().getPackageManager()) != null) {
                imageUri = createCaptureUri();
                if (imageUri != null) {
                    // The camera app writes the full image to this Uri, which is why the result
                    // Intent is not read for case 1000.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    Cocos2dxHelper.getActivity().startActivityForResult(intent, 1000);
                }
            }
        }

    }

    public void setCallback(ActivityProxy proxy) {
        resultCallback = proxy;
    }

    /**
     * Codes 1000 and 2000 come from openCamera and openGallery; other codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("-------sdkMethod", "enter");

        switch (requestCode) {
            case 1000: { //拍照 结束的时候 backCallback
                // On cancel, the empty file made for the capture is deleted through its Uri.
                if (resultCode == Activity.RESULT_CANCELED) {
                    // 删除刚才的图片文件
                    ContentResolver resolver = Cocos2dxHelper.getActivity().getApplicationContext().getContentResolver();
                    resolver.delete(imageUri, null, null);
                } else {
                    try {
                        // The image is halved in each dimension with a 512 KB target. From Android
                        // N on, the saved Uri is a FileProvider content Uri, so getRealPath takes
                        // a copy branch and the callback receives the path of that copy.
                        Uri result = processAndSave(imageUri, 0.5f, 512);
                        JsCallbackBridge.onTakePhoto(getRealPath(Cocos2dxHelper.getActivity(), result));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
            case 2000: { //相册 backCallback
                if (resultCode == Activity.RESULT_CANCELED) {//点击返回 也就是没有选择照片
                    // Returns without any callback to the script side.
                    return;
                }

                Log.d("--------requestSuccess", "enter");
                try {
                    Log.d("-------onActivityResult", "onActivityResult");
                    // data.getData() is the Uri of the picked image.
                    Uri result = processAndSave(data.getData(), 0.5f, 512);
                    JsCallbackBridge.onPickAlbum2(getRealPath(Cocos2dxHelper.getActivity(), result));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            break;
            default:
                break;
        }
    }

    /**
     * 请求指定的权限
     */
    public boolean requestPermissions(String[] permissions, int requestCode) {
        // Returns true only when every permission is already held. Otherwise it starts an
        // asynchronous system request tagged with requestCode (1 for camera, 2 for gallery) and
        // returns false.
        if (!hasPermissions(permissions)) {
            Log.d("---permissionsSDKMethod", "false");
            ActivityCompat.requestPermissions(Cocos2dxHelper.getActivity(), permissions, requestCode);
            return false;
        }
        Log.d("---permissionsSDKMethod", "true");

        return true;
    }


}
