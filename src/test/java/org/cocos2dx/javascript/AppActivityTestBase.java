package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts AppActivity as the launcher does; tests then call SDKApi as the scripts do.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppActivityTestBase {

    protected AppActivity activity;

    @Before
    public void startApp() {
        // setup() runs create, start and resume, so SDKApi is wired before each test.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Runs what is queued for the engine's thread and returns the messages logged under tag. */
    protected static List<String> logged(String tag) {
        // The log is not cleared between calls, so each call returns everything logged so far in
        // the test.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** The scripts that the callbacks sent to the engine. */
    protected static List<String> scripts() {
        return logged("evalString");
    }
}
