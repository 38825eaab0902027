/*
 * Hosts the order screen as a tabbed pager whose tabs, menu items and floating action button
 * depend on the static MODE read from the launching intent. A new order (mode 0) first loads
 * default values from /orders/new. Edits are sent as XML built from sRowOrders to /orders/create
 * or /orders/update on a worker thread, and the parsed reply replaces both sRowOrders and the
 * intent's "data" extra. sRowOrders and MODE are static and shared with the fragments, so onCreate
 * resets sRowOrders and changeEditMode pushes MODE into the stops list. Worker threads report back
 * by posting runnables to the static sHandler.
 */
package com.tms.android.dsp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.material.tabs.TabLayout;
import com.tms.android.adapters.ViewPagerAdapter;
import com.tms.android.imaging.ImagesListActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.mcleod2015.R;
import com.tms.android.models.RowOrders;
import com.tms.android.parsers.OneRingParser;
import com.tms.android.parsers.OrderParser;
import com.tms.android.report.PdfUtil;

import java.util.HashMap;
import java.util.List;

public class OrderActivity extends LmeUserActivity {

    /**
     * Rating tab, which setupViewPager adds in every mode.
     */
    private OrderRatingFragment mOrderRatingFragment;
    private ViewPagerAdapter mViewPagerAdapter;
    /**
     * Shared by GetDefaultOrderTask and sendUpdateRequest; each stores a newly shown dialog here
     * and dismisses it when its work ends.
     */
    private ProgressDialog mProgressDialog;

    protected OrderGeneralFragment mOrderGeneralFragment;
    /**
     * Stays null in search mode (3), because setupViewPager adds no stops tab then.
     */
    protected StopsListFragment mStopsListFragment;

    @BindView(R.id.view_pager)
    ViewPager mViewPager;

    /**
     * Request code for the other-charges screen; onActivityResult applies a result only when it
     * matches this code.
     */
    static final int OC_REQUEST = 0;

    /**
     * Order being viewed or edited. It is static so the fragments can reach it. It is reset in
     * onCreate and filled by the default-order task, the update reply or onRestoreInstanceState.
     */
    public static RowOrders sRowOrders;
    // 0 = new order, 1 = edit, 2 = display, 3 = search
    public static int MODE;

    /**
     * Worker threads post UI work to this handler, such as toasts, dismissing progress and opening
     * the PDF.
     */
    static Handler sHandler = new Handler();
    /**
     * Written by the update thread before it posts the completion runnable that reads it.
     */
    static boolean sUpdateSuccess = false;

