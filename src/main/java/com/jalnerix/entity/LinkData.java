/*
 * Title, subtitle, image and url strings for a link, passed between Android components as a
 * Parcelable.
 */
package com.jalnerix.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class LinkData implements Parcelable {

  // Required field that makes Parcelables from a Parcel
  public static final Parcelable.Creator<LinkData> CREATOR =
      new Parcelable.Creator<LinkData>() {
        // Reads title, subtitle, image and url in the same order writeToParcel writes them; a
        // Parcel is positional, so reordering one side alone swaps values.
        public LinkData createFromParcel(Parcel in) {
          LinkData linkData = new LinkData();

          linkData.title = in.readString();
          linkData.subtitle = in.readString();
          linkData.image = in.readString();
          linkData.url = in.readString();
          return linkData;
        }

        public LinkData[] newArray(int size) {
          return new LinkData[size];
        }
      };
  public String title;
  public String subtitle;
  public String image;
  public String url;

  @Override
  public int describeContents() {
    // Returns 0 since only strings are written, with no file descriptors.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int parcelableFlags) {
    dest.writeString(title);
    dest.writeString(subtitle);
    dest.writeString(image);
    dest.writeString(url);
  }

  public LinkData() {

  }
}
