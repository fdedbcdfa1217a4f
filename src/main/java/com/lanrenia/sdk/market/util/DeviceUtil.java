package com.lanrenia.sdk.market.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceUtil {
    private static final String DEVICE_ID_KEY = "MIX_SDK_DEVICE_ID";

    /**
     * One id per install, made on first use and kept in Prefs.
     */
    public static String getDeviceId(Context context) {
        String id = Prefs.getString(context, DEVICE_ID_KEY, "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            Prefs.putString(context, DEVICE_ID_KEY, id);
        }
        return id;
    }
}
