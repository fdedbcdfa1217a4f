/*
 * Demonstrates the MixSDKAPI singleton from a single Activity. onCreate loads the layout, hides
 * the inner panel and initializes the SDK with an init callback and a channel-logout callback.
 * Button handlers drive login, payment, role reporting, logout, account deletion and exit. Shared
 * state is userInfo and the inner panel's visibility: a successful login sets the user and shows
 * the panel, and logout, deletion or channel logout clear both. Every lifecycle override calls
 * super and then forwards the event to the SDK. The back key goes through the SDK exit flow, which
 * reports the role and then ends the process.
 */
package com.lanrenia.sdk.market.demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantero.common.ChannelLogoutCallback;
import com.lantero.common.DeleteAccountCallback;
import com.lantero.common.ExitCallback;
import com.lantero.common.InitCallback;
import com.lantero.common.LoginCallback;
import com.lantero.common.LogoutCallback;
import com.lantero.common.PayCallback;
import com.lantero.common.data.IPayInfo;
import com.lantero.common.data.IUserInfo;
import com.lanrenia.sdk.market.api.MixSDKAPI;
import com.lanrenia.sdk.market.data.model.GameRoleInfo;
import com.lanrenia.sdk.market.data.model.OrderInfo;
import com.lanrenia.sdk.market.util.AppUtils;

/**
 * 单一Activity场景使用示例
 */
public class MainActivity extends Activity {

    /**
     * Log tag built from the class name; it is used only by the log line in onCreate.
     */
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * 内部登录、支付按钮
     */
    private ScrollView insideScrollView;

    /**
     * Shows the logged-in user's toString after a successful login; nothing in this class clears
     * it.
     */
    private TextView tipsText;

    /**
     * Holds the user from the last successful login, and is null before login and after logout,
     * account deletion or channel logout.
     */
    private IUserInfo userInfo;

    public void onLoginEvent(View view) {
        login();
    }

    public void onPaymentEvent(View view) {
        // The channel string picks a test product ID and amount for the order. For example, "yyb"
        // pays product "test01" with amount 10, and any channel not matched here falls back to
        // product "1" with amount 1. Each getChannel call is made again per comparison.
        if (MixSDKAPI.getInstance().getChannel().equals("huawei")) {
            pay("axmqyz.12.0.1", 100);
        } else if (MixSDKAPI.getInstance().getChannel().equals("testhuawei")) {
            pay("100", 100);
        } else if (MixSDKAPI.getInstance().getChannel().equals("yiyuan") || MixSDKAPI.getInstance().getChannel().equals("ninenineoneseven")
                || MixSDKAPI.getInstance().getChannel().equals("gamefan") || MixSDKAPI.getInstance().getChannel().equals("btgo")
                || MixSDKAPI.getInstance().getChannel().equals("chudian") || MixSDKAPI.getInstance().getChannel().equals("tzoo")
                || MixSDKAPI.getInstance().getChannel().equals("manba") || MixSDKAPI.getInstance().getChannel().equals("lizi")
                || MixSDKAPI.getInstance().getChannel().equals("zixia") || MixSDKAPI.getInstance().getChannel().equals("wanka")) {
            pay("1", 100);
        } else if (MixSDKAPI.getInstance().getChannel().equals("yyb")) {
            pay("test01", 10);
        } else if (MixSDKAPI.getInstance().getChannel().equals("bilibili")) {
            pay("88001", 100);
        } else {
            pay("1", 1);
        }
    }

    /**
     * All role events send the same fixed role data and differ only in the type: 1 here, 2 for
     * upgrade, 3 for entering the game, and 4 from exitApp.
     */
    public void onCreateRoleEvent(View view) {
        uploadRoleInfo(1);
    }

    public void onRoleUpgradeEvent(View view) {
        uploadRoleInfo(2);
    }

    public void onEnterGameEvent(View view) {
        uploadRoleInfo(3);
    }

