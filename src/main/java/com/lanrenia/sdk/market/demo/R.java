package com.lanrenia.sdk.market.demo;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int bg_loading_view = 2130771968;
        public static final int mix_dialog_loading_bg = 2130771969;
        public static final int mix_dialog_loading_ic = 2130771970;
        public static final int mix_dialog_privacy_bg = 2130771971;
        public static final int mix_dialog_privacy_btn_agree_bg = 2130771972;
        public static final int mix_dialog_privacy_btn_refuse_bg = 2130771973;
        public static final int mix_dialog_update_bg = 2130771974;
        public static final int mix_dialog_update_title_bg = 2130771975;
        public static final int mix_ic_back = 2130771976;
        public static final int mix_ic_close = 2130771977;
        public static final int mix_rectangle_4_grey_ccc_1 = 2130771978;
        public static final int sdk_init_loading = 2130771979;
        public static final int splash_img = 2130771980;
    }

    public static final class id {
        private id() {
        }

        public static final int demo_ll_always = 2130837504;
        public static final int demo_ll_external = 2130837505;
        public static final int demo_sv_inside = 2130837506;
        public static final int demo_tv_info = 2130837507;
        public static final int demo_tv_tips = 2130837508;
        public static final int iv_icon = 2130837509;
        public static final int ll_content = 2130837510;
        public static final int mix_dialog_float_close_iv = 2130837511;
        public static final int mix_dialog_float_content_tv = 2130837512;
        public static final int mix_dialog_float_ll = 2130837513;
        public static final int mix_dialog_float_no_more_show_ll = 2130837514;
        public static final int mix_dialog_float_title_tv = 2130837515;
        public static final int mix_dialog_update_btn = 2130837516;
        public static final int mix_dialog_update_close_btn = 2130837517;
        public static final int mix_float_ic_iv = 2130837518;
        public static final int mix_intercept_exit_tv = 2130837519;
        public static final int mix_intercept_tips_tv = 2130837520;
        public static final int mix_splash_img = 2130837521;
        public static final int mix_title_back = 2130837522;
        public static final int mix_tv_privacy_agree = 2130837523;
        public static final int mix_tv_privacy_describe = 2130837524;
        public static final int mix_tv_privacy_refuse = 2130837525;
        public static final int mix_web_container = 2130837526;
        public static final int progressBar = 2130837527;
        public static final int tv_text = 2130837528;
    }

    public static final class layout {
        private layout() {
        }

        public static final int demo_activity_main = 2130903040;
        public static final int loading_view = 2130903041;
        public static final int mix_activity_splash_channel = 2130903042;
        public static final int mix_activity_web = 2130903043;
        public static final int mix_dialog_float = 2130903044;
        public static final int mix_dialog_intercept = 2130903045;
        public static final int mix_dialog_loading = 2130903046;
        public static final int mix_dialog_privacy = 2130903047;
        public static final int mix_dialog_update = 2130903048;
        public static final int mix_view_float = 2130903049;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2130968576;
        public static final int mix_dialog_privacy_describe = 2130968577;
    }

    public static final class style {
        private style() {
        }

        public static final int MixSDK_Dialog = 2131034112;
        public static final int MixSDK_Loading_Dialog = 2131034113;
    }

    public static final class xml {
        private xml() {
        }

        public static final int sdk_file_paths = 2131099648;
    }
}
