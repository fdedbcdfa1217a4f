/*
 * Shows a non-cancelable update prompt: the close button kills the app's own process, and the
 * update button passes its click to the listener given to the constructor.
 */
package com.lanrenia.sdk.market.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Process;
import android.view.View;

import com.lanrenia.sdk.market.util.AppUtils;

public class UpdateDialog extends Dialog {
    private View.OnClickListener updateListener;

    private UpdateDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public UpdateDialog(Context context, View.OnClickListener listener) {
        this(context, AppUtils.getStyleRes("MixSDK_Dialog"));
        this.updateListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppUtils.getLayoutRes("mix_dialog_update"));
        setCancelable(false);

        findViewById(AppUtils.getIdRes("mix_dialog_update_close_btn")).setOnClickListener(
                (v) -> Process.killProcess(Process.myPid()));

        // The dialog is not dismissed here; it stays open unless the listener closes it.
        findViewById(AppUtils.getIdRes("mix_dialog_update_btn")).setOnClickListener(v ->
                updateListener.onClick(v));
    }
}
