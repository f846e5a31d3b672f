package com.prinetro.fire233.sdk;

public final class R {
	public static final class layout {
		public static final int popup_window_layout = 0x7f030003;
		public static final int title_bar_nav = 0x7f030004;
		public static final int titlr_bar_main = 0x7f030005;
	}
	public static final class id {
		public static final int menu_item_refresh = 0x7f08000b;
		public static final int menu_item_close_noti = 0x7f08000c;
		public static final int menu_item_close_noti_title = 0x7f08000d;
		public static final int ext_menu_items = 0x7f08000e;
		public static final int menu_item_open_browser = 0x7f08000f;
		public static final int menu_item_title_bar = 0x7f080010;
		public static final int menu_item_title_bar_text = 0x7f080011;
		public static final int back_button = 0x7f080012;
		public static final int url = 0x7f080013;
		public static final int right_button = 0x7f080014;
		public static final int forward_button = 0x7f080015;

	}
	public static final class drawable {
		public static final int btn_close = 0x7f020000;
		public static final int btn_left = 0x7f020001;
		public static final int btn_right = 0x7f020002;
		public static final int btn_toolbar_reload = 0x7f020003;
		public static final int eb_back_normal = 0x7f020004;
		public static final int logo = 0x7f020006;
		public static final int textbox = 0x7f020007;

	}
	
}
