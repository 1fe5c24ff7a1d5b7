/*
 * Robolectric tests that drive the SDKApi share, package-share, chat-link and email entry points
 * and check the intents the activity started. nextShared unwraps each chooser after checking its
 * action and title. install registers an app whose intent filter matches one action with either a
 * data scheme or text/plain, so startActivity succeeds only for that package or scheme.
 */
package bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.FenleRix.share.SDKApi;

import java.util.List;

import org.cocos2dx.javascript.AppActivityTestBase;
import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

public class ShareHelperTest extends AppActivityTestBase {

    private Intent nextShared(String title) {
        // Each call removes a started intent from the shadow's record, so each share below is
        // checked right after it is made.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The shared intent travels as EXTRA_INTENT inside the chooser.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }

    /** Installs an app that takes the action; startActivity then fails as on a device for others. */
    private void install(String packageName, String action, String scheme) throws Exception {
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        } else {
            filter.addDataType("text/plain");
        }
        packageManager.addActivityIfNotPresent(component);
        packageManager.addIntentFilterForActivity(component, filter);
        // Without this, Robolectric records any started intent even when nothing resolves it, and
        // the false case could not be observed.
        shadowOf(activity.getApplication()).checkActivities(true);
    }

    @Test
    public void sharesStartChoosersWithTheContent() {
        SDKApi.SDKAPIshareImage("content://pics/a.png", "Share image");
        Intent image = nextShared("Share image");
        assertEquals(Intent.ACTION_SEND, image.getAction());
        assertEquals("image/*", image.getType());
        assertEquals(Uri.parse("content://pics/a.png"), image.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));

        // The two URIs arrive as one comma-separated string and come back in the same order in
        // EXTRA_STREAM.
        SDKApi.SDKAPIsendMoreImage("content://pics/a.png,content://pics/b.png", "Share images");
        Intent images = nextShared("Share images");
        assertEquals(Intent.ACTION_SEND_MULTIPLE, images.getAction());
        List<Uri> uris = images.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals(List.of(Uri.parse("content://pics/a.png"), Uri.parse("content://pics/b.png")), uris);

        SDKApi.SDKAPIshareToPhoneText("join me", "Share text");
        Intent text = nextShared("Share text");
        assertEquals("text/plain", text.getType());
        assertEquals("join me", text.getStringExtra(Intent.EXTRA_TEXT));

        // The chooser title equals the address, and the intent data is that address behind
        // mailto:.
        SDKApi.SDKAPIsendEmail("help@example.com", "my id is 7");
        Intent email = nextShared("help@example.com");
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals(Uri.parse("mailto:help@example.com"), email.getData());
        assertEquals("my id is 7", email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void textToAPackageIsSentOnlyWhenThatAppIsInstalled() throws Exception {
        install("org.telegram.messenger", Intent.ACTION_SEND, null);

        assertTrue(SDKApi.SDKAPIshareTextToPackage("join me", "org.telegram.messenger"));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.telegram.messenger", sent.getPackage());
        assertEquals("join me", sent.getStringExtra(Intent.EXTRA_TEXT));

        // No filter was installed for this package, so the start fails, false comes back and
        // nothing is recorded.
        assertFalse(SDKApi.SDKAPIshareTextToPackage("join me", "com.whatsapp"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void linksOpenTheAppOrShowATip() throws Exception {
        // Only the tg scheme resolves here, so the https link and the mailto link each produce one
        // tip script instead of an intent.
        install("org.telegram.messenger", Intent.ACTION_VIEW, "tg");

        SDKApi.SDKAPItelegramChat("tg://resolve?domain=game");
        assertEquals(Uri.parse("tg://resolve?domain=game"), shadowOf(activity).getNextStartedActivity().getData());
        // A link that opens sends no script back.
        assertTrue(scripts().isEmpty());

        SDKApi.SDKAPIwhatsappChat("https://wa.me/123");
        // This one-argument email call takes a full mailto: link and shows a tip when no mail app
        // matches, unlike the two-argument share above.
        SDKApi.SDKAPIsendEmail("mailto:help@example.com");
        assertEquals(List.of(
                "window.callbackSDKJSKEY.SDKCALLBACKShowTips('Please confirm you have installed this app.')",
                "window.callbackSDKJSKEY.SDKCALLBACKShowTips('Email is not installed!')"), scripts());
    }
}
