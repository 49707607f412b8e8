package com.tallalix.zxing;

public final class R {
    public static final class drawable {
        public static final int ic_launcher = 0x7f020295;
    }
    public static final class raw {
        public static final int beep = 0x7f070000;
    }
    public static final class string {
        public static final int app_name = 0x7f080023;
    }
	public static final class style {
		public static final int AppBaseTheme = 0x7f0a000c;
		public static final int AppTheme = 0x7f0a00ad;
	}
}
