package vn.com.mimenix.androidgcm;

public final class R {
    public static final class attr {
        public static final int buttonSize=0x7f01016c;
        public static final int circleCrop=0x7f010127;
        public static final int colorScheme=0x7f01016d;
        public static final int imageAspectRatio=0x7f010126;
        public static final int imageAspectRatioAdjust=0x7f010125;
        public static final int scopeUris=0x7f01016e;
    }
    public static final class color {
        public static final int common_google_signin_btn_text_dark=0x7f0d00bb;
        public static final int common_google_signin_btn_text_dark_default=0x7f0d0046;
        public static final int common_google_signin_btn_text_dark_disabled=0x7f0d0047;
        public static final int common_google_signin_btn_text_dark_focused=0x7f0d0048;
        public static final int common_google_signin_btn_text_dark_pressed=0x7f0d0049;
        public static final int common_google_signin_btn_text_light=0x7f0d00bc;
        public static final int common_google_signin_btn_text_light_default=0x7f0d004a;
        public static final int common_google_signin_btn_text_light_disabled=0x7f0d004b;
        public static final int common_google_signin_btn_text_light_focused=0x7f0d004c;
        public static final int common_google_signin_btn_text_light_pressed=0x7f0d004d;
    }
    public static final class drawable {
        public static final int common_full_open_on_phone=0x7f0200bc;
        public static final int common_google_signin_btn_icon_dark=0x7f0200bd;
        public static final int common_google_signin_btn_icon_dark_disabled=0x7f0200be;
        public static final int common_google_signin_btn_icon_dark_focused=0x7f0200bf;
        public static final int common_google_signin_btn_icon_dark_normal=0x7f0200c0;
        public static final int common_google_signin_btn_icon_dark_pressed=0x7f0200c1;
        public static final int common_google_signin_btn_icon_light=0x7f0200c2;
        public static final int common_google_signin_btn_icon_light_disabled=0x7f0200c3;
        public static final int common_google_signin_btn_icon_light_focused=0x7f0200c4;
        public static final int common_google_signin_btn_icon_light_normal=0x7f0200c5;
        public static final int common_google_signin_btn_icon_light_pressed=0x7f0200c6;
        public static final int common_google_signin_btn_text_dark=0x7f0200c7;
        public static final int common_google_signin_btn_text_dark_disabled=0x7f0200c8;
        public static final int common_google_signin_btn_text_dark_focused=0x7f0200c9;
        public static final int common_google_signin_btn_text_dark_normal=0x7f0200ca;
        public static final int common_google_signin_btn_text_dark_pressed=0x7f0200cb;
        public static final int common_google_signin_btn_text_light=0x7f0200cc;
        public static final int common_google_signin_btn_text_light_disabled=0x7f0200cd;
        public static final int common_google_signin_btn_text_light_focused=0x7f0200ce;
        public static final int common_google_signin_btn_text_light_normal=0x7f0200cf;
        public static final int common_google_signin_btn_text_light_pressed=0x7f0200d0;
        public static final int ic_launcher=0x7f02011b;
    }
    public static final class id {
        public static final int adjust_height=0x7f0f0056;
        public static final int adjust_width=0x7f0f0057;
        public static final int auto=0x7f0f0045;
        public static final int dark=0x7f0f0043;
        public static final int icon_only=0x7f0f0068;
        public static final int light=0x7f0f0044;
        public static final int none=0x7f0f001e;
        public static final int standard=0x7f0f0069;
        public static final int wide=0x7f0f006a;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f0c0006;
    }
    public static final class raw {
        public static final int gtm_analytics=0x7f070000;
    }
    public static final class string {
        public static final int app_name=0x7f0800ac;
        public static final int common_google_play_services_enable_button=0x7f080049;
        public static final int common_google_play_services_enable_text=0x7f08004a;
        public static final int common_google_play_services_enable_title=0x7f08004b;
        public static final int common_google_play_services_install_button=0x7f08004c;
        public static final int common_google_play_services_install_title=0x7f08004e;
        public static final int common_google_play_services_notification_ticker=0x7f08004f;
        public static final int common_google_play_services_unknown_issue=0x7f080050;
        public static final int common_google_play_services_unsupported_text=0x7f080051;
        public static final int common_google_play_services_update_button=0x7f080052;
        public static final int common_google_play_services_update_text=0x7f080053;
        public static final int common_google_play_services_update_title=0x7f080054;
        public static final int common_google_play_services_updating_text=0x7f080055;
        public static final int common_open_on_phone=0x7f080057;
        public static final int common_signin_button_text=0x7f080058;
        public static final int common_signin_button_text_long=0x7f080059;
        public static final int ga_id=0x7f080157;
        public static final int gcm_id=0x7f080160;
    }
    public static final class styleable {
        public static final int[] LoadingImageView = {0x7f010125, 0x7f010126, 0x7f010127};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = {0x7f01016c, 0x7f01016d, 0x7f01016e};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
