/*
 * Owns one ReactApplicationContext and the module the package builds for it, and routes Activity
 * callbacks into them. Resuming makes this the context's current activity, permission results
 * reach the listener saved by the last request, and activity results reach the context's
 * listeners. Tests call answerPermissions and runPicker in place of the user and the picker
 * screen.
 */
package com.solvevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePickerActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Does what React Native's activity does, and plays the user and the picker. */
public class HostActivity extends Activity implements PermissionAwareActivity {
  final ReactApplicationContext reactContext = new ReactApplicationContext(this);
  final AndroidImagePickerModule module = (AndroidImagePickerModule) new AndroidImagePickerPackage().createNativeModules(reactContext).get(0);
  private PermissionListener permissionListener;

  @Override
  protected void onResume() {
    super.onResume();
    reactContext.onHostResume(this);
  }

  @Override
  public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
    permissionListener = listener;
    // Robolectric records this request, and answerPermissions reads it back.
    requestPermissions(permissions, requestCode);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // The listener is only saved by requestPermissions, so a result with no request before it
    // fails.
    permissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    reactContext.onActivityResult(this, requestCode, resultCode, data);
  }

  void answerPermissions(boolean allow) {
    ShadowActivity.PermissionsRequest request = shadowOf(this).getLastRequestedPermission();
    if (allow) {
      // Granting in the shadow application as well makes later permission checks pass.
      shadowOf(getApplication()).grantPermissions(request.requestedPermissions);
    }
    int result = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
    onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {result});
  }

  void runPicker() {
    ShadowActivity.IntentForResult started = shadowOf(this).getNextStartedActivityForResult();
    // Creating the stub picker runs its onCreate, which sets a result and finishes. That result is
    // then delivered as the picker's return.
    ShadowActivity picker = shadowOf(Robolectric.buildActivity(ImagePickerActivity.class, started.intent).create().get());
    shadowOf(this).receiveResult(started.intent, picker.getResultCode(), picker.getResultIntent());
  }
}
