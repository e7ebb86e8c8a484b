package com.cynevo.qs;

public final class R {
	private R() {}

	public static final class anim {
		private anim() {}

		public static final int alpha_in = 0x7f010000;
		public static final int alpha_out = 0x7f010001;
		public static final int fade_in = 0x7f010002;
		public static final int fade_out = 0x7f010003;
		public static final int qs_core_dialog_popup_anim = 0x7f010004;
		public static final int qs_core_dialog_push_anim = 0x7f010005;
		public static final int qs_core_fragment_popup_anim = 0x7f010006;
		public static final int qs_core_fragment_push_anim = 0x7f010007;
	}

	public static final class color {
		private color() {}

		public static final int black = 0x7f020000;
		public static final int purple_200 = 0x7f020001;
		public static final int purple_500 = 0x7f020002;
		public static final int purple_700 = 0x7f020003;
		public static final int qs_base_black = 0x7f020004;
		public static final int qs_base_blue = 0x7f020005;
		public static final int qs_base_gray = 0x7f020006;
		public static final int qs_base_gray_30 = 0x7f020007;
		public static final int qs_base_gray_50 = 0x7f020008;
		public static final int qs_base_red = 0x7f020009;
		public static final int qs_base_white = 0x7f02000a;
		public static final int qs_base_white_90 = 0x7f02000b;
		public static final int qs_base_white_blue = 0x7f02000c;
		public static final int qs_core_black = 0x7f02000d;
		public static final int qs_core_blue = 0x7f02000e;
		public static final int qs_core_gray = 0x7f02000f;
		public static final int qs_core_gray_30 = 0x7f020010;
		public static final int qs_core_gray_50 = 0x7f020011;
		public static final int qs_core_orange = 0x7f020012;
		public static final int qs_core_pink = 0x7f020013;
		public static final int qs_core_red = 0x7f020014;
		public static final int qs_core_white = 0x7f020015;
		public static final int qs_core_white_60 = 0x7f020016;
		public static final int qs_core_white_90 = 0x7f020017;
		public static final int qs_core_white_blue = 0x7f020018;
		public static final int teal_200 = 0x7f020019;
		public static final int teal_700 = 0x7f02001a;
		public static final int white = 0x7f02001b;
	}

	public static final class drawable {
		private drawable() {}

