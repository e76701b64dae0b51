/* Stand-in for React Native (see README, "Stand-ins"): the bridge part this app calls. */
package com.facebook.react.bridge;

public enum ReadableType {
    Null, Boolean, Number, String, Map, Array
}
