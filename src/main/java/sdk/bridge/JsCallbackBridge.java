/*
 * Sends named callbacks from Java to a JavaScript object on window by building a call expression
 * and evaluating it through the Cocos2d-x bridge. The callback helpers go through
 * dispatchCallback, which schedules the evaluation on the GL thread and picks a no-argument or
 * single-string call.
 */
package sdk.bridge;

import android.util.Log;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public abstract class JsCallbackBridge {


  private static String jsBridgeObject = "callbackSDKJSKEY";//这里要和cocos creator脚本里的对象一一对应，否则分发回调会失败

    private static void callJsNoArg(String callbackMethodName) {
        // For "foo" this evaluates window.callbackSDKJSKEY.foo().
        String str = "window." + jsBridgeObject + "." + callbackMethodName + "()";
        Cocos2dxJavascriptJavaBridge.evalString(str);
    }

    private static void callJsWithArg(String callbackMethodName, String arg) {
        // escape the argument so it stays inside the single-quoted JS string literal
        String escapedArg = arg.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
        String str = "window." + jsBridgeObject + "." + callbackMethodName + "('" + escapedArg + "')";
        Cocos2dxJavascriptJavaBridge.evalString(str);
    }

  public static void onGoogleReferrerArgs(String args) {
      JsCallbackBridge.dispatchCallback("SDKCALLBACKonGoogleReferrerGetArgs", args);
  }

    //占位
    public static void onPlaceholder(String path) {

    }

    public static void onPickAlbum2(String path) {
        Log.d("---onPickAlbumMethod2", path);
        JsCallbackBridge.dispatchCallback("SDKCALLBACKonPickAlbum2", path);
    }

    public static void onTakePhoto(String path) {
        JsCallbackBridge.dispatchCallback("SDKCALLBACKonTakePhoto", path);
    }
  
    /**
     * showTips, showTipsAlt and showError all trigger the same SDKCALLBACKShowTips callback.
     */
    public static void showTips(String tips) {
        JsCallbackBridge.dispatchCallback("SDKCALLBACKShowTips", tips);
    }
  
    public static void showTipsAlt(String tips) {
        JsCallbackBridge.dispatchCallback("SDKCALLBACKShowTips", tips);
    }

    public static void showError(String error) {
        JsCallbackBridge.dispatchCallback("SDKCALLBACKShowTips", error);
    }
  public static void dispatchCallback(final String callbackName, final String arg) {
      // A null argument selects the no-argument call, so JS receives no parameter rather than the
      // string "null".
      if (null == arg) {
          Cocos2dxHelper.runOnGLThread(() -> callJsNoArg(callbackName));
      } else {
          Cocos2dxHelper.runOnGLThread(() -> callJsWithArg(callbackName, arg));
      }
  }
}
