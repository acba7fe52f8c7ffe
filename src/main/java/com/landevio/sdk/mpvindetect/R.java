package com.landevio.sdk.mpvindetect;

/**
 * 资源字符串
 */
public final class R {
	public static final class string{
		public static final int app_name = 0x7f060000;
		public static final int mp_base_nocamera=0x7f060001;
		public static final int company_name=0x7f060004;
	}

	public static final class drawable{
		public static final int ic_launcher = 0x7f020007;
	}

	public static final class style{
		/**
		 * Base application theme.
		 */
		public static final int AppBaseTheme=0x7f070000;
		/**
		 * Application theme.
		 */
		public static final int AppTheme=0x7f070001;
	}


}
