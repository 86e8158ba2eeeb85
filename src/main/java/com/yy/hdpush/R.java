package com.yy.hdpush;

public final class R {
	public static final class style {
		public static final int AppBaseTheme = 2131296256;
		public static final int AppTheme = 2131296257;
	}
	public static final class string {
		public static final int app_name = 2131230730;
	}
	
	public static final class drawable {
		public static final int ic_launcher = 2130837588;
		public static final int pushlogo = 2130837673;
		public static final int pushlogo2 = 2130837674;
		public static final int yy_bear_logo = 2130837876;
	}
	
}
