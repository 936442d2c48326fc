// Stand-in for the picker library (see README).
package com.nguyenhoanglam.imagepicker.ui.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.nguyenhoanglam.imagepicker.model.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Unlike the library's screen, which waits for the user, this stub returns the first files by name
 * at once.
 */
public class ImagePickerActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent config = getIntent();
    File[] files = Environment.getExternalStoragePublicDirectory(config.getStringExtra("rootDirectoryName")).listFiles(File::isFile);
    int max = config.getBooleanExtra("multipleMode", true) ? config.getIntExtra("maxSize", Integer.MAX_VALUE) : 1;
    ArrayList<Image> images = new ArrayList<>();
    if (files != null) {
      Arrays.sort(files);
      for (int i = 0; i < files.length && i < max; i++) {
        images.add(new Image(files[i].getPath()));
      }
    }
    if (images.isEmpty()) {
      setResult(RESULT_CANCELED);
    } else {
      setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("ImagePickerImages", images));
    }
    finish();
  }
}