    public void onRemoveAccountEvent(View view) {
        // On success this resets the same state as logout, dropping the user and hiding the inner
        // panel. On failure only a toast shows the code and message, and the state is kept.
        MixSDKAPI.getInstance().deleteAccount(this, null, new DeleteAccountCallback() {
            @Override
            public void onSuccess() {
                showToast("注销成功");
                userInfo = null;
                insideScrollView.setVisibility(View.GONE);
            }

            @Override
            public void onFailed(int code, String msg) {
                showToast("注销失败 code=" + code + ", msg=" + msg);
            }
        });
    }

    public void onLogoutEvent(View view) {
        // Only success clears the user and hides the panel; a failed logout leaves the logged-in
        // state unchanged and toasts the message.
        MixSDKAPI.getInstance().logout(new LogoutCallback() {

            @Override
            public void onSuccess() {
                userInfo = null;
                insideScrollView.setVisibility(View.GONE);
            }

            @Override
            public void onFailed(int code, String msg) {
                showToast(msg);
            }
        });
    }

    /**
     * 版本按钮点击事件
     */
    public void onVersionEvent(View view) {
        showToast("MixSDK版本号:131\nMixSDK版本名:1.3.1");
    }

    /**
     * 兼容自定义金额支付
     */
    public void onCustomizePaymentEvent(View view) {
        // The amount field limits input through AmountInputFilter, and its hint gives the unit as
        // fen (分), the same unit passed to pay.
        final EditText amountEdit = new EditText(this);
        amountEdit.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
        amountEdit.setFilters(new InputFilter[]{new AmountInputFilter()});
        amountEdit.setHint("金额（分）");

        final EditText productIdEdit = new EditText(this);
        productIdEdit.setHint("商品ID");

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(productIdEdit, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.addView(amountEdit, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("输入金额,单位：分")
                .setView(linearLayout)
                .setNegativeButton("取消", null);
        // Runs when the confirm button is pressed. Both fields are read only at that moment, and
        // the product ID is passed exactly as typed, even if empty.
        builder.setPositiveButton("确定", (dialog, which) -> {
            String amount = amountEdit.getText().toString();
            // Empty amount text is refused with a toast and no payment starts. Otherwise the text
            // is parsed as a whole number, so "600" becomes an order amount of 600.
            if (TextUtils.isEmpty(amount)) {
                showToast("请输入正确金额");
                return;
            }
            int amountInt = Integer.parseInt(amount);
            pay(productIdEdit.getText().toString(), amountInt);
        });
        builder.show();
    }

    public void onExitEvent(View view) {
        exitApp();
    }

    /**
     * The role report with type 4 is sent before System.exit, and only once the SDK signals
     * exitFinish. Nothing placed after System.exit would run, because the process ends there.
     */
    private void exitApp() {
        MixSDKAPI.getInstance().exit(new ExitCallback() {
            @Override
            public void exitFinish() {
                uploadRoleInfo(4);
                System.exit(0);
            }
        });
    }

    /**
     * On success the user is shown in tipsText, stored in userInfo, and the inner panel becomes
     * visible. On failure only a toast appears, and the panel stays as it was.
     */
    private void login() {
        MixSDKAPI.getInstance().login(new LoginCallback() {
            @Override
            public void onSuccess(IUserInfo user) {
                tipsText.setText(user.toString());
                showToast("登录成功" + user);
                userInfo = user;
                insideScrollView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFaild(int code, String msg) {
                showToast("登录失败:" + code + ", " + msg);
            }
        });
    }

    /**
     * Builds a fixed demo role (level 10) and an order with a fixed CP order ID; only the product
     * ID and amount come from the caller. The order is shown in a toast before the SDK pay call,
     * and the result arrives through PayCallback.
     */
    private void pay(String productID, int amount) {
        GameRoleInfo gameRoleInfo = new GameRoleInfo();
        gameRoleInfo.setServerID("1");
        gameRoleInfo.setServerName("这是我的服务器名称");
        gameRoleInfo.setGameRoleName("这是我的角色名称");
        gameRoleInfo.setGameRoleID("10101");
        gameRoleInfo.setGameRoleLevel(10);
        gameRoleInfo.setnGameRolePower(38L);
        gameRoleInfo.setChapter("demo测试，暂无关卡");
        gameRoleInfo.setGameRoleCTime(1456789000L);

        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setCPOrderID("游戏方订单ID");
        orderInfo.setProductID(productID);
        orderInfo.setProductName("屠龙宝刀");
        orderInfo.setProductDesc("屠龙宝刀使用说明");
        orderInfo.setAmount(amount);

        showToast("订单信息：" + orderInfo.toString());
        MixSDKAPI.getInstance().pay(this, gameRoleInfo, orderInfo, new PayCallback() {
            @Override
            public void onSuccess(IPayInfo payInfo) {
                showToast("支付成功，返回结果：" + payInfo);
            }

            @Override
            public void onFaild(int code, String msg) {
                showToast("支付失败，返回结果：code " + code + ", " + msg);
            }
        });
    }

    /**
     * 上传角色信息
     */
    private void uploadRoleInfo(int type) {
        // Uses the same fixed role as pay except that the level is 15, plus the caller's type. The
        // info is handed to setGameRoleInfo and then echoed in a toast.
        GameRoleInfo info = new GameRoleInfo();
        info.setServerID("1");
        info.setServerName("这是我的服务器名称");
        info.setGameRoleName("这是我的角色名称");
        info.setGameRoleID("10101");
        info.setGameRoleLevel(15);
        info.setnGameRolePower(38L);
        info.setChapter("demo测试，暂无关卡");
        info.setGameRoleCTime(1456789000L);
        info.setType(type);

        MixSDKAPI.getInstance().setGameRoleInfo(info);

        showToast("上报信息：" + info.toString());
    }

    private void showToast(String msg) {
        // A short toast placed at the bottom edge; all result and status messages in this class go
        // through here.
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();
    }

    /*********************** 渠道SDK生命周期回调 START ***********************/
    @Override
    public void onDetachedFromWindow() {
        // Every override in this block calls super first and then forwards to the SDK, passing
        // this Activity or the event's own arguments.
        super.onDetachedFromWindow();
        MixSDKAPI.getInstance().onDetachedFromWindow(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        MixSDKAPI.getInstance().onAttachedToWindow(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MixSDKAPI.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MixSDKAPI.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        MixSDKAPI.getInstance().onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MixSDKAPI.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        MixSDKAPI.getInstance().onRestart(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MixSDKAPI.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MixSDKAPI.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MixSDKAPI.getInstance().onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MixSDKAPI.getInstance().onDestroy(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        MixSDKAPI.getInstance().onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MixSDKAPI.getInstance().onStop(this);
    }
    /*********************** 渠道SDK生命周期回调 END ***********************/

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming KEYCODE_BACK by returning true skips the default back handling and routes back
        // presses into the SDK exit flow; other keys go to the default handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitApp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 加载原游戏View
        setContentView(AppUtils.getLayoutRes("demo_activity_main"));
        // Views are looked up by resource name through AppUtils rather than through the R
        // constants. The outer button area is shown, and the inner panel stays hidden until login
        // succeeds.
        LinearLayout llParentContent = findViewById(AppUtils.getIdRes("demo_ll_external"));
        llParentContent.setVisibility(View.VISIBLE);
        insideScrollView = findViewById(AppUtils.getIdRes("demo_sv_inside"));
        insideScrollView.setVisibility(View.GONE);
        tipsText = findViewById(AppUtils.getIdRes("demo_tv_tips"));

        Log.i(TAG, "onCreate: 2222222222222222222222");
        // 初始化SDK
        MixSDKAPI.getInstance().init(this, new InitCallback() {
            @Override
            public void onSuccess() {
                showToast("Activity初始化成功");
            }

            @Override
            public void onFaild(int code, String msg) {
                showToast(code + " " + msg);
            }
        }, new ChannelLogoutCallback() {
            @Override
            public void channelLogout() {
                // A logout triggered from the channel SDK's floating ball clears the same state as
                // a normal logout, then starts login again at once.
                showToast("渠道SDK悬浮球退出登录");
                userInfo = null;
                insideScrollView.setVisibility(View.GONE);
                // 重新登录
                login();
            }
        });
    }
}
