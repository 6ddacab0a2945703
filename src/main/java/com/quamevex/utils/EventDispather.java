/*
 * A singleton registry that routes results to listeners by request code. m_listeners and m_codes
 * are parallel lists in which index i pairs a listener with its code, so every add and remove
 * changes both together under the instance lock. A listener registered twice, or under two codes,
 * gets one call for each matching pair.
 */
package com.quamevex.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands an activity result to the listeners registered for its request code.
 */
public class EventDispather {
    private static EventDispather instance;
    private final List<EventListener> m_listeners = new ArrayList<EventListener>();
    private final List<Integer> m_codes = new ArrayList<Integer>();

    public static synchronized EventDispather getInstance() {
        if (instance == null) {
            instance = new EventDispather();
        }
        return instance;
    }

    public synchronized void registerListener(EventListener listener, int code) {
        m_listeners.add(listener);
        m_codes.add(code);
    }

    public synchronized void unregisterListener(EventListener listener) {
        int index;
        // Loops until indexOf finds nothing, so every pair for this listener goes, not just the
        // first.
        while ((index = m_listeners.indexOf(listener)) >= 0) {
            m_listeners.remove(index);
            m_codes.remove(index);
        }
    }

    public synchronized void clearAllRegisterListener() {
        m_listeners.clear();
        m_codes.clear();
    }

    public void dispatherMsg(int requestCode, int resultCode, Object data) {
        // 先复制一份,监听者在回调中注销自己也不影响遍历
        List<EventListener> targets = new ArrayList<EventListener>();
        synchronized (this) {
            for (int i = 0; i < m_listeners.size(); i++) {
                // The Integer is unboxed for ==, so codes are compared by value.
                if (m_codes.get(i) == requestCode) {
                    targets.add(m_listeners.get(i));
                }
            }
        }
        // Callbacks run outside the lock, so other threads can still register or unregister while
        // a listener is working.
        for (EventListener listener : targets) {
            listener.onReceiveEvent(requestCode, resultCode, data);
        }
    }
}
