/*
 * Declares a single no-argument success notification for implementers to supply.
 */
package com.lantero.common;

public interface SuccessCallback {
    void onSuccess();
}
