package com.prinetro.fire233;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int colorAccent = 2131099648;
        public static final int colorPrimary = 2131099649;
        public static final int colorPrimaryDark = 2131099650;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin_huo = 2131034112;
        public static final int activity_vertical_margin_huo = 2131034113;
    }
    public static final class drawable {
        public static final int btn_close = 2130837504;
        public static final int btn_left = 2130837505;
        public static final int btn_right = 2130837506;
        public static final int btn_toolbar_reload = 2130837507;
        public static final int eb_back_normal = 2130837508;
        public static final int load_page = 2130837509;
        public static final int logo = 2130837510;
        public static final int textbox = 2130837511;
    }
    public static final class id {
        public static final int back_button = 2131230738;
        public static final int ext_menu_items = 2131230734;
        public static final int forward_button = 2131230741;
        public static final int info_text_message = 2131230729;
        public static final int info_text_progress_bar = 2131230727;
        public static final int info_text_title = 2131230728;
        public static final int layout_background = 2131230720;
        public static final int layout_progress = 2131230723;
        public static final int layout_progress_holder = 2131230721;
        public static final int layout_secondary_progress = 2131230722;
        public static final int menu_item_close_noti = 2131230732;
        public static final int menu_item_close_noti_title = 2131230733;
        public static final int menu_item_open_browser = 2131230735;
        public static final int menu_item_refresh = 2131230731;
        public static final int menu_item_title_bar = 2131230736;
        public static final int menu_item_title_bar_text = 2131230737;
        public static final int progress_info_view = 2131230725;
        public static final int progress_info_view_title = 2131230726;
        public static final int right_button = 2131230740;
        public static final int start_game = 2131230730;
        public static final int url = 2131230739;
        public static final int welcome_screen_image = 2131230724;
    }
    public static final class layout {
        public static final int activity_main = 2130903040;
        public static final int layout_round_corner_progress_bar = 2130903041;
        public static final int main = 2130903042;
        public static final int popup_window_layout = 2130903043;
        public static final int title_bar_nav = 2130903044;
        public static final int titlr_bar_main = 2130903045;
    }
    public static final class string {
        public static final int app_name = 2131165184;
    }
    public static final class xml {
        public static final int config = 2130968576;
        public static final int styles = 2130968577;
    }
}
