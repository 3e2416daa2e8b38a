/*
 * Holds typed references to the views of a weekly habit row: seven day labels, an icon, a name
 * label and the row container. inflate builds the row and hands it to bind, which finds each
 * required child by id in a fixed order and only then calls the private constructor, so a built
 * binding holds no null view. The first child not found stops bind with a NullPointerException
 * naming it.
 */
package com.example.habit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.habit.R;

/** Binding for {@code item_habit_week.xml}. */
public final class ItemHabitWeekBinding implements ViewBinding {
  /**
   * The same object as listItemContainer, since bind passes the root for both.
   */
  private final LinearLayout rootView;

  public final TextView day1;
  public final TextView day2;
  public final TextView day3;
  public final TextView day4;
  public final TextView day5;
  public final TextView day6;
  public final TextView day7;
  public final ImageView ivIcon;
  public final LinearLayout listItemContainer;
  public final TextView tvName;

  private ItemHabitWeekBinding(
      LinearLayout rootView,
      TextView day1,
      TextView day2,
      TextView day3,
      TextView day4,
      TextView day5,
      TextView day6,
      TextView day7,
      ImageView ivIcon,
      LinearLayout listItemContainer,
      TextView tvName) {
    this.rootView = rootView;
    this.day1 = day1;
    this.day2 = day2;
    this.day3 = day3;
    this.day4 = day4;
    this.day5 = day5;
    this.day6 = day6;
    this.day7 = day7;
    this.ivIcon = ivIcon;
    this.listItemContainer = listItemContainer;
    this.tvName = tvName;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ItemHabitWeekBinding inflate(LayoutInflater inflater) {
    // With no parent, the root's layout params from the XML are not applied and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  public static ItemHabitWeekBinding inflate(
      LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; the view is added to parent afterwards only when asked. A non-null
    // parent still supplies layout params for the root, while attachToParent true with a null
    // parent throws at addView.
    View view = inflater.inflate(R.layout.item_habit_week, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  public static ItemHabitWeekBinding bind(View rootView) {
    // Tracks the id being looked up so a missing view can be reported by name.
    int id = R.id.day1;
    // Each step sets id before its lookup, so a break leaves id on the missing view: with day1 and
    // day2 present and day3 absent, id is R.id.day3 and the message names day3.
    missingId: {
      TextView day1View = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (day1View == null) {
        break missingId;
      }
      id = R.id.day2;
      TextView day2View = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (day2View == null) {
        break missingId;
      }
      id = R.id.day3;
      TextView day3View = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (day3View == null) {
        break missingId;
      }
      id = R.id.day4;
      TextView day4View = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (day4View == null) {
        break missingId;
      }
      id = R.id.day5;
      TextView day5View = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (day5View == null) {
        break missingId;
      }
      id = R.id.day6;
      TextView day6View = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (day6View == null) {
        break missingId;
      }
      id = R.id.day7;
      TextView day7View = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (day7View == null) {
        break missingId;
      }
      id = R.id.iv_icon;
      ImageView ivIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }
      // The container is the root itself, not a looked-up child; a root that is not a LinearLayout
      // throws ClassCastException here instead of the missing-view error.
      LinearLayout listItemContainer = (LinearLayout) rootView;
      id = R.id.tv_name;
      TextView tvName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }
      return new ItemHabitWeekBinding(
          (LinearLayout) rootView,
          day1View,
          day2View,
          day3View,
          day4View,
          day5View,
          day6View,
          day7View,
          ivIcon,
          listItemContainer,
          tvName);
    }
    // Reached only through a break; the id becomes its full resource name for the message.
    String missingName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingName));
  }
}
