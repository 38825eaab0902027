/*
 * Shows one location record in a tabbed pager and lets the user view it, edit it, create a new one
 * or fill in a search form. The static MODE chooses which of these the screen does: 3 is search, 0
 * is a new record, 1 is editing and 2, the default, is display. The activity builds its tabs and
 * menu from MODE, and the general fragment does most of the work. That fragment fills its fields
 * from the RowLocation in the intent's "data" extra, switches them between read-only and editable,
 * and on send compares every field with that row to build one location XML element. Background
 * tasks fetch defaults for a new record, send the XML to the server and open the related customer
 * or salesperson screen. MODE, the deny list and the directions fragment reference are shared by
 * the activity and both fragments, and menu actions, back presses and task results move MODE
 * between its values.
 */
package com.tms.android.dsp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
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
import com.tms.android.ar.CustomerActivity;
import com.tms.android.ar.SalespersonActivity;
import com.tms.android.dsp.report.ParamTrailerPool;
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
import com.tms.android.models.RowLocation;
import com.tms.android.models.RowSalesperson;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.CustomerParser;
import com.tms.android.parsers.LocationParser;
import com.tms.android.parsers.SalespersonParser;
import com.tms.android.views.CustomCityEdit;
import com.tms.android.views.CustomCurrencyEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.GeocodedEdit;
import com.tms.android.views.YesNoToggle;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Hosts the pager and the options menu and routes menu and back-button actions to the general
 * fragment. The fragments reach back into it for setEditMode, showMessageToast and the directions
 * fragment, so it must stay the fragments' host activity.
 */
public class LocationActivity extends LmeUserActivity {

    /**
     * Screen mode shared by the activity, both fragments and their tasks: 0 new record, 1 editing,
     * 2 display, 3 search. Because it is static, each onCreate overwrites it for every instance.
     * The edit menu item sets 1, and a successful save or a finished cancel sets 2.
     */
    static int MODE;
    /**
     * Row from the launching intent, kept only so it survives instance-state saving; the fragments
     * read the intent extra themselves.
     */
    private RowLocation mRowLocation;

    /**
     * Passed to the content view setup, to the contact and comment tabs and to the images screen.
     */
    public final String functionalArea = "D";

    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    /**
     * Kept so the add action can fetch the fragment of the selected tab by position.
     */
    private ViewPagerAdapter mViewPagerAdapter;
    private LocationGeneralFragment mLocationGeneralFragment;
    /**
     * Stays null in search mode, because no directions tab is created there; the general fragment
     * checks for null before touching it.
     */
    private LocationDirectionsFragment mLocationDirectionsFragment;
    /**
     * Drives which menu items are shown. The fragment changes it through setEditMode and then
     * invalidates the menu so onCreateOptionsMenu runs again with the new value.
     */
    private boolean mEditMode;

    /**
     * Rows whose "item" value names a view tag that must stay read-only while editing; loaded in
     * onCreate and walked by setEditPermissions each time an edit starts.
     */
    static List<TableRow> sPermList;

