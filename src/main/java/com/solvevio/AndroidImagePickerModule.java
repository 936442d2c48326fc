/*
 * Opens a gallery image picker from React Native, then checks, compresses and describes each
 * picked file and reports the result through a promise. openGallery checks the storage permission
 * and asks for it if missing; once it is granted, the options are copied into fields, the promise
 * is handed to resultCollector, and initialPicker launches the picker activity. The picker's
 * answer comes back through onActivityResult, which sends a cancel, an error or the image list on
 * to imagePickerResult. That method turns each image into a map with getImage. The setting fields
 * live on the module instance, so a value given once stays in effect for later openings until a
 * new value replaces it.
 */
package com.solvevio;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Registered as an activity event listener in the constructor, so that the picker's result reaches
 * onActivityResult.
 */
public class AndroidImagePickerModule extends ReactContextBaseJavaModule
    implements ActivityEventListener {

  private static final String E_NO_IMAGE_DATA_FOUND = "E_NO_IMAGE_DATA_FOUND";
  private static final String E_CALLBACK_ERROR = "E_CALLBACK_ERROR";
  private static final String E_FAILED_TO_SHOW_PICKER = "E_FAILED_TO_SHOW_PICKER";

  private static final String E_PICKER_CANCELLED_KEY = "E_PICKER_CANCELLED";
  private static final String E_PICKER_CANCELLED_MSG = "User cancelled image selection";

  private static final String E_PERMISSIONS_MISSING = "E_PERMISSION_MISSING";
  /**
   * Passed to the picker builder; onActivityResult ignores results that carry any other request
   * code.
   */
  private static final int PICKER_REQUEST_CODE = 100;

  private static String TAG = "GalleryModule";

  /**
   * Used by getImage with the latest options map, after the original file has passed
   * validateImage.
   */
  private Compression compression = new Compression();
  private final ReactApplicationContext reactContext;
  /**
   * Last options map passed to openGallery, null until the first call; initialPicker reads it to
   * test for limitMessage, and getImage passes it to compression.
   */
  private ReadableMap options;
  private String toolbarDoneButtonText = "Xong";
  private String limitMessage = "Vui lòng không chọn nhiều hơn 10 ảnh";
  private String toolbarFolderTitle = "Album Ảnh";
  private String indicatorColor = "#333333";
  private String backgroundColor = "#FFFFFF";
  private String statusBarColor = "#FE805C";
  private String toolbarColor = "#FE805C";
  private String toolbarTextColor = "#FFFFFF";
  private String progressBarColor = "#FE805C";

  private boolean folderMode = true;
  private boolean multiple = true;
  /**
   * Passed to the builder as the maximum selection size, and put into the generated limit message
   * when no limitMessage option is given.
   */
  private int limit = 10;

  /**
   * Shared by the launch path and the result path; openGallery gives it the promise before the
   * picker starts, so later failures and results can settle that promise.
   */
  private ResultCollector resultCollector = new ResultCollector();

  public AndroidImagePickerModule(ReactApplicationContext reactContext) {
    super(reactContext);

    this.reactContext = reactContext;
    reactContext.addActivityEventListener(this);
  }

  /**
   * Only keys present in the map overwrite a field; absent keys keep earlier values. For example,
   * a call with limit 5 followed by a call without limit still opens with 5.
   */
  private void setConfiguration(final ReadableMap options) {
    if (options.hasKey("folderMode")) {
      this.folderMode = options.getBoolean("folderMode");
    }


    if (options.hasKey("multiple")) {
      this.multiple = options.getBoolean("multiple");
    }

    if (options.hasKey("toolbarDoneButtonText")) {
      this.toolbarDoneButtonText = options.getString("toolbarDoneButtonText");
    }

    if (options.hasKey("toolbarFolderTitle")) {
      this.toolbarFolderTitle = options.getString("toolbarFolderTitle");
    }

    if (options.hasKey("limit")) {
      this.limit = options.getInt("limit");
    }

    if (options.hasKey("limitMessage")) {
      this.limitMessage = options.getString("limitMessage");
    }

    if (options.hasKey("indicatorColor")) {
      this.indicatorColor = options.getString("indicatorColor");
    }

    if (options.hasKey("backgroundColor")) {
      this.backgroundColor = options.getString("backgroundColor");
    }

    if (options.hasKey("statusBarColor")) {
      this.statusBarColor = options.getString("statusBarColor");
    }

    if (options.hasKey("toolbarColor")) {
      this.toolbarColor = options.getString("toolbarColor");
    }

    if (options.hasKey("toolbarTextColor")) {
      this.toolbarTextColor = options.getString("toolbarTextColor");
    }

    if (options.hasKey("progressBarColor")) {
      this.progressBarColor = options.getString("progressBarColor");
    }

    // Must run before initialPicker, which calls hasKey on this map.
    this.options = options;
  }

  private void initialPicker() {
    try {
      // Builds on whichever activity is current; any exception in building or starting the picker
      // is caught below.
      ImagePicker.Builder builder = ImagePicker.with(reactContext.getCurrentActivity());

      // Rebuilt from the current limit on every open unless the options give a limitMessage.
      if (!this.options.hasKey("limitMessage")) {
        this.limitMessage = "Vui lòng không chọn nhiều hơn " + this.limit + " ảnh";
      }

      // Multiple mode is switched on here and turned off only afterwards when multiple is false,
      // so the last setMultipleMode call decides it.
      builder.setFolderTitle(this.toolbarFolderTitle)
              .setDirectoryName("Example Images")
              .setFolderMode(this.folderMode)
              .setMultipleMode(true)
              .setShowNumberIndicator(true)
              .setLimitMessage(this.limitMessage)
              .setRequestCode(PICKER_REQUEST_CODE)
              .setShowCamera(false)
              .setDoneTitle(this.toolbarDoneButtonText)
              .setImageTitle("Ảnh sản phẩm")
              .setIndicatorColor(this.indicatorColor)
              .setProgressBarColor(this.progressBarColor)
              .setBackgroundColor(this.backgroundColor)
              .setStatusBarColor(this.statusBarColor)
              .setToolbarTextColor(this.toolbarTextColor)
              .setToolbarColor(this.toolbarColor)
              .setMaxSize(this.limit)
              .setRootDirectoryName("DCIM");

      if (!this.multiple) {
        builder.setMultipleMode(false);
      }

      // Returns before any selection; the chosen images arrive later through onActivityResult with
      // PICKER_REQUEST_CODE.
      builder.start();


    } catch (Exception e) {
      // Reported through the collector rather than the promise directly; setup has already run, so
      // the error reaches the caller's promise.
      resultCollector.notifyProblem(E_FAILED_TO_SHOW_PICKER, e);
    }
  }

  @Override
  public String getName() {
    // Name under which JavaScript reaches this module.
    return "AndroidImagePicker";
  }

  @ReactMethod
  public void openGallery(final ReadableMap options, final Promise promise) {
    // The callable runs either at once or after the user grants the permission; its order matters
    // because initialPicker reads options and reports through the collector.
    permissionsCheck(getCurrentActivity(), promise, Collections.singletonList(Manifest.permission.WRITE_EXTERNAL_STORAGE), new Callable<Void>() {
      @Override
      public Void call() {
        setConfiguration(options);

        // Keep the promise to settle once the picker returns
        resultCollector.setup(promise);
        initialPicker();

        return null;
      }
    });
  }

  /**
   * Gathers each required permission that is not granted. If none are missing, the callback runs
   * synchronously. Otherwise the activity is asked for them with request code 1, and the callback
   * runs from the listener only when no grant result is denied. Any exception from the callback
   * rejects the promise with E_CALLBACK_ERROR.
   */
  private void permissionsCheck(final Activity activity, final Promise promise, final List<String> requiredPermissions, final Callable<Void> callback) {

    List<String> missingPermissions = new ArrayList<>();

    for (String permission : requiredPermissions) {
      int status = ActivityCompat.checkSelfPermission(activity, permission);
      if (status != PackageManager.PERMISSION_GRANTED) {
        missingPermissions.add(permission);
      }
    }

    if (!missingPermissions.isEmpty()) {

      // Request permissions
      ((PermissionAwareActivity) activity).requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]), 1, new PermissionListener() {
        @Override
        public boolean onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
                                                  @NonNull final int[] grantResults) {
          // An empty grantResults array has no denied entry, so the loop below falls through and
          // the callback runs.
          if (requestCode == 1) {

            for (int grantResult : grantResults) {
              if (grantResult == PackageManager.PERMISSION_DENIED) {
                promise.reject(E_PERMISSIONS_MISSING, "Required permission missing");
                return true;
              }
            }

            // Permissions granted
            try {
              callback.call();
            } catch (Exception e) {
              promise.reject(E_CALLBACK_ERROR, "Unknown error", e);
            }
          }

          return true;
        }
      });
      return;
    }

    // all permissions granted
    try {
      callback.call();
    } catch (Exception e) {
      promise.reject(E_CALLBACK_ERROR, "Unknown error", e);
    }
  }

  /**
   * With inJustDecodeBounds set, decodeFile reads only the header and fills outMimeType, outWidth
   * and outHeight without loading pixels. A missing mime type or a zero dimension means the file
   * is not a decodable image, so it throws.
   */
  private BitmapFactory.Options validateImage(final String path) throws Exception {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    options.inPreferredConfig = Bitmap.Config.RGB_565;
    options.inDither = true;
    BitmapFactory.decodeFile(path, options);
    if (options.outMimeType == null || options.outWidth == 0 || options.outHeight == 0) {
      throw new Exception("Invalid image selected");
    }
    return options;
  }

  /**
   * Rejects http and https paths, validates the original file, compresses it with the current
   * options and validates the compressed copy. Path, width, height, mime, size and filename
   * describe the compressed file. modificationDate is the original file's last-modified time in
   * milliseconds, as a string.
   */
  private WritableMap getImage(final String path) throws Exception {
    WritableMap image = new WritableNativeMap();

    if (path.startsWith("http://") || path.startsWith("https://")) {
      throw new Exception("Cannot select remote files");
    }

    BitmapFactory.Options original = validateImage(path);

    String compressedImagePath = compression.compressImage(options, path, original).getPath();
    BitmapFactory.Options imageOptions = validateImage(compressedImagePath);

    long modificationDate = new File(path).lastModified();
    File imageFile = new File(compressedImagePath);

    image.putString("path", "file://" + compressedImagePath);
    image.putInt("width", imageOptions.outWidth);
    image.putInt("height", imageOptions.outHeight);
    image.putString("mime", imageOptions.outMimeType);
    // The byte length is narrowed to int, so the value holds only for files under 2^31 bytes.
    image.putInt("size", (int) imageFile.length());
    image.putString("filename", imageFile.getName());
    image.putString("modificationDate", String.valueOf(modificationDate));

    return image;
  }

  /**
   * Tells the collector how many images to expect, then passes one map per image with a usable
   * path. For example, with 3 items where the second has an empty path, the count is set to 3 and
   * then to 2. An exception stops the loop, so later items are not processed, and the message is
   * reported as E_NO_IMAGE_DATA_FOUND.
   */
  private void imagePickerResult(ArrayList<Image> data){
    try {
      // Items with a null or empty path are skipped and taken off the expected count.
      int waitCount = data.size();
      resultCollector.setWaitCount(waitCount);

        for (int i = 0; i < data.size(); i++) {
          Log.d(TAG, "imagePickerResult item: ");
          Log.d(TAG, String.valueOf(data.get(i).getPath()));

          if( (data.get(i).getPath()) != null && !data.get(i).getPath().isEmpty() ) {
            resultCollector.notifySuccess(getImage(data.get(i).getPath()));
          } else {
            resultCollector.setWaitCount(--waitCount);
          }
        }

    } catch (Exception e) {
      resultCollector.notifyProblem(E_NO_IMAGE_DATA_FOUND, e.getMessage());
    }
  }

  @Override
  public void onNewIntent(Intent intent) { }


  @Override
  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    Log.d(TAG, "requestCode: " + requestCode);
    Log.d(TAG, "resultCode: " + resultCode);


    // Results of other activities are not the picker's.
    if (requestCode != PICKER_REQUEST_CODE) {
      return;
    }

    // Back or cancel in the picker becomes E_PICKER_CANCELLED with a fixed message.
    if (resultCode == Activity.RESULT_CANCELED) {
      resultCollector.notifyProblem(E_PICKER_CANCELLED_KEY, E_PICKER_CANCELLED_MSG);
    } else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("ImagePickerImages")) {
      // The picker returns its selection as a parcelable list under this extra key.
      ArrayList<Image> images = data.getParcelableArrayListExtra("ImagePickerImages");

      for (int i = 0; i < images.size(); i++) {
          Log.d(TAG, "image data: ");
          Log.d(TAG, String.valueOf(images.get(i).getPath()));
      }

      imagePickerResult(images);
    } else {
      // Reached for any other result code, or for RESULT_OK without the image extra.
      resultCollector.notifyProblem(E_CALLBACK_ERROR, "Unknown error");
    }
  }
}
