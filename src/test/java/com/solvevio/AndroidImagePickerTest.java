/*
 * Drives the module through HostActivity under Robolectric with native graphics, so bitmaps really
 * decode and compress. Tests write blank PNGs into the public DCIM folder for the stub picker to
 * list. They call openGallery with a RecordingPromise, then play the permission answer or the
 * picker result and check the recorded outcomes.
 */
package com.solvevio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.facebook.react.bridge.WritableNativeMap;
import com.nguyenhoanglam.imagepicker.model.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AndroidImagePickerTest {
  /**
   * JUnit makes a new instance per test, so keys put here last only through the rest of one test,
   * such as limit 2 carrying into pick() below.
   */
  private final WritableNativeMap options = new WritableNativeMap();
  private RecordingPromise promise;
  private HostActivity host;
  private File dcim;

  @Before
  public void setUp() {
    host = Robolectric.buildActivity(HostActivity.class).setup().get();
    dcim = Environment.getExternalStoragePublicDirectory("DCIM");
    dcim.mkdirs();
  }

  private File image(String name) throws Exception {
    File file = new File(dcim, name);
    try (FileOutputStream out = new FileOutputStream(file)) {
      // The image is 300x200 pixels, and every size asserted below follows from these numbers.
      Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return file;
  }

  private void openGallery(boolean granted) {
    if (granted) {
      // With the permission already held, openGallery starts the picker directly instead of asking
      // first.
      shadowOf(host.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
    promise = new RecordingPromise();
    host.module.openGallery(options, promise);
  }

  private String pick() {
    openGallery(true);
    host.runPicker();
    return promise.outcomes.get(0);
  }

  private String handBack(Intent data) {
    openGallery(true);
    // Bypasses the picker and gives the module's listener a result with code 100, to test data the
    // stub picker never returns.
    host.reactContext.onActivityResult(host, 100, Activity.RESULT_OK, data);
    return promise.outcomes.get(0);
  }

  @Test
  public void registersOneModuleThatListensForResults() {
    assertEquals("AndroidImagePicker", host.module.getName());
    assertEquals(1, new AndroidImagePickerPackage().createNativeModules(host.reactContext).size());
    // A result with no call waiting does nothing.
    host.reactContext.onActivityResult(host, 100, Activity.RESULT_CANCELED, null);
  }

  @Test
  public void opensThePickerResolvesWithTheCompressedImagesAndSettlesOnce() throws Exception {
    File original = image("a.png");
    image("b.png");
    image("c.png");
    // There are three files but the limit is 2, so the picker returns a.png and b.png. The width
    // cap gives a scale of 100/300, so the height is 200/3 = 66.7, rounded to 67.
    options.putInt("limit", 2);
    options.putInt("compressImageMaxWidth", 100);
    openGallery(true);
    assertEquals(100, shadowOf(host).peekNextStartedActivityForResult().requestCode);
    host.runPicker();
    assertEquals(2, promise.value.size());
    WritableNativeMap image = (WritableNativeMap) promise.value.get(0);
    // The result names the temp copy in java.io.tmpdir, and the date checked below comes from the
    // original file.
    File compressed = new File(System.getProperty("java.io.tmpdir"), image.getString("filename"));
    assertEquals("file://" + compressed.getPath(), image.getString("path"));
    assertEquals(100, image.getInt("width"));
    assertEquals(67, image.getInt("height"));
    assertEquals("image/jpeg", image.getString("mime"));
    assertEquals(compressed.length(), image.getInt("size"));
    assertEquals(String.valueOf(original.lastModified()), image.getString("modificationDate"));
    // A late result after resolving adds no outcome, since the collector has cleared its promise.
    host.reactContext.onActivityResult(host, 100, Activity.RESULT_CANCELED, null);
    assertEquals(1, promise.outcomes.size());

    // With multiple off, the stub picker returns one file, though the limit is still 2.
    options.put("multiple", false);
    pick();
    assertEquals(1, promise.value.size());
    assertEquals("resolved: []", handBack(new Intent().putParcelableArrayListExtra("ImagePickerImages", new ArrayList<>(List.of(new Image(null))))));
  }

  @Test
  public void asksForThePermissionThenOpensThePickerOrRejects() throws Exception {
    image("a.png");
    openGallery(false);
    ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
    assertEquals(List.of(Manifest.permission.WRITE_EXTERNAL_STORAGE), List.of(request.requestedPermissions));
    assertEquals(1, request.requestCode);
    // Denying rejects at once and no picker starts.
    host.answerPermissions(false);
    assertEquals(List.of("rejected: E_PERMISSION_MISSING: Required permission missing"), promise.outcomes);

    openGallery(false);
    host.answerPermissions(true);
    host.runPicker();
    assertEquals(1, promise.value.size());
  }

  @Test
  public void rejectsEachFailure() throws Exception {
    // With activity checks on, Robolectric throws when starting the unresolvable picker. The first
    // 33 characters are exactly the outcome's prefix and code.
    shadowOf(host.getApplication()).checkActivities(true);
    openGallery(true);
    assertEquals("rejected: E_FAILED_TO_SHOW_PICKER", promise.outcomes.get(0).substring(0, 33));
    shadowOf(host.getApplication()).checkActivities(false);
    // No file exists in this test's DCIM, so the stub picker cancels.
    assertEquals("rejected: E_PICKER_CANCELLED: User cancelled image selection", pick());
    Files.write(new File(dcim, "a.txt").toPath(), "text".getBytes());
    // The stub picker hands back the text file, which the module refuses as not an image.
    assertEquals("rejected: E_NO_IMAGE_DATA_FOUND: Invalid image selected", pick());
    // A URL path is refused as remote.
    ArrayList<Image> remote = new ArrayList<>(List.of(new Image("https://example.com/a.jpg")));
    assertEquals("rejected: E_NO_IMAGE_DATA_FOUND: Cannot select remote files",
        handBack(new Intent().putParcelableArrayListExtra("ImagePickerImages", remote)));
    assertEquals("rejected: E_CALLBACK_ERROR: Unknown error", handBack(null));
    // An intent without an image list rejects the same way as no intent.
    assertEquals(handBack(null), handBack(new Intent()));
  }

  @Test
  public void compressesWithinTheMaximaNeverUpAndAtDefaultQuality() throws Exception {
    String path = image("a.png").getPath();
    BitmapFactory.Options original = new BitmapFactory.Options();
    BitmapFactory.decodeFile(path, original);
    options.putInt("compressImageMaxWidth", 100);
    options.putInt("compressImageMaxHeight", 50);
    // Caps of 100 and 50 give scales of 1/3 and 1/4. The smaller wins, so the width of 300 becomes
    // 75.
    assertEquals(75, BitmapFactory.decodeFile(new Compression().compressImage(options, path, original).getPath()).getWidth());

    // Caps above the image size keep the scale at 1, so nothing is enlarged.
    options.putInt("compressImageMaxWidth", 1000);
    options.putInt("compressImageMaxHeight", 1000);
    byte[] byDefault = Files.readAllBytes(new Compression().compressImage(options, path, original).toPath());
    assertEquals(300, BitmapFactory.decodeByteArray(byDefault, 0, byDefault.length).getWidth());
    options.put("compressImageQuality", 0.8);
    // Equal bytes with an explicit 0.8 show that 0.8 is the default quality.
    assertArrayEquals(byDefault, Files.readAllBytes(new Compression().compressImage(options, path, original).toPath()));
  }
}
