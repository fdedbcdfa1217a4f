/*
 * Builds and sends the market-server requests. Each public method fills a map with its endpoint's
 * fields. postRequest then adds the shared app and device fields, encrypts the whole map into one
 * "data" value placed beside a plain appId, and posts it through ApiClient to a URL taken from
 * ApiUrls. The class holds no fields, and results come back only through the given ApiCallback.
 */
package com.lanrenia.sdk.market.core;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.lanrenia.sdk.market.config.ApiUrls;
import com.lanrenia.sdk.market.config.SdkConfig;
import com.lanrenia.sdk.market.data.model.GameRoleInfo;
import com.lanrenia.sdk.market.data.model.OrderInfo;
import com.lanrenia.sdk.market.net.ApiCallback;
import com.lanrenia.sdk.market.net.ApiClient;
import com.lanrenia.sdk.market.util.DeviceUtil;
import com.lanrenia.sdk.market.util.Logger;
import com.lanrenia.sdk.market.util.MarketUtils;
import com.lanrenia.sdk.market.util.Prefs;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends requests to the market server.
 *
 * <p>Every public method builds a request payload and sends it to a
 * dedicated server endpoint through {@link ApiClient}.</p>
 */
public class MarketApi {

    /** Key for the "user has agreed to privacy policy" flag. */
    public static final String AGREE_PRIVACY_KEY = "MIX_SDK_IS_AGREE_PRIVACY";

    // ------------------------------------------------------------------
    // Singleton (thread-safe via Initialization-on-Demand Holder)
    // ------------------------------------------------------------------

    private static final class SingletonHolder {
        /**
         * Created the first time getInstance touches the holder class. Class initialisation runs
         * once, so every caller gets this one object.
         */
        static final MarketApi INSTANCE = new MarketApi();
    }

    /**
     * Private, so getInstance is the only way to reach the instance.
     */
    private MarketApi() {}

    public static MarketApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    // ------------------------------------------------------------------
    // Public API surface — one method per server endpoint
    // ------------------------------------------------------------------

    public void requestChannelConfig(Activity activity, ApiCallback callback) {
        // Sends no fields of its own, only the shared ones that buildRequestParams adds.
        Map<String, Object> params = new HashMap<>();
        postRequest(activity, ApiUrls.appInitUrl, params, callback);
    }

    public void createOrder(Activity activity, GameRoleInfo gameRoleInfo,
                            OrderInfo orderInfo, String sExtrasParams, ApiCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", gameRoleInfo.getUserId());
        // The server id and name are sent twice, here and again as serverID and serverName below.
        params.put("gameServerId", gameRoleInfo.getServerID());
        params.put("gameServerName", gameRoleInfo.getServerName());
        params.put("amount", orderInfo.getAmount());
        params.put("productId", orderInfo.getProductID());
        params.put("productName", orderInfo.getProductName());
        params.put("productDesc", orderInfo.getProductDesc());
        params.put("getCoin", orderInfo.getCount());
        params.put("cpOrderId", orderInfo.getCPOrderID());
        params.put("extrasParams", orderInfo.getExtrasParams());
        params.put("gameRoleId", gameRoleInfo.getGameRoleID());
        params.put("gameRoleName", gameRoleInfo.getGameRoleName());
        params.put("gameRoleLevel", gameRoleInfo.getGameRoleLevel());
        params.put("serverID", gameRoleInfo.getServerID());
        params.put("serverName", gameRoleInfo.getServerName());
        // The channel's string from getCreateOrderExtras, kept apart from the game's own
        // extrasParams above.
        params.put("sExtrasParams", sExtrasParams);
        postRequest(activity, ApiUrls.createOrderUrl, params, callback);
    }

    public void verifyLogin(Activity activity, Map<String, Object> params, ApiCallback callback) {
        // The map from BaseChannel.getVerifyParams is used as is, so buildRequestParams adds the
        // shared fields to the caller's own map.
        postRequest(activity, ApiUrls.validUserUrl, params, callback);
    }

    public void queryOrder(Activity activity, Map<String, Object> params, ApiCallback callback) {
        // PayStatusCallback passes the same params map on each retry. buildRequestParams puts into
        // it again, so shared keys such as time are replaced with fresh values.
        postRequest(activity, ApiUrls.queryOrderUrl, params, callback);
    }

    public void checkSwitch(Activity activity, String switchCode, String userId, ApiCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("switchCode", switchCode);
        params.put("uid", userId);
        postRequest(activity, ApiUrls.checkSwitchWhiteUrl, params, callback);
    }

    // ------------------------------------------------------------------
    // Internal helpers
    // ------------------------------------------------------------------

    private void postRequest(Context context, String url,
                             Map<String, Object> params, ApiCallback callback) {
        // buildRequestParams changes the passed map in place; the map it returns is a new two-key
        // wrapper.
        Map<String, Object> finalParams = buildRequestParams(context, params);
        ApiClient.post(url, finalParams, callback);
    }

    /**
     * Adds the standard fields (appId, device info, version, etc.) to the
     * parameter map and wraps it together with the appId.
     */
    private Map<String, Object> buildRequestParams(Context context,
                                                   Map<String, Object> params) {
        params.put("appId", SdkConfig.getSecureString("game_id"));
        params.put("channelCode", SdkConfig.getChannel());
        params.put("version", SdkConfig.versionName);
        // Whole seconds as a string, from integer division. For example, 12345678 ms gives
        // "12345".
        params.put("time", System.currentTimeMillis() / 1000 + "");

        // Until the privacy flag is stored as true, the device id is not read and the fixed "1" is
        // sent instead.
        boolean privacyAgreed = Prefs.getBoolean(context, AGREE_PRIVACY_KEY, false);
        String deviceDesc = privacyAgreed
                ? DeviceUtil.getDeviceId(context)
                : "1";
        params.put("device", deviceDesc);
        params.put("platform", "android");
        params.put("phoneType", Build.BRAND + " " + Build.MODEL);
        params.put("oaid", Prefs.getString(context, "OAID", ""));
        // The imei key is present on every request, always with an empty value.
        params.put("imei", "");

        // only the keys are logged, the values may hold user tokens
        Logger.debug("getParams:" + params.keySet());

        // appId goes out twice: inside the encrypted data and in plain text beside it.
        Map<String, Object> wrapper = new HashMap<>();
        wrapper.put("appId", SdkConfig.getSecureString("game_id"));
        wrapper.put("data", MarketUtils.encryptJson(params));
        return wrapper;
    }
}
