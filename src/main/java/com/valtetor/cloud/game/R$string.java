/*
 * Assigns each named string entry a fixed int in Android's resource ID layout: the top byte holds
 * the package, the next byte the resource type and the low 16 bits the entry index. All values
 * share the upper half 0x7f0e, and the low halves climb by one from 0x0000 to 0x0143, giving 324
 * constants in one unbroken run. The class holds no state or logic, and callers read the public
 * static final fields directly. Because these are compile-time constants, Java copies each value
 * into every class that reads it, so a changed number reaches only callers that are compiled
 * again.
 */
package com.valtetor.cloud.game;

/**
 * The class is final and declares nothing but constants, so it exists only to group names. Its
 * binary name is the one a nested class string inside a class R of this package would have, so
 * loading by that name finds it.
 */
public final class R$string {
  /**
   * Java identifiers are case-sensitive, so Error_000001 here and error_icon_content_description
   * at 0x5b = 91 are unrelated. The four Error_ constants take indices 0 to 3, and a caller has to
   * write the capital E exactly.
   */
  public static final int Error_000001 = 0x7f0e0000;
  
  public static final int Error_000002 = 0x7f0e0001;
  
  public static final int Error_000003 = 0x7f0e0002;
  
  public static final int Error_000004 = 0x7f0e0003;
  
  public static final int abc_action_bar_home_description = 0x7f0e0004;
  
  public static final int abc_action_bar_up_description = 0x7f0e0005;
  
  public static final int abc_action_menu_overflow_description = 0x7f0e0006;
  
  public static final int abc_action_mode_done = 0x7f0e0007;
  
  public static final int abc_activity_chooser_view_see_all = 0x7f0e0008;
  
  public static final int abc_activitychooserview_choose_application = 0x7f0e0009;
  
  /**
   * abc_capital_off (0x0a = 10) and abc_capital_on (0x0b = 11) differ by one. Since both are plain
   * ints, swapping them in a caller still compiles and only shows up as the opposite string at run
   * time.
   */
  public static final int abc_capital_off = 0x7f0e000a;
  
  public static final int abc_capital_on = 0x7f0e000b;
  
  /**
   * The nine abc_menu_ shortcut labels, alt through sym, occupy 0x0c to 0x14, that is 12 to 20.
   * abc_prepend_shortcut_label follows at 0x15 = 21 as a separate entry outside that set.
   */
  public static final int abc_menu_alt_shortcut_label = 0x7f0e000c;
  
  public static final int abc_menu_ctrl_shortcut_label = 0x7f0e000d;
  
  public static final int abc_menu_delete_shortcut_label = 0x7f0e000e;
  
  public static final int abc_menu_enter_shortcut_label = 0x7f0e000f;
  
  public static final int abc_menu_function_shortcut_label = 0x7f0e0010;
  
  public static final int abc_menu_meta_shortcut_label = 0x7f0e0011;
  
  public static final int abc_menu_shift_shortcut_label = 0x7f0e0012;
  
  public static final int abc_menu_space_shortcut_label = 0x7f0e0013;
  
  public static final int abc_menu_sym_shortcut_label = 0x7f0e0014;
  
  public static final int abc_prepend_shortcut_label = 0x7f0e0015;
  
  public static final int abc_search_hint = 0x7f0e0016;
  
  /**
   * The five abc_searchview_description_ constants run clear, query, search, submit and voice from
   * 23 to 27. abc_search_hint at 0x16 = 22 sits just before them but is a separate entry.
   */
  public static final int abc_searchview_description_clear = 0x7f0e0017;
  
  public static final int abc_searchview_description_query = 0x7f0e0018;
  
  public static final int abc_searchview_description_search = 0x7f0e0019;
  
  public static final int abc_searchview_description_submit = 0x7f0e001a;
  
  public static final int abc_searchview_description_voice = 0x7f0e001b;
  
  public static final int abc_shareactionprovider_share_with = 0x7f0e001c;
  
  public static final int abc_shareactionprovider_share_with_application = 0x7f0e001d;
  
  public static final int abc_toolbar_collapse_description = 0x7f0e001e;
  
