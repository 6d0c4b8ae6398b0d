/*
 * Describes one chapter's summary and its package as decoded from JSON, and carries all ten fields
 * between Android components as a Parcelable. writeToParcel and the creator's readFromParcel visit
 * the fields in the same sequence, so any field that is added or moved must change in both places.
 */
package com.jalnerix.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties( ignoreUnknown = true )
public class SimpleChapter implements Parcelable {
    public int Index;                       // 章节序号
    public String Title;                    // 标题
    public int ViewCount;                   // 查看数量
    public int BarrageCount;                // 弹幕数量
    public int ConsumeTime;                 // 阅读时间
    public String ConsumeTimeString;        // 阅读时间文字
    public String PublishTime;              // 最近更新时间
    public int PackageSize;                 // 包大小
    public String PackageURL;               // 文件URL
    public long Version;                    // 版本

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Builds each item with the default constructor and then overwrites every field, so nothing
     * relies on the fields' initial values.
     */
    public static final Parcelable.Creator<SimpleChapter> CREATOR = new Parcelable.Creator<SimpleChapter>() {
        public SimpleChapter createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        public SimpleChapter[] newArray(int size) {
            return createArray(size);
        }

        private SimpleChapter[] createArray(int size) {
            return new SimpleChapter[size];
        }

        private SimpleChapter readFromParcel(Parcel in) {
            SimpleChapter item = new SimpleChapter();
            // Each read must pair with its write in both type and position: ints, strings and the
            // final long Version come back in exactly the order they were written.
            item.Index = in.readInt();
            item.Title = in.readString();
            item.ViewCount = in.readInt();
            item.BarrageCount = in.readInt();
            item.ConsumeTime = in.readInt();
            item.ConsumeTimeString = in.readString();
            item.PublishTime = in.readString();
            item.PackageSize = in.readInt();
            item.PackageURL = in.readString();
            item.Version = in.readLong();
            return item;
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes ten values, with Version last as a long. Null strings are allowed, since Parcel
        // writes them and restores them as null.
        parcel.writeInt(this.Index);
        parcel.writeString(this.Title);
        parcel.writeInt(this.ViewCount);
        parcel.writeInt(this.BarrageCount);
        parcel.writeInt(this.ConsumeTime);
        parcel.writeString(this.ConsumeTimeString);
        parcel.writeString(this.PublishTime);
        parcel.writeInt(this.PackageSize);
        parcel.writeString(this.PackageURL);
        parcel.writeLong(this.Version);
    }
}
