/*
 * Holds the process's one MixSDKAPI, made lazily on the first getInstance call; all of its
 * behaviour comes from IMixSDK.
 */
package com.lanrenia.sdk.market.api;

import com.lanrenia.sdk.market.core.IMixSDK;

/**
 * The SDK's public face: the one IMixSDK that games call.
 */
public class MixSDKAPI extends IMixSDK {
    /**
     * volatile, so a thread that sees a non-null instance in the unlocked check also sees a fully
     * constructed object.
     */
    private static volatile MixSDKAPI instance;

    private MixSDKAPI() {
    }

    public static MixSDKAPI getInstance() {
        if (instance == null) {
            synchronized (MixSDKAPI.class) {
                // The second check under the lock stops two threads that both passed the first
                // check from each creating an instance.
                if (instance == null) {
                    instance = new MixSDKAPI();
                }
            }
        }
        return instance;
    }
}
