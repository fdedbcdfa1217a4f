package com.lantero.common;

/**
 * Outcome of one start-up step, with no payload.
 */
public interface EventCallback {
    void onSuccess();

    void onFailed();
}
