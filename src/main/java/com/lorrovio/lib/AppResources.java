/*
 * Gathers the library's resource ids into nested holder classes named after Android resource
 * types, so code can write AppResources.string.x wherever it would write R.string.x. Each field is
 * a static final int, or an int[] for the two styleable sets, assigned from the matching field of
 * the library's R. Most fields keep the resource's own name. The id fields search_icon and
 * search_text, and the camel-case classes Strings and Drawables, give their resources different
 * names. Only final fields are declared, and nothing needs setup or a call order before a field is
 * read.
 */
package com.lorrovio.lib;

/**
 * The library's resource ids, under the names its code uses. Every field equals the field of the
 * same resource in {@link com.lorrovio.lib.R}, which aapt generates from the same resources as the
 * app's R.
 */
public final class AppResources {

    /**
     * Private, so AppResources itself is never instantiated. Everything is reached through its
     * static nested classes, which declare no constructors of their own.
     */
    private AppResources() {
    }

    /** Texts. */
    public static final class string {
        /**
         * Every value in this class is a resource id, not the text. It goes to Context.getString
         * or Resources.getText. Joined straight into a string, as in "Age: " + age_text, it yields
         * the id's decimal digits instead of the words.
         */
        public static final int age_text = com.lorrovio.lib.R.string.age_text;
        /**
         * app_err_need_login, need_login_text, login_required_toast, unlogin_hint, login and
         * label_login are six separate resources. Editing the text behind one leaves the other
         * five as they were, and an id compared against one never equals another.
         */
        public static final int app_err_need_login = com.lorrovio.lib.R.string.app_err_need_login;
        public static final int audience_unavailable = com.lorrovio.lib.R.string.audience_unavailable;
        public static final int award_coin_format = com.lorrovio.lib.R.string.award_coin_format;
        public static final int award_current_text = com.lorrovio.lib.R.string.award_current_text;
        public static final int banner_default_title = com.lorrovio.lib.R.string.banner_default_title;
        /**
         * cancel here and label_cancel further down are two distinct resources with two ids. A
         * check against one of them does not match the other, and each text is translated and
         * edited on its own.
         */
        public static final int cancel = com.lorrovio.lib.R.string.cancel;
        public static final int cannot_chat_with_self = com.lorrovio.lib.R.string.cannot_chat_with_self;
        public static final int challenge_keyword = com.lorrovio.lib.R.string.challenge_keyword;
        /**
         * The four chat_limit_in_time fields are numbered 0 to 3, while the
         * chat_max_content_length fields below start at 1. Their ids are independent values, so a
         * suffix number cannot be added to the first id to reach another. Choosing one takes an
         * explicit mapping from the number to the field, such as an array built from these fields.
         */
        public static final int chat_limit_in_time_0 = com.lorrovio.lib.R.string.chat_limit_in_time_0;
        public static final int chat_limit_in_time_1 = com.lorrovio.lib.R.string.chat_limit_in_time_1;
        public static final int chat_limit_in_time_2 = com.lorrovio.lib.R.string.chat_limit_in_time_2;
        public static final int chat_limit_in_time_3 = com.lorrovio.lib.R.string.chat_limit_in_time_3;
        public static final int chat_max_content_length_1 = com.lorrovio.lib.R.string.chat_max_content_length_1;
        public static final int chat_max_content_length_2 = com.lorrovio.lib.R.string.chat_max_content_length_2;
        public static final int chat_max_content_length_3 = com.lorrovio.lib.R.string.chat_max_content_length_3;
        public static final int command_prefix = com.lorrovio.lib.R.string.command_prefix;
        public static final int empty_text = com.lorrovio.lib.R.string.empty_text;
        public static final int fav_star_online_text = com.lorrovio.lib.R.string.fav_star_online_text;
        public static final int fav_star_online_title = com.lorrovio.lib.R.string.fav_star_online_title;
        public static final int feather_suffix = com.lorrovio.lib.R.string.feather_suffix;
        public static final int first_charge_title = com.lorrovio.lib.R.string.first_charge_title;
        public static final int flower_text = com.lorrovio.lib.R.string.flower_text;
        public static final int fortune_message = com.lorrovio.lib.R.string.fortune_message;
        public static final int gift_count_invalid = com.lorrovio.lib.R.string.gift_count_invalid;
        public static final int gift_count_name = com.lorrovio.lib.R.string.gift_count_name;
        public static final int gift_image_missing = com.lorrovio.lib.R.string.gift_image_missing;
        public static final int gift_sent_to = com.lorrovio.lib.R.string.gift_sent_to;
        public static final int gift_text = com.lorrovio.lib.R.string.gift_text;
        public static final int go_recharge = com.lorrovio.lib.R.string.go_recharge;
        public static final int gold_text = com.lorrovio.lib.R.string.gold_text;
        public static final int greeting_to_nickname = com.lorrovio.lib.R.string.greeting_to_nickname;
        public static final int guest_cant_ban = com.lorrovio.lib.R.string.guest_cant_ban;
        public static final int guest_cant_send_public_message = com.lorrovio.lib.R.string.guest_cant_send_public_message;
        public static final int help_text = com.lorrovio.lib.R.string.help_text;
        public static final int hidden_vip_nickname = com.lorrovio.lib.R.string.hidden_vip_nickname;
        public static final int hint_text = com.lorrovio.lib.R.string.hint_text;
        public static final int join_text = com.lorrovio.lib.R.string.join_text;
        public static final int kicked_out_of_room = com.lorrovio.lib.R.string.kicked_out_of_room;
        public static final int label_cancel = com.lorrovio.lib.R.string.label_cancel;
        public static final int label_close = com.lorrovio.lib.R.string.label_close;
        public static final int label_confirm = com.lorrovio.lib.R.string.label_confirm;
        public static final int label_done = com.lorrovio.lib.R.string.label_done;
        public static final int label_empty = com.lorrovio.lib.R.string.label_empty;
        public static final int label_error = com.lorrovio.lib.R.string.label_error;
        public static final int label_from = com.lorrovio.lib.R.string.label_from;
        public static final int label_loading = com.lorrovio.lib.R.string.label_loading;
        public static final int label_login = com.lorrovio.lib.R.string.label_login;
        public static final int label_more = com.lorrovio.lib.R.string.label_more;
        public static final int label_notice = com.lorrovio.lib.R.string.label_notice;
        public static final int label_ok = com.lorrovio.lib.R.string.label_ok;
        public static final int label_reply = com.lorrovio.lib.R.string.label_reply;
        public static final int label_retry = com.lorrovio.lib.R.string.label_retry;
        public static final int label_send = com.lorrovio.lib.R.string.label_send;
        public static final int label_tip = com.lorrovio.lib.R.string.label_tip;
        public static final int label_title = com.lorrovio.lib.R.string.label_title;
        public static final int level_not_enough = com.lorrovio.lib.R.string.level_not_enough;
        public static final int level_text = com.lorrovio.lib.R.string.level_text;
        public static final int live_chat_content_no_empty = com.lorrovio.lib.R.string.live_chat_content_no_empty;
        public static final int live_no_wisper = com.lorrovio.lib.R.string.live_no_wisper;
        public static final int loading_hint = com.lorrovio.lib.R.string.loading_hint;
        public static final int login = com.lorrovio.lib.R.string.login;
        public static final int login_from_other_device = com.lorrovio.lib.R.string.login_from_other_device;
        public static final int login_required_toast = com.lorrovio.lib.R.string.login_required_toast;
        public static final int message_suffix = com.lorrovio.lib.R.string.message_suffix;
        public static final int mount_prefix = com.lorrovio.lib.R.string.mount_prefix;
        /**
         * mute_5_min_result, mute_60_min_result and mute_720_min_result pair by name with the view
         * ids mute_5_min, mute_60_min and mute_720_min. Nothing in this class links them, and the
         * minutes appear only in the names, never as values here.
         */
        public static final int mute_5_min_result = com.lorrovio.lib.R.string.mute_5_min_result;
        public static final int mute_60_min_result = com.lorrovio.lib.R.string.mute_60_min_result;
        public static final int mute_720_min_result = com.lorrovio.lib.R.string.mute_720_min_result;
        public static final int mute_result_title = com.lorrovio.lib.R.string.mute_result_title;
        public static final int name_text = com.lorrovio.lib.R.string.name_text;
        public static final int need_login_text = com.lorrovio.lib.R.string.need_login_text;
        public static final int new_password_empty = com.lorrovio.lib.R.string.new_password_empty;
        public static final int no_data_hint = com.lorrovio.lib.R.string.no_data_hint;
        public static final int no_mount_text = com.lorrovio.lib.R.string.no_mount_text;
        /**
         * notice_text also exists under id. Android resource ids encode their type in the value,
         * so the string id and the view id differ and one cannot be passed where the other is
         * expected.
         */
        public static final int notice_text = com.lorrovio.lib.R.string.notice_text;
        public static final int old_password_empty = com.lorrovio.lib.R.string.old_password_empty;
        public static final int other_enter_room_text = com.lorrovio.lib.R.string.other_enter_room_text;
        public static final int password_mismatch = com.lorrovio.lib.R.string.password_mismatch;
        public static final int puzzle_cost_text = com.lorrovio.lib.R.string.puzzle_cost_text;
        public static final int puzzle_step_text = com.lorrovio.lib.R.string.puzzle_step_text;
        public static final int puzzle_win_suffix = com.lorrovio.lib.R.string.puzzle_win_suffix;
        public static final int rank_text = com.lorrovio.lib.R.string.rank_text;
        public static final int repeat_password_empty = com.lorrovio.lib.R.string.repeat_password_empty;
        public static final int reply_keyword = com.lorrovio.lib.R.string.reply_keyword;
        public static final int request_fail_hint = com.lorrovio.lib.R.string.request_fail_hint;
        public static final int self_nickname = com.lorrovio.lib.R.string.self_nickname;
        public static final int self_selected = com.lorrovio.lib.R.string.self_selected;
        public static final int send_feather_failed = com.lorrovio.lib.R.string.send_feather_failed;
        public static final int send_gift_empty_hint = com.lorrovio.lib.R.string.send_gift_empty_hint;
        public static final int sent_text = com.lorrovio.lib.R.string.sent_text;
        public static final int separator = com.lorrovio.lib.R.string.separator;
        public static final int server_choice_first = com.lorrovio.lib.R.string.server_choice_first;
        public static final int server_choice_second = com.lorrovio.lib.R.string.server_choice_second;
        public static final int server_choice_title = com.lorrovio.lib.R.string.server_choice_title;
        public static final int sex_text = com.lorrovio.lib.R.string.sex_text;
        public static final int shut_up_recovered = com.lorrovio.lib.R.string.shut_up_recovered;
        public static final int slot_rocker_gold_label = com.lorrovio.lib.R.string.slot_rocker_gold_label;
        public static final int slot_rocker_iron_label = com.lorrovio.lib.R.string.slot_rocker_iron_label;
        public static final int slot_rocker_wood_label = com.lorrovio.lib.R.string.slot_rocker_wood_label;
        public static final int slot_win_prefix = com.lorrovio.lib.R.string.slot_win_prefix;
        /**
         * Kept as a string resource and read with getString. The other spb defaults sit under
         * color, bool, dimen and integer, each read with its own Resources getter.
         */
        public static final int spb_default_speed = com.lorrovio.lib.R.string.spb_default_speed;
        public static final int special_mount_name = com.lorrovio.lib.R.string.special_mount_name;
        public static final int special_mount_prefix = com.lorrovio.lib.R.string.special_mount_prefix;
        public static final int status_text = com.lorrovio.lib.R.string.status_text;
        public static final int system_notice_prefix = com.lorrovio.lib.R.string.system_notice_prefix;
        public static final int tip_text = com.lorrovio.lib.R.string.tip_text;
        public static final int title_suffix = com.lorrovio.lib.R.string.title_suffix;
        /**
         * treasure_award_room and treasure_room_award below are two different resources whose name
         * parts are reversed. They are among eight treasure resources, so the exact field has to
         * be checked when one of them is edited.
         */
        public static final int treasure_award_room = com.lorrovio.lib.R.string.treasure_award_room;
        public static final int treasure_marquee_count = com.lorrovio.lib.R.string.treasure_marquee_count;
        public static final int treasure_marquee_room = com.lorrovio.lib.R.string.treasure_marquee_room;
        public static final int treasure_notice_room = com.lorrovio.lib.R.string.treasure_notice_room;
        public static final int treasure_notify_count = com.lorrovio.lib.R.string.treasure_notify_count;
        public static final int treasure_notify_suffix = com.lorrovio.lib.R.string.treasure_notify_suffix;
        public static final int treasure_notify_user = com.lorrovio.lib.R.string.treasure_notify_user;
        public static final int treasure_room_award = com.lorrovio.lib.R.string.treasure_room_award;
        public static final int unlogin_hint = com.lorrovio.lib.R.string.unlogin_hint;
        public static final int unmute_result = com.lorrovio.lib.R.string.unmute_result;
        public static final int update_checking = com.lorrovio.lib.R.string.update_checking;
        public static final int update_download_fail = com.lorrovio.lib.R.string.update_download_fail;
        public static final int update_download_success = com.lorrovio.lib.R.string.update_download_success;
        /**
         * The field name matches the resource name letter for letter, as with most fields here.
         * Renaming either side alone leaves R without a field of that name, and this line stops
         * compiling.
         */
        public static final int update_is_latest_versoin = com.lorrovio.lib.R.string.update_is_latest_versoin;
        public static final int update_only_wifi = com.lorrovio.lib.R.string.update_only_wifi;
        public static final int version_name = com.lorrovio.lib.R.string.version_name;
        /**
         * vip_notice_format and vip_notice_self_format are distinct resources. The notice about
         * the user's own VIP and the one about someone else can word things differently, and each
         * is edited separately.
         */
        public static final int vip_notice_format = com.lorrovio.lib.R.string.vip_notice_format;
        public static final int vip_notice_self_format = com.lorrovio.lib.R.string.vip_notice_self_format;
        public static final int vip_text = com.lorrovio.lib.R.string.vip_text;
        public static final int wealth_text = com.lorrovio.lib.R.string.wealth_text;
        public static final int welcome_text = com.lorrovio.lib.R.string.welcome_text;
        public static final int wifi_off_hint = com.lorrovio.lib.R.string.wifi_off_hint;
        /**
         * A colour resource has the same name, color.wish_keyword. The two are different ids in
         * different holders, so the text is read with getString and the colour with getColor.
         */
        public static final int wish_keyword = com.lorrovio.lib.R.string.wish_keyword;
    }

