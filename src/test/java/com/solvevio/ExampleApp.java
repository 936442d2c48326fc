/*
 * Runs the module once, set up from system properties. Each file in the images folder, which is
 * the working directory by default, is copied into DCIM, and the options JSON becomes the call's
 * map. The permission request is answered with allow unless allow is "false", and the first
 * outcome is printed.
 */
package com.solvevio;

import android.os.Environment;

import com.facebook.react.bridge.WritableNativeMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleApp {
  @Test
  public void run() throws Exception {
    HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
    File dcim = Environment.getExternalStoragePublicDirectory("DCIM");
    dcim.mkdirs();
    for (File image : new File(System.getProperty("images", ".")).listFiles(File::isFile)) {
      Files.copy(image.toPath(), new File(dcim, image.getName()).toPath());
    }
    JSONObject json = new JSONObject(System.getProperty("options", "{}"));
    WritableNativeMap options = new WritableNativeMap();
    json.keys().forEachRemaining(key -> options.put(key, json.opt(key)));

    RecordingPromise promise = new RecordingPromise();
    host.module.openGallery(options, promise);
    host.answerPermissions(!"false".equals(System.getProperty("allow")));
    // A denial has already rejected, so the picker runs only after a grant.
    if (promise.outcomes.isEmpty()) {
      host.runPicker();
    }
    System.out.println(promise.outcomes.get(0));
  }
}
