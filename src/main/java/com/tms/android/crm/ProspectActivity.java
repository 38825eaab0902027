/*
 * Shows one prospect record in a tabbed pager: a general tab, plus contacts and comments tabs when
 * the record already exists. The static MODE, read from the launching intent, is shared by the
 * activity and its nested fragment. It decides the menu items, what the back key does and how the
 * general tab starts: fetching defaults, setting up search, or displaying the record. The fragment
 * fills its fields from a RowCustomer and can switch them to editable. It compares the fields with
 * the record to build a one-element XML of changed attributes, then PUTs it in a background task.
 * On success the response becomes the new record, is written back into the intent's "data" extra
 * and is displayed again.
 */
package com.tms.android.crm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.tms.android.ar.SalespersonActivity;
import com.tms.android.general.CommentListFragment;
import com.tms.android.general.ContactListFragment;
import com.tms.android.general.UserActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;
import com.tms.android.mcleod2015.R;
import com.tms.android.models.RowCustomer;
import com.tms.android.models.RowSalesperson;
import com.tms.android.models.RowUsers;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.CustomerParser;
import com.tms.android.parsers.SalespersonParser;
import com.tms.android.parsers.UserParser;
import com.tms.android.views.CustomCityEdit;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.GeocodedEdit;
import com.tms.android.views.PhoneNumberEdit;
import com.tms.android.views.UrlEdit;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The options menu, back key and tab-add actions are handled here; all record editing is delegated
 * to the general fragment.
 */
public class ProspectActivity extends LmeUserActivity {
    // Activity modes
    private final static int MODE_INSERT = 0;
    private final static int MODE_EDIT = 1;
    private final static int MODE_DISPLAY = 2;
    private final static int MODE_SEARCH = 3;

    /**
     * Set from the result of the most recent update task in onPostExecute; it is static, so it is
     * shared by every instance.
     */
    static boolean sIsUpdateSuccess = false;
    /**
     * Holds one of the MODE_ constants. Because it is static, the nested fragment reads and writes
     * it directly, and the value outlives any single activity instance until the next onCreate
     * resets it from the intent.
     */
    static int MODE;

    /**
     * The record passed in the intent, or restored from saved state. The menu and the history and
     * upcoming-activities intents read it; the fragment keeps and updates its own copy.
     */
    private RowCustomer mRowCustomer;

    private ProspectGeneralFragment mProspectGeneralFragment;

    /**
     * True while the general tab is editable. The fragment sets it, onCreateOptionsMenu reads it
     * to choose which items to show, and the fragment's lookup click listeners read it to ignore
     * clicks while editing.
     */
    private boolean mIsEditMode;

    private ViewPagerAdapter mViewPagerAdapter;

    /**
     * Passed to the base activity's setContentView overload alongside the layout.
     */
    public final String functionalArea = "C";

