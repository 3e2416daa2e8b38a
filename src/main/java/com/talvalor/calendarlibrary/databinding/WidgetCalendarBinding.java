/*
 * Binds the widget_calendar layout: a LinearLayout root, which is also parentContent, holding
 * three ImageView buttons, a GridView, a ListView, a title LinearLayout and three text views. Both
 * inflate overloads end in bind, which resolves the nine child ids in a fixed order and throws a
 * NullPointerException naming the first that is absent. The resulting fields are final, so a
 * binding always refers to the views found when bind ran.
 */
package com.talvalor.calendarlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talvalor.calendarlibrary.R;

public final class WidgetCalendarBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final ImageView btnAddEvent;

    public final ImageView btnNextMonth;

    public final ImageView btnPrevMonth;

    public final GridView gvCalendar;

    public final ListView lvTodo;

    /**
     * Same object as rootView; bind assigns it by casting the root, not by looking up an id.
     */
    public final LinearLayout parentContent;

    public final LinearLayout titleContent;

    public final TextView tvMonth;

    public final TextView tvSelectedDate;

    public final TextView tvYear;

    private WidgetCalendarBinding(LinearLayout rootView, ImageView btnAddEvent,
            ImageView btnNextMonth, ImageView btnPrevMonth, GridView gvCalendar, ListView lvTodo,
            LinearLayout parentContent, LinearLayout titleContent, TextView tvMonth,
            TextView tvSelectedDate, TextView tvYear) {
        this.rootView = rootView;
        this.btnAddEvent = btnAddEvent;
        this.btnNextMonth = btnNextMonth;
        this.btnPrevMonth = btnPrevMonth;
        this.gvCalendar = gvCalendar;
        this.lvTodo = lvTodo;
        this.parentContent = parentContent;
        this.titleContent = titleContent;
        this.tvMonth = tvMonth;
        this.tvSelectedDate = tvSelectedDate;
        this.tvYear = tvYear;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static WidgetCalendarBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent, if given, only shapes layout parameters during inflation; the root is added to
     * it afterwards when attachToParent is true, which needs a non-null parent.
     */
    public static WidgetCalendarBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.widget_calendar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static WidgetCalendarBinding bind(View rootView) {
        // Each lookup records its id so a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.btn_add_event;
            ImageView btnAddEvent = ViewBindings.findChildViewById(rootView, id);
            if (btnAddEvent == null) {
                break missingId;
            }

            id = R.id.btn_next_month;
            ImageView btnNextMonth = ViewBindings.findChildViewById(rootView, id);
            if (btnNextMonth == null) {
                break missingId;
            }

            id = R.id.btn_prev_month;
            ImageView btnPrevMonth = ViewBindings.findChildViewById(rootView, id);
            if (btnPrevMonth == null) {
                break missingId;
            }

            // The lookup's generic return type takes the variable's type, so a view with this id
            // that is not a GridView throws ClassCastException here; the same holds for the
            // ListView below.
            id = R.id.gv_calendar;
            GridView gvCalendar = ViewBindings.findChildViewById(rootView, id);
            if (gvCalendar == null) {
                break missingId;
            }

            id = R.id.lv_todo;
            ListView lvTodo = ViewBindings.findChildViewById(rootView, id);
            if (lvTodo == null) {
                break missingId;
            }

            // Placed mid-sequence, this cast runs only after the five lookups above succeed, so a
            // missing button, grid or list is reported before a root of the wrong type fails with
            // ClassCastException.
            LinearLayout parentContent = (LinearLayout) rootView;

            // Example of ordering: if title_content and tv_year were both missing, the message
            // names title_content, since the throw happens at the first null.
            id = R.id.title_content;
            LinearLayout titleContent = ViewBindings.findChildViewById(rootView, id);
            if (titleContent == null) {
                break missingId;
            }

            id = R.id.tv_month;
            TextView tvMonth = ViewBindings.findChildViewById(rootView, id);
            if (tvMonth == null) {
                break missingId;
            }

            id = R.id.tv_selected_date;
            TextView tvSelectedDate = ViewBindings.findChildViewById(rootView, id);
            if (tvSelectedDate == null) {
                break missingId;
            }

            id = R.id.tv_year;
            TextView tvYear = ViewBindings.findChildViewById(rootView, id);
            if (tvYear == null) {
                break missingId;
            }

            return new WidgetCalendarBinding((LinearLayout) rootView, btnAddEvent, btnNextMonth,
                    btnPrevMonth, gvCalendar, lvTodo, parentContent, titleContent, tvMonth,
                    tvSelectedDate, tvYear);
        }
        // id still holds the value set before the failed lookup; getResourceName expands it to the
        // resource's full name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
