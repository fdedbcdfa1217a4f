/*
 * Receives the channel SDK's init result at the end of the init chain and relays it to the game's
 * InitCallback, reached through the task, the listener and SdkInitCallback. On success, the game's
 * onSuccess is called only after the report, the Prefs write and the pending-pay retry.
 */
package com.lanrenia.sdk.market.core;

import android.util.Log;

import com.lantero.common.InitCallback;
import com.lanrenia.sdk.market.util.Prefs;

class ChannelInitCallback implements InitCallback {

    final ChannelInitTask task;

    ChannelInitCallback(ChannelInitTask task) {
        this.task = task;
    }

    @Override
    public void onFaild(int code, String message) {
        Log.i(IMixSDK.TAG, "onFaild: channelInitFail" + code + "  message:" + message);
        task.listener.sdkInitCallback.callback.onFaild(code, message);
    }

    @Override
    public void onSuccess() {
        Log.i(IMixSDK.TAG, "onSuccess: channelInitSuccess");
        GameEventReporter.getInstance().reportEvent(task.listener.sdkInitCallback.activity, "initSuccess");
        // onApplicationCreate reads this flag on later launches to turn on the startUpGame report.
        Prefs.putBoolean(task.listener.sdkInitCallback.activity, "MIX_SDK_IS_AGREE_PRIVACY", true);
        CpsReporter.getInstance().retryPendingPay(task.listener.sdkInitCallback.activity);
        task.listener.sdkInitCallback.callback.onSuccess();
    }
}
