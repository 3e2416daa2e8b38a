/*
 * Binds the item_todo layout, exposing its LinearLayout root twice, as rootView and itemTodoRoot,
 * along with two text views and an ImageView found by id. bind checks the content, date and point
 * ids in that order and throws a NullPointerException naming the first one that is absent.
 */
package com.talvalor.calendarlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talvalor.calendarlibrary.R;

public final class ItemTodoBinding implements ViewBinding {
    private final LinearLayout rootView;

    /**
     * Same object as rootView, taken by casting the root in bind rather than by looking up an id.
     */
    public final LinearLayout itemTodoRoot;

    public final TextView tvTodoContent;

    public final TextView tvTodoDate;

    public final ImageView tvTodoPoint;

    private ItemTodoBinding(LinearLayout rootView, LinearLayout itemTodoRoot,
            TextView tvTodoContent, TextView tvTodoDate, ImageView tvTodoPoint) {
        this.rootView = rootView;
        this.itemTodoRoot = itemTodoRoot;
        this.tvTodoContent = tvTodoContent;
        this.tvTodoDate = tvTodoDate;
        this.tvTodoPoint = tvTodoPoint;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ItemTodoBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates unattached and adds the root to parent only when attachToParent is true; in that
     * case a null parent throws at addView.
     */
    public static ItemTodoBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_todo, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemTodoBinding bind(View rootView) {
        // Each lookup records its id so a missing view can be reported by name.
        int id;
        missingId: {
            LinearLayout itemTodoRoot = (LinearLayout) rootView;

            id = R.id.tv_todo_content;
            TextView tvTodoContent = ViewBindings.findChildViewById(rootView, id);
            if (tvTodoContent == null) {
                break missingId;
            }

            id = R.id.tv_todo_date;
            TextView tvTodoDate = ViewBindings.findChildViewById(rootView, id);
            if (tvTodoDate == null) {
                break missingId;
            }

            id = R.id.tv_todo_point;
            // Looked up as an ImageView, unlike the two text lookups before it; a view of another
            // type under this id throws ClassCastException at this assignment.
            ImageView tvTodoPoint = ViewBindings.findChildViewById(rootView, id);
            if (tvTodoPoint == null) {
                break missingId;
            }

            return new ItemTodoBinding((LinearLayout) rootView, itemTodoRoot, tvTodoContent,
                    tvTodoDate, tvTodoPoint);
        }
        // Reached only by a break, with id left at the value of the lookup that returned null, so
        // the message names that view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