    /** View ids. */
    public static final class id {
        /**
         * View ids, passed to findViewById on an inflated view or activity. An id belongs to no
         * single layout: findViewById finds it only in a tree whose layout declares it, and
         * returns null otherwise.
         */
        public static final int access_restrict_view = com.lorrovio.lib.R.id.access_restrict_view;
        public static final int action_button = com.lorrovio.lib.R.id.action_button;
        public static final int badge_layout = com.lorrovio.lib.R.id.badge_layout;
        public static final int badge_row = com.lorrovio.lib.R.id.badge_row;
        public static final int btn_recharge = com.lorrovio.lib.R.id.btn_recharge;
        public static final int bubble_badge = com.lorrovio.lib.R.id.bubble_badge;
        public static final int bubble_body = com.lorrovio.lib.R.id.bubble_body;
        public static final int bubble_icon = com.lorrovio.lib.R.id.bubble_icon;
        public static final int bubble_message = com.lorrovio.lib.R.id.bubble_message;
        public static final int bubble_name = com.lorrovio.lib.R.id.bubble_name;
        public static final int cancel_button = com.lorrovio.lib.R.id.cancel_button;
        public static final int chat_line_text = com.lorrovio.lib.R.id.chat_line_text;
        public static final int confirm_button = com.lorrovio.lib.R.id.confirm_button;
        public static final int confirm_detail = com.lorrovio.lib.R.id.confirm_detail;
        public static final int confirm_message = com.lorrovio.lib.R.id.confirm_message;
        public static final int container = com.lorrovio.lib.R.id.container;
        public static final int content_container = com.lorrovio.lib.R.id.content_container;
        public static final int fail_view = com.lorrovio.lib.R.id.fail_view;
        public static final int family = com.lorrovio.lib.R.id.family;
        public static final int gif = com.lorrovio.lib.R.id.gif;
        public static final int go_recharge_tip = com.lorrovio.lib.R.id.go_recharge_tip;
        public static final int icon = com.lorrovio.lib.R.id.icon;
        public static final int list = com.lorrovio.lib.R.id.list;
        public static final int load_footer_hint = com.lorrovio.lib.R.id.load_footer_hint;
        public static final int load_footer_progress = com.lorrovio.lib.R.id.load_footer_progress;
        public static final int loading_indicator = com.lorrovio.lib.R.id.loading_indicator;
        public static final int loading_message = com.lorrovio.lib.R.id.loading_message;
        public static final int loading_text = com.lorrovio.lib.R.id.loading_text;
        public static final int message_text = com.lorrovio.lib.R.id.message_text;
        /**
         * mute and unmute are single ids, while each of the three timed choices has its own id. A
         * click handler tells them apart by comparing View.getId with these fields.
         */
        public static final int mute = com.lorrovio.lib.R.id.mute;
        public static final int mute_5_min = com.lorrovio.lib.R.id.mute_5_min;
        public static final int mute_60_min = com.lorrovio.lib.R.id.mute_60_min;
        public static final int mute_720_min = com.lorrovio.lib.R.id.mute_720_min;
        public static final int mute_divider = com.lorrovio.lib.R.id.mute_divider;
        public static final int no_data_hint_text = com.lorrovio.lib.R.id.no_data_hint_text;
        public static final int no_data_view = com.lorrovio.lib.R.id.no_data_view;
        public static final int notice_text = com.lorrovio.lib.R.id.notice_text;
        public static final int notification_image = com.lorrovio.lib.R.id.notification_image;
        public static final int notification_text = com.lorrovio.lib.R.id.notification_text;
        public static final int notification_title = com.lorrovio.lib.R.id.notification_title;
        public static final int private_chat = com.lorrovio.lib.R.id.private_chat;
        public static final int public_chat = com.lorrovio.lib.R.id.public_chat;
        /**
         * These hint view ids (no_data_hint_text, request_fail_hint_text, unlogin_hint_text,
         * wifi_off_hint_text) sit beside the view_*_hint layout ids under layout. The layout is
         * what gets inflated, and this id is what is looked up inside it.
         */
        public static final int request_fail_hint_text = com.lorrovio.lib.R.id.request_fail_hint_text;
        /** The support SearchView's own view of this role. */
        public static final int search_icon = com.lorrovio.lib.R.id.search_mag_icon;
        /**
         * Unlike search_icon and search_text on either side, which point at search_mag_icon and
         * search_src_text, this field keeps the resource's own name.
         */
        public static final int search_plate = com.lorrovio.lib.R.id.search_plate;
        /** The support SearchView's own view of this role. */
        public static final int search_text = com.lorrovio.lib.R.id.search_src_text;
        public static final int send_gift = com.lorrovio.lib.R.id.send_gift;
        public static final int slot_item_amount = com.lorrovio.lib.R.id.slot_item_amount;
        public static final int slot_item_icon = com.lorrovio.lib.R.id.slot_item_icon;
        /**
         * The gold, iron and wood variants named under string and drawable are separate ids with
         * no shared index. Picking the one that matches a rocker takes an explicit branch per
         * variant.
         */
        public static final int slot_rocker = com.lorrovio.lib.R.id.slot_rocker;
        public static final int slot_rocker_bg = com.lorrovio.lib.R.id.slot_rocker_bg;
        public static final int slot_rocker_label = com.lorrovio.lib.R.id.slot_rocker_label;
        public static final int slot_rocker_lower = com.lorrovio.lib.R.id.slot_rocker_lower;
        public static final int slot_rocker_upper = com.lorrovio.lib.R.id.slot_rocker_upper;
        public static final int star_badge = com.lorrovio.lib.R.id.star_badge;
        /**
         * text and title are generic names that several layouts can reuse. findViewById returns
         * the first match in the tree searched, so when two such layouts share a parent, the
         * lookup should start from the nearest root.
         */
        public static final int text = com.lorrovio.lib.R.id.text;
        public static final int title = com.lorrovio.lib.R.id.title;
        public static final int unlogin_hint_text = com.lorrovio.lib.R.id.unlogin_hint_text;
        public static final int unmute = com.lorrovio.lib.R.id.unmute;
        public static final int user_avatar = com.lorrovio.lib.R.id.user_avatar;
        public static final int user_level = com.lorrovio.lib.R.id.user_level;
        public static final int user_name = com.lorrovio.lib.R.id.user_name;
        public static final int user_zone = com.lorrovio.lib.R.id.user_zone;
        public static final int vip_icon = com.lorrovio.lib.R.id.vip_icon;
        public static final int wifi_off_hint_text = com.lorrovio.lib.R.id.wifi_off_hint_text;
        public static final int wifi_off_view = com.lorrovio.lib.R.id.wifi_off_view;
    }

