package com.welneza.ddtank;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static final int colorAccent = 2131099713;

        public static final int colorBackground = 2131099714;

        public static final int colorBlack = 2131099715;

        public static final int colorBorder = 2131099716;

        public static final int colorGray = 2131099717;

        public static final int colorPrimary = 2131099718;

        public static final int colorPrimaryDark = 2131099719;

        public static final int color_black_alpha_bb = 2131099720;

        public static final int color_black_alpha_ee = 2131099721;

        public static final int color_wa_push_notification = 2131099722;

        public static final int color_white = 2131099723;

        public static final int color_white_alpha_4c = 2131099724;

        public static final int color_white_alpha_cc = 2131099725;
    }

    public static final class drawable {
        private drawable() {}

        public static final int fb_default_head = 2131231017;

        public static final int ic_launcher = 2131231035;

        public static final int ic_launcher_background = 2131231036;
    }

    public static final class layout {
        private layout() {}

        public static final int main = 2131493151;
    }

    public static final class mipmap {
        private mipmap() {}

        public static final int ic_launcher = 2131689472;

        public static final int ic_launcher_foreground = 2131689473;

        public static final int ic_launcher_round = 2131689474;
    }

    public static final class string {
        private string() {}

        public static final int app_id = 2131886227;

        public static final int app_misconfigured = 2131886228;

        public static final int app_name = 2131886229;

        public static final int cancel = 2131886244;

        public static final int confirm = 2131886290;

        public static final int confirm_exit = 2131886292;

        public static final int default_web_client_id = 2131886295;

        public static final int facebook_app_id = 2131886503;

        public static final int facebook_client_token = 2131886504;

        public static final int firebase_database_url = 2131886513;

        public static final int gcm_defaultSenderId = 2131886514;

        public static final int getproductfail = 2131886518;

        public static final int google_api_key = 2131886519;

        public static final int google_app_id = 2131886520;

        public static final int google_base64EncodedPublicKey = 2131886521;

        public static final int google_crash_reporting_api_key = 2131886522;

        public static final int google_game_app_id = 2131886523;

        public static final int google_server_client_id = 2131886524;

        public static final int google_storage_bucket = 2131886525;

        public static final int license_failed = 2131886536;

        public static final int loading = 2131886538;

        public static final int permision_tip = 2131886655;

        public static final int permision_title = 2131886656;

        public static final int project_id = 2131886662;

        public static final int sign_in_failed = 2131886674;

        public static final int signin_other_error = 2131886675;

        public static final int unknown_error = 2131886684;
    }

    public static final class style {
        private style() {}

        public static final int AppBaseTheme = 2131951627;

        public static final int AppTheme = 2131951628;

        public static final int CocosEditDialog = 2131951913;
    }
}
