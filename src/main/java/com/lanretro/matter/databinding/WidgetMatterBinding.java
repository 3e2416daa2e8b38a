/*
 * Gives typed, final references to the views of the widget_matter layout: sixteen child views,
 * four each of btn_add, lv_matter, matter_title and tv_count, suffixed 1 to 4. Both inflate
 * overloads inflate the layout and pass its root to bind, which looks up those sixteen views by ID
 * in a fixed order and throws on the first one that is absent. matterRoot is the root view itself,
 * so it and getRoot refer to the same LinearLayout.
 */
package com.lanretro.matter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretro.matter.R;

public final class WidgetMatterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnAdd1;

  @NonNull
  public final TextView btnAdd2;

  @NonNull
  public final TextView btnAdd3;

  @NonNull
  public final TextView btnAdd4;

  @NonNull
  public final ListView lvMatter1;

  @NonNull
  public final ListView lvMatter2;

  @NonNull
  public final ListView lvMatter3;

  @NonNull
  public final ListView lvMatter4;

  /**
   * Same object as rootView. It is taken from the root rather than looked up, so it can never be
   * the missing view that bind reports.
   */
  @NonNull
  public final LinearLayout matterRoot;

  @NonNull
  public final TextView matterTitle1;

  @NonNull
  public final TextView matterTitle2;

  @NonNull
  public final TextView matterTitle3;

  @NonNull
  public final TextView matterTitle4;

  @NonNull
  public final TextView tvCount1;

  @NonNull
  public final TextView tvCount2;

  @NonNull
  public final TextView tvCount3;

  @NonNull
  public final TextView tvCount4;

  private WidgetMatterBinding(@NonNull LinearLayout rootView, @NonNull TextView btnAdd1,
      @NonNull TextView btnAdd2, @NonNull TextView btnAdd3, @NonNull TextView btnAdd4,
      @NonNull ListView lvMatter1, @NonNull ListView lvMatter2, @NonNull ListView lvMatter3,
      @NonNull ListView lvMatter4, @NonNull LinearLayout matterRoot,
      @NonNull TextView matterTitle1, @NonNull TextView matterTitle2,
      @NonNull TextView matterTitle3, @NonNull TextView matterTitle4, @NonNull TextView tvCount1,
      @NonNull TextView tvCount2, @NonNull TextView tvCount3, @NonNull TextView tvCount4) {
    this.rootView = rootView;
    this.btnAdd1 = btnAdd1;
    this.btnAdd2 = btnAdd2;
    this.btnAdd3 = btnAdd3;
    this.btnAdd4 = btnAdd4;
    this.lvMatter1 = lvMatter1;
    this.lvMatter2 = lvMatter2;
    this.lvMatter3 = lvMatter3;
    this.lvMatter4 = lvMatter4;
    this.matterRoot = matterRoot;
    this.matterTitle1 = matterTitle1;
    this.matterTitle2 = matterTitle2;
    this.matterTitle3 = matterTitle3;
    this.matterTitle4 = matterTitle4;
    this.tvCount1 = tvCount1;
    this.tvCount2 = tvCount2;
    this.tvCount3 = tvCount3;
    this.tvCount4 = tvCount4;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetMatterBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no parent layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetMatterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater use parent only for layout params, and addView does the
    // attaching. With attachToParent true, parent must be non-null or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.widget_matter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetMatterBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so a null result breaks out with id naming that view.
    // The order is btn_add_1 to 4, lv_matter_1 to 4, matter_title_1 to 4, then tv_count_1 to 4.
    // For example, if lv_matter_2 and tv_count_3 are both absent, only lv_matter_2 is reported.
    missingId: {
      id = R.id.btn_add_1;
      TextView btnAdd1 = ViewBindings.findChildViewById(rootView, id);
      if (btnAdd1 == null) {
        break missingId;
      }

      id = R.id.btn_add_2;
      TextView btnAdd2 = ViewBindings.findChildViewById(rootView, id);
      if (btnAdd2 == null) {
        break missingId;
      }

      id = R.id.btn_add_3;
      TextView btnAdd3 = ViewBindings.findChildViewById(rootView, id);
      if (btnAdd3 == null) {
        break missingId;
      }

      id = R.id.btn_add_4;
      TextView btnAdd4 = ViewBindings.findChildViewById(rootView, id);
      if (btnAdd4 == null) {
        break missingId;
      }

      id = R.id.lv_matter_1;
      ListView lvMatter1 = ViewBindings.findChildViewById(rootView, id);
      if (lvMatter1 == null) {
        break missingId;
      }

      id = R.id.lv_matter_2;
      ListView lvMatter2 = ViewBindings.findChildViewById(rootView, id);
      if (lvMatter2 == null) {
        break missingId;
      }

      id = R.id.lv_matter_3;
      ListView lvMatter3 = ViewBindings.findChildViewById(rootView, id);
      if (lvMatter3 == null) {
        break missingId;
      }

      id = R.id.lv_matter_4;
      ListView lvMatter4 = ViewBindings.findChildViewById(rootView, id);
      if (lvMatter4 == null) {
        break missingId;
      }

      // The root is cast instead of searched for, because ViewBindings.findChildViewById only
      // searches the root's children and never matches the root itself. A root that is not a
      // LinearLayout throws ClassCastException here, before any title or count lookup.
      LinearLayout matterRoot = (LinearLayout) rootView;

      id = R.id.matter_title_1;
      TextView matterTitle1 = ViewBindings.findChildViewById(rootView, id);
      if (matterTitle1 == null) {
        break missingId;
      }

      id = R.id.matter_title_2;
      TextView matterTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (matterTitle2 == null) {
        break missingId;
      }

      id = R.id.matter_title_3;
      TextView matterTitle3 = ViewBindings.findChildViewById(rootView, id);
      if (matterTitle3 == null) {
        break missingId;
      }

      id = R.id.matter_title_4;
      TextView matterTitle4 = ViewBindings.findChildViewById(rootView, id);
      if (matterTitle4 == null) {
        break missingId;
      }

      id = R.id.tv_count_1;
      TextView tvCount1 = ViewBindings.findChildViewById(rootView, id);
      if (tvCount1 == null) {
        break missingId;
      }

      id = R.id.tv_count_2;
      TextView tvCount2 = ViewBindings.findChildViewById(rootView, id);
      if (tvCount2 == null) {
        break missingId;
      }

      id = R.id.tv_count_3;
      TextView tvCount3 = ViewBindings.findChildViewById(rootView, id);
      if (tvCount3 == null) {
        break missingId;
      }

      id = R.id.tv_count_4;
      TextView tvCount4 = ViewBindings.findChildViewById(rootView, id);
      if (tvCount4 == null) {
        break missingId;
      }

      // Reached only after all sixteen lookups succeed. The root is passed twice, once as rootView
      // and once as matterRoot.
      return new WidgetMatterBinding((LinearLayout) rootView, btnAdd1, btnAdd2, btnAdd3, btnAdd4,
          lvMatter1, lvMatter2, lvMatter3, lvMatter4, matterRoot, matterTitle1, matterTitle2,
          matterTitle3, matterTitle4, tvCount1, tvCount2, tvCount3, tvCount4);
    }
    // getResourceName turns the failed ID into a package:id/name string, so a missing tv_count_4
    // yields a message ending in id/tv_count_4. The NullPointerException means bind returns no
    // binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
