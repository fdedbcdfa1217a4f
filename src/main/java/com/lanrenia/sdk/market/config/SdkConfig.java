/*
 * Holds the SDK version constants and the environment selection, and offers static accessors that
 * forward to the GameConfig singleton for stored data, switches, channel parameters, the current
 * activity and the game key. Start-up runs in two steps: initFramework prepares AppUtils and
 * GameConfig from the Application, and initSdk later fetches remote config and, on success, hands
 * the caller's callback on to the privacy dialog.
 */
package com.lanrenia.sdk.market.config;

import android.app.Activity;
import android.app.Application;
import android.util.Log;
import android.widget.Toast;

import com.lantero.common.EventCallback;
import com.lantero.common.InitCallback;
import com.lanrenia.sdk.market.core.JiuyouChannel;
import com.lanrenia.sdk.market.startup.GameConfig;
import com.lanrenia.sdk.market.startup.StartupDialogs;
import com.lanrenia.sdk.market.util.AppUtils;
import com.lanrenia.sdk.market.util.Logger;

/**
 * SDK configuration
 */
public class SdkConfig {

    public static final String versionName = "1.3.1";
    public static final int versionCode = 131;

    public static boolean debugMode = false;//true==测试环境  false==正式环境
    /**
     * protocol and host are computed once, at class initialization, from debugMode's initial
     * value; assigning debugMode afterwards leaves them unchanged.
     */
    public static final String protocol = debugMode ? "http://" : "https://";
    public static final String host = debugMode ? "market-test.example/" : "market.example/" ;



    public static String getStorageString(String key) {
        return GameConfig.getInstance().getDataString(key);
    }

    public static boolean getStorageBoolean(String key) {
        return GameConfig.getInstance().isAppSwitchOn(key);
    }


    /**
     * Resolved once at class load from the channel singleton; getChannel always returns this
     * cached value.
     */
    private static final String channel = JiuyouChannel.getInstance().getChannel();

    public static String getChannel() {
        return channel;
    }

    /**
     * The Secure accessors read channel parameters and channel switches, while the Storage
     * accessors read general data and app switches; all of them read from GameConfig.
     */
    public static String getSecureString(String key) {
        return GameConfig.getInstance().getChannelParam(key);
    }

    public static boolean getSecureBoolean(String key) {
        return GameConfig.getInstance().isChannelSwitchOn(key);
    }

    public static Activity getTopActivity() {
        return GameConfig.getInstance().getCurrentActivity();
    }

    public static String getUserId() {
        return GameConfig.getInstance().getGameKey();
    }

    public static void initFramework(Application application) {
        AppUtils.init(application.getApplicationContext());
        GameConfig.getInstance().init(application);
        Logger.debug("versionCode:" + versionCode + ",versionName:" + SdkConfig.versionName);
    }

    public static void initSdk(final Activity activity, final EventCallback callback) {
        GameConfig.getInstance().fetchConfig(activity, new InitCallback() {
            @Override
            public void onFaild(int code, String message) {
                // If the config fetch fails, a short network toast is shown before the callback
                // fails, and the privacy dialog is never reached.
                Toast.makeText(activity, "请检测网络是否正常", Toast.LENGTH_SHORT).show();
                callback.onFailed();
            }

            @Override
            public void onSuccess() {
                Log.i("IMixSDK", "onSuccess: showPrivacy");
                // On success this method reports no result itself; StartupDialogs receives the
                // caller's callback and decides the outcome.
                StartupDialogs.getInstance().showPrivacy(activity, callback);
            }
        });

    }
}
