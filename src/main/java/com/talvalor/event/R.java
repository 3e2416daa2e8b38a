package com.talvalor.event;

/**
 * Event 包资源 ID 常量。
 */
final public class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static int bg_event_card = 2131165296;
        public static int bg_event_days = 2131165297;
        public static int bg_event_days_blue = 2131165298;
        public static int bg_event_days_green = 2131165299;
        public static int bg_event_days_orange = 2131165300;
        public static int bg_event_days_past = 2131165301;
        public static int bg_event_days_purple = 2131165302;
        public static int bg_event_days_today = 2131165303;
        public static int bg_event_image_placeholder = 2131165304;
        public static int bg_event_widget = 2131165305;
        public static int event_img = 2131165463;
    }

    public static final class id {
        private id() {
        }

        public static int event_root = 2131230926;
        public static int fl_event_days = 2131230944;
        public static int iv_event_bg = 2131230984;
        public static int lv_event = 2131231011;
        public static int tv_event_date = 2131231176;
        public static int tv_event_days_num = 2131231177;
        public static int tv_event_days_unit = 2131231178;
        public static int tv_event_empty = 2131231179;
        public static int tv_event_loading = 2131231180;
        public static int tv_event_name = 2131231181;
        public static int tv_event_title = 2131231182;
    }

    public static final class layout {
        private layout() {
        }

        public static int item_event = 2131427418;
        public static int widget_event = 2131427447;
    }

    public static final class xml {
        private xml() {
        }

        // 桌面小组件元数据
        public static int widget_event_info = 2131820549;
        public static int network_security_config = 2131820546;
    }
}
