/*
 * Holds a user's public identity fields mapped from JSON, and passes them between Android
 * components as a Parcelable.
 */
package com.jalnerix.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties( ignoreUnknown = true )
public class SimpleUser implements Parcelable {
    public String Id;                       //  ID
    public String Nickname;                 //  昵称
    public String AvatarUrl;                //  头像地址
    public int Role;                        //  角色
    /**
     * Profile is neither written to nor read from the parcel, so it comes back null after a round
     * trip.
     */
    public String Profile;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The creator rebuilds an item field by field in write order: three strings, then Role as an
     * int.
     */
    public static final Parcelable.Creator<SimpleUser> CREATOR = new Parcelable.Creator<SimpleUser>() {
        public SimpleUser createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        public SimpleUser[] newArray(int size) {
            return createArray(size);
        }

        private SimpleUser[] createArray(int size) {
            return new SimpleUser[size];
        }

        private SimpleUser readFromParcel(Parcel in) {
            SimpleUser item = new SimpleUser();
            item.Id = in.readString();
            item.Nickname = in.readString();
            item.AvatarUrl = in.readString();
            item.Role = in.readInt();
            return item;
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes the same four values that readFromParcel expects, in the same order.
        parcel.writeString(this.Id);
        parcel.writeString(this.Nickname);
        parcel.writeString(this.AvatarUrl);
        parcel.writeInt(this.Role);
    }
}
