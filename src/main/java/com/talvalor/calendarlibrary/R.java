package com.talvalor.calendarlibrary;

public final class R {
    private R() {}

    public static final class drawable {
        public static int calendar_img = 2131165368;
        public static int bg_shift_green = 2131165344;
        public static int bg_shift_red = 2131165345;
        public static int bg_shift_blue = 2131165343;
        public static int bg_todo_item = 2131165354;
        public static int bg_bottom_bar = 2131165273;
        public static int bg_calendar = 2131165278;
        public static int bg_calendar_matter_input = 2131165279;
        public static int bg_calendar_rounded = 2131165280;
        public static int bg_calendar_titile = 2131165281;
        public static int bg_circle_today = 2131165283;
        public static int bg_dialog_cancel_button = 2131165284;
        public static int bg_dialog_save_button = 2131165286;
        public static int bg_rest_blue = 2131165329;
        public static int bg_rest_dot = 2131165330;
        public static int bg_rest_mark = 2131165331;
        public static int bg_selected = 2131165341;
        public static int bg_selected_border = 2131165342;
        public static int bg_today = 2131165346;
        public static int bg_today_selected = 2131165347;
        public static int bg_todo_add_button = 2131165348;
        public static int bg_todo_date_badge = 2131165349;
        public static int bg_todo_dot = 2131165350;
        public static int bg_todo_dot_blue = 2131165351;
        public static int bg_todo_dot_orange = 2131165352;
        public static int bg_todo_dot_red = 2131165353;
        public static int ic_add_event = 2131165464;
        public static int ic_calendar_matter_calendar = 2131165465;
        public static int ic_exchange = 2131165478;
        public static int ic_next_month = 2131165487;
        public static int ic_prev_month = 2131165489;
        public static int ic_refresh_cal = 2131165491;

        private drawable() {}
    }

    public static final class id {
        public static int day_container = 2131230866;
        public static int tv_solar = 2131231201;
        public static int tv_lunar = 2131231183;
        public static int btn_add_event = 2131230806;
        public static int btn_cancel = 2131230808;
        public static int btn_next_month = 2131230814;
        public static int btn_prev_month = 2131230815;
        public static int btn_save = 2131230822;
        public static int et_matter_date = 2131230922;
        public static int et_matter_title = 2131230923;
        public static int event_container = 2131230925;
        public static int event_week_1 = 2131230927;
        public static int event_week_2 = 2131230928;
        public static int event_week_3 = 2131230929;
        public static int event_week_4 = 2131230930;
        public static int event_week_5 = 2131230931;
        public static int event_week_6 = 2131230932;
        public static int event_week_7 = 2131230933;
        public static int event_week_8 = 2131230934;
        public static int event_week_more = 2131230935;
        public static int gv_calendar = 2131230954;
        public static int item_todo_root = 2131230980;
        public static int iv_today_bg = 2131230988;
        public static int lv_todo = 2131231018;
        public static int parent_content = 2131231043;
        public static int shiftName = 2131231088;
        public static int title_content = 2131231147;
        public static int tv_month = 2131231186;
        public static int tv_rest_mark = 2131231194;
        public static int tv_rest_work = 2131231195;
        public static int tv_selected_date = 2131231200;
        public static int tv_todo_content = 2131231205;
        public static int tv_todo_date = 2131231206;
        public static int tv_todo_point = 2131231207;
        public static int tv_year = 2131231214;

        private id() {}
    }

    public static final class layout {
        public static int item_calendar_day = 2131427414;
        public static int dialog_add_matter = 2131427400;
        public static int item_calendar_week = 2131427415;
        public static int item_todo = 2131427422;
        public static int widget_calendar = 2131427445;

        private layout() {}
    }

    public static final class style {
        public static int Theme_Transparent = 2131689767;

        private style() {}
    }

    public static final class xml {
        public static int network_security_config = 2131820546;
        public static int widget_calendar_info = 2131820547;

        private xml() {}
    }
}
