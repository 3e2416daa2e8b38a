package com.liu.schedule;

/**
 * Compile-time R resources for the schedule widget.
 * Mirrors the Android resources used by the layouts, drawables, and colors in
 * the module.
 */
public final class R {
  private R() {}

  public static final class color {
    public static int black = 2131034145;
    public static int purple_200 = 2131034226;
    public static int purple_500 = 2131034227;
    public static int purple_700 = 2131034228;
    public static int teal_200 = 2131034241;
    public static int teal_700 = 2131034242;
    public static int white = 2131034269;

    private color() {}
  }

  public static final class drawable {
    public static int bg_schedule = 2131165332;
    public static int bg_schedule_action = 2131165333;
    public static int bg_schedule_action_accent = 2131165334;
    public static int bg_schedule_empty = 2131165335;
    public static int bg_schedule_header = 2131165336;
    public static int bg_schedule_item = 2131165337;
    public static int bg_schedule_item_done = 2131165338;
    public static int bg_schedule_time_badge = 2131165339;
    public static int bg_schedule_time_badge_done = 2131165340;
    public static int circle_unchecked = 2131165369;
    public static int ic_circle_check = 2131165473;
    public static int ic_launcher_background = 2131165481;
    public static int ic_launcher_foreground = 2131165482;
    public static int ic_left = 2131165483;
    public static int ic_refresh = 2131165490;
    public static int ic_right = 2131165492;
    public static int ic_z1 = 2131165495;
    public static int ic_z2 = 2131165496;
    public static int ic_z3 = 2131165497;
    public static int ic_z4 = 2131165498;
    public static int ic_z5 = 2131165499;
    public static int ic_z6 = 2131165500;
    public static int ic_z7 = 2131165501;
    public static int rili = 2131165530;
    public static int schedule_img = 2131165531;
    public static int sun = 2131165547;

    private drawable() {}
  }

  public static final class id {
    public static int ic_left = 2131230961;
    public static int ic_right = 2131230962;
    public static int ic_sun = 2131230963;
    public static int id_schedule_parent = 2131230967;
    public static int item_root = 2131230979;
    public static int iv_status = 2131230987;
    public static int ll_task_container = 2131231005;
    public static int tv_empty = 2131231175;
    public static int tv_plan_title = 2131231190;
    public static int tv_right_info = 2131231197;
    public static int tv_sub_info = 2131231202;
    public static int tv_task_name = 2131231203;
    public static int tv_week = 2131231211;

    private id() {}
  }

  public static final class layout {
    public static int widget_schedule = 2131427451;
    public static int widget_schedule_item = 2131427452;

    private layout() {}
  }

  public static final class string {
    public static int app_name = 2131623964;

    private string() {}
  }

  public static final class style {
    public static int Theme_MyApplication = 2131689766;

    private style() {}
  }

  public static final class xml {
    public static int network_security_config = 2131820546;
    public static int widget_schedule_info = 2131820553;

    private xml() {}
  }
}