		public static final int dialog_background_radius = 0x7f030001;
		public static final int dialog_close_black = 0x7f030002;
		public static final int dialog_close_white = 0x7f030003;
		public static final int flash = 0x7f030004;
		public static final int ic_launcher_background = 0x7f030005;
		public static final int ic_launcher_foreground = 0x7f030006;
		public static final int landscape_fullscreen_close = 0x7f030007;
		public static final int loaddialog_background = 0x7f030008;
		public static final int logo = 0x7f030009;
		public static final int one_click_login_button = 0x7f03000a;
		public static final int portrait_fullscreen_back = 0x7f03000b;
		public static final int qs_base_back_img = 0x7f03000c;
		public static final int qs_base_btn_blue_bg = 0x7f03000d;
		public static final int qs_base_btn_gray_bg = 0x7f03000e;
		public static final int qs_base_close_img = 0x7f03000f;
		public static final int qs_base_grv_bg_img = 0x7f030010;
		public static final int qs_base_panel_bg_while = 0x7f030011;
		public static final int qs_core_account_list_bg = 0x7f030012;
		public static final int qs_core_back_img = 0x7f030013;
		public static final int qs_core_btn_blue_bg = 0x7f030014;
		public static final int qs_core_btn_blue_single8_bg = 0x7f030015;
		public static final int qs_core_btn_gray_bg = 0x7f030016;
		public static final int qs_core_btn_pink_bg = 0x7f030017;
		public static final int qs_core_btn_red_bg = 0x7f030018;
		public static final int qs_core_btn_white2_bg = 0x7f030019;
		public static final int qs_core_btn_white_bg = 0x7f03001a;
		public static final int qs_core_clear_img = 0x7f03001b;
		public static final int qs_core_close_img = 0x7f03001c;
		public static final int qs_core_container_white_90_bg = 0x7f03001d;
		public static final int qs_core_container_white_bg = 0x7f03001e;
		public static final int qs_core_dialog_content_white_bg = 0x7f03001f;
		public static final int qs_core_dialog_title_blue_bg = 0x7f030020;
		public static final int qs_core_dialog_title_white_bg = 0x7f030021;
		public static final int qs_core_et_frame_selector_bg = 0x7f030022;
		public static final int qs_core_floatball_close_img = 0x7f030023;
		public static final int qs_core_floatball_hide2_img = 0x7f030024;
		public static final int qs_core_floatball_hide_img = 0x7f030025;
		public static final int qs_core_loading_img = 0x7f030026;
		public static final int qs_core_loading_img2 = 0x7f030027;
		public static final int qs_core_panel_bg_while = 0x7f030028;
		public static final int qs_core_pick_down_img = 0x7f030029;
		public static final int qs_core_pick_up_img = 0x7f03002a;
		public static final int qs_core_vc_btn_blue_bg = 0x7f03002b;
		public static final int qs_core_vc_frame_bg = 0x7f03002c;
		public static final int qs_v3_account_img = 0x7f03002d;
		public static final int qs_v3_check_img = 0x7f03002e;
		public static final int qs_v3_checked_img = 0x7f03002f;
		public static final int qs_v3_guest_img = 0x7f030030;
		public static final int qs_v3_hide_img = 0x7f030031;
		public static final int qs_v3_mobile_img = 0x7f030032;
		public static final int qs_v3_pack_left_img = 0x7f030033;
		public static final int qs_v3_service_img = 0x7f030034;
		public static final int qs_v3_show_img = 0x7f030035;
		public static final int qs_v4_account_img = 0x7f030036;
		public static final int qs_v4_account_title_img = 0x7f030037;
		public static final int qs_v4_btn_blue_bg = 0x7f030038;
		public static final int qs_v4_check_img = 0x7f030039;
		public static final int qs_v4_checked_img = 0x7f03003a;
		public static final int qs_v4_error_img = 0x7f03003b;
		public static final int qs_v4_guest_img = 0x7f03003c;
		public static final int qs_v4_hide_img = 0x7f03003d;
		public static final int qs_v4_mobile_img = 0x7f03003e;
		public static final int qs_v4_mobile_title_img = 0x7f03003f;
		public static final int qs_v4_register_title = 0x7f030040;
		public static final int qs_v4_return_img = 0x7f030041;
		public static final int qs_v4_show_img = 0x7f030042;
		public static final int qs_v4_success_img = 0x7f030043;
		public static final int qs_v5_account_img = 0x7f030044;
		public static final int qs_v5_account_title_img = 0x7f030045;
		public static final int qs_v5_btn_orange_bg = 0x7f030046;
		public static final int qs_v5_check_img = 0x7f030047;
		public static final int qs_v5_checked_img = 0x7f030048;
		public static final int qs_v5_guest_img = 0x7f030049;
		public static final int qs_v5_hide_img = 0x7f03004a;
		public static final int qs_v5_mobile_img = 0x7f03004b;
		public static final int qs_v5_mobile_title_img = 0x7f03004c;
		public static final int qs_v5_register_title_img = 0x7f03004d;
		public static final int qs_v5_return_img = 0x7f03004e;
		public static final int qs_v5_show_img = 0x7f03004f;
		public static final int qs_v6_account_img = 0x7f030050;
		public static final int qs_v6_account_white_img = 0x7f030051;
		public static final int qs_v6_back_img = 0x7f030052;
		public static final int qs_v6_check_img = 0x7f030053;
		public static final int qs_v6_checked_img = 0x7f030054;
		public static final int qs_v6_close_img = 0x7f030055;
		public static final int qs_v6_delete_img = 0x7f030056;
		public static final int qs_v6_down_img = 0x7f030057;
		public static final int qs_v6_guest_img = 0x7f030058;
		public static final int qs_v6_guest_white_img = 0x7f030059;
		public static final int qs_v6_hide_img = 0x7f03005a;
		public static final int qs_v6_mobile_img = 0x7f03005b;
		public static final int qs_v6_service_img = 0x7f03005c;
		public static final int qs_v6_show_img = 0x7f03005d;
		public static final int qs_v6_up_img = 0x7f03005e;
	}

	public static final class id {
		private id() {}

