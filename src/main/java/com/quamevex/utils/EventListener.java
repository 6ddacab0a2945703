/*
 * Callback through which EventDispather delivers a request code, a result code and the result
 * data.
 */
package com.quamevex.utils;

public interface EventListener {
    void onReceiveEvent(int code, int resultCode, Object data);
}
