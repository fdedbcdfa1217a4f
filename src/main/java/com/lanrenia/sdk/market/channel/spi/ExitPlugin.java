package com.lanrenia.sdk.market.channel.spi;

import android.app.Activity;

import com.lantero.common.ExitCallback;

public interface ExitPlugin {

    /** Whether to support the exit dialog */
    boolean isSupportExitDialog();

    /**
     * IMixSDK calls this on the main thread with its current activity.
     */
    void exit(Activity activity, ExitCallback callback);
}
