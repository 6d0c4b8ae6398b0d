/*
 * Rebuilds a Story from a Parcel by reading its fields in one fixed order: index, title, two cover
 * URLs, the author as a nested Parcelable, summary, tags, two counts, two time strings, category
 * and three flags. The platform calls createFromParcel and newArray, which hand off to readStory
 * and newStoryArray.
 */
package com.jalnerix.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class StoryCreator implements Parcelable.Creator<Story> {
	
	public Story readStory(Parcel source) {
		Story s = new Story();
		s.Index = source.readInt();
		s.Title = source.readString();
		s.CoverURL = source.readString();
		s.SmallCoverURL = source.readString();
		s.Author = source.readParcelable(SimpleUser.class.getClassLoader());
		s.Summary = source.readString();
		s.Tags = source.createStringArray();
		s.ViewCount = source.readInt();
		s.BarrageCount = source.readInt();
		s.ConsumeTime = source.readString();
		s.UpdateTime = source.readString();
		s.Category = source.readString();
		// Each flag takes a whole byte, and any nonzero value reads as true.
		s.IsOriginal = source.readByte() != 0;
		s.IsFavorited = source.readByte() != 0;
		s.IsFinished = source.readByte() != 0;
		return s;
	}

	public Story[] newStoryArray(int size) {
		return new Story[size];
	}

	@Override
	public Story createFromParcel(Parcel source) {
		return readStory(source);
	}

	@Override
	public Story[] newArray(int size) {
		return newStoryArray(size);
	}
	
}
