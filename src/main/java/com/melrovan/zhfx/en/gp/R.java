package com.melrovan.zhfx.en.gp;

public final class R {
    private R() {
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131755014;
        public static int ic_launcher_round = 2131755015;
    }

    public static final class style {
        private style() {
        }

        public static int GameTheme = 2132017517;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131951687;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131951788;
        public static int default_notification_channel_id = 2131951885;
        public static int default_web_client_id = 2131951887;
        public static int gcm_defaultSenderId = 2131951983;
        public static int google_api_key = 2131951988;
        public static int google_app_id = 2131951989;
        public static int google_crash_reporting_api_key = 2131951990;
        public static int google_storage_bucket = 2131951991;
        public static int project_id = 2131952268;
    }
}
