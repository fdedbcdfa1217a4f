/*
 * Payment result: an IPayInfo on success, otherwise a code and message.
 */
package com.lantero.common;

import com.lantero.common.data.IPayInfo;

public interface PayCallback {
    void onSuccess(IPayInfo payInfo);

    void onFaild(int code, String message);
}
