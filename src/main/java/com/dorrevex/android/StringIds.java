/*
 * Declares int constants naming string resources for sharing, rating, feedback, update checks and
 * other app prompts, plus sets prefixed auth_client and common_ for sign-in and service messages.
 * They are compile-time constants inlined into the code that reads them, so a changed value
 * reaches callers only after those callers are recompiled.
 */
package com.dorrevex.android;

public final class StringIds {
    /**
     * The 54 values are all distinct and fill 0x7f040000 to 0x7f040035 without gaps, in an order
     * unrelated to declaration order.
     */
    public static final int share_with_friends = 0x7f040023;
    public static final int rate_this_app = 0x7f040022;
    public static final int send_feedback = 0x7f040021;
    public static final int choose_a_way_to_share = 0x7f040025;
    public static final int give_it_a_try = 0x7f040024;
    public static final int other_apps_we_make = 0x7f040026;
    /**
     * Each app name has a _subtitle entry with the next value; for example, converter_app is
     * 0x7f040027 and its subtitle is 0x7f040028.
     */
    public static final int converter_app = 0x7f040027;
    public static final int converter_app_subtitle = 0x7f040028;
    public static final int dictionary_app = 0x7f040029;
    public static final int dictionary_app_subtitle = 0x7f04002a;
    public static final int flight_tracker_app = 0x7f04002b;
    public static final int flight_tracker_app_subtitle = 0x7f04002c;
    public static final int parkview_app = 0x7f04002d;
    public static final int parkview_app_subtitle = 0x7f04002e;
    public static final int check_your_connection = 0x7f04002f;
    public static final int check_for_update = 0x7f040030;
    /**
     * The rate_me prompts take five consecutive values, 0x7f040031 to 0x7f040035, in declaration
     * order.
     */
    public static final int rate_me = 0x7f040031;
    public static final int rate_me_please = 0x7f040032;
    public static final int rate_me_now = 0x7f040033;
    public static final int rate_me_later = 0x7f040034;
    public static final int rate_me_not = 0x7f040035;
    /**
     * The auth_client entries hold the lowest values, 0x7f040000 to 0x7f040005, though they are
     * declared after the app strings.
     */
    public static final int auth_client_using_bad_version_title = 0x7f040000;
    public static final int auth_client_needs_enabling_title = 0x7f040001;
    public static final int auth_client_needs_installation_title = 0x7f040002;
    public static final int auth_client_needs_update_title = 0x7f040003;
    public static final int auth_client_play_services_err_notification_msg = 0x7f040004;
    public static final int auth_client_requested_by_msg = 0x7f040005;

    /**
     * In each common_ message group the title takes the lowest value and the text follows it. For
     * example, install_title is 0x7f04000b, the two install texts are 0x7f04000c and 0x7f04000d,
     * and install_button is 0x7f04000e.
     */
    public static final int common_google_play_services_enable_button = 0x7f040011;
    public static final int common_google_play_services_enable_text = 0x7f040010;
    public static final int common_google_play_services_enable_title = 0x7f04000f;
    public static final int common_google_play_services_error_notification_requested_by_msg = 0x7f04000a;
    public static final int common_google_play_services_install_button = 0x7f04000e;
    public static final int common_google_play_services_install_text_phone = 0x7f04000c;
    public static final int common_google_play_services_install_text_tablet = 0x7f04000d;
    public static final int common_google_play_services_install_title = 0x7f04000b;
    public static final int common_google_play_services_invalid_account_text = 0x7f040017;
    public static final int common_google_play_services_invalid_account_title = 0x7f040016;
    public static final int common_google_play_services_needs_enabling_title = 0x7f040009;
    public static final int common_google_play_services_network_error_text = 0x7f040015;
    public static final int common_google_play_services_network_error_title = 0x7f040014;
    public static final int common_google_play_services_notification_needs_installation_title = 0x7f040007;
    public static final int common_google_play_services_notification_needs_update_title = 0x7f040008;
    public static final int common_google_play_services_notification_ticker = 0x7f040006;
    public static final int common_google_play_services_unknown_issue = 0x7f040018;
    public static final int common_google_play_services_unsupported_date_text = 0x7f04001b;
    public static final int common_google_play_services_unsupported_text = 0x7f04001a;
    public static final int common_google_play_services_unsupported_title = 0x7f040019;
    public static final int common_google_play_services_update_button = 0x7f04001c;
    public static final int common_google_play_services_update_text = 0x7f040013;
    public static final int common_google_play_services_update_title = 0x7f040012;
    public static final int common_signin_button_text = 0x7f04001d;
    public static final int common_signin_button_text_long = 0x7f04001e;
    public static final int all_rights_reserved = 0x7f040020;
    public static final int wallet_buy_button_place_holder = 0x7f04001f;
}
