/*
 * Declares int constants naming drawable images: backgrounds, icons, light and dark bar buttons,
 * grouped cells, search fields, shadows, sign-in buttons and spinner frames. As static final ints
 * with constant initializers, they are inlined into the code that reads them, so a changed value
 * reaches callers only when those callers are recompiled. The 184 values are all distinct and lie
 * between 0x7f020000 and 0x7f0200b8, but they are declared in name groups rather than in numeric
 * order.
 */
package com.dorrevex.android;

public final class DrawableIds {
	public static final int app_background = 0x7f020000;
	public static final int textured_background = 0x7f0200b7;
	public static final int icon_converter = 0x7f02006c;
	public static final int icon_dict = 0x7f02006d;
	public static final int icon_flights = 0x7f02006e;
	public static final int icon_parkview = 0x7f02006f;
	public static final int history = 0x7f020067;
	public static final int plus = 0x7f020078;
	public static final int minus = 0x7f020072;
	public static final int bar = 0x7f020003;
	/**
	 * For the left, middle, right, back, done and delete shapes, the state variants take the
	 * values right after the base value. For example, left is 0x7f02000d, and its _normal and
	 * _pressed variants are 0x7f02000e and 0x7f02000f. The plain bar_button variants sit
	 * elsewhere, and done has no _pressed entry.
	 */
	public static final int bar_button = 0x7f020004;
	public static final int bar_button_left = 0x7f02000d;
	public static final int bar_button_middle = 0x7f020010;
	public static final int bar_button_right = 0x7f020015;
	public static final int bar_button_back = 0x7f020005;
	public static final int bar_button_done = 0x7f02000b;
	public static final int bar_button_delete = 0x7f020008;
	public static final int bar_button_normal = 0x7f020013;
	public static final int bar_button_pressed = 0x7f020014;
	public static final int bar_button_left_normal = 0x7f02000e;
	public static final int bar_button_left_pressed = 0x7f02000f;
	public static final int bar_button_right_normal = 0x7f020016;
	public static final int bar_button_right_pressed = 0x7f020017;
	public static final int bar_button_middle_normal = 0x7f020011;
	public static final int bar_button_middle_pressed = 0x7f020012;
	public static final int bar_button_back_normal = 0x7f020006;
	public static final int bar_button_back_pressed = 0x7f020007;
	public static final int bar_button_done_normal = 0x7f02000c;
	public static final int bar_button_delete_normal = 0x7f020009;
	public static final int bar_button_delete_pressed = 0x7f02000a;
	public static final int checkmark = 0x7f02001c;
	public static final int checkmark_pressed = 0x7f02001e;
	public static final int clear_text = 0x7f02001f;
	public static final int checkmark_normal = 0x7f02001d;
	public static final int clear_text_normal = 0x7f020020;
	public static final int clear_text_pressed = 0x7f020021;
	public static final int refresh = 0x7f02007b;
	public static final int search = 0x7f02007c;
	public static final int detail_disclosure_button = 0x7f020056;
	public static final int disclosure_indicator = 0x7f020057;
	public static final int disclosure_indicator_normal = 0x7f020058;
	public static final int disclosure_indicator_pressed = 0x7f020059;
	public static final int grabber = 0x7f02005a;
	/**
	 * The dark_ bar entries repeat the light bar set with the same suffixes, covering the left,
	 * right, middle and back shapes but no done or delete shape.
	 */
	public static final int dark_bar = 0x7f02003a;
	public static final int dark_bar_button = 0x7f02003b;
	public static final int dark_bar_button_left = 0x7f02003f;
	public static final int dark_bar_button_right = 0x7f020047;
	public static final int dark_bar_button_middle = 0x7f020042;
	public static final int dark_bar_button_back = 0x7f02003c;
	public static final int dark_bar_button_normal = 0x7f020045;
	public static final int dark_bar_button_pressed = 0x7f020046;
	public static final int dark_bar_button_left_normal = 0x7f020040;
	public static final int dark_bar_button_left_pressed = 0x7f020041;
	public static final int dark_bar_button_right_normal = 0x7f020048;
	public static final int dark_bar_button_right_pressed = 0x7f020049;
	public static final int dark_bar_button_middle_normal = 0x7f020043;
	public static final int dark_bar_button_middle_pressed = 0x7f020044;
	public static final int dark_bar_button_back_normal = 0x7f02003d;
	public static final int dark_bar_button_back_pressed = 0x7f02003e;
	public static final int dark_pinstripe = 0x7f020052;
	public static final int dark_search_bar = 0x7f020053;
	public static final int search_bar = 0x7f02007d;
	public static final int search_field = 0x7f02007e;
	public static final int dark_search_field = 0x7f020054;
	public static final int search_field_search = 0x7f02007f;
	public static final int pinstripe = 0x7f020076;
	public static final int section_header = 0x7f020080;
	public static final int dark_section_header = 0x7f020055;
	/**
	 * Grouped cells come in four positions: first, middle, last and only. The light set has
	 * _normal and _pressed states for each position, while the dark set has only _normal.
	 */
	public static final int grouped_cell_first = 0x7f02005b;
	public static final int grouped_cell_middle = 0x7f020061;
	public static final int grouped_cell_last = 0x7f02005e;
	public static final int grouped_cell_only = 0x7f020064;
	public static final int dark_grouped_cell_first = 0x7f02004a;
	public static final int dark_grouped_cell_middle = 0x7f02004e;
	public static final int dark_grouped_cell_last = 0x7f02004c;
	public static final int dark_grouped_cell_only = 0x7f020050;
	public static final int grouped_cell_first_normal = 0x7f02005c;
	public static final int grouped_cell_middle_normal = 0x7f020062;
	public static final int grouped_cell_last_normal = 0x7f02005f;
	public static final int grouped_cell_only_normal = 0x7f020065;
	public static final int dark_grouped_cell_first_normal = 0x7f02004b;
	public static final int dark_grouped_cell_middle_normal = 0x7f02004f;
	public static final int dark_grouped_cell_last_normal = 0x7f02004d;
	public static final int dark_grouped_cell_only_normal = 0x7f020051;
	public static final int grouped_cell_first_pressed = 0x7f02005d;
	public static final int grouped_cell_middle_pressed = 0x7f020063;
	public static final int grouped_cell_last_pressed = 0x7f020060;
	public static final int grouped_cell_only_pressed = 0x7f020066;
	public static final int multichoice = 0x7f020073;
	public static final int multichoice_unchecked = 0x7f020075;
	public static final int multichoice_checked = 0x7f020074;
	public static final int cell_button_red = 0x7f020019;
	public static final int cell_button_red_normal = 0x7f02001a;
	public static final int cell_button_red_pressed = 0x7f02001b;
	public static final int shadow_top = 0x7f020082;
	public static final int shadow_bottom = 0x7f020081;
	public static final int button_background_selected = 0x7f020018;

