/*
 * Nothing happens until setup supplies a promise and a fresh array. Each success map joins the
 * array, and the promise resolves with it once the array holds exactly waitCount entries, while
 * any problem rejects it instead. Settling clears the promise, so later notifications are ignored.
 */
package com.solvevio;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;

/** Settles one call's promise once; with no unsettled promise, a notification does nothing. */
public class ResultCollector {
  private Promise promise;
  private WritableArray arrayResult;
  private int waitCount;

  public void setup(Promise promise) {
    this.promise = promise;
    this.arrayResult = new WritableNativeArray();
  }

  public void setWaitCount(int waitCount) {
    this.waitCount = waitCount;
    // Also checked here, so a count of zero resolves at once, and results that came in before the
    // count was set still complete it.
    resolveIfComplete();
  }

  public void notifySuccess(WritableMap result) {
    if (promise == null) {
      return;
    }
    arrayResult.pushMap(result);
    resolveIfComplete();
  }

  private void resolveIfComplete() {
    if (promise != null && arrayResult.size() == waitCount) {
      promise.resolve(arrayResult);
      promise = null;
    }
  }

  public void notifyProblem(String code, String message) {
    if (promise != null) {
      promise.reject(code, message);
      promise = null;
    }
  }

  public void notifyProblem(String code, Throwable throwable) {
    if (promise != null) {
      promise.reject(code, throwable);
      promise = null;
    }
  }
}
