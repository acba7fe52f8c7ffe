package com.landevio.sdk.mpidcardqualitydetect;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f020007;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int mp_base_nocamera=0x7f060001;
    }
    public static final class style {
        /**  base application theme. 
         */
        public static final int AppBaseTheme=0x7f070000;
        /**  Application theme. 
        All customizations that are NOT specific to a particular API-level can go here. 
         */
        public static final int AppTheme=0x7f070001;
    }
}
