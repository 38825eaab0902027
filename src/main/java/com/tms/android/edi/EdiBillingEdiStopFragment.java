/*
 * Shows the EDI stops of an EDI billing record as a list and opens a detail screen for the stop
 * that is tapped. onCreateView reads the billing record, its stop list and a mode from the hosting
 * activity's intent, then setupDisplay builds the list. A tap passes the stop and its index to
 * EdiStopDetailTask, which starts EdiStopActivity for a result. onActivityResult puts the returned
 * stop back into the billing record at that index and rebuilds the list.
 */
package com.tms.android.edi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.models.RowEdiBilling;
import com.tms.android.models.RowEdiStop;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class EdiBillingEdiStopFragment extends Fragment {

    /**
     * Both request codes are 0, so a result from the stop activity started with
     * EDI_STOP_REQUEST_CODE also passes the STOP_REQUEST_CODE check in onActivityResult.
     */
    public static final int EDI_STOP_REQUEST_CODE = 0;
    public static final int STOP_REQUEST_CODE = 0;
    static EdiBillingEdiStopFragment instance;
    @BindView(R.id.ediStopHeader)
    TextView stopHeader;

    @BindView(R.id.ediBillingEdiStopList)
    RecyclerView recyclerEdiStops;


    List<RowEdiStop> ediStops;
    Activity activity;
    private Context ctx;
    View rootView;
    Intent i;
    Resources res;
    transient SharedPreferences prefs;
    boolean searchMode;

    RowEdiBilling bill;

    /**
     * Sent to the stop activity as its mode. onCreateView overwrites it from the intent, using 2
     * when the extra is absent, and setupEdit sets it to 1.
     */
    int MODE = 0;

    /**
     * Creates one shared fragment on first use and returns that same fragment on every later call,
     * so its fields carry over between uses.
     */
    public static EdiBillingEdiStopFragment getInstance() {
        if (instance == null) {
            instance = new EdiBillingEdiStopFragment();
        }

        return instance;
    }

    /**
     * Must be called before the view is created, because setupDisplay builds the adapter and
     * layout manager with this context.
     */
    public void setContext(Context context) {
        this.ctx = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_edi_billing_edi_stop, container, false);
        ButterKnife.bind(this, rootView);

        activity = getActivity();
        i = activity.getIntent();
        // The intent must carry a RowEdiBilling under edi_data. Without it bill is null and the
        // getEdiStops call fails.
        bill = (RowEdiBilling) i.getSerializableExtra("edi_data");
        ediStops = bill.getEdiStops();
        MODE = i.getIntExtra("mode", 2);
        searchMode = i.hasExtra("searchMode");

        res = getResources();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        setupDisplay();

        return rootView;
    }
    protected void setupDisplay() {
        stopHeader.setText(ediStops.size() + " Stops Found");
        EdiStopAdapter adapter = new EdiStopAdapter(ctx, ediStops) {
            @Override
            public void onBindViewHolder(final ViewHolder vh, final int position) {
                super.onBindViewHolder(vh, position);
                vh.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        @SuppressWarnings({ "rawtypes", "unchecked" })
                        ArrayList list = new ArrayList();
                        // The stop is looked up at the holder's current adapter position, while
                        // the index sent along is the position captured when the row was bound.
                        list.add(ediStops.get(vh.getAdapterPosition()));
                        list.add(position);
                        new EdiStopDetailTask().execute(list);
                    }
                });
            }
        };
        recyclerEdiStops.setLayoutManager(new LinearLayoutManager(ctx));
        recyclerEdiStops.setAdapter(adapter);
    }

    /**
     * Affects only stops opened after onCreateView has run, since onCreateView resets MODE from
     * the intent.
     */
    public void setupEdit(){
        MODE = 1;
    }

    private class EdiStopDetailTask extends AsyncTask<ArrayList, Integer, Vector> {
        @SuppressWarnings("unchecked")
        protected Vector doInBackground(ArrayList... lists) {
            ArrayList list = lists[0];
            RowEdiStop selected = (RowEdiStop) list.get(0);
            Integer pos = (Integer) list.get(1);

            Vector toReturn = new Vector();
            toReturn.add(selected);
            toReturn.add(pos);

            return toReturn;
        }

        protected void onPostExecute(Vector data) {
            RowEdiStop selected = (RowEdiStop) data.get(0);
            Integer pos = (Integer) data.get(1);

            Intent i = new Intent();
            i.setClass(ctx, EdiStopActivity.class);
            i.putExtra("stop", selected);
            i.putExtra("isEdiStop", true);
            i.putExtra("mode", MODE);
            i.putExtra("position", pos);

            startActivityForResult(i, EDI_STOP_REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent iData) {

        if (requestCode == STOP_REQUEST_CODE){
            if(iData != null){
                int pos = iData.getIntExtra("position", 0);
                // The returned intent must hold the stop under result, and position defaults to 0
                // when missing. Whether or not data came back, the list is rebuilt.
                RowEdiStop updatedStop = (RowEdiStop) iData.getExtras().getSerializable("result");

                bill.insertEdiStop(pos, updatedStop);
            }

            setupDisplay();
        }
    }

}
