package com.welrinor.myspace;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int bg_alpha=0x7f060005;
        public static final int bg_color=0x7f060008;
        public static final int bg_light_gray=0x7f060003;
        public static final int bg_white=0x7f060004;
        public static final int black=0x7f060007;
        public static final int black_deep=0x7f060029;
        public static final int bottom_bar_normal_bg=0x7f060018;
        public static final int bottom_text_color_normal=0x7f060019;
        public static final int btn_blue_normal=0x7f060021;
        public static final int btn_blue_pressed=0x7f060022;
        public static final int btn_gray_normal=0x7f06001e;
        public static final int btn_gray_pressed=0x7f060020;
        public static final int btn_gray_pressed_status=0x7f06001f;
        public static final int btn_green_noraml=0x7f06001c;
        public static final int btn_green_pressed=0x7f06001d;
        public static final int btn_login_normal=0x7f06000a;
        public static final int btn_login_pressed=0x7f06000b;
        public static final int btn_logout_normal=0x7f06000c;
        public static final int btn_logout_pressed=0x7f06000d;
        public static final int btn_pressed_green_solid=0x7f060014;
        public static final int btn_register_normal=0x7f06000e;
        public static final int btn_register_pressed=0x7f06000f;
        public static final int btn_white_normal=0x7f06001a;
        public static final int btn_white_pressed=0x7f06001b;
        public static final int common_bg=0x7f060013;
        public static final int common_bottom_bar_normal_bg=0x7f060010;
        public static final int common_bottom_bar_selected_bg=0x7f060011;
        public static final int common_botton_bar_blue=0x7f060012;
        public static final int common_top_bar_blue=0x7f060009;
        public static final int divider_list=0x7f060015;
        public static final int error_item_color=0x7f060017;
        public static final int gray_normal=0x7f060025;
        public static final int gray_pressed=0x7f060024;
        public static final int grid_state_focused=0x7f060027;
        public static final int grid_state_pressed=0x7f060026;
        public static final int orange=0x7f060023;
        public static final int text_lightblack=0x7f060002;
        public static final int top_bar_normal_bg=0x7f060016;
        public static final int unify=0x7f060000;
        public static final int unifyshallow=0x7f060001;
        public static final int voip_interface_text_color=0x7f060028;
        public static final int white=0x7f060006;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070000;
        public static final int activity_vertical_margin=0x7f070001;
    }
    public static final class drawable {
        public static final int activity_main=0x7f020000;
        public static final int btn_bgs=0x7f020001;
        public static final int btn_edit=0x7f020002;
        public static final int collect=0x7f020003;
        public static final int collect_press=0x7f020004;
        public static final int collect_pressed=0x7f020005;
        public static final int comment=0x7f020006;
        public static final int greate=0x7f020007;
        public static final int gv0=0x7f020008;
        public static final int gv1=0x7f020009;
        public static final int gv2=0x7f02000a;
        public static final int gv3=0x7f02000b;
        public static final int gv4=0x7f02000c;
        public static final int gv5=0x7f02000d;
        public static final int gv6=0x7f02000e;
        public static final int gv7=0x7f02000f;
        public static final int ic_launcher=0x7f020010;
        public static final int ic_launcher1=0x7f020011;
        public static final int icon_more=0x7f020012;
        public static final int login_k_bg=0x7f020013;
        public static final int progressbar=0x7f020014;
        public static final int repair_ok=0x7f020015;
        public static final int repair_warn=0x7f020016;
        public static final int white_k_bg=0x7f020017;
        public static final int xlistview_arrow=0x7f020018;
    }
    public static final class id {
        public static final int action_settings=0x7f090032;
        public static final int btn=0x7f090010;
        public static final int btn1=0x7f090013;
        public static final int btn2=0x7f090014;
        public static final int clvcomment=0x7f09000e;
        public static final int clvtime=0x7f09000d;
        public static final int clvuser=0x7f09000c;
        public static final int comet=0x7f09000a;
        public static final int comment=0x7f090009;
        public static final int content=0x7f09001b;
        public static final int et=0x7f090011;
        public static final int et1=0x7f090003;
        public static final int et2=0x7f090004;
        public static final int greate=0x7f090020;
        public static final int gv=0x7f090002;
        public static final int item_iv=0x7f090016;
        public static final int iv=0x7f090001;
        public static final int iv1=0x7f09001d;
        public static final int iv2=0x7f09001e;
        public static final int iv3=0x7f09001f;
        public static final int lays=0x7f09001c;
        public static final int lv=0x7f09000b;
        public static final int more=0x7f090015;
        public static final int newiv=0x7f090019;
        public static final int nick=0x7f090017;
        public static final int relay=0x7f090000;
        public static final int repair_img=0x7f090025;
        public static final int repair_no=0x7f090028;
        public static final int repair_ok=0x7f090027;
        public static final int repair_pro_bar=0x7f090024;
        public static final int repair_tip=0x7f090026;
        public static final int rlay=0x7f09000f;
        public static final int time=0x7f090018;
        public static final int title=0x7f09001a;
        public static final int title_left=0x7f090021;
        public static final int title_right=0x7f090022;
        public static final int title_tv=0x7f090023;
        public static final int tv=0x7f090012;
        public static final int tv1=0x7f090005;
        public static final int tv2=0x7f090006;
        public static final int tv3=0x7f090007;
        public static final int wv=0x7f090008;
        public static final int xlistview_footer_content=0x7f090029;
        public static final int xlistview_footer_hint_textview=0x7f09002b;
        public static final int xlistview_footer_progressbar=0x7f09002a;
        public static final int xlistview_header_arrow=0x7f090030;
        public static final int xlistview_header_content=0x7f09002c;
        public static final int xlistview_header_hint_textview=0x7f09002e;
        public static final int xlistview_header_progressbar=0x7f090031;
        public static final int xlistview_header_text=0x7f09002d;
        public static final int xlistview_header_time=0x7f09002f;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int add_article=0x7f030001;
        public static final int article=0x7f030002;
        public static final int article_list=0x7f030003;
        public static final int commentitem=0x7f030004;
        public static final int edit_myarticle=0x7f030005;
        public static final int editintro=0x7f030006;
        public static final int gv_item_mysp=0x7f030007;
        public static final int lookmyarticle=0x7f030008;
        public static final int lv_item_mysp=0x7f030009;
        public static final int lv_item_mysp2=0x7f03000a;
        public static final int myintro=0x7f03000b;
        public static final int textview=0x7f03000c;
        public static final int textview1=0x7f03000d;
        public static final int title=0x7f03000e;
        public static final int update_dialog=0x7f03000f;
        public static final int xlistview_footer=0x7f030010;
        public static final int xlistview_header=0x7f030011;
    }
    public static final class menu {
        public static final int main=0x7f080000;
    }
    public static final class string {
        public static final int action_settings=0x7f04000e;
        public static final int app_name=0x7f040001;
        public static final int article=0x7f04000f;
        public static final int comment_list=0x7f040015;
        public static final int edit_article=0x7f040010;
        public static final int hello=0x7f040000;
        public static final int hello_world=0x7f040002;
        public static final int home_list=0x7f040011;
        public static final int img_url=0x7f040012;
        public static final int img_url2=0x7f040013;
        public static final int information=0x7f040016;
        public static final int ip_url=0x7f040014;
        public static final int menu_settings=0x7f040003;
        public static final int str_content_icon=0x7f040006;
        public static final int str_time=0x7f040007;
        public static final int str_vertical=0x7f040005;
        public static final int title_activity_main=0x7f040004;
        public static final int xlistview_footer_hint_normal=0x7f04000c;
        public static final int xlistview_footer_hint_ready=0x7f04000d;
        public static final int xlistview_header_hint_loading=0x7f04000a;
        public static final int xlistview_header_hint_normal=0x7f040008;
        public static final int xlistview_header_hint_ready=0x7f040009;
        public static final int xlistview_header_last_time=0x7f04000b;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f050000;
        public static final int AppTheme=0x7f050003;
        public static final int MyTheme=0x7f050001;
        public static final int UpdateDialog=0x7f050004;
        public static final int WindowTitleBackground=0x7f050002;
    }
}
