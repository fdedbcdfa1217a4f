/*
 * Click handler that opens the privacy URL stored on an InterceptDialog in WebActivity as the
 * "WEB_URL" extra, or shows a toast naming the value when it is empty, "1" or "null".
 */
package com.lanrenia.sdk.market.app.dialog;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lanrenia.sdk.market.app.WebActivity;

class PrivacyLinkClickListener implements View.OnClickListener {
    final InterceptDialog dialog;

    PrivacyLinkClickListener(InterceptDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The getter is read again for each check; isEmpty comes first, so a null URL
        // short-circuits before any equals call.
        if (TextUtils.isEmpty(InterceptDialog.getPrivacyUrl(dialog))
                || InterceptDialog.getPrivacyUrl(dialog).equals("1")
                || InterceptDialog.getPrivacyUrl(dialog).equals("null")) {
            Toast.makeText(dialog.getContext(), "隐私协议链接错误：" + InterceptDialog.getPrivacyUrl(dialog), Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(dialog.getContext(), WebActivity.class);
            intent.putExtra("WEB_URL", InterceptDialog.getPrivacyUrl(dialog));
            dialog.getContext().startActivity(intent);
        }
    }
}
