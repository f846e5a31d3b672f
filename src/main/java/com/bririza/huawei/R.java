package com.bririza.huawei;

public final class R {

	public static final class xml {
		public static final int config = 0x7f040000;
		public static final int styles = 0x7f040001;						    
	}
	
	public static final class style {		
		public static final int upsdkDlDialog = 0x7f090000;
	}
	
	public static final class string {
		public static final int app_name = 0x7f070000;
		public static final int connect_server_fail_prompt_toast = 0x7f070001;
		public static final int getting_message_fail_prompt_toast = 0x7f070002;
		public static final int hms_abort = 0x7f070003;
		public static final int hms_abort_message = 0x7f070004;
		public static final int hms_bindfaildlg_message = 0x7f070005;
		public static final int hms_bindfaildlg_title = 0x7f070037;
		//更新
		public static final int hms_cancel = 0x7f070006;
		public static final int hms_check_failure = 0x7f070007;
		public static final int hms_check_no_update = 0x7f070008;
		public static final int hms_checking = 0x7f070009;
		public static final int hms_confirm = 0x7f07000a;
		public static final int hms_download_failure = 0x7f07000b;
		public static final int hms_download_no_space = 0x7f07000c;
		public static final int hms_download_retry = 0x7f07000d;
		public static final int hms_downloading = 0x7f07000e;
		//更新
		public static final int hms_downloading_loading = 0x7f07000f;
		public static final int hms_downloading_new = 0x7f070010;
		//游戏盒子
		public static final int hms_gamebox_name = 0x7f070011;
		//更新
		public static final int hms_install = 0x7f070012;
		public static final int hms_install_message = 0x7f070013;
		public static final int hms_retry = 0x7f070014;
		public static final int hms_update = 0x7f070015;
		public static final int hms_update_message = 0x7f070016;
		public static final int hms_update_message_new = 0x7f070017;
		public static final int hms_update_title = 0x7f070018;
		public static final int no_available_network_prompt_toast = 0x7f070019;
		public static final int third_app_dl_cancel_download_prompt_ex = 0x7f07001a;
		public static final int third_app_dl_install_failed = 0x7f07001b;
		public static final int third_app_dl_sure_cancel_download = 0x7f07001c;
		public static final int upsdk_app_dl_installing = 0x7f07001d;
		public static final int upsdk_app_download_info_new = 0x7f07001e;
		public static final int upsdk_app_size = 0x7f07001f;
		public static final int upsdk_app_version = 0x7f070020;
		public static final int upsdk_cancel = 0x7f070021;
		public static final int upsdk_checking_update_prompt = 0x7f070022;
		public static final int upsdk_choice_update = 0x7f070023;
		public static final int upsdk_detail = 0x7f070024;
		public static final int upsdk_install = 0x7f070025;
		public static final int upsdk_ota_app_name = 0x7f070026;
		public static final int upsdk_ota_cancel = 0x7f070027;
		public static final int upsdk_ota_force_cancel_new = 0x7f070028;
		public static final int upsdk_ota_notify_updatebtn = 0x7f070029;
		public static final int upsdk_ota_title = 0x7f07002a;
		public static final int upsdk_update_check_no_new_version = 0x7f07002b;
		public static final int upsdk_updating = 0x7f07002c;
		public static final int hms_push_channel = 0x7f07002d;
		public static final int hms_game_floatwindow_click_fail_toast = 0x7f07002f;
		public static final int hms_game_login_notice = 0x7f070036;
		public static final int hms_game_auto_hide_notice = 0x7f07002e;
		public static final int hms_game_hide_guide_title = 0x7f070035;
		public static final int hms_game_hide_guide_content_sensor = 0x7f070033;
		public static final int hms_game_hide_guide_content_nosensor = 0x7f070032;
		public static final int hms_game_hide_guide_noremind = 0x7f070034;
		public static final int hms_game_hide_guide_btn_cancel= 0x7f070030;
		public static final int hms_game_hide_guide_btn_confirm= 0x7f070031;
		public static final int poolsdk_app_name = 0x7f070038;
	}

