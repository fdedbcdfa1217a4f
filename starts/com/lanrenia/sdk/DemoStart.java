/*
 * Launches the demo MainActivity under Robolectric and prints the texts of its screen, of each new
 * dialog and of each toast, clicking agree on the privacy dialog, until a toast reports init's
 * result or 30 seconds pass. texts walks a view tree depth first and joins the text of every
 * TextView inside visible groups, each followed by a space.
 */
package com.lanrenia.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrenia.sdk.market.app.dialog.PrivacyDialog;
import com.lanrenia.sdk.market.demo.MainActivity;
import com.lanrenia.sdk.market.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the demo app (MainActivity, with the manifest's Application) against the stand-ins and
 * prints what its screen shows up to init's result; the player agrees to the privacy terms.
 * Run: mvn -q test -Dtest=DemoStart
 */
@RunWith(RobolectricTestRunner.class)
public class DemoStart {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("screen: " + texts(activity.getWindow().getDecorView()));
        Dialog shown = null;
        int toasts = 0;
        String last = "";
        long end = System.currentTimeMillis() + 30000;
        // Ends on a toast that is exactly Activity初始化成功, or one starting with an optionally
        // negative number and a space, such as -1 followed by a message.
        while (!last.matches("Activity初始化成功|-?\\d+ .*") && System.currentTimeMillis() < end) {
            // Runs the tasks queued on the main looper, where UCGameSdk posts its event callbacks,
            // before each check.
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // shown remembers the last dialog handled, so a dialog is printed and clicked once
            // although getLatestDialog returns it on every pass.
            if (dialog != null && dialog != shown && dialog.isShowing()) {
                shown = dialog;
                System.out.println("dialog: " + texts(dialog.getWindow().getDecorView()));
                if (dialog instanceof PrivacyDialog) {
                    System.out.println("player: agrees");
                    dialog.findViewById(AppUtils.getIdRes("mix_tv_privacy_agree")).performClick();
                }
            }
            // toasts counts the toasts already printed; any new ones are read by index from the
            // application's shown list.
            for (; toasts < ShadowToast.shownToastCount(); toasts++) {
                // The toast's text is taken from its shadow's text field by reflection.
                last = ReflectionHelpers.getField(shadowOf(shadowOf(activity.getApplication()).getShownToasts().get(toasts)), "text");
                System.out.println("toast: " + last);
            }
            // A short pause lets work on background threads move on between looper runs.
            Thread.sleep(20);
        }
    }

    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder sb = new StringBuilder();
        // A TextView's text is taken whatever its own visibility; only groups are checked, so a
        // hidden group's whole subtree is left out.
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
