/*
 * Login result: the logged-in account, or an error code and message.
 */
package com.lantero.common;

import com.lantero.common.data.IUserInfo;

public interface LoginCallback {
    void onSuccess(IUserInfo userInfo);

    void onFaild(int code, String message);
}
