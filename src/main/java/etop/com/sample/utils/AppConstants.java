package etop.com.sample.utils;

/**
 * Addresses of the app's server and of the outside services it calls.
 * Each one is a setting (a Java system property) so that a run or a test can point it at this
 * machine: {@code vinscan.server.url} is the base of every server call.
 */
public class AppConstants {

    public static final String BASE_URL = System.getProperty("vinscan.server.url", "http://127.0.0.1:8080/api/");

    public static final String ADD_ALERT_URL = BASE_URL + "add_alert";
    public static final String LOGIN_URL = BASE_URL + "login";
    public static final String LOGOUT_URL = BASE_URL + "logout";
    public static final String SIGNUP_URL = BASE_URL + "signup";
    public static final String UPDATE_PROFILE_URL = BASE_URL + "update_profile";
    public static final String CHANGE_PASSWORD_URL = BASE_URL + "change_password";
    public static final String COMPANY_LIST_URL = BASE_URL + "company_list";
    // The caller appends the dialling code and the mobile number.
    public static final String SEND_OTP_LIGHT_URL = BASE_URL + "send_otp_light/";
    public static final String RESEND_OTP_LIGHT_URL = BASE_URL + "resend_otp_light/";
    public static final String FORGET_PASSWORD_URL = BASE_URL + "forget_password";
    public static final String NOTIFICATION_LIST_URL = BASE_URL + "notification_list";
    public static final String VIN_SCAN_COUNT_URL = BASE_URL + "vin_scan_count";
    public static final String GET_MILEAGE_URL = BASE_URL + "get_mileage";
    public static final String CONTACT_US_URL = BASE_URL + "contact_us";
    public static final String DELETE_MILEAGE_URL = BASE_URL + "delete_mileage";
    public static final String SEND_OTP_URL = BASE_URL + "send_otp";
    public static final String RESEND_OTP_URL = BASE_URL + "resend_otp";
    public static final String VERIFY_OTP_URL = BASE_URL + "verify_otp";
    public static final String VERIFY_UPLOAD_TOKEN_URL = BASE_URL + "verify_upload_token";
    public static final String UPDATE_UPLOAD_TOKEN_URL = BASE_URL + "update_upload_token";
    public static final String ADD_MILEAGE_ZIP_LOG_URL = BASE_URL + "add_mileage_zip_log";
    public static final String VERIFY_SYS_FILE_URL = BASE_URL + "verify_sys_file";

    /** The VIN look-up service and the upload address that the code names, as defaults. */
    public static final String VIN_LOOKUP_URL = System.getProperty("vinscan.vinlookup.url", "http://service.vin114.net/req/LevelData");
    public static final String UPLOAD_URL = System.getProperty("vinscan.upload.url", "https://uploads.example/audit-api/upload");

    /** Where the push client connects; without a host setting it uses the code's cluster. */
    public static final String PUSHER_HOST = System.getProperty("vinscan.pusher.host");
    public static final int PUSHER_PORT = Integer.getInteger("vinscan.pusher.port", 80);

    /** The key of the push app. */
    public static String getApiKey() {
        return System.getProperty("vinscan.pusher.key", "vinscan-push-key");
    }
}
