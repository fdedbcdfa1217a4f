package com.lantero.common;

/**
 * Told when the channel itself logs the user out, e.g. by an account switch in its own UI.
 */
public interface ChannelLogoutCallback {
    void channelLogout();
}