    /** Layouts. */
    public static final class layout {
        /**
         * Layout ids, passed to LayoutInflater.inflate or setContentView. Each names an XML file,
         * and view ids from the id class resolve only inside layouts that declare them.
         */
        public static final int bubble_item = com.lorrovio.lib.R.layout.bubble_item;
        public static final int chat_item = com.lorrovio.lib.R.layout.chat_item;
        public static final int dialog_action = com.lorrovio.lib.R.layout.dialog_action;
        public static final int dialog_confirm = com.lorrovio.lib.R.layout.dialog_confirm;
        public static final int dialog_loading = com.lorrovio.lib.R.layout.dialog_loading;
        public static final int dialog_message = com.lorrovio.lib.R.layout.dialog_message;
        public static final int dialog_mute = com.lorrovio.lib.R.layout.dialog_mute;
        public static final int dialog_selector = com.lorrovio.lib.R.layout.dialog_selector;
        public static final int expression_item = com.lorrovio.lib.R.layout.expression_item;
        public static final int fav_star_notification = com.lorrovio.lib.R.layout.fav_star_notification;
        public static final int load_view_footer = com.lorrovio.lib.R.layout.load_view_footer;
        public static final int popup_list = com.lorrovio.lib.R.layout.popup_list;
        public static final int popup_selector = com.lorrovio.lib.R.layout.popup_selector;
        public static final int refresh_load_list = com.lorrovio.lib.R.layout.refresh_load_list;
        /**
         * selector_item and selector_item_single_choice are two row layouts. Any id looked up in a
         * row must exist in whichever of the two was actually inflated, or the lookup returns
         * null.
         */
        public static final int selector_item = com.lorrovio.lib.R.layout.selector_item;
        public static final int selector_item_single_choice = com.lorrovio.lib.R.layout.selector_item_single_choice;
        public static final int slot_wheel_item = com.lorrovio.lib.R.layout.slot_wheel_item;
        public static final int user_card_dialog = com.lorrovio.lib.R.layout.user_card_dialog;
        public static final int view_go_recharge_empty = com.lorrovio.lib.R.layout.view_go_recharge_empty;
        public static final int view_no_data_hint = com.lorrovio.lib.R.layout.view_no_data_hint;
        public static final int view_request_fail_hint = com.lorrovio.lib.R.layout.view_request_fail_hint;
        public static final int view_request_hint = com.lorrovio.lib.R.layout.view_request_hint;
        public static final int view_request_loading = com.lorrovio.lib.R.layout.view_request_loading;
        public static final int view_unlogin_hint = com.lorrovio.lib.R.layout.view_unlogin_hint;
        public static final int view_wifi_off_hint = com.lorrovio.lib.R.layout.view_wifi_off_hint;
    }

