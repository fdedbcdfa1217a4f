/*
 * Shows a floating icon over an activity and, when it is tapped, a message dialog built from the
 * "floatInfo" object of the channel config in GameConfig. The float is enabled only when an image
 * is present and the "float_show" channel switch is on. showFloatDelayed creates or re-shows the
 * view a second later, and the hide and destroy methods act only while the float is enabled.
 * Confirming the dialog removes the view and disables the float for the rest of the process.
 */
package com.lanrenia.sdk.market.startup;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.lanrenia.sdk.market.app.dialog.MessageDialog;
import com.lanrenia.sdk.market.app.view.FloatView;

import org.json.JSONObject;

public class FloatWindowManager {

    private static volatile FloatWindowManager instance;

    private MessageDialog floatDialog;
    private String floatTitle, floatContent;
    String floatImage;

    private boolean floatEnabled = false;

    FloatView floatView;

    private FloatWindowManager() {
    }

    public static FloatWindowManager getInstance() {
        if (instance == null) {
            synchronized (FloatWindowManager.class) {
                if (instance == null) {
                    instance = new FloatWindowManager();
                }
            }
        }
        // This reload runs on every call while no image is known, so a config fetched after the
        // first getInstance can still enable the float; once an image is loaded, the values are
        // not read again.
        if (TextUtils.isEmpty(instance.floatImage)) {
            instance.loadFloatInfo();
        }
        return instance;
    }

    private void loadFloatInfo() {
        JSONObject floatInfo = GameConfig.getInstance().getDataObject("floatInfo");
        try {
            floatTitle = floatInfo.getString("float_title");
            floatContent = floatInfo.getString("float_content");
            floatImage = floatInfo.getString("float_image");
        } catch (Exception e) {
            e.printStackTrace();
            floatTitle = "";
            floatContent = "";
        }
        floatEnabled = !TextUtils.isEmpty(floatImage) && GameConfig.getInstance().isChannelSwitchOn("float_show");
    }

    final void showDialog(Activity activity) {
        floatDialog = new MessageDialog(activity, floatTitle, floatContent, new MessageDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                dismissDialog();
                // destroyFloatView does nothing once floatEnabled is false, so the flag may only
                // be cleared after the view is removed.
                destroyFloatView();

                floatEnabled = false;
            }
        });
        floatDialog.show();
    }

    private void dismissDialog() {
        if (floatDialog == null) {
            return;
        }
        floatDialog.dismiss();
        floatDialog = null;
    }

    public void destroyFloatView() {
        if (!floatEnabled) {
            return;
        }
        if (floatView == null) {
            return;
        }
        floatView.remove();
        floatView = null;
    }

    public void hideFloatView() {
        if (!floatEnabled) {
            return;
        }
        if (floatView == null) {
            return;
        }
        floatView.hide();
    }

    public void showFloatDelayed(final Activity activity) {
        if (!floatEnabled) {
            return;
        }
        // The Handler binds to the calling thread's Looper, so this must be called from a thread
        // that has one, normally the UI thread; the runnable runs there after 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (floatView == null) {
                    floatView = new FloatView(activity, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDialog(activity);
                        }
                    });
                } else {
                    floatView.show();
                }

                if (!TextUtils.isEmpty(floatImage)) {
                    // Values that do not start with "http", such as ones beginning with "//", are
                    // given the "https:" scheme before loading.
                    floatView.setFloatIcon(floatImage.startsWith("http") ? floatImage : "https:" + floatImage);
                }
            }
        }, 1000);
    }
}
