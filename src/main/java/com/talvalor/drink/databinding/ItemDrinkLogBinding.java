/*
 * Binds one drink-log row layout, giving typed access to its icon and to its capacity, time and
 * type text views. Both inflate overloads create the row and pass it to bind. bind looks up each
 * child by ID and builds the binding only when all four are found, otherwise throwing with the
 * name of the missing view.
 */
package com.talvalor.drink.databinding;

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

import com.talvalor.drink.R;

public final class ItemDrinkLogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivDrinkIcon;

  @NonNull
  public final TextView tvDrinkCapacity;

  @NonNull
  public final TextView tvDrinkTime;

  @NonNull
  public final TextView tvDrinkType;

  private ItemDrinkLogBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivDrinkIcon,
      @NonNull TextView tvDrinkCapacity, @NonNull TextView tvDrinkTime,
      @NonNull TextView tvDrinkType) {
    this.rootView = rootView;
    this.ivDrinkIcon = ivDrinkIcon;
    this.tvDrinkCapacity = tvDrinkCapacity;
    this.tvDrinkTime = tvDrinkTime;
    this.tvDrinkType = tvDrinkType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDrinkLogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDrinkLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view the row itself; a true
    // attachToParent then adds it to parent, which must be non-null.
    View root = inflater.inflate(R.layout.item_drink_log, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDrinkLogBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    // Each failed lookup breaks out with id still set to the missing view, so only the first
    // absent view, in this order, is reported.
    missingId: {
      id = R.id.iv_drink_icon;
      ImageView ivDrinkIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivDrinkIcon == null) {
        break missingId;
      }

      id = R.id.tv_drink_capacity;
      TextView tvDrinkCapacity = ViewBindings.findChildViewById(rootView, id);
      if (tvDrinkCapacity == null) {
        break missingId;
      }

      id = R.id.tv_drink_time;
      TextView tvDrinkTime = ViewBindings.findChildViewById(rootView, id);
      if (tvDrinkTime == null) {
        break missingId;
      }

      id = R.id.tv_drink_type;
      TextView tvDrinkType = ViewBindings.findChildViewById(rootView, id);
      if (tvDrinkType == null) {
        break missingId;
      }

      // Throws ClassCastException if the row layout's root is not a LinearLayout.
      return new ItemDrinkLogBinding((LinearLayout) rootView, ivDrinkIcon, tvDrinkCapacity,
          tvDrinkTime, tvDrinkType);
    }
    // Converts the failed id into its resource name, so the exception message names the view
    // rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
