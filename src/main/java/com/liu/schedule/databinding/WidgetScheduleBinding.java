/*
 * Holds typed references to the eight required children of the schedule widget layout plus its
 * root. inflate builds the layout and hands it to bind, which looks up each child by id in the
 * order the fields are declared and only then calls the private constructor, so a built binding
 * holds no null view. The first child not found stops the lookup and raises a NullPointerException
 * carrying that id's resource name.
 */
package com.liu.schedule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.liu.schedule.R;

/** Binding for {@code widget_schedule.xml}. */
public final class WidgetScheduleBinding implements ViewBinding {
  /**
   * Unlike the other fields it is not looked up: bind casts the root itself, so a root that is not
   * a LinearLayout fails with ClassCastException after all lookups succeed.
   */
  private final LinearLayout rootView;

  public final ImageView icLeft;
  public final ImageView icRight;
  public final ImageView icSun;
  public final LinearLayout idScheduleParent;
  public final ListView llTaskContainer;
  public final LinearLayout tvEmpty;
  public final TextView tvPlanTitle;
  public final ImageView tvWeek;

  private WidgetScheduleBinding(
      LinearLayout rootView,
      ImageView icLeft,
      ImageView icRight,
      ImageView icSun,
      LinearLayout idScheduleParent,
      ListView llTaskContainer,
      LinearLayout tvEmpty,
      TextView tvPlanTitle,
      ImageView tvWeek) {
    this.rootView = rootView;
    this.icLeft = icLeft;
    this.icRight = icRight;
    this.icSun = icSun;
    this.idScheduleParent = idScheduleParent;
    this.llTaskContainer = llTaskContainer;
    this.tvEmpty = tvEmpty;
    this.tvPlanTitle = tvPlanTitle;
    this.tvWeek = tvWeek;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static WidgetScheduleBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static WidgetScheduleBinding inflate(
      LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation; the parent, if any, only shapes the root's layout params
    // until addView runs. attachToParent true needs a non-null parent.
    View view = inflater.inflate(R.layout.widget_schedule, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  public static WidgetScheduleBinding bind(View rootView) {
    // Tracks the id being looked up so a missing view can be reported by name.
    int id = R.id.ic_left;
    // id always holds the id being searched, so if icLeft, icRight and icSun are found but
    // id_schedule_parent is not, the break leaves id on id_schedule_parent and the message names
    // it.
    missingId: {
      ImageView icLeft = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icLeft == null) {
        break missingId;
      }
      id = R.id.ic_right;
      ImageView icRight = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icRight == null) {
        break missingId;
      }
      id = R.id.ic_sun;
      ImageView icSun = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icSun == null) {
        break missingId;
      }
      id = R.id.id_schedule_parent;
      LinearLayout idScheduleParent =
          (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (idScheduleParent == null) {
        break missingId;
      }
      id = R.id.ll_task_container;
      ListView llTaskContainer = (ListView) ViewBindings.findChildViewById(rootView, id);
      if (llTaskContainer == null) {
        break missingId;
      }
      id = R.id.tv_empty;
      LinearLayout tvEmpty = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }
      id = R.id.tv_plan_title;
      TextView tvPlanTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvPlanTitle == null) {
        break missingId;
      }
      id = R.id.tv_week;
      ImageView tvWeek = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (tvWeek == null) {
        break missingId;
      }
      return new WidgetScheduleBinding(
          (LinearLayout) rootView,
          icLeft,
          icRight,
          icSun,
          idScheduleParent,
          llTaskContainer,
          tvEmpty,
          tvPlanTitle,
          tvWeek);
    }
    // Only a break reaches here; the numeric id is turned into its full package, type and entry
    // name for the exception text.
    String missingName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingName));
  }
}
