/*
 * A dialog click handler that starts a new payment attempt for an order it captured when it was
 * built. It passes the captured objects to JiuyouChannel.retryPay and ignores which button was
 * pressed.
 */
package com.lanrenia.sdk.market.core;

import android.app.Activity;
import android.content.DialogInterface;

import com.lantero.common.PayCallback;
import com.lantero.common.data.IPayInfo;
import com.lanrenia.sdk.market.data.model.GameRoleInfo;
import com.lanrenia.sdk.market.data.model.OrderInfo;

import java.util.HashMap;
import java.util.Map;

class PayConfirmListener implements DialogInterface.OnClickListener {
    final String orderId;
    final GameRoleInfo roleInfo;
    final Activity activity;
    final OrderInfo orderInfo;
    final PayCallback callback;
    final JiuyouChannel channel;

    PayConfirmListener(JiuyouChannel channel, String orderId, GameRoleInfo roleInfo, Activity activity, OrderInfo orderInfo, PayCallback callback) {
        this.channel = channel;
        this.orderId = orderId;
        this.roleInfo = roleInfo;
        this.activity = activity;
        this.orderInfo = orderInfo;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Minimal order response holding only the order id and the user id.
        Map<String, Object> orderResponse = new HashMap<>();
        orderResponse.put("orderId", orderId);
        orderResponse.put("uid", roleInfo.getUserId());

        // The pay info is rebuilt from orderInfo with an empty fourth argument, and the same
        // callback receives the result.
        channel.retryPay(activity, roleInfo, orderInfo, new IPayInfo(orderInfo.getProductID(), orderInfo.getCPOrderID(),
                orderInfo.getProductName(), ""), orderId, orderResponse, callback);
    }
}
