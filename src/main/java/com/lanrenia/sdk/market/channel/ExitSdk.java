/*
 * Channel exit, finished through ExitCallback.exitFinish, plus a flag for the exit dialog.
 */
package com.lanrenia.sdk.market.channel;

import com.lantero.common.ExitCallback;

public interface ExitSdk {
    void exit(ExitCallback callback);

    boolean isSupportExitDialog();
}
