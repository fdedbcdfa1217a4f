/*
 * Click handler tied to an InterceptDialog that dismisses the dialog first and then passes the
 * same click to that dialog's stored dismiss listener.
 */
package com.lanrenia.sdk.market.app.dialog;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final InterceptDialog dialog;

    DismissClickListener(InterceptDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        InterceptDialog.getDismissListener(dialog).onClick(v);
    }
}
