/*
 * Lists the empty movements the server returns for a movement and tractor, and lets the driver
 * pick one. onCreate reads the "move" and "tractorId" extras, sets up the list and starts
 * FillMovesTask, which POSTs both ids and parses the reply into mRowMovementList. With a non-empty
 * list, onPostExecute installs an adapter whose row clicks return the chosen id as the "result"
 * extra with RESULT_OK. Otherwise the screen finishes at once with RESULT_OK and no extra. Toasts
 * from the background thread go through a static main-thread handler.
 */
package com.tms.android.dsp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.general.LmeActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.Util;
import com.tms.android.models.RowMovement;
import com.tms.android.parsers.MovementParser;
import com.tms.android.views.DividerItemDecoration;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;

public class SplitEmptyToCorrectSelectionActivity extends LmeActivity
{

    public final String functionalArea = "D";

    private ProgressDialog mProgressDialog;
    private RowMovement mRowMovement;
    private List<RowMovement> mRowMovementList;
    private MovementAdapter mMovementAdapter;

    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.recyclerViewMoves) RecyclerView mRecyclerViewMoves;
    /**
     * Static and created once, so every instance shares it; it is built on the main thread and
     * runs its runnables there.
     */
    private static Handler sHandler;
    private String mTractorId;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_split_empty_to_correct_selection, false, functionalArea);
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        // A no-argument Handler binds to the calling thread's looper, and onCreate runs on the
        // main thread.
        if (sHandler == null)
        {
            sHandler = new Handler();
        }

        mRowMovement = (RowMovement)getIntent().getSerializableExtra("move");
        mTractorId = getIntent().getStringExtra("tractorId");

        mRecyclerViewMoves.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewMoves.setHasFixedSize(true);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewMoves.addItemDecoration(itemDecoration);
        // mMovementAdapter is still null here; the real adapter is set in onPostExecute once the
        // data arrive.
        mRecyclerViewMoves.setAdapter(mMovementAdapter);

        new FillMovesTask().execute();
    }

    /**
     * Safe to call from doInBackground: posting through sHandler shows the toast on the main
     * thread after 500 ms.
     */
    private void showMessageToast(final String msg)
    {
        sHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        }, 500L);
    }

    private class FillMovesTask extends AsyncTask<Void, Void, RowMovement>
    {
        @Override
        protected void onPreExecute()
        {
            mProgressDialog = ProgressDialog.show(SplitEmptyToCorrectSelectionActivity.this, "",
                    "Getting empty movements.");
        }

        @Override
        protected RowMovement doInBackground(Void... params)
        {
            try
            {
                HashMap<String, String> data = new HashMap<>();
                // Sent as form fields; the movement's "id" and the tractor id together select the
                // empties.
                data.put("movementId", mRowMovement.getString("id"));
                data.put("tractorId", mTractorId);

                HttpRequest httpResponse = TmsHttpRequest.post(getApplicationContext(), "/dispatch/emptiesToCorrect", data, null);

                // An empty body, a non-200 code, an empty list or a failed request all return null,
                // which closes the screen. The non-200 and failure cases show a toast.
                if (!httpResponse.isBodyEmpty())
                {
                    if (httpResponse.code() == HttpURLConnection.HTTP_OK)
                    {
                        MovementParser movProcessor = new MovementParser(MovementParser.MOVEMENT_LIST);
                        mRowMovementList = movProcessor.parseDataSet(httpResponse.body());
                        if (mRowMovementList != null && mRowMovementList.size() > 0)
                        {
                            // The returned row only signals a non-empty list; the adapter is built
                            // from the whole mRowMovementList.
                            return mRowMovementList.get(0);
                        }
                    }
                    else
                    {
                        showMessageToast("Unable to determine empties to correct. Please navigate back and try again.");
                    }
                }
            }
            catch (Exception e)
            {
                Log.e(Util.getTag(getApplicationContext()), "Unable to determine empties to correct", e);
                showMessageToast("Unable to determine empties to correct. Please navigate back and try again.");
            }
            return null;
        }

        @Override
        protected void onPostExecute(RowMovement mov)
        {
            // Once the activity is destroyed, as on a rotation, the dialog's window is gone with it
            // and dismissing the dialog would throw.
            if (!isDestroyed())
            {
                mProgressDialog.dismiss();
            }
            if (mov != null)
            {
                // An anonymous subclass adds a click listener in each bind so a row tap can end
                // the screen.
                mMovementAdapter = new MovementAdapter(mRowMovementList)
                {
                    @Override
                    public void onBindViewHolder(MovementAdapter.ViewHolder holder, int position)
                    {
                        super.onBindViewHolder(holder, position);
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The position is read at click time, so it stays right even if
                                // rows moved after binding.
                                RowMovement row = mRowMovementList.get(holder.getAdapterPosition());
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("result", row.getString("id"));
                                setResult(Activity.RESULT_OK, returnIntent);
                                finish();
                            }
                        });

                    }
                };

                mRecyclerViewMoves.setAdapter(mMovementAdapter);
                return;
            }
            // Without a list the screen finishes with RESULT_OK but no "result" extra, so the
            // caller sees a missing value.
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

}
