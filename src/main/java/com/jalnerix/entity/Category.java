/*
 * Category record (id, name, color, icon URL) bound from JSON with Jackson and passed between
 * Android components as a Parcelable.
 */
package com.jalnerix.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON properties are skipped instead of making Jackson fail, so extra fields in the input
 * don't break binding.
 */
@JsonIgnoreProperties( ignoreUnknown = true )
public class Category implements Parcelable {

  // Required field that makes Parcelables from a Parcel
  public static final Parcelable.Creator<Category> CREATOR =
      new Parcelable.Creator<Category>() {
        // The read order Id, Category, Color, IconURL must match writeToParcel exactly, since a
        // Parcel holds values by position, not by name.
        public Category createFromParcel(Parcel in) {
          Category category = new Category();
          category.Id = in.readString();
          category.Category = in.readString();
          category.Color = in.readString();
          category.IconURL = in.readString();
          return category;
        }

        public Category[] newArray(int size) {
          return new Category[size];
        }
      };
  public String Id;
  public String Category;
  public String Color;
  public String IconURL;

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int parcelableFlags) {
    dest.writeString(Id);
    dest.writeString(Category);
    dest.writeString(Color);
    dest.writeString(IconURL);
  }

  public Category() {
    // empty
  }

  /**
   * Sets all four fields directly, in declaration order.
   */
  public Category(String Id, String Category, String Color, String IconURL) {
    this.Id = Id;
    this.Category = Category;
    this.Color = Color;
    this.IconURL = IconURL;
  }
}
