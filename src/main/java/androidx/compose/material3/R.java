package androidx.compose.material3;

public final class R {

    public static final class integer {
        public static int m3c_window_layout_in_display_cutout_mode = 2131296295;

        private integer() {
        }
    }

    public static final class string {
        public static int m3c_bottom_sheet_collapse_description = 2131755129;
        public static int m3c_bottom_sheet_dismiss_description = 2131755130;
        public static int m3c_bottom_sheet_drag_handle_description = 2131755131;
        public static int m3c_bottom_sheet_expand_description = 2131755132;
        public static int m3c_bottom_sheet_pane_title = 2131755133;
        public static int m3c_date_input_headline = 2131755134;
        public static int m3c_date_input_headline_description = 2131755135;
        public static int m3c_date_input_invalid_for_pattern = 2131755136;
        public static int m3c_date_input_invalid_not_allowed = 2131755137;
        public static int m3c_date_input_invalid_year_range = 2131755138;
        public static int m3c_date_input_label = 2131755139;
        public static int m3c_date_input_no_input_description = 2131755140;
        public static int m3c_date_input_title = 2131755141;
        public static int m3c_date_picker_headline = 2131755142;
        public static int m3c_date_picker_headline_description = 2131755143;
        public static int m3c_date_picker_navigate_to_year_description = 2131755144;
        public static int m3c_date_picker_no_selection_description = 2131755145;
        public static int m3c_date_picker_scroll_to_earlier_years = 2131755146;
        public static int m3c_date_picker_scroll_to_later_years = 2131755147;
        public static int m3c_date_picker_switch_to_calendar_mode = 2131755148;
        public static int m3c_date_picker_switch_to_day_selection = 2131755149;
        public static int m3c_date_picker_switch_to_input_mode = 2131755150;
        public static int m3c_date_picker_switch_to_next_month = 2131755151;
        public static int m3c_date_picker_switch_to_previous_month = 2131755152;
        public static int m3c_date_picker_switch_to_year_selection = 2131755153;
        public static int m3c_date_picker_title = 2131755154;
        public static int m3c_date_picker_today_description = 2131755155;
        public static int m3c_date_picker_year_picker_pane_title = 2131755156;
        public static int m3c_date_range_input_invalid_range_input = 2131755157;
        public static int m3c_date_range_input_title = 2131755158;
        public static int m3c_date_range_picker_day_in_range = 2131755159;
        public static int m3c_date_range_picker_end_headline = 2131755160;
        public static int m3c_date_range_picker_scroll_to_next_month = 2131755161;
        public static int m3c_date_range_picker_scroll_to_previous_month = 2131755162;
        public static int m3c_date_range_picker_start_headline = 2131755163;
        public static int m3c_date_range_picker_title = 2131755164;
        public static int m3c_dialog = 2131755165;
        public static int m3c_dropdown_menu_collapsed = 2131755166;
        public static int m3c_dropdown_menu_expanded = 2131755167;
        public static int m3c_dropdown_menu_toggle = 2131755168;
        public static int m3c_search_bar_search = 2131755169;
        public static int m3c_snackbar_dismiss = 2131755170;
        public static int m3c_suggestions_available = 2131755171;
        public static int m3c_time_picker_am = 2131755172;
        public static int m3c_time_picker_hour = 2131755173;
        public static int m3c_time_picker_hour_24h_suffix = 2131755174;
        public static int m3c_time_picker_hour_selection = 2131755175;
        public static int m3c_time_picker_hour_suffix = 2131755176;
        public static int m3c_time_picker_hour_text_field = 2131755177;
        public static int m3c_time_picker_minute = 2131755178;
        public static int m3c_time_picker_minute_selection = 2131755179;
        public static int m3c_time_picker_minute_suffix = 2131755180;
        public static int m3c_time_picker_minute_text_field = 2131755181;
        public static int m3c_time_picker_period_toggle_description = 2131755182;
        public static int m3c_time_picker_pm = 2131755183;
        public static int m3c_tooltip_long_press_label = 2131755184;
        public static int m3c_tooltip_pane_description = 2131755185;

        private string() {
        }
    }

    public static final class style {
        public static int EdgeToEdgeFloatingDialogTheme = 2131820835;
        public static int EdgeToEdgeFloatingDialogWindowTheme = 2131820836;

        private style() {
        }
    }

    private R() {
    }
}
