/*
 * Hands the Application's two earliest hooks to the MixSDKAPI singleton in order:
 * attachBaseContext with the raw context first, then onCreate with the Application and a callback
 * that only logs success.
 */
package com.lanrenia.sdk;

import android.app.Application;
import android.content.Context;

import com.lanrenia.sdk.market.api.MixSDKAPI;
import com.lanrenia.sdk.market.util.Logger;

/**
 * The game's Application: it starts the SDK's framework and the channel.
 */
public class MixSDKApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super, so the base context is already attached when the SDK receives it.
        MixSDKAPI.getInstance().attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MixSDKAPI.getInstance().onApplicationCreate(this, () -> Logger.info("onApplicationCreate success"));
    }
}
