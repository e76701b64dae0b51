/* Stand-in for React Native (see README, "Stand-ins"): the bridge part this app calls. */
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
    /** JS module that takes app-wide events. */
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
