package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.FenleRix.share.SDKApi;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start command (see README): runs AppActivity on the Android host, then plays the script
 * layer's part, calling SDKApi for each line "METHOD ARG..." of the file named by -Dcalls.
 * Not a test: its name keeps it out of the default run.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptRunner {

    /**
     * Only int, long, float and boolean are converted, and any other type gets the raw word. A bad
     * number throws and ends the run.
     */
    private static Object convert(String word, Class<?> type) {
        if (type == int.class) {
            return Integer.parseInt(word);
        } else if (type == long.class) {
            return Long.parseLong(word);
        } else if (type == float.class) {
            return Float.parseFloat(word);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(word);
        }
        return word;
    }

    @Test
    public void run() throws Exception {
        // Sends the SDK logs and scripts to stdout next to each result line.
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(AppActivity.class).setup();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            // Words are split on whitespace, so an argument cannot hold a space. A blank line
            // gives one empty word and is skipped.
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            // Every public method with this name and this number of parameters is called. A line
            // that matches none is skipped silently.
            for (Method method : SDKApi.class.getMethods()) {
                Class<?>[] types = method.getParameterTypes();
                if (method.getName().equals(words[0]) && types.length == words.length - 1) {
                    Object[] args = new Object[types.length];
                    for (int i = 0; i < types.length; i++) {
                        args[i] = convert(words[i + 1], types[i]);
                    }
                    // The null target means only static methods can be called.
                    Object result = method.invoke(null, args);
                    // Runs the queued callbacks so that their logs come before the result line.
                    shadowOf(Looper.getMainLooper()).idle();
                    System.out.println(line.trim() + " -> " + result);
                }
            }
        }
    }
}
