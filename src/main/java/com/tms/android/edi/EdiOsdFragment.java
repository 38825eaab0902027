/*
 * Fragment that lists the over, short and damaged rows of an EDI status. onCreateView inflates the
 * layout and caches the activity, intent, resources and preferences. It then finds the ListView
 * and, unless the intent has a "searchMode" extra, fills it from the "edi_data" extra. getInstance
 * and clearInstance manage one shared static instance.
 */
package com.tms.android.edi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.tms.android.R;
import com.tms.android.models.RowEdiStatus;
import com.tms.android.models.TableRow;

import java.util.List;

public class EdiOsdFragment extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;

    /*component definition**/
    View rootView;
    ListView osdView;
    boolean searchMode;

    Resources res;
    Activity activity;
    EdiOsdAdapter adapter;
    transient SharedPreferences prefs;
    Intent intent;

    /*Single row result*/
    TableRow osdRow;

    RowEdiStatus status;
    /**
     * getInstance reuses this fragment until clearInstance sets it to null; the next getInstance
     * then creates a new one.
     */
    static EdiOsdFragment instance;

    public EdiOsdFragment() {
    }


    @SuppressWarnings("unused")
    public static EdiOsdFragment getInstance() {

        if (instance == null) {
            instance = new EdiOsdFragment();
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_edi_osd, container, false);
        // getActivity is non-null here because onCreateView runs while the fragment is attached.
        intent = getActivity().getIntent();
        activity = getActivity();
        // Only the extra's presence matters, not its value. In search mode the list gets no
        // adapter and stays empty.
        searchMode = intent.hasExtra("searchMode");

        res = getResources();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        // set pointers to local variables
        setComponents();

        if (!searchMode)
            setupDisplay();

        return rootView;
    }


    private void setComponents() {
        osdView = (ListView) rootView.findViewById(R.id.osdView);
    }

    private void setupDisplay() {
        // get the EDI status passed in the intent
        Bundle extras = intent.getExtras();

        // The extras must hold a RowEdiStatus under "edi_data", or the cast or the call fails. A
        // null row list is fine because EdiOsdAdapter falls back to an empty list.
        List<TableRow> rows = ((RowEdiStatus) extras.getSerializable("edi_data")).getEdiOsd();

        adapter = new EdiOsdAdapter(activity, rows);

        osdView.setAdapter(adapter);
    }


    public interface OnListFragmentInteractionListener {
    }
}
