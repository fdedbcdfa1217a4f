/*
 * Given to channelPayExtended as its pay callback. A success starts the order-status query through
 * retryPay, using the channel's getQueryOrderParams. A failure dismisses the loading dialog and
 * reports to the game. The activity, role, order and game callback come from the
 * CreateOrderCallback that made it, together with the server order id and response data.
 */
package com.lanrenia.sdk.market.core;

import android.app.Activity;

import com.lantero.common.PayCallback;
import com.lantero.common.data.IPayInfo;
import com.lanrenia.sdk.market.data.model.GameRoleInfo;
import com.lanrenia.sdk.market.data.model.OrderInfo;

import org.json.JSONObject;

class PayInfoCallback implements PayCallback {
    final CreateOrderCallback createOrderCallback;
    final String orderId;
    final JSONObject data;

    PayInfoCallback(CreateOrderCallback createOrderCallback, String orderId, JSONObject data) {
        this.createOrderCallback = createOrderCallback;
        this.orderId = orderId;
        this.data = data;
    }

    @Override
    public void onSuccess(IPayInfo iPayInfo) {
        BaseChannel channel = createOrderCallback.channel;
        Activity activity = createOrderCallback.activity;
        GameRoleInfo roleInfo = createOrderCallback.roleInfo;
        OrderInfo orderInfo = createOrderCallback.orderInfo;

        // The iPayInfo passed to this method, not the one CreateOrderCallback built, is what the
        // game later receives when the query succeeds.
        channel.retryPay(
            activity, roleInfo, orderInfo, iPayInfo, orderId,
            channel.getQueryOrderParams(activity, data, roleInfo, orderInfo, iPayInfo, orderId),
            createOrderCallback.callback
        );
    }

    @Override
    public void onFaild(int code, String message) {
        createOrderCallback.channel.loadingDialog.dismiss();
        createOrderCallback.callback.onFaild(code, message);
    }
}
