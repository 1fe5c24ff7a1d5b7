/*
 * Engine activity that creates an ActivityProxy in onCreate and forwards activity results and
 * permission results to it, so SDK code started through the proxy receives them.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

import sdk.bridge.ActivityProxy;

/**
 * The launcher activity: starts the SDK side and hands activity results to the proxy.
 */
public class AppActivity extends Cocos2dxActivity {

    private ActivityProxy activityProxy = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The proxy is created after super.onCreate has set up the engine, and is bound to this
        // activity before initSdk and startAppsFlyer run.
        activityProxy = new ActivityProxy();
        activityProxy.bindActivity(this);
        activityProxy.initSdk();
        activityProxy.startAppsFlyer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        activityProxy.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        activityProxy.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
