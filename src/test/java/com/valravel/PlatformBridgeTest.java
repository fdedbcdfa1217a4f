/*
 * Drives PlatformBridge as a Unity game would and reads its asynchronous answers from captured
 * standard output, where UnityPlayer.UnitySendMessage prints each message. One test runs init,
 * privacy consent, then the test, Channel, login, START, buy, delete and logout commands, checking
 * both return values and the messages sent back. The other starts with the network down, expects
 * the init failure alert, and retries after the network returns. Each test must set unity before
 * calling agree, which reads the preference through it.
 */
package com.valravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lanrenia.sdk.SdkTestCase;
import com.lanrenia.sdk.market.util.Prefs;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The Unity bridge as a Unity game drives it: its answers reach UnityPlayer.UnitySendMessage.
 */
@Config(application = MyApplication.class)
public class PlatformBridgeTest extends SdkTestCase {
    /**
     * The real System.out, restored after each test so later tests print to the console again.
     */
    private final PrintStream out = System.out;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private Activity unity;

    @Before
    public void captureUnity() {
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void releaseUnity() {
        System.setOut(out);
    }

    private boolean answered(String message) {
        // contains rather than equals, so message may be only the start of an answer, as the login
        // check uses with a prefix ending in the userId's opening quote.
        return printed.toString().contains("PlatformCallbackRecevier OnReceivePlatformMessage " + message);
    }

    /** Agrees to the privacy terms and waits for init to end. */
    private void agree() {
        view(dialog(), "mix_tv_privacy_agree").performClick();
        waitFor(() -> Prefs.getBoolean(unity, "MIX_SDK_IS_AGREE_PRIVACY", false));
    }

    @Test
    public void commandsAreAnsweredThroughUnitySendMessage() {
        unity = Robolectric.buildActivity(Activity.class).setup().get();
        PlatformBridge.InitSDK(unity);
        waitFor(() -> dialog() != null);
        agree();
        // test and Channel return their answers synchronously; test is also sent to Unity with its
        // whole JSON, as the next assertion shows.
        assertEquals("ok", PlatformBridge.UnityCallPlatform("{\"cmd\":\"test\"}"));
        assertEquals("jiuyou", PlatformBridge.UnityCallPlatform("{\"cmd\":\"Channel\"}"));
        assertTrue(answered("{\"cmd\":\"test\"}"));

        PlatformBridge.UnityCallPlatform("{\"cmd\":\"login\"}");
        // userName uc_10001 follows from the channel account 10001 in UCGameSdk, whose sid
        // MarketServer's validUser splits at the dot and prefixes with uc_.
        waitFor(() -> answered("login|jiuyou+{\"userId\":\""));
        assertTrue(printed.toString().contains("\"userName\":\"uc_10001\",\"userToken\":\""));
        PlatformBridge.UnityCallPlatform("{\"cmd\":\"START\",\"GameRoleLevel\":\"20\"}");
        PlatformBridge.UnityCallPlatform("{\"cmd\":\"buy\",\"cPOrderID\":\"cp9\"}");
        // UCGameSdk fails a payment unless setPaySucceeds(true) was called, so buy answers with 2,
        // the cp order id cp9, a failure text and -1.
        waitFor(() -> answered("pay|2+cp9+支付失败+-1"));
        PlatformBridge.UnityCallPlatform("{\"cmd\":\"delete\"}");
        assertTrue(answered("delete|1+暂不支持"));
        PlatformBridge.UnityCallPlatform("{\"cmd\":\"logout\"}");
        waitFor(() -> answered("logout|0"));
    }

    @Test
    public void failedInitOffersARetry() {
        // The network is down before the activity is built, so init's request fails and an
        // AlertDialog with the retry message appears.
        networkDown();
        unity = Robolectric.buildActivity(Activity.class).setup().get();
        PlatformBridge.InitSDK(unity);
        waitFor(() -> dialog() instanceof AlertDialog);
        assertEquals("SDK初始化失败，请检查您的网络连接或尝试重启游戏。", shadowOf((AlertDialog) dialog()).getMessage().toString());
        // The network comes back before the positive button is pressed, so the retry succeeds and
        // the alert gives way to the privacy dialog.
        networkUp();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !(dialog() instanceof AlertDialog));
        agree();
    }
}
