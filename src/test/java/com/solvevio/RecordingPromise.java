/*
 * Turns each settlement into one line of text so tests can compare outcomes as strings, and keeps
 * the last resolved list in value. Every reject form ends in the two-argument one, keeping only a
 * message.
 */
package com.solvevio;

import com.facebook.react.bridge.Promise;

import java.util.ArrayList;
import java.util.List;

public class RecordingPromise implements Promise {
  final List<String> outcomes = new ArrayList<>();
  List<?> value;

  public void resolve(Object value) {
    this.value = (List<?>) value;
    outcomes.add("resolved: " + value);
  }

  public void reject(String code, String message) {
    outcomes.add("rejected: " + code + ": " + message);
  }

  public void reject(String code, Throwable throwable) {
    reject(code, throwable.getMessage());
  }

  public void reject(String code, String message, Throwable throwable) {
    reject(code, message);
  }
}
