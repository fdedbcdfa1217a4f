/*
 * Bridges a Unity game to MixSDKAPI. Unity passes a JSON command to UnityCallPlatform, which runs
 * login, logout, exit, account deletion, payment or role reporting on the UI thread. Each
 * asynchronous result goes back to Unity as text through PlatformCallUnity. InitSDK must be called
 * first, because the shared m_Activity is only set once initialization reports a result. The
 * remaining methods pass the host activity's lifecycle events on to the SDK.
 */
package com.valravel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.lantero.common.ChannelLogoutCallback;
import com.lantero.common.DeleteAccountCallback;
import com.lantero.common.ExitCallback;
import com.lantero.common.InitCallback;
import com.lantero.common.LoginCallback;
import com.lantero.common.LogoutCallback;
import com.lantero.common.PayCallback;
import com.lantero.common.data.IPayInfo;
import com.lantero.common.data.IUserInfo;
import com.unity3d.player.UnityPlayer;
import com.lanrenia.sdk.market.api.MixSDKAPI;
import com.lanrenia.sdk.market.data.model.GameRoleInfo;
import com.lanrenia.sdk.market.data.model.OrderInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PlatformBridge {

	/**
	 * Used for UI-thread posting, payment and deletion; it stays null until OnInitSDKResult stores
	 * it, so any command other than "Channel" depends on initialization having reported first.
	 */
	private static Activity m_Activity;

	/**
	 * The third callback handles a logout the channel starts on its own; it sends Unity
	 * "logout|0", the same message as a requested logout that succeeds.
	 */
	public static void InitSDK(final Activity activity) {

		MixSDKAPI.getInstance().init(activity, new InitCallback() {
			@Override
			public void onFaild(int i, String s) {
				Log.d("LCL", "CustomUnityPlayerActivity onCreate 没有同意隐私政策");
				// This must run before the next line, which posts through m_Activity and would
				// find it null on a first failed init.
				OnInitSDKResult(activity,false);
				m_Activity.runOnUiThread(() -> {
					// The dialog cannot be dismissed: retry calls InitSDK again with the same
					// activity, and exit finishes the activity and ends the process.
					new AlertDialog.Builder(activity).setTitle("")
							.setMessage("SDK初始化失败，请检查您的网络连接或尝试重启游戏。").setCancelable(false)
							.setPositiveButton("重试", (dialog, which) -> {
								InitSDK(activity);
							}).setNegativeButton("退出", (dialog, which) -> {
						m_Activity.finish();
						System.exit(0);
					}).show();
				});
			}

			@Override
			public void onSuccess() {
				Log.d("LCL", "CustomUnityPlayerActivity onCreate  初始化成功（已同意隐私协议）");
				OnInitSDKResult(activity, true);
			}
		}, new ChannelLogoutCallback() {
			@Override
			public void channelLogout() {
				String tmpstr = "logout|0";
				PlatformCallUnity(tmpstr);
			}
		});
	}

	/**
	 * The argument must be a JSON object such as {"cmd":"login"}, since the parsed result is cast
	 * to Map.
	 */
	private static Map MakeMap(String str) {
		Object obj = JSON.parse(str);
		return (Map)obj;
	}

	/**
	 * Map.getOrDefault exists only from API 24, so older devices use containsKey and get instead.
	 * Every caller casts the result to String, so values must arrive as JSON strings, e.g.
	 * "Price":"6.00" rather than 6.
	 */
	private static Object MapGetValve(Map map, String param, Object default_value) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			return map.getOrDefault(param, default_value);
		}
		else
		{
			if (map.containsKey(param)) {
				return map.get(param);
			}
			else {
				return default_value;
			}
		}
	}

	/**
	 * Builds the role and the order from the map, putting a fixed placeholder in place of each
	 * absent key, then starts payment through SDK_Pay.
	 */
	private static void OnBuy(Map map) {

		GameRoleInfo gameRoleInfo = new GameRoleInfo();
		gameRoleInfo.setServerID((String)MapGetValve(map, "ServerID", "2"));
		gameRoleInfo.setServerName((String)MapGetValve(map, "ServerName", "火星服务器"));
		gameRoleInfo.setServerStartTime(Long.parseLong((String)MapGetValve(map, "ServerStartTime", "0"))); //服务器开服时间
		gameRoleInfo.setGameRoleName((String)MapGetValve(map, "GameRoleName", "裁决之剑"));
		gameRoleInfo.setGameRoleID((String)MapGetValve(map, "GameRoleID", "10101"));
		gameRoleInfo.setGameRoleLevel(Integer.parseInt((String)MapGetValve(map, "GameRoleLevel", "12")));
		gameRoleInfo.setVipLevel(Integer.parseInt((String)MapGetValve(map, "VipLevel", "12")));
		gameRoleInfo.setPartyName((String)MapGetValve(map, "PartyName", "公会名字"));
		gameRoleInfo.setGameRoleCTime(Long.parseLong((String)MapGetValve(map, "CreateRoleTime", "0"))); //角色创建时间

		OrderInfo orderInfo = new OrderInfo();
		orderInfo.setCPOrderID((String)MapGetValve(map, "cPOrderID", "0")); // CP 订单号
		orderInfo.setProductID((String)MapGetValve(map, "ProductID", "0000000")); //商品 ID
		orderInfo.setProductName((String)MapGetValve(map, "ProductName", "60元宝"));
		orderInfo.setProductDesc((String)MapGetValve(map, "ProductDesc", "商品描述"));
		orderInfo.setPrice(Double.parseDouble((String)MapGetValve(map, "Price", "6.00")));
		// The amount is multiplied by 100, so "Amount":"1" is passed on as 100 and "3" as 300.
		orderInfo.setAmount(Integer.parseInt((String)MapGetValve(map, "Amount", "1")) *100);
		orderInfo.setExchangeRate(Integer.parseInt((String)MapGetValve(map, "ExchangeRate", "12"))); //元宝的兑换比例
		orderInfo.setCurrencyCode((String)MapGetValve(map, "CurrencyCode", "CNY"));
		orderInfo.setExtrasParams((String)MapGetValve(map, "ExtrasParams", "透传参数"));
		SDK_Pay(m_Activity, gameRoleInfo, orderInfo);

		Log.d("LCL", "OnBuy:" + map.toString());
	}

	/**
	 * Stores the activity whether initialization succeeded or failed.
	 */
	public static void OnInitSDKResult(Activity activity, boolean result) {
		m_Activity = activity;
	}

	/**
	 * UnitySendMessage targets the Unity object PlatformCallbackRecevier and its method
	 * OnReceivePlatformMessage, so both names must match the scene exactly. Messages take the form
	 * kind|code, optionally followed by +details.
	 */
	private static void PlatformCallUnity(String message) {
		Log.d("LCL", "PlatformCallUnity:" + message);
		UnityPlayer.UnitySendMessage("PlatformCallbackRecevier", "OnReceivePlatformMessage", message);
	}

	/**
	 * Fills the same role fields as OnBuy and reports them with iType, which UnityCallPlatform
	 * sets to 1 for CREATE, 2 for UPGRADE and 3 for START.
	 */
	private static void RoleInfoReport(int iType, Map map) { //上传角色信息(进游戏,创角,升级)
		GameRoleInfo gameRoleInfo = new GameRoleInfo();
		gameRoleInfo.setServerID((String)MapGetValve(map, "ServerID", "2"));
		gameRoleInfo.setServerName((String)MapGetValve(map, "ServerName", "火星服务器"));
		gameRoleInfo.setServerStartTime(Long.parseLong((String)MapGetValve(map, "ServerStartTime", "0"))); //服务器开服时间
		gameRoleInfo.setGameRoleName((String)MapGetValve(map, "GameRoleName", "裁决之剑"));
		gameRoleInfo.setGameRoleID((String)MapGetValve(map, "GameRoleID", "10101"));
		gameRoleInfo.setGameRoleLevel(Integer.parseInt((String)MapGetValve(map, "GameRoleLevel", "12")));
		gameRoleInfo.setVipLevel(Integer.parseInt((String)MapGetValve(map, "VipLevel", "12")));
		gameRoleInfo.setPartyName((String)MapGetValve(map, "PartyName", "公会名字"));
		gameRoleInfo.setGameRoleCTime(Long.parseLong((String)MapGetValve(map, "CreateRoleTime", "0"))); //角色创建时间

		gameRoleInfo.setType(iType);

		MixSDKAPI.getInstance().setGameRoleInfo(gameRoleInfo);

		Log.d("LCL", "RoleInfoReport:" + map.toString());
	}

	/**
	 * Asks the SDK to delete the single role described by the map; a failure sends "delete|1+"
	 * followed by the SDK message, and a success sends "delete|0".
	 */
	private static void SDK_Delete(Map map) {
		GameRoleInfo gameRoleInfo = new GameRoleInfo();
		gameRoleInfo.setServerID((String)MapGetValve(map, "ServerID", "2"));
		gameRoleInfo.setServerName((String)MapGetValve(map, "ServerName", "火星服务器"));
		gameRoleInfo.setServerStartTime(Long.parseLong((String)MapGetValve(map, "ServerStartTime", "0"))); //服务器开服时间
		gameRoleInfo.setGameRoleName((String)MapGetValve(map, "GameRoleName", "裁决之剑"));
		gameRoleInfo.setGameRoleID((String)MapGetValve(map, "GameRoleID", "10101"));
		gameRoleInfo.setGameRoleLevel(Integer.parseInt((String)MapGetValve(map, "GameRoleLevel", "12")));
		gameRoleInfo.setVipLevel(Integer.parseInt((String)MapGetValve(map, "VipLevel", "12")));
		gameRoleInfo.setPartyName((String)MapGetValve(map, "PartyName", "公会名字"));
		gameRoleInfo.setGameRoleCTime(Long.parseLong((String)MapGetValve(map, "CreateRoleTime", "0"))); //角色创建时间

		List<GameRoleInfo> list = new ArrayList<GameRoleInfo>();
		list.add(gameRoleInfo);
		MixSDKAPI.getInstance().deleteAccount(m_Activity, list, new DeleteAccountCallback() {
			@Override
			public void onFailed(int i, String msg) {
				String tmpstr = "delete|1+";
				tmpstr += msg;
				PlatformCallUnity(tmpstr);
			}
			@Override
			public void onSuccess() {
				String tmpstr = "delete|0";
				PlatformCallUnity(tmpstr);
			}
		});
	}

	/**
	 * Once the SDK's exit flow finishes, the whole process is ended.
	 */
	private static void SDK_Exit() {
		MixSDKAPI.getInstance().exit(new ExitCallback() {
			@Override
			public void exitFinish() {
				//SDK已退出，结束进程
				System.exit(0);
			}

		});
	}

	/**
	 * On success Unity gets "login|<channel>+<user info as JSON>"; on failure it gets
	 * "login|fail+<message>".
	 */
	private static void SDK_Login() {
		Log.d("LCL", "SDK_Login");
		MixSDKAPI.getInstance().login(new LoginCallback() {
			@Override
			public void onFaild(int i, String s) {
				Log.d("LCL", "SDK_Login onFaild :" + s);
				String tmpstr = "login|fail+";
				tmpstr += s;
				PlatformCallUnity(tmpstr);
			}

			@Override
			public void onSuccess(IUserInfo userInfo) {
				Log.d("LCL", "SDK_Login onSuccess(IUserInfo userInfo) ");
				String res = JSON.toJSONString(userInfo);
				String tmpstr = MixSDKAPI.getInstance().getChannel();
				Log.d("LCL", "SDK_Login json:" + res);
				tmpstr += "+";
				tmpstr += res;
				tmpstr = "login|" + tmpstr;
				PlatformCallUnity(tmpstr);
			}
		});
	}

	/**
	 * Sends Unity "logout|1+<message>" on failure or "logout|0" on success.
	 */
	private static void SDK_Logout() {
		MixSDKAPI.getInstance().logout(new LogoutCallback() {
			@Override
			public void onFailed(int i, String s) {
				String tmpstr = "logout|1+";
				tmpstr += s;
				PlatformCallUnity(tmpstr);
			}

			@Override
			public void onSuccess() {
				String tmpstr = "logout|0";
				PlatformCallUnity(tmpstr);
			}
		});
	}

	/**
	 * The failure callback receives no payment info, so it reads the game's own order ID from
	 * orderInfo: a failure sends "pay|2+<order id>+<message>+<code>", a success "pay|0+<order
	 * id>+<extension>+<product id>".
	 */
	private static void SDK_Pay(final Activity activity, GameRoleInfo gameRoleInfo, final OrderInfo orderInfo) {
		MixSDKAPI.getInstance().pay(activity,gameRoleInfo, orderInfo, new PayCallback() {
			@Override
			public void onFaild(int i, String s) {
				String tmpstr = "pay|2+";
				tmpstr += orderInfo.getCPOrderID();
				tmpstr += "+";
				tmpstr += s;
				tmpstr += "+";
				tmpstr += i;
				PlatformCallUnity(tmpstr);
			}

			@Override
			public void onSuccess(IPayInfo payInfo) {
				String tmpstr = "pay|0+";
				tmpstr += payInfo.getCpOrderId();
				tmpstr += "+";
				tmpstr += payInfo.getExtension();
				tmpstr += "+";
				tmpstr += payInfo.getProductId();
				PlatformCallUnity(tmpstr);
			}
		});
	}

	/**
	 * "Channel" is answered at once with the channel name. Every other command is posted to the UI
	 * thread and "ok" is returned straight away; its real outcome arrives later through
	 * PlatformCallUnity.
	 */
	public static String UnityCallPlatform(final String str){
		final Map map = MakeMap(str);
		Log.d("LCL", "UnityCallPlatform:" + str);
		// A missing cmd becomes "func", which matches no branch below, so nothing runs and "ok" is
		// still returned.
		final String callFunc = (String)MapGetValve(map, "cmd", "func");

		boolean bRet = callFunc.equals("Channel");
		if (bRet) {
			return MixSDKAPI.getInstance().getChannel();
		}

		// Matching is case-sensitive and the command names differ in case, e.g. "login" but
		// "START"; a command that matches no branch is ignored.
		m_Activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (callFunc.equals("login")) {
					SDK_Login();
				}
				else if (callFunc.equals("logout")) {
					SDK_Logout();
				}
				else if (callFunc.equals("exit")) {
					SDK_Exit();
				}
				else if (callFunc.equals("delete")) {
					SDK_Delete(map);
				}
				else if (callFunc.equals("buy")) {
					Log.d("LCL", "OnBuy:"+"buy");
					OnBuy(map);
				}
				else if (callFunc.equals("START")) {
					RoleInfoReport(3, map);
				}
				else if (callFunc.equals("UPGRADE")) {
					RoleInfoReport(2, map);
				}
				else if (callFunc.equals("CREATE")) {
					RoleInfoReport(1, map);
				}
				else if (callFunc.equals("test")) {
					// Echoes the raw JSON argument back to Unity, so the round trip can be checked
					// without the SDK.
					PlatformCallUnity(str);
				}
			}
		});

		return "ok";
	}

	/**
	 * This and each method after it pass one host activity callback to the SDK unchanged; the
	 * activity has to call each one from its matching callback for the SDK to receive the event.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 传递 onActivityResult 给SDK
		MixSDKAPI.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	public static void onAttachedToWindow(Activity activity) {
		MixSDKAPI.getInstance().onAttachedToWindow(activity);
	}

	public static void onConfigurationChanged(Configuration newConfig) {
		MixSDKAPI.getInstance().onConfigurationChanged(newConfig);
	}

	public static void onDestroy(Activity activity) {
		MixSDKAPI.getInstance().onDestroy(activity);
	}

	public static void onDetachedFromWindow(Activity activity) {
		MixSDKAPI.getInstance().onDetachedFromWindow(activity);
	}

	public static void onNewIntent(Intent intent) {
		MixSDKAPI.getInstance().onNewIntent(intent);
	}

	public static void onPause(Activity activity) {
		MixSDKAPI.getInstance().onPause(activity);
	}

	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// 传递 onRequestPermissionsResult 给SDK
		MixSDKAPI.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public static void onRestart(Activity activity) {
		MixSDKAPI.getInstance().onRestart(activity);
	}

	public static void onResume(Activity activity) {
		MixSDKAPI.getInstance().onResume(activity);
	}

	public static void onStart(Activity activity) {
		MixSDKAPI.getInstance().onStart(activity);
	}

	public static void onStop(Activity activity) {
		MixSDKAPI.getInstance().onStop(activity);
	}

	public static void onWindowFocusChanged(boolean hasFocus) {
		MixSDKAPI.getInstance().onWindowFocusChanged(hasFocus);
	}
}
