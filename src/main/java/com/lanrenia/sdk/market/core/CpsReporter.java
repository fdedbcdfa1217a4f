/*
 * Sends CPS tracking reports (install, login, role changes and pay results) as signed parameter
 * maps through postEvent. When a POST fails, postEvent stores its parameters in Prefs under the
 * endpoint url, and each later report calls sendCachedEvents to resend what is stored. Payments
 * are two-step: reportPayStart only saves a JSON snapshot under PAY_PATCHING_KEY, reportPayResult
 * clears it and posts, and retryPendingPay re-signs and resends a snapshot that no result ever
 * cleared. In every report the signature covers only the fields put before the sign call.
 */
package com.lanrenia.sdk.market.core;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.lanrenia.sdk.market.config.ApiUrls;
import com.lanrenia.sdk.market.config.SdkConfig;
import com.lanrenia.sdk.market.data.model.GameRoleInfo;
import com.lanrenia.sdk.market.data.model.OrderInfo;
import com.lanrenia.sdk.market.net.ApiCallback;
import com.lanrenia.sdk.market.net.ApiClient;
import com.lanrenia.sdk.market.net.JsonUtils;
import com.lanrenia.sdk.market.startup.GameConfig;
import com.lanrenia.sdk.market.util.DeviceUtil;
import com.lanrenia.sdk.market.util.Logger;
import com.lanrenia.sdk.market.util.MarketUtils;
import com.lanrenia.sdk.market.util.Prefs;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class CpsReporter {
    /**
     * Prefs key that holds the JSON snapshot written by reportPayStart; it stays set until
     * reportPayResult or retryPendingPay removes it.
     */
    public static final String PAY_PATCHING_KEY = "SP_CPS_PAY_PATCHING";

    /**
     * Prefs flag that defaults to true, so a missing entry counts as a first install; once it is
     * false, reportInstall sends nothing.
     */
    private static final String CPS_INSTALL_KEY = "SP_CPS_INSTALL";

    private CpsReporter() {
    }

    /**
     * Lazy singleton: the JVM initializes InstanceHolder, and so creates the instance, only on the
     * first call.
     */
    public static CpsReporter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    // Resends reports that failed earlier and were cached under their endpoint url.
    private void sendCachedEvents(final Activity context) {
        // Keys are the same endpoint urls that postEvent uses as Prefs keys when a POST fails, so
        // each url is checked for a stored payload.
        Map<String, String> cachedEvents = new HashMap<>();
        cachedEvents.put(ApiUrls.installUrl, Prefs.getString(context, ApiUrls.installUrl, ""));
        cachedEvents.put(ApiUrls.loginUrl, Prefs.getString(context, ApiUrls.loginUrl, ""));
        cachedEvents.put(ApiUrls.payLogUrl, Prefs.getString(context, ApiUrls.payLogUrl, ""));
        cachedEvents.put(ApiUrls.roleInfoUrl, Prefs.getString(context, ApiUrls.roleInfoUrl, ""));

        for (Map.Entry<String, String> cached : cachedEvents.entrySet()) {
            final String url = cached.getKey();
            String data = cached.getValue();

            // An empty value, the Prefs default, means nothing failed for this url.
            if (TextUtils.isEmpty(data)) {
                continue;
            }

            // The stored string came from JsonUtils.toUrlParams and is appended to the url, so a
            // retry goes out as a GET even though the first attempt was a POST.
            ApiClient.get(url + data, new ApiCallback() {
                @Override
                public void onSuccess(String requestUrl, Object json) {
                    try {
                        JSONObject object = new JSONObject(json.toString());
                        int code = object.getInt("code");
                        String msg = object.getString("msg");
                        String data = object.getString("data");
                        // The cache entry is removed under the map key (not requestUrl, which
                        // carries the params) only after code, msg and data all parse; a JSON
                        // error leaves it for the next report. The code value itself is not
                        // checked.
                        Prefs.remove(context, url);
                        Logger.info(requestUrl + " " + code + " " + msg + " " + data);
                    } catch (JSONException e) {
                        Logger.warn("CPS " + requestUrl + " " + e);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String requestUrl, Throwable e) {
                    // The cached payload is left in place, so the next report tries it again.
                    Logger.error("CPS onFailure " + requestUrl + " " + e);
                }
            });
        }
    }

    /**
     * Any response that parses with code, msg and data is logged as delivered; only a transport
     * failure caches the parameters for sendCachedEvents.
     */
    private void postEvent(final Context context, final String url, final Map<String, Object> data) {
        ApiClient.post(url, data, new ApiCallback() {
            @Override
            public void onSuccess(String requestUrl, Object json) {
                try {
                    JSONObject object = new JSONObject(json.toString());
                    int code = object.getInt("code");
                    String msg = object.getString("msg");
                    String data = object.getString("data");
                    Logger.info(requestUrl + " " + code + " " + msg + " " + data);
                } catch (JSONException e) {
                    Logger.warn("CPS " + requestUrl + " " + e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String requestUrl, Throwable e) {
                Logger.error("CPS onFailure " + requestUrl + " " + e);
                // The cache holds the parameters in url-query form, matching how sendCachedEvents
                // appends them to the url.
                Prefs.putString(context, url, JsonUtils.toUrlParams(data));
            }
        });
    }

    /**
     * Sends at most one install report per app data: the flag is cleared before posting, so a
     * failed post is retried only through the url cache, never by calling this again.
     */
    public void reportInstall(final Activity activity) {
        boolean firstInstall = Prefs.getBoolean(activity, CPS_INSTALL_KEY, true);
        if (!firstInstall) {
            return;
        }
        Prefs.putBoolean(activity, CPS_INSTALL_KEY, false);

        Map<String, Object> data = new HashMap<>();
        data.put("gid", SdkConfig.getSecureString("game_id"));
        data.put("device", DeviceUtil.getDeviceId(activity));
        data.put("channel", SdkConfig.getChannel());
        // Unix time in seconds, sent as a string.
        data.put("time", (System.currentTimeMillis()/1000) + "");
        data.put("os", "android");
        data.put("imei", "");
        data.put("mac", "");
        data.put("androidid", "");
        // The signature is computed from the entries present at this point, so sdkVersion and
        // everything added after it are sent unsigned; a new field that must be signed has to go
        // above this line.
        data.put("sign", MarketUtils.sign(data));
        data.put("sdkVersion", SdkConfig.versionName);
        data.put("loginType", "");
        data.put("markType", "");
        data.put("phoneType", Build.BRAND + " " + Build.MODEL);
        data.put("oaid", Prefs.getString(activity, "OAID", ""));

        postEvent(activity, ApiUrls.installUrl, data);
        // Runs after the new report is posted, so anything cached from earlier failures rides
        // along with each report.
        sendCachedEvents(activity);
    }

    /**
     * Sends nothing; the snapshot saved here is what retryPendingPay resends if reportPayResult is
     * never reached for this order.
     */
    public void reportPayStart(Activity activity, GameRoleInfo roleInfo, OrderInfo orderInfo, String orderId) {
        Map<String, Object> data = new HashMap<>();
        data.put("uid", roleInfo.getUserId());
        data.put("username", roleInfo.getUsername());
        data.put("gid", SdkConfig.getSecureString("game_id"));
        data.put("orderid", orderId);
        data.put("paymoney", orderInfo.getAmount());
        data.put("channel", SdkConfig.getChannel());
        data.put("device", DeviceUtil.getDeviceId(activity));
        data.put("time", (System.currentTimeMillis()/1000) + "");
        // Signed fields are uid, username, gid, orderid, paymoney, channel, device and time;
        // retryPendingPay rebuilds exactly this set to re-sign.
        data.put("sign", MarketUtils.sign(data));
        data.put("loginType", "");
        data.put("markType", "");
        data.put("payType", "");
        data.put("sdk_version", SdkConfig.versionName);
        data.put("login_phone", "");
        data.put("phoneType", Build.BRAND + " " + Build.MODEL);

        // Overwrites any earlier snapshot, so only the latest started order can be retried.
        Prefs.putString(activity, PAY_PATCHING_KEY, JsonUtils.toJson(data));
    }

    /**
     * The signature covers uid, username, gid, device, channel, time and os; the fields added
     * after the sign call are unsigned.
     */
    public void reportLogin(Activity activity, String userId, String userName) {
        Map<String, Object> data = new HashMap<>();
        data.put("uid", userId);
        data.put("username", userName);
        data.put("gid", SdkConfig.getSecureString("game_id"));
        data.put("device", DeviceUtil.getDeviceId(activity));
        data.put("channel", SdkConfig.getChannel());
        data.put("time", (System.currentTimeMillis()/1000) + "");
        data.put("os", "android");
        data.put("sign", MarketUtils.sign(data));
        data.put("sdk_version", SdkConfig.versionName);
        data.put("loginType", "");
        data.put("phoneType", Build.BRAND + " " + Build.MODEL);
        data.put("second_channel", GameConfig.getInstance().getChannelCode());
        data.put("oaid", Prefs.getString(activity, "OAID", ""));
        data.put("imei", "");
        postEvent(activity, ApiUrls.loginUrl, data);
        sendCachedEvents(activity);
    }

    public void reportPayResult(Activity activity, GameRoleInfo roleInfo, OrderInfo orderInfo, String orderId) {
        Map<String, Object> data = new HashMap<>();
        data.put("uid", roleInfo.getUserId());
        data.put("username", roleInfo.getUsername());
        data.put("gid", SdkConfig.getSecureString("game_id"));
        data.put("orderid", orderId);
        data.put("paymoney", orderInfo.getAmount());
        data.put("channel", SdkConfig.getChannel());
        data.put("device", DeviceUtil.getDeviceId(activity));
        data.put("time", (System.currentTimeMillis()/1000) + "");
        data.put("sign", MarketUtils.sign(data));
        data.put("loginType", "");
        data.put("markType", "");
        data.put("payType", "");
        data.put("sdk_version", SdkConfig.versionName);
        data.put("login_phone", "");
        data.put("phoneType", Build.BRAND + " " + Build.MODEL);
        data.put("oaid", Prefs.getString(activity, "OAID", ""));
        data.put("imei", "");

        // Clearing the snapshot before posting stops retryPendingPay from sending this order
        // again; if the post then fails, the url cache takes over.
        Prefs.remove(activity, PAY_PATCHING_KEY);
        postEvent(activity, ApiUrls.payLogUrl, data);
        sendCachedEvents(activity);
    }

    /**
     * Resends a pay report whose start was saved but whose result was never reported.
     */
    public void retryPendingPay(Activity activity) {
        String data = Prefs.getString(activity, PAY_PATCHING_KEY, "");
        if (TextUtils.isEmpty(data)) {
            return;
        }
        // The key is removed before parsing, so a snapshot that fails to parse or lacks a field is
        // dropped rather than retried forever.
        Prefs.remove(activity, PAY_PATCHING_KEY);
        Map<String, Object> raw = MarketUtils.parseJsonToMap(data);

        Map<String, Object> signFields = new HashMap<>();
        // Each requireNonNull throws NullPointerException if the snapshot lacks that field, which
        // ends the retry with the key already cleared.
        signFields.put("uid", Objects.requireNonNull(raw.get("uid")));
        signFields.put("username", Objects.requireNonNull(raw.get("username")));
        signFields.put("gid", Objects.requireNonNull(raw.get("gid")));
        signFields.put("orderid", Objects.requireNonNull(raw.get("orderid")));
        signFields.put("paymoney", Objects.requireNonNull(raw.get("paymoney")));
        signFields.put("channel", Objects.requireNonNull(raw.get("channel")));
        signFields.put("device", Objects.requireNonNull(raw.get("device")));
        // A fresh timestamp replaces the saved one, and the signature is recomputed over it.
        signFields.put("time", (System.currentTimeMillis()/1000) + "");

        raw.put("sign", MarketUtils.sign(signFields));
        // The stored time is replaced too, so the time sent matches the one that was signed.
        raw.put("time", Objects.requireNonNull(signFields.get("time")));

        // The response is not inspected, and a failed retry is not cached again.
        ApiClient.get(ApiUrls.payLogUrl + JsonUtils.toUrlParams(raw), new ApiCallback() {
            @Override
            public void onSuccess(String url, Object json) {
            }

            @Override
            public void onFailure(String url, Throwable e) {
            }
        });
    }

    public void reportRole(Activity activity, GameRoleInfo roleInfo) {
        // Level-ups are only reported up to level 5, every fifth level, and from level 200 on.
        if (roleInfo.getType() == 2
                && roleInfo.getGameRoleLevel() > 5
                && roleInfo.getGameRoleLevel() % 5 != 0
                && roleInfo.getGameRoleLevel() < 200) {
            // Example: an upgrade (type 2) at level 7 or 199 returns here, while levels 3, 5, 10
            // and 200 go on to be reported.
            return;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("uid", roleInfo.getUserId());
        data.put("gid", SdkConfig.getSecureString("game_id"));
        data.put("channel", SdkConfig.getChannel());
        data.put("serverId", roleInfo.getServerID());
        data.put("serverName", roleInfo.getServerName());
        data.put("roleId", roleInfo.getGameRoleID());
        data.put("roleName", roleInfo.getGameRoleName());
        // An nGameRolePower of 1 is treated as unset and falls back to getGameRolePower.
        data.put("rolePower", roleInfo.getnGameRolePower() == 1L ? roleInfo.getGameRolePower() : roleInfo.getnGameRolePower());
        data.put("roleLevel", roleInfo.getGameRoleLevel());
        data.put("roleCreateTime", roleInfo.getGameRoleCTime());
        data.put("allPayNum", roleInfo.getTotalPayAmount());
        data.put("allPayCount", roleInfo.getTotalPayTimes());
        data.put("lastLoginTime", roleInfo.getLastLoginTime());
        data.put("lastPayTime", roleInfo.getLastPayTime());
        data.put("firstPayTime", roleInfo.getFirstPayTime());
        // Seconds since the epoch, stored here as a number rather than a string.
        data.put("time", System.currentTimeMillis() / 1000L);
        // Types other than 1 to 4 add no roleType, and the report is still sent.
        switch (roleInfo.getType()) {
            case 1:
                data.put("roleType", "create");
                break;
            case 2:
                data.put("roleType", "upgrade");
                break;
            case 3:
                data.put("roleType", "enterGame");
                break;
            case 4:
                data.put("roleType", "exitGame");
                break;
        }
        // The signature includes roleType and every role field above, but not phoneType,
        // second_channel, oaid or imei.
        data.put("sign", MarketUtils.sign(data));
        data.put("phoneType", Build.BRAND + " " + Build.MODEL);
        data.put("second_channel", GameConfig.getInstance().getChannelCode());
        data.put("oaid", Prefs.getString(activity, "OAID", ""));
        data.put("imei", "");

        postEvent(activity, ApiUrls.roleInfoUrl, data);
        sendCachedEvents(activity);
    }

    /**
     * Holder class for the lazy singleton; CpsReporter's constructor is private, so this is the
     * only instance.
     */
    private static final class InstanceHolder {
        static final CpsReporter INSTANCE = new CpsReporter();
    }
}
