package com.lanrenia.sdk.market.net;

/**
 * Answer of one request, delivered on the main thread.
 */
public interface ApiCallback {
    void onSuccess(String url, Object body);

    void onFailure(String url, Throwable t);
}
