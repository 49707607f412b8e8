/* Stand-in for the card and face recognition SDK, com.sensetime.idcard.IDCard: the fields read off a
 * recognised ID card. */
package com.sensetime.idcard;

import android.os.Parcel;
import android.os.Parcelable;

import com.sensetime.card.Card;

public class IDCard extends Card {
    private String strName;
    private String strID;

    protected IDCard(Parcel in) {
        super(in);
        strName = in.readString();
        strID = in.readString();
    }

    public String getStrName() {
        return strName;
    }

    public String getStrID() {
        return strID;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(strName);
        dest.writeString(strID);
    }

    public static final Parcelable.Creator<IDCard> CREATOR = new Parcelable.Creator<IDCard>() {
        @Override
        public IDCard createFromParcel(Parcel source) {
            return new IDCard(source);
        }

        @Override
        public IDCard[] newArray(int size) {
            return new IDCard[size];
        }
    };
}
