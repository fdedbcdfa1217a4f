package com.lantero.common;

/**
 * Result of SDK init.
 */
public interface InitCallback {
    void onSuccess();

    void onFaild(int code, String message);
}
