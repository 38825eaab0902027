/*
 * Shows the application locks fetched from the server and lets the user clear one. onCreate sets
 * up the list and starts GetLocksTask, which fetches and parses the locks off the UI thread,
 * builds an adapter whose rows open a confirm dialog when tapped, and installs it in
 * onPostExecute. Confirming runs ClearLockTask, which posts the lock as XML and, on success,
 * reloads through GetLocksTask; the refresh menu item reloads too. mLockInfoList and mLockAdapter
 * are shared between the tasks and the UI, and each successful load replaces both.
 */
package com.tms.android.sysadmin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.general.LmeActivity;
import com.tms.android.handlers.EmptyListHandler;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.mcleod2015.R;
import com.tms.android.parsers.LockInfoParser;
import com.tms.android.views.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class LockManagerActivity extends LmeActivity {
    /**
     * Starts empty, so the empty check in onPostExecute still works before any load succeeds.
     */
    private List<LockInfo> mLockInfoList = new ArrayList<>();
    private EmptyListHandler mEmptyListHandler = new EmptyListHandler();
    /**
     * Stays null until a load succeeds; a failed load leaves the earlier adapter in place.
     */
    private LockAdapter mLockAdapter;

    @BindView(com.tms.android.R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerViewLocks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.tms.android.R.layout.generic_list);
        // Must come after setContentView, since binding looks the views up in the layout just set.
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);

        // Hidden at first; each task shows it in onPreExecute.
        mProgressBar.setVisibility(View.GONE);

        mRecyclerViewLocks.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewLocks.setHasFixedSize(true);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewLocks.addItemDecoration(dividerItemDecoration);

        // First load; later loads come from the refresh menu item or a successful clear.
        new GetLocksTask().execute();
    }

    /**
     * Keeps a reference to the list it is given, not a copy, and binds rows straight from it.
     */
    class LockAdapter extends RecyclerView.Adapter<LockAdapter.ViewHolder> {

        protected List<LockInfo> mLockInfos;

        public class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(com.tms.android.R.id.lockUserId)
            TextView userId;

            @BindView(com.tms.android.R.id.lockDate)
            TextView lockDate;

            @BindView(com.tms.android.R.id.lockDetails)
            TextView lockDetails;

            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }

        public LockAdapter (List<LockInfo> lockInfos) {
            this.mLockInfos = lockInfos;
        }

        @Override
        public int getItemCount() {
            return mLockInfos.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            Context context = viewGroup.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            // attachToRoot is false because RecyclerView attaches the row itself.
            View lockListRow = inflater.inflate(com.tms.android.R.layout.application_lock_listrow, viewGroup, false);
            return new ViewHolder(lockListRow);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            LockInfo lockInfo = mLockInfos.get(position);
            viewHolder.userId.setText(lockInfo.getUserId());
            // The date is formatted by LockInfo's own formatter; the lock type fills the details
            // column.
            viewHolder.lockDate.setText(lockInfo.getLockDateString());
            viewHolder.lockDetails.setText(lockInfo.getLockType());
        }
    }

    /**
     * Runs the fetch in doInBackground off the UI thread; views are touched only in onPreExecute
     * and onPostExecute, which run on the UI thread.
     */
    private class GetLocksTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            String urlExtension = "/sysadmin/locks";
            HttpRequest request;
            try {
                request = TmsHttpRequest.get(getApplicationContext(), urlExtension, null);
            } catch (HttpRequest.HttpRequestException e) {
                // Without a connection the list keeps its earlier rows, as on a failed refresh.
                // Toasts must be shown from the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Unable to load locks. Please try again later.", Toast.LENGTH_SHORT).show();
                    }
                });
                return null;
            }

            // Only a non-empty body with a status below 400 is parsed. Otherwise the list and
            // adapter keep their earlier values and no message is shown.
            if (!request.isBodyEmpty() && request.code() < 400){
                LockInfoParser lockInfoParser = new LockInfoParser();
                mLockInfoList = lockInfoParser.parseDataSet(request.body());
                // This subclass adds a click listener each time a row is bound. The listener reads
                // the holder's position when the row is clicked, not when it is bound, so it picks
                // the lock the row shows at that moment.
                mLockAdapter = new LockAdapter(mLockInfoList){
                    @Override
                    public void onBindViewHolder(ViewHolder viewHolder, int position) {
                        super.onBindViewHolder(viewHolder, position);
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showCancelLockDialog(mLockInfos.get(viewHolder.getAdapterPosition()));
                            }
                        });
                    }
                };
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void resultVoid) {
            mProgressBar.setVisibility(View.GONE);
            // On the first load, if the request failed, mLockAdapter is still null here.
            mRecyclerViewLocks.setAdapter(mLockAdapter);

            // Checks mLockInfoList, which after a failed load still holds the earlier rows, so the
            // empty message is sent only when the list really has no rows.
            if (mLockInfoList.size() == 0) {
                mEmptyListHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Takes one LockInfo; only params[0] is used.
     */
    private class ClearLockTask extends AsyncTask<LockInfo, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(LockInfo... params) {
            LockInfo lockInfo = params[0];
            String urlExtension = "/sysadmin/locks/unlock";
            HttpRequest request;
            try {
                // The body is toXml(), which carries only the lock type and the lock list entries.
                request = TmsHttpRequest.post(getApplicationContext(), urlExtension, lockInfo.toXml());
            } catch (HttpRequest.HttpRequestException e) {
                // Without a connection the lock stays; the list is not reloaded.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Unable to clear lock. Please try again later.", Toast.LENGTH_SHORT).show();
                    }
                });
                return false;
            }
            // Success needs both a non-empty body and a status below 400. For example, status 200
            // with an empty body returns false and shows no toast.
            if (!request.isBodyEmpty() && request.code() < 400) {
                return true;
            }
            else {
                // The server's error text is shown only when it sent a body.
                if (!request.isBodyEmpty()) {
                    // Toasts must be shown from the UI thread.
                    final String message = "Unable to clear lock. " + request.body();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On success the progress bar stays visible until the reload's onPostExecute hides it;
            // on failure it is hidden here.
            if (result) {
                new GetLocksTask().execute();
            } else {
                mProgressBar.setVisibility(View.GONE);
            }
        }
    }

    private void showCancelLockDialog(final LockInfo lockInfo) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, com.tms.android.R.style.McLeod_Dialogs);
        // For example, type "A" and user "u1" give "Clear A lock for user u1?".
        alertDialogBuilder.setMessage("Clear " + lockInfo.getLockType() + " lock for user " + lockInfo.getUserId() + "?");
        alertDialogBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The lock is sent only after the user confirms.
                        new ClearLockTask().execute(lockInfo);
                    }
                });
        alertDialogBuilder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // No Action.
                    }
                });

        // Cancelling the dialog (for example with the back key) does nothing, the same as No.
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.tms.android.R.menu.refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh reloads the whole list. Every item returns true, so any selected item is treated
        // as handled here.
        if (item.getItemId() == com.tms.android.R.id.menu_refresh) {
            new GetLocksTask().execute();
        }
        return true;
    }
}
