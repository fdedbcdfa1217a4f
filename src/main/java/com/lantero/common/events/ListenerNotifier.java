/*
 * Keeps a list of IntCallback listeners without duplicates and broadcasts an int state to each one
 * in the order they were added; notifyReset is the same broadcast with the value 0.
 */
package com.lantero.common.events;

import java.util.Vector;

/**
 * 事件广播器，方便统一调用多个监听者的回调。
 */
public abstract class ListenerNotifier {
    private Vector<IntCallback> listeners;

    public ListenerNotifier() {
        listeners = new Vector<>();
    }

    public void addListener(IntCallback listener) {
        // Adding the same listener twice is a no-op, so it is notified only once per broadcast.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void notifyReset() {
        for (IntCallback l : listeners) {
            l.onChanged(0);
        }
    }

    /**
     * 通知所有的监听者去更新状态
     *
     * @param value 更改之后的状态值，通知用，若不需要可以不管
     */
    public void notifyListeners(int value) {
        for (IntCallback l : listeners) {
            l.onChanged(value);
        }
    }

    public void removeListener(IntCallback listener) {
        listeners.remove(listener);
    }
}
