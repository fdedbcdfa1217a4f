/*
 * Channel-side lifecycle hooks covering the same fifteen methods as LifecycleSdk. Calls tied to an
 * activity get the Activity, and the others get only their own arguments.
 */
package com.lanrenia.sdk.market.channel.spi;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * The channel's side of the activity lifecycle.
 */
public interface ChannelActivity {
    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onAttachedToWindow(Activity activity);

    void onDetachedFromWindow(Activity activity);

    void onNewIntent(Intent intent);

    void onConfigurationChanged(Configuration newConfig);

    /**
     * grantResults pairs with permissions index by index, as in
     * Activity.onRequestPermissionsResult.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onWindowFocusChanged(boolean hasFocus);

    void handIntent(Intent intent);
}
