package com.landevio.sdk.mpfacequalitydetect;

/**
 * 
 * 修改和增加资源需要自己手动添加
 */
public final class R {
	public static final class drawable {
		public static final int ic_launcher = 0x7f020007;
	}

	public static final class string {
		public static final int app_name = 0x7f060000;
		public static final int mp_base_nocamera = 0x7f060001;
	}

	public static final class style {
		/**
		 * Default theme. Override this in your application to change the
		 * application's theme.
		 */
		public static final int AppBaseTheme = 0x7f070000;
		/**
		 * All customizations that are NOT specific to a particular API-level
		 * can go here.
		 */
		public static final int AppTheme = 0x7f070001;
	}
}
