package com.hn.sdk.modulePdaScanner;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int permission_calender = 2131427470;
        public static final int permission_call = 2131427471;
        public static final int permission_camera = 2131427472;
        public static final int permission_contact = 2131427473;
        public static final int permission_jump_failed = 2131427474;
        public static final int permission_location = 2131427475;
        public static final int permission_microphone = 2131427476;
        public static final int permission_phone_status = 2131427477;
        public static final int permission_sensor = 2131427478;
        public static final int permission_sms = 2131427479;
        public static final int permission_storage = 2131427480;
        public static final int permission_undefined = 2131427481;

        private string() {
        }
    }
}
