/*
 * Acts as the SDK's main facade. It forwards application, lifecycle, account, payment, exit and
 * channel calls to plugin fields taken from the channel singleton, and adds event reporting, CPS
 * reporting and floating-window handling around them. Login, logout, payment, role and exit calls
 * are posted to the main thread through runOnMainThread, so they run later rather than inline.
 * currentActivity is shared state: onResume, onPause, pay and the init chain set it, and login,
 * setGameRoleInfo and exit read it when they run.
 */
package com.lanrenia.sdk.market.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lantero.common.ChannelLogoutCallback;
import com.lantero.common.DeleteAccountCallback;
import com.lantero.common.ExitCallback;
import com.lantero.common.InitApplicationCallback;
import com.lantero.common.InitCallback;
import com.lantero.common.LoginCallback;
import com.lantero.common.LogoutCallback;
import com.lantero.common.PayCallback;
import com.lantero.common.SDKYXCallback;
import com.lantero.common.data.IUserInfo;
import com.lanrenia.sdk.market.channel.AccountSdk;
import com.lanrenia.sdk.market.channel.ApplicationSdk;
import com.lanrenia.sdk.market.channel.ChannelSdk;
import com.lanrenia.sdk.market.channel.ExitSdk;
import com.lanrenia.sdk.market.channel.LifecycleSdk;
import com.lanrenia.sdk.market.channel.PaySdk;
import com.lanrenia.sdk.market.channel.spi.AccountPlugin;
import com.lanrenia.sdk.market.channel.spi.ApplicationPlugin;
import com.lanrenia.sdk.market.channel.spi.ChannelActivity;
import com.lanrenia.sdk.market.channel.spi.ChannelCore;
import com.lanrenia.sdk.market.channel.spi.ChannelPlugin;
import com.lanrenia.sdk.market.channel.spi.ExitPlugin;
import com.lanrenia.sdk.market.config.SdkConfig;
import com.lanrenia.sdk.market.data.model.GameRoleInfo;
import com.lanrenia.sdk.market.data.model.OrderInfo;
import com.lanrenia.sdk.market.startup.FloatWindowManager;
import com.lanrenia.sdk.market.startup.GameConfig;
import com.lanrenia.sdk.market.util.Prefs;

import java.util.List;

/**
 * SDK Framework
 *   - main entry point
 */
