/*
 * Handles each order-status response. Code 1 reports the pay result and succeeds, code -104 gets
 * one more query, and any other code fails. The channel's retryAllowed flag limits -104 to one
 * retry per pay: the first -104 clears it and queries again, and a second one fails. Every final
 * outcome sets the flag back to true and dismisses the loading dialog.
 */
package com.lanrenia.sdk.market.core;

import android.app.Activity;

import com.lantero.common.PayCallback;
import com.lantero.common.data.IPayInfo;
import com.lanrenia.sdk.market.data.model.GameRoleInfo;
import com.lanrenia.sdk.market.data.model.OrderInfo;
import com.lanrenia.sdk.market.net.ApiCallback;
import com.lanrenia.sdk.market.util.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class PayStatusCallback implements ApiCallback {
    final BaseChannel channel;
    final Activity activity;
    final GameRoleInfo roleInfo;
    final OrderInfo orderInfo;
    final String orderId;
    final PayCallback callback;
    final IPayInfo payInfo;
    final Map<String, Object> params;

    PayStatusCallback(BaseChannel channel, Activity activity, GameRoleInfo roleInfo, OrderInfo orderInfo, String orderId, PayCallback callback, IPayInfo payInfo, Map<String, Object> params) {
        this.channel = channel;
        this.activity = activity;
        this.roleInfo = roleInfo;
        this.orderInfo = orderInfo;
        this.orderId = orderId;
        this.callback = callback;
        this.payInfo = payInfo;
        this.params = params;
    }

    @Override
    public void onFailure(String url, Throwable t) {
        Logger.error(url + t);
        channel.loadingDialog.dismiss();
        // Reset here too, so that a network failure during the retry does not leave the next pay
        // without its retry.
        channel.retryAllowed = true;
        callback.onFaild(-1, "支付失败");
    }

    @Override
    public void onSuccess(String endpoint, Object body) {
        try {
            JSONObject root = new JSONObject(body.toString());
            int code = root.getInt("code");

            if (code == 1) {
                channel.loadingDialog.dismiss();
                channel.retryAllowed = true;
                CpsReporter.getInstance().reportPayResult(activity, roleInfo, orderInfo, orderId);
                callback.onSuccess(payInfo);
            } else if (code == -104) {
                // For example, a first -104 with the flag true clears it and queries again. A
                // second -104 then gives onFaild(-104, msg) and sets the flag back to true.
                if (channel.retryAllowed) {
                    channel.retryAllowed = false;
                    if (channel.shouldDelayRetry()) {
                        // Relies on mainHandler having been created by an earlier runOnMainThread
                        // call.
                        channel.mainHandler.postDelayed(new PayRetryRunnable(this), 3000L);
                    } else {
                        // The same params are reused, so the retry queries the same order id.
                        channel.retryPay(activity, roleInfo, orderInfo, payInfo, orderId, params, callback);
                    }
                } else {
                    channel.loadingDialog.dismiss();
                    channel.retryAllowed = true;
                    callback.onFaild(code, root.getString("msg"));
                }
            } else {
                channel.loadingDialog.dismiss();
                channel.retryAllowed = true;
                callback.onFaild(code, root.getString("msg"));
            }
        } catch (JSONException e) {
            // A body without code, or a failing response without msg, also ends here as (-1,
            // "支付失败").
            e.printStackTrace();
            channel.loadingDialog.dismiss();
            channel.retryAllowed = true;
            callback.onFaild(-1, "支付失败");
        }
    }
}
