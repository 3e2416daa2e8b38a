/*
 * Binds the add-drink layout to typed fields, giving callers its cancel, save and four
 * quick-amount buttons, the capacity input, the type list and the placeholder text without
 * repeated lookups. Both inflate overloads inflate the layout and end in bind; a caller that
 * already has an inflated root can call bind directly. bind resolves every child by ID before
 * building the object, so a constructed binding always holds all nine child views plus the root,
 * and a layout missing any of them fails at bind time rather than on later use.
 */
package com.talvalor.drink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talvalor.drink.R;

/**
 * Every field is final and set once by the private constructor, so the bound views cannot be
 * replaced after bind returns.
 */
public final class ActivityAddDrinkBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnQuick100;

  @NonNull
  public final TextView btnQuick200;

  @NonNull
  public final TextView btnQuick300;

  @NonNull
  public final TextView btnQuick500;

  @NonNull
  public final TextView btnSave;

  @NonNull
  public final EditText etCapacity;

  @NonNull
  public final LinearLayout llDrinkTypes;

  @NonNull
  public final TextView tvTypePlaceholder;

  private ActivityAddDrinkBinding(@NonNull LinearLayout rootView, @NonNull TextView btnCancel,
      @NonNull TextView btnQuick100, @NonNull TextView btnQuick200, @NonNull TextView btnQuick300,
      @NonNull TextView btnQuick500, @NonNull TextView btnSave, @NonNull EditText etCapacity,
      @NonNull LinearLayout llDrinkTypes, @NonNull TextView tvTypePlaceholder) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnQuick100 = btnQuick100;
    this.btnQuick200 = btnQuick200;
    this.btnQuick300 = btnQuick300;
    this.btnQuick500 = btnQuick500;
    this.btnSave = btnSave;
    this.etCapacity = etCapacity;
    this.llDrinkTypes = llDrinkTypes;
    this.tvTypePlaceholder = tvTypePlaceholder;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAddDrinkBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the root's XML layout params are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddDrinkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached, so root is the layout's own root view rather than
    // parent; when attachToParent is true it is added on the next line, which requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_add_drink, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAddDrinkBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    // id is set before each lookup, so when a break leaves this block it still holds the ID that
    // was not found. The order of the lookups decides which view is reported when several are
    // missing.
    missingId: {
      id = R.id.btn_cancel;
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_quick_100;
      TextView btnQuick100 = ViewBindings.findChildViewById(rootView, id);
      if (btnQuick100 == null) {
        break missingId;
      }

      id = R.id.btn_quick_200;
      TextView btnQuick200 = ViewBindings.findChildViewById(rootView, id);
      if (btnQuick200 == null) {
        break missingId;
      }

      id = R.id.btn_quick_300;
      TextView btnQuick300 = ViewBindings.findChildViewById(rootView, id);
      if (btnQuick300 == null) {
        break missingId;
      }

      id = R.id.btn_quick_500;
      TextView btnQuick500 = ViewBindings.findChildViewById(rootView, id);
      if (btnQuick500 == null) {
        break missingId;
      }

      id = R.id.btn_save;
      TextView btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.et_capacity;
      EditText etCapacity = ViewBindings.findChildViewById(rootView, id);
      if (etCapacity == null) {
        break missingId;
      }

      id = R.id.ll_drink_types;
      LinearLayout llDrinkTypes = ViewBindings.findChildViewById(rootView, id);
      if (llDrinkTypes == null) {
        break missingId;
      }

      id = R.id.tv_type_placeholder;
      TextView tvTypePlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (tvTypePlaceholder == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root type throws
      // ClassCastException here, after all the child lookups have succeeded.
      return new ActivityAddDrinkBinding((LinearLayout) rootView, btnCancel, btnQuick100,
          btnQuick200, btnQuick300, btnQuick500, btnSave, etCapacity, llDrinkTypes,
          tvTypePlaceholder);
    }
    // Reached only through a break. getResourceName turns the numeric id into its qualified
    // resource name, so a layout without the save button reports btn_save's name instead of a bare
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
