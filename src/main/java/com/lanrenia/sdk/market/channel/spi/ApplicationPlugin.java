/*
 * Channel-side Application hooks: base-context attachment, then application creation, which ends
 * in InitApplicationCallback.onSuccess.
 */
package com.lanrenia.sdk.market.channel.spi;

import android.app.Application;
import android.content.Context;

import com.lantero.common.InitApplicationCallback;

public interface ApplicationPlugin {
    void attachBaseContext(Context base);

    void onApplicationCreate(Application application, InitApplicationCallback callback);
}
