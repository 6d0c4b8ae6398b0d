/*
 * A comment with its author, like state, counters, creation time and nested replies, flattened to
 * a Parcel and rebuilt from one. Replies travel as an explicit count followed by a typed array,
 * and the reader uses that count to allocate the array before filling it.
 */
package com.jalnerix.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Comment implements Parcelable {

  // Required field that makes Parcelables from a Parcel
  public static final Parcelable.Creator<Comment> CREATOR =
      new Parcelable.Creator<Comment>() {
        public Comment createFromParcel(Parcel in) {
          Comment comment = new Comment();
          comment.ID = in.readString();
          // readParcelable needs SimpleUser's class loader to find the concrete class that
          // writeParcelable recorded.
          comment.Author = in.readParcelable(SimpleUser.class.getClassLoader());
          comment.IsLiked = in.readByte() != 0;
          comment.Content = in.readString();
          comment.StoryIndex = in.readString();
          comment.LikeCount = in.readInt();
          comment.ReplyCount = in.readInt();
          // A count of 0 means no array follows, so Replies comes back as an empty array, never
          // null; a null Replies is also written as 0.
          int length = in.readInt();
          comment.Replies = new CommentReply[length];
          if (length != 0) {
            in.readTypedArray(comment.Replies, CommentReply.CREATOR);
          }
          comment.CreatedAt = in.readString();
          return comment;
        }

        public Comment[] newArray(int size) {
          return new Comment[size];
        }
      };
  public String ID;
  public SimpleUser Author;
  public boolean IsLiked;
  public String Content;
  public String StoryIndex;
  public int LikeCount;
  public int ReplyCount;
  public String CreatedAt;
  public CommentReply[] Replies;

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int parcelableFlags) {
    dest.writeString(ID);
    dest.writeParcelable(Author, 0);
    // Booleans are sent as one byte, and the reader treats any nonzero byte as true.
    dest.writeByte((byte) (IsLiked ? 1 : 0));
    dest.writeString(Content);
    dest.writeString(StoryIndex);
    dest.writeInt(LikeCount);
    dest.writeInt(ReplyCount);
    if (Replies != null && Replies.length != 0) {
      dest.writeInt(Replies.length);
      dest.writeTypedArray(Replies, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
    } else {
      dest.writeInt(0);
    }
    dest.writeString(CreatedAt);
  }

  public Comment() {
    // empty
  }
}
