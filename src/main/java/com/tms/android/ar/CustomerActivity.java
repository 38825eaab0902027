/*
 * Shows one customer record in tabs and lets the user view, edit, create or search customers from
 * it. The activity reads the row and a mode number from its launching intent, storing the mode in
 * the static MODE. It builds a pager with a general tab, plus contacts and comments tabs for
 * existing customers, and routes menu actions to the nested CustomerGeneralFragment. That fragment
 * binds the form, fills it from the row, switches fields between display, edit and search states,
 * diffs the form against the row into an XML update, and talks to the server through AsyncTasks.
 * MODE is shared by both classes and changes as the user moves between states, so most branches
 * read it at the moment they run.
 */
package com.tms.android.ar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.adapters.ViewPagerAdapter;
import com.tms.android.ar.report.ParamAgedARActivity;
import com.tms.android.ar.report.ParamCustomerRevenue;
import com.tms.android.ar.report.ParamUnbilledOrders;
import com.tms.android.dsp.report.ParamServiceFailures;
import com.tms.android.filters.DateInputFilter;
import com.tms.android.filters.DecimalInputFilter;
import com.tms.android.general.AutoGenSettings;
import com.tms.android.general.CommentListFragment;
import com.tms.android.general.ContactListFragment;
import com.tms.android.imaging.ImagesListActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;
import com.tms.android.mcleod2015.R;
import com.tms.android.models.RowCustomer;
import com.tms.android.models.RowSalesperson;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.CustomerParser;
import com.tms.android.parsers.SalespersonParser;
import com.tms.android.views.CustomCityEdit;
import com.tms.android.views.CustomCurrencyEdit;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.GeocodedEdit;
import com.tms.android.views.UrlEdit;
import com.tms.android.views.YesNoToggle;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * The fragment reaches this activity by casting getActivity(), both to toggle the edit flag and to
 * show toasts.
 */
public class CustomerActivity extends LmeUserActivity {

    /**
     * The same value goes to setContentView, to both list tabs and to the images intent.
     */
    public final String functionalArea = "C";

    /**
     * Read from the intent extra "data". It is saved on recreation and restored only when the
     * intent supplied none.
     */
    private RowCustomer mRowCustomer;
    private ViewPagerAdapter mViewPagerAdapter;
    /**
     * True while the general form is editable. The fragment sets it, and onCreateOptionsMenu reads
     * it to choose which actions appear.
     */
    private boolean mEditMode;
    // 0 = new, 1 = edit, 2 = view, 3 = search
    static int MODE;

    /**
     * Filled by ButterKnife.bind(this) in onCreate, which must run before setupViewPager receives
     * it.
     */
    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    private CustomerGeneralFragment mCustomerGeneralFragment;

    /**
     * These static filter arrays are shared by every fragment instance and are applied to the
     * statistic fields only in setupSearch.
     */
    private static InputFilter[] sDecimalFilter = new InputFilter[] { new DecimalInputFilter() };
    private static InputFilter[] sDateFilter = new InputFilter[] { new DateInputFilter() };

    /**
     * Order matters here. The content view must exist before binding, and MODE must be read before
     * setupViewPager because the set of tabs depends on it. A missing "mode" extra falls back to
     * 2.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_pager, true, functionalArea);
        ButterKnife.bind(this);

        mRowCustomer = (RowCustomer) getIntent().getSerializableExtra("data");

        MODE = getIntent().getIntExtra("mode", 2);

        setupViewPager(mViewPager);
        // mTabLayout comes from the base activity. Linking it after the adapter is set gives one
        // tab per added fragment, each with the title it was added with.
        mTabLayout.setupWithViewPager(mViewPager);
    }


    /**
     * The general fragment is always the first tab, which menu_edit relies on when it jumps to
     * item 0.
     */
    private void setupViewPager(ViewPager viewPager) {
        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mCustomerGeneralFragment = new CustomerGeneralFragment();

        mViewPagerAdapter.addFragment(mCustomerGeneralFragment, getString(R.string.activity_general_general_title));

        // Contacts and comments are only available for an existing customer
        if (MODE != 3 && MODE != 0) {
            ContactListFragment contactListFragment = new ContactListFragment();
            contactListFragment.setFunctionalArea(functionalArea);
            contactListFragment.setCanAddPermission("com.tms.client.loadmaster.ar.EntryCustomer", "contactPanel:contactGrid:buttonAdd");
            // These titles are compared with the selected tab's text in onOptionsItemSelected, so
            // renaming them changes which add action runs.
            mViewPagerAdapter.addFragment(contactListFragment, getString(R.string.activity_contacts_list_title));

            CommentListFragment commentListFragment = new CommentListFragment();
            commentListFragment.setFunctionalArea(functionalArea);
            commentListFragment.setCanAddPermission("com.tms.client.loadmaster.ar.EntryCustomer", "commmentsGrid:buttonAdd");
            mViewPagerAdapter.addFragment(commentListFragment, getString(R.string.comments));
        }

        viewPager.setAdapter(mViewPagerAdapter);
    }

    /**
     * Called by the fragment when it enters edit, display or search. The menu is rebuilt
     * separately through invalidateOptionsMenu.
     */
    public void setEditMode(boolean mode) {
        mEditMode = mode;
    }

    /**
     * Read by launchSalespersonActivity, which refuses to open a salesperson while the form is
     * being edited.
     */
    public boolean getEditMode() {
        return mEditMode;
    }



