/*
 * Shows the user's call list of prospect actions for a selected call list profile. On start,
 * FillAdapterTask fetches the profile list, puts a blank row in front, fills the profile spinner,
 * picks the profile whose id matches the stored preference and posts that profile's XML to get the
 * actions shown in the RecyclerView. Choosing another spinner entry reruns the task with that id,
 * which only reposts and redraws the list. The profile button hands the profile rows to
 * CallListProfileActivity, and an OK result posts the returned profile through ActivityResultTask.
 * Tapping a row opens a new action editor or first fetches the action's details through
 * CallListTask.
 */
package com.tms.android.crm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.Util;
import com.tms.android.models.RowProspectAction;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.CallListProfileParser;
import com.tms.android.parsers.ProspectActionParser;
import com.tms.android.views.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class CallListActivity extends LmeUserActivity {
    public final String functionalArea = "C";

    /**
     * Rows shown in the list; the tasks replace this reference with freshly parsed lists, so each
     * task's onPostExecute builds a new adapter around the current list instead of notifying the
     * old one.
     */
    private List<RowProspectAction> mRowProspectActions = new ArrayList<>();
    /**
     * Profile rows for the spinner; after a successful fetch index 0 holds an empty placeholder
     * row, which is why getDefaultSpinnerPosition starts at 1.
     */
    private List<TableRow> mTableRows = new ArrayList<>();

    // dialogs
    private ProgressDialog mProgressDialog;
    private ArrayAdapter<TableRow> mProfileAdapter;

    private TableRow mDefaultProfile;
    /**
     * Read from the callListProfile preference in onCreate and replaced in memory when the user
     * picks a spinner entry.
     */
    private String mDefaultProfileId;
    public static final int PROFILE_REQUEST = 0;
    private CallListAdapter mCallListAdapter;

    @BindView(com.tms.android.mcleod2015.R.id.recyclerView)
    RecyclerView mRecyclerViewCalls;

    @BindView(R.id.profile)
    Spinner spinProfile;

    @BindView(R.id.btnProfile)
    ImageButton btnProfile;

    /**
     * Initialize the screen.
     *
     * @param savedInstanceState - An object containing the state of the activity from the most
     *                           recent onSaveState event.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_profile_list, false, functionalArea);
        ButterKnife.bind(this);

        mRecyclerViewCalls.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewCalls.setHasFixedSize(true);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewCalls.addItemDecoration(dividerItemDecoration);

        // get the user's default call list profile
        mProfileAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        mProfileAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // An empty string is used when no preference is stored.
        mDefaultProfileId = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getString("callListProfile", "");

        // fill the data
        fillAdapter(null);

        // capture the profile button
        btnProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), CallListProfileActivity.class);
                intent.putExtra("defaultPosition", spinProfile.getSelectedItemPosition());
                // The cast makes putExtra take the Serializable overload for the list;
                // defaultPosition lets the profile screen start on the entry now selected.
                intent.putExtra("data", (ArrayList) mTableRows);
                startActivityForResult(intent, PROFILE_REQUEST);
            }
        });
    }

    /**
     * Handles the click event of the adapter
     *
     * @param position int position of the adapter item
     */
    private void adapterOnClick(int position) {
        // NO_POSITION comes from a holder whose row is no longer in the adapter, and positions
        // past the end can come from a list replaced since the row was drawn; both are ignored.
        if (position == RecyclerView.NO_POSITION || position >= mRowProspectActions.size()) {
            return;
        }
        RowProspectAction rowProspectAction = mRowProspectActions.get(position);

        if (Util.isEmptyString(rowProspectAction.getId())) {
            // this is a new one, show the prospect edit activity
            Intent intent = new Intent(getApplicationContext(), ProspectActionActivity.class);
            // Rows without an id have no stored action yet, so the editor opens directly with mode
            // 0 and the row itself as data, without a server call.
            intent.putExtra("mode", 0);
            intent.putExtra("data", rowProspectAction);
            intent.putExtra("isHistory", false);
            startActivity(intent);
        } else {
            // get the existing activity's details
            new CallListTask().execute(rowProspectAction);
        }
    }

    /**
     * A null id reloads profiles and the spinner; a non-empty id keeps the spinner and reloads
     * only the calls for that profile.
     */
    public void fillAdapter(String profileId) {
        new FillAdapterTask().execute(profileId);
    }

    private class ProfileSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
            // The id is read from the chosen row; the blank row at position 0 yields whatever its
            // id is, and an empty id sends the task down the full reload path.
            String id = mProfileAdapter.getItem(position).getString("id");
            fillAdapter(id);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    /**
     * Scans from index 1 to skip the placeholder and returns 0 when nothing matches. Example: rows
     * [blank, A, B] with default id B give 2. The match here is case-sensitive, unlike the search
     * in FillAdapterTask.
     */
    public int getDefaultSpinnerPosition() {
        for (int i = 1; i < mTableRows.size(); i++) {
            if (mTableRows.get(i).getString("id").equals(mDefaultProfileId)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK triggers an update; a cancelled profile screen leaves the list as it was.
        if (Activity.RESULT_OK == resultCode) {
            new ActivityResultTask().execute(data);
        }
    }

    private class FillAdapterTask extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);

            // Clearing the shared list and notifying empties the visible rows while loading; the
            // null checks cover the first run, before any adapter exists.
            if (mRowProspectActions != null && mCallListAdapter != null) {
                mRowProspectActions.clear();
                mCallListAdapter.notifyDataSetChanged();
            }
        }

        protected String doInBackground(String... ids) {
            String id = null;
            try {
                id = ids[0];

                // get the call list profile
                if (Util.isEmptyString(id)) {
                    HttpRequest request = TmsHttpRequest.get(
                            getApplicationContext(),
                            "/crm/callListProfiles",
                            null);

                    // convert the xml to local object collection
                    if (!request.isBodyEmpty() && request.code() < 400) {
                        CallListProfileParser parser = new CallListProfileParser();
                        mTableRows = parser.parseDataSet(request.body());
                        // Placeholder row first, so spinner position 0 is blank and real profiles
                        // start at 1. If the request fails, mTableRows keeps its previous
                        // contents.
                        mTableRows.add(0, new TableRow());
                    }
                } else {
                    // a profile was selected, overwrite mDefaultProfileId
                    mDefaultProfileId = id;
                }
            } catch (Exception exception) {
                Log.e(Util.getTag(), "Unable to get call list profiles", exception);
            }

            try {
                // Takes the first row whose id equals the default ignoring case; with no match,
                // mDefaultProfile keeps whatever it held before.
                for (TableRow tableRow : mTableRows) {
                    if (!Util.isEmptyString(mDefaultProfileId)
                            && mDefaultProfileId.equalsIgnoreCase(tableRow.getString("id"))) {
                        mDefaultProfile = tableRow;
                        break;
                    }
                }
            } catch (Exception exception) {
                Log.d(Util.getTag(), "Unable to get call list profiles", exception);
            }

            String xml = "";
            if (mDefaultProfile != null) {
                xml = mDefaultProfile.getUpdateXml();
            }

            Log.d(Util.getTag(), !Util.isEmptyString(xml)
                    ? xml : "No call list profile defined for user.");

            // With no profile XML an empty profile element is posted instead, so the call list
            // request is still sent.
            if (Util.isEmptyString(xml)) {
                xml = "<call_list_profile />";
            }
            Log.d(Util.getTag(), xml);

            try {
                // post the call list profile
                HttpRequest request = TmsHttpRequest.post(
                        getApplicationContext(),
                        "/crm/prospectActions/callList",
                        xml);

                // convert the xml to the local object collection
                if (!request.isBodyEmpty() && request.code() < 400) {
                    ProspectActionParser parser = new ProspectActionParser(ProspectActionParser.ACTION_LIST);
                    mRowProspectActions = parser.parseDataSet(request.body());
                }
            } catch (Exception exception) {
                Log.e(Util.getTag(), "Unable to send call list profile", exception);
            }

            // The unchanged input id tells onPostExecute whether this was a full reload.
            return id;
        }

        protected void onPostExecute(String id) {
            // hide the progress bar
            mProgressBar.setVisibility(View.GONE);

            // Only the full reload, started with no id, refills and repositions the spinner.
            if (Util.isEmptyString(id)) {
                mProfileAdapter.clear();
                for (TableRow tableRow : mTableRows) {
                    mProfileAdapter.add(tableRow);
                }
                spinProfile.setAdapter(mProfileAdapter);
                spinProfile.setSelection(getDefaultSpinnerPosition());

                // The listener is set in a posted runnable, after setAdapter and setSelection have
                // run, rather than directly here.
                spinProfile.post(new Runnable() {
                    @Override
                    public void run() {
                        spinProfile.setOnItemSelectedListener(new ProfileSelectedListener());
                    }
                });
            }

            // process the call list adapter
            mCallListAdapter = new CallListAdapter(mRowProspectActions) {
                @Override
                public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
                    super.onBindViewHolder(viewHolder, position);

                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            adapterOnClick(viewHolder.getAdapterPosition());
                        }
                    });
                }
            };
            mRecyclerViewCalls.setAdapter(mCallListAdapter);
        }
    }

    private class ActivityResultTask extends AsyncTask<Intent, Void, Void> {
        protected void onPreExecute() {
            // Indeterminate and cancelable, so the user can dismiss it with back while the update
            // runs.
            mProgressDialog = ProgressDialog.show(CallListActivity.this, "",
                    "Updating results...", true, true);
        }

        protected Void doInBackground(Intent... data) {
            try {
                // The profile screen returns the edited profile row under the result extra; its
                // update XML is posted to the same endpoint FillAdapterTask uses.
                TableRow returnedRow =
                        (TableRow) data[0].getSerializableExtra("result");
                String xml = returnedRow.getUpdateXml();

                Log.d(Util.getTag(), xml != null ? xml : "No call list profile defined for user.");

                // post the call list profile
                HttpRequest request = TmsHttpRequest.post(
                        getApplicationContext(),
                        "/crm/prospectActions/callList",
                        xml);

                // convert the xml to the local object collection
                if (!request.isBodyEmpty() && request.code() < 400) {
                    // On a usable response the whole list is replaced; otherwise the previous rows
                    // are kept.
                    ProspectActionParser parser = new ProspectActionParser(ProspectActionParser.ACTION_LIST);
                    mRowProspectActions = parser.parseDataSet(request.body());
                    Log.d(Util.getTag(), "activity count: " + mRowProspectActions.size());
                }
            } catch (HttpRequest.HttpRequestException requestException) {
                Log.e(Util.getTag(), "Unable to update call list", requestException);
            }

            return null;
        }

        protected void onPostExecute(Void result) {
            // Rebuilt the same way as in FillAdapterTask, with a click listener on every bound
            // row.
            mCallListAdapter = new CallListAdapter(mRowProspectActions) {
                @Override
                public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
                    super.onBindViewHolder(viewHolder, position);

                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            adapterOnClick(viewHolder.getAdapterPosition());
                        }
                    });
                }
            };

            // now fill the layout
            mRecyclerViewCalls.setAdapter(mCallListAdapter);
            mProgressDialog.dismiss();
        }
    }

    private class CallListTask extends AsyncTask<RowProspectAction, Void, Void> {
        protected void onPreExecute() {
            // The three-argument show creates a dialog the user cannot cancel.
            mProgressDialog = ProgressDialog.show(CallListActivity.this,
                    "", "Getting activity details...");
        }

        protected Void doInBackground(RowProspectAction... actions) {
            try {
                RowProspectAction prospectAction = actions[0];

                // get the activity for this action
                HttpRequest request = TmsHttpRequest.get(
                        getApplicationContext(),
                        "/crm/prospectActions/" + prospectAction.getId(),
                        null);

                // convert the xml to the local object collection
                if (!request.isBodyEmpty() && request.code() < 400) {
                    ProspectActionParser parser = new ProspectActionParser(ProspectActionParser.ACTION_DETAIL);
                    List<RowProspectAction> rowProspectAction = parser.parseDataSet(request.body());

                    // Only the first parsed action is opened; when none parse, no screen opens and
                    // only the dialog is dismissed.
                    if (rowProspectAction.size() > 0) {
                        Intent intent = new Intent(getApplicationContext(), ProspectActionActivity.class);
                        intent.putExtra("data", rowProspectAction.get(0));
                        startActivity(intent);
                    }
                }
            } catch (Exception exception) {
                Log.e(Util.getTag(), "Unable to get prospect actions for call list", exception);
            }

            return null;
        }

        protected void onPostExecute(Void result) {
            mProgressDialog.dismiss();
        }
    }
}