  /**
   * agree sits at 0x1f = 31 and no_agree at 0x119 = 281, 250 apart, so a caller choosing between
   * them must name each one; no arithmetic relates this pair of opposites.
   */
  public static final int agree = 0x7f0e001f;
  
  public static final int app_name = 0x7f0e0020;
  
  public static final int appbar_scrolling_view_behavior = 0x7f0e0021;
  
  public static final int back_main = 0x7f0e0022;
  
  public static final int begin_game = 0x7f0e0023;
  
  public static final int bottom_sheet_behavior = 0x7f0e0024;
  
  public static final int bottomsheet_action_expand_halfway = 0x7f0e0025;
  
  /**
   * cancel (0x26 = 38), privilin_hmcp_cancel (0x69 = 105) and mtrl_picker_cancel (0xfd = 253) are
   * three different IDs. Referencing the wrong one still compiles and yields a different resource.
   */
  public static final int cancel = 0x7f0e0026;
  
  public static final int character_counter_content_description = 0x7f0e0027;
  
  public static final int character_counter_overflowed_content_description = 0x7f0e0028;
  
  public static final int character_counter_pattern = 0x7f0e0029;
  
  public static final int check_network = 0x7f0e002a;
  
  public static final int chip_text = 0x7f0e002b;
  
  public static final int choose_quality = 0x7f0e002c;
  
  public static final int clear_text_end_icon_content_description = 0x7f0e002d;
  
  public static final int close = 0x7f0e002e;
  
  public static final int complete_progress = 0x7f0e002f;
  
  /**
   * confirm (0x30 = 48) has look-alikes privilin_hmcp_confirm (0x74 = 116) and mtrl_picker_confirm
   * (0xfe = 254), and close at 0x2e = 46 has privilin_hmcp_close at 0x73 = 115, so check the
   * prefix when wiring a caller.
   */
  public static final int confirm = 0x7f0e0030;
  
  public static final int cur_progress = 0x7f0e0031;
  
  /**
   * dialog_btn_continue_game (0x32 = 50), dialog_btn_continue_play (0x33 = 51) and
   * dialog_exit_btn_continue (0x39 = 57) differ only in the low byte. Because the values are
   * copied into callers, a wrong pick only surfaces when the text is shown.
   */
  public static final int dialog_btn_continue_game = 0x7f0e0032;
  
  public static final int dialog_btn_continue_play = 0x7f0e0033;
  
  public static final int dialog_btn_exit = 0x7f0e0034;
  
  public static final int dialog_btn_install = 0x7f0e0035;
  
  public static final int dialog_btn_install_apk = 0x7f0e0036;
  
  public static final int dialog_confirm_in = 0x7f0e0037;
  
  /**
   * The dialog_ names span 0x32 to 0x58, which is 0x58 - 0x32 + 1 = 39 constants, laid out in name
   * order.
   */
  public static final int dialog_desc_general = 0x7f0e0038;
  
  public static final int dialog_exit_btn_continue = 0x7f0e0039;
  
  public static final int dialog_exit_desc = 0x7f0e003a;
  
  public static final int dialog_exit_no_space_desc = 0x7f0e003b;
  
  public static final int dialog_long_time_no_input = 0x7f0e003c;
  
  public static final int dialog_msg_check_net_or_web = 0x7f0e003d;
  
  public static final int dialog_msg_downloading = 0x7f0e003e;
  
  public static final int dialog_msg_force_download = 0x7f0e003f;
  
  public static final int dialog_msg_install = 0x7f0e0040;
  
  public static final int dialog_msg_install_big = 0x7f0e0041;
  
  public static final int dialog_msg_to_setting = 0x7f0e0042;
  
  public static final int dialog_retry_title = 0x7f0e0043;
  
  public static final int dialog_share_title = 0x7f0e0044;
  
  /**
   * dialog_title_camera_permission at 0x45 = 69, dialog_title_read_permission at 0x50 = 80 and
   * dialog_title_recode_audio_permission at 0x51 = 81 are not all adjacent, so any mapping from a
   * permission to its title has to list each name.
   */
  public static final int dialog_title_camera_permission = 0x7f0e0045;
  
  public static final int dialog_title_continue_game_installed = 0x7f0e0046;
  
