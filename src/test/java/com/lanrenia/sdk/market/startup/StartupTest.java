/*
 * Covers the path from application start to the first game screen. It checks SDK config and
 * resource lookup, current-activity tracking, the privacy, update and notice dialogs from
 * StartupDialogs, the privacy web page, and the float icon kept by FloatWindowManager. Tests vary
 * the server config with useConfig or restartSdk before fetching it. fetched() supplies an
 * activity with the config loaded, and record turns each StartupDialogs outcome into "success" or
 * "failed" in results. Dialogs are read through dialog() and their views by name through view().
 */
package com.lanrenia.sdk.market.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantero.common.EventCallback;
import com.lanrenia.sdk.SdkTestCase;
import com.lanrenia.sdk.market.api.MixSDKAPI;
import com.lanrenia.sdk.market.app.WebActivity;
import com.lanrenia.sdk.market.app.dialog.InterceptDialog;
import com.lanrenia.sdk.market.app.dialog.MessageDialog;
import com.lanrenia.sdk.market.app.dialog.PrivacyDialog;
import com.lanrenia.sdk.market.app.dialog.UpdateDialog;
import com.lanrenia.sdk.market.config.SdkConfig;
import com.lanrenia.sdk.market.core.GameEventReporter;
import com.lanrenia.sdk.market.demo.R;
import com.lanrenia.sdk.market.util.AppUtils;
import com.lanrenia.sdk.market.util.MarketUtils;
import com.lanrenia.sdk.market.util.Prefs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * App start, the start-up dialogs and the float icon.
 */
public class StartupTest extends SdkTestCase {
    /**
     * The pref key that holds the privacy agreement; tests set it to arrange an earlier agreement
     * and read it to detect a new one.
     */
    private static final String AGREED = "MIX_SDK_IS_AGREE_PRIVACY";

    private final List<String> results = new ArrayList<>();
    private final EventCallback record = new EventCallback() {
        @Override
        public void onSuccess() {
            results.add("success");
        }

        @Override
        public void onFailed() {
            results.add("failed");
        }
    };

    /** An activity with the stand-in's config fetched. */
    private static Activity fetched() {
        // onFaild does nothing, so a failed fetch leaves done false and waitFor never sees it set.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicBoolean done = new AtomicBoolean();
        GameConfig.getInstance().fetchConfig(activity, new com.lantero.common.InitCallback() {
            @Override
            public void onSuccess() {
                done.set(true);
            }

            @Override
            public void onFaild(int code, String message) {
            }
        });
        waitFor(done::get);
        return activity;
    }

    /**
     * Checks several things: app_id from SdkConfig, the game key, layouts, ids and styles found by
     * name that match R, no current activity until one is created and then that one, and the event
     * reporter starting disabled. With the agreement already stored, onApplicationCreate calls the
     * channel callback before returning, and the start-up report later marks the first-day device.
     */
    @Test
    public void appStartLoadsTheFrameworkAndReportsStartUpOncePrivacyWasAgreed() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("123456", SdkConfig.getSecureString("app_id"));
        assertEquals("YOUR_GAME_KEY", GameConfig.getInstance().getGameKey());
        assertEquals(R.layout.mix_dialog_privacy, AppUtils.getLayoutRes("mix_dialog_privacy"));
        assertEquals(R.id.mix_float_ic_iv, AppUtils.getIdRes("mix_float_ic_iv"));
        assertEquals(R.style.MixSDK_Dialog, AppUtils.getStyleRes("MixSDK_Dialog"));
        assertNull(GameConfig.getInstance().getCurrentActivity());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(activity, GameConfig.getInstance().getCurrentActivity());
        assertFalse(GameEventReporter.getInstance().enabled);

