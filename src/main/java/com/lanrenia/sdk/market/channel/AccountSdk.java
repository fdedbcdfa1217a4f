/*
 * Account operations a channel exposes: login and logout report through their callbacks,
 * getUserInfo returns the current account, and deleteAccount takes an activity, the roles
 * concerned and a listener for the result.
 */
package com.lanrenia.sdk.market.channel;

import android.app.Activity;

import com.lantero.common.DeleteAccountCallback;
import com.lantero.common.LoginCallback;
import com.lantero.common.LogoutCallback;
import com.lantero.common.data.IUserInfo;
import com.lanrenia.sdk.market.data.model.GameRoleInfo;

import java.util.List;

public interface AccountSdk {
    void login(LoginCallback callback);

    IUserInfo getUserInfo();

    boolean isSupportLogout();

    void deleteAccount(Activity activity, List<GameRoleInfo> gameRoleInfolist, DeleteAccountCallback listener);

    void logout(LogoutCallback callback);
}
