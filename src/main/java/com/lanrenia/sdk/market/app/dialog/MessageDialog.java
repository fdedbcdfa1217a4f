package com.lanrenia.sdk.market.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.lanrenia.sdk.market.util.AppUtils;

/****
 * 根据文字样式内容生成弹窗
 */
public class MessageDialog extends Dialog {
    private String title;
    private String content;

    private OnConfirmListener listener;

    private MessageDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public MessageDialog(Context context, String title, String content, OnConfirmListener listener) {
        this(context, AppUtils.getStyleRes("MixSDK_Dialog"));
        this.listener = listener;
        this.title = title;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppUtils.getLayoutRes("mix_dialog_float"));
        TextView titleText = findViewById(AppUtils.getIdRes("mix_dialog_float_title_tv"));
        TextView contentText = findViewById(AppUtils.getIdRes("mix_dialog_float_content_tv"));
        View noLongerTip = findViewById(AppUtils.getIdRes("mix_dialog_float_no_more_show_ll"));

        findViewById(AppUtils.getIdRes("mix_dialog_float_close_iv")).setOnClickListener((v) -> dismiss());

        titleText.setText(title);
        // Content is parsed twice so that markup arriving as escaped entities is decoded by the
        // first pass and rendered as styled text by the second. For example,
        // "&lt;b&gt;Hi&lt;/b&gt;" becomes "<b>Hi</b>" and then a bold "Hi".
        contentText.setText(Html.fromHtml(Html.fromHtml(content).toString()));

        // This only calls the listener. The dialog stays open unless the listener dismisses it.
        noLongerTip.setOnClickListener((v) -> listener.onConfirm());
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
