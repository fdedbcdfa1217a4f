package com.lanrenia.sdk.market.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import com.lantero.common.DeleteAccountCallback;
import com.lantero.common.LoginCallback;
import com.lantero.common.PayCallback;
import com.lantero.common.SuccessCallback;
import com.lantero.common.data.IPayInfo;
import com.lantero.common.data.IUserInfo;
import com.lanrenia.sdk.market.channel.spi.AccountPlugin;
import com.lanrenia.sdk.market.channel.spi.ApplicationPlugin;
import com.lanrenia.sdk.market.channel.spi.ChannelActivity;
import com.lanrenia.sdk.market.channel.spi.ChannelCore;
import com.lanrenia.sdk.market.channel.spi.ChannelPlugin;
import com.lanrenia.sdk.market.channel.spi.ExitPlugin;
import com.lanrenia.sdk.market.data.model.GameRoleInfo;
import com.lanrenia.sdk.market.data.model.OrderInfo;
import com.lanrenia.sdk.market.net.ApiCallback;
import com.lanrenia.sdk.market.startup.GameConfig;
import com.lanrenia.sdk.market.startup.StartupDialogs;
import com.lanrenia.sdk.market.util.DialogUtil;
import com.lanrenia.sdk.market.util.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base implementation of the channel interfaces.
 *
 * <p>This class wires together the channel interfaces ({@link AccountPlugin},
 * {@link ChannelCore}, {@link ChannelActivity}, etc.) with the market's backend
 * API so that individual channel modules only need to override the methods they
 * actually customise.</p>
 *
 * <h2>Extension points</h2>
 * <ul>
 *   <li>{@link #channelLogin} — platform-specific login handshake</li>
 *   <li>{@link #channelPay} — platform-specific pay launch</li>
 *   <li>{@link #getCreateOrderExtras} — extra string sent with the create-order request</li>
 *   <li>{@link #getVerifyParams} — params for token verification</li>
 *   <li>{@link #getQueryOrderParams} — params for order polling</li>
 *   <li>{@link #reportCreateRole}, {@link #reportEnterGame}, etc. — role reporting hooks</li>
 * </ul>
 */
public abstract class BaseChannel implements ChannelCore, AccountPlugin,
        ChannelActivity, ApplicationPlugin, ChannelPlugin, ExitPlugin {

    /** True while a pay-status retry is allowed. */
    protected boolean retryAllowed = true;

    /**
     * Shared by the login and pay flows and created lazily, again whenever a call passes another
     * activity than the one it was made for. Every callback dismisses it and expects it to exist,
     * since it is created before any request is sent.
     */
    protected Dialog loadingDialog;
    /**
     * Stays null until runOnMainThread is first called. PayStatusCallback uses it directly for the
     * delayed retry.
     */
    protected Handler mainHandler;

    // ------------------------------------------------------------------
    //  Lifecycle
    // ------------------------------------------------------------------

    @Override
    public void onCreate(Activity activity) {
        Logger.debug("onCreate() called with: activity = [" + activity + "]");
    }

    @Override
    public void onStart(Activity activity) {
        Logger.info("onStart");
    }

    @Override
    public void onResume(Activity activity) {
        Logger.info("onResume");
    }

    @Override
    public void onPause(Activity activity) {
        Logger.info("onPause");
    }

    @Override
    public void onStop(Activity activity) {
        Logger.info("onStop");
    }

    @Override
    public void onDestroy(Activity activity) {
        Logger.info("onDestroy");
        // Ends the whole process, so nothing that runs after this hook in the host gets to
        // execute.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onRestart(Activity activity) {
        Logger.info("onRestart");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info("onActivityResult");
    }

    @Override
    public void onAttachedToWindow(Activity activity) {
        Logger.info("onAttachedToWindow");
    }

    @Override
    public void onDetachedFromWindow(Activity activity) {
        Logger.info("onDetachedFromWindow");
    }

    @Override
    public void onNewIntent(Intent intent) {
        Logger.info("onNewIntent");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.debug("onConfigurationChanged() called with: newConfig = [" + newConfig + "]");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        Logger.debug("onRequestPermissionsResult() called with: requestCode = ["
                + requestCode + "], permissions = [" + Arrays.toString(permissions)
                + "], grantResults = [" + Arrays.toString(grantResults) + "]");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Logger.debug("onWindowFocusChanged() called with: hasFocus = [" + hasFocus + "]");
    }

    // ------------------------------------------------------------------
    //  Application initialisation
    // ------------------------------------------------------------------

    @Override
    public void attachBaseContext(Context base) {
        Logger.debug("attachBaseContext() called with: base = [" + base + "]");
    }

    @Override
    public void updateGame(Activity activity) {
        Logger.debug("updateGame() called");
    }

    @Override
    public void getOaid(Context context, SuccessCallback callback) {
        Logger.debug("getOaid() called with: context = ["
                + context + "], oaidCallback = [" + callback + "]");
        // The default does no work and reports success at once.
        callback.onSuccess();
    }

    @Override
    public void handIntent(Intent intent) {
        Logger.info("handIntent");
    }

    // ------------------------------------------------------------------
    //  Login (ChannelCore + AccountPlugin)
    // ------------------------------------------------------------------

    /**
     * Default login handler — must be overridden by channel modules that
     * support direct user login.
     */
    protected void channelLogin(Activity activity, LoginCallback callback) {
        Logger.debug("channelLogin() called with: activity = [" + activity
                + "], callback = [" + callback + "]");
    }

    @Override
    public void login(Activity activity, LoginCallback callback) {
        // Channel login success goes through backend token verification before the game's callback
        // sees it. Channel failures reach the game unchanged.
        channelLogin(activity, new LoginCallbackWrapper(this, activity, callback));
    }

    /**
     * Builds the parameters dict sent to the backend login-validation endpoint.
     *
     * <p>Override to merge in channel-specific fields.</p>
     */
    protected Map<String, Object> getVerifyParams(Activity activity, IUserInfo userInfo) {
        // Returns a new mutable map, which buildRequestParams then extends with the standard
        // fields.
        Map<String, Object> params = new HashMap<>();
        params.put("uid", userInfo.getUserId());
        params.put("userName", userInfo.getUserName());
        params.put("token", userInfo.getUserToken());

        // aliases of the same values
        params.put("username", userInfo.getUserName());
        // The same token is sent under four keys: "token", "auth", "accessToken" and
        // "access_token".
        params.put("auth", userInfo.getUserToken());
        params.put("accessToken", userInfo.getUserToken());
        params.put("access_token", userInfo.getUserToken());

        return params;
    }

    @Override
    public boolean isSupportLogout() {
        return true;
    }

    @Override
    public void deleteAccount(Activity activity, List<GameRoleInfo> gameRoleInfos,
                              DeleteAccountCallback callback) {
        Logger.debug("deleteAccount() called with: activity = [" + activity
                + "], allRoleInfo = [" + gameRoleInfos + "], callback = [" + callback + "]");
        // The default always fails with code -1.
        callback.onFailed(-1, "暂不支持");
    }

    // ------------------------------------------------------------------
    //  Pay (ChannelCore)
    // ------------------------------------------------------------------

    /**
     * Default pay handler — must be overridden by channel modules that
     * support in-app payments.
     */
    protected void channelPay(Activity activity, JSONObject payConfig, GameRoleInfo gameRoleInfo,
                     OrderInfo orderInfo, PayCallback callback) {
        // It receives the game's own callback, not the one that starts the order query.
        Logger.debug("channelPay() called with: activity = ["
                + activity + "], data = [" + payConfig + "], gameRoleInfo = ["
                + gameRoleInfo + "], orderInfo = [" + orderInfo + "], callback = ["
                + callback + "]");
    }

    /**
     * Returns the extra string sent with the CreateOrder request.
     */
    public String getCreateOrderExtras(Activity activity, GameRoleInfo gameRoleInfo,
                                       OrderInfo orderInfo) {
        Logger.debug("getCreateOrderSExtrasParams() called with: activity = ["
                + activity + "], gameRoleInfo = [" + gameRoleInfo
                + "], orderInfo = [" + orderInfo + "]");
        // The default sends an empty "sExtrasParams".
        return "";
    }

    /**
     * Pay hook called once the CreateOrder response has been received; a
     * success on the given callback starts the order query.
     *
     * @return true to dismiss the loading dialog and continue with {@link #channelPay}
     */
    protected boolean channelPayExtended(Activity activity, JSONObject payConfig,
                                         GameRoleInfo gameRoleInfo, OrderInfo orderInfo,
                                         IPayInfo payInfo, String sOrderId,
                                         PayCallback callback) {
        Logger.debug("channelPay() called with: activity = ["
                + activity + "], data = [" + payConfig + "], gameRoleInfo = ["
                + gameRoleInfo + "], orderInfo = [" + orderInfo + "], iPayInfo = ["
                + payInfo + "], sOrderId = [" + sOrderId + "], callback = ["
                + callback + "]");
        // The default true dismisses the dialog and calls channelPay. Returning false leaves the
        // dialog shown and skips channelPay. The override must then finish through the given
        // callback: success starts the order query, failure dismisses the dialog.
        return true;
    }

    @Override
    public void pay(Activity activity, GameRoleInfo gameRoleInfo,
                    OrderInfo orderInfo, PayCallback callback) {
        // Reused while calls pass the same activity, and made anew for another one, so it never
        // shows on the window of a finished or recreated activity.
        if (loadingDialog == null || loadingDialog.getOwnerActivity() != activity) {
            loadingDialog = DialogUtil.createLoadingDialog(activity);
        }
        loadingDialog.show();

        String sExtras = getCreateOrderExtras(activity, gameRoleInfo, orderInfo);
        MarketApi.getInstance().createOrder(
                activity, gameRoleInfo, orderInfo, sExtras,
                new CreateOrderCallback(this, callback, activity, gameRoleInfo, orderInfo));
    }

    /**
     * Builds the parameters for the query-order polling request sent after
     * a successful pay callback.
     */
    protected Map<String, Object> getQueryOrderParams(Activity activity, JSONObject payConfig,
                                                       GameRoleInfo gameRoleInfo,
                                                       OrderInfo orderInfo, IPayInfo payInfo,
                                                       String sOrderId) {
        Logger.debug("getQueryOrderParams() called with: activity = ["
                + activity + "], data = [" + payConfig + "], gameRoleInfo = ["
                + gameRoleInfo + "], orderInfo = [" + orderInfo + "], iPayInfo = ["
                + payInfo + "], sOrderId = [" + sOrderId + "]");
        Map<String, Object> params = new HashMap<>();
        // The order id comes from the createOrder response, not from the game's CP order id.
        params.put("orderId", sOrderId);
        params.put("uid", gameRoleInfo.getUserId());
        return params;
    }

    // ------------------------------------------------------------------
    //  Game-role data reporting (ChannelCore)
    // ------------------------------------------------------------------

    @Override
    public void updateRoleInfo(Activity activity, GameRoleInfo gameRoleInfo) {
        // Type 1 is create, 2 upgrade, 3 enter and 4 exit. Any other value is ignored.
        switch (gameRoleInfo.getType()) {
            case 1:
                reportCreateRole(activity, gameRoleInfo);
                break;
            case 2:
                reportUpgradeRole(activity, gameRoleInfo);
                break;
            case 3:
                reportEnterGame(activity, gameRoleInfo);
                break;
            case 4:
                reportExitGame(activity, gameRoleInfo);
                break;
            default:
                break;
        }
    }

    protected void reportCreateRole(Activity activity, GameRoleInfo gameRoleInfo) {
        Logger.debug("reportCreateRoleInfo() called with: activity = ["
                + activity + "], gameRoleInfo = [" + gameRoleInfo + "]");
    }

    protected void reportUpgradeRole(Activity activity, GameRoleInfo gameRoleInfo) {
        Logger.debug("reportUpgradeRoleInfo() called with: activity = ["
                + activity + "], gameRoleInfo = [" + gameRoleInfo + "]");
    }

    protected void reportEnterGame(Activity activity, GameRoleInfo gameRoleInfo) {
        Logger.debug("reportEnterGameRoleInfo() called with: activity = ["
                + activity + "], gameRoleInfo = [" + gameRoleInfo + "]");
    }

    protected void reportExitGame(Activity activity, GameRoleInfo gameRoleInfo) {
        Logger.debug("reportExitGameRoleInfo() called with: activity = ["
                + activity + "], gameRoleInfo = [" + gameRoleInfo + "]");
    }

    // ------------------------------------------------------------------
    //  Exit / misc
    // ------------------------------------------------------------------

    @Override
    public boolean isSupportExitDialog() {
        return true;
    }

    // ------------------------------------------------------------------
    //  Internal helpers
    // ------------------------------------------------------------------

    protected void runOnMainThread(Runnable action) {
        // The handler is bound to the main looper. post queues the action even when already on the
        // main thread, so it never runs inline.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(action);
    }

    /**
     * Whether to add a 3-second delay before retrying a pay-status query.
     */
    protected boolean shouldDelayRetry() {
        // The default false sends the retry immediately.
        return false;
    }

    protected void retryPay(Activity activity, GameRoleInfo gameRoleInfo,
                            OrderInfo orderInfo, IPayInfo payInfo, String sOrderId,
                            Map<String, Object> queryParams, PayCallback callback) {
        // Also sends the first pay-status query, not only retries. The same queryParams map is
        // reused on each call.
        MarketApi.getInstance().queryOrder(
                activity, queryParams,
                new PayStatusCallback(this, activity, gameRoleInfo, orderInfo,
                        sOrderId, callback, payInfo, queryParams));
    }

    /**
     * Sends the login-validation request to the game-market server.
     */
    protected void verifyLoginToken(Activity activity, IUserInfo userInfo,
                                    Map<String, Object> verifyParams, LoginCallback callback) {
        if (loadingDialog == null || loadingDialog.getOwnerActivity() != activity) {
            loadingDialog = DialogUtil.createLoadingDialog(activity);
        }
        loadingDialog.show();

        MarketApi.getInstance().verifyLogin(activity, verifyParams, new ApiCallback() {
            @Override
            public void onFailure(String url, Throwable t) {
                loadingDialog.dismiss();
                // Transport failures report code -2.
                callback.onFaild(-2, "服务器验签错误");
            }

            @Override
            public void onSuccess(String endpoint, Object body) {
                loadingDialog.dismiss();
                try {
                    JSONObject root = new JSONObject(body.toString());
                    int code = root.getInt("code");
                    // Only code 1 counts as success. Any other code is passed on with the server's
                    // "msg".
                    if (code != 1) {
                        callback.onFaild(code, root.getString("msg"));
                        return;
                    }

                    JSONObject data = root.getJSONObject("data");

                    // Optional channel code
                    try {
                        // getString throws when the key is absent, so a missing "second_channel"
                        // stores "0".
                        GameConfig.getInstance().setChannelCode(
                                data.getString("second_channel"));
                    } catch (Exception e) {
                        GameConfig.getInstance().setChannelCode("0");
                    }

                    // Optional callback token
                    String token = "";
                    try {
                        // A missing token leaves the empty string.
                        token = data.getString("loginCallBackToken");
                    } catch (Exception e) {
                        // no-op
                    }

                    // Emulator camel-case check
                    if (GameConfig.getInstance().isEmulator()
                            && GameConfig.getInstance().isChannelSwitchOn("camel_case")) {
                        checkCamelCaseLogin(activity, new IUserInfo(
                                data.getString("uid"),
                                data.getString("username"),
                                token), callback);
                    } else {
                        callback.onSuccess(new IUserInfo(
                                data.getString("uid"),
                                data.getString("username"),
                                token));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFaild(-2, "服务器验签错误");
                }
            }
        });
    }

    /**
     * Asks the server whether the "camel_case" switch is enabled for this
     * user.  If so, the login user info is forwarded; otherwise a notice is
     * shown.
     */
    private void checkCamelCaseLogin(Activity activity, IUserInfo userInfo,
                                     LoginCallback callback) {
        // On request failure, or when the switch is off, only a notice is shown. The login
        // callback then receives neither success nor failure.
        MarketApi.getInstance().checkSwitch(activity, "camel_case",
                userInfo.getUserId(), new ApiCallback() {
                    @Override
                    public void onFailure(String url, Throwable t) {
                        StartupDialogs.getInstance().showNoticeDialog(
                                activity, "游戏暂不支持模拟器设备登录");
                    }

                    @Override
                    public void onSuccess(String endpoint, Object body) {
                        boolean enabled = false;
                        try {
                            JSONObject root = new JSONObject(body.toString());
                            JSONObject data = root.getJSONObject("data");
                            // Any parse error or missing key leaves enabled as false, which blocks
                            // the login.
                            enabled = data.getBoolean("camel_case");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (enabled) {
                            callback.onSuccess(userInfo);
                        } else {
                            StartupDialogs.getInstance().showNoticeDialog(
                                    activity, "游戏暂不支持模拟器设备登录");
                        }
                    }
                });
    }
}
