/*
 * Pairs a title to display with the search condition string behind it, and lets that pair travel
 * between Android components as a Parcelable.
 */
package com.jalnerix.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @Description 搜索筛选条件
 */
public class PageSearchCondition implements Parcelable {
    public String DisplayTitle;                     // 展示标题
    public String SearchCondition;                  // 搜索条件

    public PageSearchCondition() {

    }

    public PageSearchCondition(String displayTitle, String searchCondition) {
        DisplayTitle = displayTitle;
        SearchCondition = searchCondition;
    }

    /**
     * Returns 0 because the parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The creator starts from the no-argument constructor and fills both strings in the order
     * writeToParcel wrote them: DisplayTitle first, then SearchCondition.
     */
    public static final Parcelable.Creator<PageSearchCondition> CREATOR = new Parcelable.Creator<PageSearchCondition>() {
        public PageSearchCondition createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        public PageSearchCondition[] newArray(int size) {
            return createArray(size);
        }

        private PageSearchCondition[] createArray(int size) {
            return new PageSearchCondition[size];
        }

        private PageSearchCondition readFromParcel(Parcel in) {
            PageSearchCondition item = new PageSearchCondition();
            item.DisplayTitle = in.readString();
            item.SearchCondition = in.readString();
            return item;
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order must match readFromParcel. Null strings are allowed, since Parcel writes them
        // and reads them back as null.
        parcel.writeString(this.DisplayTitle);
        parcel.writeString(this.SearchCondition);
    }
}
