/*
 * Item record with area and server names, equipment name, price and level descriptions, and app
 * links, plus an icon string alongside a Bitmap field for its loaded image.
 */
package com.netease.forum.data;

import android.graphics.Bitmap;

public class CbgItem {
	public String area_name;
	public String server_name;
	public String desc_sumup;
	public int equipid;
	public String product;
	public String equip_name;
	public String price_desc;
	public String level_desc;
	public String app_detail_url;
	public String app_download_url;
	public int serverid;
	public int status;
	public String icon;
	public Bitmap iconBitmap;
}
