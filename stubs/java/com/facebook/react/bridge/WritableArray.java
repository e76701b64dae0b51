/* Stand-in for React Native (see README, "Stand-ins"): the bridge part this app calls. */
package com.facebook.react.bridge;

public interface WritableArray {
    void pushMap(ReadableMap map);

    int size();

    ReadableMap getMap(int index);
}
