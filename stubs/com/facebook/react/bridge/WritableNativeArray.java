// Stand-in for React Native (see README).
package com.facebook.react.bridge;

import java.util.ArrayList;

public class WritableNativeArray extends ArrayList<ReadableMap> implements WritableArray {
  public void pushMap(ReadableMap map) { add(map); }
}
