package com.solvevio;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.facebook.react.bridge.ReadableMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Writes a JPEG copy of an image to the temp folder, scaled down to the call's maximum size. */
public class Compression {
  public File compressImage(final ReadableMap options, final String originalImagePath, final BitmapFactory.Options original) throws IOException {
    // Keeps the proportions and never scales up.
    double scale = 1;
    if (options.hasKey("compressImageMaxWidth")) {
      scale = Math.min(scale, (double) options.getInt("compressImageMaxWidth") / original.outWidth);
    }
    if (options.hasKey("compressImageMaxHeight")) {
      scale = Math.min(scale, (double) options.getInt("compressImageMaxHeight") / original.outHeight);
    }
    double quality = options.hasKey("compressImageQuality") ? options.getDouble("compressImageQuality") : 0.8;

    Bitmap bitmap = BitmapFactory.decodeFile(originalImagePath);
    if (scale < 1) {
      bitmap = Bitmap.createScaledBitmap(bitmap, (int) Math.round(original.outWidth * scale),
          (int) Math.round(original.outHeight * scale), true);
    }

    // java.io.tmpdir, the app's cache folder on Android.
    File compressed = File.createTempFile("image-", ".jpg");
    try (OutputStream out = new FileOutputStream(compressed)) {
      bitmap.compress(Bitmap.CompressFormat.JPEG, (int) Math.round(quality * 100), out);
    }
    return compressed;
  }
}
