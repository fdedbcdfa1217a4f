/*
 * Result of deleting an account: success, or a code with a message.
 */
package com.lantero.common;

public interface DeleteAccountCallback {
    void onSuccess();

    void onFailed(int code, String message);
}