    /**
     * True while fields are editable; onCreateOptionsMenu hides or shows items from it.
     */
    private boolean mEditMode;
    /**
     * Functional area code passed to setContentView and to the images screen.
     */
    public final String functionalArea = "D";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.tms.android.R.layout.activity_view_pager, true, functionalArea);
        ButterKnife.bind(this);

        // A missing extra falls back to 2, display mode.
        MODE = getIntent().getIntExtra("mode", 2);
        // The adapter is set before the tabs are attached, because setupWithViewPager builds its
        // tabs from the adapter's page titles.
        setupViewPager(mViewPager);
        mTabLayout.setupWithViewPager(mViewPager);
        setupTabChangeListener(mViewPager);

        // Cleared so an order left in the static field by an earlier screen is not shown; in mode
        // 0 the default-order task refills it.
        sRowOrders = null;

        if (MODE == 0) {
            new GetDefaultOrderTask().execute();
        }
    }

    /**
     * The tab set depends on the mode: a new order (0) gets General, Stops and Rating; search (3)
     * gets General and Rating; edit and display get all four, with Movements last.
     */
    private void setupViewPager(ViewPager viewPager) {
        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        mOrderGeneralFragment = new OrderGeneralFragment();
        mViewPagerAdapter.addFragment(mOrderGeneralFragment, getString(com.tms.android.R.string.activity_general_general_title));

        if (MODE != 3) {
            mStopsListFragment = new StopsListFragment();
            mViewPagerAdapter.addFragment(mStopsListFragment, getString(com.tms.android.R.string.activity_order_stops_list_title));
        }

        mOrderRatingFragment = new OrderRatingFragment();
        mViewPagerAdapter.addFragment(mOrderRatingFragment, getString(com.tms.android.R.string.activity_order_rating_title));

        if (MODE != 3 && MODE != 0)
            mViewPagerAdapter.addFragment(new MovementsListFragment(), getString(com.tms.android.R.string.activity_order_movements_list_title));

        viewPager.setAdapter(mViewPagerAdapter);
    }

    /**
     * The floating action button shows only on the Stops tab while a new order is being created,
     * and there it adds a stop. Every other tab hides it.
     */
    private void setupTabChangeListener(final ViewPager viewPager) {
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                // The text is compared with the stops title below, so tabs without text are
                // ignored.
                if (tab.getText() == null) return;

                viewPager.setCurrentItem(tab.getPosition());

                if (tab.getText().toString().equals(getString(com.tms.android.R.string.activity_order_stops_list_title))) {
                    if (MODE == 0) {
                        mFloatingActionButton.show();
                        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Finds the fragment from the tab position captured when the tab
                                // was selected.
                                StopsListFragment stopsListFragment = (StopsListFragment) mViewPagerAdapter.getItem(tab.getPosition());
                                stopsListFragment.addStop();
                            }
                        });
                    } else {
                        mFloatingActionButton.hide();
                    }
                } else {
                    mFloatingActionButton.hide();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Outside search mode, items are hidden by edit state and permission. Cancel and send show
     * only while editing. Receipt, call-ins, edit and images need non-editing plus a permission
     * from ContextWrapper.META. Advanced search is always hidden. In search mode the whole main
     * group is hidden. changeEditMode invalidates the menu, so this runs again with the new
     * mEditMode.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.tms.android.R.menu.order, menu);

        if (MODE != 3) {
            // New orders open straight into editing; in other modes mEditMode comes from
            // changeEditMode.
            if (MODE == 0)
                mEditMode = true;

            for (int i = 0; i < menu.size(); i++) {
                switch (menu.getItem(i).getItemId()) {
                    case com.tms.android.R.id.menu_cancel:
                        if (!mEditMode) {
                            menu.getItem(i).setVisible(false);
                        }
                        break;

                    case com.tms.android.R.id.menu_send:
                        if (!mEditMode) {
                            menu.getItem(i).setVisible(false);
                        }
                        break;

                    case com.tms.android.R.id.menu_del_receipt:
                        if (mEditMode ||
                                !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryOrder",
                                        "Action - Delivery Receipt")) {
                            menu.getItem(i).setVisible(false);
                        }
                        break;

                    case com.tms.android.R.id.menu_callins:
                        if (mEditMode ||
                                !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryCallin")) {
                            menu.getItem(i).setVisible(false);
                        }
                        break;

                    case com.tms.android.R.id.menu_edit:
                        if (mEditMode ||
                                !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryOrder",
                                        "toolbar:addAction")) {
                            menu.getItem(i).setVisible(false);
                        }
                        break;

                    case com.tms.android.R.id.menu_advanced_search:
                        menu.getItem(i).setVisible(false);
                        break;

                    case com.tms.android.R.id.menu_images:
                        if (mEditMode ||
                                !ContextWrapper.META.hasImagingPerms("orders")) {
                            menu.getItem(i).setVisible(false);
                        }
                        break;
                }
            }

            return true;
        }

        menu.setGroupVisible(com.tms.android.R.id.menuGroup_main, false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        // The order comes from the intent's "data" extra, which the default-order task, the update
        // reply and the other-charges result keep current.
        Bundle b = getIntent().getExtras();
        RowOrders order = (RowOrders) b.getSerializable("data");

        switch (item.getItemId()) {
            case com.tms.android.R.id.menu_other_charges:
                i = new Intent(getApplicationContext(), OrderOtherChargeListActivity.class);
                // The other-charges screen receives the current mode; its result returns to
                // onActivityResult under OC_REQUEST.
                i.putExtra("mode", MODE);
                i.putExtra("order", order);
                startActivityForResult(i, OC_REQUEST);
                break;

            case com.tms.android.R.id.menu_edit:
                // MODE is set to 1 before changeEditMode(true), so the fragments are switched to
                // their edit forms.
                MODE = 1;
                changeEditMode(true);
                break;

            case com.tms.android.R.id.menu_cancel:
                cancelEdit();
                break;

            case com.tms.android.R.id.menu_send:
                sendUpdateRequest();
                break;

            case com.tms.android.R.id.menu_advanced_search:
                performSearch();
                break;

            case com.tms.android.R.id.menu_del_receipt:
                if (order != null)
                    getDeliveryReceipt(order.getString("id"));
                break;

            case com.tms.android.R.id.menu_callins:
                i = new Intent();

                i.setClass(getApplicationContext(), CallinListActivity.class);

                // Call-ins are filtered by type "O" and the order id; without an order the list
                // opens with no params.
                if (order != null)
                    i.putExtra("params", new String[] { "O", order.getString("id") });

                startActivity(i);
                break;

            case com.tms.android.R.id.menu_images:
                i = new Intent();
                i.setClass(getApplicationContext(), ImagesListActivity.class);

                i.putExtra("type", "O");
                i.putExtra("functionalArea", functionalArea);
                if (order != null)
                    i.putExtra("id", order.getString("id"));

                startActivity(i);
                break;
        }

        return true;
    }

    /**
     * Collects search values from the General layout and, when its view exists, from the Rating
     * layout. Rating keys overwrite General keys on a clash. RowOrders.buildSearchXml then turns
     * the map into the search params. Both fragments' instances are cleared before the results
     * screen starts.
     */
    private void performSearch() {
        Intent i;

        HashMap<String, String> params = new HashMap<String, String>();
        params.putAll(LmeUtil.getSearchValuesAsMap(mOrderGeneralFragment.getLayout(), true));

        if (mOrderRatingFragment != null && mOrderRatingFragment.getLayout() != null) {
            params.putAll(LmeUtil.getSearchValuesAsMap(mOrderRatingFragment.getLayout(), true));
        }

        i = new Intent();
        params = RowOrders.buildSearchXml(this, params);

        i.setClass(getApplicationContext(), OrderSearchActivity.class);
        i.putExtra("params", params);

        OrderGeneralFragment.clearInstance();
        OrderRatingFragment.clearInstance();

        startActivity(i);
    }

    private void getDeliveryReceipt(final String orderId) {
        // For example, order id 123 gives /orders/123/deliveryReceipt.
        final StringBuilder receiptUrl = new StringBuilder("/orders/").append(orderId).append("/deliveryReceipt");

        // DismissProgressRunnable hides the bar again; it is posted at the end of the thread
        // whether or not the download worked.
        mProgressBar.setVisibility(View.VISIBLE);
        new Thread() {
            @Override
            public void run() {
                Uri pdfUri = null;
                try {
                    pdfUri = TmsHttpRequest.getFileToUri(getApplicationContext(), receiptUrl.toString(), null, "pdf");
                } catch (Exception e) {
                    Log.e(Util.getTag(), "Unable to get file: " + receiptUrl.toString(), e);
                    Util.showDialogError(getApplicationContext(), "Unable to get delivery receipt.");
                }

                if (pdfUri != null) {
                    final Uri fPdfUri = pdfUri;
                    // The PDF viewer opens 500 ms later, through sHandler.
                    sHandler.postDelayed(() -> new PdfUtil(OrderActivity.this).displayPDF(fPdfUri), 500);

                } else {
                    // toasts must be shown from the main thread
                    sHandler.post(() -> Toast.makeText(getApplicationContext(), "There was an error processing your request Please review the logs.", Toast.LENGTH_SHORT).show());
                }

                sHandler.post(new DismissProgressRunnable());
            }
        }.start();
    }

    /**
     * While creating or editing, Back asks for confirmation instead of leaving. Otherwise it
     * clears the shared fragment instances before the normal Back.
     */
    @Override
    public void onBackPressed() {
        if (MODE == 1 || MODE == 0) {
            cancelEdit();
        } else {
            OrderGeneralFragment.clearInstance();
            OrderRatingFragment.clearInstance();
            super.onBackPressed();
        }
    }

    /**
     * Discard returns an edited order to display mode, or closes a new-order screen after clearing
     * the fragment instances. The negative button only closes the dialog.
     */
    private void cancelEdit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, com.tms.android.R.style.McLeod_Dialogs);

        builder.setMessage(getResources().getString(com.tms.android.R.string.cancel_message));
        builder.setCancelable(true)
               .setPositiveButton(getResources().getString(com.tms.android.R.string.menu_discard),
                       new DialogInterface.OnClickListener() {

                           @Override
                           public void onClick(DialogInterface dialog, int which) {
                               if (MODE == 1) { // editing an existing order
                                   changeEditMode(false);
                                   // changeEditMode(false) turns MODE 1 into 2, and then each
                                   // fragment redraws in display form.
                                   setupDisplay();
                               } else if (MODE == 0){ // adding a new order
                                   OrderGeneralFragment.clearInstance();
                                   OrderRatingFragment.clearInstance();
                                   finish();
                               }
                           }
                       })
               .setNegativeButton(getResources().getString(com.tms.android.R.string.menu_cancel),
                       new DialogInterface.OnClickListener() {

                           @Override
                           public void onClick(DialogInterface dialog, int id) {
                               dialog.dismiss();
                           }
                       })
              .show();
    }

    /**
     * Redraws only those fragments whose views exist: General when attached, Rating when its
     * layout is built, and Stops when it was created.
     */
    private void setupDisplay() {
        if (mOrderGeneralFragment.isAdded()) {
            mOrderGeneralFragment.setupDisplay();
        }

        if (mOrderRatingFragment != null && mOrderRatingFragment.getLayout() != null) {
            mOrderRatingFragment.setupDisplay();
        }

        if (mStopsListFragment != null) {
            mStopsListFragment.setupDisplay();
        }
    }

    /**
     * Moves between display (2) and edit (1), then rebuilds the menu and switches the fragments to
     * their display, search or edit forms. Modes 0 and 3 are never changed here, so a new order
     * stays 0 and gets the edit forms. The final MODE is pushed into StopsListFragment and its
     * adapter.
     */
    private void changeEditMode(boolean editMode) {
        mEditMode = editMode;

        if (MODE == 2 && mEditMode) {
            MODE = 1;
        } else if (MODE == 1 && !mEditMode) {
            MODE = 2;
        }

        ActivityCompat.invalidateOptionsMenu(this);

        if (MODE == 2) {
            mOrderGeneralFragment.setupDisplay();

            if (mOrderRatingFragment.isAdded()) {
                mOrderRatingFragment.setupDisplay();
            }
        } else if (MODE == 3) {
            mOrderGeneralFragment.setupSearch();

            if (mOrderRatingFragment.isAdded()) {
                mOrderRatingFragment.setupSearch();
            }
        } else {
            mOrderGeneralFragment.setupEdit();

            if (mOrderRatingFragment.isAdded()) {
                mOrderRatingFragment.setupEdit();
            }
        }

        StopsListFragment.MODE = MODE;
        mStopsListFragment.getStopAdapter().setMODE(MODE);
    }

    /**
     * Validates first, then sends the XML on a worker thread: mode 0 creates an order and any
     * other mode updates one. A non-empty reply with a code under 400 is parsed, and its first row
     * replaces sRowOrders and the "data" extra. An error reply shows the server message cleaned by
     * TmsHttpRequest.cleanErrorResponse, and an exception shows a requery hint.
     */
    private void sendUpdateRequest() {
        if (dataHasErrors()) return;

        mProgressDialog = ProgressDialog.show(this, "", "Updating order...");

        // The XML is built on the calling thread before the worker starts.
        final String xml = sRowOrders.getUpdateXml();

        new Thread() {
            @Override
            public void run() {
                try {
                    HttpRequest request;

                    if (MODE == 0) {
                        request = TmsHttpRequest.put(getApplicationContext(), "/orders/create", xml);
                    } else {
                        request = TmsHttpRequest.put(getApplicationContext(), "/orders/update", xml);
                    }

                    if (!request.isBodyEmpty()) {
                        if (request.code() < 400) {
                            OrderParser orderParser = new OrderParser(OrderParser.ORDER_DETAIL);
                            List<RowOrders> orders = orderParser.parseDataSet(request.body());
                            if (orders.size() > 0) {
                                sRowOrders = orders.get(0);
                                getIntent().putExtra("data",  orders.get(0));
                            }
                            // Counts as success even when the parsed list is empty; sRowOrders
                            // then keeps the values that were sent.
                            sUpdateSuccess = true;
                        } else {
                            sUpdateSuccess = false;

                            final String message = request.body();
                            sHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(OrderActivity.this,
                                            TmsHttpRequest.cleanErrorResponse(message),
                                            Toast.LENGTH_LONG).show();
                                }
                            }, 500);
                        }
                    } else {
                        sUpdateSuccess = false;
                    }
                } catch (Exception e) {
                    sUpdateSuccess = false;
                    Log.e(Util.getTag(getApplicationContext()), "Unable to reload order data due to " + e.getMessage());
                    sHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(OrderActivity.this, "Unable to reload order data. Please requery the order manually.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }, 500);
                }

                // Posted after any error toast has been scheduled. On failure the dialog closes
                // and the screen stays in edit mode.
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();

                        if (sUpdateSuccess) {
                            // For a new order MODE is still 0 here, so changeEditMode leaves it
                            // and applies the edit forms. The branch below then sets 2, refreshes
                            // the pager and redraws in display form. For an edit, changeEditMode
                            // has already set 2.
                            changeEditMode(false);

                            if (MODE == 0) {
                                MODE = 2;
                                Toast.makeText(OrderActivity.this, "Order added successfully.", Toast.LENGTH_SHORT).show();
                                mViewPagerAdapter.notifyDataSetChanged();
                                setupDisplay();
                            } else {
                                MODE = 2;
                            }
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Reloads the defaults seeded from the given recurring order id. On return the screen redraws
     * and enters edit mode, as for a new order.
     */
    protected void updateRecurringOrderInfo(String recurringOrderId) {
        new GetDefaultOrderTask().execute(recurringOrderId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful other-charges result is applied. Its list replaces the otherCharges
        // child rows, the "data" extra is refreshed, and the rating totals are recalculated.
        if (requestCode == OC_REQUEST && resultCode == RESULT_OK) {
            List others = (List) data.getSerializableExtra("result");
            sRowOrders.getChildRows().put("otherCharges", others);
            getIntent().putExtra("data", sRowOrders);
            if (mOrderRatingFragment != null) {
                mOrderRatingFragment.recalculateTotals();
            }
        }
    }

    /**
     * Returns true whenever either fragment is missing. With both present, the result is true when
     * General reports errors or Rating reports errors for the current MODE.
     */
    private boolean dataHasErrors() {
        if (mOrderGeneralFragment == null || mOrderRatingFragment != null ||
            !mOrderGeneralFragment.dataHasErrors()) {
            if (mOrderGeneralFragment != null || mOrderRatingFragment == null ||
                !mOrderRatingFragment.dataHasErrors(MODE)) {
                if (mOrderGeneralFragment == null || mOrderRatingFragment == null) {
                    return true;
                } else {
                    return mOrderGeneralFragment.dataHasErrors() ||
                            mOrderRatingFragment.dataHasErrors(MODE);
                }
            } else {
                return true;
            }
        }
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the shared order across recreation under the key "order".
        if (sRowOrders != null) outState.putSerializable("order", sRowOrders);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores only when the static is still null, so an order already in memory wins.
        if (sRowOrders == null && savedInstanceState.containsKey("order")) {
            sRowOrders = (RowOrders)savedInstanceState.getSerializable("order");
        }
    }

    /**
     * Loads the default order values from /orders/new, optionally for a recurring order id.
     * doInBackground stores the first parsed row in sRowOrders and in the intent. onPostExecute
     * runs on the UI thread and either redraws and enters edit mode, or shows a toast when no
     * order is loaded.
     */
    private class GetDefaultOrderTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(OrderActivity.this, "", "Getting default order information...");
        }

        @Override
        protected Void doInBackground(String ...recurringOrderIds) {
            HttpRequest request;
            HashMap<String, String> parameters = new HashMap<>();

            // Without an argument, as when called from onCreate, the request has no parameters.
            if (recurringOrderIds.length > 0) {
                parameters.put("recurringOrderId", recurringOrderIds[0]);
            }

            try {
                request = TmsHttpRequest.get(getApplicationContext(), "/orders/new", parameters);
                if (!request.isBodyEmpty() && request.code() < 400) {
                    OneRingParser oneRingParser = new OneRingParser();
                    List<RowOrders> rowOrdersList = (List<RowOrders>) oneRingParser.parseDataSet(request.body(), RowOrders.class);
                    if (rowOrdersList.size() > 0) {
                        sRowOrders = rowOrdersList.get(0);
                        getIntent().putExtra("data", sRowOrders);
                    }
                }
            } catch (Exception e) {
                // A failure leaves sRowOrders untouched, and onPostExecute decides what to do from
                // its value.
                Log.e(Util.getTag(getApplicationContext()), "Could not get default order.");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mProgressDialog.dismiss();

            if (sRowOrders != null) {
                setupDisplay();
                changeEditMode(true);
            } else {
                Toast.makeText(OrderActivity.this, "Could not get default order values.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Hides the progress bar that getDeliveryReceipt showed; it is posted through sHandler rather
     * than run on the worker thread.
     */
    class DismissProgressRunnable implements Runnable {
        @Override
        public void run() {
            mProgressBar.setVisibility(View.GONE);
        }
    }
}
