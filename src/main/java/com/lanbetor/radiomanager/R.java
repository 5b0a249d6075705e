package com.lanbetor.radiomanager;

public final class R {

    public static final class color {
        public static int colorAccent = 2131034159;
        public static int colorBackground = 2131034160;
        public static int colorError = 2131034161;
        public static int colorOnPrimary = 2131034162;
        public static int colorOnSurface = 2131034163;
        public static int colorPrimary = 2131034164;
        public static int colorPrimaryDark = 2131034165;
        public static int colorSuccess = 2131034166;
        public static int colorSurface = 2131034167;
        public static int colorWarning = 2131034168;

        private color() {
        }
    }

    public static final class drawable {
        public static int company_logo = 2131165332;
        public static int ic_wifi = 2131165358;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int payment_reminder = 2131689473;
        public static int suspended_reminder = 2131689474;

        private raw() {
        }
    }

    public static final class string {
        public static int app_name = 2131755036;
        public static int audit_log = 2131755038;
        public static int cancel = 2131755052;
        public static int change_guest_wifi = 2131755053;
        public static int company_placeholder = 2131755078;
        public static int connected = 2131755079;
        public static int connection_failed = 2131755080;
        public static int connection_info = 2131755081;
        public static int connection_status = 2131755082;
        public static int connection_success = 2131755083;
        public static int customer_locked = 2131755084;
        public static int diagnostics = 2131755087;
        public static int disconnected = 2131755088;
        public static int gcm_defaultSenderId = 2131755096;
        public static int google_api_key = 2131755097;
        public static int google_app_id = 2131755098;
        public static int google_crash_reporting_api_key = 2131755099;
        public static int google_storage_bucket = 2131755100;
        public static int guest_password = 2131755101;
        public static int guest_ssid = 2131755102;
        public static int guest_wifi = 2131755103;
        public static int invoices = 2131755108;
        public static int loading_branding = 2131755110;
        public static int login = 2131755111;
        public static int login_failed = 2131755112;
        public static int make_payment = 2131755186;
        public static int mock_disclaimer = 2131755209;
        public static int mock_label = 2131755210;
        public static int ok = 2131755275;
        public static int outstanding_balance = 2131755276;
        public static int password = 2131755277;
        public static int project_id = 2131755283;
        public static int role_customer = 2131755286;
        public static int role_separation_notice = 2131755287;
        public static int role_technician = 2131755288;
        public static int router_admin_pass = 2131755289;
        public static int router_admin_user = 2131755290;
        public static int router_ip = 2131755291;
        public static int router_manufacturer = 2131755292;
        public static int router_model = 2131755293;
        public static int router_port = 2131755294;
        public static int save_settings = 2131755295;
        public static int secure_connection = 2131755300;
        public static int select_company = 2131755301;
        public static int server_host = 2131755303;
        public static int server_port = 2131755304;
        public static int server_setup = 2131755305;
        public static int status_active = 2131755311;
        public static int status_expired = 2131755313;
        public static int status_payment_due = 2131755314;
        public static int status_suspended = 2131755315;
        public static int support_tickets = 2131755316;
        public static int suspension_message = 2131755317;
        public static int tech_password = 2131755320;
        public static int tech_settings_locked = 2131755321;
        public static int tech_username = 2131755322;
        public static int technician_setup = 2131755323;
        public static int test_connection = 2131755325;
        public static int testing = 2131755326;
        public static int username = 2131755329;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_ISPRadiusManager = 2131821100;

        private style() {
        }
    }

    public static final class xml {
        public static int network_security_config = 2131951616;

        private xml() {
        }
    }

    private R() {
    }
}
