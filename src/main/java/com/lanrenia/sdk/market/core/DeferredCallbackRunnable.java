package com.lanrenia.sdk.market.core;

class DeferredCallbackRunnable implements Runnable {
    final DeferredCallback owner;

    DeferredCallbackRunnable(DeferredCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Passes the owner's stored fields to channel.queryOrder unchanged.
        DeferredCallback callback = owner;
        callback.channel.queryOrder(callback.activity, callback.roleInfo, callback.orderInfo,
                callback.payInfo, callback.orderId, callback.params, callback.payCallback);
    }
}
