package com.netease.cbg.config;

/**
 * Fields other than visible are null when the JSON value is null or missing.
 */
public class GameInfo {
    public String name;         //游戏名称
    public String identifier;   //游戏标识符
    public String icon;         //图标
    public String desc;         //描述信息
    public String type;         //类型（如端游、手游等）
    public String color;        //应用的对应颜色
    public boolean visible;     //是否可见
}
