/*
 * Links the config and privacy step to the update check. It keeps the SDK, activity and game
 * callback that later callbacks reach through it, reports failure to the game with a fixed code,
 * and on success runs StartupDialogs.checkUpdate with a ChannelInitListener.
 */
package com.lanrenia.sdk.market.core;

import android.app.Activity;
import android.util.Log;

import com.lantero.common.EventCallback;
import com.lantero.common.InitCallback;
import com.lanrenia.sdk.market.startup.StartupDialogs;

class SdkInitCallback implements EventCallback {

    final IMixSDK sdk;
    final Activity activity;
    final InitCallback callback;

    SdkInitCallback(IMixSDK sdk, Activity activity, InitCallback callback) {
        this.sdk = sdk;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onFailed() {
        callback.onFaild(-1, "初始化失败");
    }

    @Override
    public void onSuccess() {
        Log.i("IMixSDK", "onSuccess: 初始化成功");
        StartupDialogs.getInstance()
                .checkUpdate(activity, new ChannelInitListener(this));
    }
}
