/*
 * Shows a non-cancelable dialog with a message and an exit button that ends the process. The
 * dismiss listener and privacy URL fields are read by DismissClickListener and
 * PrivacyLinkClickListener in this package through static accessors, because the fields are
 * private.
 */
package com.lanrenia.sdk.market.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanrenia.sdk.market.util.AppUtils;

public class InterceptDialog extends Dialog {
    private String message = "";

    private View.OnClickListener dismissListener;
    private String privacyUrl;

    private InterceptDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public InterceptDialog(Context context, String message) {
        this(context, AppUtils.getStyleRes("MixSDK_Dialog"));
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppUtils.getLayoutRes("mix_dialog_intercept"));
        // Back presses and taps outside the dialog do not close it.
        setCancelable(false);

        TextView textView = findViewById(AppUtils.getIdRes("mix_intercept_tips_tv"));
        textView.setText(message);

        View exit = findViewById(AppUtils.getIdRes("mix_intercept_exit_tv"));
        // System.exit(0) ends the whole process, not just this dialog.
        exit.setOnClickListener(v -> System.exit(0));
    }

    /**
     * Package-level accessor used by DismissClickListener; PrivacyLinkClickListener reads
     * privacyUrl through the next accessor the same way.
     */
    static View.OnClickListener getDismissListener(InterceptDialog dialog) {
        return dialog.dismissListener;
    }

    static String getPrivacyUrl(InterceptDialog dialog) {
        return dialog.privacyUrl;
    }
}
