/*
 * Holds typed references to one schedule list row: a status image, three text labels and the row
 * root. bind casts the root first, then looks up the four children by id, throwing a
 * NullPointerException naming the first one absent; inflate creates the row and forwards it to
 * bind.
 */
package com.liu.schedule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.liu.schedule.R;

/** Binding for {@code widget_schedule_item.xml}. */
public final class WidgetScheduleItemBinding implements ViewBinding {
  private final LinearLayout rootView;

  /**
   * Same object as the root returned by getRoot, since bind passes the cast root for both.
   */
  public final LinearLayout itemRoot;
  public final ImageView ivStatus;
  public final TextView tvRightInfo;
  public final TextView tvSubInfo;
  public final TextView tvTaskName;

  private WidgetScheduleItemBinding(
      LinearLayout rootView,
      LinearLayout itemRoot,
      ImageView ivStatus,
      TextView tvRightInfo,
      TextView tvSubInfo,
      TextView tvTaskName) {
    this.rootView = rootView;
    this.itemRoot = itemRoot;
    this.ivStatus = ivStatus;
    this.tvRightInfo = tvRightInfo;
    this.tvSubInfo = tvSubInfo;
    this.tvTaskName = tvTaskName;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static WidgetScheduleItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static WidgetScheduleItemBinding inflate(
      LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflated detached; addView runs only when attachToParent is true, requiring a non-null
    // parent then.
    View view = inflater.inflate(R.layout.widget_schedule_item, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  public static WidgetScheduleItemBinding bind(View rootView) {
    // Done before the labeled block, so a root that is not a LinearLayout throws
    // ClassCastException before any lookup and is not reported as a missing view.
    LinearLayout itemRoot = (LinearLayout) rootView;
    // Tracks the id being looked up so a missing view can be reported by name.
    int id = R.id.iv_status;
    // Each lookup is preceded by setting id, so e.g. a missing tv_sub_info leaves id at
    // R.id.tv_sub_info and the message names that view.
    missingId: {
      ImageView ivStatus = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivStatus == null) {
        break missingId;
      }
      id = R.id.tv_right_info;
      TextView tvRightInfo = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvRightInfo == null) {
        break missingId;
      }
      id = R.id.tv_sub_info;
      TextView tvSubInfo = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSubInfo == null) {
        break missingId;
      }
      id = R.id.tv_task_name;
      TextView tvTaskName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTaskName == null) {
        break missingId;
      }
      return new WidgetScheduleItemBinding(
          itemRoot, itemRoot, ivStatus, tvRightInfo, tvSubInfo, tvTaskName);
    }
    String missingName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingName));
  }
}