    /**
     * One filter array shared by every numeric field of the search form.
     */
    static InputFilter[] sDecimalFilter = new InputFilter[] {new DecimalInputFilter()};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.tms.android.R.layout.activity_view_pager, true, functionalArea);
        ButterKnife.bind(this);

        // Absent or null when the caller passes no "data" extra; only used for saving instance
        // state.
        mRowLocation = (RowLocation) getIntent().getSerializableExtra("data");

        // With no "mode" extra the screen opens in display mode (2).
        MODE = getIntent().getIntExtra("mode", 2);

        // Loaded before any edit can start, since setEditPermissions iterates this list directly.
        sPermList = ContextWrapper.META.getTableEditDenies("location");

        // The adapter must be on the pager before the tab layout is linked to it, so the tabs take
        // their titles from the adapter.
        setupViewPager(mViewPager);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * Builds the tabs from MODE. Search (3) gets only General; a new record (0) gets General and
     * Directions; any other mode also gets Contacts and Comments. For example MODE 2 gives four
     * tabs, in that order, and MODE 3 leaves the directions field null.
     */
    private void setupViewPager(ViewPager viewPager) {
        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        mLocationGeneralFragment = new LocationGeneralFragment();
        mViewPagerAdapter.addFragment(mLocationGeneralFragment,
                getString(com.tms.android.R.string.activity_general_general_title));

        if (MODE != 3) {
            mLocationDirectionsFragment = new LocationDirectionsFragment();
            mViewPagerAdapter.addFragment(mLocationDirectionsFragment,
                    getString(com.tms.android.R.string.activity_location_directions));
        }

        if (MODE != 3 && MODE != 0) {

            // Add contact list
            ContactListFragment contactListFragment = new ContactListFragment();
            contactListFragment.setFunctionalArea(functionalArea);
            // The add buttons of the contact and comment tabs are governed by the permission item
            // named here for this screen.
            contactListFragment.setCanAddPermission("com.tms.client.loadmaster.dsp.EntryLocation",
                    "contacts:contactGrid:buttonAdd");
            mViewPagerAdapter.addFragment(contactListFragment,
                    getString(com.tms.android.R.string.activity_contacts_list_title));

            CommentListFragment commentsFragment = new CommentListFragment();
            commentsFragment.setFunctionalArea(functionalArea);
            commentsFragment.setCanAddPermission("com.tms.client.loadmaster.dsp.EntryLocation",
                    "commmentsGrid:buttonAdd");
            mViewPagerAdapter.addFragment(commentsFragment, getString(com.tms.android.R.string.comments));
        }

        // Set after all tabs are added so the adapter count is final when the pager first asks for
        // it.
        viewPager.setAdapter(mViewPagerAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Runs at creation and again after each invalidateOptionsMenu from setupEdit or
        // setupDisplay, so visibility always follows the current mEditMode.
        getMenuInflater().inflate(com.tms.android.R.menu.location, menu);

        // Hide or show menus related to location
        if (MODE == 3) {
            // Search mode hides the whole main group; the per-item rules below do not apply there.
            menu.setGroupVisible(com.tms.android.R.id.menuGroup_location_main, false);
        }
        else {
            if (MODE == 0) {
                // A new record starts out in editing, so the menu is built as if edit mode were on
                // even before setupEdit runs.
                mEditMode = true;
            }

            // Edit is shown only in display mode with update permission; cancel and send only
            // while editing; advanced search never in this branch; images and trailer pool only in
            // display mode and only with their own permissions.
            for (int i = 0; i < menu.size(); i++) {
                switch(menu.getItem(i).getItemId()) {
                    case com.tms.android.R.id.menu_edit:
                        if (mEditMode || !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryLocation",
                                "toolbar:updateAction")) {
                            menu.getItem(i).setVisible(false);
                        }
                        break;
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
                    case com.tms.android.R.id.menu_advanced_search:
                        menu.getItem(i).setVisible(false);
                        break;
                    case com.tms.android.R.id.menu_images:
                        if (mEditMode || !ContextWrapper.META.hasImagingPerms("location")) {
                            menu.getItem(i).setVisible(false);
                        }
                        break;
                    case com.tms.android.R.id.menu_trailer_pool:
                        if (mEditMode || !ContextWrapper.META.isScreenAllowed(
                                "com.tms.client.loadmaster.dsp.ParamTrailerPool")) {
                            menu.getItem(i).setVisible(false);
                        }
                        break;
                }
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // Read from the intent each time because the save task puts the refreshed row back into
        // the same extra, so images and trailer pool get the current id.
        RowLocation locationData = (RowLocation) getIntent().getExtras().getSerializable("data");

        switch(item.getItemId()) {
            case com.tms.android.R.id.menu_edit:
                // MODE is set before setupEdit because setupEdit branches on MODE 1 to load raw
                // thumb values and lock the code field; the pager jumps to the General tab so the
                // editable form is in view.
                MODE = 1;
                mViewPager.setCurrentItem(0);
                mLocationGeneralFragment.setupEdit();
                break;
            case com.tms.android.R.id.menu_send:
                mLocationGeneralFragment.sendUpdateRequest();
                break;
            case com.tms.android.R.id.menu_add:
                // Tab positions differ with MODE, so the selected tab is identified by its title,
                // matched against the same string resources used when the tabs were added.
                int activeViewPagerPosition = mTabLayout.getSelectedTabPosition();

                String currentTab = mTabLayout.getTabAt(activeViewPagerPosition).getText().toString();
                if (currentTab.equals(getString(com.tms.android.R.string.activity_contacts_list_title))) {
                    // Returns the fragment instance that setupViewPager added at that position.
                    ContactListFragment contactListFragment =
                            (ContactListFragment) mViewPagerAdapter.getItem(activeViewPagerPosition);

                    contactListFragment.addContact();
                }
                else if (currentTab.equals(getString(com.tms.android.R.string.comments))) {
                    CommentListFragment commentsFragment =
                            (CommentListFragment) mViewPagerAdapter.getItem(activeViewPagerPosition);

                    commentsFragment.addComment();
                }
                break;
            case com.tms.android.R.id.menu_cancel:
                mLocationGeneralFragment.cancelEdit();
                break;
            case com.tms.android.R.id.menu_advanced_search:
                mLocationGeneralFragment.performSearch();
                break;
            case com.tms.android.R.id.menu_images:
                intent = new Intent();
                intent.setClass(getApplicationContext(), ImagesListActivity.class);
                intent.putExtra("type", "L");
                intent.putExtra("functionalArea", functionalArea);
                // With no location row the images screen is opened without an id.
                if (locationData != null) {
                    intent.putExtra("id", locationData.getId());
                }
                startActivity(intent);
                break;
            case com.tms.android.R.id.menu_trailer_pool:
                intent = new Intent();
                intent.setClass(getApplicationContext(), ParamTrailerPool.class);
                // Same as for images: the id is only passed when a row exists.
                if (locationData != null) {
                    intent.putExtra("id", locationData.getId());
                }
                startActivity(intent);
                break;
        }

        // Every item is reported as handled, including ids not listed in the switch.
        return true;
    }

    /**
     * Only stores the flag; callers must invalidate the options menu for the change to show.
     */
    public void setEditMode(boolean editMode) {
        mEditMode = editMode;
    }

    private void showMessageToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Appends an hours field as an XML attribute: a fixed date, the entered time,
     * seconds and the time zone offset of the given date.
     */
    private static void getLocationTimeEditXmlForUpdate(StringBuilder xml, CustomEdit edit, Date date) {
        // An empty field sends NULL as the whole value. With an entered 0830 and a date whose
        // offset is -0500, the attribute value reads 19700101083000-0500. The date part is always
        // 19700101, so only the time and the offset vary.
        String value = Util.isEmptyString(edit.getText().toString()) ? "NULL" : edit.getText().toString();
        // The attribute is named by the edit's tag, the same key used to read the stored value
        // from the row.
        xml.append(edit.getTag().toString());
        xml.append("=\"");
        if (Util.isEmptyString(edit.getText().toString())) {
            xml.append(value);
        }
        else {
            xml.append("19700101");
            // The typed text is escaped for XML and placed between the fixed date and the seconds.
            xml.append(XmlHelper.protectSpecialCharacters(value));
            xml.append("00");
            xml.append(getTimeZone(date));
        }
        xml.append("\" ");
    }

    /**
     * Gets the time zone offset of the given date, or of the current date if none is given.
     */
    private static String getTimeZone(Date date) {
        // The "Z" pattern gives a signed four-digit offset such as -0500, and Locale.US keeps its
        // digits in ASCII form.
        SimpleDateFormat format = new SimpleDateFormat("Z", Locale.US);
        // Using the stored date keeps the offset that applied at that date, which can differ from
        // today's offset across a daylight-saving change.
        if (date != null) {
            return format.format(date);
        }
        return format.format(new Date());
    }

    @Override
    public void onBackPressed() {
        // While editing or creating, back goes through cancelEdit so changed fields prompt first;
        // editing then returns to display and a new record finishes the screen.
        if (MODE == 0 || MODE == 1) {
            mLocationGeneralFragment.cancelEdit();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-null row is written, so the restore side checks for the key.
        if (mRowLocation != null) {
            outState.putSerializable("location", mRowLocation);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A row already read from the intent is not overwritten by the saved copy.
        if (mRowLocation == null && savedInstanceState.containsKey("location")) {
            mRowLocation = (RowLocation) savedInstanceState.getSerializable("location");
        }
    }

    /**
     * Display the location general tab.
     */
    public static class LocationGeneralFragment extends Fragment {

        /**
         * Captured in onCreateView; setupSearch and setupDisplay use it to set the window title.
         */
        private Activity mParentActivity;
        private Intent mIntent;
        private Resources mResources;
        /**
         * Baseline for the form: setupDisplay fills fields from it, getChanges compares against
         * it, and the default and save tasks replace it with the server's row.
         */
        private RowLocation mGenFragRowLocation;

        /**
         * Filled only by performSearch, from the fuel region display-value array.
         */
        private List<String> mFuelRegionArray;

        @BindView(R.id.mainLayout)
        RelativeLayout mRelativeLayout;

        private View mRootView;
        /**
         * Created in onCreateView and released in onDestroy.
         */
        Unbinder unbinder;
        // UI elements
        @BindView(com.tms.android.R.id.code)
        CustomEdit editCode;
        @BindView(com.tms.android.R.id.name)
        CustomEdit editName;
        @BindView(com.tms.android.R.id.address1)
        GeocodedEdit editAddress1;
        @BindView(com.tms.android.R.id.address2)
        GeocodedEdit editAddress2;
        @BindView(com.tms.android.R.id.csz)
        CustomCityEdit editCsz;
        @BindView(com.tms.android.R.id.billTo)
        CustomThumbEdit editBillTo;
        @BindView(com.tms.android.R.id.salesperson)
        CustomThumbEdit editSalesperson;
        @BindView(com.tms.android.R.id.category)
        CustomThumbEdit editCategory;
        @BindView(R.id.commodity)
        CustomThumbEdit editCommodity;
        @BindView(com.tms.android.R.id.isShipper)
        YesNoToggle isShipper;
        @BindView(com.tms.android.R.id.isNotShipper)
        YesNoToggle isNotShipper;
        @BindView(com.tms.android.R.id.isConsignee)
        YesNoToggle isConsignee;
        @BindView(com.tms.android.R.id.isNotConsignee)
        YesNoToggle isNotConsignee;
        @BindView(com.tms.android.R.id.isTerminal)
        YesNoToggle isTerminal;
        @BindView(com.tms.android.R.id.isNotTerminal)
        YesNoToggle isNotTerminal;
        @BindView(com.tms.android.R.id.isDistributionCenter)
        YesNoToggle isDistributionCenter;
        @BindView(com.tms.android.R.id.isNotDistributionCenter)
        YesNoToggle isNotDistributionCenter;
        @BindView(com.tms.android.R.id.isDropYard)
        YesNoToggle isDropYard;
        @BindView(com.tms.android.R.id.isNotDropYard)
        YesNoToggle isNotDropYard;
        @BindView(com.tms.android.R.id.isCustomer)
        YesNoToggle isCustomer;
        @BindView(com.tms.android.R.id.isNotCustomer)
        YesNoToggle isNotCustomer;
        @BindView(com.tms.android.R.id.isApptRequired)
        YesNoToggle isApptRequired;
        @BindView(com.tms.android.R.id.isNotApptRequired)
        YesNoToggle isNotApptRequired;
        @BindView(com.tms.android.R.id.isTripStarter)
        YesNoToggle isTripStarter;
        @BindView(com.tms.android.R.id.isNotTripStarter)
        YesNoToggle isNotTripStarter;
        @BindView(com.tms.android.R.id.isSteamshipLine)
        YesNoToggle isSteamshipLine;
        @BindView(com.tms.android.R.id.isNotSteamshipLine)
        YesNoToggle isNotSteamshipLine;
        @BindView(com.tms.android.R.id.fuelRegion)
        Spinner spinFuelRegion;
        @BindView(com.tms.android.R.id.isPalletsRequired)
        YesNoToggle isPalletsRequired;
        @BindView(com.tms.android.R.id.isNotPalletsRequired)
        YesNoToggle isNotPalletsRequired;
        @BindView(com.tms.android.R.id.maxBalance)
        CustomEdit editMaxBalance;
        @BindView(com.tms.android.R.id.currentBalance)
        CustomEdit editCurrentBalance;
        @BindView(com.tms.android.R.id.loadingTime)
        CustomEdit editLoadingTime;
        @BindView(com.tms.android.R.id.unloadingTime)
        CustomEdit editUnloadingTime;
        @BindView(com.tms.android.R.id.loadUnloadParameter)
        Spinner spinLoadUnloadParam;
        @BindView(com.tms.android.R.id.loadUnloadCount)
        CustomEdit editLoadUnloadCount;
        @BindView(com.tms.android.R.id.isExclude)
        YesNoToggle isExclude;
        @BindView(com.tms.android.R.id.isNotExclude)
        YesNoToggle isNotExclude;
        @BindView(com.tms.android.R.id.insurance)
        CustomCurrencyEdit editInsurance;
        @BindView(com.tms.android.R.id.isProspect)
        YesNoToggle isProspect;
        @BindView(com.tms.android.R.id.isNotProspect)
        YesNoToggle isNotProspect;
        @BindView(com.tms.android.R.id.isCustomsBroker)
        YesNoToggle isCustomsBroker;
        @BindView(com.tms.android.R.id.isNotCustomsBroker)
        YesNoToggle isNotCustomsBroker;
        @BindView(com.tms.android.R.id.isManualExchangePosting)
        YesNoToggle isManualExchangePosting;
        @BindView(com.tms.android.R.id.isNotManualExchangePosting)
        YesNoToggle isNotManualExchangePosting;
        @BindView(com.tms.android.R.id.insuranceThumb)
        Button btnInsuranceThumb;
        @BindView(com.tms.android.R.id.sundayOpen)
        CustomEdit editSundayOpen;
        @BindView(com.tms.android.R.id.sundayClose)
        CustomEdit editSundayClose;
        @BindView(com.tms.android.R.id.mondayOpen)
        CustomEdit editMondayOpen;
        @BindView(com.tms.android.R.id.mondayClose)
        CustomEdit editMondayClose;
        @BindView(com.tms.android.R.id.tuesdayOpen)
        CustomEdit editTuesdayOpen;
        @BindView(com.tms.android.R.id.tuesdayClose)
        CustomEdit editTuesdayClose;
        @BindView(com.tms.android.R.id.wednesdayOpen)
        CustomEdit editWednesdayOpen;
        @BindView(com.tms.android.R.id.wednesdayClose)
        CustomEdit editWednesdayClose;
        @BindView(com.tms.android.R.id.thursdayOpen)
        CustomEdit editThursdayOpen;
        @BindView(com.tms.android.R.id.thursdayClose)
        CustomEdit editThursdayClose;
        @BindView(com.tms.android.R.id.fridayOpen)
        CustomEdit editFridayOpen;
        @BindView(com.tms.android.R.id.fridayClose)
        CustomEdit editFridayClose;
        @BindView(com.tms.android.R.id.saturdayOpen)
        CustomEdit editSaturdayOpen;
        @BindView(com.tms.android.R.id.saturdayClose)
        CustomEdit editSaturdayClose;

        /**
         * Holds back the load/unload spinner and exclude side effects until the exclude listener
         * has run once; after that, spinner picks and exclude changes rewrite the dependent
         * fields.
         */
        private boolean mIsInitial = true;

        @Override
        public View onCreateView(
                LayoutInflater inflater,
                ViewGroup container,
                Bundle savedInstanceState) {

            // Inflate the layout for this fragment
            mRootView = inflater.inflate(com.tms.android.R.layout.fragment_location_general, container, false);
            // Binding must happen before any setup call below, since they all touch the bound
            // views.
            unbinder = ButterKnife.bind(this, mRootView);

            mParentActivity = getActivity();
            mIntent = mParentActivity.getIntent();

            // A row already held by this instance is kept when the view is created again.
            if (mGenFragRowLocation == null) {
                mGenFragRowLocation = (RowLocation) mIntent.getSerializableExtra("data");
            }

            mResources = getResources();

            // Listeners and toggle pairs are wired before any value is put in the fields.
            setupToggles();
            setupThumbs();
            setupSpinners();

            // Hides fields according to the "location" table settings before the mode-specific
            // setup runs.
            LmeUtil.setFieldsHiddenByTable(mRelativeLayout, "location");

            if (MODE == 3) {
                setupSearch();
            }
            else if (MODE == 0) {
                // A new record waits for server defaults; the form is filled and made editable in
                // the task's onPostExecute.
                GetDefaultLocationTask getDefaultLocation = new GetDefaultLocationTask();
                getDefaultLocation.execute();
            }
            else {
                setupDisplay();
            }

            return mRootView;
        }

        /**
         * Wires the currency thumb and the click actions that open the related customer and
         * salesperson screens.
         */
        private void setupThumbs() {
            if (!isAdded()) {
                return;
            }

            // Links the insurance currency edit to its thumb button.
            editInsurance.setThumbBox(btnInsuranceThumb);

            // The bill-to listener is only hooked up if the user is allowed to open the customer screen.
            if (ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.ar.EntryCustomer")) {
                // Only added when the customer screen is allowed, so without that permission a
                // click on bill-to opens nothing.
                editBillTo.setOnClickListener(v -> {
                    final CustomThumbEdit billToEdit = (CustomThumbEdit) v;
                    Editable billToId = billToEdit.getText();

                    // Acts only in MODE 1 with non-empty text; the request then uses the row's
                    // customer_id rather than the typed text.
                    if (MODE == 1 && billToId != null && !Util.isEmptyString(billToId.toString())) {
                        new CustomerOnClickTask().execute();
                    }
                });
            }

            // Unlike bill-to, this listener is always added; the typed text is sent as the
            // salesperson key.
            editSalesperson.setOnClickListener(v -> {
                final CustomThumbEdit spEdit = (CustomThumbEdit) v;
                Editable spId = spEdit.getText();

                if (MODE == 1 && spId != null && !Util.isEmptyString(spId.toString())) {
                    new SalespersonOnClickTask().execute(spId.toString());
                }
            });
        }

        /**
         * Sets up the spinners.
         */
        private void setupSpinners() {
            if (!isAdded()) {
                return;
            }

            // Positions 0 and 1 clear the load/unload count and make it read-only; any later
            // position makes it editable. Picks are ignored while mIsInitial is still set.
            spinLoadUnloadParam.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    if (!mIsInitial) {
                        if (position == 0 || position == 1) {
                            editLoadUnloadCount.setDisplayMode();
                            editLoadUnloadCount.setText("");
                        }
                        else {
                            editLoadUnloadCount.setEditMode();
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) { }
            });

        }

        /**
         * Pairs each yes toggle with its companion no toggle and sets up the exclude toggle.
         */
        private void setupToggles() {
            if (!isAdded()) {
                return;
            }

            // Each pair registers each toggle as the other's companion, in both directions, so the
            // yes and no halves are linked both ways.
            isProspect.addCompanionToggle(isNotProspect);
            isNotProspect.addCompanionToggle(isProspect);

            isCustomsBroker.addCompanionToggle(isNotCustomsBroker);
            isNotCustomsBroker.addCompanionToggle(isCustomsBroker);

            isManualExchangePosting.addCompanionToggle(isNotManualExchangePosting);
            isNotManualExchangePosting.addCompanionToggle(isManualExchangePosting);


            isShipper.addCompanionToggle(isNotShipper);
            isNotShipper.addCompanionToggle(isShipper);

            isConsignee.addCompanionToggle(isNotConsignee);
            isNotConsignee.addCompanionToggle(isConsignee);

            isTerminal.addCompanionToggle(isNotTerminal);
            isNotTerminal.addCompanionToggle(isTerminal);

            isDistributionCenter.addCompanionToggle(isNotDistributionCenter);
            isNotDistributionCenter.addCompanionToggle(isDistributionCenter);

            isDropYard.addCompanionToggle(isNotDropYard);
            isNotDropYard.addCompanionToggle(isDropYard);

            isCustomer.addCompanionToggle(isNotCustomer);
            isNotCustomer.addCompanionToggle(isCustomer);

            isApptRequired.addCompanionToggle(isNotApptRequired);
            isNotApptRequired.addCompanionToggle(isApptRequired);

            isTripStarter.addCompanionToggle(isNotTripStarter);
            isNotTripStarter.addCompanionToggle(isTripStarter);

            isSteamshipLine.addCompanionToggle(isNotSteamshipLine);
            isNotSteamshipLine.addCompanionToggle(isSteamshipLine);

            isPalletsRequired.addCompanionToggle(isNotPalletsRequired);
            isNotPalletsRequired.addCompanionToggle(isPalletsRequired);

            isExclude.addCompanionToggle(isNotExclude);
            isNotExclude.addCompanionToggle(isExclude);

            // Checking exclude clears the count, locks it, resets the load/unload spinner to the
            // blank position 0 and disables it. Unchecking unlocks them and moves the spinner from
            // 0 to 1, because getChanges refuses to build XML while position 0 is selected.
            isExclude.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (!mIsInitial) {
                        if (isChecked) {
                            editLoadUnloadCount.getText().clear();
                            editLoadUnloadCount.setDisplayMode();
                            spinLoadUnloadParam.setSelection(0);
                            spinLoadUnloadParam.setEnabled(false);
                            editLoadingTime.setDisplayMode();
                            editUnloadingTime.getText().clear();
                        }
                        else {
                            editLoadUnloadCount.setEditMode();
                            spinLoadUnloadParam.setEnabled(true);
                            if (spinLoadUnloadParam.getSelectedItemPosition() == 0) {
                                spinLoadUnloadParam.setSelection(1);
                            }
                        }
                    }
                    // Cleared on the first call whether or not the branch above ran, so later
                    // changes take effect.
                    mIsInitial =  false;
                }
            });
        }


        @Override
        public void onDestroy() {
            super.onDestroy();
            if (unbinder != null) {
                // Releases the views bound in onCreateView.
                unbinder.unbind();
            }
        }

        /**
         * Prepares UI for performing a search.
         */
        public void setupSearch() {
            if (!isAdded()) {
                return;
            }

            // Every general field is enabled; no row values are loaded in search mode.
            setFieldsEnabled(true);

            mParentActivity.setTitle("Location Search");

            // Address, city and insurance fields switch to their search behaviour instead of
            // geocoding or currency entry.
            editAddress1.setSearchMode();
            editAddress2.setSearchMode();
            editCsz.setSearchMode();

            // Give numeric edits the number formatter filter
            editInsurance.setSearchMode();
            // setFilters replaces any filters the edit already had, so these fields accept only
            // what the decimal filter lets through.
            editInsurance.setFilters(sDecimalFilter);
            editMaxBalance.setFilters(sDecimalFilter);
            editLoadUnloadCount.setFilters(sDecimalFilter);

            editSundayOpen.setFilters(sDecimalFilter);
            editSundayClose.setFilters(sDecimalFilter);
            editMondayOpen.setFilters(sDecimalFilter);
            editMondayClose.setFilters(sDecimalFilter);
            editTuesdayOpen.setFilters(sDecimalFilter);
            editTuesdayClose.setFilters(sDecimalFilter);
            editWednesdayOpen.setFilters(sDecimalFilter);
            editWednesdayClose.setFilters(sDecimalFilter);
            editThursdayOpen.setFilters(sDecimalFilter);
            editThursdayClose.setFilters(sDecimalFilter);
            editFridayOpen.setFilters(sDecimalFilter);
            editFridayClose.setFilters(sDecimalFilter);
            editSaturdayOpen.setFilters(sDecimalFilter);
            editSaturdayClose.setFilters(sDecimalFilter);
        }

        /**
         * Show data in display mode.
         */
        public void setupDisplay() {
            if (!isAdded()) {
                return;
            }

            ((LocationActivity)getActivity()).setEditMode(false);
            ActivityCompat.invalidateOptionsMenu(getActivity());

            setFieldsEnabled(false);

            if (mGenFragRowLocation == null) {
                // The intent extra is where the default and save tasks store the latest row.
                mGenFragRowLocation = (RowLocation) getActivity().getIntent().getSerializableExtra("data");
            }

            // A row is required here; the title shows its id.
            mParentActivity.setTitle("Location " + mGenFragRowLocation.getId());

            editCode.setText(mGenFragRowLocation.getId());
            editName.setText(mGenFragRowLocation
                    .getString(editName.getTag().toString()));

            // Category and commodity show display text here, while setupEdit swaps in the raw
            // stored values that getChanges compares.
            editCategory.setText(mGenFragRowLocation.getCategoryDisplayText());
            editCommodity.setText(mGenFragRowLocation.getCommodityDisplayText());

            // Each value is read from the row using the view's tag as the key; only the yes toggle
            // of each pair is set.
            isShipper.setChecked(mGenFragRowLocation
                    .getBoolean(isShipper.getTag().toString()));

            isConsignee.setChecked(mGenFragRowLocation
                    .getBoolean(isConsignee.getTag().toString()));

            isTerminal.setChecked(mGenFragRowLocation
                    .getBoolean(isTerminal.getTag().toString()));

            isDistributionCenter.setChecked(mGenFragRowLocation
                    .getBoolean(isDistributionCenter.getTag().toString()));

            isDropYard.setChecked(mGenFragRowLocation
                    .getBoolean(isDropYard.getTag().toString()));

            isCustomer.setChecked(mGenFragRowLocation
                    .getBoolean(isCustomer.getTag().toString()));

            isApptRequired.setChecked(mGenFragRowLocation
                    .getBoolean(isApptRequired.getTag().toString()));

            isTripStarter.setChecked(mGenFragRowLocation
                    .getBoolean(isTripStarter.getTag().toString()));

            isSteamshipLine.setChecked(mGenFragRowLocation
                    .getBoolean(isSteamshipLine.getTag().toString()));

            // Insurance is read as a currency value rather than as text.
            editInsurance.setCurrency(mGenFragRowLocation
                    .getCurrency(editInsurance.getTag().toString()));

            isProspect.setChecked(mGenFragRowLocation
                    .getBoolean(isProspect.getTag().toString()));

            isCustomsBroker.setChecked(mGenFragRowLocation
                    .getBoolean(isCustomsBroker.getTag().toString()));
            isManualExchangePosting.setChecked(mGenFragRowLocation
                    .getBoolean(isManualExchangePosting.getTag().toString()));

            // Fuel region
            if (!Util.isEmptyString(mGenFragRowLocation.getString(spinFuelRegion.getTag().toString()))) {
                // Stored region n selects position n + 1 because position 0 is the blank item; for
                // example "3" selects 4. A non-numeric value selects 0, and an empty value leaves
                // the spinner as it was.
                int spinnerPosition = 0;
                try {
                    spinnerPosition = Integer.parseInt(
                            mGenFragRowLocation.getString(spinFuelRegion.getTag().toString()));

                    // We increment because the spinner is 1 based (the first item is the blank item)
                    spinnerPosition = spinnerPosition + 1;
                } catch (NumberFormatException nfex) {
                    spinnerPosition = 0;
                }

                spinFuelRegion.setSelection(spinnerPosition);
            }


            isPalletsRequired.setChecked(mGenFragRowLocation
                    .getBoolean(isPalletsRequired.getTag().toString()));

            editMaxBalance.setText(mGenFragRowLocation
                    .getString(editMaxBalance.getTag().toString()));

            // An empty current balance leaves the field's existing text untouched.
            if (!Util.isEmptyString(mGenFragRowLocation
                    .getString(editCurrentBalance.getTag().toString()))) {
                editCurrentBalance.setText(String.valueOf(mGenFragRowLocation
                        .getString(editCurrentBalance.getTag().toString())));
            }

            editLoadingTime.setText(mGenFragRowLocation
                    .getString(editLoadingTime.getTag().toString()));

            editUnloadingTime.setText(mGenFragRowLocation
                    .getString(editUnloadingTime.getTag().toString()));

            // Set the selected item to the correct display value in the spinner.
            // This value is based on the known index of that particular item in the spinner is.
            spinLoadUnloadParam.setSelection(
                    mGenFragRowLocation.getLoadUnloadParamIndex());

            editLoadUnloadCount.setText(mGenFragRowLocation
                    .getString(editLoadUnloadCount.getTag().toString()));

            isExclude.setChecked(mGenFragRowLocation
                    .getBoolean(isExclude.getTag().toString()));

            // Hours are shown in getTime form, the same form getChanges compares them in.
            editSundayOpen.setText(mGenFragRowLocation.getTime(editSundayOpen.getTag().toString()));
            editSundayClose.setText(mGenFragRowLocation.getTime(editSundayClose.getTag().toString()));
            editMondayOpen.setText(mGenFragRowLocation.getTime(editMondayOpen.getTag().toString()));
            editMondayClose.setText(mGenFragRowLocation.getTime(editMondayClose.getTag().toString()));
            editTuesdayOpen.setText(mGenFragRowLocation.getTime(editTuesdayOpen.getTag().toString()));
            editTuesdayClose.setText(mGenFragRowLocation.getTime(editTuesdayClose.getTag().toString()));
            editWednesdayOpen.setText(mGenFragRowLocation.getTime(editWednesdayOpen.getTag().toString()));
            editWednesdayClose.setText(mGenFragRowLocation.getTime(editWednesdayClose.getTag().toString()));
            editThursdayOpen.setText(mGenFragRowLocation.getTime(editThursdayOpen.getTag().toString()));
            editThursdayClose.setText(mGenFragRowLocation.getTime(editThursdayClose.getTag().toString()));
            editFridayOpen.setText(mGenFragRowLocation.getTime(editFridayOpen.getTag().toString()));
            editFridayClose.setText(mGenFragRowLocation.getTime(editFridayClose.getTag().toString()));
            editSaturdayOpen.setText(mGenFragRowLocation.getTime(editSaturdayOpen.getTag().toString()));
            editSaturdayClose.setText(mGenFragRowLocation.getTime(editSaturdayClose.getTag().toString()));

            // Hook up the geocodable text fields
            editAddress1.setGeocodable(mGenFragRowLocation);
            editAddress2.setGeocodable(mGenFragRowLocation);
            editCsz.setGeocodable(mGenFragRowLocation);

            // Set the address fields
            try {
                editAddress1.setText(mGenFragRowLocation.getAddr1());
                editAddress2.setText(mGenFragRowLocation.getAddr2());
                editCsz.setText(mGenFragRowLocation.getCSZ());
            } catch (Exception e) {
                // A failure is only logged; the address fields keep whatever they held.
                Log.e(Util.getTag(getActivity().getApplicationContext()),
                        "Unable to get customer address.");
            }

            if (!Util.isEmptyString(mGenFragRowLocation.getString(editBillTo.getTag().toString()))) {
                // The bill-to id is shown first and then replaced by the customer name from the
                // "customer" child row; if that lookup throws, the id stays.
                editBillTo.setText(mGenFragRowLocation.getString(editBillTo.getTag().toString()));

                try {
                    editBillTo.setText(((RowCustomer)mGenFragRowLocation
                            .getChildRows().get("customer")).getString("name"));
                } catch (Exception e) {
                    Log.e(Util.getTag(getActivity().getApplicationContext()),
                            "Unable to set customer ID");
                }
            }
            // The salesperson id is shown as stored.
            editSalesperson.setText(mGenFragRowLocation
                    .getString(editSalesperson.getTag().toString()));

        }

        /**
         * Sets whether the fields are enabled.
         * @param enabled True to enable; false to disable.
         */
        private void setFieldsEnabled(boolean enabled) {
            if (!isAdded()) {
                return;
            }

            // General Tab Fields
            editCode.setEnabledMode(enabled);
            editName.setEnabledMode(enabled);
            editAddress1.setEnabledMode(enabled);
            editAddress2.setEnabledMode(enabled);
            editCsz.setEnabledMode(enabled);
            editBillTo.setEnabledMode(enabled);
            editCategory.setEnabledMode(enabled);
            editCommodity.setEnabledMode(enabled);
            isShipper.setEnabled(enabled);
            isNotShipper.setEnabled(enabled);
            isConsignee.setEnabled(enabled);
            isNotConsignee.setEnabled(enabled);
            isTerminal.setEnabled(enabled);
            isNotTerminal.setEnabled(enabled);
            isDistributionCenter.setEnabled(enabled);
            isNotDistributionCenter.setEnabled(enabled);
            isDropYard.setEnabled(enabled);
            isNotDropYard.setEnabled(enabled);
            isCustomer.setEnabled(enabled);
            isNotCustomer.setEnabled(enabled);
            isApptRequired.setEnabled(enabled);
            isNotApptRequired.setEnabled(enabled);
            isTripStarter.setEnabled(enabled);
            isNotTripStarter.setEnabled(enabled);
            isSteamshipLine.setEnabled(enabled);
            isNotSteamshipLine.setEnabled(enabled);
            spinFuelRegion.setEnabled(enabled);
            isPalletsRequired.setEnabled(enabled);
            isNotPalletsRequired.setEnabled(enabled);
            spinLoadUnloadParam.setEnabled(enabled);
            isExclude.setEnabled(enabled);
            isNotExclude.setEnabled(enabled);
            editInsurance.setEnabledMode(enabled);
            editMaxBalance.setEnabledMode(enabled);
            editLoadUnloadCount.setEnabledMode(enabled);
            editCurrentBalance.setEnabledMode(enabled);
            editSundayOpen.setEnabledMode(enabled);
            editSundayClose.setEnabledMode(enabled);
            editMondayOpen.setEnabledMode(enabled);
            editMondayClose.setEnabledMode(enabled);
            editTuesdayOpen.setEnabledMode(enabled);
            editTuesdayClose.setEnabledMode(enabled);
            editWednesdayOpen.setEnabledMode(enabled);
            editWednesdayClose.setEnabledMode(enabled);
            editThursdayOpen.setEnabledMode(enabled);
            editThursdayClose.setEnabledMode(enabled);
            editFridayOpen.setEnabledMode(enabled);
            editFridayClose.setEnabledMode(enabled);
            editSaturdayOpen.setEnabledMode(enabled);
            editSaturdayClose.setEnabledMode(enabled);
            editSalesperson.setEnabledMode(enabled);
            isProspect.setEnabled(enabled);
            isNotProspect.setEnabled(enabled);
            isCustomsBroker.setEnabled(enabled);
            isNotCustomsBroker.setEnabled(enabled);
            isManualExchangePosting.setEnabled(enabled);
            isNotManualExchangePosting.setEnabled(enabled);
            editLoadingTime.setEnabledMode(enabled);
            editUnloadingTime.setEnabledMode(enabled);

            // Directions Tab fields
            LocationDirectionsFragment locationDirectionsFragment =
                    ((LocationActivity) getActivity()).mLocationDirectionsFragment;

            // The directions tab is changed only when its fragment exists and is visible.
            if (locationDirectionsFragment != null && locationDirectionsFragment.isVisible()) {
                locationDirectionsFragment.setFieldsEnabled(enabled);
            }
        }

        /**
         * Performs a location search
         */
        private void performSearch() {
            // Construct the search request element based on user-input values
            HashMap<String, String> searchValues = new HashMap<>();
            // Collects the values the user entered in the form's fields.
            searchValues.putAll(LmeUtil.getSearchValuesAsMap(mRelativeLayout));

            // Fuel region display values, used to translate the selected fuel region in the search parameters.
            mFuelRegionArray = Arrays.asList(
                    mResources.getStringArray(com.tms.android.R.array.fuel_region_display_value));

            // The fuel region display values are passed along to translate the selected region
            // into a search parameter.
            HashMap<String, String> searchParams =
                    RowLocation.buildSearchParams(searchValues, mFuelRegionArray);

            for (String key : searchParams.keySet()) {
                String value = searchParams.get(key);
                // Each parameter is written to the debug log before the search starts.
                Log.d(getString(com.tms.android.R.string.tag), key + ": " + value);
            }

            Intent intent = new Intent();
            intent.setClass(getActivity().getApplicationContext(), LocationSearchActivity.class);
            // The parameter map is passed as a serializable extra to the search results screen.
            intent.putExtra("params", searchParams);

            startActivity(intent);
        }

        /**
         * Sets up the UI elements for editing.
         */
        private void setupEdit() {
            if (!isAdded()) {
                return;
            }

            ((LocationActivity)getActivity()).setEditMode(true);
            ActivityCompat.invalidateOptionsMenu(getActivity());

            // The order matters: fields are enabled first and the denied ones locked after, so
            // reversing it would turn the denied fields back on.
            setFieldsEnabled(true);
            setEditPermissions();

            if (MODE == 1) {
                // Thumb fields go from display text back to the raw stored values, so getChanges
                // sees no change unless the user edits them; the code of an existing record is
                // locked.
                editBillTo.setText(mGenFragRowLocation.getString(editBillTo.getTag().toString()));
                editCategory.setText(mGenFragRowLocation.getString(editCategory.getTag().toString()));
                editCommodity.setText(mGenFragRowLocation.getString(editCommodity.getTag().toString()));
                editCode.setDisplayMode();
            }
            else if (MODE == 0) {
                // For a new record with an "__autogen" setting, the code is locked and focus goes
                // to name when the id is generated and manual entry is not allowed; otherwise
                // focus goes to the code.
                if (mGenFragRowLocation != null && mGenFragRowLocation.containsKey("__autogen")) {
                    Long autoGenId = mGenFragRowLocation.getLong("__autogen");

                    if (AutoGenSettings.isAutogenActive(autoGenId)
                            && !AutoGenSettings.isManualEntryAllowed(autoGenId)) {

                        editName.requestFocus();
                        editCode.setDisplayMode();
                    }
                    else {
                        editCode.requestFocus();
                    }
                }
            }
        }

        /**
         * Sets which fields are allowed to be edited or not
         */
        private void setEditPermissions() {
            if (!isAdded()) {
                return;
            }

            LocationDirectionsFragment directionsFragment = ((LocationActivity) getActivity()).mLocationDirectionsFragment;

            for (TableRow perm : LocationActivity.sPermList) {
                // Directions fields are checked first, and only when the directions fragment
                // exists.
                if (directionsFragment != null && perm.getString("item").equals(directionsFragment.editDirections.getTag().toString())) {
                    directionsFragment.editDirections.setDisplayMode();
                }
                else if (directionsFragment != null && perm.getString("item").equals(directionsFragment.editLoadingInstructions.getTag().toString())) {
                    directionsFragment.editLoadingInstructions.setDisplayMode();
                }
                else if (directionsFragment != null && perm.getString("item").equals(directionsFragment.editUnloadingInstructions.getTag().toString())) {
                    directionsFragment.editUnloadingInstructions.setDisplayMode();
                }
                else if (perm.getString("item").equals(editName.getTag().toString())) {
                    editName.setDisplayMode();
                }
                else if (perm.getString("item").equals(editAddress1.getTag().toString())) {
                    editAddress1.setDisplayMode();
                }
                else if (perm.getString("item").equals(editAddress2.getTag().toString())) {
                    editAddress2.setDisplayMode();
                }
                else if (perm.getString("item").equals(editCsz.getTag().toString())) {
                    editCsz.setDisplayMode();
                }
                else if (perm.getString("item").equals(editBillTo.getTag().toString())) {
                    editBillTo.setDisplayMode();
                }
                else if (perm.getString("item").equals(editCategory.getTag().toString())) {
                    editCategory.setDisplayMode();
                }
                else if (perm.getString("item").equals(editCommodity.getTag().toString())) {
                    editCommodity.setDisplayMode();
                }
                else if (perm.getString("item").equals(isShipper.getTag().toString())) {
                    // For toggle pairs both halves are disabled so neither side can change the
                    // value.
                    isShipper.setEnabled(false);
                    isNotShipper.setEnabled(false);
                }
                else if (perm.getString("item").equals(isConsignee.getTag().toString())) {
                    isConsignee.setEnabled(false);
                    isNotConsignee.setEnabled(false);
                }
                else if (perm.getString("item").equals(isTerminal.getTag().toString())) {
                    isTerminal.setEnabled(false);
                    isNotTerminal.setEnabled(false);
                }
                else if (perm.getString("item").equals(isNotDistributionCenter.getTag().toString())) {
                    isDistributionCenter.setEnabled(false);
                    isNotDistributionCenter.setEnabled(false);
                }
                else if (perm.getString("item").equals(isDropYard.getTag().toString())) {
                    isDropYard.setEnabled(false);
                    isNotDropYard.setEnabled(false);
                }
                else if (perm.getString("item").equals(isProspect.getTag().toString())) {
                    isProspect.setEnabled(false);
                    isNotProspect.setEnabled(false);
                }
                else if (perm.getString("item").equals(isCustomer.getTag().toString())) {
                    isCustomer.setEnabled(false);
                    isNotCustomer.setEnabled(false);
                }
                else if (perm.getString("item").equals(isApptRequired.getTag().toString())) {
                    isApptRequired.setEnabled(false);
                    isNotApptRequired.setEnabled(false);
                }
                else if (perm.getString("item").equals(isCustomsBroker.getTag().toString())) {
                    isCustomsBroker.setEnabled(false);
                    isNotCustomsBroker.setEnabled(false);
                }
                else if (perm.getString("item").equals(isTripStarter.getTag().toString())) {
                    isTripStarter.setEnabled(false);
                    isNotTripStarter.setEnabled(false);
                }
                else if (perm.getString("item").equals(isSteamshipLine.getTag().toString())) {
                    isSteamshipLine.setEnabled(false);
                    isNotSteamshipLine.setEnabled(false);
                }
                else if (perm.getString("item").equals(isManualExchangePosting.getTag().toString())) {
                    isManualExchangePosting.setEnabled(false);
                    isNotManualExchangePosting.setEnabled(false);
                }
                else if (perm.getString("item").equals(editInsurance.getTag().toString())) {
                    editInsurance.setDisplayMode();
                }
                else if (perm.getString("item").equals(editSalesperson.getTag().toString())) {
                    editSalesperson.setDisplayMode();
                }
                else if (perm.getString("item").equals(spinFuelRegion.getTag().toString())) {
                    spinFuelRegion.setEnabled(false);
                }
                else if (perm.getString("item").equals(isPalletsRequired.getTag().toString())) {
                    isPalletsRequired.setEnabled(false);
                    isNotPalletsRequired.setEnabled(false);
                }
                else if (perm.getString("item").equals(editMaxBalance.getTag().toString())) {
                    editMaxBalance.setDisplayMode();
                }
                else if (perm.getString("item").equals(editCurrentBalance.getTag().toString())) {
                    editCurrentBalance.setDisplayMode();
                }
                else if (perm.getString("item").equals(editLoadingTime.getTag().toString())) {
                    editLoadingTime.setDisplayMode();
                }
                else if (perm.getString("item").equals(editUnloadingTime.getTag().toString())) {
                    editUnloadingTime.setDisplayMode();
                }
                else if (perm.getString("item").equals(spinLoadUnloadParam.getTag().toString())) {
                    spinLoadUnloadParam.setEnabled(false);
                }
                else if (perm.getString("item").equals(editLoadUnloadCount.getTag().toString())) {
                    editLoadUnloadCount.setDisplayMode();
                }
                else if (perm.getString("item").equals(isExclude.getTag().toString())) {
                    isExclude.setEnabled(false);
                    isNotExclude.setEnabled(false);
                }
                else if (perm.getString("item").equals(editSundayOpen.getTag().toString())) {
                    editSundayOpen.setDisplayMode();
                }
                else if (perm.getString("item").equals(editSundayClose.getTag().toString())) {
                    editSundayClose.setDisplayMode();
                }
                else if (perm.getString("item").equals(editMondayOpen.getTag().toString())) {
                    editMondayOpen.setDisplayMode();
                }
                else if (perm.getString("item").equals(editMondayClose.getTag().toString())) {
                    editMondayClose.setDisplayMode();
                }
                else if (perm.getString("item").equals(editTuesdayOpen.getTag().toString())) {
                    editTuesdayOpen.setDisplayMode();
                }
                else if (perm.getString("item").equals(editTuesdayClose.getTag().toString())) {
                    editTuesdayClose.setDisplayMode();
                }
                else if (perm.getString("item").equals(editWednesdayOpen.getTag().toString())) {
                    editWednesdayOpen.setDisplayMode();
                }
                else if (perm.getString("item").equals(editWednesdayClose.getTag().toString())) {
                    editWednesdayClose.setDisplayMode();
                }
                else if (perm.getString("item").equals(editThursdayOpen.getTag().toString())) {
                    editThursdayOpen.setDisplayMode();
                }
                else if (perm.getString("item").equals(editThursdayClose.getTag().toString())) {
                    editThursdayClose.setDisplayMode();
                }
                else if (perm.getString("item").equals(editFridayOpen.getTag().toString())) {
                    editFridayOpen.setDisplayMode();
                }
                else if (perm.getString("item").equals(editFridayClose.getTag().toString())) {
                    editFridayClose.setDisplayMode();
                }
                else if (perm.getString("item").equals(editSaturdayOpen.getTag().toString())) {
                    editSaturdayOpen.setDisplayMode();
                }
                else if (perm.getString("item").equals(editSaturdayClose.getTag().toString())) {
                    editSaturdayClose.setDisplayMode();
                }
            }
        }

        /**
         * Cancels any edits made to the location by the user. The user is prompted whether they
         * want to discard changes. If yes, view goes to display mode.
         */
        private void cancelEdit() {
            HashMap<String, Object> changes = getChanges();
            // With no changes, editing returns straight to display and a new record closes the
            // screen without a prompt.
            if (changes != null && !((boolean) changes.get("hasChanged"))) {
                if (MODE == 1) {
                    // setupDisplay does not read MODE, so running it before or after the MODE
                    // change gives the same result.
                    setupDisplay();
                    MODE = 2;
                }
                else if (MODE == 0) {
                    getActivity().finish();
                }
            }
            else {
                // With changes, or without a valid load/unload parameter, the user must confirm the
                // discard. The negative button keeps the edit open.
                AlertDialog.Builder confirmDialogBuilder = new AlertDialog.Builder(getActivity(),
                        com.tms.android.R.style.McLeod_Dialogs);
                confirmDialogBuilder.setMessage(getResources().getString(com.tms.android.R.string.cancel_message));
                confirmDialogBuilder.setCancelable(true).setPositiveButton(getResources().getString(com.tms.android.R.string.menu_discard),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Discard takes the same path as the no-change branch above.
                                if (MODE == 1) {
                                    MODE = 2;
                                    setupDisplay();
                                } else if (MODE == 0) {
                                    getActivity().finish();
                                }
                            }
                        }).setNegativeButton(getResources().getString(com.tms.android.R.string.menu_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                confirmDialogBuilder.show();
            }
        }

        /**
         * Builds an XML representation of the location, then posts it to the server.
         */
        private void sendUpdateRequest() {
            HashMap<String, Object> changes = getChanges();

            if (changes == null) {
                // A null result means no valid load/unload parameter was chosen; getChanges has
                // already shown the toast, and the form is refilled from the row and locked.
                setupDisplay();
                return;
            }
            else if (!(boolean) changes.get("hasChanged")) {
                ((LocationActivity)getActivity()).showMessageToast(
                        "No values have changed.");
                setupDisplay();
                return;
            }
            else {
                String xml = (String) changes.get("xml");

                // Perform autogeneration preprocessing
                Long autogenId = mGenFragRowLocation.getLong("__autogen");
                // The autogeneration checks run only for a new record whose "__autogen" id is
                // active; a failed check returns and leaves the form editable.
                if (MODE == 0 && autogenId != null
                        && AutoGenSettings.isAutogenActive(mGenFragRowLocation.getLong("__autogen"))) {

                    if (AutoGenSettings.isCityRequired(autogenId) && Util.isEmptyString(editCsz.getText().toString())) {
                        Toast.makeText(getActivity(),
                                "City is required to autogenerate the ID for this record.",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    else if (AutoGenSettings.isStateRequired(autogenId) && Util.isEmptyString(editCsz.getText().toString())) {
                        Toast.makeText(getActivity(),
                                "State is required to autogenerate the ID for this record.",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                }


                // The task's result decides whether MODE moves to 2.
                SendUpdateLocationTask sendUpdateTask = new SendUpdateLocationTask();
                sendUpdateTask.execute(xml);
            }
        }

        /**
         * Compares existing values against previous values
         * @return A HashMap in which the "hasChanged" key indicates truth of whether
         *         an item has changed or not and the "xml" key returns the changed value
         *         in xml format, or null if no valid load/unload parameter is selected.
         */
        private HashMap<String, Object> getChanges() {
            StringBuilder xml = new StringBuilder("<location ");
            boolean hasChanged = false;

            // An existing id is always written but does not count as a change; a new record takes
            // its id from the code edit instead.
            if (!Util.isEmptyString(mGenFragRowLocation.getId())) {
                xml.append("id=\"");
                xml.append(mGenFragRowLocation.getId());
                xml.append("\" ");
            }
            else {
                XmlHelper.getEditTextXmlForUpdate(xml, editCode);
            }

            // General fields
            if (Util.hasChanged(mGenFragRowLocation
                    .getString(editName.getTag().toString()), editName.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editName);
                hasChanged = true;
            }

            if (Util.hasChanged(mGenFragRowLocation
                    .getString(editMaxBalance.getTag().toString()), editMaxBalance.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editMaxBalance);
                hasChanged = true;
            }

            if (Util.hasChanged(mGenFragRowLocation
                    .getString(editLoadUnloadCount.getTag().toString()), editLoadUnloadCount.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editLoadUnloadCount);
                hasChanged = true;
            }
            if (Util.hasChanged(mGenFragRowLocation
                    .getString(editLoadingTime.getTag().toString()), editLoadingTime.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editLoadingTime);
                hasChanged = true;
            }
            if (Util.hasChanged(mGenFragRowLocation
                    .getString(editUnloadingTime.getTag().toString()), editUnloadingTime.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editUnloadingTime);
                hasChanged = true;
            }
            // Each hour is compared in getTime form and, when it differs, written with the stored
            // date so its offset matches that date.
            if (Util.hasChanged(mGenFragRowLocation.getTime(editSundayOpen.getTag().toString()),
                    editSundayOpen.getText().toString())) {

                getLocationTimeEditXmlForUpdate(
                        xml,
                        editSundayOpen,
                        mGenFragRowLocation.getDate(editSundayOpen.getTag().toString()));
                hasChanged = true;
            }
            if (Util.hasChanged(mGenFragRowLocation.getTime(editSundayClose.getTag().toString()),
                    editSundayClose.getText().toString())) {

                getLocationTimeEditXmlForUpdate(
                        xml,
                        editSundayClose,
                        mGenFragRowLocation.getDate(editSundayClose.getTag().toString()));
                hasChanged = true;
            }
            if (Util.hasChanged(mGenFragRowLocation.getTime(editMondayOpen.getTag().toString()),
                    editMondayOpen.getText().toString())) {

                getLocationTimeEditXmlForUpdate(
                        xml,
                        editMondayOpen,
                        mGenFragRowLocation.getDate(editMondayOpen.getTag().toString()));
                hasChanged = true;
            }
            if (Util.hasChanged(mGenFragRowLocation.getTime(editMondayClose.getTag().toString()),
                    editMondayClose.getText().toString())) {

                getLocationTimeEditXmlForUpdate(
                        xml,
                        editMondayClose,
                        mGenFragRowLocation.getDate(editMondayClose.getTag().toString()));
                hasChanged = true;
            }
            if (Util.hasChanged(mGenFragRowLocation.getTime(editTuesdayOpen.getTag().toString()),
                    editTuesdayOpen.getText().toString())) {

                getLocationTimeEditXmlForUpdate(
                        xml,
                        editTuesdayOpen,
                        mGenFragRowLocation.getDate(editTuesdayOpen.getTag().toString()));
                hasChanged = true;
            }
            if (Util.hasChanged(mGenFragRowLocation.getTime(editTuesdayClose.getTag().toString()),
                    editTuesdayClose.getText().toString())) {

                getLocationTimeEditXmlForUpdate(
                        xml,
                        editTuesdayClose,
                        mGenFragRowLocation.getDate(editTuesdayClose.getTag().toString()));
                hasChanged = true;
            }
            if (Util.hasChanged(mGenFragRowLocation.getTime(editWednesdayOpen.getTag().toString()),
                    editWednesdayOpen.getText().toString())) {

                getLocationTimeEditXmlForUpdate(
                        xml,
                        editWednesdayOpen,
                        mGenFragRowLocation.getDate(editWednesdayOpen.getTag().toString()));
                hasChanged = true;
            }
            if (Util.hasChanged(mGenFragRowLocation.getTime(editWednesdayClose.getTag().toString()),
                    editWednesdayClose.getText().toString())) {

                getLocationTimeEditXmlForUpdate(
                        xml,
                        editWednesdayClose,
                        mGenFragRowLocation.getDate(editWednesdayClose.getTag().toString()));
                hasChanged = true;
            }
            if (Util.hasChanged(mGenFragRowLocation.getTime(editThursdayOpen.getTag().toString()),
                    editThursdayOpen.getText().toString())) {

                getLocationTimeEditXmlForUpdate(
                        xml,
                        editThursdayOpen,
                        mGenFragRowLocation.getDate(editThursdayOpen.getTag().toString()));
                hasChanged = true;
            }
            if (Util.hasChanged(mGenFragRowLocation.getTime(editThursdayClose.getTag().toString()),
                    editThursdayClose.getText().toString())) {

                getLocationTimeEditXmlForUpdate(
                        xml,
                        editThursdayClose,
                        mGenFragRowLocation.getDate(editThursdayClose.getTag().toString()));
                hasChanged = true;
            }
            if (Util.hasChanged(mGenFragRowLocation.getTime(editFridayOpen.getTag().toString()),
                    editFridayOpen.getText().toString())) {

                getLocationTimeEditXmlForUpdate(
                        xml,
                        editFridayOpen,
                        mGenFragRowLocation.getDate(editFridayOpen.getTag().toString()));
                hasChanged = true;
            }
            if (Util.hasChanged(mGenFragRowLocation.getTime(editFridayClose.getTag().toString()),
                    editFridayClose.getText().toString())) {

                getLocationTimeEditXmlForUpdate(
                        xml,
                        editFridayClose,
                        mGenFragRowLocation.getDate(editFridayClose.getTag().toString()));
                hasChanged = true;
            }
            if (Util.hasChanged(mGenFragRowLocation.getTime(editSaturdayOpen.getTag().toString()),
                    editSaturdayOpen.getText().toString())) {

                getLocationTimeEditXmlForUpdate(
                        xml,
                        editSaturdayOpen,
                        mGenFragRowLocation.getDate(editSaturdayOpen.getTag().toString()));
                hasChanged = true;
            }
            if (Util.hasChanged(mGenFragRowLocation.getTime(editSaturdayClose.getTag().toString()),
                    editSaturdayClose.getText().toString())) {

                getLocationTimeEditXmlForUpdate(
                        xml,
                        editSaturdayClose,
                        mGenFragRowLocation.getDate(editSaturdayClose.getTag().toString()));
                hasChanged = true;
            }

            // Thumbed fields
            if (Util.hasChanged(mGenFragRowLocation.getString(editBillTo.getTag().toString()),
                    editBillTo.getText().toString())) {

                XmlHelper.getThumbEditXmlForUpdate(xml, editBillTo);
                hasChanged = true;
            }

            if (Util.hasChanged(mGenFragRowLocation.getString(editSalesperson.getTag().toString()),
                    editSalesperson.getText().toString())) {

                XmlHelper.getThumbEditXmlForUpdate(xml, editSalesperson);
                hasChanged = true;
            }

            if (Util.hasChanged(mGenFragRowLocation.getString(editCategory.getTag().toString()),
                    editCategory.getText().toString())) {

                XmlHelper.getThumbEditXmlForUpdate(xml, editCategory);
                hasChanged = true;
            }

            if (Util.hasChanged(mGenFragRowLocation.getString(editCommodity.getTag().toString()),
                    editCommodity.getText().toString())) {

                XmlHelper.getThumbEditXmlForUpdate(xml, editCommodity);
                hasChanged = true;
            }

            // Boolean toggles
            if (Util.hasChanged(mGenFragRowLocation.getBoolean(isShipper.getTag().toString()).booleanValue(),
                    isShipper.isChecked())) {
                XmlHelper.getBooleanYesNoToggleXmlForUpdate(xml, isShipper);
                hasChanged = true;
            }

            if (Util.hasChanged(mGenFragRowLocation.getBoolean(isConsignee.getTag().toString()).booleanValue(),
                    isConsignee.isChecked())) {
                XmlHelper.getBooleanYesNoToggleXmlForUpdate(xml, isConsignee);
                hasChanged = true;
            }

            if (Util.hasChanged(mGenFragRowLocation.getBoolean(isTerminal.getTag().toString()).booleanValue(),
                    isTerminal.isChecked())) {
                XmlHelper.getBooleanYesNoToggleXmlForUpdate(xml, isTerminal);
                hasChanged = true;
            }

            if (Util.hasChanged(mGenFragRowLocation.getBoolean(isDistributionCenter.getTag().toString()).booleanValue(),
                    isDistributionCenter.isChecked())) {
                XmlHelper.getBooleanYesNoToggleXmlForUpdate(xml, isDistributionCenter);
                hasChanged = true;
            }

            if (Util.hasChanged(mGenFragRowLocation.getBoolean(isDropYard.getTag().toString()).booleanValue(),
                    isDropYard.isChecked())) {
                XmlHelper.getBooleanYesNoToggleXmlForUpdate(xml, isDropYard);
                hasChanged = true;
            }

            if (Util.hasChanged(mGenFragRowLocation.getBoolean(isCustomer.getTag().toString()).booleanValue(),
                    isCustomer.isChecked())) {
                XmlHelper.getBooleanYesNoToggleXmlForUpdate(xml, isCustomer);
                hasChanged = true;
            }

            if (Util.hasChanged(mGenFragRowLocation.getBoolean(isApptRequired.getTag().toString()).booleanValue(),
                    isApptRequired.isChecked())) {
                XmlHelper.getBooleanYesNoToggleXmlForUpdate(xml, isApptRequired);
                hasChanged = true;
            }

            if (Util.hasChanged(mGenFragRowLocation.getBoolean(isTripStarter.getTag().toString()).booleanValue(),
                    isTripStarter.isChecked())) {
                XmlHelper.getBooleanYesNoToggleXmlForUpdate(xml, isTripStarter);
                hasChanged = true;
            }

            if (Util.hasChanged(mGenFragRowLocation.getBoolean(isSteamshipLine.getTag().toString()).booleanValue(),
                    isSteamshipLine.isChecked())) {
                XmlHelper.getBooleanYesNoToggleXmlForUpdate(xml, isSteamshipLine);
                hasChanged = true;
            }

            if (Util.hasChanged(mGenFragRowLocation.getBoolean(isPalletsRequired.getTag().toString()).booleanValue(),
                    isPalletsRequired.isChecked())) {
                XmlHelper.getBooleanYesNoToggleXmlForUpdate(xml, isPalletsRequired);
                hasChanged = true;
            }

            if (Util.hasChanged(mGenFragRowLocation.getBoolean(isProspect.getTag().toString()).booleanValue(),
                    isProspect.isChecked())) {
                XmlHelper.getBooleanYesNoToggleXmlForUpdate(xml, isProspect);
                hasChanged = true;
            }

            if (Util.hasChanged(mGenFragRowLocation.getBoolean(isCustomsBroker.getTag().toString()).booleanValue(),
                    isCustomsBroker.isChecked())) {
                XmlHelper.getBooleanYesNoToggleXmlForUpdate(xml, isCustomsBroker);
                hasChanged = true;
            }

            if (Util.hasChanged(mGenFragRowLocation.getBoolean(isManualExchangePosting.getTag().toString()).booleanValue(),
                    isManualExchangePosting.isChecked())) {
                XmlHelper.getBooleanYesNoToggleXmlForUpdate(xml, isManualExchangePosting);
                hasChanged = true;
            }
            if (Util.hasChanged(mGenFragRowLocation.getBoolean(isExclude.getTag().toString()).booleanValue(),
                    isExclude.isChecked())) {
                XmlHelper.getBooleanYesNoToggleXmlForUpdate(xml, isExclude);
                hasChanged = true;
            }
            // Insurance counts as changed when the row has no currency but text was entered, or
            // when the row has one and its display amount differs from the text.
            if ((mGenFragRowLocation.getCurrency(editInsurance.getTag().toString()) == null
                    && !Util.isEmptyString(editInsurance.getText().toString()))
                    || mGenFragRowLocation.getCurrency(editInsurance.getTag().toString()) != null
                    && Util.hasChanged(mGenFragRowLocation.getCurrency(editInsurance.getTag().toString()).getDisplayAmount(),
                    editInsurance.getText().toString())) {

                XmlHelper.getCurrencyEditXmlForUpdate(xml, editInsurance);
                hasChanged = true;
            }


            // The first item in spinLoadUnloadParam must never be selected and so
            // must never be sent back to the server. Therefore, we first make sure that it's not set
            // before building the xml for an update.
            if (spinLoadUnloadParam.getSelectedItemPosition() != 0) {
                // Only build field if the value has changed
                if (Util.hasChanged(Integer.valueOf(mGenFragRowLocation.getLoadUnloadParamIndex()),
                        Integer.valueOf(spinLoadUnloadParam.getSelectedItemPosition()))) {

                    // The spinner only holds display values, so the server value for the
                    // selected position has to be looked up.
                    String loadUnloadEl = mGenFragRowLocation
                            .getLoadUnloadParamFromIndex(spinLoadUnloadParam.getSelectedItemPosition());

                    xml.append(spinLoadUnloadParam.getTag().toString());
                    xml.append("=\"");
                    xml.append(XmlHelper.protectSpecialCharacters(loadUnloadEl));
                    xml.append("\" ");
                    hasChanged = true;
                }
            }
            else { // Item position is 0
                ((LocationActivity)getActivity()).showMessageToast("You must select a valid load/unload parameter.");
                return null;
            }

            // The first item in spinFuelRegion is the blank item and is sent to the server as NULL.
            int custFuelRegion = 0;
            try {
                custFuelRegion = Integer.valueOf(mGenFragRowLocation
                        .getString(spinFuelRegion.getTag().toString()));
            } catch (NumberFormatException nfex) {
                // Keep 0 when there is no valid fuel region
            }

            // Nothing is written when both sides are blank (stored 0, position 0). For example,
            // stored 2 with the blank item selected compares -1 with 2, so NULL is sent; stored 2
            // with position 3 selected compares 2 with 2 and writes nothing.
            if (spinFuelRegion.getSelectedItemPosition() != 0 || custFuelRegion != 0) {
                if (Util.hasChanged(Integer.valueOf(spinFuelRegion.getSelectedItemPosition() - 1),
                        Integer.valueOf(custFuelRegion))) {

                    String selectedFuelRegionId =
                            String.valueOf(spinFuelRegion.getSelectedItemPosition() - 1);
                    if ("-1".equals(selectedFuelRegionId)) {
                        selectedFuelRegionId = "NULL";
                    }

                    xml.append(spinFuelRegion.getTag().toString());
                    xml.append("=\"");
                    xml.append(XmlHelper.protectSpecialCharacters(selectedFuelRegionId));
                    xml.append("\" ");
                    hasChanged = true;
                }
            }

            // Get non-geocoded fields if any display values have changed
            if (Util.hasChanged(mGenFragRowLocation.getAddr1(),
                    editAddress1.getText().toString())) {

                XmlHelper.getEditTextXmlForUpdate(xml, editAddress1);
                hasChanged = true;
            }

            if (Util.hasChanged(mGenFragRowLocation.getAddr2(),
                    editAddress2.getText().toString())) {

                XmlHelper.getEditTextXmlForUpdate(xml, editAddress2);
                hasChanged = true;
            }

            // Whenever the city edit holds a parsed city, city, state and zip attributes are
            // appended and the record counts as changed, without comparing them to the row.
            if (editCsz.getCity() != null) {
                XmlHelper.getGeocodedCityEditXmlForUpdate(xml, editCsz,
                        "city_name", "state", "zip_code");
                hasChanged = true;
            }


            // Get any nested xml if any display values have changed
            LocationDirectionsFragment directionsFragment =
                    ((LocationActivity)getActivity()).mLocationDirectionsFragment;

            // Directions fields are compared only when that tab exists, using the same row as the
            // baseline.
            if (directionsFragment != null) {
                if (Util.hasChanged(mGenFragRowLocation
                        .getString(directionsFragment.editDirections.getTag().toString()), directionsFragment.editDirections.getText().toString())) {

                    XmlHelper.getEditTextXmlForUpdate(xml, directionsFragment.editDirections);
                    hasChanged = true;
                }
                if (Util.hasChanged(mGenFragRowLocation
                        .getString(directionsFragment.editLoadingInstructions.getTag().toString()), directionsFragment.editLoadingInstructions.getText().toString())) {

                    XmlHelper.getEditTextXmlForUpdate(xml, directionsFragment.editLoadingInstructions);
                    hasChanged = true;
                }
                if (Util.hasChanged(mGenFragRowLocation
                        .getString(directionsFragment.editUnloadingInstructions.getTag().toString()), directionsFragment.editUnloadingInstructions.getText().toString())) {

                    XmlHelper.getEditTextXmlForUpdate(xml, directionsFragment.editUnloadingInstructions);
                    hasChanged = true;
                }
            }

            // Closes the single location element; the map carries both the flag and the finished
            // XML.
            xml.append("/>");
            HashMap<String, Object> changes = new HashMap<>();
            changes.put("hasChanged", hasChanged);
            changes.put("xml", xml.toString());

            return changes;
        }

        /**
         * Asynchronously gets default location data from the server.
         */
        private class GetDefaultLocationTask extends AsyncTask<Void, Void, Void> {
            private ProgressDialog mProgressDialog;

            @Override
            protected void onPreExecute() {
                mProgressDialog = ProgressDialog.show(getActivity(), "",
                        "Getting default location information...");
            }

            @Override
            protected Void doInBackground(Void... voids) {
                HttpRequest request = null;

                try {
                    request = TmsHttpRequest.get(getActivity().getApplicationContext(),
                            "/locations/new", null);

                    // An empty body or a status of 400 or above leaves the row unchanged.
                    if (!request.isBodyEmpty() && request.code() < 400) {
                        LocationParser parser = new LocationParser(LocationParser.LOCATION_DETAILS);
                        List<RowLocation> resultRows = parser.parseDataSet(request.body());

                        if (resultRows.size() > 0) {
                            mGenFragRowLocation = resultRows.get(0);
                            getActivity().getIntent().putExtra("data", mGenFragRowLocation);
                        }
                    }

                } catch (Exception e) {
                    Log.e(Util.getTag(), "Unable to get default location", e);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                mProgressDialog.dismiss();

                // With a row, the form is filled first and then made editable, with focus on the
                // code; otherwise only a toast is shown.
                if (mGenFragRowLocation != null) {
                    setupDisplay();
                    setupEdit();
                    editCode.requestFocus();
                }
                else {
                    ((LocationActivity)getActivity()).showMessageToast("Could not get " +
                            "default location values.");
                }
            }
        }

        /**
         * Asynchronously posts the changed location data to the server.
         */
        private class SendUpdateLocationTask extends AsyncTask<String, Void, Void> {
            private ProgressDialog mProgressDialog;
            private boolean mUpdateSuccess;
            private String mMessage = "";

            @Override
            protected void onPreExecute() {
                mProgressDialog = ProgressDialog.show(getActivity(), "",
                        "Updating location...");
            }

            @Override
            protected Void doInBackground(String... params) {
                HttpRequest request = null;

                try {
                    HashMap<String, String> requestParams = new HashMap<>();
                    requestParams.put("includeComments", "true");
                    requestParams.put("includeContacts", "true");

                    // A new record goes to the create path with only the XML; an update also asks
                    // for comments and contacts in the reply.
                    if (MODE == 0) {
                        request = TmsHttpRequest.put(getActivity().getApplicationContext(),
                                "/locations/create", params[0]);
                    }
                    else {
                        request = TmsHttpRequest.put(getActivity().getApplicationContext(),
                                "/locations/update", requestParams, params[0]);
                    }

                    // A status below 400 with a body is success; a higher status keeps the body as
                    // the message; an empty body is thrown so the catch sets the generic message.
                    if (!request.isBodyEmpty()) {
                        if (request.code() < 400) {
                            LocationParser parser = new LocationParser(LocationParser.LOCATION_DETAILS);
                            List<RowLocation> resultRows = parser.parseDataSet(request.body());

                            if (resultRows.size() > 0) {
                                mGenFragRowLocation = resultRows.get(0);
                                getActivity().getIntent().putExtra("data", mGenFragRowLocation);
                            }
                            mUpdateSuccess = true;
                        }
                        else {
                            mUpdateSuccess = false;
                            mMessage = request.body();
                        }

                    } else {
                        mUpdateSuccess = false;
                        throw new Exception("Location data could not be received from the server.");
                    }

                } catch (Exception e) {
                    Log.e(Util.getTag(getActivity().getApplicationContext()),
                            "Unable to create, update or reload location data", e);
                    mMessage = "Unable to create, update or reload location data. " +
                            "Please requery the location manually.";
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                mProgressDialog.dismiss();

                // On success the form is redrawn from the new row before MODE returns to 2; on
                // failure the form stays editable and the cleaned server message is shown.
                if (mUpdateSuccess) {
                    setupDisplay();

                    if (MODE == 0) {
                        Toast.makeText(getActivity(), "Location added successfully.", Toast.LENGTH_SHORT).show();
                    }
                    MODE = 2;
                }
                else {
                    Toast.makeText(getActivity(),
                            TmsHttpRequest.cleanErrorResponse(mMessage),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * This AsyncTask performs the work of getting the salesperson information and displaying it.
         */
        private class SalespersonOnClickTask extends AsyncTask<String, Void, List<RowSalesperson>> {
            private ProgressDialog mProgressDialog;

            @Override
            protected void onPreExecute() {
                mProgressDialog = ProgressDialog.show(getActivity(), "",
                        "Getting salesperson information...");
            }

            @Override
            protected List<RowSalesperson> doInBackground(String... params) {
                List<RowSalesperson> resultRows = null;
                try {
                    String salespersonName = params[0];
                    HashMap<String, String> queryParams = new HashMap<>();
                    queryParams.put("includeContacts", "true");

                    // The key is URL-encoded in UTF-8 because it becomes a path segment.
                    HttpRequest request = TmsHttpRequest.get(getActivity().getApplicationContext(),
                            "/salespersons/" + URLEncoder.encode(salespersonName, "UTF-8"),
                            queryParams);

                    if (!request.isBodyEmpty()) {
                        SalespersonParser parser = new SalespersonParser(SalespersonParser.SALESPERSON_DETAIL);
                        resultRows = parser.parseDataSet(request.body());
                    }
                } catch (Exception e) {
                    Log.e(Util.getTag(getActivity().getApplicationContext()),
                            "Unable to get salesperson info", e);
                }

                return resultRows;
            }

            @Override
            protected void onPostExecute(List<RowSalesperson> resultRows) {
                mProgressDialog.dismiss();

                // With no rows, or after an error, the dialog closes and nothing else happens.
                if (resultRows != null && !resultRows.isEmpty()) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity().getApplicationContext(),
                            SalespersonActivity.class);

                    intent.putExtra("data", resultRows.get(0));
                    startActivity(intent);
                }
            }
        }

        /**
         * This AsyncTask performs the work of getting the customer information and displaying it.
         */
        private class CustomerOnClickTask extends AsyncTask<Void, Void, List<RowCustomer>> {
            private ProgressDialog mProgressDialog;

            @Override
            protected void onPreExecute() {
                mProgressDialog = ProgressDialog.show(getActivity(), "",
                        "Getting customer information...");
            }

            @Override
            protected List<RowCustomer> doInBackground(Void... params) {
                List<RowCustomer> resultRows = null;
                try {
                    HashMap<String, String> queryParams = new HashMap<>();
                    queryParams.put("includeComments", "true");
                    queryParams.put("includeContacts", "true");

                    // The id is appended to the path as stored, and the reply includes comments
                    // and contacts.
                    HttpRequest request = TmsHttpRequest.get(getActivity().getApplicationContext(),
                            "/customers/" +
                                    mGenFragRowLocation.getString("customer_id"),
                            queryParams);

                    if (!request.isBodyEmpty()) {
                        CustomerParser parser = new CustomerParser(CustomerParser.CUSTOMER_DETAIL);
                        resultRows = parser.parseDataSet(request.body());
                    }
                } catch (Exception e) {
                    Log.e(Util.getTag(getActivity().getApplicationContext()),
                            "Unable to get customer information", e);
                }

                return resultRows;
            }

            @Override
            protected void onPostExecute(List<RowCustomer> resultRows) {
                mProgressDialog.dismiss();

                // Like the salesperson task, no rows means nothing is opened.
                if (resultRows != null && !resultRows.isEmpty()) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity().getApplicationContext(),
                            CustomerActivity.class);

                    intent.putExtra("data", resultRows.get(0));
                    startActivity(intent);
                }
            }
        }

    }

    /**
     * Handles the location directions tab.
     */
    public static class LocationDirectionsFragment extends Fragment {
        private Activity mParentActivity;
        private Intent mIntent;
        private RowLocation mDirectFragRowLocation;

        @BindView(R.id.mainLayout)
        RelativeLayout mRelativeLayout;

        private View mRootView;

        // UI elements
        @BindView(com.tms.android.R.id.directions)
        CustomEdit editDirections;
        @BindView(com.tms.android.R.id.loadingInstructions)
        CustomEdit editLoadingInstructions;
        @BindView(com.tms.android.R.id.unloadingInstructions)
        CustomEdit editUnloadingInstructions;

        @Override
        public View onCreateView(
                LayoutInflater inflater,
                ViewGroup container,
                Bundle savedInstanceState) {

            // Inflate the layout for this fragment
            mRootView = inflater.inflate(com.tms.android.R.layout.fragment_location_directions, container, false);
            ButterKnife.bind(this, mRootView);

            mParentActivity = getActivity();

            mIntent = mParentActivity.getIntent();

            // Values are loaded only in MODE 2; in other modes the three edits start empty.
            if (MODE == 2) {
                if (mDirectFragRowLocation == null) {
                    mDirectFragRowLocation = (RowLocation) mIntent.getSerializableExtra("data");
                }

                editDirections.setText(mDirectFragRowLocation
                        .getString(editDirections.getTag().toString()));

                editLoadingInstructions.setText(mDirectFragRowLocation
                        .getString(editLoadingInstructions.getTag().toString()));

                editUnloadingInstructions.setText(mDirectFragRowLocation
                        .getString(editUnloadingInstructions.getTag().toString()));
            }

            // Table-level hiding comes first, then each of the three rows is hidden by its own
            // column setting.
            LmeUtil.setFieldsHiddenByTable(mRelativeLayout, "location");

            LmeUtil.setViewRowHidden(mRelativeLayout, editDirections, "location", "directions");

            LmeUtil.setViewRowHidden(mRelativeLayout, editLoadingInstructions,
                    "location", "loading_instructs");

            LmeUtil.setViewRowHidden(mRelativeLayout, editUnloadingInstructions,
                    "location", "unload_instructs");

            // Starts read-only; the general fragment enables the fields when editing begins while
            // this tab is visible.
            setFieldsEnabled(false);

            return mRootView;
        }

        /**
         * Called by the general fragment's setFieldsEnabled; it does nothing once the fragment is
         * detached.
         */
        private void setFieldsEnabled(boolean enabled) {
            if (!isAdded()) {
                return;
            }

            editDirections.setEnabledMode(enabled);
            editLoadingInstructions.setEnabledMode(enabled);
            editUnloadingInstructions.setEnabledMode(enabled);
        }


    }

}
