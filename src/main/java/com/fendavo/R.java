package com.fendavo;

public final class R {
    private R() {}

    public static final class styleable {
        public static final int AutoLayout_Layout_layout_auto_baseheight = 0;
        public static final int AutoLayout_Layout_layout_auto_basewidth = 1;
        public static final int[] AutoLayout_Layout = { attr.layout_auto_baseheight, attr.layout_auto_basewidth };

        public static final int MetroLayout_metro_divider = 0;
        public static final int[] MetroLayout = { attr.metro_divider };

        public static final int RippleBackground_rb_color = 0;
        public static final int RippleBackground_rb_duration = 1;
        public static final int RippleBackground_rb_radius = 2;
        public static final int RippleBackground_rb_rippleAmount = 3;
        public static final int RippleBackground_rb_scale = 4;
        public static final int RippleBackground_rb_strokeWidth = 5;
        public static final int RippleBackground_rb_type = 6;
        public static final int[] RippleBackground = { attr.rb_color, attr.rb_duration, attr.rb_radius, attr.rb_rippleAmount, attr.rb_scale, attr.rb_strokeWidth, attr.rb_type };

        private styleable() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f0e0030;

        private string() {
        }
    }

    public static final class id {
        public static final int fillRipple = 0x7f0800f1;
        public static final int id_tag_autolayout_margin = 0x7f0801c0;
        public static final int id_tag_autolayout_padding = 0x7f0801c1;
        public static final int id_tag_autolayout_size = 0x7f0801c2;
        public static final int strokeRipple = 0x7f0802e7;

        private id() {
        }
    }

    public static final class dimen {
        public static final int rippleRadius = 0x7f0600b3;
        public static final int rippleStrokeWidth = 0x7f0600b4;

        private dimen() {
        }
    }

    public static final class color {
        public static final int rippelColor = 0x7f050065;

        private color() {
        }
    }

    public static final class attr {
        public static final int layout_auto_baseheight = 0x7f0300a8;
        public static final int layout_auto_basewidth = 0x7f0300a9;
        public static final int metro_divider = 0x7f0300c8;
        public static final int rb_color = 0x7f0300f2;
        public static final int rb_duration = 0x7f0300f3;
        public static final int rb_radius = 0x7f0300f4;
        public static final int rb_rippleAmount = 0x7f0300f5;
        public static final int rb_scale = 0x7f0300f6;
        public static final int rb_strokeWidth = 0x7f0300f7;
        public static final int rb_type = 0x7f0300f8;

        private attr() {
        }
    }

}
