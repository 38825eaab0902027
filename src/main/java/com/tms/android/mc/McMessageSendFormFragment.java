/*
 * Builds input views for a chosen form from its stored definition, then turns the typed values
 * into message text. createForm replaces the views in the bound layout and records the form row.
 * getMessageText reads the EditText views in order and joins them with "|" separators.
 */
package com.tms.android.mc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.McFormTranslationManager;
import com.tms.android.views.CustomEdit;

import java.util.ArrayList;
import java.util.List;

public class McMessageSendFormFragment extends Fragment {
    @BindView(R.id.formLayout)
    LinearLayout mLinearLayout;
    /**
     * Null until createForm runs; it decides whether the message text starts with "|".
     */
    private TableRow mFormTableRow;
    /**
     * Views of the current form in display order; emptied when a form cannot be built.
     */
    private List<View> mFormViews = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mc_message_send_form, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    /**
     * Needs onCreateView to have bound mLinearLayout; old fields are removed before the new ones
     * are added.
     */
    protected void createForm(TableRow formTableRow) {
        mFormTableRow = formTableRow;
        mLinearLayout.removeAllViews();

        try {
            McFormTranslationManager formParser = new McFormTranslationManager();
            // The form's "form_definition" and "id" fields, an empty string and the hosting
            // activity are passed to the translation manager.
            mFormViews = formParser.getDynamicViews(formTableRow.getString("form_definition"), "", mFormTableRow.getString("id"), getActivity());
            for (View view : mFormViews) {
                mLinearLayout.addView(view);
            }
        } catch (Exception e) {
            // After a failure no fields remain, so getMessageText returns only the prefix.
            mFormViews = new ArrayList<>();
            Util.showDialogError(getActivity(), "Unable to display Mobile Communication form " + mFormTableRow.getString("id"));
        }
    }

    protected String getMessageText() {
        StringBuilder sb;
        // With no form yet, or free-form, the text starts empty; any other form starts with "|".
        if (mFormTableRow == null || mFormTableRow.getString("id").equals(McMessageUtil.MC_FORM_FREEFORM)) {
            sb = new StringBuilder();
        } else {
            sb = new StringBuilder("|");
        }

        String value;
        boolean ok;
        ok = true;
        // Only EditText views add text, and each is cast to CustomEdit; ok is true until the first
        // such view. Fields "A" and "B" on a non-free-form form give "||A  |B  ". An empty first
        // field restarts the builder as " ", giving " |   |B  ".
        for (View view : mFormViews) {
            if (view instanceof EditText) {
                value = ((CustomEdit) view).getText().toString().trim();
                if (ok && Util.isEmptyString(value)) {
                    value = " "; // handle first field hack
                    sb = new StringBuilder(" "); // handle first field hack
                }
                ok = false;
                sb.append("|");
                sb.append(value);
                sb.append("  ");
            }
        }

        // Returned unescaped: dataToXml escapes the text as it writes the message_text attribute.
        return sb.toString();
    }
}
