package com.lanrenia.sdk.market.core;

class DeferredCallbackRunnable implements Runnable {
    final PayStatusCallback owner;

    DeferredCallbackRunnable(PayStatusCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Passes the owner's stored fields to channel.retryPay unchanged.
        PayStatusCallback callback = owner;
        callback.channel.retryPay(callback.activity, callback.roleInfo, callback.orderInfo,
                callback.payInfo, callback.orderId, callback.params, callback.callback);
    }
}
