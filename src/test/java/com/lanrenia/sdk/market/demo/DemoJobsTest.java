/*
 * Drives the demo MainActivity as a player does, pressing its buttons by label and calling into
 * UCGameSdk from the channel side, against the stub servers. Outcomes are read from toasts, the
 * tips text, the inside panel's visibility, prefs and MixSDK log lines. Most of them arrive
 * through callbacks, so tests wait for them with waitFor. login() is the shared starting point for
 * the jobs that need a checked user.
 */
package com.lanrenia.sdk.market.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.lanrenia.sdk.SdkTestCase;
import com.lanrenia.sdk.market.api.MixSDKAPI;
import com.lanrenia.sdk.market.config.ApiUrls;
import com.lanrenia.sdk.market.core.CpsReporter;
import com.lanrenia.sdk.market.startup.GameConfig;
import com.lanrenia.sdk.market.util.AppUtils;
import com.lanrenia.sdk.market.util.Prefs;

import cn.uc.gamesdk.UCGameSdk;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The demo app's jobs, pressed as a player presses them, against the stand-ins.
 */
public class DemoJobsTest extends SdkTestCase {

    /**
     * Both helpers look views up by resource name through AppUtils on the current demo activity.
     */
    private TextView tips() {
        return demo.get().findViewById(AppUtils.getIdRes("demo_tv_tips"));
    }

    private View inside() {
        return demo.get().findViewById(AppUtils.getIdRes("demo_sv_inside"));
    }

    /**
     * Starts the demo, logs in and waits until the inside panel shows, which marks a passed login
     * check.
     */
    private void login() {
        startDemo();
        press("登录");
        waitFor(() -> inside().getVisibility() == View.VISIBLE);
    }

    /**
     * Matches anywhere in the message, so a fragment such as a url followed by " 1 ok" is enough.
     */
    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("MixSDK").stream().anyMatch(l -> l.msg.contains(text));
    }

    /**
     * A full init stores the privacy agreement and sets SP_CPS_INSTALL to false; the flag is read
     * with default true, so an unset key fails the check.
     */
    @Test
    public void initEndsInSuccessAndStoresThePrivacyAgreement() {
        MainActivity activity = startDemo();
        assertTrue(Prefs.getBoolean(activity, "MIX_SDK_IS_AGREE_PRIVACY", false));
        assertFalse(Prefs.getBoolean(activity, "SP_CPS_INSTALL", true));
    }

    @Test
    public void initWithoutNetworkToastsAndFails() {
        // Set before the activity is built, so that init's config fetch already fails.
        networkDown();
        demo = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> toasted("-1 初始化失败"));
        assertTrue(toasted("请检测网络是否正常"));
    }

    @Test
    public void loginShowsTheCheckedUserAndTheInsidePanel() {
        login();
        String uid = GameConfig.getInstance().getUserInfo().getUserId();
        assertFalse(uid.isEmpty());
        assertTrue(tips().getText().toString().contains("userId='" + uid + "', userName='uc_10001'"));
    }

    /**
     * Logging in before agreeing fails with -2 and an init error. After agreeing and a finished
     * init, a login with the network down fails the server check.
     */
    @Test
    public void loginFailuresOfTheChannelAndTheServerReachTheGame() {
        View agree = view(openDemo(), "mix_tv_privacy_agree");
        press("登录");
        waitFor(() -> toasted("登录失败:-2, 初始化异常"));
        agree.performClick();
        waitFor(() -> toasted("Activity初始化成功"));
        networkDown();
        press("登录");
        waitFor(() -> toasted("登录失败:-2, 服务器验签错误"));
    }

    @Test
    public void logoutHidesTheInsidePanel() {
        login();
        press("登出");
        waitFor(() -> inside().getVisibility() == View.GONE);
    }

    /**
     * A switch made from the channel side logs the first user out with a toast and logs the new
     * account in under a different user id.
     */
    @Test
    public void channelAccountSwitchLogsOutAndLogsTheNewAccountIn() {
        login();
        String first = GameConfig.getInstance().getUserInfo().getUserId();
        UCGameSdk.defaultSdk().switchAccount("20002");
        waitFor(() -> tips().getText().toString().contains("uc_20002"));
        assertTrue(toasted("渠道SDK悬浮球退出登录"));
        assertNotEquals(first, GameConfig.getInstance().getUserInfo().getUserId());
    }

    @Test
    public void payIsUnpaidByDefault() {
        login();
        press("支付");
        waitFor(() -> toasted("支付失败，返回结果：code -1, 支付失败"));
    }

    /**
     * With the channel pay set to succeed, the order is queried, the game gets its product and cp
     * order ids, the pending pay record is cleared, and the pay log's code 1 reply is logged.
     */
    @Test
    public void paidOrderIsQueriedAndReported() {
        login();
        UCGameSdk.defaultSdk().setPaySucceeds(true);
        press("支付");
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("支付成功"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("productId='1', cpOrderId='游戏方订单ID'"));
        assertEquals("", Prefs.getString(demo.get(), CpsReporter.PAY_PATCHING_KEY, ""));
        waitFor(() -> logged(ApiUrls.payLogUrl + " 1 ok"));
    }

    /**
     * Confirming the amount dialog while it is empty ends in the amount toast.
     */
    @Test
    public void customAmountWithoutAmountStartsNoPay() {
        login();
        press("自定义金额支付");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> toasted("请输入正确金额"));
    }

    /**
     * Create, upgrade, enter and a direct type 4 report produce four code 1 replies from the role
     * url. The latest toast shows the type 3 report, and nothing is logged under UcApi.
     */
    @Test
    public void roleReportsReachTheReportServerAndTheChannel() {
        login();
        press("创建角色");
        press("角色升级");
        press("进入游戏");
        MixSDKAPI.getInstance().setGameRoleInfo(role(4, 0));
        waitFor(() -> ShadowLog.getLogsForTag("MixSDK").stream()
                .filter(l -> l.msg.startsWith(ApiUrls.roleInfoUrl + " 1 ok")).count() == 4);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("上报信息：GameRoleInfo{type=3"));
        assertTrue(ShadowLog.getLogsForTag("UcApi").isEmpty());
    }

    @Test
    public void deleteAccountIsNotSupported() {
        login();
        press("注销账号");
        assertTrue(toasted("注销失败 code=-1, msg=暂不支持"));
    }

    @Test
    public void exitReachesExitFinish() {
        startDemo();
        AtomicBoolean finished = new AtomicBoolean();
        MixSDKAPI.getInstance().exit(() -> finished.set(true));
        waitFor(finished::get);
    }

    @Test
    public void versionToastAndLifecycleReachTheChannel() {
        startDemo();
        press("版本");
        assertTrue(toasted("MixSDK版本号:131\nMixSDK版本名:1.3.1"));
        // Cleared so that the lifecycle names found next come only from the calls below.
        ShadowLog.clear();
        demo.pause().stop().restart().start().resume();
        for (String call : new String[]{"onPause", "onStop", "onRestart", "onStart", "onResume"}) {
            assertTrue(call, logged(call));
        }
    }
}
