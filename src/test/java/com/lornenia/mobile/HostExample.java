/*
 * Drives one module method from the command line inside the test host and can also start a local
 * HTTP server first. It converts each JSON argument to the declared parameter type and passes a
 * Result wherever a Promise is expected. It then prints the settled promise, every event recorded
 * during the next two seconds, and any activity started for result.
 */
package com.lornenia.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.Iterator;

/**
 * The example host: calls one @ReactMethod as JS would and prints what comes back, e.g.
 * mvn -q test -Dtest=HostExample -Dcall=LorneniaUtils.unzip -Dargs='["a.zip","out"]'
 * With -Dport=N it also serves http://127.0.0.1:N/, answering 200 to every upload.
 */
public class HostExample extends HostTestBase {
    @Test
    public void call() throws Exception {
        if (System.getProperty("port") != null) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("port")), 0);
            server.createContext("/", exchange -> {
                int size = exchange.getRequestBody().readAllBytes().length;
                System.out.println("server got " + exchange.getRequestMethod() + " of " + size + " bytes");
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            });
            server.start();
        }
        // Splitting on a literal dot turns, for example, LorneniaUtils.unzip into a module name
        // and a method name. With no call property it runs LorneniaUtils.dismissKeyboard.
        String[] call = System.getProperty("call", "LorneniaUtils.dismissKeyboard").split("\\.");
        JSONArray args = new JSONArray(System.getProperty("args", "[]"));
        NativeModule module = module(call[0]);
        for (Method method : module.getClass().getMethods()) {
            if (!method.getName().equals(call[1]) || !method.isAnnotationPresent(ReactMethod.class)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            Result result = new Result();
            for (int i = 0; i < types.length; i++) {
                // The JSON index follows the parameter index, so arguments are given in
                // declaration order with no entry for a trailing Promise. For example,
                // unzip(String, String, Promise) takes ["a.zip","out"].
                values[i] = types[i] == Promise.class ? result : fromJs(types[i], args.get(i));
            }
            method.invoke(module, values);
            // Waiting only when the last value is this Result keeps methods without a promise from
            // sitting through the ten-second wait.
            if (values.length > 0 && values[values.length - 1] == result) {
                System.out.println("promise " + result.await());
            }
        }
        // Events may still come after the promise settles.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            // Idling the main looper every 10 ms for two seconds runs the callbacks posted to it,
            // so the events they send get recorded.
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (Event event : events) {
            System.out.println("event " + event.name() + " " + event.data());
        }
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started != null) {
            System.out.println("started for result " + started.requestCode + ": " + started.intent);
        }
    }

    private static Object fromJs(Class<?> type, Object value) throws Exception {
        if (type == ReadableMap.class) {
            return toMap((JSONObject) value);
        } else if (type == float.class) {
            // JSON numbers arrive as Number subclasses, so each primitive parameter is converted
            // from Number; for example, 2 becomes 2.0f for a float parameter.
            return ((Number) value).floatValue();
        } else if (type == double.class) {
            return ((Number) value).doubleValue();
        } else if (type == int.class) {
            return ((Number) value).intValue();
        }
        // Other types, such as String or Boolean, pass through unchanged, and JSON null becomes
        // Java null.
        return value == JSONObject.NULL ? null : value;
    }

    private static WritableMap toMap(JSONObject json) throws Exception {
        WritableMap map = Arguments.createMap();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof JSONObject) {
                map.putMap(key, toMap((JSONObject) value));
            } else if (value instanceof Number) {
                // Every number is stored as a double, so an integer field such as 12 reads back as
                // 12.0.
                map.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else {
                map.putString(key, value == JSONObject.NULL ? null : value.toString());
            }
        }
        return map;
    }
}
