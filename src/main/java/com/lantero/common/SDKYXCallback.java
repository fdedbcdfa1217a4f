/*
 * Singleton created eagerly that stores one ChannelLogoutCallback for the whole process. Setting
 * it replaces the previous callback, and the getter returns null until a callback has been set.
 */
package com.lantero.common;

/**
 * Process-wide holder of the game's channel-logout callback.
 */
public class SDKYXCallback {
    private static final SDKYXCallback instance = new SDKYXCallback();
    private ChannelLogoutCallback channelLogoutCallback;

    private SDKYXCallback() {
    }

    public static SDKYXCallback getInstance() {
        return instance;
    }

    public ChannelLogoutCallback getChannelLogoutCallback() {
        return channelLogoutCallback;
    }

    public void setChannelLogoutCallback(ChannelLogoutCallback channelLogoutCallback) {
        this.channelLogoutCallback = channelLogoutCallback;
    }
}
