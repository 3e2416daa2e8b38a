/*
 * Gives typed access to the views of one inflated widget_event layout: the root as eventRoot, plus
 * a ListView and three TextViews. inflate builds the tree and passes it to bind, which checks four
 * child IDs in order and throws, naming the first one missing. The root needs no lookup because it
 * is itself eventRoot.
 */
package com.talvalor.event.databinding;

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

import com.talvalor.event.R;

public final class WidgetEventBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout eventRoot;

  @NonNull
  public final ListView lvEvent;

  @NonNull
  public final TextView tvEventEmpty;

  @NonNull
  public final TextView tvEventLoading;

  @NonNull
  public final TextView tvEventTitle;

  private WidgetEventBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout eventRoot,
      @NonNull ListView lvEvent, @NonNull TextView tvEventEmpty, @NonNull TextView tvEventLoading,
      @NonNull TextView tvEventTitle) {
    this.rootView = rootView;
    this.eventRoot = eventRoot;
    this.lvEvent = lvEvent;
    this.tvEventEmpty = tvEventEmpty;
    this.tvEventLoading = tvEventLoading;
    this.tvEventTitle = tvEventTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetEventBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, leaving the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the returned view is the widget root, not the parent.
    View root = inflater.inflate(R.layout.widget_event, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetEventBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // The root view is used directly as eventRoot, so eventRoot and getRoot() return the same
      // object. The cast throws ClassCastException if the root is not a LinearLayout.
      LinearLayout eventRoot = (LinearLayout) rootView;

      // Setting id before each lookup lets the error path report exactly which view was missing.
      id = R.id.lv_event;
      ListView lvEvent = ViewBindings.findChildViewById(rootView, id);
      if (lvEvent == null) {
        break missingId;
      }

      id = R.id.tv_event_empty;
      TextView tvEventEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEventEmpty == null) {
        break missingId;
      }

      id = R.id.tv_event_loading;
      TextView tvEventLoading = ViewBindings.findChildViewById(rootView, id);
      if (tvEventLoading == null) {
        break missingId;
      }

      id = R.id.tv_event_title;
      TextView tvEventTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEventTitle == null) {
        break missingId;
      }

      // The same view is passed twice because the root and eventRoot are one object.
      return new WidgetEventBinding(eventRoot, eventRoot, lvEvent, tvEventEmpty, tvEventLoading,
          tvEventTitle);
    }
    // For example, if tv_event_loading is absent, the first two lookups pass, the third breaks out
    // with id equal to R.id.tv_event_loading, and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
