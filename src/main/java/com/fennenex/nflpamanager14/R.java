package com.fennenex.nflpamanager14;

// Resource identifier constants for the styleable, style, string, raw and menu resource groups.
public final class R {
	
    public static final class styleable {
    	//Ads
        public static final int[] AdsAttrs = {0x7f010001, 0x7f010002, 0x7f010003};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        //TextViews
        public static final int[] AutoScaleTextView = { 0x7f010004 };
        public static final int AutoScaleTextView_minTextSize = 0;
        public static final int[] AutofitTextView = {
        	0x7f010005,
        	0x7f010006,
        	0x7f010007
        };
        public static final int AutofitTextView_minTextSizeAutoFix = 0;
        public static final int AutofitTextView_precision = 1;
        public static final int AutofitTextView_sizeToFit = 2;
        //Fonts
        public static final int[] CustomTypefaceTextView = {0x7f010008};
        public static final int CustomTypefaceTextView_customTypefacePath = 0;

        public static final int[] InfiniteBackground = {0x7f010009, 0x7f01000a, 0x7f01000b};
        public static final int InfiniteBackground_scrollSpeed = 0;
        public static final int InfiniteBackground_scrollGap = 1;
        public static final int InfiniteBackground_scrollDirection = 2;

        public static final int[] MapAttrs = {
                        0x7f01000c, 0x7f01000d, 0x7f01000e, 
                        0x7f01000f, 0x7f010010, 0x7f010011, 
                        0x7f010012, 0x7f010013, 0x7f010014, 
                        0x7f010015, 0x7f010016, 0x7f010017, 
                        0x7f010018, 0x7f010019};
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_uiCompass = 6;
        public static final int MapAttrs_uiRotateGestures = 7;
        public static final int MapAttrs_uiScrollGestures = 8;
        public static final int MapAttrs_uiTiltGestures = 9;
        public static final int MapAttrs_uiZoomControls = 10;
        public static final int MapAttrs_uiZoomGestures = 11;
        public static final int MapAttrs_useViewLifecycle = 12;
        public static final int MapAttrs_zOrderOnTop = 13;

        public static final int[] ResizableImageView = {0x7f01001a, 0x7f01001b};
        public static final int ResizableImageView_onHeight = 0;
        public static final int ResizableImageView_gravity = 1;

        public static final int[] WalletFragmentOptions = {0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f };
        public static final int WalletFragmentOptions_appTheme = 0;
        public static final int WalletFragmentOptions_environment = 1;
        public static final int WalletFragmentOptions_fragmentStyle = 2;
        public static final int WalletFragmentOptions_fragmentMode = 3;
        
        public static final int[] WalletFragmentStyle = {0x7f010020, 0x7f010021, 0x7f010022, 0x7f010023,
                0x7f010024, 0x7f010025, 0x7f010026,
                0x7f010027, 0x7f010028, 0x7f010029, 0x7f01002a};
        public static final int WalletFragmentStyle_buyButtonHeight = 0;
        public static final int WalletFragmentStyle_buyButtonWidth = 1;
        public static final int WalletFragmentStyle_buyButtonText = 2;
        public static final int WalletFragmentStyle_buyButtonAppearance = 3;
        public static final int WalletFragmentStyle_maskedWalletDetailsTextAppearance = 4;
        public static final int WalletFragmentStyle_maskedWalletDetailsHeaderTextAppearance = 5;
        public static final int WalletFragmentStyle_maskedWalletDetailsBackground = 6;
        public static final int WalletFragmentStyle_maskedWalletDetailsButtonTextAppearance = 7;
        public static final int WalletFragmentStyle_maskedWalletDetailsButtonBackground = 8;
        public static final int WalletFragmentStyle_maskedWalletDetailsLogoTextColor = 9;
        public static final int WalletFragmentStyle_maskedWalletDetailsLogoImageType = 10;

        public static final int[] com_facebook_friend_picker_fragment = { 0x7f01002b };
        public static final int com_facebook_friend_picker_fragment_multi_select = 0;

        public static final int[] com_facebook_like_view = { 0x7f01002c,
        		0x7f01002d, 0x7f01002e, 0x7f01002f,
                0x7f010030 };
        public static final int com_facebook_like_view_foreground_color = 0;
        public static final int com_facebook_like_view_object_id = 1;
        public static final int com_facebook_like_view_style = 2;
        public static final int com_facebook_like_view_auxiliary_view_position = 3;
        public static final int com_facebook_like_view_horizontal_alignment = 4;

