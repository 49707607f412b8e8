/*
 * Plain public-field holder for coin purchase settings, including the buy range bounds and a list
 * of shortcut limits.
 */
package com.netease.cbg.models;

import java.util.List;

public class CoinHelperConfig {
    public String unit;
    public String nickname;
    public String icon;
    public String coin_name;
    public int buy_min;
    public int buy_max;
    public List<Integer> shortcut_limits;
}
