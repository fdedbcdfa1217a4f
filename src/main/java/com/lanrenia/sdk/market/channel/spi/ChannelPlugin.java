package com.lanrenia.sdk.market.channel.spi;

import android.app.Activity;
import android.content.Context;

import com.lantero.common.InitCallback;
import com.lantero.common.SuccessCallback;
import com.lanrenia.sdk.market.data.model.GameRoleInfo;

/**
 * Channel initialization plugin SPI.
 */
public interface ChannelPlugin {

    /**
     * SdkConfig reads this once when it loads and caches it, so later changes to the returned
     * value are not seen.
     */
    String getChannel();

    /** Channel SDK initialization */
    void init(Activity activity, InitCallback callback);

    /** Called when the player chooses to update from the update dialog */
    void updateGame(Activity activity);

    /**
     * Called with the Activity as context once the update check passes; its success triggers the
     * install and init reports.
     */
    void getOaid(Context context, SuccessCallback callback);

    /** Update role info
     * @param activity the activity
     * @param gameRoleInfo the role info
     */
    void updateRoleInfo(Activity activity, GameRoleInfo gameRoleInfo);
}
