/*
 * Declares the account operations a channel implementation supplies: a logout-support flag, login,
 * account deletion for a list of game roles, and logout. Each operation reports back through its
 * callback.
 */
package com.lanrenia.sdk.market.channel.spi;

import android.app.Activity;

import com.lantero.common.DeleteAccountCallback;
import com.lantero.common.LoginCallback;
import com.lantero.common.LogoutCallback;
import com.lanrenia.sdk.market.data.model.GameRoleInfo;

import java.util.List;

public interface AccountPlugin {

    /** Whether to support logout */
    boolean isSupportLogout();

    void login(Activity activity, LoginCallback callback);
    void deleteAccount(Activity activity, List<GameRoleInfo> gameRoleInfolist, DeleteAccountCallback listener);
    void logout(LogoutCallback callback);
}
