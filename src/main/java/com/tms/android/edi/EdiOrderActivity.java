/*
 * Shows one EDI order in a tabbed pager and offers menu actions on it. The order arrives in the
 * intent extra "data" and is kept in static fields that OrderActivity shares. The pager holds
 * general, stops, rating and EDI-info tabs, and the stops tab is dropped when MODE is 3. Which
 * menu groups are shown depends on search mode, the order's reply and direction fields, and the
 * stored lmeVersion/lmeRevision preferences. Search reads the values typed into the fragment
 * layouts and opens EdiSearchActivity. Reply opens EdiOrderReplyActivity, and the make-order and
 * exclude actions send a PUT on a worker thread, which reports back through sUiHandler.
 */
package com.tms.android.edi;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.adapters.ViewPagerAdapter;
import com.tms.android.dsp.OrderActivity;
import com.tms.android.dsp.OrderGeneralFragment;
import com.tms.android.dsp.OrderRatingFragment;
import com.tms.android.dsp.StopsListFragment;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.LmeUtil;
import com.tms.android.models.RowEdiOrder;
import com.tms.android.models.TableRow;

import java.util.HashMap;
import java.util.Map;

/**
 * Order form activity
 */
public class EdiOrderActivity extends LmeUserActivity {
    public final String functionalArea = "E";

    /**
     * Static mode read from the "mode" extra, defaulting to 2; setupViewPager leaves out the stops
     * tab only when it is 3.
     */
    public static int MODE;
    /**
     * True whenever the intent carries a "searchMode" extra, whatever its value.
     */
    private boolean mSearchMode;

    /**
     * Static order shared across the app; onCreate also assigns it to OrderActivity.sRowOrders,
     * and it is saved and restored with the instance state.
     */
    public static RowEdiOrder sRowEdiOrder;
    static ProgressBar sProgressBar;
    /**
     * Static handler that the request threads post their dialog and progress-bar work to; it binds
     * to the looper of the thread that initializes the class.
     */
    static Handler sUiHandler = new Handler();
    private transient SharedPreferences mSharedPreferences;

    @BindView(com.tms.android.mcleod2015.R.id.view_pager)
    ViewPager mViewPager;

    private EdiInfoFragment mEdiInfoFragment;
    private OrderGeneralFragment mOrderGeneralFragment;
    private OrderRatingFragment mOrderRatingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isDrawerEnabled = true;
        setContentView(R.layout.activity_view_pager, isDrawerEnabled, "E");
        // Binding must follow setContentView so that view_pager exists when ButterKnife looks it
        // up.
        ButterKnife.bind(this);

        // May be null when the extra is missing; the cast assumes any value present is a
        // RowEdiOrder.
        sRowEdiOrder = (RowEdiOrder) getIntent().getSerializableExtra("data");
        OrderActivity.sRowOrders = sRowEdiOrder;
        sProgressBar = (ProgressBar) findViewById(com.tms.android.mcleod2015.R.id.progressBar);
        sProgressBar.setVisibility(View.GONE);
        mSearchMode = getIntent().hasExtra("searchMode");
        MODE = getIntent().getIntExtra("mode", 2);

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // MODE is read before this call because setupViewPager checks it to decide the tab list.
        setupViewPager(mViewPager);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * Tabs are added in display order: General, Stops (skipped when MODE is 3), Rating, EDI. So
     * MODE 3 gives three tabs and any other value gives four. The general, rating and info
     * fragments are kept in fields so that performSearch can read their layouts.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // General
        mOrderGeneralFragment = new OrderGeneralFragment();
        adapter.addFragment(mOrderGeneralFragment, getString(R.string.activity_general_general_title));

        // Stops list
        if (MODE != 3) {
            adapter.addFragment(new StopsListFragment(), getString(R.string.activity_order_stops_list_title));
        }

        // Rating
        mOrderRatingFragment = new OrderRatingFragment();
        adapter.addFragment(mOrderRatingFragment, getString(R.string.activity_order_rating_title));

