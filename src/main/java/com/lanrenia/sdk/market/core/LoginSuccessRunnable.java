/*
 * Runs on the main thread after a channel login succeeds. It builds the verify params through the
 * channel's overridable getVerifyParams and passes them, with the wrapper's activity and the
 * game's callback, to verifyLoginToken.
 */
package com.lanrenia.sdk.market.core;

import com.lantero.common.data.IUserInfo;

class LoginSuccessRunnable implements Runnable {
    final LoginCallbackWrapper wrapper;
    final IUserInfo userInfo;

    LoginSuccessRunnable(LoginCallbackWrapper wrapper, IUserInfo userInfo) {
        this.wrapper = wrapper;
        this.userInfo = userInfo;
    }

    @Override
    public void run() {
        BaseChannel channel = wrapper.channel;
        channel.verifyLoginToken(
            wrapper.activity,
            userInfo,
            channel.getVerifyParams(wrapper.activity, userInfo),
            wrapper.callback
        );
    }
}
