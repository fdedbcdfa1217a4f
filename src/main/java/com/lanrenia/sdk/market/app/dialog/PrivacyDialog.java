/*
 * Presents a non-cancelable privacy consent dialog whose description text embeds a clickable
 * agreement link. Refusing either ends the process or shows a toast, depending on the
 * "refuse_privacy_exit" channel switch in GameConfig. Agreeing dismisses the dialog and then calls
 * the listener passed to the constructor. Tapping the link opens WebActivity with the stored URL
 * as the "WEB_URL" extra, unless the URL is empty, "1" or "null", in which case a toast shows the
 * rejected value.
 */
package com.lanrenia.sdk.market.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrenia.sdk.market.app.WebActivity;
import com.lanrenia.sdk.market.startup.GameConfig;
import com.lanrenia.sdk.market.util.AppUtils;
import com.lanrenia.sdk.market.util.HtmlSpanUtils;

public class PrivacyDialog extends Dialog {
    private String url;

    private View.OnClickListener agreeListener;

    private PrivacyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * The url is not checked here; it is only validated when the link is tapped.
     */
    public PrivacyDialog(Context context, String url, View.OnClickListener agree) {
        this(context, AppUtils.getStyleRes("MixSDK_Dialog"));
        agreeListener = agree;
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppUtils.getLayoutRes("mix_dialog_privacy"));
        setCancelable(false);

        // 拒绝协议：按配置开关退出应用，否则提示需要同意
        findViewById(AppUtils.getIdRes("mix_tv_privacy_refuse")).setOnClickListener((v) -> {
            if (GameConfig.getInstance().isChannelSwitchOn("refuse_privacy_exit")) {
                System.exit(0);
            } else {
                Toast.makeText(getContext(), "需要同意协议才能继续游戏", Toast.LENGTH_SHORT).show();
            }
        });

        // 同意协议：关闭弹窗并回调
        findViewById(AppUtils.getIdRes("mix_tv_privacy_agree")).setOnClickListener(v -> {
            // The dialog is already dismissed when the callback runs.
            dismiss();
            agreeListener.onClick(v);
        });

        TextView describe = findViewById(AppUtils.getIdRes("mix_tv_privacy_describe"));
        describe.setText(HtmlSpanUtils.createColorLink("#F59A23",
                "请您在使用游戏前,务必仔细阅读、充分理解《服务及隐私政策协议》，当您点击同意按钮时，代表您已理解并同意签署协议。如您拒绝,将无法进入游戏。",
                "《服务及隐私政策协议》", (v) -> {
                    // TextUtils.isEmpty is checked first, so a null url never reaches equals; the
                    // literal strings "1" and "null" are also treated as missing, e.g. url "null"
                    // shows a toast instead of opening a page.
                    if (TextUtils.isEmpty(url) || url.equals("1") || url.equals("null")) {
                        Toast.makeText(getContext(), "隐私协议链接错误：" + url, Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(getContext(), WebActivity.class);
                        intent.putExtra("WEB_URL", url);
                        getContext().startActivity(intent);
                    }
                }));
        // Sets the background shown behind the link span while it is being pressed.
        describe.setHighlightColor(Color.parseColor("#FFFFFF"));
        // The link span only receives clicks when the TextView uses LinkMovementMethod.
        describe.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