  public static final int dialog_title_downloading = 0x7f0e0047;
  
  public static final int dialog_title_find_not_server = 0x7f0e0048;
  
  public static final int dialog_title_force_download_no_time = 0x7f0e0049;
  
  public static final int dialog_title_game_defend = 0x7f0e004a;
  
  public static final int dialog_title_game_defend_default_desc = 0x7f0e004b;
  
  public static final int dialog_title_general = 0x7f0e004c;
  
  /**
   * dialog_title_install (0x4d = 77), dialog_msg_install (0x40 = 64) and dialog_btn_install (0x35
   * = 53) share the same last word. They sit apart in value because the word right after dialog_
   * decides their place.
   */
  public static final int dialog_title_install = 0x7f0e004d;
  
  public static final int dialog_title_net_unavailable = 0x7f0e004e;
  
  public static final int dialog_title_note = 0x7f0e004f;
  
  public static final int dialog_title_read_permission = 0x7f0e0050;
  
  public static final int dialog_title_recode_audio_permission = 0x7f0e0051;
  
  public static final int dialog_update_progress = 0x7f0e0052;
  
  public static final int dialog_upload_msg = 0x7f0e0053;
  
  public static final int dialog_upload_notice_desc = 0x7f0e0054;
  
  public static final int dialog_verify_fail_desc = 0x7f0e0055;
  
  public static final int dialog_web = 0x7f0e0056;
  
  public static final int dialog_wechat_pay_btn = 0x7f0e0057;
  
  public static final int dialog_wechat_pay_title = 0x7f0e0058;
  
  public static final int download = 0x7f0e0059;
  
  public static final int download_remind_title = 0x7f0e005a;
  
  public static final int error_icon_content_description = 0x7f0e005b;
  
  /**
   * exit (0x5c = 92), dialog_btn_exit (0x34 = 52) and privilin_hmcp_exit (0x7b = 123) are three
   * separate IDs. The last is also distinct from privilin_hmcp_exit_play at 0x7d = 125.
   */
  public static final int exit = 0x7f0e005c;
  
  public static final int exposed_dropdown_menu_content_description = 0x7f0e005d;
  
  public static final int fab_transformation_scrim_behavior = 0x7f0e005e;
  
  public static final int fab_transformation_sheet_behavior = 0x7f0e005f;
  
  public static final int final_game = 0x7f0e0060;
  
  public static final int final_has_install = 0x7f0e0061;
  
  public static final int free_game_time_title = 0x7f0e0062;
  
  /**
   * go_real at 0x63 = 99 is the last entry before the privilin_hmcp_ block, and the block's first
   * entry takes the very next index, 100.
   */
  public static final int go_real = 0x7f0e0063;
  
  /**
   * The privilin_hmcp_ entries run from 0x0064 to 0x00d8, that is 0xd8 - 0x64 + 1 = 117 consecutive
   * indices. They are adjacent only because no other name sorts between them. Inserting a name
   * into or before the block moves the whole run, so treat each ID on its own rather than as an
   * offset from the first.
   */
  public static final int privilin_hmcp_N_A = 0x7f0e0064;
  
  public static final int privilin_hmcp_a_cache = 0x7f0e0065;
  
  public static final int privilin_hmcp_back = 0x7f0e0066;
  
  public static final int privilin_hmcp_board_type_i_ii = 0x7f0e0067;
  
  public static final int privilin_hmcp_board_type_iii = 0x7f0e0068;
  
  public static final int privilin_hmcp_cancel = 0x7f0e0069;
  
  public static final int privilin_hmcp_china_mobile = 0x7f0e006a;
  
  public static final int privilin_hmcp_china_telecom = 0x7f0e006b;
  
  public static final int privilin_hmcp_china_unicom = 0x7f0e006c;
  
  public static final int privilin_hmcp_choose_resolution = 0x7f0e006d;
  
  public static final int privilin_hmcp_cid_error = 0x7f0e006e;
  
  public static final int privilin_hmcp_clean_alert_message = 0x7f0e006f;
  
  public static final int privilin_hmcp_clean_alert_ng = 0x7f0e0070;
  
  public static final int privilin_hmcp_clean_alert_ok = 0x7f0e0071;
  
