package com.welrinor.util;

public final class R {
	public static final class drawable {
		public static final int activity_main = 2130837504;
		public static final int ic_launcher = 2130837520;
		public static final int progressbar = 2130837524;
		public static final int repair_ok = 2130837525;
		public static final int repair_warn = 2130837526;
		public static final int xlistview_arrow = 2130837528;
	}

	public static final class id {

		public static final int title_left = 2131296289;
		public static final int title_right = 2131296290;
		public static final int xlistview_footer_content = 2131296297;
		public static final int xlistview_footer_hint_textview = 2131296299;
		public static final int xlistview_footer_progressbar = 2131296298;
		public static final int xlistview_header_arrow = 2131296304;
		public static final int xlistview_header_content = 2131296300;
		public static final int xlistview_header_hint_textview = 2131296302;
		public static final int xlistview_header_progressbar = 2131296305;
		public static final int xlistview_header_text = 2131296301;
		public static final int xlistview_header_time = 2131296303;
		public static final int repair_no = 2131296296;
		public static final int repair_ok = 2131296295;
		public static final int repair_tip = 2131296294;
		public static final int repair_pro_bar = 2131296292;
		public static final int title_tv = 2131296291;
		public static final int repair_img = 2131296293;
	}

	public static final class layout {
		public static final int activity_main = 2130903040;
		public static final int textview = 2130903052;
		public static final int textview1 = 2130903053;
		public static final int title = 2130903054;
		public static final int update_dialog = 2130903055;
		public static final int xlistview_footer = 2130903056;
		public static final int xlistview_header = 2130903057;
	}

	public static final class string {
		public static final int app_name = 2130968577;
		public static final int hello = 2130968576;
		public static final int hello_world = 2130968578;
		public static final int menu_settings = 2130968579;
		public static final int str_content_icon = 2130968582;
		public static final int str_time = 2130968583;
		public static final int str_vertical = 2130968581;
		public static final int title_activity_main = 2130968580;
		public static final int xlistview_footer_hint_normal = 2130968588;
		public static final int xlistview_footer_hint_ready = 2130968589;
		public static final int xlistview_header_hint_loading = 2130968586;
		public static final int xlistview_header_hint_normal = 2130968584;
		public static final int xlistview_header_hint_ready = 2130968585;
		public static final int xlistview_header_last_time = 2130968587;
	}

	public static final class style {
		public static final int AppBaseTheme = 2131034112;
		public static final int AppTheme = 2131034115;
		public static final int MyTheme = 2131034113;
		public static final int UpdateDialog = 2131034116;
		public static final int WindowTitleBackground = 2131034114;
	}
}
