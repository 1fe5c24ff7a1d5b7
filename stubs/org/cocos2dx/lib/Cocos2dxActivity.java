/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxActivity, which no registry serves: an Activity
 * that keeps itself as the static context, with no renderer or script engine behind it.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Context sContext = null;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up no GL view, unlike Cocos2d-x.
        super.onCreate(savedInstanceState);
        sContext = this;
    }
}
