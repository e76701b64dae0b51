/* Stand-in for React Native (see README, "Stand-ins"): the bridge part this app calls. */
package com.facebook.react.uimanager;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;

/** The context views are made in; JS modules and the activity come from the app's context. */
public class ThemedReactContext extends ReactApplicationContext {
    private final ReactApplicationContext reactContext;

    public ThemedReactContext(ReactApplicationContext reactContext, Context base) {
        super(base);
        this.reactContext = reactContext;
    }

    @Override
    public Activity getCurrentActivity() {
        return reactContext.getCurrentActivity();
    }

    @Override
    public <T> T getJSModule(Class<T> moduleInterface) {
        return reactContext.getJSModule(moduleInterface);
    }
}
