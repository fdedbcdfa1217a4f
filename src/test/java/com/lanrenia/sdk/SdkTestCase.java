package com.lanrenia.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lanrenia.sdk.market.config.SdkConfig;
import com.lanrenia.sdk.market.data.model.GameRoleInfo;
import com.lanrenia.sdk.market.demo.MainActivity;
import com.lanrenia.sdk.market.util.AppUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric against the stand-ins, one fresh SDK per test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    private static final String[] SINGLETONS = {"com.lanrenia.sdk.market.api.MixSDKAPI",
            "com.lanrenia.sdk.market.core.JiuyouChannel", "com.lanrenia.sdk.market.core.GameEventReporter",
            "com.lanrenia.sdk.market.startup.GameConfig", "com.lanrenia.sdk.market.startup.StartupDialogs",
            "com.lanrenia.sdk.market.startup.FloatWindowManager", "cn.uc.gamesdk.UCGameSdk"};
    private static final String PROXY_PORT = System.getProperty("https.proxyPort");

    protected ActivityController<MainActivity> demo;

    /** The app's singletons outlive a test in Robolectric's sandbox: the next test gets new ones. */
    @After
    public void resetSdk() throws Exception {
        for (String name : SINGLETONS) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        System.clearProperty("stub.config");
        System.setProperty("https.proxyPort", PROXY_PORT);
    }

    /** A new SDK, as after an app start, served this config (see useConfig). */
    public void restartSdk(String... replacements) throws Exception {
        resetSdk();
        useConfig(replacements);
        SdkConfig.initFramework(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds, while the network answers. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Serves the stand-in's config with each pair of texts replaced. */
    public static void useConfig(String... replacements) throws Exception {
        String config = new String(Files.readAllBytes(Paths.get("stubs/server/app_config.json")), StandardCharsets.UTF_8);
        for (int i = 0; i < replacements.length; i += 2) {
            config = config.replace(replacements[i], replacements[i + 1]);
        }
        File file = File.createTempFile("app_config", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), config.getBytes(StandardCharsets.UTF_8));
        System.setProperty("stub.config", file.getPath());
    }

    /** Nothing answers at the proxy's address until the test ends. */
    public static void networkDown() {
        System.setProperty("https.proxyPort", "1");
    }

    public static void networkUp() {
        System.setProperty("https.proxyPort", PROXY_PORT);
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static View view(Dialog dialog, String idName) {
        return dialog.findViewById(AppUtils.getIdRes(idName));
    }

    public static boolean toasted(String text) {
        return ShadowToast.showedToast(text);
    }

    /** Starts the demo app, agrees to the privacy terms and waits for init's answer. */
    protected MainActivity startDemo() {
        view(openDemo(), "mix_tv_privacy_agree").performClick();
        waitFor(() -> toasted("Activity初始化成功"));
        return demo.get();
    }

    /** Starts the demo app up to its first dialog. */
    protected Dialog openDemo() {
        demo = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> dialog() != null);
        return dialog();
    }

    /** A role of this report type and level, with ids and names. */
    public static GameRoleInfo role(int type, int level) {
        GameRoleInfo role = new GameRoleInfo();
        role.setType(type);
        role.setGameRoleLevel(level);
        role.setGameRoleID("10101");
        role.setGameRoleName("name");
        role.setServerID("1");
        role.setServerName("server");
        return role;
    }

    /** Clicks the demo's button with this text. */
    protected void press(String text) {
        View root = demo.get().findViewById(android.R.id.content);
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.stream().filter(v -> ((TextView) v).getText().toString().equals(text))
                .findFirst().get().performClick();
    }
}
