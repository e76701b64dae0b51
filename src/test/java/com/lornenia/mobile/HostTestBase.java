/*
 * Base of these tests, doing the React Native host's part in Robolectric. Before each test it
 * builds MainActivity, wraps it in a resumed ReactApplicationContext, and registers both event
 * emitters so app-wide and view events are appended to events. Subclasses look modules up by name
 * and wait on asynchronous work with waitFor or Result.await, both of which pump the main looper
 * while they poll.
 */
package com.lornenia.mobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Does the React Native host's part: starts MainActivity, makes the context with that activity
 * current, records what reaches JS, and hands out LorneniaPackage's modules.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {
    /** An event that reached JS; viewTag is -1 for app-wide events. */
    public record Event(String name, Object data, int viewTag) {
    }

    protected MainActivity activity;
    protected ReactApplicationContext context;
    /**
     * Copy-on-write, so other threads can append to the list while a test iterates or streams over
     * it.
     */
    protected final List<Event> events = new CopyOnWriteArrayList<>();

    @Before
    public void startHost() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        context = new ReactApplicationContext(activity);
        // Resuming with the activity makes it the context's current activity. Some tests later
        // pass null here to check behaviour without one.
        context.onHostResume(activity);
        context.registerJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class,
                (name, data) -> events.add(new Event(name, data, -1)));
        context.registerJSModule(RCTEventEmitter.class,
                (tag, name, data) -> events.add(new Event(name, data, tag)));
    }

    @SuppressWarnings("unchecked")
    protected <T extends NativeModule> T module(String name) {
        // Builds a new package and module set on each call, so two lookups of the same name return
        // different instances that share one context.
        for (NativeModule module : new LorneniaPackage().createNativeModules(context)) {
            if (module.getName().equals(name)) {
                return (T) module;
            }
        }
        throw new AssertionError("No module " + name);
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Idling between checks runs work posted to the main thread, so conditions that depend
            // on UI-thread callbacks can become true.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A JS promise: what it settled with. */
    public static class Result implements Promise {
        /**
         * Volatile so that a settle on a worker thread is seen by the polling thread. The other
         * fields are written before it, so they are visible once settled reads true.
         */
        public volatile boolean settled;
        public Object value;
        public String code;
        public String message;

        @Override
        public void resolve(Object value) {
            this.value = value;
            settled = true;
        }

        @Override
        public void reject(String code, String message) {
            this.code = code;
            this.message = message;
            settled = true;
        }

        @Override
        public void reject(String code, Throwable throwable) {
            reject(code, String.valueOf(throwable));
        }

        @Override
        public void reject(Throwable throwable) {
            reject("error", String.valueOf(throwable));
        }

        public Result await() {
            waitFor(() -> settled);
            return this;
        }

        @Override
        public String toString() {
            return code == null ? "resolved " + value : "rejected " + code + ": " + message;
        }
    }
}
