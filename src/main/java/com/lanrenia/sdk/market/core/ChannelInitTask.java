/*
 * A Runnable posted to the main thread that starts the channel SDK's init, passing a
 * ChannelInitCallback bound to this task so the result reaches the original SdkInitCallback.
 */
package com.lanrenia.sdk.market.core;

import android.util.Log;

class ChannelInitTask implements Runnable {

    final ChannelInitListener listener;

    ChannelInitTask(ChannelInitListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Log.i(IMixSDK.TAG, "run: channelInit");
        listener.sdkInitCallback.sdk.channelPlugin.init(listener.sdkInitCallback.activity,
                new ChannelInitCallback(this));
    }
}