    /**
     * Runs again each time the fragment invalidates the menu, so visibility follows the current
     * mEditMode and MODE. In search mode the whole main group is hidden. Otherwise each item is
     * checked against the edit flag and the permissions reported by ContextWrapper.META.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.customer, menu);

        if (MODE != 3) {
            // A new record is always edited, so the flag is forced on before any item is checked.
            if (MODE == 0) {
                mEditMode = true;
            }

            for (int i = 0; i < menu.size(); i++) {
                switch(menu.getItem(i).getItemId()) {
                    // Cancel and send only appear while editing. The images, edit and report items
                    // are the reverse: they are hidden while editing and also need permission.
                    case R.id.menu_cancel:
                        if (!mEditMode) {
                            menu.getItem(i).setVisible(false);
                        }
                        break;
                    // Advanced search is hidden in every mode except search, where the whole group
                    // is handled below instead.
                    case R.id.menu_advanced_search:
                        menu.getItem(i).setVisible(false);
                        break;
                    case R.id.menu_send:
                        if (!mEditMode) {
                            menu.getItem(i).setVisible(false);
                        }
                        break;
                    case R.id.menu_images:
                        if (mEditMode || !ContextWrapper.META.hasImagingPerms("customer")) {
                            menu.getItem(i).setVisible(false);
                        }
                        break;
                    case R.id.menu_edit:
                        if (mEditMode || !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.ar.EntryCustomer", "toolbar:updateAction")) {
                            menu.getItem(i).setVisible(false);
                        }
                        break;
                    case R.id.menu_aged_ar:
                        if (mEditMode || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.ar.ParamAgeAR")) {
                            menu.getItem(i).setVisible(false);
                        }
                        break;
                    case R.id.menu_unbilled_orders:
                        if (mEditMode || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.ParamUnbilledOrders")) {
                            menu.getItem(i).setVisible(false);
                        }
                        break;
                    case R.id.menu_customer_revenue:
                        if (mEditMode || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.ParamCustomerRevenue")) {
                            menu.getItem(i).setVisible(false);
                        }
                        break;
                    case R.id.menu_report_service_failures:
                        if (mEditMode || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.ParamServiceFailures")) {
                            menu.getItem(i).setVisible(false);
                        }
                        break;
                }
            }
        }
        else {
            // Only items outside this group keep their default visibility in search mode.
            menu.setGroupVisible(R.id.menuGroup_customer_main, false);
        }

        return true;
    }


    /**
     * The add, search, send, cancel and edit actions are delegated to the general fragment. The
     * others open another screen, passing the customer id when a row exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The row is re-read from the intent each time because the fragment's tasks write the
        // latest server row back into "data". It is null for a new record that has not been
        // created yet.
        RowCustomer customer = (RowCustomer) getIntent().getExtras().getSerializable("data");
        Intent intent = new Intent();

        switch (item.getItemId()) {
            case R.id.menu_add:
                String currentTabLabel;

                // Add goes to whichever list tab is showing, found by comparing its label with the
                // titles used in setupViewPager. On the general tab neither label matches, so
                // nothing happens.
                int currentTabPosition = mTabLayout.getSelectedTabPosition();
                currentTabLabel = mTabLayout.getTabAt(currentTabPosition).getText().toString();

                if (currentTabLabel.equals(getString(R.string.activity_contacts_list_title))) {
                    // The tab position doubles as the adapter index because the tabs were created
                    // from the adapter in the same order.
                    ContactListFragment fragment = (ContactListFragment) mViewPagerAdapter.getItem(currentTabPosition);
                    fragment.addContact();
                }
                else if (currentTabLabel.equals(getString(R.string.comments))) {
                    CommentListFragment fragment = (CommentListFragment) mViewPagerAdapter.getItem(currentTabPosition);
                    fragment.addComment();
                }
                break;
            case R.id.menu_advanced_search:
                mCustomerGeneralFragment.performSearch();
                break;
            case R.id.menu_send:
                mCustomerGeneralFragment.sendUpdateRequest();
                break;
            case R.id.menu_cancel:
                mCustomerGeneralFragment.cancelEdit();
                break;
            case R.id.menu_images:
                Intent imageIntent = new Intent();
                imageIntent.setClass(getApplicationContext(), ImagesListActivity.class);
                imageIntent.putExtra("type", "C");
                imageIntent.putExtra("functionalArea", functionalArea);
                // Without a row, the images screen opens with no id extra.
                if (customer != null) {
                    imageIntent.putExtra("id", customer.getId());
                }
                startActivity(imageIntent);
                break;
            case R.id.menu_edit:
                // MODE must become 1 before setupEdit runs, because setupEdit branches on it to
                // lock the ID and load the salesperson id.
                MODE = 1;
                mViewPager.setCurrentItem(0);
                mCustomerGeneralFragment.setupEdit();
                break;
            case R.id.menu_aged_ar:
                intent.setClass(getApplicationContext(), ParamAgedARActivity.class);
                if (customer != null) {
                    intent.putExtra("id", customer.getId());
                }
                startActivity(intent);
                break;
            case R.id.menu_unbilled_orders:
                intent.setClass(getApplicationContext(), ParamUnbilledOrders.class);
                if (customer != null) {
                    intent.putExtra("id", customer.getId());
                }
                startActivity(intent);
                break;
            case R.id.menu_customer_revenue:
                intent.setClass(getApplicationContext(), ParamCustomerRevenue.class);
                if (customer != null) {
                    intent.putExtra("id", customer.getId());
                }
                startActivity(intent);
                break;
            case R.id.menu_report_service_failures:
                intent.setClass(getApplicationContext(), ParamServiceFailures.class);
                if (customer != null) {
                    intent.putExtra("id", customer.getId());
                }
                // Only the service failures report also receives a row type, the same "C" passed
                // as the images type.
                intent.putExtra("rowType", "C");
                startActivity(intent);
                break;
        }
        return true;
    }


    /**
     * Shows a long toast. The fragment uses this for missing defaults and for "No values have
     * changed".
     */
    public void showMessageToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }


    @Override
    public void onBackPressed() {
        // In new or edit mode, back acts like cancel: unsaved changes prompt for discard, and an
        // unchanged new record closes the screen. Only view and search modes leave directly.
        if (MODE == 1 || MODE == 0) {
            mCustomerGeneralFragment.cancelEdit();
        }
        else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The row is stored under "customer", and only when one exists.
        if (mRowCustomer != null) {
            outState.putSerializable("customer", mRowCustomer);
        }
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onCreate has already read the intent before this runs, so the saved row is used only
        // when the intent carried none. The key check keeps a bundle without the entry from
        // replacing the field.
        if (mRowCustomer == null && savedInstanceState.containsKey("customer")) {
            mRowCustomer = (RowCustomer) savedInstanceState.getSerializable("customer");
        }
    }




    /**
     * The general form of the customer. It keeps its own copy of the row, separate from the
     * activity's, and replaces that copy after each server load or save.
     */
    public static class CustomerGeneralFragment extends Fragment {

        private View mRootView;
        /**
         * Null until it is read from the intent or loaded by GetDefaultCustomerTask. cancelEdit
         * and sendUpdateRequest treat null as a failed default load.
         */
        private RowCustomer mGeneralFragmentRowCustomer;
        private Activity mParentActivity;
        private Intent mActivityIntent;
        private boolean mSearchMode;
        /**
         * Deny rows for the customer table. Each row's "item" is matched against field tags in
         * setEditPermissions.
         */
        private List<TableRow> mPermsList;

        @BindView(R.id.mainLayout) ViewGroup mViewGroup;
        @BindView(R.id.code) CustomEdit editCustomerId;
        @BindView(R.id.name) CustomEdit editName;
        @BindView(R.id.address1) GeocodedEdit editAddress1;
        @BindView(R.id.address2) GeocodedEdit editAddress2;
        @BindView(R.id.csz) CustomCityEdit editCsz;
        @BindView(R.id.cszThumb) ImageButton btnCszThumb;
        @BindView(R.id.website) UrlEdit editWebsite;
        @BindView(R.id.hours) CustomEdit editBusinessHours;
        @BindView(R.id.salesperson) CustomThumbEdit editSalesperson;
        @BindView(R.id.salespersonThumb) ImageButton btnSalespersonThumb;
        @BindView(R.id.balance) CustomCurrencyEdit editBalance;
        @BindView(R.id.balanceThumb) Button btnBalanceThumb;
        @BindView(R.id.highBalance) CustomCurrencyEdit editHighBalance;
        @BindView(R.id.highBalanceThumb) Button btnHighBalanceThumb;
        @BindView(R.id.pastDue) CustomCurrencyEdit editPastDue;
        @BindView(R.id.pastDueThumb) Button btnPastDueThumb;
        @BindView(R.id.lastShipDate) CustomDateEdit editLastShipDate;
        @BindView(R.id.lastBillDate) CustomDateEdit editLastBillDate;
        @BindView(R.id.lastPayment) CustomDateEdit editLastPayment;
        @BindView(R.id.ordersBilled) CustomEdit editOrdersBilled;
        @BindView(R.id.ordersPaid) CustomEdit editOrdersPaid;
        @BindView(R.id.averageBill) CustomCurrencyEdit editAverageBill;
        @BindView(R.id.averageBillThumb) Button btnAverageBillThumb;
        @BindView(R.id.averagePayDays) CustomEdit editAveragePayDays;
        @BindView(R.id.creditLimit) CustomCurrencyEdit editCreditLimit;
        @BindView(R.id.creditLimitThumb) Button btnCreditLimitThumb;
        @BindView(R.id.isAppReceived) YesNoToggle isAppReceived;
        @BindView(R.id.isNotAppReceived) YesNoToggle isNotAppReceived;
        @BindView(R.id.creditCheckDate) CustomDateEdit editCreditCheckDate;
        @BindView(R.id.creditStatus) Spinner spinCreditStatus;
        /**
         * Replaced on each onCreateView and used by onDestroyView to drop the view references.
         */
        Unbinder unbinder;


        public CustomerGeneralFragment() {
        }

        /**
         * Runs the whole setup each time the view is created: bind, read MODE, pair related views,
         * hide fields by table rules, then enter search, new or display state. The row is taken
         * from the intent only if the fragment does not hold one yet, so a row loaded earlier
         * survives view recreation.
         */
        @Override
        public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mRootView = inflater.inflate(R.layout.fragment_customer_general, container, false);

            unbinder = ButterKnife.bind(this, mRootView);

            mParentActivity = getActivity();
            mActivityIntent = mParentActivity.getIntent();

            // The search flag is fixed when the view is created and does not follow later changes
            // to MODE.
            mSearchMode = (MODE == 3) ? true : false;
            mPermsList = ContextWrapper.META.getTableEditDenies("customer");

            if (mGeneralFragmentRowCustomer == null) {
                mGeneralFragmentRowCustomer = (RowCustomer) mActivityIntent.getSerializableExtra("data");
            }

            // The two toggles are registered as companions of each other in both directions.
            isAppReceived.addCompanionToggle(isNotAppReceived);
            isNotAppReceived.addCompanionToggle(isAppReceived);

            editBalance.setThumbBox(btnBalanceThumb);
            editHighBalance.setThumbBox(btnHighBalanceThumb);
            editPastDue.setThumbBox(btnPastDueThumb);
            editAverageBill.setThumbBox(btnAverageBillThumb);
            editCreditLimit.setThumbBox(btnCreditLimitThumb);

            // The currency edits receive the same search flag, after their thumb buttons are
            // attached.
            editBalance.setSearchedMode(mSearchMode);
            editHighBalance.setSearchedMode(mSearchMode);
            editPastDue.setSearchedMode(mSearchMode);
            editAverageBill.setSearchedMode(mSearchMode);
            editCreditLimit.setSearchedMode(mSearchMode);

            // Fields are hidden by the customer table rules before any mode-specific setup runs.
            LmeUtil.setFieldsHiddenByTable(mViewGroup, "customer");

            if (mSearchMode) {
                editWebsite.setSearchMode();
                setupSearch();
            }
            else if (MODE == 0) {
                editWebsite.setEditMode();
                // A new record is filled and made editable only after the defaults arrive, in the
                // task's onPostExecute.
                new GetDefaultCustomerTask().execute();
            }
            else {
                // Every mode other than 0 and 3, including a launch with mode 1, shows the row
                // read-only here. Editing starts later through menu_edit.
                setupDisplay();
                editWebsite.setDisplayMode();
            }

            return mRootView;
        }


        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Each view creation makes a new binding, so this unbind pairs with the latest bind.
            // Calling unbind twice on one binding would throw.
            if (unbinder != null) {
                unbinder.unbind();
            }
        }


        public ViewGroup getLayout() {
            return mViewGroup;
        }


        private void setupSearch() {
            // Each setup method returns early when the fragment is detached, since it needs
            // getActivity() and the bound views.
            if (!isAdded()) {
                return;
            }

            // Passing true for both flags also enables the statistic fields so they can hold
            // search criteria.
            setFieldsEnabled(true, true);
            getActivity().setTitle("Customer Search");
            ((CustomerActivity)getActivity()).setEditMode(false);
            editAddress1.setSearchMode();
            editAddress2.setSearchMode();
            editCsz.setSearchMode();

            editCreditCheckDate.setSearchMode();
            editLastShipDate.setSearchMode();
            editLastBillDate.setSearchMode();
            editLastPayment.setSearchMode();
            // The numeric and date filters are applied only here, which limits what can be typed
            // as search criteria.
            editBalance.setFilters(sDecimalFilter);
            editHighBalance.setFilters(sDecimalFilter);
            editLastShipDate.setFilters(sDateFilter);
            editLastBillDate.setFilters(sDateFilter);
            editLastPayment.setFilters(sDateFilter);
            editOrdersBilled.setFilters(sDecimalFilter);
            editOrdersPaid.setFilters(sDecimalFilter);
            editAverageBill.setFilters(sDecimalFilter);
            editAveragePayDays.setFilters(sDecimalFilter);
            editCreditLimit.setFilters(sDecimalFilter);

            // The row identified by the past due field's tag is hidden in search.
            LmeUtil.setRowHidden(mViewGroup, editPastDue.getTag().toString());
        }


        /**
         * Enables the editable fields, switches the activity to edit mode and rebuilds the menu.
         * It then applies the edit denies last, so they override the enabling. It is called from
         * menu_edit with MODE 1 and from GetDefaultCustomerTask with MODE 0.
         */
        public void setupEdit() {
            if (!isAdded()) {
                return;
            }

            setFieldsEnabled(true);
            getActivity().setTitle("Customer");
            ((CustomerActivity)getActivity()).setEditMode(true);
            ActivityCompat.invalidateOptionsMenu(getActivity());
            setEditPermissions();

            if (MODE == 1) {
                // An existing customer's ID is the key that getChanges writes as the id attribute,
                // so the field stays read-only.
                editCustomerId.setDisplayMode();
                getActivity().setTitle("Customer " + mGeneralFragmentRowCustomer.getId());
                if (mGeneralFragmentRowCustomer.getSalesPerson() != null) {
                    // Replaces the display string written by setupDisplay with the bare id, which
                    // is the value getChanges compares against the stored salesperson field.
                    editSalesperson.setText(mGeneralFragmentRowCustomer.getSalesPerson().getString("id"));
                }
            }
            else if (MODE == 0) {
                // Defaults for a new record may carry "__autogen". When autogen is active and
                // manual entry is not allowed, the ID is locked and focus moves to the name.
                // Without that key, focus is left unchanged.
                if (mGeneralFragmentRowCustomer != null && mGeneralFragmentRowCustomer.containsKey("__autogen")) {
                    Long autogen = mGeneralFragmentRowCustomer.getLong("__autogen");
                    if (AutoGenSettings.isAutogenActive(autogen) && !AutoGenSettings.isManualEntryAllowed(autogen)) {
                        editName.requestFocus();
                        editCustomerId.setDisplayMode();
                    }
                    else {
                        editCustomerId.requestFocus();
                    }
                }
            }
        }


        /**
         * Locks the fields, turns off edit mode, rebuilds the menu and fills every field from the
         * row. Most values are read using the view's tag as the row key, so each layout tag must
         * match a field name in the row.
         */
        private void setupDisplay() {
            if (!isAdded()) {
                return;
            }

            setFieldsEnabled(false);
            getActivity().setTitle("Customer");
            ((CustomerActivity)getActivity()).setEditMode(false);
            ActivityCompat.invalidateOptionsMenu(getActivity());

            if (mGeneralFragmentRowCustomer == null) {
                // Falls back to the intent's "data" extra, which the tasks keep current.
                mGeneralFragmentRowCustomer = (RowCustomer) getActivity().getIntent().getExtras().getSerializable("data");
            }

            getActivity().setTitle("Customer " + mGeneralFragmentRowCustomer.getId());

            // The address and city views receive the row itself as their geocodable source.
            editAddress1.setGeocodable(mGeneralFragmentRowCustomer);
            editAddress2.setGeocodable(mGeneralFragmentRowCustomer);
            editCsz.setGeocodable(mGeneralFragmentRowCustomer);

            editCustomerId.setText(mGeneralFragmentRowCustomer.getId());
            editName.setText(mGeneralFragmentRowCustomer.getString(editName.getTag().toString()));
            editWebsite.setText(mGeneralFragmentRowCustomer.getString(editWebsite.getTag().toString()));
            editBusinessHours.setText(mGeneralFragmentRowCustomer.getString(editBusinessHours.getTag().toString()));
            if (mGeneralFragmentRowCustomer.getSalesPerson() != null) {
                editSalesperson.setText(Util.getThumbDisplayString(mGeneralFragmentRowCustomer.getSalesPerson(), "id", "name"));
            }

            editBalance.setCurrency(mGeneralFragmentRowCustomer.getCurrency(editBalance.getTag().toString()));
            editHighBalance.setCurrency(mGeneralFragmentRowCustomer.getCurrency(editHighBalance.getTag().toString()));
            editPastDue.setCurrency(mGeneralFragmentRowCustomer.getCurrency(editPastDue.getTag().toString()));
            editLastShipDate.setDate(mGeneralFragmentRowCustomer.getDate(editLastShipDate.getTag().toString()));
            editLastBillDate.setDate(mGeneralFragmentRowCustomer.getDate(editLastBillDate.getTag().toString()));
            editLastPayment.setDate(mGeneralFragmentRowCustomer.getDate(editLastPayment.getTag().toString()));
            editOrdersBilled.setText(mGeneralFragmentRowCustomer.getString(editOrdersBilled.getTag().toString()));
            editOrdersPaid.setText(mGeneralFragmentRowCustomer.getString(editOrdersPaid.getTag().toString()));
            editAverageBill.setCurrency(mGeneralFragmentRowCustomer.getCurrency(editAverageBill.getTag().toString()));
            editAveragePayDays.setText(mGeneralFragmentRowCustomer.getString(editAveragePayDays.getTag().toString()));
            editCreditLimit.setCurrency(mGeneralFragmentRowCustomer.getCurrency(editCreditLimit.getTag().toString()));
            isAppReceived.setChecked(mGeneralFragmentRowCustomer.getBoolean(isAppReceived.getTag().toString()));
            // Both toggles are read from the isAppReceived key, the second inverted, so the pair
            // shows opposite states after display.
            isNotAppReceived.setChecked(!mGeneralFragmentRowCustomer.getBoolean(isAppReceived.getTag().toString()));
            editCreditCheckDate.setDate(mGeneralFragmentRowCustomer.getDate(editCreditCheckDate.getTag().toString()));
            // getCreditStatusIndex supplies the spinner position, and getChanges compares against
            // that same index.
            spinCreditStatus.setSelection(mGeneralFragmentRowCustomer.getCreditStatusIndex());

            // The address reads are wrapped so that a failure only logs and leaves the rest of the
            // form filled.
            try {
                editAddress1.setText(mGeneralFragmentRowCustomer.getAddr1());
                editAddress2.setText(mGeneralFragmentRowCustomer.getAddr2());
                editCsz.setText(mGeneralFragmentRowCustomer.getCSZ());
            }
            catch (Exception e) {
                Log.e(Util.getTag(getActivity().getApplicationContext()), "Unable to get customer address.");
            }

            try {
                // The listener is attached only when the row's salesperson value is not empty.
                // Once attached it stays, even after the form switches to edit, which is why
                // launchSalespersonActivity rechecks edit mode.
                if (!Util.isEmptyString(mGeneralFragmentRowCustomer.getString(editSalesperson.getTag().toString()))) {
                    editSalesperson.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            launchSalespersonActivity();
                        }
                    });
                }
            }
            catch (Exception e) {
                Log.i(Util.getTag(getActivity().getApplicationContext()), e.getMessage());
            }
        }


        private void launchSalespersonActivity() {
            // The full salesperson record is fetched by id in the background before the
            // salesperson screen opens.
            if (!((CustomerActivity)getActivity()).getEditMode() && mGeneralFragmentRowCustomer.getSalesPerson() != null) {
                new LaunchSalespersonActivityTask().execute(mGeneralFragmentRowCustomer.getSalesPerson().getString("id"));
            }
        }


        /**
         * Used for display and edit, where the statistic fields stay disabled.
         */
        private void setFieldsEnabled(boolean enabled) {
            setFieldsEnabled(enabled, false);
        }


        // The second flag controls the read-only statistic fields, which are only editable as search criteria
        private void setFieldsEnabled(boolean enabled, boolean searchMode) {
            if (!isAdded()) {
                return;
            }

            // The eight identity and address fields follow enabled, and the ten statistic fields
            // follow searchMode. The toggles, credit check date, spinner and credit limit follow
            // enabled, so credit limit is editable while balances and averages are not.
            editCustomerId.setEnabledMode(enabled);
            editName.setEnabledMode(enabled);
            editAddress1.setEnabledMode(enabled);
            editAddress2.setEnabledMode(enabled);
            editCsz.setEnabledMode(enabled);
            editWebsite.setEnabledMode(enabled);
            editBusinessHours.setEnabledMode(enabled);
            editSalesperson.setEnabledMode(enabled);
            editBalance.setEnabledMode(searchMode);
            editHighBalance.setEnabledMode(searchMode);
            editPastDue.setEnabledMode(searchMode);
            editLastShipDate.setEnabledMode(searchMode);
            editLastBillDate.setEnabledMode(searchMode);
            editLastPayment.setEnabledMode(searchMode);
            editOrdersBilled.setEnabledMode(searchMode);
            editOrdersPaid.setEnabledMode(searchMode);
            editAverageBill.setEnabledMode(searchMode);
            editAveragePayDays.setEnabledMode(searchMode);
            isAppReceived.setEnabled(enabled);
            isNotAppReceived.setEnabled(enabled);
            editCreditCheckDate.setEnabledMode(enabled);
            spinCreditStatus.setEnabled(enabled);
            editCreditLimit.setEnabledMode(enabled);
        }


        /**
         * Reads the search values from the main layout, converts them with
         * RowCustomer.buildSearchParams, and passes the map as the "params" extra to
         * CustomerSearchActivity. The loop only logs each key and value at debug level.
         */
        public void performSearch() {
            HashMap map = RowCustomer.buildSearchParams(LmeUtil.getSearchValuesAsMap(getLayout()));
            for (String key : (Set<String>) map.keySet()) {
                Log.d(Util.getTag(), key + ": " + (String) map.get(key));
            }

            Intent queryIntent = new Intent();
            queryIntent.setClass(getActivity().getApplicationContext(), CustomerSearchActivity.class);
            queryIntent.putExtra("params", map);
            startActivity(queryIntent);
        }


        /**
         * Each deny row is matched against the field tags in order, and only the first matching
         * field is locked. Items that match no tag are ignored. The statistic fields are not
         * listed because setFieldsEnabled already keeps them disabled when editing.
         */
        private void setEditPermissions() {
            if (!isAdded()) {
                return;
            }

            for (TableRow row : mPermsList) {
                if (row.getString("item").equals(editName.getTag().toString())) {
                    editName.setDisplayMode();
                }
                else if (row.getString("item").equals(editAddress1.getTag().toString())) {
                    editAddress1.setDisplayMode();
                }
                else if (row.getString("item").equals(editAddress2.getTag().toString())) {
                    editAddress2.setDisplayMode();
                }
                else if (row.getString("item").equals(editCsz.getTag().toString())) {
                    editCsz.setDisplayMode();
                }
                else if (row.getString("item").equals(editWebsite.getTag().toString())) {
                    editWebsite.setDisplayMode();
                }
                else if (row.getString("item").equals(editBusinessHours.getTag().toString())) {
                    editBusinessHours.setDisplayMode();
                }
                else if (row.getString("item").equals(editSalesperson.getTag().toString())) {
                    editSalesperson.setDisplayMode();
                }
                else if (row.getString("item").equals(isAppReceived.getTag().toString())) {
                    // The toggles and the spinner are disabled, where the text fields are switched
                    // to display mode instead.
                    isAppReceived.setEnabled(false);
                }
                else if (row.getString("item").equals(isNotAppReceived.getTag().toString())) {
                    isNotAppReceived.setEnabled(false);
                }
                else if (row.getString("item").equals(editCreditCheckDate.getTag().toString())) {
                    editCreditCheckDate.setDisplayMode();
                }
                else if (row.getString("item").equals(spinCreditStatus.getTag().toString())) {
                    spinCreditStatus.setEnabled(false);
                }
                else if (row.getString("item").equals(editCreditLimit.getTag().toString())) {
                    editCreditLimit.setDisplayMode();
                }
            }
        }


        /**
         * A null row means no defaults were loaded, so the screen simply closes. Otherwise the
         * form is diffed with getChanges. With no changes, an edit returns to display and a new
         * record closes. With changes, a dialog asks before doing the same.
         */
        private void cancelEdit() {
            if (mGeneralFragmentRowCustomer == null) {
                getActivity().finish();
                return;
            }
            HashMap<String, Object> hash = getChanges();
            boolean hasChanged = (boolean) hash.get("hasChanged");

            if (!hasChanged) {
                if (MODE == 1) {
                    // setupDisplay refills every field from the stored row, which discards the
                    // unsaved edits.
                    setupDisplay();
                    // Returning to view mode makes back and the menu behave as for a plain view.
                    MODE = 2;
                }
                else if (MODE == 0) {
                    getActivity().finish();
                }
            }
            else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.McLeod_Dialogs);
                builder.setMessage(getResources().getString(R.string.cancel_message));
                builder.setCancelable(true)
                    .setPositiveButton(getResources().getString(R.string.menu_discard), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            if (MODE == 1) {
                                setupDisplay();
                                MODE = 2;
                                setupDisplay();
                            }
                            else if (MODE == 0) {
                                getActivity().finish();
                            }
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.menu_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // The form stays in its current edit state with the user's changes
                            // intact.
                            dialog.dismiss();
                        }
                    })
                    .show();
            }
        }


        // Builds the update XML for the changed fields and reports whether anything changed
        private HashMap<String, Object> getChanges() {
            // Each field is compared with the row through Util.hasChanged and, when different,
            // appended through XmlHelper, so the XML carries only changed attributes plus the id.
            // For example, with id 42 and only the name edited, the result is the customer element
            // holding id="42" and the name field's attribute, with hasChanged true.
            boolean hasChanged = false;
            HashMap<String, Object> hash = new HashMap<String, Object>();
            StringBuilder xml = new StringBuilder().append("<customer ");

            // An existing id is written as plain text and does not count as a change. For a new
            // record with no id, the ID field's own XML is added instead.
            if (!Util.isEmptyString(mGeneralFragmentRowCustomer.getId())) {
                xml.append("id=\"")
                        .append(mGeneralFragmentRowCustomer.getId())
                        .append("\" ");
            }
            else {
                XmlHelper.getEditTextXmlForUpdate(xml, editCustomerId);
            }

            if (Util.hasChanged(mGeneralFragmentRowCustomer.getString(editName.getTag().toString()), editName.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editName);
                hasChanged = true;
            }

            if (Util.hasChanged(mGeneralFragmentRowCustomer.getAddr1(), editAddress1.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editAddress1);
                hasChanged = true;
            }

            if (Util.hasChanged(mGeneralFragmentRowCustomer.getAddr2(), editAddress2.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editAddress2);
                hasChanged = true;
            }

            if (editCsz.getCity() != null) {
                XmlHelper.getGeocodedCityEditXmlForUpdate(xml, editCsz, "city", "state_id", "zip_code");
                hasChanged = true;
            }

            if (Util.hasChanged(mGeneralFragmentRowCustomer.getString(editWebsite.getTag().toString()), editWebsite.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editWebsite);
                hasChanged = true;
            }

            if (Util.hasChanged(mGeneralFragmentRowCustomer.getString(editBusinessHours.getTag().toString()), editBusinessHours.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editBusinessHours);
                hasChanged = true;
            }

            if (Util.hasChanged(mGeneralFragmentRowCustomer.getString(editSalesperson.getTag().toString()), editSalesperson.getText().toString())) {
                XmlHelper.getThumbEditXmlForUpdate(xml, editSalesperson);
                hasChanged = true;
            }

            // Credit limit counts as changed in two cases: there was no stored amount and the
            // field has text, or the stored amount's display form differs from the field text.
            if ((mGeneralFragmentRowCustomer.getCurrency(editCreditLimit.getTag().toString()) == null && !Util.isEmptyString(editCreditLimit.getText().toString())) ||
                    (mGeneralFragmentRowCustomer.getCurrency(editCreditLimit.getTag().toString()) != null && Util.hasChanged(mGeneralFragmentRowCustomer.getCurrency(editCreditLimit.getTag().toString()).getDisplayAmount(), editCreditLimit.getText().toString()))) {
                XmlHelper.getCurrencyEditXmlForUpdate(xml, editCreditLimit);
                hasChanged = true;
            }

            if (Util.hasChanged(mGeneralFragmentRowCustomer.getBoolean(isAppReceived.getTag().toString()), isAppReceived.isChecked())) {
                XmlHelper.getBooleanYesNoToggleXmlForUpdate(xml, isAppReceived);
                hasChanged = true;
            }

            if (Util.hasChanged(mGeneralFragmentRowCustomer.getDate(editCreditCheckDate.getTag().toString()), editCreditCheckDate.getDate())) {
                XmlHelper.getDateEditXmlForUpdate(xml, editCreditCheckDate);
                hasChanged = true;
            }

            // The credit status is sent as the first letter of the selected item, or NULL when cleared
            if (spinCreditStatus.getSelectedItemPosition() != 0) {
                // Position 0 counts as no selection. Any other position is sent only when it
                // differs from the stored index.
                if (mGeneralFragmentRowCustomer.getCreditStatusIndex() != spinCreditStatus.getSelectedItemPosition()) {
                    xml.append(spinCreditStatus.getTag().toString())
                            .append("=\"")
                            .append(spinCreditStatus.getSelectedItem().toString().charAt(0))
                            .append("\" ");
                    hasChanged = true;
                }
            }
            else if (!Util.isEmptyString(mGeneralFragmentRowCustomer.getString(spinCreditStatus.getTag().toString()))) {
                xml.append(spinCreditStatus.getTag().toString())
                        .append("=\"")
                        .append("NULL")
                        .append("\" ");
                hasChanged = true;
            }

            xml.append("/>");

            // Callers cast these two entries back to boolean and String.
            hash.put("hasChanged", hasChanged);
            hash.put("xml", xml.toString());

            return hash;
        }


        /**
         * Refuses to send without a row, and with no changes relocks the form instead of sending.
         * New records under active autogen must pass its city and state checks before the request
         * starts.
         */
        private void sendUpdateRequest() {
            if (mGeneralFragmentRowCustomer == null) {
                ((CustomerActivity)getActivity()).showMessageToast("Could not get default customer values.");
                return;
            }
            HashMap<String, Object> hash = getChanges();
            boolean hasChanged = (boolean) hash.get("hasChanged");
            String xml = (String) hash.get("xml");

            Log.d(Util.getTag(), xml);

            if (!hasChanged) {
                ((CustomerActivity)getActivity()).showMessageToast("No values have changed.");
                setupDisplay();
            }
            else {
                Long customerAuto = mGeneralFragmentRowCustomer.getLong("__autogen");
                boolean isNew = (MODE == 0);

                // These checks apply only to new records whose defaults carry "__autogen" with
                // autogen active. Either failure stops here with nothing sent.
                if (isNew && customerAuto != null && AutoGenSettings.isAutogenActive(customerAuto)) {
                    if (AutoGenSettings.isCityRequired(customerAuto) && Util.isEmptyString(editCsz.getText().toString())) {
                        Toast.makeText(getActivity(), "City is required to autogenerate the ID for this record.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    else if (AutoGenSettings.isStateRequired(customerAuto) && Util.isEmptyString(editCsz.getText().toString())) {
                        Toast.makeText(getActivity(), "State is required to autogenerate the ID for this record.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                new SendUpdateRequestTask().execute(xml);
            }
        }




        /**
         * Fetches a blank customer for MODE 0 while a progress dialog is shown. Failures only log,
         * leaving the row null, which onPostExecute reports.
         */
        class GetDefaultCustomerTask extends AsyncTask<Void, Void, Void> {
            private ProgressDialog mProgressDialog;

            @Override
            protected void onPreExecute() {
                mProgressDialog = ProgressDialog.show(getActivity(), "", "Getting default customer information...");
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    HttpRequest request = TmsHttpRequest.get(getActivity().getApplicationContext(), "/customers/new", null);
                    // Only a non-empty body with a status below 400 is parsed, and the first
                    // parsed row becomes the default.
                    if (!request.isBodyEmpty() && request.code() < 400) {
                        CustomerParser parser = new CustomerParser(CustomerParser.CUSTOMER_DETAIL);
                        List<RowCustomer> rowCustomerList = parser.parseDataSet(request.body());

                        if (rowCustomerList.size() > 0) {
                            mGeneralFragmentRowCustomer = rowCustomerList.get(0);
                            // The row is written back to the intent so the activity's menu
                            // handlers and later fallbacks see the same row.
                            getActivity().getIntent().putExtra("data", mGeneralFragmentRowCustomer);
                        }
                    }
                }
                catch (Exception e) {
                    Log.e(Util.getTag(), "Unable to get default customer", e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void param) {
                mProgressDialog.dismiss();
                if (mGeneralFragmentRowCustomer != null) {
                    // setupDisplay fills the fields from the defaults, then setupEdit unlocks
                    // them, because MODE is still 0.
                    setupDisplay();
                    setupEdit();
                }
                else {
                    ((CustomerActivity)getActivity()).showMessageToast("Could not get default customer values.");
                }
            }
        }


        /**
         * Sends the XML from getChanges and reloads the customer from the response. MODE picks the
         * endpoint: 0 creates, and any other value updates and asks for comments and contacts in
         * the reply.
         */
        class SendUpdateRequestTask extends AsyncTask<String, Void, Boolean> {
            private ProgressDialog mProgressDialog;
            private String mMessage;

            @Override
            protected void onPreExecute() {
                mProgressDialog = ProgressDialog.show(getActivity(), "", "Updating customer...");
            }

            @Override
            protected Boolean doInBackground(String... args) {
                String xml = args[0];

                try {
                    HttpRequest request;

                    HashMap<String, String> params = new HashMap<>();
                    params.put("includeComments", "true");
                    params.put("includeContacts", "true");

                    if (MODE == 0) {
                        request = TmsHttpRequest.put(getActivity().getApplicationContext(), "/customers/create", xml);
                    }
                    else {
                        request = TmsHttpRequest.put(getActivity().getApplicationContext(), "/customers/update", params, xml);
                    }
                    // An empty body and a status of 400 or above both lead into the single failure
                    // path, which returns false.
                    if (request.isBodyEmpty()) {
                        throw new Exception("Customer data could not be received from the server.");
                    }
                    if (request.code() >= 400) {
                        throw new Exception("Customer data could not be received from the server.");
                    }
                    CustomerParser parser = new CustomerParser(CustomerParser.CUSTOMER_DETAIL);
                    List<RowCustomer> rowCustomerList = parser.parseDataSet(request.body());

                    // If the reply parses to no rows, the old row is kept and the call still
                    // counts as success.
                    if (rowCustomerList.size() > 0) {
                        mGeneralFragmentRowCustomer = rowCustomerList.get(0);
                        getActivity().getIntent().putExtra("data", mGeneralFragmentRowCustomer);
                    }

                    return true;
                }
                catch (Exception e) {
                    Log.e(Util.getTag(getActivity().getApplicationContext()), "Unable to create, update or reload customer data", e);
                    // Every failure, whatever its cause, shows this same message after it passes
                    // through cleanErrorResponse.
                    mMessage = "Unable to reload customer data. Please requery the customer manually.";
                }

                return false;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                mProgressDialog.dismiss();

                if (success) {
                    if (MODE == 0) {
                        Toast.makeText(getActivity(), "Customer added successfully.", Toast.LENGTH_SHORT).show();
                    }
                    // After a create or update, the screen drops to view mode and refills from the
                    // row returned by the server.
                    MODE = 2;
                    setupDisplay();
                    setupDisplay();
                }
                else {
                    Toast.makeText(getActivity(), TmsHttpRequest.cleanErrorResponse(mMessage), Toast.LENGTH_SHORT).show();
                }
            }
        }




        /**
         * Loads one salesperson by id and opens the salesperson screen with it, showing a progress
         * dialog during the request.
         */
        class LaunchSalespersonActivityTask extends AsyncTask<String, Void, List<RowSalesperson>> {
            private ProgressDialog mProgressDialog;

            @Override
            protected void onPreExecute() {
                mProgressDialog = ProgressDialog.show(getActivity(), "", "Getting salesperson data...");
            }

            @Override
            protected  List<RowSalesperson> doInBackground(String... args) {
                try {
                    String salespersonId = args[0];
                    HashMap<String, String> params = new HashMap<>();
                    params.put("includeContacts", "true");
                    // URLEncoder uses form encoding, which turns a space into '+', so '+' is
                    // replaced with %20 for a path segment; an id "A B" becomes "A+B" and then
                    // "A%20B". A literal '+' in the id is encoded as %2B first, so it is
                    // unaffected.
                    HttpRequest request = TmsHttpRequest.get(getActivity().getApplicationContext(), "/salespersons/" + URLEncoder.encode(salespersonId, "UTF-8").replace("+", "%20"), params);
                    String body = request.body();
                    if (!request.isBodyEmpty()) {
                        SalespersonParser parser = new SalespersonParser(SalespersonParser.SALESPERSON_DETAIL);
                        return parser.parseDataSet(body);
                    }
                }
                catch (Exception e) {
                    Log.e(Util.getTag(), "Unable to get salesperson data", e);
                }

                // Returns null on an empty body or any exception, and onPostExecute treats that
                // like an empty list.
                return null;
            }

            @Override
            protected void onPostExecute(List<RowSalesperson> salespersonList ) {
                mProgressDialog.dismiss();

                // The first row opens the salesperson screen. Otherwise only the dialog closes,
                // with no message.
                if (salespersonList != null && salespersonList.size() > 0) {
                    Intent salespersonIntent = new Intent();
                    salespersonIntent.setClass(getActivity().getApplicationContext(), SalespersonActivity.class);
                    salespersonIntent.putExtra("data", salespersonList.get(0));
                    startActivity(salespersonIntent);
                }
            }
        }




    }
}
