/*
 * Holds an announcement's title, cover URL and target URL, and carries it between Android
 * components as a Parcelable made of three strings.
 */
package com.jalnerix.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Announcement implements Parcelable {

  // Required field that makes Parcelables from a Parcel
  public static final Parcelable.Creator<Announcement> CREATOR =
      new Parcelable.Creator<Announcement>() {
        // Reads the strings in exactly the order writeToParcel writes them; changing one side
        // alone would put values into the wrong fields.
        public Announcement createFromParcel(Parcel in) {
          Announcement announcement = new Announcement();
          announcement.Title = in.readString();
          announcement.CoverURL = in.readString();
          announcement.URL = in.readString();
          return announcement;
        }

        public Announcement[] newArray(int size) {
          return new Announcement[size];
        }
      };
  public String Title;
  public String CoverURL;
  public String URL;

  @Override
  public int describeContents() {
    // Returns 0 because no file descriptors are written.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int parcelableFlags) {
    dest.writeString(Title);
    dest.writeString(CoverURL);
    dest.writeString(URL);
  }

  public Announcement() {

  }
}