  public static final int privilin_hmcp_clean_alert_title = 0x7f0e0072;
  
  public static final int privilin_hmcp_close = 0x7f0e0073;
  
  public static final int privilin_hmcp_confirm = 0x7f0e0074;
  
  public static final int privilin_hmcp_continue_play = 0x7f0e0075;
  
  public static final int privilin_hmcp_countly_error = 0x7f0e0076;
  
  public static final int privilin_hmcp_did_error = 0x7f0e0077;
  
  public static final int privilin_hmcp_duration = 0x7f0e0078;
  
  public static final int privilin_hmcp_errorMsg_null = 0x7f0e0079;
  
  public static final int privilin_hmcp_error_prompt = 0x7f0e007a;
  
  public static final int privilin_hmcp_exit = 0x7f0e007b;
  
  public static final int privilin_hmcp_exit_message = 0x7f0e007c;
  
  public static final int privilin_hmcp_exit_play = 0x7f0e007d;
  
  public static final int privilin_hmcp_fps = 0x7f0e007e;
  
  public static final int privilin_hmcp_frame_delay = 0x7f0e007f;
  
  public static final int privilin_hmcp_home = 0x7f0e0080;
  
  /**
   * privilin_hmcp_hour (0x81 = 129), privilin_hmcp_min (0x86 = 134) and privilin_hmcp_second (0xc8
   * = 200) are spread across the block. A caller formatting a duration must name each one rather
   * than step from one to the next.
   */
  public static final int privilin_hmcp_hour = 0x7f0e0081;
  
  public static final int privilin_hmcp_instance_error = 0x7f0e0082;
  
  public static final int privilin_hmcp_key_control = 0x7f0e0083;
  
  public static final int privilin_hmcp_loading = 0x7f0e0084;
  
  public static final int privilin_hmcp_menu = 0x7f0e0085;
  
  public static final int privilin_hmcp_min = 0x7f0e0086;
  
  public static final int privilin_hmcp_net_error = 0x7f0e0087;
  
  public static final int privilin_hmcp_net_timeout = 0x7f0e0088;
  
  public static final int privilin_hmcp_network_no_data = 0x7f0e0089;
  
  public static final int privilin_hmcp_network_unavailable_prompt = 0x7f0e008a;
  
  public static final int privilin_hmcp_parse_error = 0x7f0e008b;
  
  public static final int privilin_hmcp_recent = 0x7f0e008c;
  
  public static final int privilin_hmcp_refresh_stoken_over_max = 0x7f0e008d;
  
  public static final int privilin_hmcp_retry = 0x7f0e008e;
  
  public static final int privilin_hmcp_saas_ws_error = 0x7f0e008f;
  
  public static final int privilin_hmcp_sample = 0x7f0e0090;
  
  /**
   * privilin_hmcp_scene_apply_cloud_instance and its _fail variant are adjacent at 145 and 146,
   * yet nothing ties one to the other besides their names.
   */
  public static final int privilin_hmcp_scene_apply_cloud_instance = 0x7f0e0091;
  
  public static final int privilin_hmcp_scene_apply_cloud_instance_fail = 0x7f0e0092;
  
  public static final int privilin_hmcp_scene_complete_play_titles = 0x7f0e0093;
  
  public static final int privilin_hmcp_scene_cred = 0x7f0e0094;
  
  public static final int privilin_hmcp_scene_crst = 0x7f0e0095;
  
  public static final int privilin_hmcp_scene_crtp = 0x7f0e0096;
  
  public static final int privilin_hmcp_scene_cur_id = 0x7f0e0097;
  
  public static final int privilin_hmcp_scene_cur_rate = 0x7f0e0098;
  
  public static final int privilin_hmcp_scene_delay_less_minimum = 0x7f0e0099;
  
  public static final int privilin_hmcp_scene_des = 0x7f0e009a;
  
  public static final int privilin_hmcp_scene_done = 0x7f0e009b;
  
  /**
   * The five privilin_hmcp_scene_exchange_control_ constants fill 0x9c to 0xa0, that is 156 to
   * 160, in the order fail, other_error, restore_fail, restore_success, success. The plain success
   * ID therefore lands last, not next to its fail counterpart.
   */
  public static final int privilin_hmcp_scene_exchange_control_fail = 0x7f0e009c;
  
