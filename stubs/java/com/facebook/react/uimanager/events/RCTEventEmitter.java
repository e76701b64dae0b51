/* Stand-in for React Native (see README, "Stand-ins"): the bridge part this app calls. */
package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.WritableMap;

/** JS module that takes events addressed to one view. */
public interface RCTEventEmitter {
    void receiveEvent(int targetTag, String eventName, WritableMap event);
}
