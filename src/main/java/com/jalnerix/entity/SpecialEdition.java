/*
 * Holds a special edition's id, texts, cover, tags and counts, and carries them between Android
 * components as a Parcelable. writeToParcel and the creator's readFromParcel visit the fields in
 * one shared order.
 */
package com.jalnerix.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SpecialEdition implements Parcelable {
    public String ID;                       // 编号
    public String Title;                    // 特辑的标题
    public String Summary;                  // 特辑的说明
    public String CoverURL;                 // 特辑的封面
    public String[] Tags;
    public int StoryCount;                   // 包含故事的数量
    public int ViewCount;                   // 查看播放数

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ID);
        dest.writeString(Title);
        dest.writeString(Summary);
        dest.writeString(CoverURL);
        // The tag array is written with its length first. A null array therefore round-trips as
        // null through createStringArray, and an empty array comes back empty.
        dest.writeStringArray(Tags);
        dest.writeInt(StoryCount);
        dest.writeInt(ViewCount);
    }

    public static final Creator<SpecialEdition> CREATOR = new Creator<SpecialEdition>() {

        @Override
        public SpecialEdition createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public SpecialEdition[] newArray(int size) {
            return createArray(size);
        }

        private SpecialEdition[] createArray(int size) {
            return new SpecialEdition[size];
        }

        // Starts from a new item and reads the strings, the tag array and then both counts,
        // mirroring writeToParcel step for step.
        private SpecialEdition readFromParcel(Parcel in) {
            SpecialEdition item = new SpecialEdition();
            item.ID = in.readString();
            item.Title = in.readString();
            item.Summary = in.readString();
            item.CoverURL = in.readString();
            item.Tags = in.createStringArray();
            item.StoryCount = in.readInt();
            item.ViewCount = in.readInt();
            return item;
        }
    };
}