  public static final int privilin_hmcp_scene_exchange_control_other_error = 0x7f0e009d;
  
  public static final int privilin_hmcp_scene_exchange_control_restore_fail = 0x7f0e009e;
  
  public static final int privilin_hmcp_scene_exchange_control_restore_success = 0x7f0e009f;
  
  public static final int privilin_hmcp_scene_exchange_control_success = 0x7f0e00a0;
  
  public static final int privilin_hmcp_scene_extra_info = 0x7f0e00a1;
  
  public static final int privilin_hmcp_scene_extra_info_current_iswifi = 0x7f0e00a2;
  
  public static final int privilin_hmcp_scene_extra_info_speed = 0x7f0e00a3;
  
  public static final int privilin_hmcp_scene_first_frame_arrival = 0x7f0e00a4;
  
  public static final int privilin_hmcp_scene_game_restart = 0x7f0e00a5;
  
  public static final int privilin_hmcp_scene_id = 0x7f0e00a6;
  
  public static final int privilin_hmcp_scene_instance_err = 0x7f0e00a7;
  
  public static final int privilin_hmcp_scene_interval = 0x7f0e00a8;
  
  public static final int privilin_hmcp_scene_mait = 0x7f0e00a9;
  
  public static final int privilin_hmcp_scene_method = 0x7f0e00aa;
  
  public static final int privilin_hmcp_scene_minimum = 0x7f0e00ab;
  
  public static final int privilin_hmcp_scene_multi_inst = 0x7f0e00ac;
  
  public static final int privilin_hmcp_scene_need_wait = 0x7f0e00ad;
  
  public static final int privilin_hmcp_scene_network_cuts = 0x7f0e00ae;
  
  public static final int privilin_hmcp_scene_network_off = 0x7f0e00af;
  
  public static final int privilin_hmcp_scene_no_operation = 0x7f0e00b0;
  
  public static final int privilin_hmcp_scene_open_api_release_instance = 0x7f0e00b1;
  
  public static final int privilin_hmcp_scene_play = 0x7f0e00b2;
  
  public static final int privilin_hmcp_scene_progress = 0x7f0e00b3;
  
  public static final int privilin_hmcp_scene_reason = 0x7f0e00b4;
  
  public static final int privilin_hmcp_scene_request_err = 0x7f0e00b5;
  
  public static final int privilin_hmcp_scene_result = 0x7f0e00b6;
  
  public static final int privilin_hmcp_scene_soon = 0x7f0e00b7;
  
  public static final int privilin_hmcp_scene_source = 0x7f0e00b8;
  
  /**
   * speed_test_completed (0xb9 = 185) comes before speed_test_start (0xba = 186), so ascending
   * value does not match the order in which a test begins and ends.
   */
  public static final int privilin_hmcp_scene_speed_test_completed = 0x7f0e00b9;
  
  public static final int privilin_hmcp_scene_speed_test_start = 0x7f0e00ba;
  
  public static final int privilin_hmcp_scene_start = 0x7f0e00bb;
  
  public static final int privilin_hmcp_scene_start_less_minimum = 0x7f0e00bc;
  
  public static final int privilin_hmcp_scene_start_playing_titles = 0x7f0e00bd;
  
  public static final int privilin_hmcp_scene_start_wait = 0x7f0e00be;
  
  public static final int privilin_hmcp_scene_stop = 0x7f0e00bf;
  
  public static final int privilin_hmcp_scene_time_limit = 0x7f0e00c0;
  
  public static final int privilin_hmcp_scene_timeout = 0x7f0e00c1;
  
  public static final int privilin_hmcp_scene_token_expire = 0x7f0e00c2;
  
  public static final int privilin_hmcp_scene_usb_mouse_change = 0x7f0e00c3;
  
  public static final int privilin_hmcp_scene_usb_mouse_operation_mode = 0x7f0e00c4;
  
  public static final int privilin_hmcp_scene_usb_mouse_sensitivity = 0x7f0e00c5;
  
  public static final int privilin_hmcp_scene_wait = 0x7f0e00c6;
  