    /** Images and shapes. */
    public static final class drawable {
        /**
         * Drawable ids, loaded with Resources.getDrawable or set with setImageResource. The int
         * itself is not an image.
         */
        public static final int background_selector = com.lorrovio.lib.R.drawable.background_selector;
        public static final int chat_divider = com.lorrovio.lib.R.drawable.chat_divider;
        public static final int chat_selector = com.lorrovio.lib.R.drawable.chat_selector;
        /**
         * default_avatar, default_badge, default_image and image_placeholder are four separate
         * images. Pointing a view at one does not change what the others show.
         */
        public static final int default_avatar = com.lorrovio.lib.R.drawable.default_avatar;
        public static final int default_badge = com.lorrovio.lib.R.drawable.default_badge;
        public static final int default_image = com.lorrovio.lib.R.drawable.default_image;
        public static final int dot_normal = com.lorrovio.lib.R.drawable.dot_normal;
        public static final int dot_selected = com.lorrovio.lib.R.drawable.dot_selected;
        public static final int expression_delete = com.lorrovio.lib.R.drawable.expression_delete;
        public static final int image_placeholder = com.lorrovio.lib.R.drawable.image_placeholder;
        public static final int notification_icon = com.lorrovio.lib.R.drawable.notification_icon;
        /**
         * Same name as id.search_icon, but that field holds the view id search_mag_icon, while
         * this one is an image. One is found with findViewById, the other is set with
         * setImageResource.
         */
        public static final int search_icon = com.lorrovio.lib.R.drawable.search_icon;
        public static final int search_plate_background = com.lorrovio.lib.R.drawable.search_plate_background;
        public static final int selector_item_bg = com.lorrovio.lib.R.drawable.selector_item_bg;
        public static final int slot_coin_icon = com.lorrovio.lib.R.drawable.slot_coin_icon;
        /**
         * Twelve slot rocker images run from here to slot_rocker_wood. They are four kinds (bg,
         * plain, lower, upper) in each of three variants, sorted alphabetically, so one variant's
         * images are not adjacent. For iron they are slot_rocker_bg_iron, slot_rocker_iron,
         * slot_rocker_lower_iron and slot_rocker_upper_iron, and the label is
         * string.slot_rocker_iron_label.
         */
        public static final int slot_rocker_bg_gold = com.lorrovio.lib.R.drawable.slot_rocker_bg_gold;
        public static final int slot_rocker_bg_iron = com.lorrovio.lib.R.drawable.slot_rocker_bg_iron;
        public static final int slot_rocker_bg_wood = com.lorrovio.lib.R.drawable.slot_rocker_bg_wood;
        public static final int slot_rocker_gold = com.lorrovio.lib.R.drawable.slot_rocker_gold;
        public static final int slot_rocker_iron = com.lorrovio.lib.R.drawable.slot_rocker_iron;
        public static final int slot_rocker_lower_gold = com.lorrovio.lib.R.drawable.slot_rocker_lower_gold;
        public static final int slot_rocker_lower_iron = com.lorrovio.lib.R.drawable.slot_rocker_lower_iron;
        public static final int slot_rocker_lower_wood = com.lorrovio.lib.R.drawable.slot_rocker_lower_wood;
        public static final int slot_rocker_upper_gold = com.lorrovio.lib.R.drawable.slot_rocker_upper_gold;
        public static final int slot_rocker_upper_iron = com.lorrovio.lib.R.drawable.slot_rocker_upper_iron;
        public static final int slot_rocker_upper_wood = com.lorrovio.lib.R.drawable.slot_rocker_upper_wood;
        public static final int slot_rocker_wood = com.lorrovio.lib.R.drawable.slot_rocker_wood;
        public static final int vip_common = com.lorrovio.lib.R.drawable.vip_common;
        public static final int vip_super = com.lorrovio.lib.R.drawable.vip_super;
        public static final int vip_trial = com.lorrovio.lib.R.drawable.vip_trial;
    }

