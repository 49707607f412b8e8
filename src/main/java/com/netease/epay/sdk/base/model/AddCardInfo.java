/*
 * Holds the result of adding a card: charge and quick-pay identifiers, an attach string and an
 * Amount. Only the nested Amount is Parcelable; it writes its three amount strings to a Parcel and
 * reads them back through CREATOR.
 */
package com.netease.epay.sdk.base.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AddCardInfo {

    public String chargeId;

    public String quickPayId;

    public String attach;

    public Amount amount;

    public static class Amount implements Parcelable {

        /**
         * 优惠后的金额
         */
        public String deductionAmount;

        /**
         * 单位（分）实际支付金额
         */
        public String orderAmount;

        /**
         * 单位（分）实际支付原始金额
         */
        public String payOrderAmount;


        @Override
        public int describeContents() {
            // None of the fields is a file descriptor, so no content flags are reported.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order deductionAmount, orderAmount, payOrderAmount must match the read
            // order in Amount(Parcel); because all three are strings, swapping two writes would
            // silently put values into the wrong fields.
            dest.writeString(this.deductionAmount);
            dest.writeString(this.orderAmount);
            dest.writeString(this.payOrderAmount);
        }

        public Amount() {
        }

        protected Amount(Parcel in) {
            this.deductionAmount = in.readString();
            this.orderAmount = in.readString();
            this.payOrderAmount = in.readString();
        }

        /**
         * The Parcelable contract requires this field, so the platform can rebuild an Amount, or
         * an array of them, from a Parcel.
         */
        public static final Parcelable.Creator<Amount> CREATOR = new Parcelable.Creator<Amount>() {
            @Override
            public Amount createFromParcel(Parcel source) {
                return new Amount(source);
            }

            @Override
            public Amount[] newArray(int size) {
                return new Amount[size];
            }
        };
    }
}
