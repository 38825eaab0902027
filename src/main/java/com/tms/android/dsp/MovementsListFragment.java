/*
 * Shows the movements carried by the Movable in the launching activity's "data" extra as a
 * vertical list with dividers, and reports their count in the results bar. Views are bound with
 * ButterKnife in onCreateView before they are used. When a row is tapped and the user may open the
 * movement entry screen, LaunchMovementTask fetches the full movement by id in the background
 * while the progress bar is visible. When the fetch finds a movement, MovementActivity opens with
 * it under the same "data" key; when it finds none, a toast reports the failure.
 */
package com.tms.android.dsp;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.mcleod2015.R;
import com.tms.android.models.Movable;
import com.tms.android.models.RowMovement;
import com.tms.android.parsers.MovementParser;
import com.tms.android.views.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class MovementsListFragment extends Fragment {

    /**
     * Hidden when the view is created and made visible only while a LaunchMovementTask runs.
     */
    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerViewMovements;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {

        final View view = inflater.inflate(com.tms.android.R.layout.generic_list_fragment, container, false);
        // Binding must come before the progress bar and recycler view are touched below.
        ButterKnife.bind(this, view);

        final Intent intent = getActivity().getIntent();
        // Stays 0 when the movable has no movement list, so the results bar then reports zero
        // movements.
        int resultCount = 0;
        mProgressBar.setVisibility(View.GONE);
        final Movable doc = (Movable) intent.getSerializableExtra("data");

        if (intent.hasExtra("data")) {

            mRecyclerViewMovements.setLayoutManager(new LinearLayoutManager(getActivity()));
            // Tells RecyclerView that adapter changes do not change its own size, so it can skip
            // full relayouts.
            mRecyclerViewMovements.setHasFixedSize(true);
            final RecyclerView.ItemDecoration itemDecoration =
                    new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL );
            mRecyclerViewMovements.addItemDecoration(itemDecoration);

            // May be null; resultCount then stays 0 and the adapter receives null.
            final ArrayList<RowMovement> dataSet = (ArrayList<RowMovement>) doc.getMovements();
            if (dataSet!=null) {
                resultCount = dataSet.size();
            }

            // An anonymous subclass keeps the base row binding and adds a click handler to each
            // bound row.
            final MovementMinimalAdapter adapter = new MovementMinimalAdapter(dataSet) {
                @Override
                public void onBindViewHolder(ViewHolder holder, final int pos) {
                    super.onBindViewHolder(holder, pos);
                    // The listener is set again on every bind, so a recycled holder never keeps
                    // the handler of the row it showed before.
                    holder.itemView.setOnClickListener(v -> {
                        // Permission is checked at click time, not at bind time, against the
                        // movement entry screen's name.
                        if (ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryMovement")) {
                            final LaunchMovementTask launchMovementTask = new LaunchMovementTask();
                            // The position is read at click time instead of using pos, so the tap
                            // maps to the row's current place even if items moved after binding.
                            launchMovementTask.execute(mRowMovementList.get(holder.getAdapterPosition()));
                        }
                        else {
                            Toast.makeText(getActivity().getApplicationContext(),
                                    "You do not have permissions to access movement details.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            };
            mRecyclerViewMovements.setAdapter(adapter);
            final TextView resultsBar = view.findViewById(R.id.resultsBar);
            Util.updateSearchResultCount(resultsBar, resultCount, "Movement");
        }
        return view;
    }

    /**
     * Fetches the full movement by its id off the UI thread. A null result means the fetch failed,
     * and the user sees an error toast unless the fragment has left its activity meanwhile.
     */
    private class LaunchMovementTask extends AsyncTask<RowMovement, Void, RowMovement> {
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground; onPostExecute hides the bar again
            // unless the fragment has been detached.
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected RowMovement doInBackground(RowMovement... params) {
            try {
                // Only the first row passed to execute is used.
                final RowMovement shipmentPreview = params[0];
                final String movementId = shipmentPreview.getString("id");
                // For example, id "1234" gives the path "/movements/1234".
                final String uri = "/movements/" + movementId;
                final HttpRequest request = TmsHttpRequest.get(getActivity().getApplicationContext(),
                        uri, null);

                // An empty body skips parsing, and the task returns null.
                if (!request.isBodyEmpty()) {
                    final MovementParser parser = new MovementParser(MovementParser.MOVEMENT_DETAIL);
                    // Only the first parsed movement is returned; a null or empty list falls
                    // through to null.
                    final List<RowMovement> dataSet = parser.parseDataSet(request.body());
                    if (dataSet!=null && dataSet.size()>0) {
                        return dataSet.get(0);
                    }
                }
            } catch (Exception e) {
                // Any exception, from the network or from parsing, is logged and turns into a null
                // result.
                Log.e(Util.getTag(getActivity()),
                        "Unable to get movement for launch", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(final RowMovement shipment) {
            // The fragment may have left its activity while the fetch ran.
            if (!isAdded()) {
                return;
            }
            mProgressBar.setVisibility(View.GONE);
            if (shipment != null) {
                final Intent intent = new Intent();
                intent.setClass(getActivity().getApplicationContext(),
                        MovementActivity.class);
                // The detailed movement goes out under the same "data" key that this fragment
                // reads its own input from.
                intent.putExtra("data", shipment);
                startActivity(intent);
            }
            else {
                Toast.makeText(getActivity(), "Unable to get movement details.",
                        Toast.LENGTH_LONG).show();
            }
        }

    }
}
