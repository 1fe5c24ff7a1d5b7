/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxJavascriptJavaBridge, which no registry serves.
 * There is no script engine here: evalString writes the script it is given to the log.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static void evalString(String value) {
        Log.i("evalString", value);
    }
}
