/*
 * Connects an Android activity to Cocos2d-x, AppsFlyer and the push, stats and permission objects,
 * and routes permission and activity results to the permission helper. bindActivity must run first
 * to store the activity and publish this proxy on SDKApi; initSdk then creates the three helpers
 * and hands each this proxy.
 */
package sdk.bridge;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.WindowManager;

import com.FenleRix.share.SDKApi;
import com.appsflyer.AppsFlyerLib;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;

import camera.photo.PermissionHelper;
import manager.PushManager;
import manager.StatsManager;

public class ActivityProxy {

    private Activity activity = null;

    public PushManager getPushManager() {
        return pushManager;
    }

    public StatsManager getStatsManager() {
        return statsManager;
    }

    public PermissionHelper getPermissionHelper() {
        return permissionHelper;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Needs bindActivity first, since Cocos2dxHelper.init receives getActivity(); the helpers are
     * stored before setCallback and init so the getters return them rather than null.
     */
    public void initSdk() {
        Cocos2dxHelper.init(getActivity());
        setPermissionHelper(new PermissionHelper());
        setStatsManager(new StatsManager());
        setPushManager(new PushManager());
        getPermissionHelper().setCallback(this);
        getStatsManager().init(this);
        getPushManager().init(this);

    }

    /**
     * Passes every result on without checking the request code, so permissionHelper must already
     * be set by initSdk.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        permissionHelper.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 (camera) and 2 (gallery) are handled, any other code is ignored, and
        // an empty result array opens nothing.
        if (requestCode != 1 && requestCode != 2) {
            return;
        }
        if (grantResults.length > 0) {
            List<String> deniedPermissions = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++) {
                // A single denial stops the granted callback.
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    deniedPermissions.add(permissions[i]);
                }
            }
            if (deniedPermissions.isEmpty()) {
                // With every permission granted, code 2 opens the gallery and code 1 the camera;
                // an IOException from openCamera is only printed.
                if (requestCode == 2) {
                    permissionHelper.openGallery();
                } else if (requestCode == 1) {
                    try {
                        permissionHelper.openCamera();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void startAppsFlyer() {
        AppsFlyerLib.getInstance().start(getActivity());
    }


    public void setPushManager(PushManager pushManager) {
        this.pushManager = pushManager;
    }

    public void setStatsManager(StatsManager statsManager) {
        this.statsManager = statsManager;
    }

    public void setPermissionHelper(PermissionHelper permissionHelper) {
        this.permissionHelper = permissionHelper;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    private StatsManager statsManager = null;
    private PushManager pushManager = null;
    private PermissionHelper permissionHelper = null;

    /**
     * Stores the activity and publishes this proxy through the static SDKApi.appActivityProxy; the
     * pan soft-input mode shifts the window rather than resizing it when the keyboard appears.
     */
    public void bindActivity(Activity activity) {
        SDKApi.appActivityProxy = this;
        setActivity(activity);
        this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);


    }
}
