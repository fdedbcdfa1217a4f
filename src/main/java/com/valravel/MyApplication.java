/*
 * Application class that only runs MixSDKApplication's onCreate and adds nothing of its own.
 */
package com.valravel;

import com.lanrenia.sdk.MixSDKApplication;

public class MyApplication extends MixSDKApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
