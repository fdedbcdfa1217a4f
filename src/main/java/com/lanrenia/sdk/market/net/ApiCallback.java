package com.lanrenia.sdk.market.net;

/**
 * Answer of one request, delivered on the main thread. Success arrives under either name: an
 * implementation overrides onSuccess or onResponse.
 */
public interface ApiCallback {
    default void onSuccess(String url, Object body) {
        onResponse(url, body);
    }

    default void onResponse(String url, Object body) {
    }

    void onFailure(String url, Throwable t);
}
