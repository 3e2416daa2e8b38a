package com.talvalor.drink;

public final class R {
    private R() {}

    public static final class drawable {
        public static int ic_drink_cup = 2131165476;
        public static int ic_drink_add = 2131165475;
        public static int ic_drink_default = 2131165477;
        public static int bg_drink_type_tag = 2131165293;

        public static int bg_drink_type_tag_selected = 2131165294;
        public static int bg_add_drink_dialog = 2131165267;
        public static int bg_drink_add_btn = 2131165287;
        public static int bg_drink_cancel_btn = 2131165288;
        public static int bg_drink_input = 2131165289;
        public static int bg_drink_log_item = 2131165290;
        public static int bg_drink_progress = 2131165291;
        public static int bg_drink_save_btn = 2131165292;
        public static int bg_drink_widget = 2131165295;
        public static int bg_quick_capacity = 2131165328;
        public static int bg_water = 2131165357;

        private drawable() {}
    }

    public static final class id {
        public static int tv_type_placeholder = 2131231209;
        public static int btn_add_drink = 2131230805;
        public static int btn_cancel = 2131230808;
        public static int btn_quick_100 = 2131230816;
        public static int btn_quick_200 = 2131230817;
        public static int btn_quick_300 = 2131230818;
        public static int btn_quick_500 = 2131230819;
        public static int btn_save = 2131230822;
        public static int drink_root = 2131230916;
        public static int et_capacity = 2131230920;
        public static int iv_cup_icon = 2131230982;
        public static int iv_drink_icon = 2131230983;
        public static int ll_drink_types = 2131231004;
        public static int lv_drink_logs = 2131231010;
        public static int pb_drink_progress = 2131231045;
        public static int tv_drink_amount = 2131231169;
        public static int tv_drink_capacity = 2131231170;
        public static int tv_drink_percent = 2131231171;
        public static int tv_drink_target = 2131231172;
        public static int tv_drink_time = 2131231173;
        public static int tv_drink_type = 2131231174;
        public static int tv_type_tag = 2131231210;

        private id() {}
    }

    public static final class layout {
        public static int widget_drink = 2131427446;
        public static int activity_add_drink = 2131427356;
        public static int item_drink_log = 2131427416;

        public static int item_drink_type_tag = 2131427417;

        private layout() {}
    }

    public static final class color {
        public static int drink_text_secondary = 2131034173;
        public static int drink_bg_card = 2131034166;
        public static int drink_bg_widget = 2131034167;
        public static int drink_primary = 2131034168;
        public static int drink_primary_light = 2131034169;
        public static int drink_progress_bg = 2131034170;
        public static int drink_text_hint = 2131034171;
        public static int drink_text_primary = 2131034172;

        private color() {}
    }

    public static final class anim {
        public static int drink_dialog_enter = 2130772006;
        public static int drink_dialog_exit = 2130772007;

        private anim() {}
    }

    public static final class style {
        public static int DrinkDialogAnimation = 2131689643;
        public static int DrinkDialogTheme = 2131689644;

        private style() {}
    }

    public static final class xml {
        public static int network_security_config = 2131820546;
        public static int widget_drink_info = 2131820548;

        private xml() {}
    }
}