  public static final int privilin_hmcp_sdk_params_error = 0x7f0e00c7;
  
  public static final int privilin_hmcp_second = 0x7f0e00c8;
  
  public static final int privilin_hmcp_set_mouse_move_step = 0x7f0e00c9;
  
  public static final int privilin_hmcp_settings = 0x7f0e00ca;
  
  public static final int privilin_hmcp_show_info = 0x7f0e00cb;
  
  public static final int privilin_hmcp_show_key_map = 0x7f0e00cc;
  
  public static final int privilin_hmcp_toggle_player = 0x7f0e00cd;
  
  public static final int privilin_hmcp_toggle_ratio = 0x7f0e00ce;
  
  /**
   * The three privilin_hmcp_toggle_ constants hold 0xcd to 0xcf, that is 205 to 207.
   * privilin_hmcp_show_info and privilin_hmcp_show_key_map sit just before them at 203 and 204.
   */
  public static final int privilin_hmcp_toggle_render = 0x7f0e00cf;
  
  public static final int privilin_hmcp_tracks = 0x7f0e00d0;
  
  public static final int privilin_hmcp_v_cache = 0x7f0e00d1;
  
  public static final int privilin_hmcp_vdec = 0x7f0e00d2;
  
  public static final int privilin_hmcp_videoCachedPackets = 0x7f0e00d3;
  
  public static final int privilin_hmcp_videoDecodeFramesPerSecond = 0x7f0e00d4;
  
  public static final int privilin_hmcp_videoDecoder = 0x7f0e00d5;
  
  public static final int privilin_hmcp_videoOutputFramesPerSecond = 0x7f0e00d6;
  
  /**
   * privilin_hmcp_videoSarDen (0xd7 = 215) comes before privilin_hmcp_videoSarNum (0xd8 = 216), so
   * anything that reads the pair must not rely on their order in value.
   */
  public static final int privilin_hmcp_videoSarDen = 0x7f0e00d7;
  
  public static final int privilin_hmcp_videoSarNum = 0x7f0e00d8;
  
  /**
   * hide_bottom_view_on_scroll_behavior at 0xd9 = 217 takes the index right after the block's last
   * entry, videoSarNum at 216, so the run continues without a gap.
   */
  public static final int hide_bottom_view_on_scroll_behavior = 0x7f0e00d9;
  
  public static final int icon_content_description = 0x7f0e00da;
  
  /**
   * The five info_ constants hold 0xdb to 0xdf, that is 219 to 223, for cid, download_speed, fps,
   * latency and lost_rate. info_fps (0xdd = 221) is a different ID from privilin_hmcp_fps (0x7e =
   * 126).
   */
  public static final int info_cid = 0x7f0e00db;
  
  public static final int info_download_speed = 0x7f0e00dc;
  
  public static final int info_fps = 0x7f0e00dd;
  
  public static final int info_latency = 0x7f0e00de;
  
  public static final int info_lost_rate = 0x7f0e00df;
  
  public static final int install_final = 0x7f0e00e0;
  
  public static final int item_view_role_description = 0x7f0e00e1;
  
  /**
   * The material_ names span 0xe2 to 0xf5, which is 0xf5 - 0xe2 + 1 = 20 constants. The clock,
   * hour, minute, motion, slider and timepicker groups follow one another by name.
   */
  public static final int material_clock_display_divider = 0x7f0e00e2;
  
  public static final int material_clock_toggle_content_description = 0x7f0e00e3;
  
  public static final int material_hour_selection = 0x7f0e00e4;
  
  public static final int material_hour_suffix = 0x7f0e00e5;
  
  public static final int material_minute_selection = 0x7f0e00e6;
  
  public static final int material_minute_suffix = 0x7f0e00e7;
  
  public static final int material_motion_easing_accelerated = 0x7f0e00e8;
  
  public static final int material_motion_easing_decelerated = 0x7f0e00e9;
  
  public static final int material_motion_easing_emphasized = 0x7f0e00ea;
  
  public static final int material_motion_easing_linear = 0x7f0e00eb;
  
  public static final int material_motion_easing_standard = 0x7f0e00ec;
  
  public static final int material_slider_range_end = 0x7f0e00ed;
  
