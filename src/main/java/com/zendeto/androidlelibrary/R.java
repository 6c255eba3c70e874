package com.zendeto.androidlelibrary;

public final class R {
    public static final class drawable {
        public static final int ic_foreground = 0x7f020097;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f0a000c;
        public static final int AppTheme = 0x7f0a0095;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f090020;
        public static final int activity_vertical_margin = 0x7f090059;
    }
    public static final class string {
        public static final int app_name = 0x7f080029;
    }
}
