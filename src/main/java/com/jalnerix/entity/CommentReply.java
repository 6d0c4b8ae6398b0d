/*
 * A reply to a comment, with sender, target, content, story-author flag and time, copied field by
 * field into a Parcel.
 */
package com.jalnerix.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class CommentReply implements Parcelable {

  // Required field that makes Parcelables from a Parcel
  public static final Parcelable.Creator<CommentReply> CREATOR =
      new Parcelable.Creator<CommentReply>() {
        // Fields are read in the order writeToParcel writes them: ID, From, To, Content,
        // IsStoryAuthor, CreatedAt; both sides must change together.
        public CommentReply createFromParcel(Parcel in) {
          CommentReply reply = new CommentReply();
          reply.ID = in.readString();
          // From is a nested Parcelable, so SimpleUser's class loader is supplied for
          // readParcelable to resolve it.
          reply.From = in.readParcelable(SimpleUser.class.getClassLoader());
          reply.To = in.readString();
          reply.Content = in.readString();
          // IsStoryAuthor travels as one byte, 1 for true, and any nonzero byte reads back as
          // true.
          reply.IsStoryAuthor = in.readByte() != 0;
          reply.CreatedAt = in.readString();
          return reply;
        }

        public CommentReply[] newArray(int size) {
          return new CommentReply[size];
        }
      };
  public String ID;
  public SimpleUser From;
  public String To;
  public String Content;
  public boolean IsStoryAuthor;
  public String CreatedAt;

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int parcelableFlags) {
    dest.writeString(ID);
    dest.writeParcelable(From, 0);
    dest.writeString(To);
    dest.writeString(Content);
    dest.writeByte((byte) (IsStoryAuthor ? 1 : 0));
    dest.writeString(CreatedAt);
  }

  public CommentReply() {
    // empty
  }
}
