/*
 * Checks the market core's callbacks and reporters, with ShadowApiClient answering in place of the
 * network. Each test queues replies with answer(), drives a callback or reporter, and then
 * inspects the recorded requests through sent() and sentTo(). Game-side outcomes are collected as
 * strings in results, so one list comparison checks both their order and their content. Queued
 * replies are taken in order, and an empty queue answers with an IOException. Replies reach the
 * callback through the main looper, so tests that depend on them wait with waitFor or idleFor.
 */
package com.lanrenia.sdk.market.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lantero.common.InitCallback;
import com.lantero.common.LoginCallback;
import com.lantero.common.PayCallback;
import com.lantero.common.data.IPayInfo;
import com.lantero.common.data.IUserInfo;
import com.lanrenia.sdk.SdkTestCase;
import com.lanrenia.sdk.ShadowApiClient;
import com.lanrenia.sdk.market.config.ApiUrls;
import com.lanrenia.sdk.market.data.model.OrderInfo;
import com.lanrenia.sdk.market.net.ApiCallback;
import com.lanrenia.sdk.market.security.AesUtils;
import com.lanrenia.sdk.market.security.Md5Utils;
import com.lanrenia.sdk.market.startup.GameConfig;
import com.lanrenia.sdk.market.util.DialogUtil;
import com.lanrenia.sdk.market.util.MarketUtils;
import com.lanrenia.sdk.market.util.Prefs;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The rules the jobs rest on, with the network's answers chosen by the test.
 */
@Config(shadows = ShadowApiClient.class)
public class CoreRulesTest extends SdkTestCase {
    /**
     * Built through setup() so it is resumed before the tests use it as the context for dialogs,
     * prefs and report calls.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> results = new ArrayList<>();
    /**
     * A shared instance: tests write its loadingDialog and retryAllowed fields directly to arrange
     * and observe pay state.
     */
    private final JiuyouChannel channel = JiuyouChannel.getInstance();

    /**
     * Turns each outcome into one string, either "paid " plus the cp order id or the code and
     * message, so whole sequences compare with one assertEquals.
     */
    private final PayCallback payCallback = new PayCallback() {
        @Override
        public void onSuccess(IPayInfo payInfo) {
            results.add("paid " + payInfo.getCpOrderId());
        }

        @Override
        public void onFaild(int code, String message) {
            results.add(code + " " + message);
        }
    };

    /**
     * The request log and the reply queue are static, so without this a reply left unused here
     * would answer the next test's first request, and old requests would inflate its counts.
     */
    @After
    public void clearNetwork() {
        ShadowApiClient.requests.clear();
        ShadowApiClient.answers.clear();
    }

    /**
     * Appends in the given order, and ShadowApiClient polls from the head, so answer(a, b) gives a
     * to the first request, b to the second and an IOException to a third.
     */
    private static void answer(Object... answers) {
        for (Object answer : answers) {
            ShadowApiClient.answers.add(answer);
        }
    }

