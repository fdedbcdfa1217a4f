/*
 * Posts named lifecycle events (startup, init, login, role) to reportEventUrl through sendEvent,
 * which adds ids, a time and a signature, and drops everything while enabled is false.
 * dispatchEvent is gated by firstDayFlag: the startUpGame response sets it from deviceFlag and
 * saves it in Prefs, and once it reads "false" every later dispatchEvent call is dropped,
 * startUpGame included, even after a restart. dispatchLoginEvent is gated by payFlag, which is set
 * from the loginSuccess response's uidFlag and lives only in memory. While a flag is still null,
 * events pass the gate.
 */
package com.lanrenia.sdk.market.core;

import android.content.Context;

import com.lantero.common.data.IUserInfo;
import com.lanrenia.sdk.market.config.ApiUrls;
import com.lanrenia.sdk.market.config.SdkConfig;
import com.lanrenia.sdk.market.data.model.GameRoleInfo;
import com.lanrenia.sdk.market.net.ApiCallback;
import com.lanrenia.sdk.market.net.ApiClient;
import com.lanrenia.sdk.market.startup.GameConfig;
import com.lanrenia.sdk.market.util.DeviceUtil;
import com.lanrenia.sdk.market.util.Logger;
import com.lanrenia.sdk.market.util.MarketUtils;
import com.lanrenia.sdk.market.util.Prefs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GameEventReporter {
    public static final String EVENT_START_UP_GAME = "startUpGame";
    public static final String EVENT_INIT = "init";
    public static final String EVENT_INIT_SUCCESS = "initSuccess";
    public static final String EVENT_LOGIN = "login";
    public static final String EVENT_ENTER_GAME = "enterGame";
    public static final String EVENT_LOGIN_SUCCESS = "loginSuccess";
    public static final String EVENT_CREATE_ROLE = "createRole";
    /**
     * Prefs key that persists firstDayFlag as "true" or "false"; an absent entry means no
     * startUpGame response has been stored yet.
     */
    public static final String KEY_FIRST_DAY_DEVICE = "SP_IS_CPS_FIRST_DAY_NEW_ADD_DEVICE";
    /**
     * volatile so the double-checked locking in getInstance cannot see a partly constructed
     * instance.
     */
    private static volatile GameEventReporter instance;
    /**
     * Public switch read by sendEvent; until something sets it to true, every event is dropped.
     */
    public boolean enabled = false;
    /**
     * In-memory copy of the Prefs value; null means undecided.
     */
    private String firstDayFlag;
    /**
     * Kept in memory only, so it starts as null on each process start and loginSuccess must answer
     * again before events are gated.
     */
    private String payFlag;

    private GameEventReporter() {
    }

    public static GameEventReporter getInstance() {
        if (instance != null) return instance;
        synchronized (GameEventReporter.class) {
            if (instance == null) {
                instance = new GameEventReporter();
            }
        }
        return instance;
    }

    /**
     * Puts the role and server fields into the event map and sends it with no callback.
     */
    private void sendRoleEvent(final Context context, String eventName, String roleName, String roleId, String serverName, String serverId) {
        Map<String, Object> data = new HashMap<>();
        data.put("roleName", roleName);
        data.put("roleId", roleId);
        data.put("serverName", serverName);
        data.put("serverId", serverId);
        sendEvent(context, eventName, data, null);
    }

    private void sendLegacyEvent(final Context context, String eventName, final ApiCallback callback) {
        // A new map each time, because sendEvent writes its common fields into the map it
        // receives.
        sendEvent(context, eventName, new HashMap<>(), callback);
    }

    /**
     * Nothing is sent before the privacy terms are agreed to (enabled false).
     */
    private void sendEvent(Context context, String eventName, Map<String, Object> data, ApiCallback callback) {
        if (!enabled) {
            return;
        }
        data.put("event", eventName);
        data.put("gid", SdkConfig.getSecureString("game_id"));
        data.put("channel", SdkConfig.getChannel());
        data.put("device", DeviceUtil.getDeviceId(context));
        // A uid is added only once user info exists, so events before login are sent and signed
        // without one.
        IUserInfo userInfo = GameConfig.getInstance().getUserInfo();
        if (userInfo != null) {
            data.put("uid", userInfo.getUserId());
        }
        data.put("time", (System.currentTimeMillis() / 1000) + "");
        data.put("sign", MarketUtils.sign(data));
        // Every event posts to reportEventUrl through this method, whatever its name suggests.
        postFirstDayRecord(data, callback);
    }

    /**
     * Reads Prefs only while the cached value is null; when nothing is stored it stays null, so
     * Prefs is read again on the next call.
     */
    private String readFirstDayFlag(Context context) {
        if (firstDayFlag == null) {
            firstDayFlag = Prefs.getString(context, KEY_FIRST_DAY_DEVICE, null);
        }
        return firstDayFlag;
    }

    private String readPayFlag() {
        return payFlag;
    }

    /**
     * Logs the outcome and forwards it to the caller's callback when one is given.
     */
    private void postFirstDayRecord(Map<String, Object> data, final ApiCallback callback) {
        ApiClient.post(ApiUrls.reportEventUrl, data, new ApiCallback() {
            @Override
            public void onSuccess(String url, Object json) {
                Logger.info(json.toString());
                if (callback != null) {
                    callback.onSuccess(url, json);
                }
            }

            @Override
            public void onFailure(String url, Throwable e) {
                Logger.error("CPS first day new add onFailure " + url + " " + e);
                if (callback != null) {
                    callback.onFailure(url, e);
                }

            }
        });
    }

    public void dispatchEvent(final Context context, GameRoleInfo data, String eventName) {
        // Also blocks startUpGame itself, so after a stored "false" the device never asks again.
        if (readFirstDayFlag(context) != null) {
            if (readFirstDayFlag(context).equals("false")) {
                return;
            }
        }

        if (eventName.equals(GameEventReporter.EVENT_START_UP_GAME)) {
            sendLegacyEvent(context, eventName, new ApiCallback() {
                @Override
                public void onSuccess(String url, Object json) {
                    try {

                        JSONObject object = new JSONObject(json.toString());
                        int deviceFlag = 0;
                        // The device counts as new only when code is 1 and data.deviceFlag is 1; a
                        // missing field makes getInt throw, which the catch treats as "false".
                        if (object.getInt("code") == 1) {
                            if (object.getJSONObject("data") != null) {
                                if (object.getJSONObject("data").getInt("deviceFlag") == 1) {
                                    deviceFlag = 1;
                                }
                            }
                        }

                        if (deviceFlag == 1) {
                            firstDayFlag = "true";
                            Prefs.putString(context, KEY_FIRST_DAY_DEVICE, "true");
                        } else {
                            firstDayFlag = "false";
                            Prefs.putString(context, KEY_FIRST_DAY_DEVICE, "false");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        firstDayFlag = "false";
                        Prefs.putString(context, KEY_FIRST_DAY_DEVICE, "false");
                    }
                }

                @Override
                public void onFailure(String url, Throwable e) {
                    firstDayFlag = "false";
                    Prefs.putString(context, KEY_FIRST_DAY_DEVICE, "false");
                }
            });
        } else {
            // Without role info the event is sent with only the common fields.
            if (data == null) {
                sendLegacyEvent(context, eventName, null);
            } else {
                sendRoleEvent(context, eventName, data.getGameRoleName(), data.getGameRoleID(), data.getServerName(), data.getServerID());
            }
        }

    }

    public void reportEvent(final Context context, String eventName) {
        dispatchEvent(context, null, eventName);
    }

    public void dispatchLoginEvent(final Context context, GameRoleInfo data, String eventName) {
        if (eventName.equals(GameEventReporter.EVENT_LOGIN_SUCCESS)) {
            // loginSuccess is always sent, whatever payFlag holds, because its response is what
            // sets payFlag.
            sendLegacyEvent(context, eventName, new ApiCallback() {
                @Override
                public void onSuccess(String url, Object json) {
                    try {
                        JSONObject object = new JSONObject(json.toString());
                        int uidFlag = 0;
                        if (object.getInt("code") == 1) {
                            if (object.getJSONObject("data") != null) {
                                if (object.getJSONObject("data").getInt("uidFlag") == 1) {
                                    uidFlag = 1;
                                }
                            }
                        }
                        if (uidFlag == 1) {
                            payFlag = "true";
                        } else {
                            payFlag = "false";
                        }
                    } catch (Exception e) {
                        // Unlike the startup path, a bad response leaves payFlag unchanged (null
                        // on a first login), so later events are not blocked.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String url, Throwable e) {
                    payFlag = "false";
                }
            });
        } else {
            // Only "false" blocks; null (no answer yet) and "true" let the event through.
            if (readPayFlag() != null) {
                if (readPayFlag().equals("false")) {
                    return;
                }
            }
            if (data == null) {
                sendLegacyEvent(context, eventName, null);
            } else {
                sendRoleEvent(context, eventName, data.getGameRoleName(), data.getGameRoleID(), data.getServerName(), data.getServerID());
            }
        }
    }

    public void reportLoginEvent(final Context context, String eventName) {
        dispatchLoginEvent(context, null, eventName);
    }
}
