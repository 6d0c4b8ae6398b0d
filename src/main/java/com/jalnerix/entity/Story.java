/*
 * Describes a listed story as decoded from JSON, passes it between Android components as a
 * Parcelable, and sorts lists newest first by UpdateTime through its Comparator. The parcel is a
 * fixed sequence of ints, strings, a nested SimpleUser, a string array and one byte per boolean,
 * and writeToParcel and readFromParcel both follow it. compare parses UpdateTime with a
 * per-instance date pattern, so stories are ordered only down to the day.
 */
package com.jalnerix.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;

@JsonIgnoreProperties( ignoreUnknown = true )
public class Story implements Parcelable, Comparator<Story> {
    public int Index;                       // 列表中故事编号
    public String Title;                    // 标题
    public String CoverURL;                 // 大版本封面
    public String SmallCoverURL;            // 小版本封面
    public SimpleUser Author;               // 作者
    public String Summary;                  // 故事简介
    public String[] Tags;                   // 标签
    public int ViewCount;                   // 查看数量
    public int BarrageCount;                // 弹幕数量
    public String ConsumeTime;              // 消费时间
    public String UpdateTime;               // 最后更新时间
    public String Category;                 // 所属类别
    public boolean IsOriginal;              // 是否原创
    public boolean IsFinished;              // 是否完结
    public boolean IsFavorited;             // 是否收藏
    public boolean IsRecommendedByEditor;   // 是否编辑推荐
    public int FavoriteCount;               // 被收藏次数

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Story> CREATOR = new Parcelable.Creator<Story>() {
        public Story createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        public Story[] newArray(int size) {
            return createArray(size);
        }

        private Story[] createArray(int size) {
            return new Story[size];
        }

        private Story readFromParcel(Parcel in) {
            Story item = new Story();
            // The boolean order here is IsOriginal, IsFavorited, IsFinished,
            // IsRecommendedByEditor. It differs from the declaration order above but matches
            // writeToParcel, which is what matters.
            item.Index = in.readInt();
            item.Title = in.readString();
            item.CoverURL = in.readString();
            item.SmallCoverURL = in.readString();
            // SimpleUser's class loader lets Parcel resolve the class name that writeParcelable
            // stored to that class's CREATOR.
            item.Author = in.readParcelable(SimpleUser.class.getClassLoader());
            item.Summary = in.readString();
            item.Tags = in.createStringArray();
            item.ViewCount = in.readInt();
            item.BarrageCount = in.readInt();
            item.ConsumeTime = in.readString();
            item.UpdateTime = in.readString();
            item.Category = in.readString();
            // Each boolean travels as one byte, 1 for true, and any non-zero byte reads back as
            // true.
            item.IsOriginal = in.readByte() != 0;
            item.IsFavorited = in.readByte() != 0;
            item.IsFinished = in.readByte() != 0;
            item.IsRecommendedByEditor = in.readByte() != 0;
            item.FavoriteCount = in.readInt();
            return item;
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.Index);
        parcel.writeString(this.Title);
        parcel.writeString(this.CoverURL);
        parcel.writeString(this.SmallCoverURL);
        // writeParcelable stores the SimpleUser class name before its fields, and a null Author is
        // also accepted and reads back as null.
        parcel.writeParcelable(this.Author, 0);
        parcel.writeString(this.Summary);
        parcel.writeStringArray(this.Tags);
        parcel.writeInt(this.ViewCount);
        parcel.writeInt(this.BarrageCount);
        parcel.writeString(this.ConsumeTime);
        parcel.writeString(this.UpdateTime);
        parcel.writeString(this.Category);
        parcel.writeByte((byte) (this.IsOriginal ? 1 : 0));
        parcel.writeByte((byte) (this.IsFavorited ? 1 : 0));
        parcel.writeByte((byte) (this.IsFinished ? 1 : 0));
        parcel.writeByte((byte) (this.IsRecommendedByEditor ? 1 : 0));
        parcel.writeInt(this.FavoriteCount);
    }

    /**
     * Every compare call on this instance shares this format. Its pattern has only year, month and
     * day fields, so two times on the same day compare equal.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    // 按更新日期倒序排列
    @Override
    public int compare(Story lhs, Story rhs) {
        int result = 0;
        try {
            // A later UpdateTime gives -1, so the later story sorts ahead; the same day gives 0.
            result = Long.signum(dateFormat.parse(rhs.UpdateTime).getTime() - dateFormat.parse(lhs.UpdateTime).getTime());
        } catch (ParseException e) {
            // A parse failure is only logged and leaves result at 0, so a story with an
            // unparseable UpdateTime sorts as equal to the story it is compared with.
            e.printStackTrace();
        }
        return result;
    }
}
