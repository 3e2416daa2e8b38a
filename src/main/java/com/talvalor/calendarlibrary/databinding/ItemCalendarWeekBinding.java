/*
 * Binds the item_calendar_week layout: a FrameLayout root that doubles as dayContainer, an event
 * container, eight numbered event_week text views plus event_week_more, an ImageView, and lunar
 * and solar text views. Both inflate overloads funnel into bind, which resolves the thirteen child
 * ids one after another and builds the binding only if each is found. A missing child ends the
 * search at once with a NullPointerException naming its id, so later ids are not checked.
 */
package com.talvalor.calendarlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talvalor.calendarlibrary.R;

public final class ItemCalendarWeekBinding implements ViewBinding {
    private final FrameLayout rootView;

    /**
     * Refers to the same view as rootView; bind fills it from the root itself, with no id lookup.
     */
    public final FrameLayout dayContainer;

    public final LinearLayout eventContainer;

    /**
     * eventWeek1 through eventWeek8 and eventWeekMore are each bound to their own id, and every
     * one of them is required.
     */
    public final TextView eventWeek1;

    public final TextView eventWeek2;

    public final TextView eventWeek3;

    public final TextView eventWeek4;

    public final TextView eventWeek5;

    public final TextView eventWeek6;

    public final TextView eventWeek7;

    public final TextView eventWeek8;

    public final TextView eventWeekMore;

    public final ImageView ivTodayBg;

    public final TextView tvLunar;

    public final TextView tvSolar;

    private ItemCalendarWeekBinding(FrameLayout rootView, FrameLayout dayContainer,
            LinearLayout eventContainer, TextView eventWeek1, TextView eventWeek2,
            TextView eventWeek3, TextView eventWeek4, TextView eventWeek5, TextView eventWeek6,
            TextView eventWeek7, TextView eventWeek8, TextView eventWeekMore, ImageView ivTodayBg,
            TextView tvLunar, TextView tvSolar) {
        this.rootView = rootView;
        this.dayContainer = dayContainer;
        this.eventContainer = eventContainer;
        this.eventWeek1 = eventWeek1;
        this.eventWeek2 = eventWeek2;
        this.eventWeek3 = eventWeek3;
        this.eventWeek4 = eventWeek4;
        this.eventWeek5 = eventWeek5;
        this.eventWeek6 = eventWeek6;
        this.eventWeek7 = eventWeek7;
        this.eventWeek8 = eventWeek8;
        this.eventWeekMore = eventWeekMore;
        this.ivTodayBg = ivTodayBg;
        this.tvLunar = tvLunar;
        this.tvSolar = tvSolar;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Passes a null parent, so the inflated root gets no layout parameters from a parent and is
     * not attached anywhere.
     */
    public static ItemCalendarWeekBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemCalendarWeekBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Attach is always false at inflate time; when attachToParent is true the root is added to
        // parent just below, so parent must then be non-null.
        View root = inflater.inflate(R.layout.item_calendar_week, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemCalendarWeekBinding bind(View rootView) {
        // Each lookup records its id so a missing view can be reported by name.
        int id;
        missingId: {
            // The cast runs first and is not guarded, so passing a view that is not a FrameLayout
            // fails with ClassCastException instead of the missing-view error.
            FrameLayout dayContainer = (FrameLayout) rootView;

            id = R.id.event_container;
            LinearLayout eventContainer = ViewBindings.findChildViewById(rootView, id);
            if (eventContainer == null) {
                break missingId;
            }

            // Numbered slots are checked in ascending order; if event_week_3 and event_week_6 were
            // both absent, the message names event_week_3.
            id = R.id.event_week_1;
            TextView eventWeek1 = ViewBindings.findChildViewById(rootView, id);
            if (eventWeek1 == null) {
                break missingId;
            }

            id = R.id.event_week_2;
            TextView eventWeek2 = ViewBindings.findChildViewById(rootView, id);
            if (eventWeek2 == null) {
                break missingId;
            }

            id = R.id.event_week_3;
            TextView eventWeek3 = ViewBindings.findChildViewById(rootView, id);
            if (eventWeek3 == null) {
                break missingId;
            }

            id = R.id.event_week_4;
            TextView eventWeek4 = ViewBindings.findChildViewById(rootView, id);
            if (eventWeek4 == null) {
                break missingId;
            }

            id = R.id.event_week_5;
            TextView eventWeek5 = ViewBindings.findChildViewById(rootView, id);
            if (eventWeek5 == null) {
                break missingId;
            }

            id = R.id.event_week_6;
            TextView eventWeek6 = ViewBindings.findChildViewById(rootView, id);
            if (eventWeek6 == null) {
                break missingId;
            }

            id = R.id.event_week_7;
            TextView eventWeek7 = ViewBindings.findChildViewById(rootView, id);
            if (eventWeek7 == null) {
                break missingId;
            }

            id = R.id.event_week_8;
            TextView eventWeek8 = ViewBindings.findChildViewById(rootView, id);
            if (eventWeek8 == null) {
                break missingId;
            }

            id = R.id.event_week_more;
            TextView eventWeekMore = ViewBindings.findChildViewById(rootView, id);
            if (eventWeekMore == null) {
                break missingId;
            }

            id = R.id.iv_today_bg;
            // The generic lookup takes ImageView from the target variable, so a view with this id
            // of another type throws ClassCastException at this assignment.
            ImageView ivTodayBg = ViewBindings.findChildViewById(rootView, id);
            if (ivTodayBg == null) {
                break missingId;
            }

            id = R.id.tv_lunar;
            TextView tvLunar = ViewBindings.findChildViewById(rootView, id);
            if (tvLunar == null) {
                break missingId;
            }

            id = R.id.tv_solar;
            TextView tvSolar = ViewBindings.findChildViewById(rootView, id);
            if (tvSolar == null) {
                break missingId;
            }

            // Reached only after all thirteen lookups returned non-null views; the cast of
            // rootView here repeats the one made for dayContainer.
            return new ItemCalendarWeekBinding((FrameLayout) rootView, dayContainer, eventContainer,
                    eventWeek1, eventWeek2, eventWeek3, eventWeek4, eventWeek5, eventWeek6,
                    eventWeek7, eventWeek8, eventWeekMore, ivTodayBg, tvLunar, tvSolar);
        }
        // id holds the last id tried, which is the one whose lookup returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
