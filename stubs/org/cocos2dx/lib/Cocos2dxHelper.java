/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxHelper, which no registry serves: only the members
 * that this project calls, done with plain Android calls. There is no renderer here, so no GL
 * thread either: runOnGLThread queues its task on the main thread's looper.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.WindowManager;

public class Cocos2dxHelper {
    private static Activity sActivity = null;

    public static void init(Activity activity) {
        // This only keeps the activity; the engine's init also sets up assets and native state.
        sActivity = activity;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static String getPackageName() {
        return sActivity.getPackageName();
    }

    public static void vibrate(float seconds) {
        ((Vibrator) sActivity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate((long) (seconds * 1000));
    }

    public static void copyTextToClipboard(String text) {
        sActivity.runOnUiThread(() -> {
            ClipboardManager clipboard = (ClipboardManager) sActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        });
    }

    public static void setKeepScreenOn(boolean keepScreenOn) {
        sActivity.runOnUiThread(() -> {
            if (keepScreenOn) {
                sActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                sActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    public static void runOnGLThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
