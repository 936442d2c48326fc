// Stand-in for the picker library (see README).
package com.nguyenhoanglam.imagepicker.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This stub keeps only a path, while the library's Image also has a name.
 */
public class Image implements Parcelable {
  public static final Creator<Image> CREATOR = new Creator<Image>() {
    public Image createFromParcel(Parcel in) { return new Image(in.readString()); }

    public Image[] newArray(int size) { return new Image[size]; }
  };

  private final String path;

  public Image(String path) {
    this.path = path;
  }

  public String getPath() {
    return path;
  }

  public int describeContents() { return 0; }

  public void writeToParcel(Parcel dest, int flags) { dest.writeString(path); }
}
