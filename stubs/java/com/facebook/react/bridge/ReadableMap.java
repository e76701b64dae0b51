/* Stand-in for React Native (see README, "Stand-ins"): the bridge part this app calls. */
package com.facebook.react.bridge;

/** A map from JS. Its getters throw for an absent key. */
public interface ReadableMap {
    boolean hasKey(String name);

    ReadableType getType(String name);

    String getString(String name);

    int getInt(String name);

    double getDouble(String name);

    boolean getBoolean(String name);

    ReadableMap getMap(String name);

    ReadableMapKeySetIterator keySetIterator();
}
