/*
 * Gives typed, final references to the two required child views of the item_matter layout, an
 * ImageView and a TextView under a LinearLayout root. Both inflate overloads inflate the layout
 * and pass its root to bind, which can also be called on a view inflated elsewhere.
 */
package com.lanretro.matter.databinding;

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

import com.lanretro.matter.R;

public final class ItemMatterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivMatterCheck;

  @NonNull
  public final TextView tvMatterTitle;

  private ItemMatterBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivMatterCheck,
      @NonNull TextView tvMatterTitle) {
    this.rootView = rootView;
    this.ivMatterCheck = ivMatterCheck;
    this.tvMatterTitle = tvMatterTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMatterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMatterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching. With attachToParent true, parent must be non-null or addView
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.item_matter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMatterBinding bind(@NonNull View rootView) {
    int id;
    // iv_matter_check is checked before tv_matter_title. If both are absent, the exception names
    // iv_matter_check, because the break leaves id at the first failed lookup.
    missingId: {
      id = R.id.iv_matter_check;
      ImageView ivMatterCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivMatterCheck == null) {
        break missingId;
      }

      id = R.id.tv_matter_title;
      TextView tvMatterTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMatterTitle == null) {
        break missingId;
      }

      return new ItemMatterBinding((LinearLayout) rootView, ivMatterCheck, tvMatterTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
