/*
 * Channel start-up and identity: init reports through InitCallback, getChannel names the channel,
 * and setGameRoleInfo passes each role report in.
 */
package com.lanrenia.sdk.market.channel;

import android.app.Activity;

import com.lantero.common.ChannelLogoutCallback;
import com.lantero.common.InitCallback;
import com.lanrenia.sdk.market.data.model.GameRoleInfo;

/**
 * SDK init, the channel's name and the role reports.
 */
public interface ChannelSdk {
    void init(Activity activity, InitCallback callback);

    /**
     * This overload also registers the callback for logouts that the channel itself starts.
     */
    void init(Activity activity, InitCallback callback, ChannelLogoutCallback channellistener);

    void setChannelLogoutCallback(ChannelLogoutCallback channellistener);

    String getChannel();

    void setGameRoleInfo(GameRoleInfo gameRoleInfo);
}
