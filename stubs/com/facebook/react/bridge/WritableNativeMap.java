// Stand-in for React Native (see README).
package com.facebook.react.bridge;

import java.util.LinkedHashMap;

/**
 * Its inherited put takes any value, while React Native's class has only typed setters.
 */
public class WritableNativeMap extends LinkedHashMap<String, Object> implements WritableMap {
  public boolean hasKey(String name) { return containsKey(name); }

  public boolean getBoolean(String name) { return (Boolean) get(name); }

  public int getInt(String name) { return ((Number) get(name)).intValue(); }

  public double getDouble(String name) { return ((Number) get(name)).doubleValue(); }

  public String getString(String name) { return (String) get(name); }

  public void putInt(String key, int value) { put(key, value); }

  public void putString(String key, String value) { put(key, value); }
}
