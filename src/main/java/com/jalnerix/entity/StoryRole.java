/*
 * Describes a role in a story, decoded from JSON and parcelable between Android components. The
 * no-argument constructor, used by the creator and available to Jackson, sets empty names so a
 * role has no null strings until assigned. The five-argument constructor sets every field at once.
 */
package com.jalnerix.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties( ignoreUnknown = true )
public class StoryRole implements Parcelable {

    public String RoleName;
    public String RoleAvatar;
    public boolean IsMajor;
    public boolean IsAutoAvatar;
    public boolean IsFootRole;

    public StoryRole() {
        RoleName = "";
        RoleAvatar = "";
    }

    public StoryRole( String roleName, String roleAvatar, boolean isMajor, boolean isAutoAvatar, boolean isFootRole ) {
        RoleName = roleName;
        RoleAvatar = roleAvatar;
        IsMajor = isMajor;
        IsAutoAvatar = isAutoAvatar;
        IsFootRole = isFootRole;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<StoryRole> CREATOR = new Parcelable.Creator<StoryRole>() {
        public StoryRole createFromParcel( Parcel in ) {
            return readFromParcel( in );
        }

        public StoryRole[] newArray( int size ) {
            return createArray( size );
        }

        private StoryRole[] createArray( int size ) {
            return new StoryRole[size];
        }

        // Reads two strings and then three flag bytes, in the same order writeToParcel wrote them;
        // any non-zero byte means true.
        private StoryRole readFromParcel( Parcel in ) {
            StoryRole item = new StoryRole();
            item.RoleName = in.readString();
            item.RoleAvatar = in.readString();
            item.IsMajor = in.readByte() != 0;
            item.IsAutoAvatar = in.readByte() != 0;
            item.IsFootRole = in.readByte() != 0;
            return item;
        }
    };

    @Override
    public void writeToParcel( Parcel parcel, int flags ) {
        // Writes RoleName and RoleAvatar, then IsMajor, IsAutoAvatar and IsFootRole as one byte
        // each. A new field must go in at the same spot in readFromParcel.
        parcel.writeString( this.RoleName );
        parcel.writeString( this.RoleAvatar );
        parcel.writeByte( ( byte ) ( this.IsMajor ? 1 : 0 ) );
        parcel.writeByte( ( byte ) ( this.IsAutoAvatar ? 1 : 0 ) );
        parcel.writeByte( ( byte ) ( this.IsFootRole ? 1 : 0 ) );
    }
}
