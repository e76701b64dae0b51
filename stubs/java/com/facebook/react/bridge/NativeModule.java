/* Stand-in for React Native (see README, "Stand-ins"): the bridge part this app calls. */
package com.facebook.react.bridge;

public interface NativeModule {
    /** The name JS knows the module by. */
    String getName();
}
