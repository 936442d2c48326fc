// Stand-in for the picker library (see README).
package com.nguyenhoanglam.imagepicker.ui.imagepicker;

import android.app.Activity;
import android.content.Intent;

public class ImagePicker {
  public static Builder with(Activity activity) {
    return new Builder(activity);
  }

  public static class Builder {
    private final Activity activity;
    private final Intent intent;
    private int requestCode;

    Builder(Activity activity) {
      this.activity = activity;
      this.intent = new Intent(activity, ImagePickerActivity.class);
    }

    /**
     * Unlike the library's builder, which keeps each setting, this stub drops these arguments.
     * Only multiple mode, maximum size, root folder and request code take effect here.
     */
    public Builder setFolderTitle(String value) { return this; }
    public Builder setDirectoryName(String value) { return this; }
    public Builder setFolderMode(boolean value) { return this; }
    public Builder setMultipleMode(boolean value) { intent.putExtra("multipleMode", value); return this; }
    public Builder setShowNumberIndicator(boolean value) { return this; }
    public Builder setLimitMessage(String value) { return this; }
    public Builder setShowCamera(boolean value) { return this; }
    public Builder setDoneTitle(String value) { return this; }
    public Builder setImageTitle(String value) { return this; }
    public Builder setIndicatorColor(String value) { return this; }
    public Builder setProgressBarColor(String value) { return this; }
    public Builder setBackgroundColor(String value) { return this; }
    public Builder setStatusBarColor(String value) { return this; }
    public Builder setToolbarTextColor(String value) { return this; }
    public Builder setToolbarColor(String value) { return this; }
    public Builder setMaxSize(int value) { intent.putExtra("maxSize", value); return this; }
    public Builder setRootDirectoryName(String value) { intent.putExtra("rootDirectoryName", value); return this; }
    public Builder setRequestCode(int value) { requestCode = value; return this; }

    public void start() {
      activity.startActivityForResult(intent, requestCode);
    }
  }
}
