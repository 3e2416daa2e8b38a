/*
 * Binds the drink widget layout to typed fields for its add button, cup icon, log list, progress
 * bar and amount, percent and target texts. Both inflate overloads inflate the layout and pass it
 * to bind, which resolves each child by ID in a fixed order and builds the binding only when every
 * one is present. drinkRoot is not looked up; it is the root view itself, so drinkRoot and
 * getRoot() return the same LinearLayout.
 */
package com.talvalor.drink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talvalor.drink.R;

public final class WidgetDrinkBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnAddDrink;

  /**
   * Same object as rootView: bind fills it by casting the root, not by a child lookup.
   */
  @NonNull
  public final LinearLayout drinkRoot;

  @NonNull
  public final ImageView ivCupIcon;

  @NonNull
  public final ListView lvDrinkLogs;

  @NonNull
  public final ProgressBar pbDrinkProgress;

  @NonNull
  public final TextView tvDrinkAmount;

  @NonNull
  public final TextView tvDrinkPercent;

  @NonNull
  public final TextView tvDrinkTarget;

  private WidgetDrinkBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnAddDrink,
      @NonNull LinearLayout drinkRoot, @NonNull ImageView ivCupIcon,
      @NonNull ListView lvDrinkLogs, @NonNull ProgressBar pbDrinkProgress,
      @NonNull TextView tvDrinkAmount, @NonNull TextView tvDrinkPercent,
      @NonNull TextView tvDrinkTarget) {
    this.rootView = rootView;
    this.btnAddDrink = btnAddDrink;
    this.drinkRoot = drinkRoot;
    this.ivCupIcon = ivCupIcon;
    this.lvDrinkLogs = lvDrinkLogs;
    this.pbDrinkProgress = pbDrinkProgress;
    this.tvDrinkAmount = tvDrinkAmount;
    this.tvDrinkPercent = tvDrinkPercent;
    this.tvDrinkTarget = tvDrinkTarget;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetDrinkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetDrinkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached, so root is the widget layout's own root; when attachToParent is
    // true it is added on the next line, which requires a non-null parent.
    View root = inflater.inflate(R.layout.widget_drink, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetDrinkBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    // id is updated before each lookup, so a break leaves it holding the ID of the first missing
    // view in this order.
    missingId: {
      id = R.id.btn_add_drink;
      ImageView btnAddDrink = ViewBindings.findChildViewById(rootView, id);
      if (btnAddDrink == null) {
        break missingId;
      }

      // The cast comes after the add-button lookup, so a root that is not a LinearLayout and also
      // lacks btn_add_drink reports the missing ID rather than a ClassCastException.
      LinearLayout drinkRoot = (LinearLayout) rootView;

      id = R.id.iv_cup_icon;
      ImageView ivCupIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivCupIcon == null) {
        break missingId;
      }

      id = R.id.lv_drink_logs;
      ListView lvDrinkLogs = ViewBindings.findChildViewById(rootView, id);
      if (lvDrinkLogs == null) {
        break missingId;
      }

      id = R.id.pb_drink_progress;
      ProgressBar pbDrinkProgress = ViewBindings.findChildViewById(rootView, id);
      if (pbDrinkProgress == null) {
        break missingId;
      }

      id = R.id.tv_drink_amount;
      TextView tvDrinkAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvDrinkAmount == null) {
        break missingId;
      }

      id = R.id.tv_drink_percent;
      TextView tvDrinkPercent = ViewBindings.findChildViewById(rootView, id);
      if (tvDrinkPercent == null) {
        break missingId;
      }

      id = R.id.tv_drink_target;
      TextView tvDrinkTarget = ViewBindings.findChildViewById(rootView, id);
      if (tvDrinkTarget == null) {
        break missingId;
      }

      // rootView has already passed the same cast for drinkRoot, so this cast cannot fail here.
      return new WidgetDrinkBinding((LinearLayout) rootView, btnAddDrink, drinkRoot, ivCupIcon,
          lvDrinkLogs, pbDrinkProgress, tvDrinkAmount, tvDrinkPercent, tvDrinkTarget);
    }
    // Reached only through a break; the resource name of the failed id goes into the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
