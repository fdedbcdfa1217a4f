/*
 * Success-only signal for Application-level init; it has no failure method.
 */
package com.lantero.common;

public interface InitApplicationCallback {
    void onSuccess();
}
