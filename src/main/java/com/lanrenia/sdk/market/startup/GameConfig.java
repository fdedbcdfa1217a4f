/*
 * Holds process-wide SDK state: channel parameters read from an asset, the game key, the current
 * activity, user info, and the remote channel config with its "appSwitch" and "channelSwitch"
 * objects. init must run first, from the Application, to register activity tracking, read the
 * asset and settle the game key. fetchConfig then loads the remote config once and caches it. The
 * config getters swallow their exceptions and return null, an empty string or false, so callers
 * that read before the config arrives see switches as off and values as empty.
 */
package com.lanrenia.sdk.market.startup;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lantero.common.InitCallback;
import com.lantero.common.data.IUserInfo;
import com.lantero.common.utils.AssetUtils;
import com.lanrenia.sdk.market.config.SdkConfig;
import com.lanrenia.sdk.market.core.MarketApi;
import com.lanrenia.sdk.market.net.ApiCallback;
import com.lanrenia.sdk.market.util.Logger;
import com.lanrenia.sdk.market.util.MarketStorage;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class GameConfig {

    private static volatile GameConfig instance;
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private IUserInfo userInfo;

    private JSONObject channelParameters;
    private JSONObject appSwitch, channelSwitch;
    private JSONObject data;
    private String gameKey;
    private String channelCode = "";
    private boolean emulator = false;

    public static GameConfig getInstance() {
        if (instance == null) {
            synchronized (GameConfig.class) {
                if (instance == null) {
                    instance = new GameConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Only the resume callback does anything: it keeps a weak reference to the most recently
     * resumed activity, so a finished activity can still be collected.
     */
    private void trackActivities(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * 获取配置
     */
    public void fetchConfig(final Activity activity, final InitCallback callback) {
        // Once data is set, the cached config is reused and no request is made; if parsing failed
        // before data was assigned, the next call requests again.
        if (data != null) {
            callback.onSuccess();
            return;
        }

        MarketApi.getInstance().requestChannelConfig(activity, new ApiCallback() {
            @Override
            public void onFailure(String url, Throwable t) {
                callback.onFaild(-1, t.toString());
            }

            @Override
            public void onSuccess(String url, Object result) {
                // A parse failure is only logged and onSuccess is still called, so startup
                // continues; if "data" parsed but a switch object did not, every switch in the
                // missing object reads false.
                try {
                    JSONObject object = new JSONObject(result.toString());
                    data = object.getJSONObject("data");
                    appSwitch = data.getJSONObject("appSwitch");
                    channelSwitch = data.getJSONObject("channelSwitch");
                    Log.i("privacy_link", "onResponse: channelSwitch" + channelSwitch);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onSuccess();
            }
        });
    }

    /**
     * Returns null when data is not yet fetched, or when the key is absent or not an object.
     */
    public JSONObject getDataObject(String name) {
        try {
            return data.getJSONObject(name);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取渠道配置 child object - data 的值
     */
    public String getDataString(String name) {
        try {
            return data.getString(name);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 获取渠道配置 child object - appSwitch 的值
     */
    public boolean isAppSwitchOn(String code) {
        try {
            return appSwitch.getBoolean(code);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 获取渠道参数
     */
    public String getChannelParam(String name) {
        // In debug mode the game_id parameter is "3", whatever the asset holds.
        if (SdkConfig.debugMode && name.equals("game_id")) {
            return "3";
        }

        try {
            // channelParameters is null until init has read the asset, and stays null if the asset
            // is not valid JSON; either way this returns an empty string.
            return channelParameters.getString(name);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 获取渠道配置 child object - channelSwitch 的值
     */
    public boolean isChannelSwitchOn(String code) {
        try {
            return channelSwitch.getBoolean(code);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * currentActivity is set only by the resume callback registered in init. This returns null
     * before any activity has resumed, and once that activity has been collected.
     */
    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public String getGameKey() {
        return gameKey;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public IUserInfo getUserInfo() {
        return userInfo;
    }

    public void init(Application application) {
        Context context = application.getApplicationContext();

        trackActivities(application);

        // 存放渠道参数
        try {
            channelParameters = new JSONObject(AssetUtils.readAsset("channel_parameter.json", context));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A stored key wins; only an empty value or the literal text "null" falls back to the
        // built-in keys below.
        gameKey = MarketStorage.readString(context, "CQ_GAME_KEY");
        Log.i("LogUtils", "game_id: 11111111");

        if (TextUtils.isEmpty(gameKey) || gameKey.equals("null")) {
            Log.i("LogUtils", "game_id: 444444444");
            gameKey = SdkConfig.debugMode
                    ? "YOUR_DEBUG_GAME_KEY"
                    : "YOUR_GAME_KEY";
            // In release builds the channel's game_id picks a specific key, for example "22" gives
            // "YOUR_GAME_KEY_22". An id not listed, or debug mode, keeps the key chosen just
            // above. Each test reads the asset-backed parameters, which is why the asset is loaded
            // earlier in init.
            if (!SdkConfig.debugMode && getChannelParam("game_id").equals("5")) {
                gameKey = "YOUR_GAME_KEY_5";
            } else if (!SdkConfig.debugMode && getChannelParam("game_id").equals("6")) {
                gameKey = "YOUR_GAME_KEY_6";
            } else if (!SdkConfig.debugMode && getChannelParam("game_id").equals("7")) {
                gameKey = "YOUR_GAME_KEY_7";
            } else if (!SdkConfig.debugMode && getChannelParam("game_id").equals("8")) {
                gameKey = "YOUR_GAME_KEY_8";
            } else if (!SdkConfig.debugMode && getChannelParam("game_id").equals("12")) {
                gameKey = "YOUR_GAME_KEY_12";
            } else if (!SdkConfig.debugMode && getChannelParam("game_id").equals("22")) {
                Log.i("LogUtils", "game_id: 22222222");
                gameKey = "YOUR_GAME_KEY_22";
            } else if (!SdkConfig.debugMode && getChannelParam("game_id").equals("23")) {
                gameKey = "YOUR_GAME_KEY_23";
            } else if (!SdkConfig.debugMode && getChannelParam("game_id").equals("14")) {
                Log.i("LogUtils", "game_id: 1414141414");
                gameKey = "YOUR_GAME_KEY_14";
            }
        }

        // Nothing sets this to true.
        emulator = false;
        Logger.log("is emulator: " + emulator);
    }

    public boolean isEmulator() {
        return emulator;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public void setUserInfo(IUserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