		public static final int background_image = 0x7f040000;
		public static final int background_view = 0x7f040001;
		public static final int btn_cancel = 0x7f040002;
		public static final int btn_confirm = 0x7f040003;
		public static final int close_button = 0x7f040004;
		public static final int ctrl_container = 0x7f040005;
		public static final int custom_view = 0x7f040006;
		public static final int dialog_back_image = 0x7f040007;
		public static final int dialog_background = 0x7f040008;
		public static final int fla = 0x7f040009;
		public static final int flash = 0x7f04000a;
		public static final int login_image = 0x7f04000b;
		public static final int login_title = 0x7f04000c;
		public static final int nav_bar = 0x7f04000d;
		public static final int nav_bar_title = 0x7f04000e;
		public static final int one_click_button = 0x7f04000f;
		public static final int phone_number_text = 0x7f040010;
		public static final int privacy_check_button = 0x7f040011;
		public static final int privacy_clause = 0x7f040012;
		public static final int privacy_text = 0x7f040013;
		public static final int progress_animate_view = 0x7f040014;
		public static final int progress_animate_view_container = 0x7f040015;
		public static final int progress_background = 0x7f040016;
		public static final int progress_tip = 0x7f040017;
		public static final int progress_view = 0x7f040018;
		public static final int qs_base_btn_cancel = 0x7f040019;
		public static final int qs_base_btn_confirm = 0x7f04001a;
		public static final int qs_base_iv_back = 0x7f04001b;
		public static final int qs_base_webview = 0x7f04001c;
		public static final int qs_base_webview_container = 0x7f04001d;
		public static final int qs_comm_tv_title = 0x7f04001e;
		public static final int qs_core_btn_cancel = 0x7f04001f;
		public static final int qs_core_btn_confirm = 0x7f040020;
		public static final int qs_core_btn_exit = 0x7f040021;
		public static final int qs_core_btn_group = 0x7f040022;
		public static final int qs_core_eet_input = 0x7f040023;
		public static final int qs_core_eet_iv_left = 0x7f040024;
		public static final int qs_core_eet_iv_right = 0x7f040025;
		public static final int qs_core_eet_tv_right = 0x7f040026;
		public static final int qs_core_iv_back = 0x7f040027;
		public static final int qs_core_iv_close = 0x7f040028;
		public static final int qs_core_login_container = 0x7f040029;
		public static final int qs_core_tv_confirm = 0x7f04002a;
		public static final int qs_core_tv_content = 0x7f04002b;
		public static final int qs_core_tv_title = 0x7f04002c;
		public static final int qs_core_v_divide = 0x7f04002d;
		public static final int qs_core_vc_btn = 0x7f04002e;
		public static final int qs_core_vc_focus_view = 0x7f04002f;
		public static final int qs_core_vc_input = 0x7f040030;
		public static final int qs_core_webview = 0x7f040031;
		public static final int qs_core_webview_container = 0x7f040032;
		public static final int qs_labs_grv_control = 0x7f040033;
		public static final int qs_labs_vv_video = 0x7f040034;
		public static final int qs_v3_btn_enter = 0x7f040035;
		public static final int qs_v3_btn_login = 0x7f040036;
		public static final int qs_v3_btn_register = 0x7f040037;
		public static final int qs_v3_btn_switch = 0x7f040038;
		public static final int qs_v3_eet_account = 0x7f040039;
		public static final int qs_v3_eet_phone = 0x7f04003a;
		public static final int qs_v3_eet_pwd = 0x7f04003b;
		public static final int qs_v3_iv_back = 0x7f04003c;
		public static final int qs_v3_iv_check = 0x7f04003d;
		public static final int qs_v3_iv_left = 0x7f04003e;
		public static final int qs_v3_iv_right = 0x7f04003f;
		public static final int qs_v3_iv_service = 0x7f040040;
		public static final int qs_v3_iv_type = 0x7f040041;
		public static final int qs_v3_ll_account = 0x7f040042;
		public static final int qs_v3_ll_account_list = 0x7f040043;
		public static final int qs_v3_ll_guest = 0x7f040044;
		public static final int qs_v3_ll_mobile = 0x7f040045;
		public static final int qs_v3_ll_privacy = 0x7f040046;
		public static final int qs_v3_ll_register = 0x7f040047;
		public static final int qs_v3_rl_account_list = 0x7f040048;
		public static final int qs_v3_sv_account_list = 0x7f040049;
		public static final int qs_v3_tv_account = 0x7f04004a;
		public static final int qs_v3_tv_forget = 0x7f04004b;
		public static final int qs_v3_tv_name = 0x7f04004c;
		public static final int qs_v3_tv_other = 0x7f04004d;
		public static final int qs_v3_tv_privacy = 0x7f04004e;
		public static final int qs_v3_tv_protocol = 0x7f04004f;
		public static final int qs_v3_tv_register = 0x7f040050;
		public static final int qs_v3_tv_register_desc = 0x7f040051;
		public static final int qs_v3_tv_tips = 0x7f040052;
		public static final int qs_v3_tv_ver = 0x7f040053;
		public static final int qs_v3_vc_sms = 0x7f040054;
		public static final int qs_v4_btn_cancel = 0x7f040055;
		public static final int qs_v4_btn_enter = 0x7f040056;
		public static final int qs_v4_btn_exit = 0x7f040057;
		public static final int qs_v4_btn_login = 0x7f040058;
		public static final int qs_v4_btn_register = 0x7f040059;
		public static final int qs_v4_btn_switch = 0x7f04005a;
		public static final int qs_v4_eet_account = 0x7f04005b;
		public static final int qs_v4_eet_phone = 0x7f04005c;
		public static final int qs_v4_eet_pwd = 0x7f04005d;
		public static final int qs_v4_iv_check = 0x7f04005e;
		public static final int qs_v4_iv_return = 0x7f04005f;
		public static final int qs_v4_iv_right = 0x7f040060;
		public static final int qs_v4_iv_title = 0x7f040061;
		public static final int qs_v4_ll_account = 0x7f040062;
		public static final int qs_v4_ll_account_list = 0x7f040063;
		public static final int qs_v4_ll_guest = 0x7f040064;
		public static final int qs_v4_ll_mobile = 0x7f040065;
		public static final int qs_v4_ll_privacy = 0x7f040066;
		public static final int qs_v4_ll_register = 0x7f040067;
		public static final int qs_v4_rl_account_list = 0x7f040068;
		public static final int qs_v4_sv_account_list = 0x7f040069;
		public static final int qs_v4_tv_confirm = 0x7f04006a;
		public static final int qs_v4_tv_content = 0x7f04006b;
		public static final int qs_v4_tv_forget = 0x7f04006c;
		public static final int qs_v4_tv_name = 0x7f04006d;
		public static final int qs_v4_tv_num = 0x7f04006e;
		public static final int qs_v4_tv_privacy = 0x7f04006f;
		public static final int qs_v4_tv_title = 0x7f040070;
		public static final int qs_v4_vc_btn = 0x7f040071;
		public static final int qs_v4_vc_input = 0x7f040072;
		public static final int qs_v4_vc_sms = 0x7f040073;
		public static final int qs_v5_btn_cancel = 0x7f040074;
		public static final int qs_v5_btn_enter = 0x7f040075;
		public static final int qs_v5_btn_exit = 0x7f040076;
		public static final int qs_v5_btn_login = 0x7f040077;
		public static final int qs_v5_btn_register = 0x7f040078;
		public static final int qs_v5_btn_switch = 0x7f040079;
		public static final int qs_v5_eet_account = 0x7f04007a;
		public static final int qs_v5_eet_phone = 0x7f04007b;
		public static final int qs_v5_eet_pwd = 0x7f04007c;
		public static final int qs_v5_iv_account = 0x7f04007d;
		public static final int qs_v5_iv_check = 0x7f04007e;
		public static final int qs_v5_iv_guest = 0x7f04007f;
		public static final int qs_v5_iv_mobile = 0x7f040080;
		public static final int qs_v5_iv_return = 0x7f040081;
		public static final int qs_v5_iv_right = 0x7f040082;
		public static final int qs_v5_iv_title = 0x7f040083;
		public static final int qs_v5_ll_account_list = 0x7f040084;
		public static final int qs_v5_ll_privacy = 0x7f040085;
		public static final int qs_v5_ll_register = 0x7f040086;
		public static final int qs_v5_rl_account_list = 0x7f040087;
		public static final int qs_v5_sv_account_list = 0x7f040088;
		public static final int qs_v5_tv_confirm = 0x7f040089;
		public static final int qs_v5_tv_content = 0x7f04008a;
		public static final int qs_v5_tv_forget = 0x7f04008b;
		public static final int qs_v5_tv_name = 0x7f04008c;
		public static final int qs_v5_tv_num = 0x7f04008d;
		public static final int qs_v5_tv_privacy = 0x7f04008e;
		public static final int qs_v5_tv_title = 0x7f04008f;
		public static final int qs_v5_vc_btn = 0x7f040090;
		public static final int qs_v5_vc_input = 0x7f040091;
		public static final int qs_v5_vc_sms = 0x7f040092;
		public static final int qs_v6_btn_enter = 0x7f040093;
		public static final int qs_v6_btn_login = 0x7f040094;
		public static final int qs_v6_btn_next = 0x7f040095;
		public static final int qs_v6_btn_register = 0x7f040096;
		public static final int qs_v6_btn_switch = 0x7f040097;
		public static final int qs_v6_eet_account = 0x7f040098;
		public static final int qs_v6_eet_phone = 0x7f040099;
		public static final int qs_v6_eet_pwd = 0x7f04009a;
		public static final int qs_v6_iv_account_white_img = 0x7f04009b;
		public static final int qs_v6_iv_back = 0x7f04009c;
		public static final int qs_v6_iv_check = 0x7f04009d;
		public static final int qs_v6_iv_close = 0x7f04009e;
		public static final int qs_v6_iv_left = 0x7f04009f;
		public static final int qs_v6_iv_right = 0x7f0400a0;
		public static final int qs_v6_iv_service = 0x7f0400a1;
		public static final int qs_v6_iv_type = 0x7f0400a2;
		public static final int qs_v6_ll_account = 0x7f0400a3;
		public static final int qs_v6_ll_account_list = 0x7f0400a4;
		public static final int qs_v6_ll_guest = 0x7f0400a5;
		public static final int qs_v6_ll_privacy = 0x7f0400a6;
		public static final int qs_v6_ll_register = 0x7f0400a7;
		public static final int qs_v6_rl_account_list = 0x7f0400a8;
		public static final int qs_v6_sv_account_list = 0x7f0400a9;
		public static final int qs_v6_tv_account = 0x7f0400aa;
		public static final int qs_v6_tv_account_login = 0x7f0400ab;
		public static final int qs_v6_tv_cancel = 0x7f0400ac;
		public static final int qs_v6_tv_confirm = 0x7f0400ad;
		public static final int qs_v6_tv_content = 0x7f0400ae;
		public static final int qs_v6_tv_forget = 0x7f0400af;
		public static final int qs_v6_tv_name = 0x7f0400b0;
		public static final int qs_v6_tv_num = 0x7f0400b1;
		public static final int qs_v6_tv_num0 = 0x7f0400b2;
		public static final int qs_v6_tv_num1 = 0x7f0400b3;
		public static final int qs_v6_tv_num2 = 0x7f0400b4;
		public static final int qs_v6_tv_num3 = 0x7f0400b5;
		public static final int qs_v6_tv_num4 = 0x7f0400b6;
		public static final int qs_v6_tv_num5 = 0x7f0400b7;
		public static final int qs_v6_tv_other = 0x7f0400b8;
		public static final int qs_v6_tv_privacy = 0x7f0400b9;
		public static final int qs_v6_tv_register = 0x7f0400ba;
		public static final int qs_v6_tv_register_desc = 0x7f0400bb;
		public static final int qs_v6_tv_service = 0x7f0400bc;
		public static final int qs_v6_tv_time = 0x7f0400bd;
		public static final int qs_v6_tv_tips = 0x7f0400be;
		public static final int qs_v6_vc_input = 0x7f0400bf;
		public static final int qs_v6_vc_sms = 0x7f0400c0;
		public static final int slogan_text = 0x7f0400c1;
		public static final int switch_account_button = 0x7f0400c2;
		public static final int tv_message = 0x7f0400c3;
		public static final int tv_title = 0x7f0400c4;
		public static final int webView = 0x7f0400c5;
	}

