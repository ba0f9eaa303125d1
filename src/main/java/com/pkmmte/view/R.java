package com.pkmmte.view;

public final class R {
	public static final class attr {
		public static final int border = 0x7f010031;
		public static final int border_color = 0x7f010032;
		public static final int border_width = 0x7f010033;
		public static final int circularImageViewStyle = 0x7f010039;
		public static final int selector = 0x7f010034;
		public static final int selector_color = 0x7f010035;
		public static final int selector_stroke_color = 0x7f010036;
		public static final int selector_stroke_width = 0x7f010037;
		public static final int shadow = 0x7f010038;
	}
	
	public static final class styleable {
		public static final int[] CircularImageView = new int[] { 0x7f010031, 0x7f010032, 0x7f010033, 0x7f010034, 0x7f010035, 0x7f010036, 0x7f010037, 0x7f010038 };
		public static final int CircularImageView_border = 0;
		public static final int CircularImageView_border_color = 1;
		public static final int CircularImageView_border_width = 2;
		public static final int CircularImageView_selector = 3;
		public static final int CircularImageView_selector_color = 4;
		public static final int CircularImageView_selector_stroke_color = 5;
		public static final int CircularImageView_selector_stroke_width = 6;
		public static final int CircularImageView_shadow = 7;
		public static final int[] CustomCircularImageViewTheme = new int[] { 0x7f010039 };
		public static final int CustomCircularImageViewTheme_circularImageViewStyle = 0;
	}
}
