/*
 * Holds typed references to a widget layout: a habit list, a date label, a refresh image inside
 * its container, and the root container. inflate creates the layout and passes it to bind, which
 * looks up each required child by id and throws a NullPointerException naming the first one
 * absent. Only when all are found does it build the binding, with the root bound as topContainer.
 */
package com.example.habit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.habit.R;

/** Binding for {@code widget_habit_layout.xml}. */
public final class WidgetHabitLayoutBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final ListView lvHabit;
  public final LinearLayout refreshContainer;
  public final LinearLayout topContainer;
  public final TextView tvDate;
  public final ImageView tvRefresh;

  private WidgetHabitLayoutBinding(
      LinearLayout rootView,
      ListView lvHabit,
      LinearLayout refreshContainer,
      LinearLayout topContainer,
      TextView tvDate,
      ImageView tvRefresh) {
    this.rootView = rootView;
    this.lvHabit = lvHabit;
    this.refreshContainer = refreshContainer;
    this.topContainer = topContainer;
    this.tvDate = tvDate;
    this.tvRefresh = tvRefresh;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static WidgetHabitLayoutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static WidgetHabitLayoutBinding inflate(
      LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflates detached and adds to parent only when attachToParent is true, which then needs a
    // non-null parent.
    View view = inflater.inflate(R.layout.widget_habit_layout, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  public static WidgetHabitLayoutBinding bind(View rootView) {
    // Tracks the id being looked up so a missing view can be reported by name.
    int id = R.id.lv_habit;
    // id is updated before each lookup, so the error after a break names the view that was not
    // found, e.g. tv_date if the list and refresh container exist but tv_date does not.
    missingId: {
      ListView lvHabit = (ListView) ViewBindings.findChildViewById(rootView, id);
      if (lvHabit == null) {
        break missingId;
      }
      id = R.id.refresh_container;
      LinearLayout refreshContainer =
          (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (refreshContainer == null) {
        break missingId;
      }
      // topContainer is the root, cast rather than looked up, and is passed below both as rootView
      // and as topContainer, so getRoot() returns the same view.
      LinearLayout topContainer = (LinearLayout) rootView;
      id = R.id.tv_date;
      TextView tvDate = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }
      id = R.id.tv_refresh;
      ImageView tvRefresh = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (tvRefresh == null) {
        break missingId;
      }
      return new WidgetHabitLayoutBinding(
          topContainer,
          lvHabit,
          refreshContainer,
          topContainer,
          tvDate,
          tvRefresh);
    }
    String missingName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingName));
  }
}
