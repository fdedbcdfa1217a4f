package com.lanrenia.sdk.market.util;

import android.content.Context;

/**
 * Values the market stores for the game, such as its key; empty when none is stored.
 */
public class MarketStorage {

    public static String readString(Context context, String key) {
        return Prefs.getString(context, key, "");
    }
}
