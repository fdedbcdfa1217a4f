/*
 * One payment call: the game passes the activity, the paying role and the order, and the outcome
 * arrives on PayCallback.
 */
package com.lanrenia.sdk.market.channel;

import android.app.Activity;

import com.lantero.common.PayCallback;
import com.lanrenia.sdk.market.data.model.GameRoleInfo;
import com.lanrenia.sdk.market.data.model.OrderInfo;

public interface PaySdk {
    void pay(Activity activity, GameRoleInfo gameRoleInfo, OrderInfo orderInfo, PayCallback callback);
}
