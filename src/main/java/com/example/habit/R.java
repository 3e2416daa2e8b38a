package com.example.habit;

/**
 * Compile-time R resources for the habit widget.
 * Mirrors the Android resources used by the layouts, drawables, and colors in
 * the module.
 */
public final class R {
  private R() {}

  public static final class color {
    public static int green_400 = 2131034180;
    public static int pink_300 = 2131034217;
    public static int white_400 = 2131034270;

    private color() {}
  }

  public static final class drawable {
    public static int bg_background = 2131165268;
    public static int bg_check = 2131165282;
    public static int bg_habit_empty = 2131165306;
    public static int bg_habit_gray = 2131165307;
    public static int bg_habit_green = 2131165308;
    public static int bg_unable = 2131165355;
    public static int bg_uncheck = 2131165356;
    public static int ic_check_white = 2131165472;
    public static int ic_habit = 2131165479;
    public static int img = 2131165510;
    public static int refresh = 2131165529;

    private drawable() {}
  }

  public static final class id {
    public static int day1 = 2131230859;
    public static int day2 = 2131230860;
    public static int day3 = 2131230861;
    public static int day4 = 2131230862;
    public static int day5 = 2131230863;
    public static int day6 = 2131230864;
    public static int day7 = 2131230865;
    public static int iv_icon = 2131230985;
    public static int list_item_container = 2131231000;
    public static int lv_habit = 2131231012;
    public static int refresh_container = 2131231060;
    public static int top_container = 2131231151;
    public static int tv_date = 2131231166;
    public static int tv_name = 2131231187;
    public static int tv_refresh = 2131231193;

    private id() {}
  }

  public static final class layout {
    public static int item_habit_week = 2131427419;
    public static int widget_habit_layout = 2131427448;

    private layout() {}
  }

  public static final class xml {
    public static int network_security_config = 2131820546;
    public static int widget_habit_info = 2131820550;

    private xml() {}
  }
}
