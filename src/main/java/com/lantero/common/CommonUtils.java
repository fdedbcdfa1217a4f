/*
 * Holds no members; its private constructor keeps it from being instantiated.
 */
package com.lantero.common;

public final class CommonUtils {

    private CommonUtils() {

    }
}
