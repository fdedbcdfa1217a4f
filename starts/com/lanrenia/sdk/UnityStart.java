package com.lanrenia.sdk;

import android.app.Activity;

import com.lanrenia.sdk.market.util.AppUtils;
import com.lanrenia.sdk.market.util.Prefs;
import com.valravel.MyApplication;
import com.valravel.PlatformBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Does a Unity game's part with the Unity bridge: MyApplication as the Application, an activity
 * standing for Unity's, InitSDK (the player agrees to the privacy terms), then a few commands.
 * Each answer is printed by the UnityPlayer stand-in. Run: mvn -q test -Dtest=UnityStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class UnityStart {

    @Test
    public void start() {
        Activity unity = Robolectric.buildActivity(Activity.class).setup().get();
        PlatformBridge.InitSDK(unity);
        SdkTestCase.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(AppUtils.getIdRes("mix_tv_privacy_agree")).performClick();
        SdkTestCase.waitFor(() -> Prefs.getBoolean(unity, "MIX_SDK_IS_AGREE_PRIVACY", false));
        String[] commands = {"{\"cmd\":\"Channel\"}", "{\"cmd\":\"login\"}", "{\"cmd\":\"START\",\"GameRoleLevel\":\"20\"}",
                "{\"cmd\":\"buy\",\"cPOrderID\":\"cp1\",\"Amount\":\"6\"}", "{\"cmd\":\"test\"}"};
        for (String command : commands) {
            System.out.println("Unity: " + command + " -> " + PlatformBridge.UnityCallPlatform(command));
            long end = System.currentTimeMillis() + 2000;
            SdkTestCase.waitFor(() -> System.currentTimeMillis() > end);
        }
    }
}
