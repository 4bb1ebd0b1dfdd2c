package com.solvilia;

public final class R {

	private R(){}

	public static final class attr{

		private attr(){}

		public static final int layout_auto_baseheight = 0x7f0300a8;
		public static final int layout_auto_basewidth = 0x7f0300a9;
		public static final int metro_divider = 0x7f0300c8;
	}

	public static final class drawable{

		private drawable(){}

		public static final int button_bg = 0x7f070063;
		public static final int button_pressed_bg = 0x7f070066;
		public static final int button_start_not_pressed = 0x7f070067;
		public static final int ic_launcher = 0x7f07008d;
		public static final int relative_narrow = 0x7f070104;
	}

	public static final class id{

		private id(){}

		public static final int id_tag_autolayout_margin = 0x7f0801c0;
		public static final int id_tag_autolayout_padding = 0x7f0801c1;
		public static final int id_tag_autolayout_size = 0x7f0801c2;
	}

	public static final class string{

		private string(){}

		public static final int app_name = 0x7f0e0030;
	}

	public static final class styleable{

		private styleable(){}

		public static final int[] AutoLayout_Layout = new int[] { R.attr.layout_auto_baseheight, R.attr.layout_auto_basewidth };
		public static final int AutoLayout_Layout_layout_auto_baseheight = 0;
		public static final int AutoLayout_Layout_layout_auto_basewidth = 1;
		public static final int[] MetroLayout = new int[] { R.attr.metro_divider };
		public static final int MetroLayout_metro_divider = 0;
	}
}
