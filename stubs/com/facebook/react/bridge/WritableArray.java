// Stand-in for React Native (see README).
package com.facebook.react.bridge;

public interface WritableArray {
  int size();

  void pushMap(ReadableMap map);
}