        public static final int[] com_facebook_login_view = { 0x7f010031,
        		0x7f010032, 0x7f010033, 0x7f010034 };
        public static final int com_facebook_login_view_confirm_logout = 0;
        public static final int com_facebook_login_view_fetch_user_info = 1;
        public static final int com_facebook_login_view_login_text = 2;
        public static final int com_facebook_login_view_logout_text = 3;

        public static final int[] com_facebook_picker_fragment = {
                        0x7f010035, 0x7f010036, 0x7f010037,
                        0x7f010038, 0x7f010039, 0x7f01003a,
                        0x7f01003b };
        public static final int com_facebook_picker_fragment_show_pictures = 0;
        public static final int com_facebook_picker_fragment_extra_fields = 1;
        public static final int com_facebook_picker_fragment_show_title_bar = 2;
        public static final int com_facebook_picker_fragment_title_text = 3;
        public static final int com_facebook_picker_fragment_done_button_text = 4;
        public static final int com_facebook_picker_fragment_title_bar_background = 5;
        public static final int com_facebook_picker_fragment_done_button_background = 6;

        public static final int[] com_facebook_place_picker_fragment = {
                        0x7f01003c, 0x7f01003d, 0x7f01003e,
                        0x7f01003f };
        public static final int com_facebook_place_picker_fragment_radius_in_meters = 0;
        public static final int com_facebook_place_picker_fragment_results_limit = 1;
        public static final int com_facebook_place_picker_fragment_search_text = 2;
        public static final int com_facebook_place_picker_fragment_show_search_box = 3;

        public static final int[] com_facebook_profile_picture_view = {
                        0x7f010040, 0x7f010041 };
        public static final int com_facebook_profile_picture_view_preset_size = 0;
        public static final int com_facebook_profile_picture_view_is_cropped = 1;

    };

    public static final class style {
        /** BASE APP STYLE */
        public static final int AppBaseTheme = 0x7f0a0000;
        public static final int AppTheme = 0x7f0a0001;
        public static final int Theme_IAPTheme = 0x7f0a0002;
        public static final int WalletFragmentDefaultButtonTextAppearance = 0x7f0a0003;
        public static final int WalletFragmentDefaultDetailsHeaderTextAppearance = 0x7f0a0004;
        public static final int WalletFragmentDefaultDetailsTextAppearance = 0x7f0a0005;
        public static final int WalletFragmentDefaultStyle = 0x7f0a0006;
        public static final int autoScaleTextView = 0x7f0a0007;
        public static final int com_facebook_loginview_default_style = 0x7f0a0008;
        public static final int com_facebook_loginview_silver_style = 0x7f0a0009;
        public static final int fade_animation = 0x7f0a000a;
        public static final int tooltip_bubble_text = 0x7f0a000b;
    }