    /** Colours. */
    public static final class color {
        /**
         * Colour ids, not colours. Resources.getColor turns an id into an ARGB int. Passing the id
         * itself to setTextColor treats the id's number as a colour and shows some arbitrary
         * shade.
         */
        public static final int chat_default = com.lorrovio.lib.R.color.chat_default;
        public static final int chat_emphasis = com.lorrovio.lib.R.color.chat_emphasis;
        public static final int chat_highlight = com.lorrovio.lib.R.color.chat_highlight;
        public static final int chat_mount_name = com.lorrovio.lib.R.color.chat_mount_name;
        public static final int chat_prefix = com.lorrovio.lib.R.color.chat_prefix;
        public static final int chat_secondary = com.lorrovio.lib.R.color.chat_secondary;
        public static final int chat_super_vip = com.lorrovio.lib.R.color.chat_super_vip;
        public static final int divider = com.lorrovio.lib.R.color.divider;
        public static final int spb_default_color = com.lorrovio.lib.R.color.spb_default_color;
        public static final int wish_keyword = com.lorrovio.lib.R.color.wish_keyword;
    }

    /** String and integer arrays. */
    public static final class array {
        /**
         * chat_emoticons, emoticons and expressions are three separate arrays. Nothing here makes
         * their lengths equal, so an index valid in one need not be valid in another.
         */
        public static final int chat_emoticons = com.lorrovio.lib.R.array.chat_emoticons;
        public static final int emoticons = com.lorrovio.lib.R.array.emoticons;
        /**
         * The level and rank threshold arrays are separate resources with no tie between their
         * lengths. Code that walks both must bound each by its own length.
         */
        public static final int enter_effect_level_thresholds = com.lorrovio.lib.R.array.enter_effect_level_thresholds;
        public static final int enter_effect_rank_thresholds = com.lorrovio.lib.R.array.enter_effect_rank_thresholds;
        public static final int expressions = com.lorrovio.lib.R.array.expressions;
    }