        // EDI
        mEdiInfoFragment = new EdiInfoFragment();
        adapter.addFragment(mEdiInfoFragment, getString(R.string.activity_edi_info));

        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edi_order, menu);

        // In search mode only the else branch runs and the three action groups are hidden.
        // Otherwise the reply and make-order groups start hidden and are shown again only when the
        // order's fields match.
        if (!mSearchMode) {
            Intent intent = getIntent();
            RowEdiOrder rowEdiOrder = (RowEdiOrder) intent.getExtras().getSerializable("data");


            boolean fromExpressSearch = intent.getBooleanExtra("isExpressSearch", false);


            menu.setGroupVisible(R.id.menuGroup_ediOrder_makeOrder, false);
            menu.setGroupVisible(R.id.menuGroup_ediOrder_3, false);

            // Reply group shown for inbound orders that need a reply, e.g. __requiresReply "true"
            // with direction "I".
            if (rowEdiOrder != null
                    && rowEdiOrder.getString("__requiresReply").equals("true")
                    && rowEdiOrder.getString("direction").equals("I")) {
                menu.setGroupVisible(R.id.menuGroup_ediOrder_3, true);
            }

            // Make-order shown only for inbound orders that need no reply and are the original,
            // e.g. "false", "I", "Y".
            if (rowEdiOrder != null
                    && rowEdiOrder.getString("__requiresReply").equals("false")
                    && rowEdiOrder.getString("direction").equals("I")
                    && rowEdiOrder.getString("original_order").equals("Y")) {
                menu.setGroupVisible(R.id.menuGroup_ediOrder_makeOrder, true);
            }

            MenuItem excludeFromLtxMenuItem = null;

            // Scans every item; if the id occurred twice, the last match would win.
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).getItemId() == R.id.menu_exclude_from_ltx) {
                    excludeFromLtxMenuItem = menu.getItem(i);
                }
            }

            // Preferences default to version 10, revision 2, which leaves the title unchanged.
            // Version 10 with revision 3, or any version above 10, gets the new title.
            if (mSharedPreferences.getInt("lmeVersion", 10) >= 10) {
                if (excludeFromLtxMenuItem != null) {
                    if (mSharedPreferences.getInt("lmeVersion", 10) > 10 || mSharedPreferences.getInt("lmeRevision", 2) >= 3) {
                        excludeFromLtxMenuItem.setTitle("Exclude from LT Express");
                    }
                }
            }

            // The exclude group stays only for express-search opens on a server that is not at or
            // below both version 9 and revision 2. For example, express search with version 9 and
            // revision 3 keeps the group.
            if (!fromExpressSearch || (mSharedPreferences.getInt("lmeVersion", 10) <= 9 && mSharedPreferences.getInt("lmeRevision", 2) <= 2)) {
                menu.setGroupVisible(R.id.menuGroup_ediOrder_ecludeFromLTX, false);
            }
            // The catch-all group is hidden outside search mode and left as inflated in search
            // mode.
            menu.setGroupVisible(R.id.menuGroup_edi_order_all, false);
        } else {
            menu.setGroupVisible(R.id.menuGroup_ediOrder_ecludeFromLTX, false);
            menu.setGroupVisible(R.id.menuGroup_ediOrder_makeOrder, false);
            menu.setGroupVisible(R.id.menuGroup_ediOrder_3, false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        String ediOrderId = "";
        RowEdiOrder rowEdiOrder = (RowEdiOrder) getIntent().getExtras().getSerializable("data");
        if (rowEdiOrder != null) {
            ediOrderId = rowEdiOrder.getString("id");
        }
        switch (item.getItemId()) {
            case R.id.menu_advanced_search:
                performSearch();
                break;
            case R.id.menu_reply:
                Intent intent = new Intent();

                intent.setClass(getApplicationContext(), EdiOrderReplyActivity.class);
                intent.putExtra("id", ediOrderId);
                if (rowEdiOrder != null) {
                    // The decline-reason flag comes from the "ediOrderProfile" child row and is
                    // false when that row is absent. With no order at all, the extra is not added.
                    TableRow row = (TableRow) rowEdiOrder.getChildRows().get("ediOrderProfile");
                    boolean requireDeclineReason;
                    if (row != null) {
                        requireDeclineReason = row.getBoolean("decl_req_reason");
                    } else {
                        requireDeclineReason = false;
                    }
                    intent.putExtra("requireDeclineReason", requireDeclineReason);
                }

                startActivity(intent);
                break;
            case R.id.menu_make_order:
                makeOrder(ediOrderId);
                break;
            case R.id.menu_exclude_from_ltx:
                markAsExcludedFromLtx(ediOrderId);
                break;
        }

        return true;
    }

    /**
     * Merges label-to-value maps from each fragment layout in turn. A label that appears in more
     * than one layout keeps the last value: info over rating over general. The fragment statics
     * are cleared before the search activity starts.
     */
    private void performSearch() {
        Map<String, String> xmlValuesByLabel;
        HashMap<String, String> xmlValuesMap = new HashMap<>();

        // General XML
        xmlValuesByLabel = LmeUtil.getSearchValuesAsMap(mOrderGeneralFragment.getLayout());
        xmlValuesMap.putAll(xmlValuesByLabel);

        // Rating XML
        View ratingLayout = OrderRatingFragment.getInstance().getLayout();
        if (ratingLayout != null) {
            xmlValuesByLabel = LmeUtil.getSearchValuesAsMap(mOrderRatingFragment.getLayout());
            xmlValuesMap.putAll(xmlValuesByLabel);
        }

        // Information XML
        if (mEdiInfoFragment != null && mEdiInfoFragment.getLayout() != null) {
            xmlValuesByLabel = LmeUtil.getSearchValuesAsMap(mEdiInfoFragment.getLayout());
            xmlValuesMap.putAll(xmlValuesByLabel);
        }

        Intent intent = new Intent();
        HashMap<String, String> xml = RowEdiOrder.buildSearchXml(xmlValuesMap, getResources());
        intent.setClass(getApplicationContext(), EdiSearchActivity.class);
        intent.putExtra("params", xml);
        OrderGeneralFragment.clearInstance();
        OrderRatingFragment.clearInstance();
        EdiInfoFragment.clearInstance();

        startActivity(intent);
    }

    private void makeOrder(final String ediOrderId) {
        // The progress bar is shown on the UI thread before the worker starts. The worker hides it
        // again when the request finishes.
        sProgressBar.setVisibility(View.VISIBLE);

        final Thread requestThread = new Thread() {
            @Override
            public void run() {
                Looper.prepare();

                String body;
                try {
                    HttpRequest request = TmsHttpRequest.put(getApplicationContext(), "/ediOrder/" + ediOrderId + "/makeOrder", null);
                    // An empty response gives null, so no dialog appears. A failed request uses
                    // the exception message, or its toString, as the dialog text.
                    body = request.isBodyEmpty() ? null : request.body();
                } catch (HttpRequest.HttpRequestException e) {
                    body = e.getMessage() != null ? e.getMessage() : e.toString();
                }
                if (body != null) {
                    final String message = body;
                    // The dialog is posted 500 ms later, while the progress-bar hide below is
                    // posted at once, so the bar is gone before the dialog shows.
                    sUiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(EdiOrderActivity.this, R.style.McLeod_Dialogs)
                                    .setTitle("make EDI Order")
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok, null)
                                    .show();
                        }
                    }, 500);
                }
                sUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        sProgressBar.setVisibility(View.GONE);
                    }
                });
            }
        };

        requestThread.start();
    }

    /**
     * Same worker and handler pattern as makeOrder, against the excludeFromLTX path and with its
     * own dialog title.
     */
    private void markAsExcludedFromLtx(final String ediOrderId) {
        sProgressBar.setVisibility(View.VISIBLE);

        final Thread requestThread = new Thread() {
            @Override
            public void run() {
                Looper.prepare();

                String body;
                try {
                    HttpRequest request = TmsHttpRequest.put(getApplicationContext(), "/ediOrder/" + ediOrderId + "/excludeFromLTX", null);
                    body = request.isBodyEmpty() ? null : request.body();
                } catch (HttpRequest.HttpRequestException e) {
                    body = e.getMessage() != null ? e.getMessage() : e.toString();
                }
                if (body != null) {
                    final String message = body;
                    sUiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(EdiOrderActivity.this, R.style.McLeod_Dialogs)
                                    .setTitle("Exclude from LTX")
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok, null)
                                    .show();
                        }
                    }, 500);
                }
                sUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        sProgressBar.setVisibility(View.GONE);
                    }
                });
            }
        };

        requestThread.start();
    }

    @Override
    public void onBackPressed() {
        // Static fragment instances are cleared before leaving so that the next order screen does
        // not reuse them.
        OrderGeneralFragment.clearInstance();
        OrderRatingFragment.clearInstance();
        EdiInfoFragment.clearInstance();
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (sRowEdiOrder != null) {
            // Saved under "order", not the intent's "data" key, and only when the static is set.
            outState.putSerializable("order", sRowEdiOrder);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restores only when the static has been lost, for example after the process was
        // recreated. An order already in memory is kept.
        if (sRowEdiOrder == null && savedInstanceState.containsKey("order")) {
            EdiOrderActivity.sRowEdiOrder = (RowEdiOrder) savedInstanceState.getSerializable("order");
        }
    }
}
