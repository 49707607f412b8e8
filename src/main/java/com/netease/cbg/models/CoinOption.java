/*
 * Public mutable pair of an int amount and an int bgRes, both set by the constructor.
 */
package com.netease.cbg.models;

public class CoinOption {
    public int num;
    public int bgRes;

    public CoinOption(int num, int bgRes) {
        this.num = num;
        this.bgRes = bgRes;
    }
}
