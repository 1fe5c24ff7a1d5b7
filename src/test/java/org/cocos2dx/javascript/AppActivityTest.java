/*
 * Checks that starting AppActivity gives SDKApi's proxy the same activity as Cocos2dxHelper, and
 * creates its permission, stats and push helpers.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.FenleRix.share.SDKApi;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;

public class AppActivityTest extends AppActivityTestBase {

    @Test
    public void startBindsTheProxyWithItsHelpers() {
        assertSame(activity, SDKApi.appActivityProxy.getActivity());
        // Cocos2dxHelper.init must have been handed the same activity that the proxy holds.
        assertSame(activity, Cocos2dxHelper.getActivity());
        assertNotNull(SDKApi.appActivityProxy.getPermissionHelper());
        assertNotNull(SDKApi.appActivityProxy.getStatsManager());
        assertNotNull(SDKApi.appActivityProxy.getPushManager());
    }
}
