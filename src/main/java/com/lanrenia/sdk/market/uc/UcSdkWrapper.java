/*
 * Adapts UCGameSdk to the host's callback interfaces. Each public method stores the caller's
 * callback in a static field and then calls the matching UCGameSdk operation. Results arrive later
 * through eventReceiver, whose @Subscribe handlers read those static fields and forward success or
 * failure. Only init registers eventReceiver and destroy unregisters it, so events are delivered
 * only between those two calls. Exceptions thrown synchronously by login, logout, pay and init
 * become failure callbacks with code -2, while event-driven failures use -1. Because the callbacks
 * are static, a later call replaces the callback stored by an earlier one on any instance.
 */
package com.lanrenia.sdk.market.uc;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.lantero.common.ExitCallback;
import com.lantero.common.InitCallback;
import com.lantero.common.LoginCallback;
import com.lantero.common.LogoutCallback;
import com.lantero.common.PayCallback;
import com.lantero.common.SDKYXCallback;
import com.lantero.common.data.IPayInfo;
import com.lantero.common.data.IUserInfo;

/**
 * UC SDK 接入封装
 */
public class UcSdkWrapper {


  private static final String TAG = "UcApi";

  /**
   * callbacks for the upper level
   */
  private static InitCallback initCallback;
  private static LoginCallback loginCallback;
  private static PayCallback payCallback;
  private static LogoutCallback logoutCallback;
  private static ExitCallback exitCallback;
  /**
   * Order data from the latest pay call; it is handed back unchanged to payCallback.onSuccess.
   */
  private static IPayInfo payInfo;

  /**
   * the sdk should specify the callback function of each api in subscribe model.
   */
  private final SDKEventReceiver eventReceiver = new SDKEventReceiver() {
    // Each handler is invoked for the event id given in its @Subscribe annotation rather than by
    // this class.
    @Subscribe(event = 1)
    private void onInitSuccess() {

      // This null check is needed because init registers the receiver before it assigns
      // initCallback.
      if (UcSdkWrapper.initCallback != null) {
        UcSdkWrapper.initCallback.onSuccess();
      }
    }

    @Subscribe(event = 2)
    private void onInitFailed(String msg) {
      if (UcSdkWrapper.initCallback != null) {
        UcSdkWrapper.initCallback.onFaild(-1, "初始化失败:" + msg);
      }
    }

    @Subscribe(event = 5)
    private void onLoginFailed(String msg) {
      loginCallback.onFaild(-1, "登录失败：" + msg);
    }

    @Subscribe(event = 4)
    private void onLoginSuccess(String sid) {
      // Only the sid is passed on; the first two IUserInfo fields are left empty.
      loginCallback.onSuccess(new IUserInfo("", "", sid));
    }

    // Event 16 is accepted and ignored.
    @Subscribe(event = 16)
    private void onNoop() {

    }

    @Subscribe(event = 13)
    private void onLogoutSuccess() {
      Log.d(TAG, "onLogoutSucc() called");
      logoutCallback.onSuccess();
    }

    @Subscribe(event = 14)
    private void onLogoutFailed() {
      Log.d(TAG, "onLogoutFailed() called");
      logoutCallback.onFailed(-1, "退出账号失败");
    }

    @Subscribe(event = 15)
    private void onExitFinish() {
      exitCallback.exitFinish();
    }

    @Subscribe(event = 8)
    private void onPaySuccess(OrderInfo orderInfo) {
      // A null OrderInfo is reported as a failure with -1; otherwise the stored payInfo, not the
      // OrderInfo, is passed to onSuccess.
      if (orderInfo != null) {
        payCallback.onSuccess(payInfo);
      } else {
        payCallback.onFaild(-1, "支付失败");
      }
    }

    /**
     * 切换账号：通知渠道登出
     */
    @Subscribe(event = 23)
    private void onAccountSwitch(String sid) {
      Log.d(TAG, "onAccountSwitchRequest() called with: sid = [" + sid + "]");
      // The switch is not handled here; the host is asked to log out through the channel logout
      // callback held by SDKYXCallback.
      SDKYXCallback.getInstance().getChannelLogoutCallback().channelLogout();
    }

    /**
     * 本订单日志功能描述：输出订单信息日志
     */
    @Subscribe(event = 7)
    private void onOrderLog(OrderInfo orderInfo) {

      // This handler only logs, and the four fields are concatenated with no separator between
      // them.
      if (orderInfo != null) {
        Log.e(TAG,
                String.format("'orderId':'%s'", orderInfo.getOrderId()) +
                        String.format("'orderAmount':'%s'", orderInfo.getOrderAmount()) +
                        String.format("'payWay':'%s'", orderInfo.getPayWay()) +
                        String.format("'payWayName':'%s'", orderInfo.getPayWayName())
        );
      }
    }

  };


