/*
 * Gives typed access to the views of one inflated item_event layout: the root LinearLayout and six
 * child views. Both inflate overloads end in bind, which looks up each child by ID in a fixed
 * order and either builds the binding or throws, naming the first ID it could not find.
 */
package com.talvalor.event.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talvalor.event.R;

public final class ItemEventBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout flEventDays;

  @NonNull
  public final ImageView ivEventBg;

  @NonNull
  public final TextView tvEventDate;

  @NonNull
  public final TextView tvEventDaysNum;

  @NonNull
  public final TextView tvEventDaysUnit;

  @NonNull
  public final TextView tvEventName;

  private ItemEventBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout flEventDays,
      @NonNull ImageView ivEventBg, @NonNull TextView tvEventDate, @NonNull TextView tvEventDaysNum,
      @NonNull TextView tvEventDaysUnit, @NonNull TextView tvEventName) {
    this.rootView = rootView;
    this.flEventDays = flEventDays;
    this.ivEventBg = ivEventBg;
    this.tvEventDate = tvEventDate;
    this.tvEventDaysNum = tvEventDaysNum;
    this.tvEventDaysUnit = tvEventDaysUnit;
    this.tvEventName = tvEventName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the view that bind received, which is the item root itself and never a parent it was
    // added to.
    return rootView;
  }

  @NonNull
  public static ItemEventBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the inflated view is not attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false so the call returns the item root itself rather than the
    // parent; attaching, if asked for, happens on the next lines.
    View root = inflater.inflate(R.layout.item_event, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must not be null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEventBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup stores its ID in id before searching. When a lookup returns null, the break
    // therefore leaves id holding that missing view's ID for the error below.
    missingId: {
      id = R.id.fl_event_days;
      LinearLayout flEventDays = ViewBindings.findChildViewById(rootView, id);
      if (flEventDays == null) {
        break missingId;
      }

      id = R.id.iv_event_bg;
      ImageView ivEventBg = ViewBindings.findChildViewById(rootView, id);
      if (ivEventBg == null) {
        break missingId;
      }

      id = R.id.tv_event_date;
      TextView tvEventDate = ViewBindings.findChildViewById(rootView, id);
      if (tvEventDate == null) {
        break missingId;
      }

      id = R.id.tv_event_days_num;
      TextView tvEventDaysNum = ViewBindings.findChildViewById(rootView, id);
      if (tvEventDaysNum == null) {
        break missingId;
      }

      id = R.id.tv_event_days_unit;
      TextView tvEventDaysUnit = ViewBindings.findChildViewById(rootView, id);
      if (tvEventDaysUnit == null) {
        break missingId;
      }

      id = R.id.tv_event_name;
      TextView tvEventName = ViewBindings.findChildViewById(rootView, id);
      if (tvEventName == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed; the cast throws ClassCastException if the
      // layout root is not a LinearLayout.
      return new ItemEventBinding((LinearLayout) rootView, flEventDays, ivEventBg, tvEventDate,
          tvEventDaysNum, tvEventDaysUnit, tvEventName);
    }
    // For example, if tv_event_name is absent, the first five lookups pass and the message names
    // the tv_event_name resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
