package com.lanrenia.sdk.market.core;

import android.util.Log;

import com.lantero.common.SuccessCallback;

class OaidCallback implements SuccessCallback {

    final ChannelInitListener listener;

    OaidCallback(ChannelInitListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess() {
        Log.i("IMixSDK", "getOaid");
        // Install and init reports wait for the channel's getOaid success, separate from
        // channel init.
        CpsReporter.getInstance().reportInstall(listener.sdkInitCallback.activity);
        GameEventReporter.getInstance().reportEvent(listener.sdkInitCallback.activity, "init");
    }
}