    @BindView(R.id.view_pager)
    ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.tms.android.R.layout.activity_view_pager, Boolean.TRUE, functionalArea);

        // Binding must come before setupViewPager, because mViewPager is injected here.
        ButterKnife.bind(ProspectActivity.this);

        mRowCustomer = (RowCustomer) getIntent().getSerializableExtra("data");

        // With no "mode" extra the screen opens read-only in MODE_DISPLAY.
        MODE = getIntent().getIntExtra("mode", MODE_DISPLAY);

        setupViewPager(mViewPager);

        // mTabLayout is inherited from the base activity. Tab titles come from the adapter
        // attached in setupViewPager, so this call must follow it.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    private void setupViewPager(ViewPager viewPager) {
        // The adapter's titles are what onOptionsItemSelected later compares against to tell which
        // tab is selected.
        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        mProspectGeneralFragment = new ProspectGeneralFragment();

        mViewPagerAdapter.addFragment(mProspectGeneralFragment, getString(com.tms.android.R.string.activity_general_general_title));

        // Only if prospect exists
        if (MODE != MODE_SEARCH && MODE != MODE_INSERT) {
            // Contacts and comments tabs need an existing record, so they are added only in
            // display or edit mode. Each tab receives the functional area "C" and a permission key
            // pair (screen class and component path) that decides whether adding is allowed.
            ContactListFragment contactListFragment = new ContactListFragment();

            contactListFragment.setFunctionalArea("C");
            contactListFragment.setCanAddPermission("com.tms.client.loadmaster.crm.EntryProspect", "contactsGrid:contactGrid:buttonAdd");

            mViewPagerAdapter.addFragment(contactListFragment, getString(com.tms.android.R.string.activity_contacts_list_title));

            CommentListFragment commentListFragment = new CommentListFragment();

            commentListFragment.setFunctionalArea("C");
            commentListFragment.setCanAddPermission("com.tms.client.loadmaster.crm.EntryProspect", "commmentsGrid:buttonAdd");

            mViewPagerAdapter.addFragment(commentListFragment, getString(com.tms.android.R.string.comments));
        }

        // The general fragment is always position 0; the menu edit action relies on that when it
        // calls setCurrentItem(0).
        viewPager.setAdapter(mViewPagerAdapter);
    }

    public void setEditMode(boolean isEditMode) {
        mIsEditMode = isEditMode;
    }

    public boolean getEditMode() {
        return mIsEditMode;
    }

    public void showMessageToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(com.tms.android.R.menu.prospect, menu);

        // Search mode hides the whole prospect menu group and skips the per-item loop below.
        if (MODE == MODE_SEARCH) {
            menu.setGroupVisible(com.tms.android.R.id.menuGroup_prospect_7, false);

        } else {
            // If new record, set mIsEdit mode to true so pertinent menu options can be displayed
            if (MODE == MODE_INSERT) {
                // Forcing edit mode here, during menu creation, is what makes send and cancel
                // visible for a new record before the fragment has called setEditMode.
                mIsEditMode = true;
            }

            MenuItem menuItem;

            // Each item's visibility is decided by its id; items not named in the switch keep the
            // visibility given by the menu resource.
            for (int i = 0; i < menu.size(); i++) {
                menuItem = menu.getItem(i);

                switch (menuItem.getItemId()) {
                    case com.tms.android.R.id.menu_send:
                        if (!mIsEditMode) {
                            menuItem.setVisible(Boolean.FALSE);
                        }
                        break;

                    case com.tms.android.R.id.menu_cancel:
                        if (!mIsEditMode) {
                            menuItem.setVisible(Boolean.FALSE);
                        }
                        break;

                    case com.tms.android.R.id.menu_edit:
                        // && binds tighter than ||, so edit is hidden either while editing, or
                        // when permission metadata exists and denies the update action. With no
                        // metadata (META null), edit stays visible outside edit mode.
                        if (mIsEditMode || ContextWrapper.META != null && !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.crm.EntryProspect", "toolbar:updateAction")) {
                            menuItem.setVisible(Boolean.FALSE);
                        }
                        break;

                    case com.tms.android.R.id.menu_advanced_search:
                        // Advanced search is hidden on this path; it only applies to search mode.
                        menuItem.setVisible(Boolean.FALSE);
                        break;

                    case com.tms.android.R.id.history:
                        // History and upcoming activities both read mRowCustomer.getId() when
                        // selected, so they are hidden when no record is loaded.
                        if (mRowCustomer == null)
                            menuItem.setVisible(Boolean.FALSE);
                        break;

                    case com.tms.android.R.id.upcoming_activities:
                        if (mRowCustomer == null)
                            menuItem.setVisible(Boolean.FALSE);
                        break;
                }
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        Intent intent;

        switch (id) {
            case com.tms.android.R.id.menu_edit:
                // MODE must become MODE_EDIT before setupEdit, which checks it to lock the ID
                // field; the pager jumps to the general tab so the editable fields are on screen.
                MODE = MODE_EDIT;

                mViewPager.setCurrentItem(0);

                mProspectGeneralFragment.setupEdit();
                break;

            case com.tms.android.R.id.menu_cancel:
                // Cancel and send act only on the general fragment, whichever tab is showing.
                mProspectGeneralFragment.cancelEdit();
                break;

            case com.tms.android.R.id.menu_send:
                mProspectGeneralFragment.sendUpdateRequest();
                break;

            case com.tms.android.R.id.menu_advanced_search:
                mProspectGeneralFragment.performSearch();

                break;

            case com.tms.android.R.id.menu_add:
                // The selected tab is identified by its title text, which must match the same
                // string resources used in setupViewPager. On the general tab neither branch
                // matches and nothing happens.
                int currentTabPosition = mTabLayout.getSelectedTabPosition();
                String currentTabTitle = mTabLayout.getTabAt(currentTabPosition).getText().toString();

                if (currentTabTitle.equals(getString(com.tms.android.R.string.activity_contacts_list_title))) {
                    // getItem returns the fragment added at that position, so the cast holds as
                    // long as tab order and titles stay in step with setupViewPager.
                    ContactListFragment contactListFragment = (ContactListFragment) mViewPagerAdapter.getItem(currentTabPosition);
                    contactListFragment.addContact();

                } else if (currentTabTitle.equals(getString(com.tms.android.R.string.comments))) {
                    CommentListFragment commentListFragment = (CommentListFragment) mViewPagerAdapter.getItem(currentTabPosition);
                    commentListFragment.addComment();
                }
                break;

            case com.tms.android.R.id.history:
                // History and upcoming activities open the same list screen with the prospect's id
                // and record; only history adds isHistory=true.
                intent = new Intent(getApplicationContext(), UpcomingActionsListActivity.class);
                intent.putExtra("prospectId", mRowCustomer.getId());
                intent.putExtra("prospect", mRowCustomer);
                intent.putExtra("isHistory", true);

                startActivity(intent);
                break;

            case com.tms.android.R.id.upcoming_activities:
                intent = new Intent(getApplicationContext(), UpcomingActionsListActivity.class);
                intent.putExtra("prospectId", mRowCustomer.getId());
                intent.putExtra("prospect", mRowCustomer);

                startActivity(intent);
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // While editing or inserting, back goes through cancelEdit, which may ask before
        // discarding changes or finish the insert, instead of leaving the screen at once.
        if (MODE == MODE_EDIT || MODE == MODE_INSERT) {
            mProspectGeneralFragment.cancelEdit();

        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only a loaded record is saved, under the key "prospect" rather than the intent's "data"
        // key.
        if (mRowCustomer != null)
            outState.putSerializable("prospect", mRowCustomer);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // onCreate has already set mRowCustomer from the intent, so the saved copy is used only
        // when the intent carried no record.
        if (mRowCustomer == null && savedInstanceState.containsKey("prospect"))
            mRowCustomer = (RowCustomer) savedInstanceState.getSerializable("prospect");
    }

    /**
     * Holds the general tab's form. Each field view's tag string is the record key for its value,
     * used both to read the record and to compare edits against it. The fragment switches between
     * display, edit and search set-ups, builds change XML and runs the network tasks that create,
     * update, load defaults or open related salesperson and user screens.
     */
    public static class ProspectGeneralFragment extends Fragment {
        @BindView(R.id.mainLayout)
        ViewGroup mViewGroup;

        @BindView(com.tms.android.R.id.id)
        CustomEdit editId;

        @BindView(com.tms.android.R.id.name)
        CustomEdit editName;

        @BindView(com.tms.android.R.id.address1)
        GeocodedEdit editAddr1;

        @BindView(com.tms.android.R.id.address2)
        GeocodedEdit editAddr2;

        @BindView(com.tms.android.R.id.csz)
        CustomCityEdit editCSZ;

        @BindView(com.tms.android.R.id.zone)
        CustomEdit editZone;

        @BindView(com.tms.android.R.id.primaryContact)
        CustomThumbEdit editPrimaryContact;

        @BindView(com.tms.android.R.id.mainPhone)
        PhoneNumberEdit editMainPhone;

        @BindView(com.tms.android.R.id.website)
        UrlEdit editWebsite;

        @BindView(com.tms.android.R.id.marketPlanDate)
        CustomDateEdit editMarketPlanDate;

        @BindView(com.tms.android.R.id.typeOf)
        Spinner spinTypeOf;

        @BindView(com.tms.android.R.id.conversionDate)
        CustomDateEdit editConversionDate;

        @BindView(com.tms.android.R.id.prospectType)
        CustomThumbEdit editProspectType;

        @BindView(com.tms.android.R.id.salesStatus)
        CustomThumbEdit editSalesStatus;

        @BindView(com.tms.android.R.id.category)
        CustomThumbEdit editCategory;

        @BindView(com.tms.android.R.id.salesperson)
        CustomThumbEdit editSalesperson;

        @BindView(com.tms.android.R.id.salesManager)
        CustomThumbEdit editSalesManager;

        @BindView(com.tms.android.R.id.operationsUser)
        CustomThumbEdit editOperationsUser;

        @BindView(com.tms.android.R.id.bridgeAcct)
        CustomThumbEdit editBridgeAcct;

        @BindView(com.tms.android.R.id.marketingPlan)
        CustomThumbEdit editMarketingPlan;

        private View mRootView;

        /**
         * RowCustomer object private member
         */
        private RowCustomer mGeneralFragmentRowCustomer;

        /**
         * Table/Field permissions
         */
        private List<TableRow> mPermsList;

        /**
         * Unbinder for the ButterKnife view bindings
         */
        Unbinder unbinder;

        /**
         * Intent object for the parent activity
         */
        private Intent mActivityIntent;

        /**
         * Parent activity object within this fragment
         */
        private Activity mParentActivity;

        /**
         * Inflates and binds the layout, takes the record from the intent if none is held yet,
         * loads field-deny permissions, then picks a set-up path from MODE.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mRootView = inflater.inflate(com.tms.android.R.layout.fragment_prospect_general, container, false);

            unbinder = ButterKnife.bind(ProspectGeneralFragment.this, mRootView);

            mParentActivity = getActivity();

            mActivityIntent = mParentActivity.getIntent();

            // A record already held, for example one replaced after a save, is kept when the view
            // is rebuilt, instead of re-reading the intent.
            if (mGeneralFragmentRowCustomer == null)
                mGeneralFragmentRowCustomer = (RowCustomer) mActivityIntent.getSerializableExtra("data");

            // With no permission metadata the deny list is empty, so setEditPermissions locks
            // nothing.
            mPermsList = ContextWrapper.META == null ? new ArrayList<>() : ContextWrapper.META.getTableEditDenies("customer");

            LmeUtil.setFieldsHiddenByTable(mViewGroup, "customer");

            if (MODE == MODE_SEARCH) {
                setupSearch();

            } else if (MODE == MODE_INSERT) {
                // In insert mode the fields are filled later, in the task's onPostExecute, once
                // the defaults arrive; until then the form shows the inflated layout unchanged.
                new GetDefaultProspectTask().execute();

            } else
                setupDisplay();

            return mRootView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // In search mode the primary contact lookup button is disabled; the listeners below
            // are installed only in the other modes.
            if (MODE == MODE_SEARCH)
                editPrimaryContact.setThumbEnabled(false);
            else {
                // Returning false stops the lookup from opening. A new prospect, or one with an
                // empty ID, is blocked with a toast; otherwise the lookup is scoped by parent row
                // type "C" and the current ID text.
                editPrimaryContact.setThumbClickListener((editText, dialog) -> {
                    if (MODE == MODE_INSERT) {
                        Toast.makeText(getContext(), "Must create the prospect before setting the primary contact.", Toast.LENGTH_LONG).show();
                        return false;
                    }

                    if (editId.getText() == null || Util.isEmptyString(editId.getText().toString())) {
                        Toast.makeText(getContext(), "An ID must be set to access contacts.", Toast.LENGTH_LONG).show();
                        return false;
                    }

                    editText.addQueryParam("parent_row_type", "C");
                    editText.addQueryParam("parent_row_id", editId.getText().toString());

                    return true;
                });

                editPrimaryContact.setThumbValueSelectionListener((editText, data) -> {
                    Intent intent = editText.getIntent();
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        // Takes "phone", falls back to "mobile_phone", then to "". Example: extras
                        // holding only mobile_phone "555 0100" put "555 0100" into the main phone
                        // field.
                        String phone = bundle.getString("phone", bundle.getString("mobile_phone", ""));

                        editMainPhone.setText(phone);
                    }
                });
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            // Bindings are released in onDestroy; the null check covers a fragment whose view was
            // never created.
            if (unbinder != null)
                unbinder.unbind();
        }

        public ViewGroup getLayout() {
            return mViewGroup;
        }

        /**
         * Puts the form into read-only display: it clears the activity's edit flag, rebuilds the
         * menu, disables every field and copies each value from the record into its view. Lookup
         * fields show "code : description". Salesperson, sales manager and operations user also
         * get click listeners that open their detail screens.
         */
        public void setupDisplay() {
            ((ProspectActivity) getActivity()).setEditMode(Boolean.FALSE);

            ActivityCompat.invalidateOptionsMenu(getActivity());

            setFieldsEnabled(Boolean.FALSE);

            getActivity().setTitle("Prospect");

            // Falls back to the intent's "data" extra, which the update and default tasks
            // overwrite after a successful response.
            if (mGeneralFragmentRowCustomer == null) {
                Bundle bundle = getActivity().getIntent().getExtras();
                mGeneralFragmentRowCustomer = (RowCustomer) bundle.getSerializable("data");
            }

            if (mGeneralFragmentRowCustomer != null)
                editId.setText(mGeneralFragmentRowCustomer.getId());

            // Most fields read the record with the view's tag as the key, so a tag must match the
            // record's field name.
            editName.setText(mGeneralFragmentRowCustomer.getString(editName.getTag().toString()));
            editAddr1.setText(mGeneralFragmentRowCustomer.getAddr1());
            // Both address views and the city view get the whole record as their geocoding source.
            editAddr1.setGeocodable(mGeneralFragmentRowCustomer);
            editAddr2.setText(mGeneralFragmentRowCustomer.getAddr2());
            editAddr2.setGeocodable(mGeneralFragmentRowCustomer);
            editCSZ.setCity(mGeneralFragmentRowCustomer.getRowCity());
            editCSZ.setGeocodable(mGeneralFragmentRowCustomer);
            editWebsite.setText(mGeneralFragmentRowCustomer.getString(editWebsite.getTag().toString()));
            editZone.setText(mGeneralFragmentRowCustomer.getString(editZone.getTag().toString()));
            editPrimaryContact.setText(mGeneralFragmentRowCustomer.getString(editPrimaryContact.getTag().toString()));
            editMainPhone.setText(mGeneralFragmentRowCustomer.getString(editMainPhone.getTag().toString()));
            editMarketPlanDate.setDate(mGeneralFragmentRowCustomer.getDate(editMarketPlanDate.getTag().toString()));

            // "C" (customer) selects position 1, anything else position 2
            spinTypeOf.setSelection(
                    mGeneralFragmentRowCustomer.getString(spinTypeOf.getTag().toString()).equals("C") ? 1 : 2
            );

            // In the lookups below, a code with a non-empty description shows as "code :
            // description", and a code alone shows by itself. Example: code "A1" with description
            // "Active" shows "A1 : Active". setupEdit later cuts the text back to what comes
            // before the first " : ".
            editConversionDate.setDate(mGeneralFragmentRowCustomer.getDate(editConversionDate.getTag().toString()));

            /*
                Code lookups
             */
            // Prospect type
            if (!Util.isEmptyString(mGeneralFragmentRowCustomer.getString(editProspectType.getTag().toString())))
                if (!Util.isEmptyString(mGeneralFragmentRowCustomer.getString("__prospectTypeDescr")))
                    editProspectType.setText(
                            mGeneralFragmentRowCustomer.getString(editProspectType.getTag().toString())
                            + " : " +
                            mGeneralFragmentRowCustomer.getString("__prospectTypeDescr")
                    );
                else
                    editProspectType.setText(mGeneralFragmentRowCustomer.getString(editProspectType.getTag().toString()));

            // Sales status
            if (!Util.isEmptyString(mGeneralFragmentRowCustomer.getString(editSalesStatus.getTag().toString())))
                if (!Util.isEmptyString(mGeneralFragmentRowCustomer.getString("__salesStatusDescr")))
                    editSalesStatus.setText(
                            mGeneralFragmentRowCustomer.getString(editSalesStatus.getTag().toString())
                            + " : " +
                            mGeneralFragmentRowCustomer.getString("__salesStatusDescr")
                    );
                else
                    editSalesStatus.setText(mGeneralFragmentRowCustomer.getString(editSalesStatus.getTag().toString()));

            // Category
            if (!Util.isEmptyString(mGeneralFragmentRowCustomer.getString(editCategory.getTag().toString())))
                if (!Util.isEmptyString(mGeneralFragmentRowCustomer.getString("__categoryDescr")))
                    editCategory.setText(
                            mGeneralFragmentRowCustomer.getString(editCategory.getTag().toString())
                            + " : " +
                            mGeneralFragmentRowCustomer.getString("__categoryDescr")
                    );
                else
                    editCategory.setText(mGeneralFragmentRowCustomer.getString(editCategory.getTag().toString()));

            // Salesperson
            if (mGeneralFragmentRowCustomer.getSalesPerson() != null)
                editSalesperson.setText(
                        mGeneralFragmentRowCustomer.getString(editSalesperson.getTag().toString())
                        +
                        " : " +
                        mGeneralFragmentRowCustomer.getSalesPerson().getString("name")
                );

            // As with the salesperson above, the manager shows as "code : name" only when the
            // record carries a manager row; otherwise the field keeps its current text.
            if (mGeneralFragmentRowCustomer.getSalesManager() != null)
                editSalesManager.setText(
                        mGeneralFragmentRowCustomer.getString(editSalesManager.getTag().toString())
                                +
                                " : " +
                                mGeneralFragmentRowCustomer.getSalesManager().getString("name")
                );

            // The operations user follows the same "code : name" pattern, using the attached user
            // row's "name".
            if (mGeneralFragmentRowCustomer.getOperationsUser() != null)
                editOperationsUser.setText(
                        mGeneralFragmentRowCustomer.getString(editOperationsUser.getTag().toString())
                                +
                                " : " +
                                mGeneralFragmentRowCustomer.getOperationsUser().getString("name")
                );

            // Bridge Account
            if (!Util.isEmptyString(mGeneralFragmentRowCustomer.getString(editBridgeAcct.getTag().toString())))
                editBridgeAcct.setText(
                        mGeneralFragmentRowCustomer.getString(editBridgeAcct.getTag().toString())
                        +
                        " : " + mGeneralFragmentRowCustomer.getString("__bridgeName")
                );

            // Marketing plan
            if (!Util.isEmptyString(mGeneralFragmentRowCustomer.getString(editMarketingPlan.getTag().toString())))
                editMarketingPlan.setText(
                        mGeneralFragmentRowCustomer.getString(editMarketingPlan.getTag().toString())
                        +
                        " : " +
                        mGeneralFragmentRowCustomer.getString("__marketingPlanDescr")
                );

            // A click listener is installed only when the code is non-empty. Clicks are ignored
            // while the activity is in edit mode, so tapping an editable lookup does not open the
            // detail screen. Any exception while wiring is logged at info level and display set-up
            // continues.
            try {
                if (!Util.isEmptyString(mGeneralFragmentRowCustomer.getString(editSalesperson.getTag().toString())))
                    editSalesperson.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!((ProspectActivity) getActivity()).getEditMode())
                                new LaunchSalespersonActivityTask().execute(mGeneralFragmentRowCustomer.getString(editSalesperson.getTag().toString()));
                        }
                    });
            } catch (Exception ex) {
                Log.i(Util.getTag(getActivity().getApplicationContext()), ex.getMessage());
            }

            try {
                // The sales manager code is looked up through the same salesperson endpoint and
                // opens the salesperson screen.
                if (!Util.isEmptyString(mGeneralFragmentRowCustomer.getString(editSalesManager.getTag().toString())))
                    editSalesManager.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!((ProspectActivity) getActivity()).getEditMode())
                                new LaunchSalespersonActivityTask().execute(mGeneralFragmentRowCustomer.getString(editSalesManager.getTag().toString()));
                        }
                    });
            } catch (Exception ex) {
                Log.i(Util.getTag(getActivity().getApplicationContext()), ex.getMessage());
            }

            try {
                // The operations user code goes to the users endpoint instead and opens the user
                // screen.
                if (!Util.isEmptyString(mGeneralFragmentRowCustomer.getString(editOperationsUser.getTag().toString())))
                    editOperationsUser.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!((ProspectActivity) getActivity()).getEditMode())
                                new LaunchUserActivityTask().execute(mGeneralFragmentRowCustomer.getString(editOperationsUser.getTag().toString()));
                        }
                    });
            } catch (Exception ex) {
                Log.i(Util.getTag(), ex.getMessage());
            }
        }

        /**
         * Enables every field and switches the address, city, date, lookup and phone views into
         * their search-input modes. The values are later read back by performSearch through
         * getLayout().
         */
        public void setupSearch() {
            setFieldsEnabled(Boolean.TRUE);

            getActivity().setTitle("Prospect Search");

            editAddr1.setSearchMode();
            editAddr2.setSearchMode();
            editCSZ.setSearchMode();

            editMarketPlanDate.setSearchMode();
            editConversionDate.setSearchMode();
            editProspectType.setSearchMode();
            editSalesStatus.setSearchMode();
            editCategory.setSearchMode();
            editMarketingPlan.setSearchMode();

            editMainPhone.setSearchMode();
        }

        /**
         * Leaves editing. getChanges returns null only when no type is selected, and in that case
         * it has already toasted and redisplayed. With no changes, an edit returns to display and
         * an insert finishes the activity. With changes, a confirmation dialog decides.
         */
        private void cancelEdit() {
            HashMap<String, Object> hashMap = getChanges();

            if (hashMap == null)
                return;

            // hasChanged is stored as a Boolean object and unboxed by this cast.
            if (!(Boolean) hashMap.get("hasChanged")) {
                if (MODE == MODE_EDIT) {
                    setupDisplay();

                    // setupDisplay does not read MODE, so setting MODE after it here, or before it
                    // as in the dialog, gives the same result.
                    MODE = MODE_DISPLAY;
                } else if (MODE == MODE_INSERT)
                    getActivity().finish();

            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), com.tms.android.R.style.McLeod_Dialogs);

                alertDialogBuilder.setMessage(getResources().getString(com.tms.android.R.string.cancel_message));

                alertDialogBuilder.setCancelable(Boolean.TRUE)
                        .setPositiveButton(
                                getResources().getString(com.tms.android.R.string.menu_discard),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Discard takes the same exits as the no-change path: back
                                        // to display for an edit, finish for an insert.
                                        if (MODE == MODE_EDIT) {
                                            MODE = MODE_DISPLAY;
                                            setupDisplay();

                                        } else if (MODE == MODE_INSERT)
                                            getActivity().finish();
                                    }
                                }
                        ).setNegativeButton(
                                getResources().getString(com.tms.android.R.string.menu_cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Cancel only closes the dialog, leaving the form in edit
                                        // mode with the changes intact.
                                        dialogInterface.dismiss();
                                    }
                                }
                        ).show();
            }
        }

        /**
         * Applies one enabled state to every field in the form. setupEdit then relocks individual
         * fields, so the order of calls there matters.
         */
        public void setFieldsEnabled(boolean enabled) {
            // General tab
            editId.setEnabledMode(enabled);
            editName.setEnabledMode(enabled);
            editAddr1.setEnabledMode(enabled);
            editAddr2.setEnabledMode(enabled);
            editCSZ.setEnabledMode(enabled);
            editZone.setEnabledMode(enabled);
            editPrimaryContact.setEnabledMode(enabled);
            editMainPhone.setEnabledMode(enabled);
            editWebsite.setEnabledMode(enabled);
            editMarketPlanDate.setEnabledMode(enabled);
            spinTypeOf.setEnabled(enabled);
            editConversionDate.setEnabledMode(enabled);
            editProspectType.setEnabledMode(enabled);
            editSalesStatus.setEnabledMode(enabled);
            editCategory.setEnabledMode(enabled);
            editSalesperson.setEnabledMode(enabled);
            editSalesManager.setEnabledMode(enabled);
            editOperationsUser.setEnabledMode(enabled);
            editBridgeAcct.setEnabledMode(enabled);
            editMarketingPlan.setEnabledMode(enabled);

            // Extra logic for type spinner, if customer then no editing
            if (spinTypeOf.getSelectedItemPosition() == 1)
                spinTypeOf.setEnabled(Boolean.FALSE);
        }

        /**
         * Switches the form to editable. It sets the edit flag and rebuilds the menu to show send
         * and cancel, enables everything, relocks the fields that are never edited here, and
         * strips lookup text back to bare codes. Field-deny permissions are applied last.
         */
        private void setupEdit() {
            ((ProspectActivity) getActivity()).setEditMode(Boolean.TRUE);

            // Show edit menu
            ActivityCompat.invalidateOptionsMenu(getActivity());

            setFieldsEnabled(Boolean.TRUE);

            // Disabled ID if already exists
            if (MODE == MODE_EDIT)
                // id
                editId.setDisplayMode();

            // Zone
            editZone.setDisplayMode();
            // Conversion date
            editConversionDate.setDisplayMode();
            // Marketing plan
            editMarketingPlan.setDisplayMode();
            // Marketing plan date
            editMarketPlanDate.setDisplayMode();

            // Adjust field values from ID and Name back to ID only

            // Salesperson
            editSalesperson.setText(Util.getFirstToken(editSalesperson.getText().toString(), " : "));
            // Sales manager
            editSalesManager.setText(Util.getFirstToken(editSalesManager.getText().toString(), " : "));
            // Operations user
            editOperationsUser.setText(Util.getFirstToken(editOperationsUser.getText().toString(), " : "));
            // Prospect type
            editProspectType.setText(Util.getFirstToken(editProspectType.getText().toString(), " : "));
            // Sales status
            editSalesStatus.setText(Util.getFirstToken(editSalesStatus.getText().toString(), " : "));
            // Category
            editCategory.setText(Util.getFirstToken(editCategory.getText().toString(), " : "));
            // Bridge account
            editBridgeAcct.setText(Util.getFirstToken(editBridgeAcct.getText().toString(), " : "));

            // Runs after setFieldsEnabled(true), so server-side field denials override the blanket
            // enable.
            setEditPermissions();
        }

        /**
         * Gathers the search-mode values from the layout, turns them into request parameters and
         * opens the search results screen; this activity stays on the back stack.
         */
        public void performSearch() {
            HashMap<String, String> mapParams = RowCustomer.buildSearchParams(LmeUtil.getSearchValuesAsMap(getLayout()));

            Intent intent = new Intent();

            intent.setClass(getActivity().getApplicationContext(), ProspectSearchActivity.class);
            intent.putExtra("params", mapParams);

            startActivity(intent);
        }

        private void setEditPermissions() {
            // For each deny row, its "item" value is compared with the view tags in order, and the
            // first match is locked. A row matching no tag has no effect. ID, the dates and the
            // marketing plan are not listed because setupEdit already locks them, apart from the
            // ID on insert.
            for (TableRow permsRow : mPermsList) {
                // General tab
                if (permsRow.getString("item").equals(editName.getTag().toString()))
                    editName.setDisplayMode();

                else if (permsRow.getString("item").equals(editAddr1.getTag().toString()))
                    editAddr1.setDisplayMode();

                else if (permsRow.getString("item").equals(editAddr2.getTag().toString()))
                    editAddr2.setDisplayMode();

                else if (permsRow.getString("item").equals(editCSZ.getTag().toString()))
                    editCSZ.setDisplayMode();

                else if (permsRow.getString("item").equals(editZone.getTag().toString()))
                    editZone.setDisplayMode();

                else if (permsRow.getString("item").equals(editPrimaryContact.getTag().toString()))
                    editPrimaryContact.setDisplayMode();

                else if (permsRow.getString("item").equals(editMainPhone.getTag().toString()))
                    editMainPhone.setDisplayMode();

                else if (permsRow.getString("item").equals(editWebsite.getTag().toString()))
                    editWebsite.setDisplayMode();

                else if (permsRow.getString("item").equals(spinTypeOf.getTag().toString()))
                    spinTypeOf.setEnabled(Boolean.FALSE);

                else if (permsRow.getString("item").equals(editProspectType.getTag().toString()))
                    editProspectType.setDisplayMode();

                else if (permsRow.getString("item").equals(editSalesStatus.getTag().toString()))
                    editSalesStatus.setDisplayMode();

                else if (permsRow.getString("item").equals(editCategory.getTag().toString()))
                    editCategory.setDisplayMode();

                else if (permsRow.getString("item").equals(editSalesperson.getTag().toString()))
                    editSalesperson.setDisplayMode();

                else if (permsRow.getString("item").equals(editSalesManager.getTag().toString()))
                    editSalesManager.setDisplayMode();

                else if (permsRow.getString("item").equals(editOperationsUser.getTag().toString()))
                    editOperationsUser.setDisplayMode();

                else if (permsRow.getString("item").equals(editBridgeAcct.getTag().toString()))
                    editBridgeAcct.setDisplayMode();
            }
        }

        /**
         * Builds a single self-closing customer element holding the ID and one attribute per field
         * whose text differs from the record, and returns it with a hasChanged flag under the keys
         * "xml" and "hasChanged". Lookup fields compare the record's code with the field text,
         * which setupEdit has cut to the bare code. Example: record name "Acme" and edited "Acme
         * Co" adds the name attribute and sets hasChanged. It returns null when no type is
         * selected.
         */
        private HashMap<String, Object> getChanges() {
            StringBuilder xml = new StringBuilder();

            xml.append("<customer ");

            // An existing record's id attribute is taken from the record itself, since the ID
            // field is locked while editing.
            if (!Util.isEmptyString(mGeneralFragmentRowCustomer.getId())) {
                xml.append("id=\"");
                xml.append(mGeneralFragmentRowCustomer.getId());

                xml.append("\" ");
            } else {
                // If it's a new record (id is empty), add id field
                XmlHelper.getEditTextXmlForUpdate(xml, editId);
            }

            boolean hasChanged = false;

            if (Util.hasChanged(mGeneralFragmentRowCustomer.getString(editName.getTag().toString()),
                    editName.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editName);
                hasChanged = true;
            }

            if (Util.hasChanged(mGeneralFragmentRowCustomer.getAddr1(), editAddr1.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editAddr1);
                hasChanged = true;
            }

            if (Util.hasChanged(mGeneralFragmentRowCustomer.getAddr2(), editAddr2.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editAddr2);
                hasChanged = true;
            }

            // City/state/zip compares the view's text with the record's combined CSZ string using
            // a plain equals. A difference writes three attributes: city, state_id and zip_code.
            if (!editCSZ.getText().toString().equals(mGeneralFragmentRowCustomer.getCSZ())) {
                XmlHelper.getGeocodedCityEditXmlForUpdate(xml, editCSZ, "city", "state_id", "zip_code");

                hasChanged = true;
            }

            if (Util.hasChanged(mGeneralFragmentRowCustomer.getString(editWebsite.getTag().toString()),
                    editWebsite.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editWebsite);
                hasChanged = true;
            }

            if (Util.hasChanged(mGeneralFragmentRowCustomer.getString(editPrimaryContact.getTag().toString()),
                    editPrimaryContact.getText().toString())) {
                XmlHelper.getThumbEditXmlForUpdate(xml, editPrimaryContact);
                hasChanged = true;
            }

            if (Util.hasChanged(mGeneralFragmentRowCustomer.getString(editMainPhone.getTag().toString()),
                    editMainPhone.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editMainPhone);
                hasChanged = true;
            }

            // Always sent for a new record, even if it hasn't changed
            if (MODE == MODE_INSERT || Util.hasChanged(mGeneralFragmentRowCustomer.getString(editProspectType.getTag().toString()),
                    editProspectType.getText().toString())) {
                XmlHelper.getThumbEditXmlForUpdate(xml, editProspectType);
                hasChanged = true;
            }

            if (Util.hasChanged(mGeneralFragmentRowCustomer.getString(editSalesStatus.getTag().toString()),
                    editSalesStatus.getText().toString())) {
                XmlHelper.getThumbEditXmlForUpdate(xml, editSalesStatus);
                hasChanged = true;
            }

            if (Util.hasChanged(mGeneralFragmentRowCustomer.getString(editCategory.getTag().toString()),
                    editCategory.getText().toString())) {
                XmlHelper.getThumbEditXmlForUpdate(xml, editCategory);
                hasChanged = true;
            }

            if (Util.hasChanged(mGeneralFragmentRowCustomer.getString(editSalesperson.getTag().toString()),
                    editSalesperson.getText().toString())) {
                XmlHelper.getThumbEditXmlForUpdate(xml, editSalesperson);
                hasChanged = true;
            }

            if (Util.hasChanged(mGeneralFragmentRowCustomer.getString(editSalesManager.getTag().toString()),
                    editSalesManager.getText().toString())) {
                XmlHelper.getThumbEditXmlForUpdate(xml, editSalesManager);
                hasChanged = true;
            }

            if (Util.hasChanged(mGeneralFragmentRowCustomer.getString(editOperationsUser.getTag().toString()),
                    editOperationsUser.getText().toString())) {
                XmlHelper.getThumbEditXmlForUpdate(xml, editOperationsUser);
                hasChanged = true;
            }

            if (Util.hasChanged(mGeneralFragmentRowCustomer.getString(editBridgeAcct.getTag().toString()),
                    editBridgeAcct.getText().toString())) {
                XmlHelper.getThumbEditXmlForUpdate(xml, editBridgeAcct);
                hasChanged = true;
            }

            // Position 0 means no type is chosen. The attribute value is the first character of
            // the selected label. Example: record type "P" and a selected label starting with "C"
            // writes the type attribute as "C". In insert mode the attribute is always written.
            if (spinTypeOf.getSelectedItemPosition() != 0) {
                if (MODE == MODE_INSERT || !mGeneralFragmentRowCustomer.getString(spinTypeOf.getTag().toString())
                        .equals(String.valueOf(spinTypeOf.getSelectedItem().toString().charAt(0)))) {

                    xml.append(spinTypeOf.getTag().toString());
                    xml.append("=\"");
                    xml.append(spinTypeOf.getSelectedItem().toString().charAt(0));
                    xml.append("\" ");

                    hasChanged = true;
                }

                // The element is closed only on this path; the null return below discards the
                // partial builder.
                xml.append("/>");

                HashMap<String, Object> mapResult = new HashMap<>();
                mapResult.put("hasChanged", hasChanged);
                mapResult.put("xml", xml.toString());

                return mapResult;

            } else {
                ((ProspectActivity) getActivity()).showMessageToast("You must select a valid type (Prospect or Customer).");

                // An invalid type redisplays the stored record, which also drops any unsaved edits
                // from the form.
                setupDisplay();

                return null;
            }
        }

        /**
         * Checks if the data entered meets the minimum criteria for insert/update operations
         *
         * @return true if the data meets the minimum criteria
         */
        private boolean dataValid() {
            // Checked in order, and the first failure shows a toast and returns false. The
            // required fields are name, address 1, a city, a type selection other than position 0,
            // and a salesperson.
            if (Util.isEmptyString(editName.getText().toString())) {
                Toast.makeText(getActivity(), "You must enter the prospect name to update this record.", Toast.LENGTH_SHORT).show();
                return false;
            }

            if (Util.isEmptyString(editAddr1.getText().toString())) {
                Toast.makeText(getActivity(), "You must enter the address 1 to update this record.", Toast.LENGTH_SHORT).show();
                return false;
            }

            if (editCSZ.getCity() == null || Util.isEmptyString(editCSZ.getCity().getCity())) {
                Toast.makeText(getActivity(), "You must enter the city/state/zip to update this record.", Toast.LENGTH_SHORT).show();
                return false;
            }

            if (spinTypeOf.getSelectedItemPosition() == 0) {
                Toast.makeText(getActivity(), "You must select the customer/prospect type to update this record.", Toast.LENGTH_SHORT).show();
                return false;
            }

            if (Util.isEmptyString(editSalesperson.getText().toString())) {
                Toast.makeText(getActivity(), "You must enter the salesperson to update this record.", Toast.LENGTH_SHORT).show();
                return false;
            }

            return true;
        }

        /**
         * Validates, builds the change XML and starts the update task. dataValid already rejects
         * spinner position 0, so getChanges returns a map on this path.
         */
        public void sendUpdateRequest() {
            if (!dataValid())
                return;

            String xml = "";

            HashMap<String, Object> hashMap = getChanges();

            if (hashMap != null) {
                xml = (String) hashMap.get("xml");

                // Nothing changed: no request is sent and the form goes straight back to display.
                if (!(Boolean) hashMap.get("hasChanged")) {
                    ((ProspectActivity) getActivity()).showMessageToast("No values have changed.");
                    MODE = MODE_DISPLAY;
                    setupDisplay();

                    return;
                }
            }

            new SendUpdateRequestTask().execute(xml);
        }

        /**
         * Sends the change XML with a PUT. Inserts go to the create endpoint; updates go to the
         * update endpoint with includeComments and includeContacts set to true. A success response
         * replaces the fragment's record and the intent's "data" extra. onPreExecute and
         * onPostExecute run on the UI thread around the background request.
         */
        private class SendUpdateRequestTask extends AsyncTask<String,Void,Boolean> {
            private ProgressDialog mProgressDialog;
            private String mMessage;

            @Override
            protected void onPreExecute() {
                mProgressDialog = ProgressDialog.show(getActivity(),"","Updating prospect...");
            }

            @Override
            protected Boolean doInBackground(String... strings) {
                Boolean blnUpdateSuccess = Boolean.FALSE;
                String xml = strings[0];

                try {
                    HttpRequest request;

                    HashMap<String,String> mapParams = new HashMap<>();
                    mapParams.put("includeComments","true");
                    mapParams.put("includeContacts","true");

                    // If create
                    if (MODE == MODE_INSERT)
                        request = TmsHttpRequest.put(getActivity().getApplicationContext(),"/crm/prospects/create",xml);
                    else
                        request = TmsHttpRequest.put(getActivity().getApplicationContext(),"/crm/prospects/update",mapParams,xml);

                    // Success requires a non-empty body and a status below 400. A 400-or-higher
                    // body becomes the error message. An empty body is thrown and caught below,
                    // which replaces the message with the generic reload text.
                    if (!request.isBodyEmpty()) {
                        if (request.code() < 400) {
                            List<RowCustomer> listRowCustomer = new CustomerParser(CustomerParser.CUSTOMER_DETAIL).parseDataSet(request.body());

                            // When the response parses to no rows, the call still counts as a
                            // success and the old record stays displayed.
                            if (listRowCustomer.size() > 0) {
                                mGeneralFragmentRowCustomer = listRowCustomer.get(0);

                                getActivity().getIntent().putExtra("data",mGeneralFragmentRowCustomer);
                            }

                            blnUpdateSuccess = Boolean.TRUE;
                        }
                        else
                            mMessage = request.body();
                    }
                    else
                        throw new Exception("Customer data could not be received from the server.");

                } catch (Exception e) {
                    Log.e(Util.getTag(getActivity().getApplicationContext()),"Unable to create, update or reload customer data",e);
                    mMessage = "Unable to reload customer data. Please requery the customer manually.";
                }

                return blnUpdateSuccess;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                mProgressDialog.dismiss();

                // The static flag takes this call's result before the branch below reads it back.
                sIsUpdateSuccess = success;

                if (sIsUpdateSuccess) {
                    if (MODE == MODE_INSERT) {
                        Toast.makeText(getActivity(), "User added successfully.", Toast.LENGTH_SHORT).show();
                    }

                    // MODE returns to display before setupDisplay; an insert additionally shows a
                    // confirmation toast first.
                    MODE = MODE_DISPLAY;

                    setupDisplay();

                } else {
                    ((ProspectActivity) getActivity()).showMessageToast(TmsHttpRequest.cleanErrorResponse(mMessage));
                }
            }
        }

        /**
         * For a new prospect, fetches default values from the new-prospect endpoint. A returned
         * record replaces the fragment's record and the intent's "data" extra. Then setupDisplay
         * fills the fields and setupEdit enables them, in that order, because setupEdit strips the
         * "code : description" text that setupDisplay writes. MODE stays MODE_INSERT, so the ID
         * stays editable and gets focus.
         */
        private class GetDefaultProspectTask extends AsyncTask<Void,Void,Void> {
            private ProgressDialog mProgressDialog;

            @Override
            protected void onPreExecute() {
                mProgressDialog = ProgressDialog.show(getActivity(),"","Getting default prospect information...");
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    HttpRequest request = TmsHttpRequest.get(getActivity().getApplicationContext(),"/crm/prospects/new",null);

                    // On an empty body, a status of 400 or more, or no parsed rows, the record is
                    // left as it was, which decides onPostExecute's branch.
                    if (!request.isBodyEmpty() && request.code() < 400) {
                        List<RowCustomer> listRowCustomer = new CustomerParser(CustomerParser.CUSTOMER_DETAIL).parseDataSet(request.body());

                        if (listRowCustomer.size() > 0) {
                            mGeneralFragmentRowCustomer = listRowCustomer.get(0);

                            getActivity().getIntent().putExtra("data",mGeneralFragmentRowCustomer);
                        }
                    }
                } catch (Exception e) {
                    Log.e(Util.getTag(),"Unable to get default prospect info",e);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                mProgressDialog.dismiss();

                // If no record is available, only a toast is shown and the form stays unfilled.
                if (mGeneralFragmentRowCustomer != null) {
                    setupDisplay();
                    setupEdit();
                    editId.requestFocus();
                } else {
                    ((ProspectActivity) getActivity()).showMessageToast("Could not get default prospect values.");
                }
            }
        }

        /**
         * Loads a salesperson by code, with contacts included, and opens the salesperson screen
         * with the first returned row. A failed or empty response only dismisses the progress
         * dialog.
         */
        private class LaunchSalespersonActivityTask extends AsyncTask<String, Void, List<RowSalesperson>> {
            private ProgressDialog mProgressDialog;

            @Override
            protected void onPreExecute() {
                mProgressDialog = ProgressDialog.show(getActivity(), "", "Getting salesperson information...");
            }

            @Override
            protected List<RowSalesperson> doInBackground(String... params) {
                String salespersonId = params[0];
                List<RowSalesperson> listSalesperson = null;

                try {
                    HttpRequest request;

                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("includeContacts", "true");

                    // URLEncoder encodes spaces as "+", which is then replaced with "%20" for use
                    // in a path segment. Example: code "AB C" requests "/salespersons/AB%20C".
                    request = TmsHttpRequest.get(getActivity().getApplicationContext(),"/salespersons/" + URLEncoder.encode(salespersonId, "UTF-8").replace("+", "%20"), hashMap);

                    if (!request.isBodyEmpty()) {
                        listSalesperson = new SalespersonParser(SalespersonParser.SALESPERSON_DETAIL).parseDataSet(request.body());
                    }

                } catch (Exception ex) {
                    Log.e(Util.getTag(getActivity().getApplicationContext()), "Unable to get salesperson info for prospect", ex);
                }

                return listSalesperson;
            }

            @Override
            protected void onPostExecute(List<RowSalesperson> listSalesperson) {
                mProgressDialog.dismiss();

                if (listSalesperson != null && listSalesperson.size() > 0) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity().getApplicationContext(), SalespersonActivity.class);
                    intent.putExtra("data", listSalesperson.get(0));

                    startActivity(intent);
                }
            }
        }

        /**
         * Loads a user by ID with no extra query parameters and opens the user screen with the
         * first returned row. Nothing opens when the request fails or returns no rows.
         */
        private class LaunchUserActivityTask extends AsyncTask<String, Void, List<RowUsers>> {
            private ProgressDialog mProgressDialog;

            @Override
            protected void onPreExecute() {
                mProgressDialog = ProgressDialog.show(getActivity(), "", "Getting user information...");
            }

            @Override
            protected List<RowUsers> doInBackground(String... params) {
                String userId = params[0];
                List<RowUsers> listUsers = null;

                try {
                    HttpRequest request;

                    // The same "+" to "%20" replacement keeps spaces in the user ID valid inside
                    // the path.
                    request = TmsHttpRequest.get(getActivity().getApplicationContext(),"/users/" + URLEncoder.encode(userId, "UTF-8").replace("+", "%20"), null);

                    if (!request.isBodyEmpty()) {
                        listUsers = new UserParser(UserParser.USER_DETAIL).parseDataSet(request.body());
                    }

                } catch (Exception ex) {
                    Log.e(Util.getTag(), "Unable to get user " + userId, ex);
                }

                return listUsers;
            }

            @Override
            protected void onPostExecute(List<RowUsers> listUsers) {
                mProgressDialog.dismiss();

                if (listUsers != null && listUsers.size() > 0) {
                    Intent intent = new Intent(getActivity(), UserActivity.class);
                    intent.putExtra("data", listUsers.get(0));

                    startActivity(intent);
                }
            }
        }
    }
}
