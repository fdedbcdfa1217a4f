package com.lanrenia.sdk;

import android.os.Handler;
import android.os.Looper;

import com.lanrenia.sdk.market.net.ApiCallback;
import com.lanrenia.sdk.market.net.ApiClient;
import com.lanrenia.sdk.market.net.JsonUtils;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * For rule tests: records each request (posts as url plus form) and answers the queued bodies in
 * turn, a Throwable as a transport failure, on the main thread as ApiClient does.
 */
@Implements(ApiClient.class)
public class ShadowApiClient {
    public static final List<String> requests = new ArrayList<>();
    public static final Deque<Object> answers = new ArrayDeque<>();

    @Implementation
    protected static void post(String url, Map<String, Object> params, ApiCallback callback) {
        answer(url + JsonUtils.toUrlParams(params), callback);
    }

    @Implementation
    protected static void get(String url, ApiCallback callback) {
        answer(url, callback);
    }

    private static void answer(String request, ApiCallback callback) {
        requests.add(request);
        Object answer = answers.isEmpty() ? new IOException("no answer") : answers.poll();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (answer instanceof Throwable) {
                callback.onFailure(request, (Throwable) answer);
            } else {
                callback.onSuccess(request, answer);
            }
        });
    }
}
