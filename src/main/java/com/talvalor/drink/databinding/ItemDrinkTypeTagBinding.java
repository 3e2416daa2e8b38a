/*
 * Binds the drink-type tag layout, whose root is itself a single TextView, so bind needs no child
 * lookup and tvTypeTag and getRoot() return the same view.
 */
package com.talvalor.drink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talvalor.drink.R;

public final class ItemDrinkTypeTagBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView tvTypeTag;

  private ItemDrinkTypeTagBinding(@NonNull TextView rootView, @NonNull TextView tvTypeTag) {
    this.rootView = rootView;
    this.tvTypeTag = tvTypeTag;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDrinkTypeTagBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDrinkTypeTagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_drink_type_tag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDrinkTypeTagBinding bind(@NonNull View rootView) {
    // @NonNull is only an annotation and is not enforced at runtime, so a null root is rejected
    // here with a named message instead of failing at the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException when the layout root is not a TextView.
    TextView tvTypeTag = (TextView) rootView;

    return new ItemDrinkTypeTagBinding((TextView) rootView, tvTypeTag);
  }
}