	public static final class layout {
		public static final int activity_main = 0x7f030000;
		public static final int layout_round_corner_progress_bar = 0x7f030001;
		public static final int main = 0x7f030002;
		public static final int popup_window_layout = 0x7f030003;
		public static final int title_bar_nav = 0x7f030004;
		public static final int titlr_bar_main = 0x7f030005; 
		
		public static final int hms_download_progress = 0x7f030006;

		//游戏浮标
		public static final int hms_game_buoy_window_small = 0x7f030009;
		public static final int hms_game_buoy_hide_notice = 0x7f030008;
		public static final int hms_game_buoy_hide_guide_dialog = 0x7f030007;

		public static final int hms_game_top_async_login = 0x7f03000a;

		public static final int hwpush_buttons_layout = 0x7f03000b;
		public static final int hwpush_icons_layout = 0x7f03000c;
		public static final int hwpush_layout2 = 0x7f03000d;
		public static final int hwpush_layout4 = 0x7f03000e;
		public static final int hwpush_layout7 = 0x7f03000f;
		public static final int hwpush_layout8 = 0x7f030010;
		public static final int public_sdk_self_test = 0x7f030011;
		public static final int upsdk_app_dl_progress_dialog = 0x7f030012;
		public static final int upsdk_ota_update_view = 0x7f030013;
	}

	public static final class id {
		public static final int action = 0x7f08003c;
		public static final int appsize_textview = 0x7f080047;
		public static final int back_button = 0x7f080012;

		public static final int big_pic = 0x7f080031;
		public static final int cancel_imageview = 0x7f08003f;
		public static final int content_layout = 0x7f080048;
		public static final int content_textview = 0x7f080049;
		public static final int divider = 0x7f080041;
		public static final int download_info_progress = 0x7f080019;
		public static final int ext_menu_items = 0x7f08000e;

		public static final int forward_button = 0x7f080015;

		public static final int hms_message_text = 0x7f080016;
		public static final int hms_progress_bar = 0x7f080018;
		public static final int hms_progress_text = 0x7f080017;
		public static final int icon = 0x7f080029;
		public static final int info_text_message = 0x7f080009;
		public static final int info_text_progress_bar = 0x7f080007;
		public static final int info_text_title = 0x7f080008;
		public static final int layout_background = 0x7f080000;
		public static final int layout_progress = 0x7f080003;
		public static final int layout_progress_holder = 0x7f080001;
		public static final int layout_secondary_progress = 0x7f080002;
		public static final int line1 = 0x7f08002a;
		public static final int line3 = 0x7f08002e;
		public static final int linear_buttons = 0x7f080030;

		public static final int linear_icons = 0x7f08002f;
		public static final int login_notice_view = 0x7f080025;
		public static final int small_icon = 0x7f080024;
		public static final int small_window_layout = 0x7f080022;
		public static final int half_hide_small_icon = 0x7f080023;
		public static final int top_notice_bg = 0x7f08001f;
		public static final int top_notice_text = 0x7f080021;
		public static final int hms_game_id_buoy_hide_notice_bg = 0x7f080020;
		public static final int hms_game_id_buoy_hide_notice_view = 0x7f08001e;
		public static final int hms_game_id_buoy_hide_guide_text = 0x7f08001a;
		public static final int hms_game_id_buoy_hide_guide_gif = 0x7f08001b;
		public static final int hms_game_id_buoy_hide_guide_checklayout = 0x7f08001c;
		public static final int hms_game_id_buoy_hide_guide_remind = 0x7f08001d;
		public static final int menu_item_close_noti = 0x7f08000c;
		public static final int menu_item_close_noti_title = 0x7f08000d;
		public static final int menu_item_open_browser = 0x7f08000f;
		public static final int menu_item_refresh = 0x7f08000b;
		public static final int menu_item_title_bar = 0x7f080010;
		public static final int menu_item_title_bar_text = 0x7f080011;