public abstract class IMixSDK implements
        ApplicationSdk,
        LifecycleSdk,
        AccountSdk,
        PaySdk,
        ExitSdk,
        ChannelSdk {
    public static String TAG = "IMixSDK";

    public static final int VERSION_CODE = SdkConfig.versionCode;

    public static final String VERSION_NAME = SdkConfig.versionName;

    /**
     * Throws when the calling thread's looper is not the main looper; this includes threads with
     * no looper, where myLooper returns null.
     */
    public static void throwIfNotOnMainThread(String methodName) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException(methodName + " must be invoked from the main thread.");
        }
    }

    /**
     * Creates the main-thread Handler on first use and always posts, even when called from the
     * main thread, so the runnable runs on a later loop pass rather than before this method
     * returns.
     */
    protected void runOnMainThread(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }

    protected IMixSDK() {
    }

    private Handler mainHandler;

    /**
     * All six plugin fields come from the channel singleton's getInstance, and each sees it
     * through a different interface.
     */
    protected  final ApplicationPlugin applicationPlugin = JiuyouChannel.getInstance();
    protected final ChannelPlugin channelPlugin = JiuyouChannel.getInstance();
    protected final ChannelActivity lifecyclePlugin = JiuyouChannel.getInstance();
    protected final AccountPlugin accountPlugin = JiuyouChannel.getInstance();
    protected final ChannelCore payPlugin = JiuyouChannel.getInstance();
    protected final ExitPlugin exitPlugin = JiuyouChannel.getInstance();
    /**
     * Stays null until onResume, onPause, pay or a successful update check assigns it; methods
     * that read it when they run use whichever activity was set last.
     */
    protected Activity currentActivity;

    @Override
    @Deprecated
    public void attachBaseContext(Context base) {
        applicationPlugin.attachBaseContext(base);
    }

    @Override
    @Deprecated
    public void onApplicationCreate(Application application, InitApplicationCallback callback) {
        // Framework setup runs before Prefs is read. ChannelInitCallback writes the privacy flag
        // only after channel init succeeds, so a launch before that has happened reports no
        // startUpGame event.
        SdkConfig.initFramework(application);
        // Report the start-up only once the privacy terms were agreed to
        if (Prefs.getBoolean(application, "MIX_SDK_IS_AGREE_PRIVACY", false)) {
            GameEventReporter.getInstance().enabled = true;
            GameEventReporter.getInstance().reportEvent(application, "startUpGame");
        }
        applicationPlugin.onApplicationCreate(application, callback);
    }

    @Override
    public void init(final Activity activity, final InitCallback callback) {
        Log.i("IMixSDK", "init: 初始化");
        // Chain: config fetch, privacy dialog, update check, then channel getOaid and
        // init. The callback succeeds at the end of ChannelInitCallback, or fails with -1 if the
        // config step fails.
        SdkConfig.initSdk(activity, new SdkInitCallback(this, activity, callback));
    }

    @Override
    public void init(Activity activity, InitCallback callback, ChannelLogoutCallback channellistener) {
        // The channel's onCreate runs before init, and the logout callback is registered only
        // after init returns.
        lifecyclePlugin.onCreate(activity);
        init(activity, callback);
        setChannelLogoutCallback(channellistener);
    }

    @Override
    @Deprecated
    public void setChannelLogoutCallback(ChannelLogoutCallback channellistener) {
        SDKYXCallback.getInstance().setChannelLogoutCallback(channellistener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        lifecyclePlugin.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        lifecyclePlugin.onConfigurationChanged(newConfig);
    }

    @Override
    public void handIntent(Intent intent) {
        lifecyclePlugin.handIntent(intent);
    }

    /**
     * handle onNewIntent
     * @param intent
     */
    @Override
    public void onNewIntent(Intent intent) {
        lifecyclePlugin.onNewIntent(intent);
    }

    /**
     * user login
     * @param callback
     */
    @Override
    public void login(final LoginCallback callback) {
        // The login event is reported on the caller's thread before the channel login is posted,
        // using currentActivity as it is at that moment.
        GameEventReporter.getInstance().reportEvent(currentActivity, "login");
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                accountPlugin.login(currentActivity, new LoginCallback() {
                    @Override
                    public void onFaild(int code, String message) {
                        callback.onFaild(code, message);
                    }

                    @Override
                    public void onSuccess(IUserInfo userInfo) {
                        // The user info is stored first, so getUserInfo already returns it when
                        // the CPS and login-success reports run and when the game's callback
                        // fires. Failures pass the code and message through unchanged.
                        GameConfig.getInstance().setUserInfo(userInfo);
                        CpsReporter.getInstance().reportLogin(currentActivity,
                                userInfo.getUserId(), userInfo.getUserName());
                        GameEventReporter.getInstance().reportLoginEvent(
                                currentActivity, "loginSuccess");
                        callback.onSuccess(userInfo);
                    }
                });
            }
        });
    }


    /**
     * user info of the logged-in user
     * @return
     */
    @Override
    public IUserInfo getUserInfo() {
        return GameConfig.getInstance().getUserInfo();
    }

    /**
     * Whether to support logout
     * @return
     */
    @Override
    public boolean isSupportLogout() {
        return accountPlugin.isSupportLogout();
    }

    /**
     * User Delete Account Interface
     * @param activity
     * @param gameRoleInfolist
     * @param listener
     */
    @Override
    public void deleteAccount(Activity activity, List<GameRoleInfo> gameRoleInfolist, DeleteAccountCallback listener) {

        // Unlike the other account calls, this runs on the caller's thread and uses the activity
        // passed in, not currentActivity.
        accountPlugin.deleteAccount(activity,gameRoleInfolist,listener);
    }


    /**
     * user account logout
     * @param callback
     */
    @Override
    public void logout(final LogoutCallback callback) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Logout is handed straight to the channel on the main thread, and no event is
                // reported here.
                accountPlugin.logout(callback);
            }
        });
    }

    @Override
    public void onAttachedToWindow(Activity activity) {
        lifecyclePlugin.onAttachedToWindow(activity);
    }

    @Override
    public void onDetachedFromWindow(Activity activity) {
        lifecyclePlugin.onDetachedFromWindow(activity);
    }

    /**
     * Initiate payment
     * @param activity
     * @param gameRoleInfo
     * @param orderInfo
     * @param callback
     */
    @Override
    public void pay(Activity activity, GameRoleInfo gameRoleInfo, OrderInfo orderInfo, PayCallback callback) {
        // currentActivity is updated synchronously, so calls posted later see this activity; the
        // channel pay itself is posted to the main thread.
        currentActivity = activity;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                payPlugin.pay(activity, gameRoleInfo, orderInfo, callback);
            }
        });
    }

    /**
     * Get the channel number
     * @return
     */
    @Override
    public String getChannel() {
        return SdkConfig.getChannel();
    }

    /**
     * Does not forward to the lifecycle plugin; the channel's onCreate is reached only through the
     * three-argument init.
     */
    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {
        lifecyclePlugin.onRestart(activity);
    }

    @Override
    public void onStart(Activity activity) {
        lifecyclePlugin.onStart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        // Both onResume and onPause record the activity. Resume schedules the floating window to
        // appear after a delay, pause hides it, and onDestroy tears it down.
        currentActivity = activity;
        lifecyclePlugin.onResume(activity);
        FloatWindowManager.getInstance().showFloatDelayed(activity);
    }

    @Override
    public void onPause(Activity activity) {
        currentActivity = activity;
        lifecyclePlugin.onPause(activity);
        FloatWindowManager.getInstance().hideFloatView();
    }

    @Override
    public void onStop(Activity activity) {
        lifecyclePlugin.onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        lifecyclePlugin.onDestroy(activity);
        FloatWindowManager.getInstance().destroyFloatView();
    }

    /**
     * Report user information
     * @param gameRoleInfo
     */
    @Override
    public void setGameRoleInfo(final GameRoleInfo gameRoleInfo) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Type 3 dispatches enterGame, and type 1 dispatches createRole through the
                // login-event path. Any other type, such as 2, sends no event, but every type
                // still goes to the CPS role report and to the channel's updateRoleInfo.
                if (gameRoleInfo.getType() == 3) {
                    GameEventReporter.getInstance().dispatchEvent(currentActivity, gameRoleInfo, "enterGame");
                } else if (gameRoleInfo.getType() == 1) {
                    GameEventReporter.getInstance().dispatchLoginEvent(currentActivity, gameRoleInfo, "createRole");
                }
                CpsReporter.getInstance().reportRole(currentActivity, gameRoleInfo);
                channelPlugin.updateRoleInfo(currentActivity, gameRoleInfo);
            }
        });
    }

    /**
     * quit sdk
     * @param callback
     */
    @Override
    public void exit(final ExitCallback callback) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The exit dialog is shown for currentActivity as it is when the posted task runs,
                // which may differ from the activity at call time.
                exitPlugin.exit(currentActivity, callback);
            }
        });
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        lifecyclePlugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Whether to support game exit dialog
     * @return
     */
    @Override
    public boolean isSupportExitDialog() {
        return exitPlugin.isSupportExitDialog();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        lifecyclePlugin.onWindowFocusChanged(hasFocus);
    }
}