    /** The fields of the request sent to this url, decrypted where the market API encrypts them. */
    private static Map<String, String> sent(String url) throws Exception {
        // Takes the first request of the form url + "?" and reads its fields from after that "?";
        // it throws NoSuchElementException when no such request was recorded.
        String request = ShadowApiClient.requests.stream().filter(r -> r.startsWith(url + "?")).findFirst().get();
        Map<String, String> fields = new TreeMap<>();
        // Each pair splits on its first "=" only, so a value holding "=" stays whole; both sides
        // are URL-decoded, so "a=x+y" or "a=x%20y" both give a -> "x y".
        for (String pair : request.substring(url.length() + 1).split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        return fields;
    }

    /**
     * Matches by prefix with no "?", so gets and posts to the url both count; callers pass url +
     * "?" to count only posts.
     */
    private static long sentTo(String url) {
        return ShadowApiClient.requests.stream().filter(r -> r.startsWith(url)).count();
    }

    /**
     * Builds a fresh callback each time with the loading dialog shown, so a test can see whether
     * handling the reply dismisses it; the order's cp order id "cp1" is what payCallback later
     * reports.
     */
    private PayStatusCallback payStatus() {
        channel.loadingDialog = DialogUtil.createLoadingDialog(activity);
        channel.loadingDialog.show();
        OrderInfo order = new OrderInfo();
        order.setCPOrderID("cp1");
        return new PayStatusCallback(channel, activity, role(0, 0), order, "MO1", payCallback,
                new IPayInfo("p1", "cp1", "gold"), new HashMap<>());
    }

    /**
     * Code 1 reaches the game at once, closes the dialog and sends one pay log. Code -104 sends
     * one order query instead; its queued reply is -104 again, so the game gets -104 with the
     * server's message, no second query follows, and retryAllowed ends up true.
     */
    @Test
    public void payStatusPaysOnCodeOneAndRetriesOnceWhileUnpaid() {
        payStatus().onSuccess("", "{\"code\":1,\"msg\":\"ok\"}");
        assertEquals(List.of("paid cp1"), results);
        assertFalse(channel.loadingDialog.isShowing());
        assertEquals(1, sentTo(ApiUrls.payLogUrl));

        answer("{\"code\":-104,\"msg\":\"not paid\"}");
        payStatus().onSuccess("", "{\"code\":-104,\"msg\":\"not paid\"}");
        // The query reply arrives through the main looper, so results only grows after that reply
        // has run.
        waitFor(() -> results.size() == 2);
        assertEquals("-104 not paid", results.get(1));
        assertEquals(1, sentTo(ApiUrls.queryOrderUrl));
        assertTrue(channel.retryAllowed);
    }

    /**
     * A server code other than 1 or -104 passes its code and message through. An unreadable body
     * and a transport failure both end as -1 with the fixed failure text. Each path closes the
     * dialog and lets the next pay retry.
     */
    @Test
    public void payStatusFailuresEndThePayAndAllowTheNextRetry() {
        for (String body : new String[]{"{\"code\":-3,\"msg\":\"closed\"}", "not json"}) {
            // Cleared before each run so the assertion shows that the callback itself set it back
            // to true.
            channel.retryAllowed = false;
            payStatus().onSuccess("", body);
            assertTrue(channel.retryAllowed);
        }
        payStatus().onFailure("", new IOException());
        assertEquals(List.of("-3 closed", "-1 支付失败", "-1 支付失败"), results);
        assertFalse(channel.loadingDialog.isShowing());
    }

    /**
     * A server failure passes its code and message through. A code 1 reply without order data and
     * a transport failure both become -2, each with its own message, and the dialog is dismissed
     * in both reply cases.
     */
    @Test
    public void createOrderFailuresReachTheGame() {
        channel.loadingDialog = DialogUtil.createLoadingDialog(activity);
        CreateOrderCallback create = new CreateOrderCallback(channel, payCallback, activity, role(0, 0), new OrderInfo());
        // Shown again before each reply so that each dismissal is seen separately.
        channel.loadingDialog.show();
        create.onSuccess("", "{\"code\":-1,\"msg\":\"invalid amount or product\"}");
        assertFalse(channel.loadingDialog.isShowing());
        channel.loadingDialog.show();
        create.onSuccess("", "{\"code\":1,\"msg\":\"ok\"}");
        assertFalse(channel.loadingDialog.isShowing());
        create.onFailure("", new IOException());
        assertEquals(List.of("-1 invalid amount or product", "-2 订单创建异常，解析数据失败", "-2 订单创建异常"), results);
    }

    /**
     * Three checks consume three queued replies in order. The -1 reply passes through with the
     * server's message. The code 1 reply yields the uid and username from data, an empty token
     * because the reply has none, and channel code 0. The IOException becomes -2.
     */
    @Test
    public void loginCheckPassesServerCodesAndFillsMissingFields() {
        LoginCallback login = new LoginCallback() {
            @Override
            public void onSuccess(IUserInfo user) {
                results.add(user.getUserId() + "/" + user.getUserName() + "/" + user.getUserToken()
                        + "/" + GameConfig.getInstance().getChannelCode());
            }

            @Override
            public void onFaild(int code, String message) {
                results.add(code + " " + message);
            }
        };
        answer("{\"code\":-1,\"msg\":\"invalid sid\"}", "{\"code\":1,\"msg\":\"ok\",\"data\":{\"uid\":\"7\",\"username\":\"u\"}}",
                new IOException());
        for (int i = 0; i < 2; i++) {
            channel.verifyLoginToken(activity, new IUserInfo("", "", "sid"), new HashMap<>(), login);
        }
        // The third check runs on a new activity, and its loading dialog belongs to that activity,
        // so the dialog follows the activity passed in.
        Activity recreated = Robolectric.buildActivity(Activity.class).setup().get();
        channel.verifyLoginToken(recreated, new IUserInfo("", "", "sid"), new HashMap<>(), login);
        assertSame(recreated, ShadowDialog.getLatestDialog().getOwnerActivity());
        waitFor(() -> results.size() == 3);
        assertEquals(List.of("-1 invalid sid", "7/u//0", "-2 服务器验签错误"), results);
    }

    /**
     * Role type 2 reports an upgrade: levels 3, 10 and 200 are posted and level 7 is not. Type 1
     * at level 7 is posted, giving 4 posts in all. The regex keeps only the roleLevel digits of
     * each upgrade request.
     */
    @Test
    public void upgradesAreReportedToLevelFiveEveryFifthLevelAndFromTwoHundred() {
        for (int level : new int[]{3, 7, 10, 200}) {
            CpsReporter.getInstance().reportRole(activity, role(2, level));
        }
        CpsReporter.getInstance().reportRole(activity, role(1, 7));
        assertEquals(4, sentTo(ApiUrls.roleInfoUrl + "?"));
        assertEquals(List.of("3", "10", "200"), ShadowApiClient.requests.stream().filter(r -> r.contains("roleType=upgrade"))
                .map(r -> r.replaceAll(".*roleLevel=(\\d+).*", "$1")).collect(Collectors.toList()));
    }

    /**
     * reportPayStart keeps the record under PAY_PATCHING_KEY, and only one pay log is recorded
     * across it and the two retries, so the pending record is resent once. The resend carries a
     * new time, a sign recomputed over the eight listed fields with that time, and the stored
     * phoneType.
     */
    @Test
    public void pendingPayStartIsResentOnceAndSignedAgain() throws Exception {
        OrderInfo order = new OrderInfo();
        order.setAmount(100);
        CpsReporter.getInstance().reportPayStart(activity, role(3, 1), order, "MO1");
        Map<String, Object> stored = MarketUtils.parseJsonToMap(Prefs.getString(activity, CpsReporter.PAY_PATCHING_KEY, ""));
        // Waits over a second so the resent time can differ from the stored one.
        Thread.sleep(1100);
        CpsReporter.getInstance().retryPendingPay(activity);
        CpsReporter.getInstance().retryPendingPay(activity);
        assertEquals(1, sentTo(ApiUrls.payLogUrl));

        Map<String, String> resent = sent(ApiUrls.payLogUrl);
        assertFalse(resent.get("time").equals(stored.get("time")));
        Map<String, Object> signed = new HashMap<>();
        // Rebuilds the signed fields from the request itself; a sign kept from the stored record
        // would have been made with the old time and would not match.
        for (String key : new String[]{"uid", "username", "gid", "orderid", "paymoney", "channel", "device", "time"}) {
            signed.put(key, resent.get(key));
        }
        assertEquals(MarketUtils.sign(signed), resent.get("sign"));
        assertEquals(stored.get("phoneType"), resent.get("phoneType"));
    }

    /**
     * The reporter starts disabled, so startUpGame sends nothing. Once it is enabled, a
     * startUpGame reply with deviceFlag 1 stores "true", and init is then sent, making 2. With
     * deviceFlag 0 the startUpGame request is sent, since its reply stores "false", but the count
     * only reaches 3, so init is held back.
     */
    @Test
    public void startUpReplySetsOrBlocksTheFirstDayFlag() {
        GameEventReporter reporter = GameEventReporter.getInstance();
        reporter.reportEvent(activity, "startUpGame");
        assertEquals(0, sentTo(ApiUrls.reportEventUrl));

        reporter.enabled = true;
        answer("{\"code\":1,\"data\":{\"deviceFlag\":1}}");
        reporter.reportEvent(activity, "startUpGame");
        waitFor(() -> "true".equals(Prefs.getString(activity, GameEventReporter.KEY_FIRST_DAY_DEVICE, null)));
        reporter.reportEvent(activity, "init");
        assertEquals(2, sentTo(ApiUrls.reportEventUrl));

        answer("{\"code\":1,\"data\":{\"deviceFlag\":0}}");
        reporter.reportEvent(activity, "startUpGame");
        waitFor(() -> "false".equals(Prefs.getString(activity, GameEventReporter.KEY_FIRST_DAY_DEVICE, null)));
        reporter.reportEvent(activity, "init");
        assertEquals(3, sentTo(ApiUrls.reportEventUrl));
    }

    /**
     * A loginSuccess reply with uidFlag 0 holds back createRole, so only the login is counted.
     * With uidFlag 1 createRole is sent, giving 2 logins plus 1. The first recorded event is the
     * first login, which carries uid 7 from setUserInfo.
     */
    @Test
    public void loginSuccessReplySetsThePayFlag() throws Exception {
        GameEventReporter reporter = GameEventReporter.getInstance();
        reporter.enabled = true;
        GameConfig.getInstance().setUserInfo(new IUserInfo("7", "u", "t"));
        answer("{\"code\":1,\"data\":{\"uidFlag\":0}}", "{\"code\":1,\"data\":{\"uidFlag\":1}}");
        reporter.reportLoginEvent(activity, "loginSuccess");
        // Runs the posted reply so that the flag is set before createRole is dispatched.
        idleFor(0);
        reporter.dispatchLoginEvent(activity, role(1, 1), "createRole");
        assertEquals(1, sentTo(ApiUrls.reportEventUrl));

        reporter.reportLoginEvent(activity, "loginSuccess");
        idleFor(0);
        reporter.dispatchLoginEvent(activity, role(1, 1), "createRole");
        assertEquals(3, sentTo(ApiUrls.reportEventUrl));
        Map<String, String> event = sent(ApiUrls.reportEventUrl);
        assertEquals("7", event.get("uid"));
        assertEquals("loginSuccess", event.get("event"));
    }

    /**
     * The second fetch reports success without a new request, since only one request is recorded
     * in all. gameVersionName comes from the reply's data, and privacy_link, which is absent from
     * it, reads as off.
     */
    @Test
    public void configIsFetchedOnceAndMissingSwitchesReadAsOff() {
        InitCallback init = new InitCallback() {
            @Override
            public void onSuccess() {
                results.add("ok");
            }

            @Override
            public void onFaild(int code, String message) {
                results.add(code + " " + message);
            }
        };
        answer("{\"code\":1,\"data\":{\"gameVersionName\":\"2.0\"}}");
        GameConfig.getInstance().fetchConfig(activity, init);
        waitFor(() -> results.size() == 1);
        GameConfig.getInstance().fetchConfig(activity, init);
        assertEquals(List.of("ok", "ok"), results);
        assertEquals(1, ShadowApiClient.requests.size());
        assertEquals("2.0", GameConfig.getInstance().getDataString("gameVersionName"));
        assertFalse(GameConfig.getInstance().isChannelSwitchOn("privacy_link"));
    }

    /**
     * The sign is the MD5 of the fields sorted by key and joined unencoded as "a=x y&b=2",
     * followed by the game key. The encrypted JSON is AES in ECB mode, keyed with md5Half of the
     * game key. The channel config post sends appId in clear and carries device and channelCode
     * inside the encrypted data.
     */
    @Test
    public void signAndEncryptionAreWhatTheServerReads() throws Exception {
        Map<String, Object> fields = new HashMap<>();
        fields.put("b", 2);
        fields.put("a", "x y");
        assertEquals(Md5Utils.md5("a=x y&b=2YOUR_GAME_KEY"), MarketUtils.sign(fields));
        String json = AesUtils.decryptEcb(Md5Utils.md5Half("YOUR_GAME_KEY"), MarketUtils.encryptJson(fields));
        assertEquals("x y", new JSONObject(json).getString("a"));

        // The callback does nothing because the shadow logs the request before posting any reply,
        // so the request can be read at once.
        MarketApi.getInstance().requestChannelConfig(activity, new ApiCallback() {
            @Override
            public void onSuccess(String url, Object body) {
            }

            @Override
            public void onFailure(String url, Throwable t) {
            }
        });
        Map<String, String> request = sent(ApiUrls.appInitUrl);
        JSONObject data = new JSONObject(AesUtils.decryptEcb(Md5Utils.md5Half("YOUR_GAME_KEY"), request.get("data")));
        assertEquals("1", request.get("appId"));
        assertEquals("1", data.getString("device"));
        assertEquals("jiuyou", data.getString("channelCode"));
    }
}