  public static final int material_slider_range_start = 0x7f0e00ee;
  
  public static final int material_timepicker_am = 0x7f0e00ef;
  
  public static final int material_timepicker_clock_mode_description = 0x7f0e00f0;
  
  public static final int material_timepicker_hour = 0x7f0e00f1;
  
  public static final int material_timepicker_minute = 0x7f0e00f2;
  
  public static final int material_timepicker_pm = 0x7f0e00f3;
  
  public static final int material_timepicker_select_time = 0x7f0e00f4;
  
  public static final int material_timepicker_text_input_mode_description = 0x7f0e00f5;
  
  /**
   * The mtrl_ names run from 0xf6 = 246 to 0x118 = 280, which is 280 - 246 + 1 = 35 constants, and
   * 31 of them fall under mtrl_picker_.
   */
  public static final int mtrl_badge_numberless_content_description = 0x7f0e00f6;
  
  public static final int mtrl_chip_close_icon_content_description = 0x7f0e00f7;
  
  public static final int mtrl_exceed_max_badge_number_content_description = 0x7f0e00f8;
  
  public static final int mtrl_exceed_max_badge_number_suffix = 0x7f0e00f9;
  
  public static final int mtrl_picker_a11y_next_month = 0x7f0e00fa;
  
  public static final int mtrl_picker_a11y_prev_month = 0x7f0e00fb;
  
  public static final int mtrl_picker_announce_current_selection = 0x7f0e00fc;
  
  public static final int mtrl_picker_cancel = 0x7f0e00fd;
  
  public static final int mtrl_picker_confirm = 0x7f0e00fe;
  
  public static final int mtrl_picker_date_header_selected = 0x7f0e00ff;
  
  public static final int mtrl_picker_date_header_title = 0x7f0e0100;
  
  public static final int mtrl_picker_date_header_unselected = 0x7f0e0101;
  
  public static final int mtrl_picker_day_of_week_column_header = 0x7f0e0102;
  
  public static final int mtrl_picker_invalid_format = 0x7f0e0103;
  
  public static final int mtrl_picker_invalid_format_example = 0x7f0e0104;
  
  public static final int mtrl_picker_invalid_format_use = 0x7f0e0105;
  
  public static final int mtrl_picker_invalid_range = 0x7f0e0106;
  
  public static final int mtrl_picker_navigate_to_year_description = 0x7f0e0107;
  
  public static final int mtrl_picker_out_of_range = 0x7f0e0108;
  
  /**
   * The five mtrl_picker_range_header_ constants fill 0x109 to 0x10d, that is 265 to 269. They are
   * separate from the three mtrl_picker_date_header_ ones at 0xff to 0x101.
   */
  public static final int mtrl_picker_range_header_only_end_selected = 0x7f0e0109;
  
  public static final int mtrl_picker_range_header_only_start_selected = 0x7f0e010a;
  
  public static final int mtrl_picker_range_header_selected = 0x7f0e010b;
  
  public static final int mtrl_picker_range_header_title = 0x7f0e010c;
  
  public static final int mtrl_picker_range_header_unselected = 0x7f0e010d;
  
  public static final int mtrl_picker_save = 0x7f0e010e;
  
  public static final int mtrl_picker_text_input_date_hint = 0x7f0e010f;
  
  public static final int mtrl_picker_text_input_date_range_end_hint = 0x7f0e0110;
  
  public static final int mtrl_picker_text_input_date_range_start_hint = 0x7f0e0111;
  
  /**
   * The day, month and year abbreviation IDs are consecutive at 0x112 to 0x114, that is 274 to
   * 276. Name order puts day before month before year.
   */
  public static final int mtrl_picker_text_input_day_abbr = 0x7f0e0112;
  
  public static final int mtrl_picker_text_input_month_abbr = 0x7f0e0113;
  
  public static final int mtrl_picker_text_input_year_abbr = 0x7f0e0114;
  
  public static final int mtrl_picker_toggle_to_calendar_input_mode = 0x7f0e0115;
  
  public static final int mtrl_picker_toggle_to_day_selection = 0x7f0e0116;
  
  public static final int mtrl_picker_toggle_to_text_input_mode = 0x7f0e0117;
  
