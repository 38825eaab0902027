/*
 * Lists a prospect's upcoming actions, or its past actions when the intent carries an "isHistory"
 * extra, and opens a tapped action in ProspectActionActivity. onCreate reads the prospect from the
 * "prospect" extra and starts FillAdapterTask. That task picks the upcoming or the history
 * endpoint, fills mRowProspectActions and, in onPostExecute, attaches an UpcomingActivityAdapter.
 * Each row of that adapter starts GetProspectActionTask, which fetches the action's detail and
 * starts the detail screen itself. The menu's add item opens ProspectActionActivity in mode 0 for
 * the same prospect.
 */
package com.tms.android.crm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.general.LmeActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.mcleod2015.R;
import com.tms.android.models.RowCustomer;
import com.tms.android.models.RowProspectAction;
import com.tms.android.parsers.ProspectActionParser;
import com.tms.android.views.DividerItemDecoration;

import java.util.List;

public class UpcomingActionsListActivity extends LmeActivity {
    public final String functionalArea = "C";
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerViewActions;
    /**
     * Set only by FillAdapterTask; the row click listeners index into this same list, which is
     * also the adapter's list.
     */
    private List<RowProspectAction> mRowProspectActions;
    private boolean mIsHistory;
    private ProgressDialog mProgressDialog;
    private RowCustomer mRowCustomer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(com.tms.android.R.layout.generic_list, false, functionalArea);
        ButterKnife.bind(this);

        Intent intent = getIntent();

        // The "prospect" extra has to be present, since FillAdapterTask builds its URL from this
        // row's ID.
        mRowCustomer = (RowCustomer) intent.getSerializableExtra("prospect");
        // Only the presence of "isHistory" counts, not its value, so an extra holding false still
        // selects the history list.
        mIsHistory = intent.hasExtra("isHistory");

        if (mIsHistory) {
            setTitle("Activity History");
        }

        mRecyclerViewActions.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewActions.setHasFixedSize(true);
        RecyclerView.ItemDecoration itemDecoration =
                new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewActions.addItemDecoration(itemDecoration);

        FillAdapterTask task = new FillAdapterTask();
        task.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(com.tms.android.R.menu.add_only, menu);
        // Scans the inflated items for menu_add and hides it when META refuses the add action for
        // the prospect action entry screen.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getItemId() == com.tms.android.R.id.menu_add) {
                if (!ContextWrapper.META.isAllowed("com.tms.client.loadmaster.crm.EntryProspectAction", "toolbar:addAction")) {
                    menu.getItem(i).setVisible(false);
                }
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case com.tms.android.R.id.menu_add:

                // A new action always opens in mode 0 for this prospect, with comments off and
                // isHistory false, whichever list is showing.
                Intent addActionIntent = new Intent(getApplicationContext(), ProspectActionActivity.class);
                addActionIntent.putExtra("mode", 0);
                addActionIntent.putExtra("addCommentEnabled", false);
                addActionIntent.putExtra("prospect", mRowCustomer);
                addActionIntent.putExtra("isHistory", false);

                startActivity(addActionIntent);

                break;
        }

        return true;
    }

    /**
     * Loads one action's detail and opens it; the progress dialog is kept in a field so that
     * onPostExecute can dismiss it.
     */
    private class GetProspectActionTask extends AsyncTask<RowProspectAction, Void, Void> {

        @Override
        protected void onPreExecute() {

            mProgressDialog = ProgressDialog.show(UpcomingActionsListActivity.this, "", "Getting action details...");
        }

        @Override
        protected Void doInBackground(RowProspectAction... params) {

            RowProspectAction action = params[0];
            HttpRequest request;

            request = TmsHttpRequest.get(getApplicationContext(), "/crm/prospectActions/" + action.getId(), null);

            // Only a non-empty body with a status below 400 is parsed; e.g. a 404 goes straight to
            // return, so nothing opens and only the dialog closes.
            if (!request.isBodyEmpty() && request.code() < 400) {

                List<RowProspectAction> rowProspectActions;
                ProspectActionParser parser = new ProspectActionParser(ProspectActionParser.ACTION_DETAIL);

                rowProspectActions = parser.parseDataSet(request.body());

                if (rowProspectActions.size() > 0) {

                    // The first parsed action is passed in mode 2, with this screen's isHistory
                    // value and a comment permission taken from META.
                    Intent intent = new Intent(getApplicationContext(), ProspectActionActivity.class);
                    intent.putExtra("data", rowProspectActions.get(0));
                    intent.putExtra("addCommentEnabled",
                        ContextWrapper.META.isAllowed("com.tms.client.loadmaster.crm.EntryProspectAction", "commentsGrid:buttonAdd"));
                    intent.putExtra("mode", 2);
                    intent.putExtra("isHistory", mIsHistory);

                    startActivity(intent);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void results) {

            mProgressDialog.dismiss();
        }
    }

    /**
     * Chooses the endpoint from mIsHistory and reports whether a usable response was parsed.
     */
    private class FillAdapterTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            HttpRequest request;

            if (!mIsHistory) {
                // The upcoming and history requests differ only in the last path segment.
                request = TmsHttpRequest.get(getApplicationContext(), "/crm/prospects/" + mRowCustomer.getId() + "/upcoming", null);

            } else {
                request = TmsHttpRequest.get(getApplicationContext(), "/crm/prospects/" + mRowCustomer.getId() + "/history", null);
            }

            // The same rule applies as in the detail task: an empty body or a status of 400 or
            // more returns false without parsing.
            if (!request.isBodyEmpty() && request.code() < 400) {

                ProspectActionParser parser = new ProspectActionParser(ProspectActionParser.UPCOMING_LIST);

                mRowProspectActions = parser.parseDataSet(request.body());
                return true;
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean results) {
            mProgressBar.setVisibility(View.GONE);

            // Nothing is attached on failure or on an empty list, so the screen stays blank and no
            // empty-list message is shown.
            if (results && mRowProspectActions.size() > 0) {

                mRecyclerViewActions.setAdapter(new UpcomingActivityAdapter(getApplicationContext(), mRowProspectActions, mIsHistory) {
                    @Override
                    public void onBindViewHolder(final UpcomingActivityAdapter.ViewHolder viewHolder, int i) {

                        super.onBindViewHolder(viewHolder, i);

                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {

                                // The tapped action is read from the activity field by current
                                // adapter position, and that field holds the same list the adapter
                                // shows.
                                new GetProspectActionTask().execute(mRowProspectActions.get(viewHolder.getAdapterPosition()));
                            }
                        });
                    }
                });
            }
        }
    }
}
