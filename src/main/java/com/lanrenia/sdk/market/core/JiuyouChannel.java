/*
 * Adapts the base channel flow to UcSdkWrapper: lifecycle, login, role submission, payment, logout
 * and exit each forward to that wrapper with the parameters it expects. The wrapper is created
 * lazily in onApplicationCreate or init, so one of them must run before login, pay, logout, exit
 * or destroy use it. init also saves the activity that logout later passes to the wrapper. Payment
 * fields come from the "param" object of the server's extended pay parameters.
 */
package com.lanrenia.sdk.market.core;

import android.app.Activity;
import android.app.Application;

import cn.gundam.sdk.shell.param.SDKParams;

import com.lantero.common.ExitCallback;
import com.lantero.common.InitApplicationCallback;
import com.lantero.common.InitCallback;
import com.lantero.common.LoginCallback;
import com.lantero.common.LogoutCallback;
import com.lantero.common.PayCallback;
import com.lantero.common.data.IPayInfo;
import com.lantero.common.data.IUserInfo;
import com.lanrenia.sdk.market.config.SdkConfig;
import com.lanrenia.sdk.market.data.model.GameRoleInfo;
import com.lanrenia.sdk.market.data.model.OrderInfo;
import com.lanrenia.sdk.market.uc.UcSdkWrapper;
import com.lanrenia.sdk.market.util.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JiuyouChannel extends BaseChannel {
    public static String channelName = "jiuyou";
    private static volatile JiuyouChannel instance;
    /**
     * Created on first need by onApplicationCreate or init; other methods use it without a null
     * check.
     */
    private UcSdkWrapper channelSdk;
    /**
     * Set only in init, so logout uses whichever activity was passed to the latest init.
     */
    private Activity currentActivity;

    private JiuyouChannel() {
    }

    public static JiuyouChannel getInstance() {
        if (instance != null) return instance;
        synchronized (JiuyouChannel.class) {
            if (instance == null) {
                instance = new JiuyouChannel();
            }
        }
        return instance;
    }

    @Override
    public String getChannel() {
        return channelName;
    }

    @Override
    public void onApplicationCreate(Application app, final InitApplicationCallback callback) {
        if (channelSdk == null) {
            channelSdk = new UcSdkWrapper();
        }
        // Reports success right away; the wrapper's own init waits for init with an activity.
        callback.onSuccess();
    }

    @Override
    public void init(final Activity activity, final InitCallback callback) {
        Logger.debug("init() called with: activity = [" + activity + "], callback = [" + callback + "]");
        currentActivity = activity;
        if (channelSdk == null) {
            channelSdk = new UcSdkWrapper();
        }
        // app_id must be a decimal integer string, or parseInt throws NumberFormatException before
        // the wrapper is called.
        channelSdk.init(activity, Integer.parseInt(SdkConfig.getSecureString("app_id")), callback);
    }

    @Override
    protected void channelLogin(final Activity activity, final LoginCallback callback) {
        super.channelLogin(activity, callback);
        // Base-class login runs first, then the wrapper shows its own login with the same
        // callback.
        channelSdk.login(activity, callback);
    }

    @Override
    public void updateRoleInfo(Activity context, GameRoleInfo roleInfo) {
        Logger.info("setGameRoleInfo");
        SDKParams params = new SDKParams();
        params.put("roleId", roleInfo.getGameRoleID());
        params.put("roleName", roleInfo.getGameRoleName());
        params.put("roleLevel", roleInfo.getGameRoleLevel());
        params.put("roleCTime", roleInfo.getGameRoleCTime());
        params.put("zoneId", roleInfo.getServerID());
        params.put("zoneName", roleInfo.getServerName());
        // Server id and name are passed as the wrapper's zone fields.
        channelSdk.submitRoleData(context, params);

    }

    @Override
    protected boolean channelPayExtended(Activity activity, JSONObject extParams,
                                         GameRoleInfo roleInfo, OrderInfo orderInfo, IPayInfo payInfo, String orderId, PayCallback callback) {
        // The base-class result is ignored, and this method always returns false.
        super.channelPayExtended(activity, extParams, roleInfo, orderInfo, payInfo, orderId, callback);
        String amount = "", notifyUrl = "", accountId = "", signType = "", sign = "";
        try {
            // Fields are read in order, so if one is missing it and every field after it stay ""
            // (for example, a missing signType leaves sign empty too), and the pay call still goes
            // ahead.
            JSONObject param = extParams.getJSONObject("param");
            amount = param.getString("amount");
            notifyUrl = param.getString("notifyUrl");
            accountId = param.getString("accountId");
            signType = param.getString("signType");
            sign = param.getString("sign");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SDKParams params = new SDKParams();
        params.put("notifyUrl", notifyUrl);
        params.put("amount", amount);
        // The server-side order id is used here, not the CP order id from orderInfo.
        params.put("cpOrderId", orderId);
        params.put("accountId", accountId);
        params.put("signType", signType);
        params.put("sign", sign);
        Logger.debug("channelPay sdkParams:" + params.toString());

        channelSdk.pay(activity, params, payInfo, callback);
        return false;
    }

    @Override
    protected Map<String, Object> getVerifyParams(Activity activity, IUserInfo userInfo) {
        Map<String, Object> params = super.getVerifyParams(activity, userInfo);
        // The uid is sent empty; the login token goes as sid for verification.
        params.put("uid", "");
        params.put("sid", userInfo.getUserToken());
        return params;
    }

    @Override
    public void logout(LogoutCallback callback) {
        Logger.info("logout");
        channelSdk.logout(currentActivity, callback);
    }

    @Override
    public void exit(final Activity activity, final ExitCallback callback) {
        Logger.debug("exit() called with: activity = [" + activity + "]");
        // The wrapper's exit runs on the UI thread, whichever thread called exit.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                channelSdk.exit(activity, callback);
            }
        });
    }

    @Override
    public boolean isSupportLogout() {
        return true;
    }

    @Override
    public boolean isSupportExitDialog() {
        return true;
    }

    @Override
    public void onDestroy(Activity context) {
        super.onDestroy(context);
        channelSdk.destroy();
        // Ends the app's own process after the wrapper is destroyed, so nothing runs after
        // onDestroy returns.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
