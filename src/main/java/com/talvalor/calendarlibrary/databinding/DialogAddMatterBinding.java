/*
 * Inflates or wraps the dialog_add_matter layout and exposes its LinearLayout root plus four child
 * views as final fields. Both inflate overloads end in bind, which looks up each required child by
 * id and either builds the binding or throws, naming the first id it could not find.
 */
package com.talvalor.calendarlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talvalor.calendarlibrary.R;

public final class DialogAddMatterBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final TextView btnCancel;

    public final TextView btnSave;

    public final TextView etMatterDate;

    public final EditText etMatterTitle;

    private DialogAddMatterBinding(LinearLayout rootView, TextView btnCancel, TextView btnSave,
            TextView etMatterDate, EditText etMatterTitle) {
        this.rootView = rootView;
        this.btnCancel = btnCancel;
        this.btnSave = btnSave;
        this.etMatterDate = etMatterDate;
        this.etMatterTitle = etMatterTitle;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static DialogAddMatterBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates with attach turned off so the parent only supplies layout parameters, then adds the
     * root itself when asked; passing true with a null parent fails at addView with a
     * NullPointerException.
     */
    public static DialogAddMatterBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_add_matter, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DialogAddMatterBinding bind(View rootView) {
        // Each lookup records its id so a missing view can be reported by name.
        int id;
        // A break leaves this block and falls through to the throw below, so the constructor runs
        // only when all four lookups succeed, and lookups stop at the first missing view.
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

            id = R.id.et_matter_date;
            TextView etMatterDate = ViewBindings.findChildViewById(rootView, id);
            if (etMatterDate == null) {
                break missingId;
            }

            id = R.id.et_matter_title;
            // findChildViewById is generic, so a view found under this id that is not an EditText
            // fails here with a ClassCastException rather than the missing-view error.
            EditText etMatterTitle = ViewBindings.findChildViewById(rootView, id);
            if (etMatterTitle == null) {
                break missingId;
            }

            return new DialogAddMatterBinding((LinearLayout) rootView, btnCancel, btnSave,
                    etMatterDate, etMatterTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