  public void exit(Activity activity, ExitCallback exitCallback) {
    UcSdkWrapper.exitCallback = exitCallback;
    try {
      // The exit result normally arrives through the handler that calls exitFinish; for the two
      // caught exceptions, exitFinish is called at once so the caller still gets it.
      UCGameSdk.defaultSdk().exit(activity, null);
    } catch (AliNotInitException | AliLackActivityException e) {
      exitCallback.exitFinish();
    }
  }


  /**
   * UC初始化
   */
  public void init(Activity activity, int mUCgameID, InitCallback initCallback) {
    // The receiver is registered before initSdk so that the init success or failure events can
    // reach it.
    UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiver);
    UcSdkWrapper.initCallback = initCallback;

    ParamInfo gameParamInfo = new ParamInfo();
    gameParamInfo.setGameId(mUCgameID); // 游戏GameId
    // Only SCREEN_ORIENTATION_LANDSCAPE maps to landscape; every other value, including
    // sensor-landscape or unspecified, maps to portrait.
    gameParamInfo.setOrientation(
            activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    ? UCOrientation.LANDSCAPE : UCOrientation.PORTRAIT);

    SDKParams sdkParams = new SDKParams();
    // 游戏参数
    sdkParams.put("gameParams", gameParamInfo);
    sdkParams.put("game_had_request_permission", true);

    //对SDK进行初始化
    try {
      UCGameSdk.defaultSdk().initSdk(activity, sdkParams);
    } catch (AliLackActivityException e) {
      e.printStackTrace();
      // A synchronous init failure is reported with -2, which distinguishes it from the -1 of the
      // event-driven failure.
      UcSdkWrapper.initCallback.onFaild(-2, "初始化异常");
    }
  }

  /**
   * UC登录
   */
  public void login(Activity activity, LoginCallback loginCallback) {
    UcSdkWrapper.loginCallback = loginCallback;
    try {
      // The outcome normally arrives later through the login event handlers; only the two thrown
      // cases are reported directly here.
      UCGameSdk.defaultSdk().login(activity, null);
    } catch (AliNotInitException e) {
      loginCallback.onFaild(-2, "初始化异常");
    } catch (AliLackActivityException e) {
      loginCallback.onFaild(-2, "activity为空");
    }
  }

  /**
   * UC登出
   */
  public void logout(Activity activity, LogoutCallback logoutCallback) {
    UcSdkWrapper.logoutCallback = logoutCallback;
    try {
      UCGameSdk.defaultSdk().logout(activity, null);
    } catch (AliNotInitException e) {
      UcSdkWrapper.logoutCallback.onFailed(-2, "未初始化或正在初始化时");
    } catch (AliLackActivityException e) {
      UcSdkWrapper.logoutCallback.onFailed(-2, "activity为空");
    }
  }

  /**
   * 注销SDK事件接收器
   */
  public void destroy() {
    UCGameSdk.defaultSdk().unregisterSDKEventReceiver(eventReceiver);
  }

  /**
   * UC支付
   */
  public void pay(Activity activity, SDKParams sdkParams, IPayInfo info,
                  PayCallback payCallback) {
    UcSdkWrapper.payCallback = payCallback;
    // payInfo is stored before the SDK call so that onPaySuccess can return it.
    payInfo = info;
    try {
      UCGameSdk.defaultSdk().pay(activity, sdkParams);
    } catch (IllegalArgumentException ex) {
      payCallback.onFaild(-2, "传\u2f0a参数错误异常");
    } catch (AliNotInitException ex) {
      payCallback.onFaild(-2, "未初始化或正在初始化时");
    } catch (AliLackActivityException ex) {
      payCallback.onFaild(-2, "activity为空");
    }
  }

  /**
   * 角色信息提交
   */
  public void submitRoleData(Activity activity, SDKParams sdkParams) {
    try {
      // Role data has no callback, so failures are only logged and the caller receives no signal.
      UCGameSdk.defaultSdk().submitRoleData(activity, sdkParams);
    } catch (IllegalArgumentException e) {
      Log.e(TAG, "参数错误异常处理：" + e.getLocalizedMessage());
    } catch (AliNotInitException e) {
      Log.e(TAG, "未初始化或正在初始化时：" + e.getLocalizedMessage());
    } catch (AliLackActivityException e) {
      Log.e(TAG, "activity为空：" + e.getLocalizedMessage());
    }
  }

}
