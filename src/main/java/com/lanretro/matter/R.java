package com.lanretro.matter;

/**
 * Matter（待办事项）包资源 ID 常量。
 */
final public class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        // 对话框相关资源
        public static int bg_matter_dialog = 2131165311;
        public static int bg_matter_input = 2131165312;
        public static int bg_matter_rounded = 2131165317;
        public static int bg_matter_btn_save = 2131165310;
        public static int bg_matter_btn_cancel = 2131165309;

        // 待办事项象限背景
        public static int bg_matter_quadrant_1 = 2131165313;
        public static int bg_matter_quadrant_2 = 2131165314;
        public static int bg_matter_quadrant_3 = 2131165315;
        public static int bg_matter_quadrant_4 = 2131165316;

        // 类型选择按钮
        public static int bg_matter_type_1_normal = 2131165318;
        public static int bg_matter_type_1_selected = 2131165319;
        public static int bg_matter_type_2_normal = 2131165320;
        public static int bg_matter_type_2_selected = 2131165321;
        public static int bg_matter_type_3_normal = 2131165322;
        public static int bg_matter_type_3_selected = 2131165323;
        public static int bg_matter_type_4_normal = 2131165324;
        public static int bg_matter_type_4_selected = 2131165325;

        // 图标
        public static int ic_matter_calendar = 2131165484;
        public static int ic_matter_check_done = 2131165485;
        public static int ic_matter_check_unchecked = 2131165486;
        public static int matter_preview = 2131165513;
    }

    public static final class id {
        private id() {
        }

        public static int matter_root = 2131231020;
        public static int et_matter_title = 2131230923;
        public static int btn_save = 2131230822;
        public static int btn_cancel = 2131230808;
        public static int btn_type_1 = 2131230825;
        public static int btn_type_2 = 2131230826;
        public static int btn_type_3 = 2131230827;
        public static int btn_type_4 = 2131230828;
        public static int btn_add_1 = 2131230801;
        public static int btn_add_2 = 2131230802;
        public static int btn_add_3 = 2131230803;
        public static int btn_add_4 = 2131230804;
        public static int tv_count_1 = 2131231160;
        public static int tv_count_2 = 2131231161;
        public static int tv_count_3 = 2131231162;
        public static int tv_count_4 = 2131231163;
        public static int matter_title_1 = 2131231021;
        public static int matter_title_2 = 2131231022;
        public static int matter_title_3 = 2131231023;
        public static int matter_title_4 = 2131231024;
        public static int lv_matter_1 = 2131231013;
        public static int lv_matter_2 = 2131231014;
        public static int lv_matter_3 = 2131231015;
        public static int lv_matter_4 = 2131231016;
        public static int iv_matter_check = 2131230986;
        public static int tv_matter_date = 2131231184;
        public static int tv_matter_title = 2131231185;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131623964;
    }

    public static final class style {
        private style() {
        }

        public static int MatterDialogTheme = 2131689649;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_matter_add = 2131427357;
        public static int item_matter = 2131427420;
        public static int widget_matter = 2131427449;
    }

    public static final class xml {
        private xml() {
        }

        public static int widget_matter_info = 2131820551;
        public static int network_security_config = 2131820546;
    }
}
