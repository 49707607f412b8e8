/*
 * Groups the servers of one area with the area's id, name and pinyin.
 */
package com.netease.cbg.models;

import java.util.List;

public class ServerArea {
    public int areaid;
    public String area_name;
    public String pinyin;
    public String pinyin_initial;
    public List<Server> servers;
}
