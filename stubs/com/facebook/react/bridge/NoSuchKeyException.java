// Stand-in for React Native (com.facebook.react; react-android is not served by a reachable registry): thrown when a map has no such key.
package com.facebook.react.bridge;

public class NoSuchKeyException extends RuntimeException {
    public NoSuchKeyException(String name) {
        super(name);
    }
}
