package com.talvalor.points;

/**
 * Points（积分榜）包资源 ID 常量。
 */
final public class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int btn_clear_text = 2131034152;
        public static int btn_score_text = 2131034153;
        public static int btn_subtract_text = 2131034154;
        public static int green_400 = 2131034180;
        public static int pink_300 = 2131034217;
        public static int white_400 = 2131034270;
    }

    public static final class drawable {
        private drawable() {
        }

        // 积分行/背景
        public static int bg_points_background = 2131165326;
        public static int bg_points_row = 2131165327;
        public static int bg_unable = 2131165355;
        public static int line_divider = 2131165512;

        // 按钮背景
        public static int bg_btn_cancel = 2131165274;
        public static int bg_btn_subtract = 2131165277;
        public static int bg_btn_score = 2131165276;

        public static int bg_btn_clear = 2131165275;
        public static int bg_badge_green = 2131165270;
        public static int bg_badge_grey = 2131165271;
        public static int bg_badge_red = 2131165272;
        public static int bg_check = 2131165282;
        public static int bg_badge_empty = 2131165269;

        // 星期标签
        public static int bg_week_label = 2131165358;
        public static int ic_check_white = 2131165472;
        public static int ic_close = 2131165474;
        public static int ic_heart = 2131165480;
        public static int ic_points = 2131165488;
        public static int ic_star = 2131165493;
        public static int ic_target = 2131165494;
        public static int img = 2131165510;
        public static int img_1 = 2131165511;
        public static int refresh = 2131165529;
        public static int bg_widget_card = 2131165359;
        public static int bg_dialog_rounded = 2131165285;
        public static int bg_uncheck = 2131165356;
    }

    public static final class id {
        private id() {
        }

        public static int container = 2131230849;
        public static int divider = 2131230914;
        public static int btn_cancel = 2131230808;
        public static int btn_subtract = 2131230823;
        public static int btn_add = 2131230800;

        public static int btn_clear = 2131230809;
        public static int tv_current = 2131231164;
        public static int tv_penalty = 2131231188;
        public static int tv_reward = 2131231196;
        public static int tv_total = 2131231208;

        public static int day1 = 2131230859;
        public static int day2 = 2131230860;
        public static int day3 = 2131230861;
        public static int day4 = 2131230862;
        public static int day5 = 2131230863;
        public static int day6 = 2131230864;
        public static int day7 = 2131230865;
        public static int dialog_panel = 2131230911;
        public static int iv_icon = 2131230985;
        public static int list_item_container = 2131231000;
        public static int lv_points = 2131231017;
        public static int tv_date_range = 2131231167;
        public static int tv_name = 2131231187;
        public static int top_container = 2131231151;
        public static int tv_person_name = 2131231189;
        public static int tv_week_label = 2131231212;
        public static int tv_week_score = 2131231213;
    }

    public static final class layout {
        private layout() {
        }

        public static int dialog_score_actions = 2131427401;
        public static int item_points_week = 2131427421;
        public static int widget_points_layout = 2131427450;
    }

    public static final class style {
        private style() {
        }

        // 对话框主题
        public static int DialogActivityTheme = 2131689642;

        // 积分对话框按钮样式
        public static int ScoreBtn = 2131689683;
        public static int ScoreBtn_Add = 2131689684;
        public static int ScoreBtn_Clear = 2131689685;
        public static int ScoreBtn_Subtract = 2131689686;
        public static int ScoreCancelBtn = 2131689687;

    }

    public static final class xml {
        private xml() {
        }

        // 桌面小组件元数据
        public static int widget_points_info = 2131820552;
        public static int network_security_config = 2131820546;
    }
}