        Prefs.putBoolean(app, AGREED, true);
        AtomicBoolean channel = new AtomicBoolean();
        MixSDKAPI.getInstance().onApplicationCreate(app, () -> channel.set(true));
        assertTrue(channel.get());
        waitFor(() -> "true".equals(Prefs.getString(app, GameEventReporter.KEY_FIRST_DAY_DEVICE, null)));
    }

    /**
     * Refusing keeps the dialog up with a reminder toast, and init does not go on.
     */
    @Test
    public void privacyRefusalRemindsAndKeepsTheDialog() {
        Dialog privacy = openDemo();
        view(privacy, "mix_tv_privacy_refuse").performClick();
        assertTrue(toasted("需要同意协议才能继续游戏"));
        assertTrue(privacy.isShowing());
        assertFalse(toasted("Activity初始化成功"));
    }

    /**
     * The first clickable span in the description opens WebActivity with the config's privacy link
     * in WEB_URL. That activity loads the url into its WebView, and its back button finishes it.
     */
    @Test
    public void privacyLinkOpensTheWebPage() {
        TextView describe = (TextView) view(openDemo(), "mix_tv_privacy_describe");
        Spanned text = (Spanned) describe.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(describe);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://market.example/privacy.html", intent.getStringExtra("WEB_URL"));

        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView page = web.findViewById(AppUtils.getIdRes("mix_web_container"));
        assertEquals("https://market.example/privacy.html", shadowOf(page).getLastLoadedUrl());
        web.findViewById(AppUtils.getIdRes("mix_title_back")).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void invalidPrivacyLinkToasts() throws Exception {
        // A privacy_link value that is not a url makes the span toast the value instead of opening
        // a page.
        useConfig("\"privacy_link\": \"https://market.example/privacy.html\"", "\"privacy_link\": \"1\"");
        TextView describe = (TextView) view(openDemo(), "mix_tv_privacy_describe");
        Spanned text = (Spanned) describe.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(describe);
        assertTrue(toasted("隐私协议链接错误：1"));
    }

    /**
     * With privacy_forever_show on, the dialog appears despite the stored agreement. Nothing is
     * reported until agree is clicked, which also enables the event reporter. A second call in the
     * same run succeeds at once, so only one dialog is ever shown.
     */
    @Test
    public void privacyForeverShowAsksEveryStartEvenWhenAgreedBefore() throws Exception {
        useConfig("\"privacy_forever_show\": false", "\"privacy_forever_show\": true");
        Activity activity = fetched();
        Prefs.putBoolean(activity, AGREED, true);
        StartupDialogs.getInstance().showPrivacy(activity, record);
        assertTrue(dialog() instanceof PrivacyDialog);
        assertTrue(results.isEmpty());
        view(dialog(), "mix_tv_privacy_agree").performClick();
        assertTrue(GameEventReporter.getInstance().enabled);
        StartupDialogs.getInstance().showPrivacy(activity, record);
        assertEquals(List.of("success", "success"), results);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    /**
     * An earlier agreement and privacy_link off both succeed without a dialog. In the second case
     * the agreement is stored and the reporter enabled, as if the player had agreed.
     */
    @Test
    public void privacyIsSkippedWhenAgreedOrWithoutTheLinkSwitch() throws Exception {
        Activity activity = fetched();
        Prefs.putBoolean(activity, AGREED, true);
        StartupDialogs.getInstance().showPrivacy(activity, record);
        assertEquals(List.of("success"), results);
        assertNull(dialog());

        restartSdk("\"privacy_link\": true", "\"privacy_link\": false");
        activity = fetched();
        StartupDialogs.getInstance().showPrivacy(activity, record);
        assertEquals(List.of("success", "success"), results);
        assertNull(dialog());
        assertTrue(Prefs.getBoolean(activity, AGREED, false));
        assertTrue(GameEventReporter.getInstance().enabled);
    }

    /**
     * With the server's gameVersionName raised from 1.0.0 to 1.10.0, init stops at the update
     * dialog. Pressing its button and idling a second still brings no init toast, and
     * SP_CPS_INSTALL keeps its default, unlike after a full init.
     */
    @Test
    public void newerServerVersionStopsInitAtTheUpdateDialog() throws Exception {
        useConfig("\"gameVersionName\": \"1.0.0\"", "\"gameVersionName\": \"1.10.0\"");
        view(openDemo(), "mix_tv_privacy_agree").performClick();
        waitFor(() -> dialog() instanceof UpdateDialog);
        view(dialog(), "mix_dialog_update_btn").performClick();
        idleFor(1000);
        assertFalse(toasted("Activity初始化成功"));
        assertTrue(Prefs.getBoolean(demo.get(), "SP_CPS_INSTALL", true));
    }

    @Test
    public void updateCheckPassesWithoutSwitchOrNewerVersion() throws Exception {
        // Three configs each pass without a dialog: update_show off with the version raised to
        // 9.0, a lower version of 0.9.9, and an empty version.
        for (String[] config : new String[][]{{"\"update_show\": true", "\"update_show\": false", "\"1.0.0\"", "\"9.0\""},
                {"\"gameVersionName\": \"1.0.0\"", "\"gameVersionName\": \"0.9.9\""},
                {"\"gameVersionName\": \"1.0.0\"", "\"gameVersionName\": \"\""}}) {
            restartSdk(config);
            StartupDialogs.getInstance().checkUpdate(fetched(), record);
        }
        assertEquals(List.of("success", "success", "success"), results);
        assertNull(dialog());
        // Parts compare as numbers, so 10 beats 9 in the second part; a missing part matches a
        // zero, so 1.0 equals 1.0.0; and 1.0.0 is below 1.0.1.
        assertTrue(MarketUtils.compareVersion("1.10.0", "1.9") > 0);
        assertEquals(0, MarketUtils.compareVersion("1.0", "1.0.0"));
        assertTrue(MarketUtils.compareVersion("1.0.0", "1.0.1") < 0);
    }

    /**
     * The notice shows the given text, has an exit handler, and cannot be cancelled.
     */
    @Test
    public void noticeDialogShowsTheMessageAndAnExit() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StartupDialogs.getInstance().showNoticeDialog(activity, "游戏暂不支持模拟器设备登录");
        Dialog notice = dialog();
        assertTrue(notice instanceof InterceptDialog);
        assertEquals("游戏暂不支持模拟器设备登录", ((TextView) view(notice, "mix_intercept_tips_tv")).getText().toString());
        assertTrue(view(notice, "mix_intercept_exit_tv").hasOnClickListeners());
        assertFalse(shadowOf(notice).isCancelable());
    }

    /**
     * The icon shows after resume with its image loaded, hides on pause and shows again on resume.
     * A drag from 10 to 300 does not count as a click, while a click opens the message dialog with
     * the configured title and content. Choosing not to show it again removes the float view for
     * good, even across a later pause and resume.
     */
    @Test
    public void floatIconShowsOnResumeHidesOnPauseAndCanBeDismissedForGood() {
        startDemo();
        // Idles so that the delayed show has run before the view is checked.
        idleFor(1000);
        FloatWindowManager manager = FloatWindowManager.getInstance();
        assertNotNull(manager.floatView);
        ImageView icon = manager.floatView.findViewById(AppUtils.getIdRes("mix_float_ic_iv"));
        waitFor(() -> icon.getDrawable() != null);
        demo.pause();
        assertEquals(View.GONE, manager.floatView.getVisibility());
        demo.resume();
        idleFor(1000);
        assertEquals(View.VISIBLE, manager.floatView.getVisibility());

        View content = manager.floatView.getChildAt(0);
        for (int[] touch : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}}) {
            MotionEvent event = MotionEvent.obtain(0, 0, touch[0], touch[1], touch[1], 0);
            event.setLocation(10, 10);
            content.dispatchTouchEvent(event);
        }
        idleFor(100);
        assertFalse(dialog() instanceof MessageDialog);
        content.performClick();
        Dialog message = dialog();
        assertTrue(message instanceof MessageDialog);
        assertEquals("福利活动", ((TextView) view(message, "mix_dialog_float_title_tv")).getText().toString());
        assertEquals("登录即送 新手礼包", ((TextView) view(message, "mix_dialog_float_content_tv")).getText().toString());
        view(message, "mix_dialog_float_no_more_show_ll").performClick();
        assertNull(manager.floatView);
        demo.pause().resume();
        idleFor(1000);
        assertNull(manager.floatView);
    }

    /**
     * Turning float_show off or emptying float_image each leaves no float view, even after the
     * delayed show has had time to run.
     */
    @Test
    public void floatIconNeedsTheSwitchAndAnImage() throws Exception {
        String[][] configs = {{"\"float_show\": true", "\"float_show\": false"},
                {"\"float_image\": \"//report.example/float.png\"", "\"float_image\": \"\""}};
        for (String[] config : configs) {
            restartSdk(config);
            Activity activity = fetched();
            FloatWindowManager.getInstance().showFloatDelayed(activity);
            idleFor(1000);
            assertNull(FloatWindowManager.getInstance().floatView);
        }
    }
}
