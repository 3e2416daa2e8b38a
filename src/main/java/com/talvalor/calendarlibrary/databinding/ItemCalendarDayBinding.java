/*
 * Binds the item_calendar_day layout, whose FrameLayout root is exposed both as the root and as
 * dayContainer, together with an event container and four text views. inflate creates the view and
 * hands it to bind; bind resolves each child by id in a fixed order and throws a
 * NullPointerException naming the first absent one.
 */
package com.talvalor.calendarlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talvalor.calendarlibrary.R;

public final class ItemCalendarDayBinding implements ViewBinding {
    private final FrameLayout rootView;

    /**
     * Same object as rootView; bind assigns it from a cast of the root rather than from an id
     * lookup.
     */
    public final FrameLayout dayContainer;

    public final LinearLayout eventContainer;

    public final TextView shiftName;

    public final TextView tvLunar;

    public final TextView tvRestMark;

    public final TextView tvRestWork;

    public final TextView tvSolar;

    private ItemCalendarDayBinding(FrameLayout rootView, FrameLayout dayContainer,
            LinearLayout eventContainer, TextView shiftName, TextView tvLunar, TextView tvRestMark,
            TextView tvRestWork, TextView tvSolar) {
        this.rootView = rootView;
        this.dayContainer = dayContainer;
        this.eventContainer = eventContainer;
        this.shiftName = shiftName;
        this.tvLunar = tvLunar;
        this.tvRestMark = tvRestMark;
        this.tvRestWork = tvRestWork;
        this.tvSolar = tvSolar;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static ItemCalendarDayBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent is passed to the inflater only for layout parameters, with attach forced off, and
     * the root is added afterwards; a true flag needs a non-null parent or addView throws.
     */
    public static ItemCalendarDayBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_calendar_day, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemCalendarDayBinding bind(View rootView) {
        // Each lookup records its id so a missing view can be reported by name.
        int id;
        missingId: {
            // Done before any lookup and without a null check, so a root that is not a FrameLayout
            // throws ClassCastException before any missing child can be reported.
            FrameLayout dayContainer = (FrameLayout) rootView;

            // Lookup order decides which id is named in the error; for example, if both tv_lunar
            // and tv_solar are absent, tv_lunar is reported because it is checked first.
            id = R.id.event_container;
            LinearLayout eventContainer = ViewBindings.findChildViewById(rootView, id);
            if (eventContainer == null) {
                break missingId;
            }

            id = R.id.shiftName;
            TextView shiftName = ViewBindings.findChildViewById(rootView, id);
            if (shiftName == null) {
                break missingId;
            }

            id = R.id.tv_lunar;
            TextView tvLunar = ViewBindings.findChildViewById(rootView, id);
            if (tvLunar == null) {
                break missingId;
            }

            id = R.id.tv_rest_mark;
            TextView tvRestMark = ViewBindings.findChildViewById(rootView, id);
            if (tvRestMark == null) {
                break missingId;
            }

            id = R.id.tv_rest_work;
            TextView tvRestWork = ViewBindings.findChildViewById(rootView, id);
            if (tvRestWork == null) {
                break missingId;
            }

            id = R.id.tv_solar;
            TextView tvSolar = ViewBindings.findChildViewById(rootView, id);
            if (tvSolar == null) {
                break missingId;
            }

            return new ItemCalendarDayBinding((FrameLayout) rootView, dayContainer, eventContainer,
                    shiftName, tvLunar, tvRestMark, tvRestWork, tvSolar);
        }
        // Reached only through a break; id still holds the value set just before the failed
        // lookup, and getResourceName turns it into the resource's full name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