	public static final class layout {
		private layout() {}

		public static final int activity_main = 0x7f050000;
		public static final int loaddialog = 0x7f050001;
		public static final int logindialog_landscape = 0x7f050002;
		public static final int logindialog_landscape_lr = 0x7f050003;
		public static final int logindialog_portrait = 0x7f050004;
		public static final int loginfullscreen_landscape = 0x7f050005;
		public static final int loginfullscreen_landscape_lr = 0x7f050006;
		public static final int loginfullscreen_portrait = 0x7f050007;
		public static final int qs_base_agreement_dialog = 0x7f050008;
		public static final int qs_base_heart_beat_dialog = 0x7f050009;
		public static final int qs_code_comm_click_dialog = 0x7f05000a;
		public static final int qs_core_after_login_notice = 0x7f05000b;
		public static final int qs_core_agreement_dialog = 0x7f05000c;
		public static final int qs_core_charge_dialog = 0x7f05000d;
		public static final int qs_core_close_float_hide_view = 0x7f05000e;
		public static final int qs_core_event_edit_text = 0x7f05000f;
		public static final int qs_core_exit_dialog = 0x7f050010;
		public static final int qs_core_floating_center = 0x7f050011;
		public static final int qs_core_forget_pwd_dialog = 0x7f050012;
		public static final int qs_core_login = 0x7f050013;
		public static final int qs_core_login_notice = 0x7f050014;
		public static final int qs_core_privacy_dialog = 0x7f050015;
		public static final int qs_core_service_dialog = 0x7f050016;
		public static final int qs_core_tips_dialog = 0x7f050017;
		public static final int qs_core_turnable = 0x7f050018;
		public static final int qs_core_verify_code_edit_text = 0x7f050019;
		public static final int qs_labs_game_activity = 0x7f05001a;
		public static final int qs_v3_account_list_item = 0x7f05001b;
		public static final int qs_v3_auto_login_dialog = 0x7f05001c;
		public static final int qs_v3_login_account = 0x7f05001d;
		public static final int qs_v3_login_choose_type = 0x7f05001e;
		public static final int qs_v3_login_mobile = 0x7f05001f;
		public static final int qs_v3_login_quick = 0x7f050020;
		public static final int qs_v3_login_record = 0x7f050021;
		public static final int qs_v3_login_register = 0x7f050022;
		public static final int qs_v3_login_tips = 0x7f050023;
		public static final int qs_v4_account_list_item = 0x7f050024;
		public static final int qs_v4_auto_login_dialog = 0x7f050025;
		public static final int qs_v4_exit_dialog = 0x7f050026;
		public static final int qs_v4_login_account = 0x7f050027;
		public static final int qs_v4_login_choose_type = 0x7f050028;
		public static final int qs_v4_login_mobile = 0x7f050029;
		public static final int qs_v4_login_record = 0x7f05002a;
		public static final int qs_v4_login_register = 0x7f05002b;
		public static final int qs_v4_tips_dialog = 0x7f05002c;
		public static final int qs_v4_verify_code_edit_text = 0x7f05002d;
		public static final int qs_v5_account_list_item = 0x7f05002e;
		public static final int qs_v5_auto_login_dialog = 0x7f05002f;
		public static final int qs_v5_exit_dialog = 0x7f050030;
		public static final int qs_v5_login_account = 0x7f050031;
		public static final int qs_v5_login_choose_type = 0x7f050032;
		public static final int qs_v5_login_mobile = 0x7f050033;
		public static final int qs_v5_login_record = 0x7f050034;
		public static final int qs_v5_login_register = 0x7f050035;
		public static final int qs_v5_tips_dialog = 0x7f050036;
		public static final int qs_v5_verify_code_edit_text = 0x7f050037;
		public static final int qs_v6_account_list_item = 0x7f050038;
		public static final int qs_v6_auto_login_dialog = 0x7f050039;
		public static final int qs_v6_login_account = 0x7f05003a;
		public static final int qs_v6_login_choose_type = 0x7f05003b;
		public static final int qs_v6_login_mobile = 0x7f05003c;
		public static final int qs_v6_login_quick = 0x7f05003d;
		public static final int qs_v6_login_record = 0x7f05003e;
		public static final int qs_v6_login_register = 0x7f05003f;
		public static final int qs_v6_login_tips_dialog = 0x7f050040;
		public static final int qs_v6_tips_dialog = 0x7f050041;
		public static final int qs_v6_verify_code_edit_text = 0x7f050042;
	}

	public static final class mipmap {
		private mipmap() {}

		public static final int ic_launcher = 0x7f060000;
		public static final int ic_launcher_round = 0x7f060001;
	}

	public static final class string {
		private string() {}

		public static final int app_name = 0x7f070000;
	}

	public static final class style {
		private style() {}

		public static final int AppTheme = 0x7f080000;
		public static final int AutoLoginDialogStyle = 0x7f080001;
		public static final int CheckBox = 0x7f080002;
		public static final int DialogStyle = 0x7f080003;
		public static final int IOSDialogStyle = 0x7f080004;
		public static final int Test1 = 0x7f080005;
		public static final int Theme_MyApplication1 = 0x7f080006;
	}

	public static final class xml {
		private xml() {}

		public static final int backup_rules = 0x7f090000;
		public static final int data_extraction_rules = 0x7f090001;
	}
}
