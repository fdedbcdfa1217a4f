/*
 * Logout result: success, or failure with a code and message.
 */
package com.lantero.common;

public interface LogoutCallback {
    void onSuccess();

    void onFailed(int code, String message);
}