    /** View animations. */
    public static final class anim {
        public static final int loading_rotate = com.lorrovio.lib.R.anim.loading_rotate;
    }

    /** Theme attributes. */
    public static final class attr {
        /**
         * Attribute ids, not values. A theme maps each one to a value, which is read through
         * Theme.resolveAttribute or supplied as the defStyleAttr of obtainStyledAttributes.
         */
        public static final int dialog_style = com.lorrovio.lib.R.attr.dialog_style;
        public static final int spbStyle = com.lorrovio.lib.R.attr.spbStyle;
    }

    /** Boolean defaults. */
    public static final class bool {
        /**
         * Read with Resources.getBoolean. As resources, these defaults can differ per
         * configuration qualifier, unlike Java constants.
         */
        public static final int spb_default_mirror_mode = com.lorrovio.lib.R.bool.spb_default_mirror_mode;
        public static final int spb_default_reversed = com.lorrovio.lib.R.bool.spb_default_reversed;
    }

    /** Dimensions. */
    public static final class dimen {
        /**
         * Read with getDimension, which returns pixels as a float scaled by display density, or
         * with getDimensionPixelSize, which rounds to whole pixels and keeps a nonzero size at
         * least 1. For example, 4dp at density 2.0 gives 8.0f and 8 respectively.
         */
        public static final int spb_default_separator_length = com.lorrovio.lib.R.dimen.spb_default_separator_length;
        public static final int spb_default_stroke_width = com.lorrovio.lib.R.dimen.spb_default_stroke_width;
    }