		public static final int name = 0x7f08004a;
		public static final int right_button = 0x7f080014;

		public static final int small_btn = 0x7f080026;
		public static final int smallicon = 0x7f080027;
		public static final int status_bar_latest_event_content = 0x7f080028;
		public static final int text = 0x7f08002c;
		public static final int title = 0x7f08002b;
		public static final int url = 0x7f080013;
		public static final int welcome_screen_image = 0x7f080004;
		public static final int progress_info_view = 0x7f080005;
		public static final int progress_info_view_title = 0x7f080006;
		public static final int start_game = 0x7f08000a;

		public static final int right_btn = 0x7f08002d;

		public static final int pb_bt_login = 0x7f080032;
		public static final int pb_bt_entergame = 0x7f080033;
		public static final int pb_bt_pay = 0x7f080034;
		public static final int pb_bt_logout = 0x7f080035;
		public static final int pb_bt_subrole = 0x7f080036;
		public static final int pb_bt_openchannel = 0x7f080037;
		public static final int pb_bt_switchacc = 0x7f080038;
		public static final int pb_bt_openbbs = 0x7f080039;
		public static final int tx_sdk_msg = 0x7f08003a;
		public static final int tx_msg = 0x7f08003b;

		public static final int third_app_dl_progress_text = 0x7f08003d;
		public static final int third_app_warn_text = 0x7f08003e;
		public static final int third_app_dl_progressbar = 0x7f080040;
		public static final int name_layout = 0x7f080042;
		public static final int name_textview = 0x7f080043;
		public static final int version_layout = 0x7f080044;
		public static final int version_textview = 0x7f080045;
		public static final int size_layout = 0x7f080046;
		public static final int version = 0x7f08004b;
		public static final int size = 0x7f08004c;
	}

	public static final class drawable {
		public static final int btn_close = 0x7f020000;
		public static final int btn_left = 0x7f020001;
		public static final int btn_right = 0x7f020002;
		public static final int btn_toolbar_reload = 0x7f020003;
		public static final int eb_back_normal = 0x7f020004;
		public static final int load_page = 0x7f020005;
		public static final int logo = 0x7f020006;

		public static final int textbox = 0x7f020007;
		public static final int hms_game_buoy_hide_shape = 0x7f020008;
		public static final int hms_game_buoy_hide_shape_red = 0x7f020009;
		public static final int hms_game_buoy_icon_normal = 0x7f02000a;
		public static final int hms_game_buoy_red_dot = 0x7f02000b;
		public static final int hms_game_hide_float_eye_off_gray = 0x7f02000c;
		public static final int hms_game_hide_float_top = 0x7f02000d;
		public static final int hms_game_hide_guide = 0x7f02000e;
		public static final int hms_game_icon= 0x7f02000f;

		public static final int public_sdk_self_ic_launcher = 0x7f020010;
		public static final int upsdk_btn_emphasis_normal_layer = 0x7f020011;
		public static final int upsdk_cancel_normal = 0x7f020012;
		public static final int upsdk_cancel_pressed = 0x7f020013;
		public static final int upsdk_third_download_bg = 0x7f020014;
		public static final int upsdk_update_all_button = 0x7f020015;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin_huo = 0x7f050000;
		public static final int activity_vertical_margin_huo = 0x7f050001;

		public static final int upsdk_dialog_content_size = 0x7f050002;
		public static final int upsdk_dialog_subtitle_size = 0x7f050003;
	}

	public static final class color {
		public static final int colorAccent = 0x7f060000;
		public static final int colorPrimary = 0x7f060001;
		public static final int colorPrimaryDark = 0x7f060002;

		public static final int upsdk_black = 0x7f060003;
		public static final int upsdk_blue_text_007dff = 0x7f060004;
		public static final int upsdk_category_button_select_pressed = 0x7f060005;
		public static final int upsdk_white = 0x7f060006;
	}

	public static final class attr {
	}
}
