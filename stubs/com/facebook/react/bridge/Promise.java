// Stand-in for React Native's Promise: the JVM can't load React Native's native bridge.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(Throwable throwable);

    void reject(String code, String message);
}
