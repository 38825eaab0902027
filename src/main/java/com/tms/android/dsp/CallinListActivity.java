/*
 * Shows the call-ins for one record as a scrolling list and opens the detail of a call-in when its
 * row is tapped. onCreate reads a type and an id from the launch intent, then starts
 * PopulateCallinsTask. That task fetches and parses the list on a background thread, builds the
 * adapter, and hands it to the RecyclerView on the UI thread. A row tap starts GetCallinTask,
 * which fetches that single call-in again by its id and opens CallinViewActivity with the first
 * parsed row. The menu may offer a create action; a RESULT_OK from any child activity reloads the
 * whole list.
 */
package com.tms.android.dsp;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.handlers.EmptyListHandler;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.Util;
import com.tms.android.mcleod2015.R;
import com.tms.android.models.RowCallin;
import com.tms.android.models.RowMovement;
import com.tms.android.parsers.CallinParser;
import com.tms.android.views.DividerItemDecoration;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CallinListActivity extends LmeUserActivity {
    /**
     * Holds the same area code that onCreate passes to setContentView.
     */
    public final String functionalArea = "D";

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerViewCallins;

    /**
     * Request code for CallinCreateActivity; onActivityResult does not compare against it, so any
     * returning child activity can trigger a reload.
     */
    static final int REQUEST_CODE = 0;

    private CallinAdapter mCallinAdapter;

    private String mType;
    private String mId;

    /**
     * Starts empty and is replaced whole by the parser's result; onPostExecute reads its size for
     * the empty-state message and the results count.
     */
    private List<RowCallin> mRowCallins = new ArrayList<>();
    private EmptyListHandler mEmptyListHandler = new EmptyListHandler();

    /**
     * Set when the first intent parameter is "M"; onCreateOptionsMenu needs it before a create
     * action can be shown.
     */
    private boolean mCalledFromMovementActivity = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before ButterKnife.bind, because binding looks up the recycler
        // view inside it.
        setContentView(com.tms.android.R.layout.generic_list, Boolean.FALSE, "D");
        ButterKnife.bind(this);

        // Expects an array like {type, id} under "params". getExtras() returns null when the
        // intent carries no extras, and this call would then throw. With fewer than two entries,
        // mType and mId stay null.
        String[] params = getIntent().getExtras().getStringArray("params");
        if (params != null && params.length > 1) {
            mType = params[0];
            mId = params[1];
            
            if ("M".equals(params[0])) {
                mCalledFromMovementActivity = true;
            }
        }

        mRecyclerViewCallins.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewCallins.setHasFixedSize(true);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewCallins.addItemDecoration(itemDecoration);

        // First load of the list; the result arrives later in PopulateCallinsTask.onPostExecute.
        new PopulateCallinsTask().execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // reload the list when the sub activity returns RESULT_OK
        if (resultCode == RESULT_OK) {
            new PopulateCallinsTask().execute();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Intent intent = getIntent();
        MenuInflater inflater = getMenuInflater();
        boolean isMovementFromMasterCarrierDriver = false;
        
        if (mCalledFromMovementActivity) {
            // Only read when the list was opened from a movement. A missing "movement" extra
            // leaves the flag false, so the create group stays hidden.
            RowMovement mov = (RowMovement) intent.getExtras().getSerializable("movement");
             
            if (mov != null) {
                // Brokerage movements need the carrier call-in permission and a carrier; other
                // movements need the driver call-in permission and a tractor. In both branches a
                // status of "V" turns the flag back off. For example, a brokerage movement with a
                // carrier but status "V" ends with the flag false.
                if (mov.getBoolean("brokerage")) {
                    if (ContextWrapper.META.isAllowed("com.tms.client.loadmaster.brdsp" + ".EntryCarrierCallin", "toolbar:addAction")) {
                        if (mov.getCarrier() != null) {
                            isMovementFromMasterCarrierDriver = true;
                            
                            if ("V".equals(mov.getString("status"))) {
                                isMovementFromMasterCarrierDriver = false;
                            }
                        }
                    }
                } else {
                    if (ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp" + ".EntryCallin", "toolbar:addAction")) {
                        if (mov.getTractor() != null) {
                            isMovementFromMasterCarrierDriver = true;
                            
                            if ("V".equals(mov.getString("status"))) {
                                isMovementFromMasterCarrierDriver = false;
                            }
                        }
                    }
                }
            }
        }
        inflater.inflate(com.tms.android.R.menu.callin_list, menu);

        // The create group is shown only when the service version is at least 5, the list came
        // from a movement, and the checks above set the flag. Any one failing condition hides it.
        if (ContextWrapper.SERVICE_VERSION < 5) {
            menu.setGroupVisible(com.tms.android.R.id.menuGroup_callin_5, false);
        } else if (!mCalledFromMovementActivity || !isMovementFromMasterCarrierDriver) {
            menu.setGroupVisible(com.tms.android.R.id.menuGroup_callin_5, false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = getIntent();
        // mov may be null here; it is passed to CallinCreateActivity as it stands.
        RowMovement mov = (RowMovement) intent.getExtras().getSerializable("movement");
        
        if (item.getItemId() == com.tms.android.R.id.menu_create_callin) {
            Intent intentCreate = new Intent();
            intentCreate.setClass(getApplicationContext(), CallinCreateActivity.class);
            intentCreate.putExtra("movement", mov);
            
            startActivityForResult(intentCreate, REQUEST_CODE);
        }
        return true;
    }

    /**
     * Shows each RowCallin as one callin_listrow. Taps are not handled here; the subclass built in
     * PopulateCallinsTask adds them.
     */
    class CallinAdapter extends RecyclerView.Adapter<CallinAdapter.ViewHolder> {
        /**
         * The initial empty list is replaced by the constructor argument. The adapter keeps that
         * same list reference, which is mRowCallins.
         */
        protected List<RowCallin> mCallinList = new ArrayList<>();

        public CallinAdapter(List<RowCallin> callins) {
            mCallinList = callins;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(com.tms.android.R.id.enteredDate)
            TextView enteredDate;
            @BindView(com.tms.android.R.id.csz)
            TextView csz;
            @BindView(R.id.distance)
            TextView distance;
            @BindView(R.id.orderId)
            TextView orderId;
            @BindView(com.tms.android.R.id.driverCarrierId)
            TextView driverCarrierId;
            @BindView(R.id.tractorId)
            TextView tractorId;
            @BindView(com.tms.android.R.id.eta)
            TextView eta;
            @BindView(com.tms.android.R.id.driverCarrierLabel)
            TextView driverCarrierLabel;
            @BindView(com.tms.android.R.id.tractorLabel)
            TextView tractorLabel;

            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }

        public int getItemCount() {
            return mCallinList.size();
        }

        public CallinAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(com.tms.android.R.layout.callin_listrow, parent, false);

            return new ViewHolder(view);
        }

        public void onBindViewHolder(CallinAdapter.ViewHolder holder, int position) {
            RowCallin callin = mCallinList.get(position);
            holder.enteredDate.setText(callin.getDateTimeAsString("call_date_time"));
            holder.csz.setText(callin.getCityState());

            // A present distance is printed with "%f", which always gives six decimals: 12.5 shows
            // as "12.500000" in an English locale. A missing value clears the field so that a
            // recycled row keeps no old text.
            if (callin.getDecimal("miles2consignee") != null) {
                holder.distance.setText(String.format(Locale.getDefault(), "%f", callin.getDecimal("miles2consignee")));
            } else {
                holder.distance.setText("");
            }

            holder.orderId.setText(callin.getString("order_id"));
            holder.tractorId.setText(callin.getString("tractor_id"));

            if (callin.getDate("new_eta") != null) {
                holder.eta.setText(callin.getDateTimeAsString("new_eta"));
            } else {
                holder.eta.setText("");
            }

            // An empty payee_id means a driver call-in: the tractor fields are shown and driver_id
            // goes in the id field. Otherwise it is a carrier call-in: the tractor fields are
            // hidden and payee_id is shown under the carrier label. Both branches set visibility,
            // because recycled rows may carry either state.
            if (Util.isEmptyString(callin.getString("payee_id"))) {
                holder.tractorLabel.setVisibility(View.VISIBLE);
                holder.tractorId.setVisibility(View.VISIBLE);
                holder.driverCarrierId.setText(callin.getString("driver_id"));
                holder.driverCarrierLabel.setText(com.tms.android.R.string.driver_label);
            } else {
                holder.tractorLabel.setVisibility(View.GONE);
                holder.tractorId.setVisibility(View.GONE);
                holder.driverCarrierId.setText(callin.getString("payee_id"));
                holder.driverCarrierLabel.setText(com.tms.android.R.string.carrier_label);
            }
        }
    }

    private class PopulateCallinsTask extends AsyncTask<Void, Void, Void> {

        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        protected Void doInBackground(Void... params) {

            String encodedId;
            try {
                // Encodes the id for use in a URL path; if encoding throws, the raw id is used
                // instead.
                encodedId = URLEncoder.encode(mId, "UTF-8");
            } catch (Exception ignored) {
                encodedId = mId;
            }

            try {
                // Builds a path such as "/callins/M/12+3" for type "M" and id "12 3", since
                // URLEncoder turns a space into "+".
                HttpRequest httpRequest = TmsHttpRequest.get(getApplicationContext(), "/callins/" + mType + "/" + encodedId, null);
                if (!httpRequest.isBodyEmpty()) {
                    CallinParser parser = new CallinParser(true);
                    mRowCallins = parser.parseDataSet(httpRequest.body());
                    // If the body is empty or the request throws, neither the list nor the adapter
                    // is replaced. onPostExecute then shows whatever adapter already existed.
                    mCallinAdapter = new CallinAdapter(mRowCallins) {
                        @Override
                        public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
                            super.onBindViewHolder(viewHolder, position);

                            // create a handler to open up the CallinViewActivity
                            // when a list row is selected
                            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                                public void onClick(View v) {
                                    // Reads the row's current adapter position at click time
                                    // rather than the bound position, so the lookup follows later
                                    // list changes.
                                    new GetCallinTask().execute(mCallinList.get(viewHolder.getAdapterPosition()));
                                }

                            });
                        }
                    };
                }
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to get callins", e);
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            mProgressBar.setVisibility(View.GONE);
            // Runs on the UI thread, where the adapter built in the background is attached.
            mRecyclerViewCallins.setAdapter(mCallinAdapter);

            // Also true after a failed first load, because mRowCallins is still the initial empty
            // list.
            if (mRowCallins.size() == 0) {
                mEmptyListHandler.sendEmptyMessage(0);
            }

            TextView tv = (TextView) findViewById(R.id.resultsBar);
            Util.updateSearchResultCount(tv, mRowCallins.size(), "Callin");
        }
    }

    private class GetCallinTask extends AsyncTask<RowCallin, Void, List<RowCallin>> {

        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        protected List<RowCallin> doInBackground(RowCallin... params) {
            List<RowCallin> callins = null;

            try {
                RowCallin callin = params[0];

                // Fetches the one call-in again by its "id" value, using the parser flag false
                // rather than the list's true.
                HttpRequest httpRequest = TmsHttpRequest.get(getApplicationContext(), "/callins/" + URLEncoder.encode(callin.getString("id"), "UTF-8"), null);
                if (!httpRequest.isBodyEmpty()) {
                    CallinParser parser = new CallinParser(false);
                    callins = parser.parseDataSet(httpRequest.body());
                }
            } catch (Exception e) {
                Log.e(Util.getTag(getApplicationContext()), "Unable to parse results", e);
            }

            return callins;
        }

        protected void onPostExecute(List<RowCallin> result) {
            mProgressBar.setVisibility(View.GONE);

            // A null result (from an empty body or an error) or an empty result just hides the
            // progress bar and opens nothing.
            if (result != null && result.size() > 0) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), CallinViewActivity.class);
                intent.putExtra("callin", result.get(0));

                startActivity(intent);
            }
        }
    }
}
