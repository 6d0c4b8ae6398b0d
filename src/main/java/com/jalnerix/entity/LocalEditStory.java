/*
 * Holds a story being written locally: Jackson loads it from JSON and ignores unknown keys,
 * Android passes it between components as a Parcelable, and its Comparator orders stories newest
 * first by CreateTime. The parcel carries only some of the fields, in a fixed order. writeToParcel
 * and the creator's readFromParcel both follow that order, so the two must change together.
 */
package com.jalnerix.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

@JsonIgnoreProperties( ignoreUnknown = true )
public class LocalEditStory implements Parcelable, Comparator<LocalEditStory> {

    /**
     * A new item starts with these defaults: empty strings, the default name, zero numbers, state
     * 500 and empty lists, so no field is null until something assigns null.
     */
    public String           LocalStoryId        = "";                          // 本地故事ID
    public String           StoryTagId          = "";                          // 故事标签ID
    public String           StoryName           = "新建故事";                    // 故事名称
    public String           StoryDescription    = "";                          // 故事简介
    public String           StoryCoverHor       = "";            // 横版封面
    public String           StoryCoverVer       = "";            // 竖版封面
    public Long             LastVersionNum      = 0L;                          // 最后一次版本号
    public Long             CreateTime          = 0L;                          // 创建时间
    public int              MappingStoryId      = 0;                           // 对应的故事ID
    public List<VisibleParagraph> StoryContent  = new ArrayList<VisibleParagraph>();                          // 最后一次故事内容
    public List<StoryRole> Roles                = new ArrayList<StoryRole>();              // 故事中所有的角色
    public int              StoryState          = 500;                         // 故事状态

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each item is rebuilt from a default-constructed LocalEditStory, and only the parcelled
     * fields are overwritten. LastVersionNum, CreateTime, StoryContent and Roles therefore come
     * back as 0, 0 and empty lists.
     */
    public static final Parcelable.Creator<LocalEditStory> CREATOR = new Parcelable.Creator<LocalEditStory>() {
        public LocalEditStory createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        public LocalEditStory[] newArray(int size) {
            return createArray(size);
        }

        private LocalEditStory[] createArray(int size) {
            return new LocalEditStory[size];
        }

        private LocalEditStory readFromParcel(Parcel in) {
            LocalEditStory item = new LocalEditStory();
            // Reads must follow the write order exactly: three strings, then MappingStoryId and
            // StoryState as ints, then the tag and both covers. Swapping any two reads shifts
            // every later value.
            item.LocalStoryId = in.readString();
            item.StoryName = in.readString();
            item.StoryDescription = in.readString();
            item.MappingStoryId = in.readInt();
            item.StoryState = in.readInt();
            item.StoryTagId = in.readString();
            item.StoryCoverHor = in.readString();
            item.StoryCoverVer = in.readString();
            return item;
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes eight values in the order readFromParcel expects, so a newly parcelled field must
        // go in at the same position in both methods.
        parcel.writeString(this.LocalStoryId);
        parcel.writeString(this.StoryName);
        parcel.writeString(this.StoryDescription);
        parcel.writeInt(this.MappingStoryId);
        parcel.writeInt(this.StoryState);
        parcel.writeString(this.StoryTagId);
        parcel.writeString(this.StoryCoverHor);
        parcel.writeString(this.StoryCoverVer);
    }

    // 按创建时间倒序排列
    @Override
    public int compare(LocalEditStory lhs, LocalEditStory rhs) {
        // Newest first: CreateTime 200 against 100 gives -1, so the story created at 200 sorts
        // ahead; equal times give 0.
        return Long.signum(rhs.CreateTime - lhs.CreateTime);
    }
}
