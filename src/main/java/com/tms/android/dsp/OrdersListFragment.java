/*
 * Lists the orders carried by the movement in the hosting activity's intent and opens a tapped
 * order's full detail. onCreateView binds the recycler view, reads the RowMovement from the "data"
 * extra, and fills a MovementOrderAdapter with that movement's orders. A row click runs
 * LaunchOrderTask, which shows a progress dialog, loads /orders/{id} off the main thread, and then
 * either starts OrderActivity with the parsed order or shows a toast.
 */
package com.tms.android.dsp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.Util;
import com.tms.android.mcleod2015.R;
import com.tms.android.models.RowMovement;
import com.tms.android.models.RowOrders;
import com.tms.android.parsers.OrderParser;
import com.tms.android.views.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class OrdersListFragment extends Fragment {

    private RowMovement mRowMovement;
    private Activity mParentActivity;
    /**
     * Shared by the task's two steps: onPreExecute creates the dialog and onPostExecute dismisses
     * it. Each click replaces it with a new dialog.
     */
    private ProgressDialog mProgressDialog;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerViewOrders;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(com.tms.android.R.layout.generic_list, container, false);
        ButterKnife.bind(this, v);
        mParentActivity = getActivity();

        Intent intent = mParentActivity.getIntent();
        // The orders below are read from this movement, so the hosting activity must be started
        // with a RowMovement under "data".
        if (intent.hasExtra("data")) {
            mRowMovement = (RowMovement) intent.getSerializableExtra("data");
        }

        // Set layout manager
        mRecyclerViewOrders.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Adapter changes do not change the RecyclerView's size
        mRecyclerViewOrders.setHasFixedSize(true);
        DividerItemDecoration divider = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        mRecyclerViewOrders.addItemDecoration(divider);

        // Create orders adapter from data in mRowMovement
        ArrayList<RowOrders> ordersList = (ArrayList) mRowMovement.getOrders();
        MovementOrderAdapter ordersAdapter = new MovementOrderAdapter(ordersList) {
            @Override
            public void onBindViewHolder(ViewHolder viewHolder, int i) {
                super.onBindViewHolder(viewHolder,i);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // mOrdersList is the adapter's own list, and the holder's current adapter
                        // position picks the tapped order from it.
                        new LaunchOrderTask().execute(mOrdersList.get(viewHolder.getAdapterPosition()));
                    }
                });
            }
        };

        mRecyclerViewOrders.setAdapter(ordersAdapter);

        return v;
    }


    private class LaunchOrderTask extends AsyncTask<RowOrders, Void, com.tms.android.models.RowOrders> {

        /**
         * Initialise the dialog (rotating circle). Show it.
         */
        protected void onPreExecute(){
            // Indeterminate dialog with an empty title. It is dismissed in onPostExecute whether
            // or not the fetch worked, unless it went with an activity the fragment has left.
            mProgressDialog = ProgressDialog.show(mParentActivity, "", "Searching", true);
        }

        @Override
        protected RowOrders doInBackground(RowOrders... orders) {

            RowOrders order = orders[0];
            try {
                // The request uses the activity's application context and puts the row's "id" in
                // the path, with no query parameters.
                HttpRequest orderData = TmsHttpRequest.get(getActivity().getApplicationContext(), "/orders/" + order.getString("id"), null);
                if(!orderData.isBodyEmpty()){
                    OrderParser orderParser = new OrderParser(OrderParser.ORDER_DETAIL);
                    // Detail parsing can yield several entries; only the first is used, and a null
                    // or empty result returns null.
                    List<RowOrders> orderList = orderParser.parseDataSet(orderData.body());
                    if (orderList !=null && orderList.size() > 0) {
                        return orderList.get(0);
                    }
                }
            } catch (Exception e) {
                Log.e(Util.getTag(getActivity()), "Unable to parse results", e);
            }
            return null;
        }

        protected void onPostExecute(RowOrders order) {
            // The fragment may have left its activity while the fetch ran.
            if (!isAdded()) {
                return;
            }
            mProgressDialog.dismiss();
            if (order != null) {
                Intent intent = new Intent();
                intent.setClass(getActivity().getApplicationContext(), OrderActivity.class);
                // The full detail order is sent under "data", the same key the search screen uses
                // when it opens OrderActivity.
                intent.putExtra("data", order);
                startActivity(intent);
            } else {
                Toast.makeText(getActivity(), "Unable to get order details.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