    /** Integer defaults. */
    public static final class integer {
        /**
         * Read with Resources.getInteger, which returns the plain int stored in the resource.
         */
        public static final int spb_default_interpolator = com.lorrovio.lib.R.integer.spb_default_interpolator;
        public static final int spb_default_sections_count = com.lorrovio.lib.R.integer.spb_default_sections_count;
    }

    /** Styles and themes. */
    public static final class style {
        /**
         * Style id, usable as the theme argument of a Dialog constructor, with setTheme, or as the
         * defStyleRes of obtainStyledAttributes.
         */
        public static final int default_dialog = com.lorrovio.lib.R.style.default_dialog;
    }

    /** Attribute sets read with obtainStyledAttributes. */
    public static final class styleable {
        /**
         * Refers to the same int[] object as R's field, since Java copies the reference, not the
         * elements. Passed to obtainStyledAttributes, it lists the attributes to read, and the
         * returned TypedArray holds them at the positions given by the index fields below.
         */
        public static final int[] SmoothProgressBar = com.lorrovio.lib.R.styleable.SmoothProgressBar;
        /**
         * An index into the TypedArray obtained with SmoothProgressBar, not a resource id. For
         * example, a.getColor(SmoothProgressBar_spb_color, fallback) reads spb_color, or returns
         * fallback when neither the layout nor the style sets it. These indices belong to that one
         * array.
         */
        public static final int SmoothProgressBar_spb_color = com.lorrovio.lib.R.styleable.SmoothProgressBar_spb_color;
        public static final int SmoothProgressBar_spb_stroke_width = com.lorrovio.lib.R.styleable.SmoothProgressBar_spb_stroke_width;
        public static final int SmoothProgressBar_spb_stroke_separator_length = com.lorrovio.lib.R.styleable.SmoothProgressBar_spb_stroke_separator_length;
        public static final int SmoothProgressBar_spb_sections_count = com.lorrovio.lib.R.styleable.SmoothProgressBar_spb_sections_count;
        public static final int SmoothProgressBar_spb_speed = com.lorrovio.lib.R.styleable.SmoothProgressBar_spb_speed;
        public static final int SmoothProgressBar_spb_interpolator = com.lorrovio.lib.R.styleable.SmoothProgressBar_spb_interpolator;
        public static final int SmoothProgressBar_spb_reversed = com.lorrovio.lib.R.styleable.SmoothProgressBar_spb_reversed;
        public static final int SmoothProgressBar_spb_mirror_mode = com.lorrovio.lib.R.styleable.SmoothProgressBar_spb_mirror_mode;
        /**
         * spb_colors has its own index, separate from spb_color above. A layout may set either,
         * and each is read only where code asks for its own index.
         */
        public static final int SmoothProgressBar_spb_colors = com.lorrovio.lib.R.styleable.SmoothProgressBar_spb_colors;
        /**
         * The second attribute set. Its one index field here, dialog_theme_dialog_style, locates
         * the dialog_style attribute in the TypedArray obtained with this array.
         */
        public static final int[] dialog_theme = com.lorrovio.lib.R.styleable.dialog_theme;
        public static final int dialog_theme_dialog_style = com.lorrovio.lib.R.styleable.dialog_theme_dialog_style;
    }

