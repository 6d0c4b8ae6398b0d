/*
 * Holds one story's listing data in public fields that Jackson fills from JSON, and carries it
 * between Android components through a Parcel. writeToParcel and CREATOR.createFromParcel must
 * handle the same fields in the same order and types, because a Parcel stores values without
 * names. The class also serves as a Comparator over stories by RecommendTime, which its own
 * dateFormat parses as a calendar day.
 */
package com.jalnerix.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;

/**
 * Jackson skips JSON keys that have no matching field instead of failing the bind.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StoryV3 implements Parcelable, Comparator<StoryV3> {
    /** 0 */
    public int Index;
    /** 1 */
    public String Title;
    /** 2 */
    public String CoverURL;
    /** 3 */
    public String SmallCoverURL;
    /** 4 */
    public SimpleUser Author;
    /** 5 */
    public String Summary;
    /** 6 */
    public String[] Tags;
    /** 7 */
    public int ViewCount;
    /** 8 */
    public int BarrageCount;
    /** 9 */
    public String ConsumeTime;
    /** 10 */
    public String RecommendTime;
    /** 11 */
    public int Rate;
    /** 12 */
    public int Ticket;
    /** 13 */
    public com.jalnerix.entity.CoverCrop CoverCrop;
    /** 14 */
    public long OriginalConsumeTime;
    /** 15 */
    public boolean IsHotOnOtherPlatform;
    /** 16 */
    public SimpleChapter[] Chapters;
    /** 17 */
    public int CommentCount;
    /** 18 */
    public int NiceRateCount;
    /** 19 */
    public int OrdinaryRateCount;
    /** 20 */
    public int AwfulRateCount;
    /** 21 */
    public int Status;
    /** 22 */
    public int CreatedBy;
    /** 23 */
    public String Reason;
    /** 24 */
    public String PublishTime;
    /** 25 */
    public long InfoVersion;
    /** 26 */
    public int Type;
    /** 27 */
    public long SurvivalAt;


    /**
     * Reports no special contents such as file descriptors, so the flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * createFromParcel reads each value back from the same position it is written here. Adding,
     * dropping or moving a field on one side only shifts every later read onto the wrong bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest .writeInt (Index);
        dest .writeString (Title);
        dest .writeString (CoverURL);
        dest .writeString (SmallCoverURL);
        // writeParcelable stores the class name ahead of the object, which is why the reader
        // passes a class loader. A null Author is sent as null and read back as null.
        dest .writeParcelable (Author, 0);
        dest .writeString (Summary);
        dest .writeStringArray(Tags);
        dest .writeInt (ViewCount);
        dest .writeInt (BarrageCount);
        dest .writeString (ConsumeTime);
        dest .writeString (RecommendTime);
        dest .writeInt (Rate);
        dest .writeInt (Ticket);
        dest .writeParcelable (CoverCrop, 0);
        dest .writeLong (OriginalConsumeTime);
        // The flag travels as a byte, 1 or 0, and the reader treats any nonzero byte as true.
        dest .writeByte ((byte) (IsHotOnOtherPlatform ? 1 : 0));
        // Null and empty Chapters both write only a 0 count, so a story sent with null Chapters
        // arrives with an empty array.
        if(Chapters == null || Chapters.length == 0) {
            dest.writeInt(0);
        } else {
            dest.writeInt(Chapters.length);
            dest.writeTypedArray(Chapters, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        }
        dest .writeInt (CommentCount);
        dest .writeInt (NiceRateCount);
        dest .writeInt (OrdinaryRateCount);
        dest .writeInt (AwfulRateCount);
        dest .writeInt (Status);
        dest .writeInt (CreatedBy);
        dest .writeString (Reason);
        dest .writeString (PublishTime);
        dest .writeLong (InfoVersion);
        dest .writeInt (Type);
        dest .writeLong (SurvivalAt);
    }

    public static final Parcelable.Creator<StoryV3>
            CREATOR = new Parcelable.Creator<StoryV3>() {
        @Override
        public StoryV3 createFromParcel(Parcel in) {
            StoryV3 storyInfo = new StoryV3();
            storyInfo.Index = in.readInt();
            storyInfo.Title = in.readString();
            storyInfo.CoverURL = in.readString();
            storyInfo.SmallCoverURL = in.readString();
            storyInfo.Author = in.readParcelable(SimpleUser.class.getClassLoader());
            storyInfo.Summary = in.readString();
            storyInfo.Tags = in.createStringArray();
            storyInfo.ViewCount = in.readInt();
            storyInfo.BarrageCount = in.readInt();
            storyInfo.ConsumeTime = in.readString();
            storyInfo.RecommendTime = in.readString();
            storyInfo.Rate = in.readInt();
            storyInfo.Ticket = in.readInt();
            storyInfo.CoverCrop = in.readParcelable(CoverCrop.class.getClassLoader());
            storyInfo.OriginalConsumeTime = in.readLong();
            storyInfo.IsHotOnOtherPlatform = in.readByte() != 0;
            // For example, 3 chapters give len 3, a three-slot array, and a readTypedArray call
            // that fills it. len 0 skips that call, since the writer sent nothing after the 0.
            int len = in.readInt();
            storyInfo.Chapters = new SimpleChapter[len];
            if(len != 0)
                in.readTypedArray(storyInfo.Chapters, SimpleChapter.CREATOR);
            storyInfo.CommentCount = in.readInt();
            storyInfo.NiceRateCount = in.readInt();
            storyInfo.OrdinaryRateCount = in.readInt();
            storyInfo.AwfulRateCount = in.readInt();
            storyInfo.Status = in.readInt();
            storyInfo.CreatedBy = in.readInt();
            storyInfo.Reason = in.readString();
            storyInfo.PublishTime = in.readString();
            storyInfo.InfoVersion = in.readLong();
            storyInfo.Type = in.readInt();
            storyInfo.SurvivalAt = in.readLong();
            return storyInfo;
        }

        @Override
        public StoryV3[] newArray(int size) {
            return new StoryV3[size];
        }
    };

    /**
     * Pattern yyyy-MM-dd turns RecommendTime into the start of that day in the default time zone,
     * so stories recommended on the same day compare as equal.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * The two arguments are the stories being compared. This instance supplies only its
     * dateFormat.
     */
    @Override
    public int compare(StoryV3 lhs, StoryV3 rhs) {
        int ret=0;
        try {
            // The later RecommendTime sorts first. If lhs is one day after rhs, rhs minus lhs is
            // -86400000 ms, so the result is -1; the same day gives 0.
            ret=Long.signum(dateFormat.parse(rhs.RecommendTime).getTime()-dateFormat.parse(lhs.RecommendTime).getTime());
        } catch (ParseException e) {
            // If either RecommendTime fails to parse, the trace is printed and ret stays 0, so the
            // pair counts as equal.
            e.printStackTrace();
        }
        return ret;
    }
}
