/*
 * Holds integer identifiers for drawable resources as public static final int fields, one per
 * drawable name, so other code refers to a drawable by a checked field name rather than a raw
 * number. The class has no state and no methods. Each value is a compile-time constant, so the
 * Java compiler copies it into every class that reads it instead of reading this class at run
 * time. Because of that copying, changing a value here has no effect on already-compiled callers
 * until they are rebuilt. The names run in alphabetical order and their values rise strictly with
 * them, so every ID in the class is distinct.
 */
package com.dalnolin.soundkit;

/**
 * Wrapper class for resource values.
 */
public final class R$drawable
{
    /**
     * The private, empty constructor stops other classes from creating an instance, and the final
     * class cannot be subclassed, so the static constants are the only thing callers can use. No
     * instance is ever needed, since reading a constant does not touch one.
     */
    private R$drawable()
    {
    }

    /**
     * Every value in this class has the same upper 16 bits, 0x7F07, and only the low bits differ.
     * For example, this first entry is 0x7F070028 and the next field is exactly one higher at
     * 0x7F070029.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7F070028;
    public static final int abc_action_bar_item_background_material = 0x7F070029;
    public static final int abc_btn_borderless_material = 0x7F07002A;
    public static final int abc_btn_check_material = 0x7F07002B;
    /**
     * Names that differ only by a suffix, like abc_btn_check_material above and this one, are
     * separate entries with their own consecutive values (0x7F07002B and 0x7F07002C). They are not
     * variants reached from one base ID.
     */
    public static final int abc_btn_check_material_anim = 0x7F07002C;
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7F07002D;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7F07002E;
    public static final int abc_btn_colored_material = 0x7F07002F;
    public static final int abc_btn_default_mtrl_shape = 0x7F070030;
    public static final int abc_btn_radio_material = 0x7F070031;
    public static final int abc_btn_radio_material_anim = 0x7F070032;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7F070033;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7F070034;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7F070035;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7F070036;
    public static final int abc_cab_background_internal_bg = 0x7F070037;
    public static final int abc_cab_background_top_material = 0x7F070038;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7F070039;
    public static final int abc_control_background_material = 0x7F07003A;
    public static final int abc_dialog_material_background = 0x7F07003B;
    public static final int abc_edit_text_material = 0x7F07003C;
    public static final int abc_ic_ab_back_material = 0x7F07003D;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7F07003E;
    public static final int abc_ic_clear_material = 0x7F07003F;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7F070040;
    public static final int abc_ic_go_search_api_material = 0x7F070041;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7F070042;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7F070043;
    public static final int abc_ic_menu_overflow_material = 0x7F070044;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7F070045;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7F070046;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7F070047;
    public static final int abc_ic_search_api_material = 0x7F070048;
    public static final int abc_ic_voice_search_api_material = 0x7F070049;
    public static final int abc_item_background_holo_dark = 0x7F07004A;
    public static final int abc_item_background_holo_light = 0x7F07004B;
    public static final int abc_list_divider_material = 0x7F07004C;
    public static final int abc_list_divider_mtrl_alpha = 0x7F07004D;
    public static final int abc_list_focused_holo = 0x7F07004E;
    public static final int abc_list_longpressed_holo = 0x7F07004F;
    public static final int abc_list_pressed_holo_dark = 0x7F070050;
    public static final int abc_list_pressed_holo_light = 0x7F070051;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7F070052;
    public static final int abc_list_selector_background_transition_holo_light = 0x7F070053;
    public static final int abc_list_selector_disabled_holo_dark = 0x7F070054;
    public static final int abc_list_selector_disabled_holo_light = 0x7F070055;
    public static final int abc_list_selector_holo_dark = 0x7F070056;
    public static final int abc_list_selector_holo_light = 0x7F070057;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7F070058;
    public static final int abc_popup_background_mtrl_mult = 0x7F070059;
    public static final int abc_ratingbar_indicator_material = 0x7F07005A;
    public static final int abc_ratingbar_material = 0x7F07005B;
    public static final int abc_ratingbar_small_material = 0x7F07005C;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7F07005D;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7F07005E;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7F07005F;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7F070060;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7F070061;
    public static final int abc_seekbar_thumb_material = 0x7F070062;
    public static final int abc_seekbar_tick_mark_material = 0x7F070063;
    public static final int abc_seekbar_track_material = 0x7F070064;
    public static final int abc_spinner_mtrl_am_alpha = 0x7F070065;
    public static final int abc_spinner_textfield_background_material = 0x7F070066;
    /**
     * The sequence is not contiguous. The field above ends at 0x7F070066 and this one is
     * 0x7F070069, so two numbers are skipped. Code must never derive one ID by adding an offset to
     * another; read each one from its own field.
     */
    public static final int abc_switch_thumb_material = 0x7F070069;
    public static final int abc_switch_track_mtrl_alpha = 0x7F07006A;
    public static final int abc_tab_indicator_material = 0x7F07006B;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7F07006C;
    public static final int abc_text_cursor_material = 0x7F07006D;
    /**
     * Another gap: 0x7F07006D on the field above jumps to 0x7F070071 here, skipping three numbers.
     */
    public static final int abc_textfield_activated_mtrl_alpha = 0x7F070071;
    public static final int abc_textfield_default_mtrl_alpha = 0x7F070072;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7F070073;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7F070074;
    public static final int abc_textfield_search_material = 0x7F070075;
    public static final int abc_vector_test = 0x7F070076;
    /**
     * Values keep rising across name-prefix groups. The abc_ block ends at 0x7F070076 above and
     * this group begins at 0x7F070077, so a prefix does not reserve its own number range.
     */
    public static final int avd_hide_password = 0x7F070077;
    public static final int avd_show_password = 0x7F070078;
    public static final int btn_checkbox_checked_mtrl = 0x7F07007A;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7F07007B;
    public static final int btn_checkbox_unchecked_mtrl = 0x7F07007C;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7F07007D;
    public static final int btn_radio_off_mtrl = 0x7F07007E;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7F07007F;
    public static final int btn_radio_on_mtrl = 0x7F070080;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7F070081;
    public static final int design_fab_background = 0x7F070084;
    public static final int design_ic_visibility = 0x7F070085;
    public static final int design_ic_visibility_off = 0x7F070086;
    public static final int design_password_eye = 0x7F070087;
    public static final int design_snackbar_background = 0x7F070088;
    /**
     * This is the largest jump in the list, from 0x7F070088 on the field above to 0x7F07009F here.
     * Treat each ID as opaque, and compare IDs only for equality, never by their distance apart.
     */
    public static final int ic_clock_black_24dp = 0x7F07009F;
    public static final int ic_keyboard_black_24dp = 0x7F0700A2;
    public static final int ic_mtrl_checked_circle = 0x7F0700A7;
    public static final int ic_mtrl_chip_checked_black = 0x7F0700A8;
    public static final int ic_mtrl_chip_checked_circle = 0x7F0700A9;
    public static final int ic_mtrl_chip_close_circle = 0x7F0700AA;
    public static final int material_cursor_drawable = 0x7F0700C5;
    public static final int material_ic_calendar_black_24dp = 0x7F0700C6;
    public static final int material_ic_clear_black_24dp = 0x7F0700C7;
    public static final int material_ic_edit_black_24dp = 0x7F0700C8;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7F0700C9;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7F0700CA;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7F0700CB;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7F0700CC;
    public static final int material_ic_menu_arrow_down_black_24dp = 0x7F0700CD;
    public static final int material_ic_menu_arrow_up_black_24dp = 0x7F0700CE;
    public static final int mtrl_dialog_background = 0x7F0700DA;
    public static final int mtrl_dropdown_arrow = 0x7F0700DB;
    public static final int mtrl_ic_arrow_drop_down = 0x7F0700DC;
    public static final int mtrl_ic_arrow_drop_up = 0x7F0700DD;
    public static final int mtrl_ic_cancel = 0x7F0700DE;
    /**
     * Within the mtrl_ entries the steps are uneven: 0x7F0700DE above, then 0x7F0700E2 here, then
     * 0x7F0700E5 on the next field.
     */
    public static final int mtrl_ic_error = 0x7F0700E2;
    public static final int mtrl_popupmenu_background = 0x7F0700E5;
    public static final int mtrl_tabs_default_indicator = 0x7F0700F3;
    public static final int navigation_empty_icon = 0x7F0700F4;
    public static final int notification_action_background = 0x7F0700F5;
    public static final int notification_bg = 0x7F0700F6;
    public static final int notification_bg_low = 0x7F0700F7;
    public static final int notification_bg_low_normal = 0x7F0700F8;
    public static final int notification_bg_low_pressed = 0x7F0700F9;
    public static final int notification_bg_normal = 0x7F0700FA;
    public static final int notification_bg_normal_pressed = 0x7F0700FB;
    public static final int notification_icon_background = 0x7F0700FC;
    public static final int notification_template_icon_bg = 0x7F0700FD;
    public static final int notification_template_icon_low_bg = 0x7F0700FE;
    public static final int notification_tile_bg = 0x7F0700FF;
    public static final int notify_panel_notification_icon_bg = 0x7F070100;
    /**
     * These last two values, 0x7F070113 and 0x7F070114, are the highest in the class. Walking
     * every number from the first field's value to this one would pass through many numbers that
     * no field here holds, so any lookup must go through the named fields.
     */
    public static final int tooltip_frame_dark = 0x7F070113;
    public static final int tooltip_frame_light = 0x7F070114;
}
