/*
 * Handles the create-order response for BaseChannel.pay. On code 1 it reads the server order id,
 * reports the pay start and hands the response data to channelPayExtended and, if that returns
 * true, to channelPay. A request failure, a code other than 1 or malformed JSON instead dismisses
 * the channel's shared loading dialog, which pay showed before sending, and reports failure to the
 * game's callback. The fields keep the pay call's inputs so that PayInfoCallback can read them
 * later when it starts the order query.
 */
package com.lanrenia.sdk.market.core;

import android.app.Activity;

import com.lantero.common.PayCallback;
import com.lantero.common.data.IPayInfo;
import com.lanrenia.sdk.market.data.model.GameRoleInfo;
import com.lanrenia.sdk.market.data.model.OrderInfo;
import com.lanrenia.sdk.market.net.ApiCallback;
import com.lanrenia.sdk.market.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class CreateOrderCallback implements ApiCallback {
    final BaseChannel channel;
    final PayCallback callback;
    final Activity activity;
    final GameRoleInfo roleInfo;
    final OrderInfo orderInfo;

    CreateOrderCallback(BaseChannel channel, PayCallback callback, Activity activity, GameRoleInfo roleInfo, OrderInfo orderInfo) {
        this.channel = channel;
        this.callback = callback;
        this.activity = activity;
        this.roleInfo = roleInfo;
        this.orderInfo = orderInfo;
    }

    @Override
    public void onFailure(String url, Throwable t) {
        channel.loadingDialog.dismiss();
        callback.onFaild(-2, "订单创建异常");
    }

    @Override
    public void onSuccess(String endpoint, Object body) {
        try {
            JSONObject root = new JSONObject(body.toString());
            int code = root.getInt("code");
            // The server's code is passed to the game unchanged along with its msg. For example, a
            // response with code 0 gives onFaild(0, msg).
            if (code != 1) {
                channel.loadingDialog.dismiss();
                callback.onFaild(code, root.getString("msg"));
                return;
            }

            JSONObject data = root.getJSONObject("data");
            String sOrderId = data.getString("orderId");
            CpsReporter.getInstance().reportPayStart(activity, roleInfo, orderInfo, sOrderId);

            IPayInfo iPayInfo = new IPayInfo(orderInfo.getProductID(), orderInfo.getCPOrderID(), orderInfo.getProductName());
            // Handed only to channelPayExtended. channelPay gets the game's callback directly, so
            // its success does not trigger the order query.
            PayCallback payCallback = new PayInfoCallback(this, sOrderId, data);

            if (channel.channelPayExtended(activity, data, roleInfo, orderInfo, iPayInfo, sOrderId, payCallback)) {
                channel.loadingDialog.dismiss();
                channel.channelPay(activity, data, roleInfo, orderInfo, callback);
            }
        } catch (JSONException e) {
            Logger.error(endpoint + e);
            e.printStackTrace();
            channel.loadingDialog.dismiss();
            callback.onFaild(-2, "订单创建异常，解析数据失败");
        }
    }
}
