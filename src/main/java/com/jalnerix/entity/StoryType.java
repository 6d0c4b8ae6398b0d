/*
 * Describes a story type by id, display name, search name and image, and carries it between
 * Android components as a Parcelable.
 */
package com.jalnerix.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class StoryType implements Parcelable {
    public int Id;                          // 类型编号
    public String TypeName;                 // 类型名称
    public String SearchName;               // 搜索名称
    public String ImageUrl;                 // 图片地址

    /**
     * Left empty for the creator, which fills every field from the parcel; the four-argument
     * constructor sets all of them directly.
     */
    public StoryType() {
    }

    public StoryType(int id, String typeName, String searchName, String imageUrl) {
        Id = id;
        TypeName = typeName;
        SearchName = searchName;
        ImageUrl = imageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<StoryType> CREATOR = new Parcelable.Creator<StoryType>() {
        public StoryType createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        public StoryType[] newArray(int size) {
            return createArray(size);
        }

        private StoryType[] createArray(int size) {
            return new StoryType[size];
        }

        private StoryType readFromParcel(Parcel in) {
            StoryType item = new StoryType();
            // Reads Id as an int and then three strings, in the exact order writeToParcel used.
            item.Id = in.readInt();
            item.TypeName = in.readString();
            item.SearchName = in.readString();
            item.ImageUrl = in.readString();
            return item;
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Id goes first as an int, followed by TypeName, SearchName and ImageUrl; keep this order
        // in step with readFromParcel.
        parcel.writeInt(this.Id);
        parcel.writeString(this.TypeName);
        parcel.writeString(this.SearchName);
        parcel.writeString(this.ImageUrl);
    }
}