	public static final int powered_by_google_dark = 0x7f020079;
	public static final int powered_by_google_light = 0x7f02007a;

	public static final int ic_plusone_medium_off_client = 0x7f020068;
	public static final int ic_plusone_small_off_client = 0x7f020069;
	public static final int ic_plusone_standard_off_client = 0x7f02006a;
	public static final int ic_plusone_tall_off_client = 0x7f02006b;

	/**
	 * The sign-in button entries split into an icon set and a text set. Each set covers normal,
	 * focus, pressed, disabled and disabled focus states in dark and light, plus a plain dark and
	 * a plain light entry. Their values run consecutively from 0x7f020022 to 0x7f020039.
	 */
	public static final int common_signin_btn_icon_dark = 0x7f020022;
	public static final int common_signin_btn_icon_disabled_dark = 0x7f020023;
	public static final int common_signin_btn_icon_disabled_focus_dark = 0x7f020024;
	public static final int common_signin_btn_icon_disabled_focus_light = 0x7f020025;
	public static final int common_signin_btn_icon_disabled_light = 0x7f020026;
	public static final int common_signin_btn_icon_focus_dark = 0x7f020027;
	public static final int common_signin_btn_icon_focus_light = 0x7f020028;
	public static final int common_signin_btn_icon_light = 0x7f020029;
	public static final int common_signin_btn_icon_normal_dark = 0x7f02002a;
	public static final int common_signin_btn_icon_normal_light = 0x7f02002b;
	public static final int common_signin_btn_icon_pressed_dark = 0x7f02002c;
	public static final int common_signin_btn_icon_pressed_light = 0x7f02002d;
	public static final int common_signin_btn_text_dark = 0x7f02002e;
	public static final int common_signin_btn_text_disabled_dark = 0x7f02002f;
	public static final int common_signin_btn_text_disabled_focus_dark = 0x7f020030;
	public static final int common_signin_btn_text_disabled_focus_light = 0x7f020031;
	public static final int common_signin_btn_text_disabled_light = 0x7f020032;
	public static final int common_signin_btn_text_focus_dark = 0x7f020033;
	public static final int common_signin_btn_text_focus_light = 0x7f020034;
	public static final int common_signin_btn_text_light = 0x7f020035;
	public static final int common_signin_btn_text_normal_dark = 0x7f020036;
	public static final int common_signin_btn_text_normal_light = 0x7f020037;
	public static final int common_signin_btn_text_pressed_dark = 0x7f020038;
	public static final int common_signin_btn_text_pressed_light = 0x7f020039;
	/**
	 * The spinner_37 frames are declared starting at 09, but their values still rise with the
	 * frame number, from 0x7f02009c for 01 to 0x7f0200a7 for 12.
	 */
	public static final int spinner_37_09 = 0x7f0200a4;
	public static final int spinner_37_10 = 0x7f0200a5;
	public static final int spinner_37_11 = 0x7f0200a6;
	public static final int spinner_37_12 = 0x7f0200a7;
	public static final int spinner_37_01 = 0x7f02009c;
	public static final int spinner_37_02 = 0x7f02009d;
	public static final int spinner_37_03 = 0x7f02009e;
	public static final int spinner_37_04 = 0x7f02009f;
	public static final int spinner_37_05 = 0x7f0200a0;
	public static final int spinner_37_06 = 0x7f0200a1;
	public static final int spinner_37_07 = 0x7f0200a2;
	public static final int spinner_37_08 = 0x7f0200a3;
	public static final int spinner_large = 0x7f0200b5;
	public static final int spinner_white = 0x7f0200b6;
	/**
	 * spinner_74 is listed as 10, 11 and 12, then 09 down to 01. Its values still rise with the
	 * frame number, from 0x7f0200a8 for 01 to 0x7f0200b3 for 12.
	 */
	public static final int spinner_74_10 = 0x7f0200b1;
	public static final int spinner_74_11 = 0x7f0200b2;
	public static final int spinner_74_12 = 0x7f0200b3;
	public static final int spinner_74_09 = 0x7f0200b0;
	public static final int spinner_74_08 = 0x7f0200af;
	public static final int spinner_74_07 = 0x7f0200ae;
	public static final int spinner_74_06 = 0x7f0200ad;
	public static final int spinner_74_05 = 0x7f0200ac;
	public static final int spinner_74_04 = 0x7f0200ab;
	public static final int spinner_74_03 = 0x7f0200aa;
	public static final int spinner_74_02 = 0x7f0200a9;
	public static final int spinner_74_01 = 0x7f0200a8;
	public static final int trash = 0x7f0200b8;
	/**
	 * Each spinner_20 colour has twelve frames with consecutive values, white starting at
	 * 0x7f020090 and gray at 0x7f020084, so frame n is the 01 value plus n minus 1.
	 */
	public static final int spinner_20_white01 = 0x7f020090;
	public static final int spinner_20_white02 = 0x7f020091;
	public static final int spinner_20_white03 = 0x7f020092;
	public static final int spinner_20_white04 = 0x7f020093;
	public static final int spinner_20_white05 = 0x7f020094;
	public static final int spinner_20_white06 = 0x7f020095;
	public static final int spinner_20_white07 = 0x7f020096;
	public static final int spinner_20_white08 = 0x7f020097;
	public static final int spinner_20_white09 = 0x7f020098;
	public static final int spinner_20_white10 = 0x7f020099;
	public static final int spinner_20_white11 = 0x7f02009a;
	public static final int spinner_20_white12 = 0x7f02009b;
	public static final int spinner_20_gray01 = 0x7f020084;
	public static final int spinner_20_gray02 = 0x7f020085;
	public static final int spinner_20_gray03 = 0x7f020086;
	public static final int spinner_20_gray04 = 0x7f020087;
	public static final int spinner_20_gray05 = 0x7f020088;
	public static final int spinner_20_gray06 = 0x7f020089;
	public static final int spinner_20_gray07 = 0x7f02008a;
	public static final int spinner_20_gray08 = 0x7f02008b;
	public static final int spinner_20_gray09 = 0x7f02008c;
	public static final int spinner_20_gray10 = 0x7f02008d;
	public static final int spinner_20_gray11 = 0x7f02008e;
	public static final int spinner_20_gray12 = 0x7f02008f;
	public static final int spinner = 0x7f020083;
	public static final int spinner_gray = 0x7f0200b4;
	public static final int info_dark = 0x7f020070;
	public static final int info_light = 0x7f020071;
	public static final int arrow_left = 0x7f020001;
	public static final int arrow_right = 0x7f020002;

}