    /** Camel-case names of the account and follow texts. */
    public static final class Strings {
        /**
         * None of the string resources behind this class has a field in the lower-case string
         * class above, so code reaches them only here or through R. The camel-case names do not
         * always follow the resource name: loginFailed reads login_fail, and networkError reads
         * internet_error.
         */
        public static final int addFollowFailed = com.lorrovio.lib.R.string.add_follow_failed;
        public static final int addFollowSuccess = com.lorrovio.lib.R.string.add_follow_success;
        /**
         * appName and oldAppName are two separate resources. Changing one of them leaves the
         * other's text unchanged.
         */
        public static final int appName = com.lorrovio.lib.R.string.app_name;
        public static final int cancelFollowFailed = com.lorrovio.lib.R.string.cancel_follow_failed;
        public static final int cancelFollowSuccess = com.lorrovio.lib.R.string.cancel_follow_success;
        public static final int loggingIn = com.lorrovio.lib.R.string.logging_in;
        public static final int loginFailed = com.lorrovio.lib.R.string.login_fail;
        public static final int networkError = com.lorrovio.lib.R.string.internet_error;
        public static final int oldAppName = com.lorrovio.lib.R.string.old_app_name;
        /**
         * sendGiftFailed and sendGiftRejected are two distinct texts with two ids, so the code
         * picks one or the other for each outcome.
         */
        public static final int sendGiftFailed = com.lorrovio.lib.R.string.send_gift_failed;
        public static final int sendGiftRejected = com.lorrovio.lib.R.string.send_gift_rejected;
        public static final int userInfoError = com.lorrovio.lib.R.string.user_info_error;
    }

    /** Camel-case names of images. */
    public static final class Drawables {
        /**
         * app_icon has no field in the lower-case drawable class, so this field and R are the only
         * ways to reach it.
         */
        public static final int appIcon = com.lorrovio.lib.R.drawable.app_icon;
    }
}
