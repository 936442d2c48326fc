// Stand-in for React Native (see README).
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import java.util.ArrayList;

public class ReactApplicationContext extends ContextWrapper {
  private final ArrayList<ActivityEventListener> listeners = new ArrayList<>();
  private Activity currentActivity;

  public ReactApplicationContext(Context base) {
    super(base);
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  public void addActivityEventListener(ActivityEventListener listener) {
    listeners.add(listener);
  }

  /**
   * This stub only records the activity, while React Native also notifies lifecycle listeners
   * here.
   */
  public void onHostResume(Activity activity) {
    currentActivity = activity;
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    for (ActivityEventListener listener : listeners) {
      listener.onActivityResult(activity, requestCode, resultCode, data);
    }
  }
}
