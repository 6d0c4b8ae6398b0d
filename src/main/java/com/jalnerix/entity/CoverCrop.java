/*
 * Integer crop rectangle X, Y, W, H, bound from JSON and passed between components as a
 * Parcelable.
 */
package com.jalnerix.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Extra JSON properties are ignored, so only these four ints are bound.
 */
@JsonIgnoreProperties( ignoreUnknown = true )
public class CoverCrop implements Parcelable {

  // Required field that makes Parcelables from a Parcel
  public static final Parcelable.Creator<CoverCrop> CREATOR =
      new Parcelable.Creator<CoverCrop>() {
        // Reads the four ints in write order X, Y, W, H; swapping any pair would swap values, for
        // example W and H giving a transposed size.
        public CoverCrop createFromParcel(Parcel in) {
          CoverCrop crop = new CoverCrop();
          crop.X = in.readInt();
          crop.Y = in.readInt();
          crop.W = in.readInt();
          crop.H = in.readInt();
          return crop;
        }

        public CoverCrop[] newArray(int size) {
          return new CoverCrop[size];
        }
      };
  public int X;
  public int Y;
  public int W;
  public int H;

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int parcelableFlags) {
    dest.writeInt(X);
    dest.writeInt(Y);
    dest.writeInt(W);
    dest.writeInt(H);
  }

  public CoverCrop() {
    // empty
  }
}
