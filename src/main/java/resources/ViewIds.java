/*
 * Integer IDs for view id resources. The values rise with the field names taken in sorted string
 * order. Fields without an initializer get their value in the static block, which makes them
 * run-time reads rather than compile-time constants inlined by other classes.
 */
package resources;

/**
 * id リソース ID。
 */
@SuppressWarnings("unused")
public final class ViewIds {
	/**
	 * Assigned in the static block; its value is one below accessibility_custom_action_0, which
	 * keeps it in name order.
	 */
	public static final int accessibility_action_clickable_span;
	/**
	 * The numbered actions follow string order rather than numeric order: _0 is 2131296265, _1 is
	 * 2131296266, _10 is 2131296267, and _2 only comes after _19, at 2131296277, with _9 last at
	 * 2131296296.
	 */
	public static final int accessibility_custom_action_0 = 2131296265;
	public static final int accessibility_custom_action_1 = 2131296266;
	public static final int accessibility_custom_action_10 = 2131296267;
	public static final int accessibility_custom_action_11 = 2131296268;
	public static final int accessibility_custom_action_12 = 2131296269;
	public static final int accessibility_custom_action_13 = 2131296270;
	public static final int accessibility_custom_action_14 = 2131296271;
	public static final int accessibility_custom_action_15 = 2131296272;
	public static final int accessibility_custom_action_16 = 2131296273;
	public static final int accessibility_custom_action_17 = 2131296274;
	public static final int accessibility_custom_action_18 = 2131296275;
	public static final int accessibility_custom_action_19 = 2131296276;
	public static final int accessibility_custom_action_2 = 2131296277;
	public static final int accessibility_custom_action_20 = 2131296278;
	public static final int accessibility_custom_action_21 = 2131296279;
	public static final int accessibility_custom_action_22 = 2131296280;
	public static final int accessibility_custom_action_23 = 2131296281;
	public static final int accessibility_custom_action_24 = 2131296282;
	public static final int accessibility_custom_action_25 = 2131296283;
	public static final int accessibility_custom_action_26 = 2131296284;
	public static final int accessibility_custom_action_27 = 2131296285;
	public static final int accessibility_custom_action_28 = 2131296286;
	public static final int accessibility_custom_action_29 = 2131296287;
	public static final int accessibility_custom_action_3 = 2131296288;
	public static final int accessibility_custom_action_30 = 2131296289;
	public static final int accessibility_custom_action_31 = 2131296290;
	public static final int accessibility_custom_action_4 = 2131296291;
	public static final int accessibility_custom_action_5 = 2131296292;
	public static final int accessibility_custom_action_6 = 2131296293;
	public static final int accessibility_custom_action_7 = 2131296294;
	public static final int accessibility_custom_action_8 = 2131296295;
	public static final int accessibility_custom_action_9 = 2131296296;
	public static final int action_container = 2131296309;
	public static final int action_divider = 2131296311;
	public static final int action_image = 2131296312;
	public static final int action_text = 2131296318;
	public static final int actions = 2131296319;
	public static final int async = 2131296328;
	public static final int blocking = 2131296337;
	public static final int chronometer = 2131296397;
	public static final int dialog_button = 2131296418;
	public static final int forever = 2131296447;
	public static final int icon = 2131296469;
	public static final int icon_group = 2131296470;
	public static final int info = 2131296474;
	public static final int italic = 2131296478;
	public static final int line1 = 2131296493;
	public static final int line3 = 2131296494;
	public static final int normal = 2131296534;
	public static final int notification_background = 2131296537;
	public static final int notification_main_column = 2131296538;
	public static final int notification_main_column_container = 2131296539;
	public static final int right_icon = 2131296605;
	public static final int right_side = 2131296606;
	/**
	 * These thirteen tag fields are assigned in the static block with consecutive values from
	 * 2131296681 to 2131296693, again in name order, which ends just below text at 2131296694.
	 */
	public static final int tag_accessibility_actions;
	public static final int tag_accessibility_clickable_spans;
	public static final int tag_accessibility_heading;
	public static final int tag_accessibility_pane_title;
	public static final int tag_on_apply_window_listener;
	public static final int tag_on_receive_content_listener;
	public static final int tag_on_receive_content_mime_types;
	public static final int tag_screen_reader_focusable;
	public static final int tag_state_description;
	public static final int tag_transition_group;
	public static final int tag_unhandled_key_event_manager;
	public static final int tag_unhandled_key_listeners;
	public static final int tag_window_insets_animation_callback;
	/**
	 * text, text2, time and title return to plain constant initializers after the tag group.
	 */
	public static final int text = 2131296694;
	public static final int text2 = 2131296695;
	public static final int time = 2131296699;
	public static final int title = 2131296702;

	static {
		// No assignment here reads another field, so the order of the statements in this block
		// does not affect any value.
		accessibility_action_clickable_span = 2131296264;
		tag_accessibility_actions = 2131296681;
		tag_accessibility_clickable_spans = 2131296682;
		tag_accessibility_heading = 2131296683;
		tag_accessibility_pane_title = 2131296684;
		tag_on_apply_window_listener = 2131296685;
		tag_on_receive_content_listener = 2131296686;
		tag_on_receive_content_mime_types = 2131296687;
		tag_screen_reader_focusable = 2131296688;
		tag_state_description = 2131296689;
		tag_transition_group = 2131296690;
		tag_unhandled_key_event_manager = 2131296691;
		tag_unhandled_key_listeners = 2131296692;
		tag_window_insets_animation_callback = 2131296693;
	}
}
