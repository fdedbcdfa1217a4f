/*
 * Builds, without showing it, a loading dialog that can't be cancelled, using style and layout
 * resources looked up by name and owned by the given activity.
 */
package com.lanrenia.sdk.market.util;

import android.app.Activity;
import android.app.Dialog;

public class DialogUtil {

    public static Dialog createLoadingDialog(Activity activity) {
        Dialog dialog = new Dialog(activity, AppUtils.getStyleRes("MixSDK_Loading_Dialog"));
        dialog.setContentView(AppUtils.getLayoutRes("mix_dialog_loading"));
        dialog.setCancelable(false);
        dialog.setOwnerActivity(activity);
        return dialog;
    }
}
