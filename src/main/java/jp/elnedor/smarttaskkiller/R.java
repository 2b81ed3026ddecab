package jp.elnedor.smarttaskkiller;

public final class R {
    public static final class array {
        public static final int autokill_interval_entries=0x7f0a0000;
        public static final int autokill_interval_entryvalues=0x7f0a0001;
        public static final int killtype_entries=0x7f0a0002;
        public static final int killtype_entryvalues=0x7f0a0003;
        public static final int notification_design_entries=0x7f0a0004;
        public static final int notification_design_entryvalues=0x7f0a0005;
        public static final int numtext_type_entries=0x7f0a0006;
        public static final int numtext_type_entryvalues=0x7f0a0007;
        public static final int widget_design_entries=0x7f0a0008;
        public static final int widget_design_entryvalues=0x7f0a0009;
    }
    public static final class attr {
        public static final int adSize=0x7f010000;
        public static final int adSizes=0x7f010001;
        public static final int adUnitId=0x7f010002;
        public static final int cardBackgroundColor=0x7f010003;
        public static final int cardCornerRadius=0x7f010004;
        public static final int cardElevation=0x7f010005;
        public static final int cardMaxElevation=0x7f010006;
        public static final int cardPreventCornerOverlap=0x7f010008;
        public static final int cardUseCompatPadding=0x7f010007;
        public static final int circleCrop=0x7f010010;
        public static final int contentPadding=0x7f010009;
        public static final int contentPaddingBottom=0x7f01000d;
        public static final int contentPaddingLeft=0x7f01000a;
        public static final int contentPaddingRight=0x7f01000b;
        public static final int contentPaddingTop=0x7f01000c;
        public static final int imageAspectRatio=0x7f01000f;
        public static final int imageAspectRatioAdjust=0x7f01000e;
    }
    public static final class color {
        public static final int cardview_dark_background=0x7f0b0000;
        public static final int cardview_light_background=0x7f0b0001;
        public static final int cardview_shadow_end_color=0x7f0b0002;
        public static final int cardview_shadow_start_color=0x7f0b0003;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f090000;
        public static final int widget_font_size=0x7f090001;
        public static final int activity_vertical_margin=0x7f090002;
        public static final int cardview_compat_inset_shadow=0x7f090003;
        public static final int cardview_default_elevation=0x7f090004;
        public static final int cardview_default_radius=0x7f090005;
    }
    public static final class drawable {
        public static final int button1=0x7f020000;
        public static final int button2_000=0x7f020001;
        public static final int button2_015=0x7f020002;
        public static final int button2_030=0x7f020003;
        public static final int button2_045=0x7f020004;
        public static final int button2_060=0x7f020005;
        public static final int button2_075=0x7f020006;
        public static final int button2_090=0x7f020007;
        public static final int button2_105=0x7f020008;
        public static final int button2_120=0x7f020009;
        public static final int button2_135=0x7f02000a;
        public static final int button2_150=0x7f02000b;
        public static final int button2_165=0x7f02000c;
        public static final int button2_animation=0x7f02000d;
        public static final int button_color=0x7f02000e;
        public static final int notification=0x7f02000f;
        public static final int notification_kill=0x7f020010;
        public static final int notification_kill_b=0x7f020011;
        public static final int notification_setting=0x7f020012;
        public static final int notification_setting_b=0x7f020013;
        public static final int progress=0x7f020014;
        public static final int progress_bg=0x7f020015;
        public static final int progress_ray=0x7f020016;
        public static final int quick=0x7f020017;
        public static final int tab0=0x7f020018;
        public static final int tab1=0x7f020019;
        public static final int tab2=0x7f02001a;
        public static final int tab3=0x7f02001b;
        public static final int widget1_btn=0x7f02001c;
        public static final int widget2_btn=0x7f02001d;
        public static final int widget_bg_b=0x7f02001e;
        public static final int widget_bg_w=0x7f02001f;
        public static final int widget_btn=0x7f020020;
        public static final int widget_btn_b=0x7f020021;
        public static final int widget_btn_w=0x7f020022;
        public static final int widget_preview=0x7f020023;
    }
    public static final class id {
        public static final int actionbar_appsearch=0x7f0e0033;
        public static final int actionbar_appsort=0x7f0e0034;
        public static final int adView=0x7f0e0022;
        public static final int adjust_height=0x7f0e0000;
        public static final int adjust_width=0x7f0e0001;
        public static final int advertising_area=0x7f0e0021;
        public static final int appsearch_edittext=0x7f0e000d;
        public static final int appsearch_filter=0x7f0e0009;
        public static final int appsearch_filter_all=0x7f0e000a;
        public static final int appsearch_filter_kill=0x7f0e000b;
        public static final int appsearch_filter_notkill=0x7f0e000c;
        public static final int content_fragment=0x7f0e0026;
        public static final int date_row=0x7f0e0024;
        public static final int first_line_view=0x7f0e0003;
        public static final int free_text=0x7f0e001c;
        public static final int free_unit_text=0x7f0e001d;
        public static final int image=0x7f0e0012;
        public static final int kill_btn=0x7f0e0020;
        public static final int layout_root=0x7f0e0029;
        public static final int main_num_text=0x7f0e0014;
        public static final int main_text=0x7f0e0015;
        public static final int mem_row=0x7f0e0023;
        public static final int mem_view=0x7f0e0019;
        public static final int none=0x7f0e0002;
        public static final int notification_kill_button=0x7f0e0010;
        public static final int notification_setting_button=0x7f0e0011;
        public static final int notification_text1=0x7f0e000e;
        public static final int notification_text2=0x7f0e000f;
        public static final int num_text=0x7f0e0017;
        public static final int package_text=0x7f0e0016;
        public static final int progressbar=0x7f0e0018;
        public static final int review_button_cancel=0x7f0e002c;
        public static final int review_button_never=0x7f0e002b;
        public static final int review_button_ok=0x7f0e002d;
        public static final int review_text=0x7f0e002a;
        public static final int row_appname=0x7f0e0006;
        public static final int row_checkbox=0x7f0e0004;
        public static final int row_data=0x7f0e0008;
        public static final int row_icon=0x7f0e0005;
        public static final int row_processname=0x7f0e0007;
        public static final int sample_main_layout=0x7f0e0025;
        public static final int sliding_tabs=0x7f0e0027;
        public static final int tab_icon=0x7f0e002e;
        public static final int tab_text=0x7f0e002f;
        public static final int text=0x7f0e0013;
        public static final int total_text=0x7f0e001e;
        public static final int total_unit_text=0x7f0e001f;
        public static final int used_text=0x7f0e001a;
        public static final int used_unit_text=0x7f0e001b;
        public static final int viewpager=0x7f0e0028;
        public static final int widget_bg=0x7f0e0030;
        public static final int widget_kill_button=0x7f0e0032;
        public static final int widget_text=0x7f0e0031;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f0c0000;
    }
    public static final class layout {
        public static final int applist_fragment=0x7f040000;
        public static final int applist_row=0x7f040001;
        public static final int appsearch_dialog=0x7f040002;
        public static final int custom_notification1=0x7f040003;
        public static final int custom_notification2=0x7f040004;
        public static final int custom_notification3=0x7f040005;
        public static final int custom_notification4=0x7f040006;
        public static final int info_dialog=0x7f040007;
        public static final int kill_fragment=0x7f040008;
        public static final int loglist_fragment=0x7f040009;
        public static final int loglist_row=0x7f04000a;
        public static final int main_activity=0x7f04000b;
        public static final int main_fragment=0x7f04000c;
        public static final int quick_kill_dialog=0x7f04000d;
        public static final int review_dialog=0x7f04000e;
        public static final int tab=0x7f04000f;
        public static final int widget0=0x7f040010;
        public static final int widget1=0x7f040011;
        public static final int widget2=0x7f040012;
        public static final int widget3=0x7f040013;
        public static final int widget4=0x7f040014;
        public static final int widget5=0x7f040015;
        public static final int widget6=0x7f040016;
        public static final int widget7=0x7f040017;
        public static final int widget8=0x7f040018;
    }
    public static final class mipmap {
        public static final int ic_launcher=0x7f030000;
    }
    public static final class menu {
        public static final int main_menu=0x7f0d0000;
    }
    public static final class raw {
        public static final int gtm_analytics=0x7f060000;
    }
    public static final class string {
        public static final int accept=0x7f070072;
        public static final int app_name=0x7f070001;
        public static final int app_name_nospace=0x7f070002;
        public static final int applist_notexist=0x7f070003;
        public static final int applist_search_filter_all=0x7f070004;
        public static final int applist_search_filter_kill=0x7f070005;
        public static final int applist_search_filter_notkill=0x7f070006;
        public static final int applist_search_hint=0x7f070007;
        public static final int applist_search_menu=0x7f070008;
        public static final int applist_search_title=0x7f070009;
        public static final int applist_sort_menu=0x7f07000a;
        public static final int applist_sort_name_asc=0x7f07000b;
        public static final int applist_sort_name_desc=0x7f07000c;
        public static final int applist_sort_title=0x7f07000d;
        public static final int applist_sort_updatetime_asc=0x7f07000e;
        public static final int applist_sort_updatetime_desc=0x7f07000f;
        public static final int auth_google_play_services_client_facebook_display_name=0x7f070073;
        public static final int auth_google_play_services_client_google_display_name=0x7f070074;
        public static final int common_google_play_services_unknown_issue=0x7f070000;
        public static final int create_calendar_message=0x7f070075;
        public static final int create_calendar_title=0x7f070076;
        public static final int decline=0x7f070077;
        public static final int kill_btn_optimizing=0x7f070010;
        public static final int kill_graph_free=0x7f070011;
        public static final int kill_graph_total=0x7f070012;
        public static final int kill_graph_used=0x7f070013;
        public static final int kill_progress_doing=0x7f070014;
        public static final int kill_progress_done=0x7f070015;
        public static final int kill_sponsoredby=0x7f070016;
        public static final int log_mode_auto=0x7f070017;
        public static final int log_mode_manual=0x7f070018;
        public static final int log_mode_quick=0x7f070019;
        public static final int log_notexist=0x7f07001a;
        public static final int log_row_unknown=0x7f07001b;
        public static final int mem_comment_1=0x7f07001c;
        public static final int mem_comment_2=0x7f07001d;
        public static final int mem_comment_3=0x7f07001e;
        public static final int mem_comment_4=0x7f07001f;
        public static final int mem_comment_5=0x7f070020;
        public static final int mem_comment_6=0x7f070021;
        public static final int mem_comment_7=0x7f070022;
        public static final int mem_comment_8=0x7f070023;
        public static final int mem_comment_9=0x7f070024;
        public static final int mem_freePercent=0x7f070025;
        public static final int mem_usedPercent=0x7f070026;
        public static final int pref_autokill_display_summary=0x7f070027;
        public static final int pref_autokill_display_title=0x7f070028;
        public static final int pref_autokill_interval_dialog_title=0x7f070029;
        public static final int pref_autokill_interval_entries_1=0x7f07002a;
        public static final int pref_autokill_interval_entries_10=0x7f07002b;
        public static final int pref_autokill_interval_entries_120=0x7f07002c;
        public static final int pref_autokill_interval_entries_1440=0x7f07002d;
        public static final int pref_autokill_interval_entries_180=0x7f07002e;
        public static final int pref_autokill_interval_entries_20=0x7f07002f;
        public static final int pref_autokill_interval_entries_240=0x7f070030;
        public static final int pref_autokill_interval_entries_30=0x7f070031;
        public static final int pref_autokill_interval_entries_300=0x7f070032;
        public static final int pref_autokill_interval_entries_360=0x7f070033;
        public static final int pref_autokill_interval_entries_480=0x7f070034;
        public static final int pref_autokill_interval_entries_5=0x7f070035;
        public static final int pref_autokill_interval_entries_60=0x7f070036;
        public static final int pref_autokill_interval_entries_720=0x7f070037;
        public static final int pref_autokill_interval_summary=0x7f070038;
        public static final int pref_autokill_interval_title=0x7f070039;
        public static final int pref_autokill_summary=0x7f07003a;
        public static final int pref_autokill_title=0x7f07003b;
        public static final int pref_info_summary=0x7f07003c;
        public static final int pref_info_title=0x7f07003d;
        public static final int pref_killtype_entries_app=0x7f07003e;
        public static final int pref_killtype_entries_quick=0x7f07003f;
        public static final int pref_log_delete_dialog_finish=0x7f070040;
        public static final int pref_log_delete_dialog_message=0x7f070041;
        public static final int pref_log_delete_dialog_negative=0x7f070042;
        public static final int pref_log_delete_dialog_positive=0x7f070043;
        public static final int pref_log_delete_dialog_title=0x7f070044;
        public static final int pref_log_delete_summary=0x7f070045;
        public static final int pref_log_delete_title=0x7f070046;
        public static final int pref_notification_design_entries_1=0x7f070047;
        public static final int pref_notification_design_entries_2=0x7f070048;
        public static final int pref_notification_design_entries_3=0x7f070049;
        public static final int pref_notification_design_entries_4=0x7f07004a;
        public static final int pref_notification_design_title=0x7f07004b;
        public static final int pref_notification_killtype_title=0x7f07004c;
        public static final int pref_notification_summary=0x7f07004d;
        public static final int pref_notification_title=0x7f07004e;
        public static final int pref_numtext_type_entries_free=0x7f07004f;
        public static final int pref_numtext_type_entries_used=0x7f070050;
        public static final int pref_numtext_type_title=0x7f070051;
        public static final int pref_quickkill_shortcut_finish=0x7f070052;
        public static final int pref_quickkill_shortcut_summary=0x7f070053;
        public static final int pref_quickkill_shortcut_title=0x7f070054;
        public static final int pref_starting_kill_summary=0x7f070055;
        public static final int pref_starting_kill_title=0x7f070056;
        public static final int pref_startup_summary=0x7f070057;
        public static final int pref_startup_title=0x7f070058;
        public static final int pref_widget_design=0x7f070059;
        public static final int pref_widget_design_entries_1=0x7f07005a;
        public static final int pref_widget_design_entries_2=0x7f07005b;
        public static final int pref_widget_design_entries_3=0x7f07005c;
        public static final int pref_widget_design_entries_4=0x7f07005d;
        public static final int pref_widget_design_entries_5=0x7f07005e;
        public static final int pref_widget_design_entries_6=0x7f07005f;
        public static final int pref_widget_design_entries_7=0x7f070060;
        public static final int pref_widget_design_entries_8=0x7f070061;
        public static final int pref_widget_killtype_title=0x7f070062;
        public static final int prefcategory_autokill=0x7f070063;
        public static final int prefcategory_notification=0x7f070064;
        public static final int prefcategory_other=0x7f070065;
        public static final int prefcategory_widget=0x7f070066;
        public static final int quickkill_openapp=0x7f070067;
        public static final int quickkill_shortcut_label=0x7f070068;
        public static final int review_body=0x7f070069;
        public static final int review_button_cancel=0x7f07006a;
        public static final int review_button_never=0x7f07006b;
        public static final int review_button_ok=0x7f07006c;
        public static final int review_title=0x7f07006d;
        public static final int store_picture_message=0x7f070078;
        public static final int store_picture_title=0x7f070079;
        public static final int tab_applist=0x7f07006e;
        public static final int tab_kill=0x7f07006f;
        public static final int tab_loglist=0x7f070070;
        public static final int tab_preference=0x7f070071;
    }
    public static final class style {
        public static final int AppTheme=0x7f080000;
        public static final int CardView=0x7f080002;
        public static final int CardView_Dark=0x7f080003;
        public static final int CardView_Light=0x7f080004;
        public static final int QuickTheme=0x7f080001;
        public static final int Theme_IAPTheme=0x7f080005;
    }
    public static final class styleable {
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] AdsAttrs = {
            0x7f010000, 0x7f010001, 0x7f010002
        };
        public static final int CardView_cardBackgroundColor = 0;
        public static final int CardView_cardCornerRadius = 1;
        public static final int CardView_cardElevation = 2;
        public static final int CardView_cardMaxElevation = 3;
        public static final int CardView_cardPreventCornerOverlap = 5;
        public static final int CardView_cardUseCompatPadding = 4;
        public static final int CardView_contentPadding = 6;
        public static final int CardView_contentPaddingBottom = 10;
        public static final int CardView_contentPaddingLeft = 7;
        public static final int CardView_contentPaddingRight = 8;
        public static final int CardView_contentPaddingTop = 9;
        public static final int[] CardView = {
            0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006,
            0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a,
            0x7f01000b, 0x7f01000c, 0x7f01000d
        };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] LoadingImageView = {
            0x7f01000e, 0x7f01000f, 0x7f010010
        };
    }
    public static final class xml {
        public static final int main_preference=0x7f050000;
        public static final int widget_provider=0x7f050001;
    }
}
