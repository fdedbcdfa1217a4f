package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the UC channel SDK (a sign-in and billing service, not to be had here). It signs in
 * one stand-in account and answers through numbered events to the registered receivers' @Subscribe
 * methods, on the main thread: 1/2 init ok/failed, 4/5 login ok(sid)/failed, 7 order, 8 pay result,
 * 13/14 logout ok/failed, 15 exit, 23 account switch. A payment stays unpaid unless a test's own
 * call has set it to pay with {@link #setPaySucceeds}; then the channel's payment notice is first
 * posted to the order's notifyUrl, as the channel's server would.
 */
public class UCGameSdk {
    private static final String[] PAY_KEYS = {"amount", "cpOrderId", "notifyUrl", "accountId", "sign"};
    private static final String[] ROLE_KEYS = {"roleId", "roleName", "roleLevel", "roleCTime", "zoneId", "zoneName"};
    private static UCGameSdk instance;

    private final List<SDKEventReceiver> receivers = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean initialized;
    private String account = "10001";
    private boolean signedIn;
    private boolean paySucceeds;
    private int orderCount;

    public static synchronized UCGameSdk defaultSdk() {
        if (instance == null) {
            instance = new UCGameSdk();
        }
        return instance;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        Object game = params.get("gameParams");
        if (game instanceof ParamInfo && ((ParamInfo) game).getGameId() > 0) {
            initialized = true;
            send(1, null);
        } else {
            send(2, "gameParams has no valid gameId");
        }
    }

    public void login(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        check(activity);
        signedIn = true;
        // Signs in at once with no sign-in screen, where the channel SDK's login shows its own UI;
        // the sid is the current account, a dot and a random UUID.
        send(4, newSid());
    }

    public void logout(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        check(activity);
        send(signedIn ? 13 : 14, null);
        signedIn = false;
    }

    public void exit(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        check(activity);
        send(15, null);
    }

    public void pay(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        check(activity);
        requireKeys(params, PAY_KEYS);
        final OrderInfo order = new OrderInfo("uc" + (++orderCount) + System.currentTimeMillis(),
                Float.parseFloat(params.get("amount").toString()), 1, "stand-in pay");
        send(7, order);
        // With paySucceeds false, the default, the pay result is sent at once with a null argument
        // and no payment screen appears, unlike the channel's billing, which shows its own payment
        // UI.
        if (!paySucceeds) {
            send(8, null);
            return;
        }
        new Thread(() -> {
            postPayNotice(params);
            send(8, order);
        }).start();
    }

    public void submitRoleData(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        check(activity);
        requireKeys(params, ROLE_KEYS);
        System.out.println("UCGameSdk role data: " + params);
    }

    /** The tester's part: the billing pays from now on. */
    public void setPaySucceeds(boolean paySucceeds) {
        this.paySucceeds = paySucceeds;
    }

    /** The player's part: switches to another account in the channel's own UI (event 23). */
    public void switchAccount(String newAccount) {
        account = newAccount;
        signedIn = true;
        send(23, newSid());
    }

    private String newSid() {
        return account + "." + UUID.randomUUID();
    }

    private void check(Activity activity) throws AliNotInitException, AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        if (!initialized) {
            throw new AliNotInitException();
        }
    }

    private static void requireKeys(SDKParams params, String[] keys) {
        for (String key : keys) {
            Object value = params.get(key);
            if (value == null || value.toString().isEmpty()) {
                throw new IllegalArgumentException("missing " + key);
            }
        }
    }

    private void postPayNotice(SDKParams params) {
        try {
            StringBuilder form = new StringBuilder();
            for (String key : PAY_KEYS) {
                form.append(form.length() == 0 ? "" : "&").append(key).append('=')
                        .append(URLEncoder.encode(params.get(key).toString(), "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(params.get("notifyUrl").toString()).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            System.out.println("UCGameSdk pay notice: HTTP " + conn.getResponseCode());
            conn.disconnect();
        } catch (Exception e) {
            System.out.println("UCGameSdk pay notice failed: " + e);
        }
    }

    private void send(final int event, final Object arg) {
        for (final SDKEventReceiver receiver : new ArrayList<>(receivers)) {
            for (final Method method : receiver.getClass().getDeclaredMethods()) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                if (subscribe == null || subscribe.event() != event) {
                    continue;
                }
                method.setAccessible(true);
                main.post(() -> {
                    try {
                        if (method.getParameterCount() == 0) {
                            method.invoke(receiver);
                        } else {
                            method.invoke(receiver, arg);
                        }
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                });
            }
        }
    }
}
