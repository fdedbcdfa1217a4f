package com.lanrenia.sdk.market.util;

import android.content.Context;

/**
 * Looks up the app's resources by name, so the SDK's code needs no R of its own.
 */
public class AppUtils {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    private static int getRes(String name, String type) {
        return appContext.getResources().getIdentifier(name, type, appContext.getPackageName());
    }

    public static int getLayoutRes(String name) {
        return getRes(name, "layout");
    }

    public static int getIdRes(String name) {
        return getRes(name, "id");
    }

    public static int getStyleRes(String name) {
        return getRes(name, "style");
    }
}
