package com.lanrenia.sdk.market.channel;

import android.app.Application;
import android.content.Context;

import com.lantero.common.InitApplicationCallback;

/**
 * What the game's Application hands to the SDK.
 */
public interface ApplicationSdk {
    void attachBaseContext(Context base);

    void onApplicationCreate(Application application, InitApplicationCallback callback);
}
