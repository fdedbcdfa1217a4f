package com.lantero.common.events;

/**
 * 简单通用的事件监听器
 */
public interface IntCallback {
    /**
     * 通知状态改变了，对应的状态要更新一下。
     *
     * @param state 更改之后的状态值，通知用，若不需要可以不管
     */
    void onChanged(int state);
}
