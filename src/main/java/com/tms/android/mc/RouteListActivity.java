/*
 * Shows the driving route of one movement as a scrolling list. onCreate reads the move id from the
 * launching intent, prepares the recycler view and starts a background task. That task fetches the
 * route XML and parses it into a TableRow held in mRoute. Back on the UI thread it hands the
 * route's "legs" child rows to an adapter. Legs with a description become section headers, and the
 * others become rows showing distance, direction, highway and destination. If the fetch or parse
 * fails, or yields no route, the empty-list handler is signalled instead.
 */
package com.tms.android.mc;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.drivers.LmeDriverActivity;
import com.tms.android.handlers.EmptyListHandler;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.Util;
import com.tms.android.mcleod2015.R;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.RouteParser;

import java.util.List;

public class RouteListActivity extends LmeDriverActivity {
    public static final String ARG_MOVE_ID = "move_id";
    private final String functionalArea = "D";
    /**
     * Created in onCreate on the main thread and passed to the HTTP request, giving that request a
     * handler tied to the UI thread.
     */
    private Handler mUiHandler;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerViewRoutes;

    private String mMoveId;
    /**
     * Written by doInBackground and read only in onPostExecute, after the background work has
     * finished.
     */
    private TableRow mRoute;
    private EmptyListHandler mEmptyListHandler = new EmptyListHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.tms.android.R.layout.generic_list, false, functionalArea);

        // Binding must come after setContentView, because the view lookups search the layout that
        // call has just installed.
        ButterKnife.bind(this);

        mMoveId = getIntent().getStringExtra(ARG_MOVE_ID);

        // The no-argument Handler attaches to the current thread's looper, which is the main
        // thread here because onCreate runs on it.
        mUiHandler = new Handler();

        mRecyclerViewRoutes.setLayoutManager(new LinearLayoutManager(RouteListActivity.this));
        // Only the top padding is forced to 0; the left, right and bottom values are kept as they
        // were.
        mRecyclerViewRoutes.setPadding(mRecyclerViewRoutes.getPaddingLeft(), 0,
                mRecyclerViewRoutes.getPaddingRight(), mRecyclerViewRoutes.getPaddingBottom());

        GetRouteTask task = new GetRouteTask();
        task.execute();
    }

    private class GetRouteTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success = false;
            try {

                String uri = "/movements/" + mMoveId + "/route";
                String response = TmsHttpRequest.getWithCaching(
                        getApplicationContext(),
                        mUiHandler,
                        uri,
                        null,
                        null,
                        null);

                // Only a non-empty response beginning with an XML declaration is parsed. An empty
                // body or a non-XML reply leaves success false without an exception.
                if (!Util.isEmptyString(response) && response.startsWith("<?xml")) {
                    RouteParser routeParser = new RouteParser();
                    mRoute = routeParser.parseDataSet(response);
                    success = true;
                }
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to get route for driver current move", e);
                success = false;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            mProgressBar.setVisibility(View.GONE);

            // Both the success flag and a non-null route are needed before the adapter is created
            // from mRoute.
            if(result && (null != mRoute)) {
                RouteListAdapter routeListAdapter = new RouteListAdapter(RouteListActivity.this, mRoute);
                mRecyclerViewRoutes.setAdapter(routeListAdapter);
            } else {
                mEmptyListHandler.sendEmptyMessage(0);
            }
        }
    }

    class RouteListAdapter extends RecyclerView.Adapter<RouteListAdapter.ViewHolder> {
        private List<TableRow> mLegs;
        private Context mContext;
        /**
         * Regular leg rows use 2, while section headers use the literal 1 in getItemViewType,
         * onCreateViewHolder and onBindViewHolder.
         */
        public static final int TYPE_ITEM = 2;

        public RouteListAdapter(Context context, TableRow route) {
            mContext = context;
            // The adapter shows the route's child rows stored under "legs", in list order.
            mLegs = (List<TableRow>) route.getChildRows().get("legs");
        }

        @Override
        public int getItemCount() {
            return mLegs.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(View itemView) {
                super(itemView);
            }
        }
        public class ItemViewHolder extends ViewHolder {
            @BindView(com.tms.android.R.id.legDistance)
            TextView legDistance;
            @BindView(com.tms.android.R.id.direction)
            TextView direction;
            @BindView(com.tms.android.R.id.highway)
            TextView highway;
            @BindView(com.tms.android.R.id.destination)
            TextView destination;

            public ItemViewHolder(View v) {
                super(v);
                ButterKnife.bind(this, v);
            }
        }

        public class SubHeaderViewHolder extends ViewHolder {
            @BindView(com.tms.android.R.id.subhead_text)
            TextView tvSubHeadText;

            public SubHeaderViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }

        // legs with a description are shown as section headers (view type 1)
        @Override
        public int getItemViewType(int position) {
            String descr = mLegs.get(position).getString("descr");
            // For example, a leg whose descr is "Day 1" yields 1 and gets a header layout, while
            // an empty descr yields TYPE_ITEM, which is 2.
            return (!Util.isEmptyString(descr) ? 1 : RouteListAdapter.TYPE_ITEM);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder vh;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Any view type other than 1 falls through to the leg-row layout.
            if(viewType == 1)
            {
                View v = inflater.inflate(com.tms.android.R.layout.recyclerview_section_header, parent, false);
                vh = new SubHeaderViewHolder(v);
            }
            else { // TYPE_ITEM
                View v = inflater.inflate(com.tms.android.R.layout.route_listrow, parent, false);
                vh = new ItemViewHolder(v);
            }
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            TableRow leg = mLegs.get(position);
            // The holder's view type is the one getItemViewType gave when it was created, so each
            // cast below matches the holder class built for that type.
            if (holder.getItemViewType() == 1) {
                SubHeaderViewHolder subHeaderViewHolder = (SubHeaderViewHolder) holder;
                subHeaderViewHolder.tvSubHeadText.setText(leg.getString("descr"));
            } else {
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.legDistance.setText(leg.getString("distance"));
                itemViewHolder.direction.setText(leg.getString("direction"));
                itemViewHolder.highway.setText(leg.getString("highway"));
                itemViewHolder.destination.setText(leg.getString("destinationLocation"));
            }

            // show zebra striping
            if (0 == position % 2) {
                // Even positions (0, 2, 4…) get the highlight and odd ones the normal background.
                // Headers count toward this parity, and both branches set a color so a recycled
                // view never keeps a stale one.
                holder.itemView.setBackgroundColor(Util.getYellowHighlightColor(mContext));
            } else {
                holder.itemView.setBackgroundColor(Util.getColorBackground(mContext));
            }
        }
    }

}
