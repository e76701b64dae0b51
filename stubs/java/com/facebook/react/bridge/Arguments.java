/* Stand-in for React Native (see README, "Stand-ins"): the bridge part this app calls. */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Makes the maps and arrays that cross the bridge, backed by plain Java collections. */
public class Arguments {
    /**
     * React Native returns a WritableNativeMap backed by native code here; this stub returns a
     * plain Java map, so no native library has to load.
     */
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    public static WritableArray createArray() {
        return new JavaOnlyArray();
    }

    private static final class JavaOnlyMap implements WritableMap {
        private final Map<String, Object> values = new LinkedHashMap<>();

        @Override
        public boolean hasKey(String name) {
            return values.containsKey(name);
        }

        /** Like React Native's native maps, throws for an absent key. */
        private Object value(String name) {
            if (!values.containsKey(name)) throw new IllegalArgumentException("No such key: " + name);
            return values.get(name);
        }

        @Override
        public ReadableType getType(String name) {
            Object value = values.get(name);
            if (value == null) return ReadableType.Null;
            if (value instanceof Boolean) return ReadableType.Boolean;
            if (value instanceof Number) return ReadableType.Number;
            if (value instanceof String) return ReadableType.String;
            return value instanceof ReadableMap ? ReadableType.Map : ReadableType.Array;
        }

        @Override
        public String getString(String name) {
            return (String) value(name);
        }

        @Override
        public int getInt(String name) {
            return ((Number) value(name)).intValue();
        }

        @Override
        public double getDouble(String name) {
            return ((Number) value(name)).doubleValue();
        }

        @Override
        public boolean getBoolean(String name) {
            return (Boolean) value(name);
        }

        @Override
        public ReadableMap getMap(String name) {
            return (ReadableMap) value(name);
        }

        @Override
        public ReadableMapKeySetIterator keySetIterator() {
            Iterator<String> keys = values.keySet().iterator();
            return new ReadableMapKeySetIterator() {
                @Override
                public boolean hasNextKey() {
                    return keys.hasNext();
                }

                @Override
                public String nextKey() {
                    return keys.next();
                }
            };
        }

        @Override
        public void putString(String key, String value) {
            values.put(key, value);
        }

        @Override
        public void putInt(String key, int value) {
            values.put(key, value);
        }

        @Override
        public void putDouble(String key, double value) {
            values.put(key, value);
        }

        @Override
        public void putBoolean(String key, boolean value) {
            values.put(key, value);
        }

        @Override
        public void putMap(String key, ReadableMap value) {
            values.put(key, value);
        }

        @Override
        public String toString() {
            return values.toString();
        }
    }

    /**
     * This array holds only maps, unlike React Native's arrays, which also take strings, numbers,
     * booleans, nulls and nested arrays.
     */
    private static final class JavaOnlyArray implements WritableArray {
        private final List<ReadableMap> values = new ArrayList<>();

        @Override
        public void pushMap(ReadableMap map) {
            values.add(map);
        }

        @Override
        public int size() {
            return values.size();
        }

        @Override
        public ReadableMap getMap(int index) {
            return values.get(index);
        }

        @Override
        public String toString() {
            return values.toString();
        }
    }
}
