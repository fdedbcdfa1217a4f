/*
 * Posted with a 3-second delay by PayStatusCallback when the channel asks for a delayed retry. It
 * reruns the order query with the same inputs the earlier query used, including the same params
 * map.
 */
package com.lanrenia.sdk.market.core;

class PayRetryRunnable implements Runnable {
    final PayStatusCallback statusCallback;

    PayRetryRunnable(PayStatusCallback statusCallback) {
        this.statusCallback = statusCallback;
    }

    @Override
    public void run() {
        BaseChannel channel = statusCallback.channel;
        channel.retryPay(
            statusCallback.activity,
            statusCallback.roleInfo,
            statusCallback.orderInfo,
            statusCallback.payInfo,
            statusCallback.orderId,
            statusCallback.params,
            statusCallback.callback
        );
    }
}
