/* Stand-in for the card and face recognition SDK, com.sensetime.card.Card: a card the scanner
 * recognised. */
package com.sensetime.card;

import android.os.Parcel;
import android.os.Parcelable;

public class Card implements Parcelable {

    public Card() {
    }

    protected Card(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<Card> CREATOR = new Parcelable.Creator<Card>() {
        @Override
        public Card createFromParcel(Parcel source) {
            return new Card(source);
        }

        @Override
        public Card[] newArray(int size) {
            return new Card[size];
        }
    };
}
