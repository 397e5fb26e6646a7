/*
 * Carries one payment channel's display name, icon and code between screens by writing the three
 * strings to a Parcel and reading them back in the same order.
 */
package com.transsion.gamepay.unipin.jsonbean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One pay channel of the v2/game/channel-list answer. Parcelable, since the list travels to the
 * channel page as an intent extra.
 */
public class PayChannelInfo implements Parcelable {

    public String name;
    public String icon;
    public String code;

    public PayChannelInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: name, icon, code. All three
     * are strings, so reordering one side would swap values without any error.
     */
    protected PayChannelInfo(Parcel in) {
        name = in.readString();
        icon = in.readString();
        code = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeString(code);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild instances, and arrays of them, from a
     * Parcel.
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
