package ch.abacus.android.error;

/**
 * Provides access to resources dynamically.
 */
@SuppressWarnings("unused")
public final class R {
    private R() {}

    /**
     * Provides access to string resources dynamically.
     */
    @SuppressWarnings("unused")
    public static final class string {
        public static final int action_cancel = 2131951665;
        public static final int action_ok = 2131951667;
        public static final int action_retry = 2131951669;
        public static final int action_show_more = 2131951670;
        public static final int descr_button_accept_input = 2131951953;
        public static final int descr_button_delete_input = 2131951954;
        public static final int error_call_failed = 2131952000;
        public static final int error_client_side_error = 2131952001;
        public static final int error_credentials_invalid = 2131952002;
        public static final int error_credentials_missing = 2131952003;
        public static final int error_credentials_not_verified = 2131952004;
        public static final int error_database = 2131952005;
        public static final int error_file_not_found = 2131952006;
        public static final int error_io_operation_failed = 2131952010;
        public static final int error_network_connect_failed = 2131952011;
        public static final int error_network_io_failed = 2131952012;
        public static final int error_network_io_timeout = 2131952013;
        public static final int error_network_lookup_failed = 2131952014;
        public static final int error_no_network = 2131952015;
        public static final int error_operation_canceled = 2131952018;
        public static final int error_out_of_memory = 2131952019;
        public static final int error_response_invalid = 2131952020;
        public static final int error_security_error = 2131952021;
        public static final int error_server_side_error = 2131952022;
        public static final int error_ssl_handshake_failed = 2131952023;
        public static final int error_ssl_key_invalid = 2131952024;
        public static final int error_ssl_peer_unverified = 2131952025;
        public static final int error_ssl_protocol_error = 2131952026;
        public static final int error_ssl_unknown_error = 2131952027;
        public static final int error_sync_completed_with_errors = 2131952028;
        public static final int error_sync_failed = 2131952029;
        public static final int error_title_call_failed = 2131952031;
        public static final int error_title_client_side_error = 2131952032;
        public static final int error_title_client_unauthorized = 2131952033;
        public static final int error_title_credentials_invalid = 2131952034;
        public static final int error_title_credentials_missing = 2131952035;
        public static final int error_title_server_side_error = 2131952055;
        public static final int error_unexpected = 2131952058;

        private string() {}
    }
}
