/*
 * Activity callbacks the game forwards to the SDK. Calls tied to an activity receive the Activity,
 * while result, intent, configuration, permission and focus calls carry only their own arguments.
 * handIntent and onNewIntent are separate entries, and both take only an Intent.
 */
package com.lanrenia.sdk.market.channel;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * The game's activity forwards each of its lifecycle calls here.
 */
public interface LifecycleSdk {
    void onCreate(Activity activity);

    void onRestart(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Configuration newConfig);

    void handIntent(Intent intent);

    void onNewIntent(Intent intent);

    void onAttachedToWindow(Activity activity);

    void onDetachedFromWindow(Activity activity);

    /**
     * grantResults pairs with permissions index by index, as in
     * Activity.onRequestPermissionsResult.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onWindowFocusChanged(boolean hasFocus);
}
