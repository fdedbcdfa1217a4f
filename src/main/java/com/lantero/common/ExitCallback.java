/*
 * Single signal that the channel's exit flow has finished.
 */
package com.lantero.common;

public interface ExitCallback {
    void exitFinish();
}
