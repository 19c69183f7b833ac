package anews.com;

public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }

        public static int anim_enter_left_to_right = 2130771980;
        public static int anim_enter_right_to_left = 2130771981;
        public static int anim_exit_left_to_right = 2130771982;
        public static int anim_exit_right_to_left = 2130771983;
        public static int cycle_5 = 2130771996;
        public static int shake = 2130772024;
        public static int slide_in_left = 2130772025;
        public static int slide_in_right = 2130772026;
        public static int slide_out_left = 2130772027;
        public static int slide_out_right = 2130772028;
    }

    public static final class animator {
        private animator() {
        }

        public static int expand_less_to_expand_more_rotation = 2130837507;
        public static int expand_more_to_expand_less_rotation = 2130837508;
        public static int scrolling_hide = 2130837542;
        public static int scrolling_release = 2130837543;
        public static int scrolling_show = 2130837544;
        public static int srcolling_grab = 2130837545;
    }

    public static final class array {
        private array() {
        }

        public static int font_list = 2130903040;
        public static int font_value = 2130903041;
        public static int region_list = 2130903042;
        public static int region_value = 2130903043;
        public static int style_announce_list = 2130903044;
        public static int style_announce_value = 2130903045;
    }

    public static final class attr {
        private attr() {
        }

        public static int anewsAnnounceCardBackground = 2130968632;
        public static int anewsAnnounceCardBackgroundTransparent = 2130968633;
        public static int anewsBackGroundColor = 2130968634;
        public static int anewsBottomMenuBackground = 2130968635;
        public static int anewsCommentsSeparatorLine = 2130968636;
        public static int anewsEditTextColor = 2130968637;
        public static int anewsEditTextColorHint = 2130968638;
        public static int anewsIcAdClose = 2130968639;
        public static int anewsIcAddBookmarks = 2130968640;
        public static int anewsIcBottomMenuBookmarks = 2130968641;
        public static int anewsIcBottomMenuCatalog = 2130968642;
        public static int anewsIcBottomMenuNews = 2130968643;
        public static int anewsIcBottomMenuNotifications = 2130968644;
        public static int anewsIcBottomMenuSubscribes = 2130968645;
        public static int anewsIcDeleteItem = 2130968646;
        public static int anewsIcEmptyBookmarks = 2130968647;
        public static int anewsIcEmptyEvents = 2130968648;
        public static int anewsIcEmptySubscribes = 2130968649;
        public static int anewsIcExpendableIndicator = 2130968650;
        public static int anewsIcLike = 2130968651;
        public static int anewsIcLogo = 2130968652;
        public static int anewsIcOpenBrowser = 2130968653;
        public static int anewsIcReorder = 2130968654;
        public static int anewsIcShare = 2130968655;
        public static int anewsItemBackground = 2130968656;
        public static int anewsProgressColor = 2130968657;
        public static int anewsTextBottomMenu = 2130968658;
        public static int anewsTextInputBorderColor = 2130968659;
        public static int anewsTextInputStyle = 2130968660;
        public static int anewsTextInputTheme = 2130968661;
        public static int anewsTextViewCommentsAuthorColor = 2130968662;
        public static int anewsTextViewCommentsColor = 2130968663;
        public static int anewsTextViewSourceColor = 2130968664;
        public static int anewsTextViewTextColor = 2130968665;
        public static int anewsTextViewTextColorCommentsMenu = 2130968666;
        public static int anewsTextViewTextColorHint = 2130968667;
        public static int anewsTypeface = 2130968668;
        public static int cpv_animAutostart = 2130968975;
        public static int cpv_animDuration = 2130968976;
        public static int cpv_animSteps = 2130968977;
        public static int cpv_animSwoopDuration = 2130968978;
        public static int cpv_animSyncDuration = 2130968979;
        public static int cpv_color = 2130968980;
        public static int cpv_indeterminate = 2130968981;
        public static int cpv_maxProgress = 2130968982;
        public static int cpv_progress = 2130968983;
        public static int cpv_startAngle = 2130968984;
        public static int cpv_thickness = 2130968985;
    }

    public static final class bool {
        private bool() {
        }

        public static int brench_mode_value = 2131034114;
        public static int cpv_default_anim_autostart = 2131034117;
        public static int cpv_default_is_indeterminate = 2131034118;
        public static int ga_autoActivityTracking = 2131034122;
        public static int ga_debug = 2131034123;
        public static int ga_reportUncaughtExceptions = 2131034124;
        public static int is_portrait = 2131034125;
        public static int is_tablet = 2131034126;
    }

    public static final class color {
        private color() {
        }

        public static int accent_color = 2131099673;
        public static int announce_background = 2131099678;
        public static int announce_card_background = 2131099679;
        public static int announce_text_source_dark = 2131099680;
        public static int announce_text_source_light = 2131099681;
        public static int announces_gradient_10_percent = 2131099682;
        public static int announces_gradient_20_percent = 2131099683;
        public static int announces_gradient_40_percent = 2131099684;
        public static int announces_gradient_50_percent = 2131099685;
        public static int announces_gradient_60_percent = 2131099686;
        public static int announces_gradient_70_percent = 2131099687;
        public static int announces_gradient_80_percent = 2131099688;
        public static int announces_gradient_85_percent = 2131099689;
        public static int announces_scroll_bg = 2131099690;
        public static int announces_status_bar_bg = 2131099691;
        public static int announces_style_bg_light = 2131099692;
        public static int announces_style_bg_night = 2131099693;
        public static int announces_style_gray = 2131099694;
        public static int app_light_background = 2131099695;
        public static int app_night_background = 2131099696;
        public static int bg_swipe_item_delete = 2131099701;
        public static int bg_swipe_item_neutral = 2131099702;
        public static int black = 2131099703;
        public static int black_20_percent = 2131099704;
        public static int black_25_percent = 2131099705;
        public static int black_30_percent = 2131099706;
        public static int black_35_percent = 2131099707;
        public static int black_40_percent = 2131099708;
        public static int black_50_percent = 2131099709;
        public static int black_54_percent = 2131099710;
        public static int black_70_percent = 2131099711;
        public static int black_87_percent = 2131099712;
        public static int black_90_percent = 2131099713;
        public static int colorAccent = 2131099732;
        public static int colorPrimary = 2131099733;
        public static int colorPrimaryDark = 2131099734;
        public static int comments_black_gradient = 2131099735;
        public static int comments_green_color = 2131099736;
        public static int comments_separator_line_dark = 2131099737;
        public static int comments_separator_line_light = 2131099738;
        public static int comments_text_color = 2131099739;
        public static int comments_text_light_color = 2131099740;
        public static int comments_title_color = 2131099741;
        public static int cpv_default_color = 2131099753;
        public static int dark_bg_color = 2131099754;
        public static int fb_comment_edit_text_color_hint = 2131099818;
        public static int form_edit_text_bg = 2131099821;
        public static int form_edit_text_color = 2131099822;
        public static int form_edit_text_color_hint = 2131099823;
        public static int full_news_default_dark_gray = 2131099824;
        public static int full_news_default_gray = 2131099825;
        public static int full_news_gray = 2131099826;
        public static int full_news_image_black_gradient = 2131099827;
        public static int full_news_red_primary = 2131099828;
        public static int full_news_red_primary_dark = 2131099829;
        public static int full_news_source_color = 2131099830;
        public static int full_news_title_color = 2131099831;
        public static int full_news_title_color_50_percent = 2131099832;
        public static int full_source_stroke_button = 2131099833;
        public static int green = 2131099834;
        public static int grey_separator_line = 2131099835;
        public static int menu_background = 2131100444;
        public static int menu_background_50_percent = 2131100445;
        public static int menu_bg = 2131100446;
        public static int menu_divider = 2131100447;
        public static int menu_pressed = 2131100448;
        public static int mtrl_textinput_default_box_stroke_color = 2131100528;
        public static int pink = 2131100536;
        public static int red = 2131100546;
        public static int red_50_percent = 2131100547;
        public static int red_70_percent = 2131100548;
        public static int red_button_bg = 2131100549;
        public static int red_dark = 2131100550;
        public static int red_help = 2131100551;
        public static int snack_bar_bg = 2131100559;
        public static int splash_button_bg_green = 2131100560;
        public static int splash_edit_text_bg = 2131100561;
        public static int splash_edit_text_color = 2131100562;
        public static int splash_edit_text_color_hint = 2131100563;
        public static int text_bottom_white_selector_dark = 2131100570;
        public static int text_bottom_white_selector_light = 2131100571;
        public static int text_color_dark = 2131100572;
        public static int text_splash_white_selector = 2131100573;
        public static int toolbar_control_highlight = 2131100574;
        public static int toolbar_control_normal = 2131100575;
        public static int toolbar_text_primary = 2131100576;
        public static int transparent = 2131100579;
        public static int white = 2131100580;
        public static int white_10_percent = 2131100581;
        public static int white_20_percent = 2131100582;
        public static int white_30_percent = 2131100583;
        public static int white_40_percent = 2131100584;
        public static int white_4_percent = 2131100585;
        public static int white_50_percent = 2131100586;
        public static int white_54_percent = 2131100587;
        public static int white_70_percent = 2131100588;
        public static int white_87_percent = 2131100589;
        public static int white_90_percent = 2131100590;
        public static int white_95_percent = 2131100591;
        public static int white_blur = 2131100592;
        public static int yellow = 2131100593;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int activity_horizontal_margin = 2131165265;
        public static int activity_vertical_margin = 2131165266;
        public static int announce_ads_height = 2131165267;
        public static int announce_top_height = 2131165268;
        public static int announces_text_source_size = 2131165269;
        public static int announces_text_title_size = 2131165270;
        public static int app_toolbar_height = 2131165271;
        public static int auth_btn_social_size = 2131165273;
        public static int auth_edit_text_padding = 2131165274;
        public static int auth_edit_text_size = 2131165275;
        public static int btn_text_size = 2131165278;
        public static int comments_top_height = 2131165284;
        public static int cpv_default_thickness = 2131165292;
        public static int design_bottom_navigation_active_text_size = 2131165315;
        public static int design_bottom_navigation_text_size = 2131165324;
        public static int drawer_text_padding = 2131165427;
        public static int drawer_text_size = 2131165428;
        public static int empty_description_text_size = 2131165429;
        public static int empty_title_text_size = 2131165430;
        public static int events_image_size = 2131165431;
        public static int fab_margin = 2131165432;
        public static int fragment_full_news_image_height = 2131165444;
        public static int fragment_full_news_image_width = 2131165445;
        public static int full_news_bottom_bar_height = 2131165446;
        public static int ic_clear_margin = 2131165454;
        public static int list_group_item_height = 2131165458;
        public static int list_item_height = 2131165459;
        public static int navigation_drawer_width = 2131166245;
        public static int onboarding_text_header_title_size = 2131166261;
        public static int post_margin = 2131166265;
        public static int single_post_item_height = 2131166275;
        public static int widget_base_size = 2131166293;
        public static int widget_margin = 2131166294;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int activity_progress_white = 2131230839;
        public static int ad_gradient_darker = 2131230840;
        public static int announce_source_bg = 2131230841;
        public static int announces_bg_light = 2131230842;
        public static int announces_bg_night = 2131230843;
        public static int announces_gradient = 2131230844;
        public static int announces_gradient_darker = 2131230845;
        public static int announces_style_bg_light = 2131230846;
        public static int announces_style_bg_night = 2131230847;
        public static int announces_style_gradient = 2131230848;
        public static int bg_group_item_normal_state_dark = 2131230851;
        public static int bg_group_item_normal_state_light = 2131230852;
        public static int bg_swipe_help_item_left = 2131230853;
        public static int bg_swipe_help_item_right = 2131230854;
        public static int bg_swipe_item_left = 2131230855;
        public static int bg_swipe_item_neutral = 2131230856;
        public static int bg_swipe_item_right = 2131230857;
        public static int bottom_black_border = 2131230858;
        public static int bottom_black_border_search = 2131230859;
        public static int bottom_ic_anews_20dp_dark = 2131230860;
        public static int bottom_ic_anews_20dp_light = 2131230861;
        public static int bottom_ic_bookmarks_20dp_dark = 2131230862;
        public static int bottom_ic_bookmarks_20dp_light = 2131230863;
        public static int bottom_ic_catalog_20dp_dark = 2131230864;
        public static int bottom_ic_catalog_20dp_light = 2131230865;
        public static int bottom_ic_notifications_20dp_dark = 2131230866;
        public static int bottom_ic_notifications_20dp_light = 2131230867;
        public static int bottom_ic_subscribes_20dp_dark = 2131230868;
        public static int bottom_ic_subscribes_20dp_light = 2131230869;
        public static int btn_send = 2131230878;
        public static int button_auth_fb_normal = 2131230879;
        public static int button_auth_google_normal = 2131230880;
        public static int button_auth_twitter_normal = 2131230881;
        public static int button_auth_vk_normal = 2131230882;
        public static int button_catalog_white_top_stroke = 2131230884;
        public static int button_dark_stroke = 2131230885;
        public static int button_splash_green_selector = 2131230886;
        public static int button_splash_green_selector_disabled = 2131230887;
        public static int button_splash_green_selector_enabled = 2131230888;
        public static int button_splash_selector_normal = 2131230889;
        public static int button_white_stroke = 2131230890;
        public static int button_white_text_color = 2131230891;
        public static int catalog_gradient = 2131230892;
        public static int category_grid_item_checked_rectangle = 2131230893;
        public static int category_grid_item_unchecked_rectangle = 2131230894;
        public static int clock_grey = 2131230895;
        public static int comment_avatar = 2131230897;
        public static int divider_settings_gray = 2131230939;
        public static int ic_add_white_24dp = 2131230952;
        public static int ic_anews_20dp_50white_dark = 2131230953;
        public static int ic_anews_20dp_50white_light = 2131230954;
        public static int ic_anews_20dp_red = 2131230955;
        public static int ic_announce_help_start_img = 2131230956;
        public static int ic_arrow_back = 2131230957;
        public static int ic_arrow_next_24px = 2131230960;
        public static int ic_arrow_previous_24px = 2131230961;
        public static int ic_avatar = 2131230962;
        public static int ic_avatar_comments_24dp_88black = 2131230963;
        public static int ic_avatar_comments_24dp_dark = 2131230964;
        public static int ic_avatar_comments_24dp_light = 2131230965;
        public static int ic_bookmark_add_24dp_button_dark = 2131230966;
        public static int ic_bookmark_add_24dp_button_light = 2131230967;
        public static int ic_bookmark_gray_dark = 2131230968;
        public static int ic_bookmark_gray_light = 2131230969;
        public static int ic_bookmark_red = 2131230970;
        public static int ic_bookmarks_24dp_red = 2131230971;
        public static int ic_bookmarks_24dp_white_dark = 2131230972;
        public static int ic_bookmarks_24dp_white_light = 2131230973;
        public static int ic_bookmarks_help = 2131230974;
        public static int ic_catalog_20dp_50white_dark = 2131230981;
        public static int ic_catalog_20dp_50white_light = 2131230982;
        public static int ic_catalog_20dp_red = 2131230983;
        public static int ic_chat_24dp_50white = 2131230984;
        public static int ic_check_circle_white_24dp = 2131230985;
        public static int ic_close_ad_white_24dp_dark = 2131230988;
        public static int ic_close_ad_white_24dp_light = 2131230989;
        public static int ic_delete_black_24dp = 2131230990;
        public static int ic_delete_white_24dp = 2131230991;
        public static int ic_dialog_logout = 2131230992;
        public static int ic_done_white = 2131230993;
        public static int ic_edit_avatar_dark = 2131230994;
        public static int ic_edit_avatar_light = 2131230995;
        public static int ic_edit_name_dark = 2131230996;
        public static int ic_edit_name_light = 2131230997;
        public static int ic_edit_password_dark = 2131230998;
        public static int ic_edit_password_light = 2131230999;
        public static int ic_empty_blacklist = 2131231000;
        public static int ic_empty_bookmarks_dark = 2131231001;
        public static int ic_empty_bookmarks_light = 2131231002;
        public static int ic_empty_events_dark = 2131231003;
        public static int ic_empty_events_light = 2131231004;
        public static int ic_empty_subscriptions_dark = 2131231005;
        public static int ic_empty_subscriptions_light = 2131231006;
        public static int ic_events_help = 2131231007;
        public static int ic_expand_less_dark = 2131231008;
        public static int ic_expand_less_light = 2131231009;
        public static int ic_expand_less_to_expand_more_dark = 2131231010;
        public static int ic_expand_less_to_expand_more_light = 2131231011;
        public static int ic_expand_more_dark = 2131231012;
        public static int ic_expand_more_light = 2131231013;
        public static int ic_expand_more_to_expand_less_dark = 2131231014;
        public static int ic_expand_more_to_expand_less_light = 2131231015;
        public static int ic_facebook_logo = 2131231016;
        public static int ic_finish = 2131231017;
        public static int ic_google_plus_logo = 2131231018;
        public static int ic_like_gray_dark = 2131231020;
        public static int ic_like_gray_light = 2131231021;
        public static int ic_like_red = 2131231022;
        public static int ic_login_64dp_50white = 2131231023;
        public static int ic_logo_anews_light = 2131231024;
        public static int ic_logo_anews_night = 2131231025;
        public static int ic_logout_dark = 2131231026;
        public static int ic_logout_light = 2131231027;
        public static int ic_more_vert_white_24 = 2131231031;
        public static int ic_notifications_20dp_50white_dark = 2131231037;
        public static int ic_notifications_20dp_50white_light = 2131231038;
        public static int ic_notifications_20dp_red = 2131231039;
        public static int ic_onboarding_1 = 2131231040;
        public static int ic_onboarding_2 = 2131231041;
        public static int ic_onboarding_3 = 2131231042;
        public static int ic_onboarding_4 = 2131231043;
        public static int ic_onesignal_large_icon_default = 2131231044;
        public static int ic_open_in_browser_24dp_black_dark = 2131231045;
        public static int ic_open_in_browser_24dp_black_light = 2131231046;
        public static int ic_open_in_browser_24dp_button_black = 2131231047;
        public static int ic_photo_camera = 2131231049;
        public static int ic_photo_library = 2131231050;
        public static int ic_reorder_white50_24px_dark = 2131231055;
        public static int ic_reorder_white50_24px_light = 2131231056;
        public static int ic_scroll_bubble_bg = 2131231057;
        public static int ic_scroll_hendle = 2131231058;
        public static int ic_scroll_hendle_bg = 2131231059;
        public static int ic_send_24dp_gray = 2131231061;
        public static int ic_send_24dp_red = 2131231062;
        public static int ic_settings_24dp_50white = 2131231063;
        public static int ic_share_24dp_black_dark = 2131231064;
        public static int ic_share_24dp_black_light = 2131231065;
        public static int ic_star_rate = 2131231066;
        public static int ic_stat_onesignal_default = 2131231067;
        public static int ic_subscribes_24dp_50white_dark = 2131231068;
        public static int ic_subscribes_24dp_50white_light = 2131231069;
        public static int ic_subscribes_24dp_red = 2131231070;
        public static int ic_thumb_up_24dp_button_dark = 2131231072;
        public static int ic_thumb_up_24dp_button_light = 2131231073;
        public static int ic_twitter_logo = 2131231074;
        public static int ic_vk_logo = 2131231075;
        public static int ic_widget_place_holder = 2131231076;
        public static int ic_widget_update = 2131231077;
        public static int material_shadow_z3 = 2131231100;
        public static int material_shadow_z3_mdpi = 2131231101;
        public static int material_shadow_z3_xhdpi = 2131231102;
        public static int material_shadow_z3_xxhdpi = 2131231103;
        public static int material_shadow_z3_xxxhdpi = 2131231104;
        public static int onboarding_gradient = 2131231268;
        public static int progress_bar_circle_white = 2131231271;
        public static int refresh_4_announce = 2131231272;
        public static int region_divider = 2131231273;
        public static int shadow = 2131231274;
        public static int shadow_light_bottom = 2131231275;
        public static int share_white = 2131231276;
        public static int show_arrow = 2131231277;
        public static int splash_bg_light = 2131231278;
        public static int splash_bg_night = 2131231279;
        public static int text_place_holder = 2131231282;
        public static int text_place_holder_settings = 2131231283;
        public static int widget_gradient = 2131231288;
        public static int widget_preview = 2131231289;
    }

    public static final class id {
        private id() {
        }

        public static int action_search = 2131361865;
        public static int activity_full_view_progress = 2131361871;
        public static int add_button = 2131361874;
        public static int ads_container_sponsored = 2131361877;
        public static int ads_container_title = 2131361878;
        public static int ads_content_ad_age = 2131361879;
        public static int ads_content_ad_body = 2131361880;
        public static int ads_content_ad_call_to_action = 2131361881;
        public static int ads_content_ad_image = 2131361882;
        public static int ads_content_ad_sponsored = 2131361883;
        public static int ads_content_ad_title = 2131361884;
        public static int ads_content_ad_warning = 2131361885;
        public static int ads_image_view_ad_feedback = 2131361886;
        public static int ads_image_view_ad_media = 2131361887;
        public static int ads_install_ad_age = 2131361888;
        public static int ads_install_ad_body = 2131361889;
        public static int ads_install_ad_call_to_action = 2131361890;
        public static int ads_install_ad_icon = 2131361891;
        public static int ads_install_ad_image = 2131361892;
        public static int ads_install_ad_sponsored = 2131361893;
        public static int ads_install_ad_title = 2131361894;
        public static int ads_install_ad_warning = 2131361895;
        public static int ads_text_view_ad_domain = 2131361896;
        public static int announces = 2131361911;
        public static int bookmarks = 2131361933;
        public static int bottom_bar = 2131361935;
        public static int bottom_bar_container = 2131361936;
        public static int bottom_navigation = 2131361937;
        public static int btn_bookmark = 2131361947;
        public static int btn_like = 2131361948;
        public static int btn_open_in_web = 2131361949;
        public static int btn_send_comment = 2131361950;
        public static int btn_share = 2131361951;
        public static int btn_subscribe = 2131361952;
        public static int button_ad_action = 2131361954;
        public static int button_add_event = 2131361955;
        public static int button_attempt = 2131361956;
        public static int button_auth = 2131361957;
        public static int button_container = 2131361958;
        public static int button_continue = 2131361959;
        public static int button_forgot_password = 2131361960;
        public static int button_login_google = 2131361961;
        public static int button_new_account = 2131361962;
        public static int button_reset_password = 2131361963;
        public static int button_save = 2131361964;
        public static int button_sign_in = 2131361965;
        public static int button_subscribe = 2131361966;
        public static int button_text = 2131361967;
        public static int card_view = 2131361973;
        public static int catalog = 2131361975;
        public static int comments_bottombar_container = 2131361996;
        public static int comments_list_write_new = 2131361997;
        public static int comments_recyclerview = 2131361998;
        public static int container = 2131362002;
        public static int container_catalog = 2131362003;
        public static int container_create_photo = 2131362004;
        public static int container_load_from_gallery = 2131362005;
        public static int container_text = 2131362006;
        public static int content_view = 2131362009;
        public static int cropImageView = 2131362016;
        public static int dev_container_auth = 2131362041;
        public static int dev_container_old = 2131362042;
        public static int dev_tab_layout = 2131362043;
        public static int dev_view_pager = 2131362044;
        public static int drag_handle = 2131362080;
        public static int drawer_layout = 2131362081;
        public static int dummy = 2131362083;
        public static int edit_text_add_comment = 2131362091;
        public static int edit_text_confirm_password = 2131362092;
        public static int edit_text_email = 2131362093;
        public static int edit_text_first_name = 2131362094;
        public static int edit_text_last_name = 2131362096;
        public static int edit_text_name = 2131362097;
        public static int edit_text_new_password = 2131362098;
        public static int edit_text_old_password = 2131362099;
        public static int edit_text_password = 2131362100;
        public static int edit_text_post_id = 2131362101;
        public static int edit_text_region = 2131362102;
        public static int empty_view = 2131362105;
        public static int events = 2131362112;
        public static int events_clear = 2131362113;
        public static int fragment_ads_container = 2131362134;
        public static int fragment_container = 2131362135;
        public static int image_google_logo = 2131362167;
        public static int image_view = 2131362169;
        public static int image_view_account_icon = 2131362170;
        public static int image_view_ad_feedback = 2131362171;
        public static int image_view_ad_image = 2131362172;
        public static int image_view_ad_media = 2131362173;
        public static int image_view_announce = 2131362174;
        public static int image_view_announce_top = 2131362175;
        public static int image_view_avatar = 2131362176;
        public static int image_view_category = 2131362177;
        public static int image_view_category_white = 2131362178;
        public static int image_view_container = 2131362179;
        public static int image_view_create_photo = 2131362180;
        public static int image_view_expand = 2131362181;
        public static int image_view_feed_icon = 2131362182;
        public static int image_view_finish = 2131362183;
        public static int image_view_ic_browser = 2131362184;
        public static int image_view_ic_selected = 2131362185;
        public static int image_view_icon = 2131362186;
        public static int image_view_left = 2131362187;
        public static int image_view_load_from_gallery = 2131362188;
        public static int image_view_logo = 2131362189;
        public static int image_view_more_vert = 2131362190;
        public static int image_view_picture = 2131362191;
        public static int image_view_rate_app = 2131362192;
        public static int image_view_retry = 2131362193;
        public static int image_view_right = 2131362194;
        public static int image_view_start_gradient = 2131362195;
        public static int image_view_update = 2131362196;
        public static int indicator = 2131362200;
        public static int iv_image = 2131362227;
        public static int iv_line = 2131362228;
        public static int line_separator = 2131362240;
        public static int ll_textLine = 2131362244;
        public static int main_action_crop = 2131362250;
        public static int main_action_flip_horizontally = 2131362251;
        public static int main_action_flip_vertically = 2131362252;
        public static int main_action_rotate = 2131362253;
        public static int menu_open_full_in_web = 2131362299;
        public static int menu_open_in_browser = 2131362300;
        public static int menu_refresh = 2131362301;
        public static int menu_share = 2131362302;
        public static int menu_subscribe = 2131362303;
        public static int menu_text = 2131362304;
        public static int montserrat_medium = 2131362314;
        public static int montserrat_regular = 2131362315;
        public static int on_boarding = 2131362364;
        public static int parent_btn_bookmark = 2131362394;
        public static int parent_btn_like = 2131362395;
        public static int photo_view = 2131362402;
        public static int profile_container = 2131362412;
        public static int progress_bar = 2131362414;
        public static int progress_bar_horizontal = 2131362415;
        public static int progress_view = 2131362418;
        public static int radio_button = 2131362422;
        public static int recycler_nav_menu = 2131362429;
        public static int recycler_profile = 2131362430;
        public static int recycler_view = 2131362431;
        public static int recycler_view_announce_cluster = 2131362432;
        public static int recycler_view_announce_news = 2131362433;
        public static int recycler_view_catalog = 2131362434;
        public static int recycler_view_categories = 2131362435;
        public static int recycler_view_horizontal = 2131362436;
        public static int recycler_view_onboarding_app = 2131362437;
        public static int recycler_view_regions = 2131362438;
        public static int recycler_view_source = 2131362439;
        public static int recycler_view_sources = 2131362440;
        public static int recycler_view_subscriptions = 2131362441;
        public static int root = 2131362450;
        public static int root_relative_layout = 2131362451;
        public static int rv_bookmarks = 2131362456;
        public static int rv_events = 2131362457;
        public static int scrollView = 2131362466;
        public static int search_view = 2131362480;
        public static int search_view_container = 2131362481;
        public static int single_source_container = 2131362495;
        public static int snack_bar_container = 2131362499;
        public static int source_container = 2131362504;
        public static int source_image = 2131362505;
        public static int subscribes = 2131362535;
        public static int swipe_refresh_layout = 2131362540;
        public static int tab_layout = 2131362544;
        public static int tab_layout_region_code = 2131362545;
        public static int text_ads_off = 2131362567;
        public static int text_app_version = 2131362568;
        public static int text_forgot_password = 2131362569;
        public static int text_header = 2131362570;
        public static int text_input_layout_confirm_password = 2131362573;
        public static int text_input_layout_edit_old_password = 2131362574;
        public static int text_input_layout_email = 2131362575;
        public static int text_input_layout_firstname = 2131362576;
        public static int text_input_layout_name = 2131362577;
        public static int text_input_layout_new_password = 2131362578;
        public static int text_input_layout_password = 2131362579;
        public static int text_item = 2131362581;
        public static int text_source_name = 2131362582;
        public static int text_title = 2131362583;
        public static int text_viev_name = 2131362584;
        public static int text_view = 2131362585;
        public static int text_view_ad_age = 2131362586;
        public static int text_view_ad_body = 2131362587;
        public static int text_view_ad_domain = 2131362588;
        public static int text_view_ad_sponsored = 2131362589;
        public static int text_view_ad_title = 2131362590;
        public static int text_view_ad_warning = 2131362591;
        public static int text_view_announce_source = 2131362592;
        public static int text_view_announce_title = 2131362593;
        public static int text_view_category_name = 2131362594;
        public static int text_view_close = 2131362595;
        public static int text_view_comment = 2131362596;
        public static int text_view_comments = 2131362597;
        public static int text_view_date = 2131362598;
        public static int text_view_description_title = 2131362599;
        public static int text_view_email = 2131362600;
        public static int text_view_empty = 2131362601;
        public static int text_view_enter_hint = 2131362602;
        public static int text_view_event_title = 2131362603;
        public static int text_view_feed_title = 2131362604;
        public static int text_view_finish_title = 2131362605;
        public static int text_view_header = 2131362606;
        public static int text_view_header_title = 2131362607;
        public static int text_view_help_close = 2131362608;
        public static int text_view_help_ok = 2131362609;
        public static int text_view_help_settings = 2131362610;
        public static int text_view_message = 2131362611;
        public static int text_view_name = 2131362612;
        public static int text_view_negative = 2131362613;
        public static int text_view_next = 2131362614;
        public static int text_view_no_account_hint = 2131362615;
        public static int text_view_offline = 2131362616;
        public static int text_view_open_catalog = 2131362617;
        public static int text_view_positive = 2131362618;
        public static int text_view_previous = 2131362619;
        public static int text_view_region = 2131362620;
        public static int text_view_remind_later = 2131362621;
        public static int text_view_show_all_comments = 2131362622;
        public static int text_view_source = 2131362623;
        public static int text_view_source_read = 2131362624;
        public static int text_view_summary_title = 2131362625;
        public static int text_view_time = 2131362626;
        public static int text_view_title = 2131362627;
        public static int text_view_user_name = 2131362628;
        public static int toolbar = 2131362642;
        public static int tv_comment = 2131362663;
        public static int tv_comment_author = 2131362664;
        public static int tv_comments_count = 2131362665;
        public static int tv_source = 2131362666;
        public static int tv_time_stamp = 2131362667;
        public static int tv_title = 2131362668;
        public static int view_ad_container = 2131362683;
        public static int view_auth_container = 2131362684;
        public static int view_bottom_container = 2131362685;
        public static int view_container = 2131362686;
        public static int view_create_container = 2131362687;
        public static int view_flipper = 2131362688;
        public static int view_gradient = 2131362689;
        public static int view_indicator = 2131362690;
        public static int view_no_sources = 2131362691;
        public static int view_pager = 2131362693;
        public static int view_pager_catalog = 2131362694;
        public static int view_pager_search = 2131362695;
        public static int view_reset_container = 2131362696;
        public static int view_separator = 2131362697;
        public static int view_source_container = 2131362698;
        public static int view_source_place_holder = 2131362699;
        public static int view_title = 2131362700;
        public static int view_toolbar_shadow = 2131362701;
        public static int web_view = 2131362712;
        public static int widget_progress_update = 2131362715;
    }

    public static final class integer {
        private integer() {
        }

        public static int com_vk_sdk_AppId = 2131427333;
        public static int cpv_default_anim_duration = 2131427335;
        public static int cpv_default_anim_steps = 2131427336;
        public static int cpv_default_anim_swoop_duration = 2131427337;
        public static int cpv_default_anim_sync_duration = 2131427338;
        public static int cpv_default_max_progress = 2131427339;
        public static int cpv_default_progress = 2131427340;
        public static int cpv_default_start_angle = 2131427341;
        public static int expandable_item_indicator_anim_duration = 2131427344;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_auth = 2131558428;
        public static int activity_catalog = 2131558429;
        public static int activity_comments = 2131558430;
        public static int activity_full_image = 2131558432;
        public static int activity_full_news_new = 2131558433;
        public static int activity_help = 2131558434;
        public static int activity_main = 2131558435;
        public static int activity_profile = 2131558436;
        public static int activity_purchases = 2131558437;
        public static int activity_search = 2131558438;
        public static int activity_settings = 2131558439;
        public static int activity_single_posts_source = 2131558440;
        public static int activity_source = 2131558441;
        public static int activity_splash = 2131558442;
        public static int activity_subscriptions = 2131558443;
        public static int activity_web_view = 2131558444;
        public static int adapter_search_header = 2131558445;
        public static int adapter_search_item = 2131558446;
        public static int app_bar_main = 2131558447;
        public static int dev_activity = 2131558477;
        public static int dev_fragment_auth = 2131558478;
        public static int dev_fragment_old = 2131558479;
        public static int dev_fragment_push = 2131558480;
        public static int dialog_fragment_log_out = 2131558481;
        public static int dialog_fragment_text = 2131558482;
        public static int fragment_ads_news = 2131558485;
        public static int fragment_announce = 2131558486;
        public static int fragment_auth = 2131558487;
        public static int fragment_bookmarks = 2131558488;
        public static int fragment_catalog = 2131558489;
        public static int fragment_catalog_root = 2131558490;
        public static int fragment_categories = 2131558491;
        public static int fragment_comments = 2131558492;
        public static int fragment_create_account = 2131558493;
        public static int fragment_croping = 2131558494;
        public static int fragment_empty_categories = 2131558495;
        public static int fragment_events = 2131558496;
        public static int fragment_full_news_empty_pager_item = 2131558497;
        public static int fragment_full_news_pager_item_new = 2131558498;
        public static int fragment_migration = 2131558499;
        public static int fragment_profile = 2131558500;
        public static int fragment_profile_button_sheet = 2131558501;
        public static int fragment_profile_edit_password = 2131558502;
        public static int fragment_profile_name = 2131558503;
        public static int fragment_purchases = 2131558504;
        public static int fragment_regions = 2131558505;
        public static int fragment_reset_password = 2131558506;
        public static int fragment_search_posts = 2131558507;
        public static int fragment_search_root = 2131558508;
        public static int fragment_search_source = 2131558509;
        public static int fragment_setting_black_list = 2131558510;
        public static int fragment_setting_style_announce = 2131558511;
        public static int fragment_single_source = 2131558512;
        public static int fragment_source = 2131558513;
        public static int fragment_splash = 2131558514;
        public static int fragment_splash_auth = 2131558515;
        public static int fragment_subscriptions = 2131558516;
        public static int frame_ads_content = 2131558517;
        public static int frame_ads_install = 2131558518;
        public static int list_row_ads_app_install = 2131558522;
        public static int list_row_ads_content = 2131558523;
        public static int list_row_ads_content_banner = 2131558524;
        public static int nav_menu_header = 2131558616;
        public static int nav_menu_item = 2131558617;
        public static int recycler_announce_ad_item = 2131558650;
        public static int recycler_announce_end_category_item = 2131558651;
        public static int recycler_announce_end_item = 2131558652;
        public static int recycler_announce_horizontal_onbording_item = 2131558653;
        public static int recycler_announce_horizontal_place_holder_item = 2131558654;
        public static int recycler_announce_horizontal_post_item = 2131558655;
        public static int recycler_announce_horizontal_top_item = 2131558656;
        public static int recycler_announce_horizontal_top_place_holder_item = 2131558657;
        public static int recycler_announce_onboarding_app = 2131558658;
        public static int recycler_announce_progress_item = 2131558659;
        public static int recycler_announce_push_permission_item_v2 = 2131558660;
        public static int recycler_announce_rate_app_item = 2131558661;
        public static int recycler_announce_style_horizontal_item = 2131558662;
        public static int recycler_announce_style_vertical_item = 2131558663;
        public static int recycler_announce_vertical_header_item = 2131558664;
        public static int recycler_announce_vertical_item = 2131558665;
        public static int recycler_announce_vertical_top_item = 2131558666;
        public static int recycler_black_list_item = 2131558667;
        public static int recycler_bookmarks_help_item = 2131558668;
        public static int recycler_bookmarks_place_holder_item = 2131558669;
        public static int recycler_bookmarks_posts_item = 2131558670;
        public static int recycler_catalog_horizontal_item = 2131558671;
        public static int recycler_catalog_vertical_item = 2131558672;
        public static int recycler_categories_item = 2131558673;
        public static int recycler_comments_comment = 2131558674;
        public static int recycler_comments_comments_count = 2131558675;
        public static int recycler_comments_loading = 2131558676;
        public static int recycler_comments_top_empty_news = 2131558677;
        public static int recycler_comments_top_news = 2131558678;
        public static int recycler_delete_view_item = 2131558679;
        public static int recycler_events_help_item = 2131558680;
        public static int recycler_events_item = 2131558681;
        public static int recycler_events_place_holder_item = 2131558682;
        public static int recycler_full_news_item = 2131558683;
        public static int recycler_full_news_item_footer = 2131558684;
        public static int recycler_posts_comments_add = 2131558685;
        public static int recycler_posts_comments_buttons_child = 2131558686;
        public static int recycler_posts_comments_child = 2131558687;
        public static int recycler_posts_comments_parent = 2131558688;
        public static int recycler_profile_item_button = 2131558689;
        public static int recycler_profile_item_header = 2131558690;
        public static int recycler_region_item = 2131558691;
        public static int recycler_single_source_posts_item = 2131558692;
        public static int recycler_source_vertical_item = 2131558693;
        public static int recycler_subscribtions_group_item = 2131558694;
        public static int recycler_subscribtions_item = 2131558695;
        public static int recycler_subscribtions_item_help = 2131558696;
        public static int scroll_bubble = 2131558697;
        public static int scroll_hendle_button = 2131558698;
        public static int widget_config_activity = 2131558706;
        public static int widget_expandable_item_indicator = 2131558707;
        public static int widget_flipper_list_item = 2131558708;
        public static int widget_main = 2131558709;
        public static int widget_recycler_config_header_item = 2131558710;
        public static int widget_recycler_config_item = 2131558711;
    }

    public static final class menu {
        private menu() {
        }

        public static int main_bottom_navigation = 2131689473;
        public static int main_crop_button = 2131689474;
        public static int main_menu = 2131689475;
        public static int main_onboarding = 2131689476;
        public static int menu_custom_web_client = 2131689477;
        public static int menu_events_item = 2131689478;
        public static int menu_full_news = 2131689479;
        public static int menu_source_subscribe_item = 2131689480;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131755008;
    }

    public static final class plurals {
        private plurals() {
        }

        public static int plurals_comments = 2131820545;
    }

    public static final class raw {
        private raw() {
        }

        public static int news_dark = 2131886086;
        public static int news_light = 2131886087;
        public static int news_style_font_enlarged = 2131886088;
        public static int news_style_font_normal = 2131886089;
        public static int news_style_font_small = 2131886090;
        public static int news_style_static = 2131886091;
    }

    public static final class string {
        private string() {
        }

        public static int ads_advertisement_note = 2131951644;
        public static int app_debug = 2131951650;
        public static int app_metrica_key = 2131951651;
        public static int app_name = 2131951652;
        public static int brench_mode_key = 2131951663;
        public static int check_email = 2131951674;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131951676;
        public static int com_google_firebase_crashlytics_version_control_info = 2131951677;
        public static int com_twitter_sdk_android_CONSUMER_KEY = 2131951678;
        public static int com_twitter_sdk_android_CONSUMER_SECRET = 2131951679;
        public static int confid = 2131951699;
        public static int contacts = 2131951700;
        public static int default_web_client_id = 2131951713;
        public static int enter_incorrect_old_password = 2131951719;
        public static int enter_incorrect_param = 2131951720;
        public static int err_entered_incorect_params = 2131951721;
        public static int err_no_accounts_in_system = 2131951722;
        public static int error_bad_network_connection = 2131951724;
        public static int error_bad_request = 2131951725;
        public static int error_email = 2131951726;
        public static int error_field_is_empty = 2131951727;
        public static int error_field_is_not_equals = 2131951728;
        public static int error_unknown = 2131951730;
        public static int facebook_app_id = 2131951735;
        public static int fb_login_protocol_scheme = 2131951740;
        public static int feedback = 2131951743;
        public static int firebase_database_url = 2131951744;
        public static int follow_continue_button = 2131951745;
        public static int ga_appVersion = 2131951746;
        public static int ga_trackingId = 2131951747;
        public static int gcm_defaultSenderId = 2131951748;
        public static int google_api_key = 2131951749;
        public static int google_app_id = 2131951750;
        public static int google_crash_reporting_api_key = 2131951751;
        public static int google_storage_bucket = 2131951752;
        public static int help = 2131951755;
        public static int menu_add_bookmark = 2131951807;
        public static int menu_mode_normal = 2131951808;
        public static int menu_mode_readability = 2131951809;
        public static int menu_show_comments = 2131951810;
        public static int navigation_drawer_close = 2131951908;
        public static int navigation_drawer_open = 2131951909;
        public static int new_news = 2131951910;
        public static int password_is_short = 2131951918;
        public static int project_id = 2131951929;
        public static int purchases_activity_title = 2131951931;
        public static int remove_ads = 2131951932;
        public static int res_link = 2131951933;
        public static int search_length_error = 2131951938;
        public static int search_tab_news = 2131951940;
        public static int search_tab_sources = 2131951941;
        public static int settings = 2131951945;
        public static int settings_main_screen = 2131951946;
        public static int settings_news_settings = 2131951947;
        public static int settings_other = 2131951948;
        public static int settings_theme = 2131951949;
        public static int share_title = 2131951950;
        public static int sign_out = 2131951953;
        public static int snack_bar_action_retry = 2131951954;
        public static int snack_bar_action_undo = 2131951955;
        public static int snack_bar_network_error_catalog = 2131951956;
        public static int snack_bar_text_child_item_add = 2131951957;
        public static int snack_bar_text_child_item_removed = 2131951958;
        public static int snack_bar_text_group_item_removed = 2131951959;
        public static int splash_start_auth = 2131951960;
        public static int splash_start_with_out_registration = 2131951961;
        public static int str_activity_title_registration_anews_account = 2131951963;
        public static int str_activity_title_remind = 2131951964;
        public static int str_add_block = 2131951965;
        public static int str_add_feed_to_black_list = 2131951966;
        public static int str_announce_help_start_message = 2131951967;
        public static int str_announce_help_start_title = 2131951968;
        public static int str_announce_update_delay = 2131951969;
        public static int str_auth_remind_password = 2131951970;
        public static int str_bookmarks = 2131951971;
        public static int str_bookmarks_help = 2131951972;
        public static int str_bookmarks_help_ok = 2131951973;
        public static int str_bookmarks_help_title = 2131951974;
        public static int str_bttn_send_comment = 2131951975;
        public static int str_category = 2131951976;
        public static int str_change_name_successful = 2131951977;
        public static int str_comments_comment_contains_externalLinks = 2131951978;
        public static int str_comments_duplicate = 2131951979;
        public static int str_comments_is_to_long = 2131951980;
        public static int str_comments_not_allowed = 2131951981;
        public static int str_comments_not_auth = 2131951982;
        public static int str_comments_profanities_warning = 2131951983;
        public static int str_comments_summary = 2131951984;
        public static int str_comments_title = 2131951985;
        public static int str_common_help_close = 2131951986;
        public static int str_common_help_ok = 2131951987;
        public static int str_common_help_settings = 2131951988;
        public static int str_common_yes = 2131951989;
        public static int str_confirm_password = 2131951990;
        public static int str_connection_error = 2131951991;
        public static int str_continue_read = 2131951992;
        public static int str_create_photo = 2131951993;
        public static int str_css_style_close = 2131951994;
        public static int str_days = 2131951995;
        public static int str_del_feed_in_black_list = 2131951996;
        public static int str_done = 2131951997;
        public static int str_dont_camera = 2131951998;
        public static int str_edit_avatar = 2131951999;
        public static int str_edit_password = 2131952000;
        public static int str_edit_user_name = 2131952001;
        public static int str_editor_title = 2131952002;
        public static int str_email = 2131952003;
        public static int str_empty_search_posts = 2131952004;
        public static int str_empty_search_sources = 2131952005;
        public static int str_enter = 2131952006;
        public static int str_events_clear = 2131952007;
        public static int str_events_help = 2131952008;
        public static int str_events_help_title = 2131952009;
        public static int str_finish_title = 2131952010;
        public static int str_first_name = 2131952011;
        public static int str_flip = 2131952012;
        public static int str_flip_horizontally = 2131952013;
        public static int str_flip_vertically = 2131952014;
        public static int str_font_enlarged = 2131952015;
        public static int str_font_maximum = 2131952016;
        public static int str_font_normal = 2131952017;
        public static int str_font_size_select_title = 2131952018;
        public static int str_font_small = 2131952019;
        public static int str_fragment_settings_title_blacklist = 2131952020;
        public static int str_fragment_title_announce_settings = 2131952021;
        public static int str_fragment_title_edit_name = 2131952022;
        public static int str_fragment_title_edit_password = 2131952023;
        public static int str_fragment_title_profile = 2131952024;
        public static int str_fragment_title_settings = 2131952025;
        public static int str_go_to_source = 2131952026;
        public static int str_hint_write_comment = 2131952027;
        public static int str_hours = 2131952028;
        public static int str_html_wv_footer = 2131952029;
        public static int str_html_wv_header = 2131952030;
        public static int str_last_name = 2131952031;
        public static int str_leave_comment = 2131952032;
        public static int str_like = 2131952033;
        public static int str_like_count = 2131952034;
        public static int str_like_not_auth = 2131952035;
        public static int str_load_from_gallery = 2131952036;
        public static int str_log_out_back = 2131952037;
        public static int str_log_out_exit = 2131952038;
        public static int str_log_out_message = 2131952039;
        public static int str_log_out_title = 2131952040;
        public static int str_login_fb = 2131952041;
        public static int str_login_google = 2131952042;
        public static int str_login_social_hint = 2131952043;
        public static int str_login_twitter = 2131952044;
        public static int str_login_vk = 2131952045;
        public static int str_logout_account = 2131952046;
        public static int str_mark_read_news_title = 2131952047;
        public static int str_minutes = 2131952048;
        public static int str_months = 2131952049;
        public static int str_name = 2131952050;
        public static int str_new_password = 2131952051;
        public static int str_no_account_hint = 2131952052;
        public static int str_now = 2131952053;
        public static int str_offline_error = 2131952054;
        public static int str_offline_warning = 2131952055;
        public static int str_ok = 2131952056;
        public static int str_old_password = 2131952057;
        public static int str_onboarding_app_button_call = 2131952058;
        public static int str_onboarding_app_button_close = 2131952059;
        public static int str_onboarding_app_description_title_01 = 2131952060;
        public static int str_onboarding_app_description_title_02 = 2131952061;
        public static int str_onboarding_app_description_title_03 = 2131952062;
        public static int str_onboarding_app_description_title_04 = 2131952063;
        public static int str_onboarding_app_heder_title_01 = 2131952064;
        public static int str_onboarding_app_heder_title_02 = 2131952065;
        public static int str_onboarding_app_heder_title_03 = 2131952066;
        public static int str_onboarding_app_heder_title_04 = 2131952067;
        public static int str_one_cards_large_image = 2131952068;
        public static int str_one_cards_large_image_description = 2131952069;
        public static int str_open_catalog = 2131952070;
        public static int str_open_in_browser = 2131952071;
        public static int str_open_news_in_browser = 2131952072;
        public static int str_password = 2131952073;
        public static int str_push_help = 2131952074;
        public static int str_rate_app_description = 2131952075;
        public static int str_rate_app_remind_later = 2131952076;
        public static int str_rate_app_title = 2131952077;
        public static int str_read_next = 2131952078;
        public static int str_region_summary = 2131952079;
        public static int str_region_title = 2131952080;
        public static int str_registration = 2131952081;
        public static int str_retry = 2131952082;
        public static int str_retry_request = 2131952083;
        public static int str_return = 2131952084;
        public static int str_rotate = 2131952085;
        public static int str_save = 2131952086;
        public static int str_search_post_title = 2131952087;
        public static int str_search_source_title = 2131952088;
        public static int str_send = 2131952089;
        public static int str_send_from_android = 2131952090;
        public static int str_send_password = 2131952091;
        public static int str_settings = 2131952092;
        public static int str_share = 2131952093;
        public static int str_share_to_friends = 2131952094;
        public static int str_show_all_comments_def = 2131952095;
        public static int str_show_images_summary = 2131952096;
        public static int str_show_images_title = 2131952097;
        public static int str_show_light_theme = 2131952098;
        public static int str_show_top = 2131952099;
        public static int str_show_top_description = 2131952100;
        public static int str_show_white_full_news_theme = 2131952101;
        public static int str_show_white_theme = 2131952102;
        public static int str_sm_catalog = 2131952103;
        public static int str_sm_events = 2131952104;
        public static int str_sm_news1 = 2131952105;
        public static int str_sm_subscribes = 2131952106;
        public static int str_subs_help_1 = 2131952107;
        public static int str_subs_help_2 = 2131952108;
        public static int str_subscribe = 2131952109;
        public static int str_summary_black_list = 2131952110;
        public static int str_tablet_comments_count_few = 2131952111;
        public static int str_tablet_comments_count_many = 2131952112;
        public static int str_tablet_comments_count_one = 2131952113;
        public static int str_tablet_comments_count_other = 2131952114;
        public static int str_tablet_comments_count_two = 2131952115;
        public static int str_tablet_comments_count_zero = 2131952116;
        public static int str_text_add_post_bookmarks = 2131952117;
        public static int str_text_add_post_events = 2131952118;
        public static int str_text_add_subscription = 2131952119;
        public static int str_text_description_blacklist = 2131952120;
        public static int str_text_null = 2131952121;
        public static int str_title_black_list = 2131952122;
        public static int str_title_choose_interest = 2131952123;
        public static int str_top_title = 2131952124;
        public static int str_two_cards_large_image_description = 2131952125;
        public static int str_two_cards_large_image_title = 2131952126;
        public static int str_two_cards_small_image = 2131952127;
        public static int str_two_cards_small_image_description = 2131952128;
        public static int str_two_cards_without_image = 2131952129;
        public static int str_two_cards_without_image_summyry_title = 2131952130;
        public static int str_unknown_title = 2131952131;
        public static int str_unsubscribe = 2131952132;
        public static int str_update = 2131952133;
        public static int stub_email = 2131952134;
        public static int stub_name = 2131952135;
        public static int subscriptions = 2131952136;
        public static int text_ad_free = 2131952140;
        public static int text_ad_free_settings_bottom_text = 2131952141;
        public static int text_ad_free_settings_summary = 2131952142;
        public static int text_ad_free_settings_title = 2131952143;
        public static int text_ad_free_settings_top_text = 2131952144;
        public static int text_ads_off = 2131952145;
        public static int text_ads_on = 2131952146;
        public static int text_auth_title = 2131952147;
        public static int this_email_is_exist = 2131952148;
        public static int user_region = 2131952150;
        public static int widget_config_open_button = 2131952157;
        public static int widget_config_open_text = 2131952158;
        public static int widget_config_title = 2131952159;
    }

    public static final class style {
        private style() {
        }

        public static int AnewTextInputLayoutStyle_Light = 2132017154;
        public static int AnewTextInputLayoutStyle_Night = 2132017155;
        public static int AppCompatAlert = 2132017165;
        public static int AppCompatAlert_Light = 2132017166;
        public static int AppTheme = 2132017167;
        public static int AppThemeDark = 2132017174;
        public static int AppThemeLight = 2132017175;
        public static int AppTheme_AppBarOverlay = 2132017168;
        public static int AppTheme_Gray = 2132017169;
        public static int AppTheme_NoActionBar = 2132017170;
        public static int AppTheme_NoActionBar_Light = 2132017171;
        public static int AppTheme_NoActionBar_Preferences = 2132017172;
        public static int AppTheme_NoActionBar_Preferences_Light = 2132017173;
        public static int Cropper_Widget_Drawer_Option_TextView = 2132017457;
        public static int Cropper_Widget_Drawer_Seperator = 2132017458;
        public static int Cropper_Widget_Drawer_Title_TextView = 2132017459;
        public static int DevTheme = 2132017466;
        public static int DialogFragment = 2132017467;
        public static int FullNewsThemeDark = 2132017477;
        public static int FullNewsThemeLight = 2132017478;
        public static int NegativeButtonStyle = 2132017521;
        public static int Splash = 2132017648;
        public static int Splash_Auth = 2132017649;
        public static int Splash_Auth_Light = 2132017650;
        public static int Splash_Light = 2132017651;
        public static int ToolbarTheme = 2132017996;
        public static int ToolbarTitleTextAppearance = 2132017997;
        public static int WindowActionMode = 2132018391;
    }

    public static final class styleable {
        private styleable() {
        }

        public static int[] CircularProgressView = {
                2130968975, 2130968976, 2130968977, 2130968978, 2130968979,
                2130968980, 2130968981, 2130968982, 2130968983, 2130968984,
                2130968985
        };

        public static int CircularProgressView_cpv_animAutostart = 0;
        public static int CircularProgressView_cpv_animDuration = 1;
        public static int CircularProgressView_cpv_animSteps = 2;
        public static int CircularProgressView_cpv_animSwoopDuration = 3;
        public static int CircularProgressView_cpv_animSyncDuration = 4;
        public static int CircularProgressView_cpv_color = 5;
        public static int CircularProgressView_cpv_indeterminate = 6;
        public static int CircularProgressView_cpv_maxProgress = 7;
        public static int CircularProgressView_cpv_progress = 8;
        public static int CircularProgressView_cpv_startAngle = 9;
        public static int CircularProgressView_cpv_thickness = 10;

        public static int[] ExTextView = {
                2130968668
        };

        public static int ExTextView_anewsTypeface = 0;

        public static int[] icAttrs = {
                2130968639, 2130968640, 2130968641, 2130968642, 2130968643,
                2130968644, 2130968645, 2130968646, 2130968647, 2130968648,
                2130968649, 2130968650, 2130968651, 2130968652, 2130968653,
                2130968654, 2130968655
        };

        public static int icAttrs_anewsIcAdClose = 0;
        public static int icAttrs_anewsIcAddBookmarks = 1;
        public static int icAttrs_anewsIcBottomMenuBookmarks = 2;
        public static int icAttrs_anewsIcBottomMenuCatalog = 3;
        public static int icAttrs_anewsIcBottomMenuNews = 4;
        public static int icAttrs_anewsIcBottomMenuNotifications = 5;
        public static int icAttrs_anewsIcBottomMenuSubscribes = 6;
        public static int icAttrs_anewsIcDeleteItem = 7;
        public static int icAttrs_anewsIcEmptyBookmarks = 8;
        public static int icAttrs_anewsIcEmptyEvents = 9;
        public static int icAttrs_anewsIcEmptySubscribes = 10;
        public static int icAttrs_anewsIcExpendableIndicator = 11;
        public static int icAttrs_anewsIcLike = 12;
        public static int icAttrs_anewsIcLogo = 13;
        public static int icAttrs_anewsIcOpenBrowser = 14;
        public static int icAttrs_anewsIcReorder = 15;
        public static int icAttrs_anewsIcShare = 16;

        public static int[] itemsColorsAttrs = {
                2130968632, 2130968633, 2130968635, 2130968636, 2130968656,
                2130968657, 2130968659, 2130968660, 2130968661
        };

        public static int itemsColorsAttrs_anewsAnnounceCardBackground = 0;
        public static int itemsColorsAttrs_anewsAnnounceCardBackgroundTransparent = 1;
        public static int itemsColorsAttrs_anewsBottomMenuBackground = 2;
        public static int itemsColorsAttrs_anewsCommentsSeparatorLine = 3;
        public static int itemsColorsAttrs_anewsItemBackground = 4;
        public static int itemsColorsAttrs_anewsProgressColor = 5;
        public static int itemsColorsAttrs_anewsTextInputBorderColor = 6;
        public static int itemsColorsAttrs_anewsTextInputStyle = 7;
        public static int itemsColorsAttrs_anewsTextInputTheme = 8;

        public static int[] textColorsAttrs = {
                2130968634, 2130968637, 2130968638, 2130968658, 2130968662,
                2130968663, 2130968664, 2130968665, 2130968666, 2130968667
        };

        public static int textColorsAttrs_anewsBackGroundColor = 0;
        public static int textColorsAttrs_anewsEditTextColor = 1;
        public static int textColorsAttrs_anewsEditTextColorHint = 2;
        public static int textColorsAttrs_anewsTextBottomMenu = 3;
        public static int textColorsAttrs_anewsTextViewCommentsAuthorColor = 4;
        public static int textColorsAttrs_anewsTextViewCommentsColor = 5;
        public static int textColorsAttrs_anewsTextViewSourceColor = 6;
        public static int textColorsAttrs_anewsTextViewTextColor = 7;
        public static int textColorsAttrs_anewsTextViewTextColorCommentsMenu = 8;
        public static int textColorsAttrs_anewsTextViewTextColorHint = 9;
    }

    public static final class xml {
        private xml() {
        }

        public static int anews_widget_info = 2132148224;
        public static int file_paths = 2132148226;
        public static int network_security_config = 2132148228;
        public static int preferences = 2132148229;
    }
}