    public static final class string {
        public static final int accept = 0x7f090000;
        public static final int app_id = 0x7f090001;
        public static final int app_name = 0x7f090002;
        public static final int btn_aceptar = 0x7f090003;
        public static final int check_inet = 0x7f090004;
        public static final int check_later = 0x7f090005;
        public static final int com_facebook_choose_friends = 0x7f090006;
        public static final int com_facebook_dialogloginactivity_ok_button = 0x7f090007;
        public static final int com_facebook_image_download_unknown_error = 0x7f090008;
        public static final int com_facebook_internet_permission_error_message = 0x7f090009;
        public static final int com_facebook_internet_permission_error_title = 0x7f09000a;
        public static final int com_facebook_like_button_liked = 0x7f09000b;
        public static final int com_facebook_like_button_not_liked = 0x7f09000c;
        public static final int com_facebook_loading = 0x7f09000d;
        public static final int com_facebook_loginview_cancel_action = 0x7f09000e;
        public static final int com_facebook_loginview_log_in_button = 0x7f09000f;
        public static final int com_facebook_loginview_log_out_action = 0x7f090010;
        public static final int com_facebook_loginview_log_out_button = 0x7f090011;
        public static final int com_facebook_loginview_logged_in_as = 0x7f090012;
        public static final int com_facebook_loginview_logged_in_using_facebook = 0x7f090013;
        public static final int com_facebook_logo_content_description = 0x7f090014;
        public static final int com_facebook_nearby = 0x7f090015;
        public static final int com_facebook_picker_done_button_text = 0x7f090016;
        public static final int com_facebook_placepicker_subtitle_catetory_only_format = 0x7f090017;
        public static final int com_facebook_placepicker_subtitle_format = 0x7f090018;
        public static final int com_facebook_placepicker_subtitle_were_here_only_format = 0x7f090019;
        public static final int com_facebook_requesterror_password_changed = 0x7f09001a;
        public static final int com_facebook_requesterror_permissions = 0x7f09001b;
        public static final int com_facebook_requesterror_reconnect = 0x7f09001c;
        public static final int com_facebook_requesterror_relogin = 0x7f09001d;
        public static final int com_facebook_requesterror_web_login = 0x7f09001e;
        public static final int com_facebook_tooltip_default = 0x7f09001f;
        public static final int com_facebook_usersettingsfragment_log_in_button = 0x7f090020;
        public static final int com_facebook_usersettingsfragment_logged_in = 0x7f090021;
        public static final int com_facebook_usersettingsfragment_not_logged_in = 0x7f090022;
        public static final int common_android_wear_notification_needs_update_text = 0x7f090023;
        public static final int common_android_wear_update_text = 0x7f090024;
        public static final int common_android_wear_update_title = 0x7f090025;
        public static final int common_google_play_services_enable_button = 0x7f090026;
        public static final int common_google_play_services_enable_text = 0x7f090027;
        public static final int common_google_play_services_enable_title = 0x7f090028;
        public static final int common_google_play_services_error_notification_requested_by_msg = 0x7f090029;
        public static final int common_google_play_services_install_button = 0x7f09002a;
        public static final int common_google_play_services_install_text_phone = 0x7f09002b;
        public static final int common_google_play_services_install_text_tablet = 0x7f09002c;
        public static final int common_google_play_services_install_title = 0x7f09002d;
        public static final int common_google_play_services_invalid_account_text = 0x7f09002e;
        public static final int common_google_play_services_invalid_account_title = 0x7f09002f;
        public static final int common_google_play_services_needs_enabling_title = 0x7f090030;
        public static final int common_google_play_services_network_error_text = 0x7f090031;
        public static final int common_google_play_services_network_error_title = 0x7f090032;
        public static final int common_google_play_services_notification_needs_installation_title = 0x7f090033;
        public static final int common_google_play_services_notification_needs_update_title = 0x7f090034;
        public static final int common_google_play_services_notification_ticker = 0x7f090035;
        public static final int common_google_play_services_unknown_issue = 0x7f090036;
        public static final int common_google_play_services_unsupported_text = 0x7f090037;
        public static final int common_google_play_services_unsupported_title = 0x7f090038;
        public static final int common_google_play_services_update_button = 0x7f090039;
        public static final int common_google_play_services_update_text = 0x7f09003a;
        public static final int common_google_play_services_update_title = 0x7f09003b;
        public static final int common_open_on_phone = 0x7f09003c;
        public static final int common_signin_button_text = 0x7f09003d;
        public static final int common_signin_button_text_long = 0x7f09003e;
        public static final int create_calendar_message = 0x7f09003f;
        public static final int create_calendar_title = 0x7f090040;
        public static final int decline = 0x7f090041;
        public static final int gamehelper_app_misconfigured = 0x7f090042;
        public static final int gamehelper_license_failed = 0x7f090043;
        public static final int gamehelper_sign_in_failed = 0x7f090044;
        public static final int gamehelper_unknown_error = 0x7f090045;
        public static final int img_cab = 0x7f090046;
        public static final int menu_settings = 0x7f090047;
        public static final int only_in_highdp = 0x7f090048;
        public static final int store_picture_message = 0x7f090049;
        public static final int store_picture_title = 0x7f09004a;
        public static final int tablet = 0x7f09004b;
        public static final int texto_mantenimiento = 0x7f09004c;
        public static final int titulo_mantenimiento = 0x7f09004d;
        public static final int undo = 0x7f09004e;
        public static final int undoall = 0x7f09004f;
        public static final int wallet_buy_button_place_holder = 0x7f090050;
    }

    public static final class raw {
        public static final int nfl_splash = 0x7f050000;
    }

    public static final class menu {
        public static final int activity_main = 0x7f0b0000;
    }

}
