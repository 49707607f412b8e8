/*
 * Gson maps the JSON object keys "1", "2" and "3" onto three credit entries, each an Extcredit
 * with a title, unit, image, ratio and exchange flags.
 */
package com.netease.forum.data;

import com.google.gson.annotations.SerializedName;

public class Extcredits {

	@SerializedName("1")
	public Extcredit extcredit1;

	@SerializedName("2")
	public Extcredit extcredit2;

	@SerializedName("3")
	public Extcredit extcredit3;

	public class Extcredit {
		public String img;
		public String title;
		public int ratio;
		public String unit;
		public String showinthread;
		public String allowexchangein;
		public String allowexchangeout;
	}

}
