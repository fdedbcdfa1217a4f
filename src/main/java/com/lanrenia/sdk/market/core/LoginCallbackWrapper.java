/*
 * Sits between a channel's login and the game's callback. A success is posted to the main thread,
 * where the token is checked with the server before the game hears of it. A failure goes straight
 * to the game unchanged.
 */
package com.lanrenia.sdk.market.core;

import android.app.Activity;

import com.lantero.common.LoginCallback;
import com.lantero.common.data.IUserInfo;

class LoginCallbackWrapper implements LoginCallback {
    final BaseChannel channel;
    final Activity activity;
    final LoginCallback callback;

    LoginCallbackWrapper(BaseChannel channel, Activity activity, LoginCallback callback) {
        this.channel = channel;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onSuccess(IUserInfo userInfo) {
        channel.runOnMainThread(new LoginSuccessRunnable(this, userInfo));
    }

    @Override
    public void onFaild(int code, String message) {
        callback.onFaild(code, message);
    }
}