  public static final int mtrl_picker_toggle_to_year_selection = 0x7f0e0118;
  
  /**
   * no_agree at 0x119 = 281 is the first entry after the mtrl_ run, whose last member,
   * mtrl_picker_toggle_to_year_selection, holds 280.
   */
  public static final int no_agree = 0x7f0e0119;
  
  public static final int notification_downloading_title = 0x7f0e011a;
  
  public static final int open = 0x7f0e011b;
  
  public static final int password_toggle_content_description = 0x7f0e011c;
  
  /**
   * The four path_password_ constants take 0x11d to 0x120, that is 285 to 288.
   * password_toggle_content_description sits just before them at 0x11c = 284.
   */
  public static final int path_password_eye = 0x7f0e011d;
  
  public static final int path_password_eye_mask_strike_through = 0x7f0e011e;
  
  public static final int path_password_eye_mask_visible = 0x7f0e011f;
  
  public static final int path_password_strike_through = 0x7f0e0120;
  
  public static final int pin_code_error = 0x7f0e0121;
  
  public static final int queue_content = 0x7f0e0122;
  
  public static final int queue_content_not_download = 0x7f0e0123;
  
  public static final int real_game_progress = 0x7f0e0124;
  
  public static final int relauncher = 0x7f0e0125;
  
  public static final int retry = 0x7f0e0126;
  
  public static final int search_menu_title = 0x7f0e0127;
  
  public static final int server_busy = 0x7f0e0128;
  
  public static final int show_network_state = 0x7f0e0129;
  
  public static final int status_bar_notification_info_overflow = 0x7f0e012a;
  
  public static final int steam_type_not_match = 0x7f0e012b;
  
  public static final int stop_downloading = 0x7f0e012c;
  
  public static final int text_click_download = 0x7f0e012d;
  
  public static final int text_click_install = 0x7f0e012e;
  
  /**
   * The toast_change_quality_ IDs run fail (0x12f = 303), start (0x130 = 304) and success (0x131 =
   * 305). Their values follow name order, not the order a quality change moves through.
   */
  public static final int toast_change_quality_fail = 0x7f0e012f;
  
  public static final int toast_change_quality_start = 0x7f0e0130;
  
  public static final int toast_change_quality_success = 0x7f0e0131;
  
  /**
   * The toast_ names cover 0x12f to 0x13d, which is 0x13d - 0x12f + 1 = 15 constants.
   * toast_download_pic_no_permission at 306 and toast_upload_pic_no_permission at 315 are distinct
   * IDs.
   */
  public static final int toast_download_pic_no_permission = 0x7f0e0132;
  
  public static final int toast_download_pic_success = 0x7f0e0133;
  
  public static final int toast_download_remind_click = 0x7f0e0134;
  
  public static final int toast_init_saas_fail = 0x7f0e0135;
  
  public static final int toast_install_apk_no_permission = 0x7f0e0136;
  
  public static final int toast_msg_no_disk_space = 0x7f0e0137;
  
  public static final int toast_share_tip = 0x7f0e0138;
  
  /**
   * toast_update_md5_fail (0x139 = 313) and update_md5_fail (0x140 = 320) are two IDs seven apart,
   * so a caller has to pick the prefixed or the unprefixed name on purpose.
   */
  public static final int toast_update_md5_fail = 0x7f0e0139;
  
  public static final int toast_upload_pic_fail = 0x7f0e013a;
  
  public static final int toast_upload_pic_no_permission = 0x7f0e013b;
  
  public static final int toast_upload_pic_success = 0x7f0e013c;
  
  public static final int toast_wechat_h5pay_fail = 0x7f0e013d;
  
  public static final int up_speed = 0x7f0e013e;
  
  public static final int update_error = 0x7f0e013f;
  
  public static final int update_md5_fail = 0x7f0e0140;
  
  public static final int update_title = 0x7f0e0141;
  
  public static final int upload_immediate = 0x7f0e0142;
  
  /**
   * upload_later at 0x143 = 323 is the highest index, so 0x143 + 1 = 324 string IDs are defined.
   * If two names were given the same value here, no caller comparing ints could tell them apart.
   */
  public static final int upload_later = 0x7f0e0143;
}
