/*
 * Shows a vertical list of vital-signs data columns for the profile found in the host activity's
 * intent, and opens a detail activity when a row is tapped. onCreateView sets up the RecyclerView
 * and starts GetDataTask. The task shows a progress dialog, fetches and parses the data off the
 * main thread, then installs the new adapter or signals the empty-list handler.
 * mVitalSignsDataColumns and mVitalSignsAdapter are written by the background step and read in
 * onPostExecute. onDestroyView cancels the task and dismisses the dialog.
 */
package com.tms.android.dsp.report;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.handlers.EmptyListHandler;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.Util;
import com.tms.android.mcleod2015.R;
import com.tms.android.models.RowDailySnapProfile;
import com.tms.android.parsers.VitalSignsParser;
import com.tms.android.views.DividerItemDecoration;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class VitalSignsDataListFragment extends Fragment {

    private ProgressDialog mProgressDialog;
    /**
     * Starts empty rather than null, so onPostExecute can call size() even when the fetch fails or
     * the body is empty.
     */
    private ArrayList<VitalSignsDataColumn> mVitalSignsDataColumns = new ArrayList<VitalSignsDataColumn>();
    private EmptyListHandler mEmptyListHandler;
    private RowDailySnapProfile mRowDailySnapProfile;

    @BindView(R.id.recyclerView) RecyclerView mRecyclerViewVitalSigns;

    private VitalSignsAdapter mVitalSignsAdapter;
    private GetDataTask mGetDataTask;

    @Override public View onCreateView(LayoutInflater inflater, 
        ViewGroup container, 
        Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(com.tms.android.R.layout.generic_list, container, false);

        ButterKnife.bind(this, view);

        // The profile must be stored under "profile" in the activity's intent. doInBackground
        // reads its id later, so a missing extra fails there and is caught and logged.
        mRowDailySnapProfile = (RowDailySnapProfile) getActivity().getIntent().getSerializableExtra("profile");

        mEmptyListHandler = new EmptyListHandler();

        mRecyclerViewVitalSigns.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerViewVitalSigns.setHasFixedSize(true);
        DividerItemDecoration dividerDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        mRecyclerViewVitalSigns.addItemDecoration(dividerDecoration);        
        // mVitalSignsAdapter is still null on first creation, so the list shows nothing until
        // onPostExecute sets the adapter built from the fetched data.
        mRecyclerViewVitalSigns.setAdapter(mVitalSignsAdapter);

        mGetDataTask = new GetDataTask();
        mGetDataTask.execute();

        mRecyclerViewVitalSigns.setClickable(true);

        return view;
    }

    @Override public void onDestroyView() {
        // cancel(false) lets a request already in progress finish, but AsyncTask then calls
        // onCancelled instead of onPostExecute. The task therefore does not touch the destroyed
        // view.
        if (mGetDataTask != null) mGetDataTask.cancel(false);
        if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
        super.onDestroyView();
    }

    private class GetDataTask extends AsyncTask<Void, Void, Void> {

        private Context mAppContext;

        @Override
        protected void onPreExecute() {
            // The application context, rather than the activity, is kept for the request, the
            // logging and the adapter.
            mAppContext = getActivity().getApplicationContext();
            mProgressDialog = ProgressDialog.show(getActivity(), "", "Loading data", true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                HashMap<String, String> requestParams = new HashMap<String, String>();
                // The profile id is URL-encoded as UTF-8 and sent as the id parameter. An encoding
                // error or a missing profile ends in the catch below.
                requestParams.put("id", URLEncoder.encode(mRowDailySnapProfile.getString("id"), "UTF-8"));

                HttpRequest request = TmsHttpRequest.get(mAppContext, "/vitalSigns/data", requestParams);

                // Only a non-empty body is parsed. Otherwise the list and adapter keep their
                // previous values, which on first load are the empty list and null.
                if (!request.isBodyEmpty()) {
                    VitalSignsParser vitalSignsParser = new VitalSignsParser();

                    mVitalSignsDataColumns = (ArrayList<VitalSignsDataColumn>)vitalSignsParser.parseDataSet(request.body());
                    mVitalSignsAdapter = new VitalSignsAdapter(mAppContext, 
                        mVitalSignsDataColumns);
                }
            } catch (Exception e) {
                Log.e(Util.getTag(mAppContext), "Unable to retrieve vital signs data", e);
            } 

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mProgressDialog.dismiss();
            mRecyclerViewVitalSigns.setAdapter(mVitalSignsAdapter);

            // Whether the data is empty because of an empty body or a caught failure, the
            // empty-list handler receives message 0 after the adapter is set.
            if (mVitalSignsDataColumns.size() == 0) 
                mEmptyListHandler.sendEmptyMessage(0);
        }
    }

    class VitalSignsAdapter extends RecyclerView.Adapter<VitalSignsAdapter.ViewHolder> {

        private Context mContext;
        private ArrayList<VitalSignsDataColumn> mDataColumns;

        public VitalSignsAdapter(Context context, ArrayList<VitalSignsDataColumn> dataColumns) {
            mContext = context;
            mDataColumns = dataColumns;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(com.tms.android.R.layout.vital_signs_listrow, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            VitalSignsDataColumn dataColumn = mDataColumns.get(position);
            holder.tvDate.setText(dataColumn.getDateOrValue());
            holder.tvDayofWeek.setText(dataColumn.getDayOfWeek());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Intent intent = new Intent(mContext, VitalSignsDataActivity.class);
                    // Reading the position again at click time through getAdapterPosition opens
                    // the item that is in that row now, not the one bound when the listener was
                    // set.
                    intent.putExtra("data", mDataColumns.get(holder.getAdapterPosition())); 
                    // This flag is needed because mContext is the application context, not an
                    // activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDataColumns.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(com.tms.android.R.id.date) TextView tvDate;
            @BindView(com.tms.android.R.id.day_of_week) TextView tvDayofWeek;

            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
       }
    }
}
