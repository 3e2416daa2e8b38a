/*
 * Gives typed, final references to the views of the activity_matter_add layout. Both inflate
 * overloads inflate that layout and hand its root to bind, which finds eight required child views
 * by ID in a fixed order and throws on the first one that is absent. A binding can also be made
 * from an already inflated root by calling bind directly, and getRoot returns that same root.
 */
package com.lanretro.matter.databinding;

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

import com.lanretro.matter.R;

public final class ActivityMatterAddBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnSave;

  @NonNull
  public final TextView btnType1;

  @NonNull
  public final TextView btnType2;

  @NonNull
  public final TextView btnType3;

  @NonNull
  public final TextView btnType4;

  @NonNull
  public final EditText etMatterTitle;

  @NonNull
  public final TextView tvMatterDate;

  private ActivityMatterAddBinding(@NonNull LinearLayout rootView, @NonNull TextView btnCancel,
      @NonNull TextView btnSave, @NonNull TextView btnType1, @NonNull TextView btnType2,
      @NonNull TextView btnType3, @NonNull TextView btnType4, @NonNull EditText etMatterTitle,
      @NonNull TextView tvMatterDate) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnSave = btnSave;
    this.btnType1 = btnType1;
    this.btnType2 = btnType2;
    this.btnType3 = btnType3;
    this.btnType4 = btnType4;
    this.etMatterTitle = etMatterTitle;
    this.tvMatterDate = tvMatterDate;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMatterAddBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no parent layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMatterAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater use parent only for layout params, and the next step does
    // the attaching. When attachToParent is true, parent must be non-null or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_matter_add, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMatterAddBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a null result breaks out with id still holding that view's
    // ID. Views are checked from btn_cancel through tv_matter_date, and only the first missing one
    // is reported.
    missingId: {
      id = R.id.btn_cancel;
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_save;
      TextView btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.btn_type_1;
      TextView btnType1 = ViewBindings.findChildViewById(rootView, id);
      if (btnType1 == null) {
        break missingId;
      }

      id = R.id.btn_type_2;
      TextView btnType2 = ViewBindings.findChildViewById(rootView, id);
      if (btnType2 == null) {
        break missingId;
      }

      id = R.id.btn_type_3;
      TextView btnType3 = ViewBindings.findChildViewById(rootView, id);
      if (btnType3 == null) {
        break missingId;
      }

      id = R.id.btn_type_4;
      TextView btnType4 = ViewBindings.findChildViewById(rootView, id);
      if (btnType4 == null) {
        break missingId;
      }

      id = R.id.et_matter_title;
      EditText etMatterTitle = ViewBindings.findChildViewById(rootView, id);
      if (etMatterTitle == null) {
        break missingId;
      }

      id = R.id.tv_matter_date;
      TextView tvMatterDate = ViewBindings.findChildViewById(rootView, id);
      if (tvMatterDate == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded; the cast throws ClassCastException if the
      // root is not a LinearLayout.
      return new ActivityMatterAddBinding((LinearLayout) rootView, btnCancel, btnSave, btnType1,
          btnType2, btnType3, btnType4, etMatterTitle, tvMatterDate);
    }
    // Example: with btn_save absent, id is R.id.btn_save and the message ends with its resource
    // name, in package:id/btn_save form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
