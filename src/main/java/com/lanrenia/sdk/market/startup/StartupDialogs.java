/*
 * Runs the startup checks that gate a game's launch, the privacy agreement and the version update
 * prompt, and can show a plain notice dialog. Both checks read switches and values from
 * GameConfig, so its config should be fetched first; before that, every switch reads false and the
 * update check passes straight through. A check reports onSuccess when it passes, while an
 * outdated app ends in onFailed once the update dialog is clicked. Agreeing to privacy also
 * enables GameEventReporter and reports "startUpGame".
 */
package com.lanrenia.sdk.market.startup;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.lantero.common.EventCallback;
import com.lanrenia.sdk.market.app.dialog.InterceptDialog;
import com.lanrenia.sdk.market.app.dialog.PrivacyDialog;
import com.lanrenia.sdk.market.app.dialog.UpdateDialog;
import com.lanrenia.sdk.market.config.SdkConfig;
import com.lanrenia.sdk.market.core.GameEventReporter;
import com.lanrenia.sdk.market.util.MarketUtils;
import com.lanrenia.sdk.market.util.Prefs;

public class StartupDialogs {

    private static volatile StartupDialogs instance;

    public static StartupDialogs getInstance() {
        if (instance == null) {
            synchronized (StartupDialogs.class) {
                if (instance == null) {
                    instance = new StartupDialogs();
                }
            }
        }
        return instance;
    }

    public void showNoticeDialog(final Activity activity, final String msg) {
        new InterceptDialog(activity, msg).show();
    }

    /**
     * Held only in memory, so under "privacy_forever_show" the dialog appears again in each new
     * process until it is clicked.
     */
    private boolean privacyAgreed = false;

    public void showPrivacy(final Activity activity, final EventCallback callback) {
        //隐私政策问题保护
        if (GameConfig.getInstance().isChannelSwitchOn("privacy_forever_show")) {
            if (privacyAgreed) {
                Log.i("IMixSDK", "showPrivacy: 0");
                callback.onSuccess();
            } else {
                Log.i("IMixSDK", "showPrivacy: 1");
                new PrivacyDialog(activity, SdkConfig.getStorageString("privacy_link"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The enabled flag keeps "startUpGame" from being reported again if the
                        // reporter was already enabled in this process.
                        if (!GameEventReporter.getInstance().enabled) {
                            GameEventReporter.getInstance().enabled = true;
                            GameEventReporter.getInstance().reportEvent(activity, "startUpGame");
                        }
                        privacyAgreed = true;
                        callback.onSuccess();
                    }
                }).show();
            }
        } else {
            Log.i("IMixSDK", "showPrivacy: 2");
            // The dialog is skipped when the "privacy_link" switch is off or agreement was stored
            // earlier. The flag is stored in both cases, so a channel that later turns the switch
            // on does not prompt this device.
            if (!GameConfig.getInstance().isChannelSwitchOn("privacy_link")
                    || Prefs.getBoolean(activity, "MIX_SDK_IS_AGREE_PRIVACY", false)) {
                Log.i("IMixSDK", "showPrivacy: 4");
                if (!GameEventReporter.getInstance().enabled) {
                    GameEventReporter.getInstance().enabled = true;
                    GameEventReporter.getInstance().reportEvent(activity, "startUpGame");
                }
                Prefs.putBoolean(activity, "MIX_SDK_IS_AGREE_PRIVACY", true);
                callback.onSuccess();
            } else {
                Log.i("IMixSDK", "showPrivacy: 3");
                new PrivacyDialog(activity, SdkConfig.getStorageString("privacy_link"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GameEventReporter.getInstance().enabled = true;
                        GameEventReporter.getInstance().reportEvent(activity, "startUpGame");
                        // Storing agreement here sends later launches through the branch above
                        // without a dialog.
                        Prefs.putBoolean(activity, "MIX_SDK_IS_AGREE_PRIVACY", true);
                        callback.onSuccess();
                    }
                }).show();
            }
        }
    }

    public void checkUpdate(final Activity activity, final EventCallback callback) {
        String newVersion = GameConfig.getInstance().getDataString("gameVersionName");
        Log.i("IMixSDK", "newVersion: " + newVersion);
        // Skips the check when the version is empty (which is also what getDataString returns
        // before the config is fetched) or when the "update_show" switch is off.
        if (TextUtils.isEmpty(newVersion)
                || !GameConfig.getInstance().isChannelSwitchOn("update_show")) {
            callback.onSuccess();
            return;
        }

        try {
            PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            String version = pi.versionName;
            Log.i("IMixSDK", "version: " + version);

            // A positive result from compareVersion(remote, installed) shows the dialog; its click
            // calls onFailed and no onSuccess follows, so the caller's startup stops there. Equal
            // or lower versions pass.
            if (MarketUtils.compareVersion(newVersion, version) > 0) {
                new UpdateDialog(activity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onFailed();
                    }
                }).show();
            } else {
                callback.onSuccess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onSuccess();
        }
    }
}
