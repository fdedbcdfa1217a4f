/*
 * Receives the update-check result inside the init chain. On success it requests the OAID, whose
 * callback sends the install and init reports, schedules the floating window, stores the activity
 * on the SDK, and posts the channel init.
 */
package com.lanrenia.sdk.market.core;

import android.util.Log;

import com.lantero.common.EventCallback;
import com.lanrenia.sdk.market.startup.FloatWindowManager;

class ChannelInitListener implements EventCallback {

    final SdkInitCallback sdkInitCallback;

    ChannelInitListener(SdkInitCallback sdkInitCallback) {
        this.sdkInitCallback = sdkInitCallback;
    }

    @Override
    public void onFailed() {
        Log.i("IMixSDK", "onFailed: 初始化失败");
        // When the player chooses to update, the game's InitCallback is not called here; the
        // channel's updateGame takes over.
        sdkInitCallback.sdk.channelPlugin.updateGame(sdkInitCallback.activity);
    }

    @Override
    public void onSuccess() {
        sdkInitCallback.sdk.channelPlugin.getOaid(sdkInitCallback.activity, new OaidCallback(this));
        FloatWindowManager.getInstance().showFloatDelayed(sdkInitCallback.activity);
        sdkInitCallback.sdk.currentActivity = sdkInitCallback.activity;
        // getOaid and channel init run independently, and the posted init does not wait for the
        // OAID callback.
        sdkInitCallback.sdk.runOnMainThread(new ChannelInitTask(this));
    }
}
