/*
 * Builds Android share and email intents and starts them from the engine's current activity.
 * Image, multi-image and text shares and the email wrap their intent in a system chooser through
 * startChooser, so the user picks the target app. shareTextToPackage instead aims at one package
 * directly and reports whether the start worked.
 */
package bridge;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Share intents started from the game's activity. Each share but the one to a package goes
 * through a chooser titled with its second argument.
 */
public abstract class ShareHelper {

    /**
     * The title becomes the chooser's heading; sendEmail passes the address here, so its chooser
     * is headed by the recipient.
     */
    private static void startChooser(Intent intent, String title) {
        Cocos2dxHelper.getActivity().startActivity(Intent.createChooser(intent, title));
    }

    public static void shareImage(Uri uri, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startChooser(intent, title);
    }

    public static void shareImages(ArrayList<Uri> uris, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        startChooser(intent, title);
    }

    private static Intent textIntent(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    public static void shareText(String text, String title) {
        startChooser(textIntent(text), title);
    }

    /**
     * Returns false when no installed app of that package takes the text.
     */
    public static boolean shareTextToPackage(String text, String packageName) {
        Intent intent = textIntent(text);
        // With a package set, startActivity finds no target when that app is missing and throws;
        // the catch turns this into false, and no chooser is shown on success either.
        intent.setPackage(packageName);
        try {
            Cocos2dxHelper.getActivity().startActivity(intent);
            return true;
        } catch (Exception unused) {
            return false;
        }
    }

    public static void sendEmail(String address, String text) {
        // ACTION_SENDTO with a mailto: URI limits the targets to mail apps; the address is
        // appended as given, so an address x becomes "mailto:x".
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startChooser(intent, address);
    }
}
