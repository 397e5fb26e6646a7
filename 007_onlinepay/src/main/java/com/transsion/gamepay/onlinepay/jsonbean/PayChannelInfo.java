/*
 * Carries one pay channel's id, code, name, icon and category as public strings, and moves them
 * across a Parcel one field at a time in a single fixed order.
 */
package com.transsion.gamepay.onlinepay.jsonbean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One pay channel of the v2/game/channel-list answer. Travels to the channel list screen as a
 * Parcelable.
 */
public class PayChannelInfo implements Parcelable {

    /**
     * channel ID, used for tracking
     */
    public String id;

    /**
     * channel code, sent as paymentChannel when the order is created
     */
    public String code;

    /**
     * channel name
     */
    public String name;

    /**
     * channel icon URL
     */
    public String icon;

    /**
     * channel category, shown as a header where a category starts
     */
    public String category;

    public PayChannelInfo() {
    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them; reordering either side
     * would shift every value into the wrong field.
     */
    protected PayChannelInfo(Parcel in) {
        id = in.readString();
        code = in.readString();
        name = in.readString();
        icon = in.readString();
        category = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeString(category);
    }

    @Override
    public int describeContents() {
        // Zero, because the object holds only strings and no file descriptors.
        return 0;
    }

    /**
     * Lets Android rebuild the object from a Parcel; a Parcelable class needs this public static
     * field named CREATOR.
     */
    public static final Creator<PayChannelInfo> CREATOR = new Creator<PayChannelInfo>() {
        @Override
        public PayChannelInfo createFromParcel(Parcel in) {
            return new PayChannelInfo(in);
        }

        @Override
        public PayChannelInfo[] newArray(int size) {
            return new PayChannelInfo[size];
        }
    };
}
