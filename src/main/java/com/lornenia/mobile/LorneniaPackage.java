/*
 * Gives React Native the app's native modules and its single view manager. The host calls these
 * two factory methods with its application context and registers whatever they return.
 */
package com.lornenia.mobile;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.lornenia.mobile.stripe.StripeCardViewManager;
import com.lornenia.mobile.stripe.StripeUtilsModule;
import com.lornenia.mobile.sync.LorneniaSyncModule;
import com.lornenia.mobile.utils.LorneniaUtilsModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the app's native modules and view managers with React Native.
 */
public class LorneniaPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds new module instances that share the given context. AppTest expects
        // their names to come back in this order.
        return Arrays.asList(
                new LorneniaUtilsModule(reactContext),
                new LorneniaSyncModule(reactContext),
                new StripeUtilsModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.singletonList(new StripeCardViewManager());
    }
}
