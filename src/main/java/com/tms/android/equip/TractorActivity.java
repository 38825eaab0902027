/*
 * Shows one tractor record in a tabbed screen and lets the user search for tractors, edit or add
 * one, or open screens related to it. The activity reads the record and an integer mode from its
 * intent into the static `MODE` (0 add, 1 edit, 2 display, 3 search). It builds a pager holding
 * the general fragment, plus a comments tab in edit and display modes, and filters its menu by
 * mode and by permission metadata. The fragment fills, unlocks or locks its fields according to
 * `MODE`, diffs the fields against the record into one XML element, and sends that element with a
 * background task. On success the returned row replaces the record in the fragment and in the
 * activity intent's "data" extra, which the menu actions read. `MODE` is shared by the activity,
 * the fragment and the tasks: Edit sets 1, and a successful save or a cancel sets 2.
 */
package com.tms.android.equip;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.maps.model.LatLng;
import com.tms.android.R;
import com.tms.android.adapters.ViewPagerAdapter;
import com.tms.android.dsp.CallinListActivity;
import com.tms.android.dsp.LocateActivity;
import com.tms.android.dsp.MovementActivity;
import com.tms.android.dsp.PreassignmentListActivity;
import com.tms.android.dsp.report.ParamEquipmentRevenue;
import com.tms.android.filters.DateInputFilter;
import com.tms.android.filters.DecimalInputFilter;
import com.tms.android.general.CommentListFragment;
import com.tms.android.general.UserActivity;
import com.tms.android.imaging.ImagesListActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;
import com.tms.android.models.RowDriver;
import com.tms.android.models.RowMetaData;
import com.tms.android.models.RowMovement;
import com.tms.android.models.RowTractor;
import com.tms.android.models.RowUsers;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.DriverParser;
import com.tms.android.parsers.MovementParser;
import com.tms.android.parsers.TractorParser;
import com.tms.android.parsers.UserParser;
import com.tms.android.trailerlocate.TrailerLocateActivity;
import com.tms.android.views.CustomCurrencyEdit;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.YesNoToggle;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;

public class TractorActivity extends LmeUserActivity {

    /**
     * Single filter instances shared by every screen and every field that uses them. `setupSearch`
     * is their only user: it attaches the decimal filter to the tare and amount fields and the
     * date filter to the six date fields.
     */
    static InputFilter sDecimalFilter[] = new InputFilter[] {new DecimalInputFilter()};
    static InputFilter sDateFilter[] = new InputFilter[] {new DateInputFilter()};
    /**
     * Filled by `ButterKnife.bind(this)` in `onCreate`. That call has to come before
     * `setupViewPager`, which sets the adapter on this pager.
     */
    @BindView(com.tms.android.mcleod2015.R.id.view_pager) ViewPager mViewPager;

    /**
     * The functional area code handed to the layout setup, the comments fragment, the images
     * screen and the trailer-locate screen.
     */
    public final String functionalArea = "M";

    private ViewPagerAdapter mViewPagerAdapter;
    private TractorGeneralFragment mTractorGeneralFragment;

    /**
     * The record taken from the intent at creation, then saved and restored with the instance
     * state. The menu actions read the intent's "data" extra instead, because the fragment's tasks
     * rewrite that extra after a load or a save.
     */
    private RowTractor mRowTractor;
    /**
     * Drives which menu items are visible. The fragment sets it through `setEditMode` in
     * `setupDisplay` (false) and `setupEdit` (true), and `onCreateOptionsMenu` forces it true in
     * add mode.
     */
    private boolean mEditMode;

    // this flag must be set to determine if the displayed info should be in display
    // mode, edit mode, or search mode (0 = add, 1 = edit, 2 = display, 3 = search)
    static int MODE;

    /**
     * Binding comes first so the pager field exists. `MODE` is read before `setupViewPager`
     * because the mode decides whether the comments tab is added. The tab strip is then linked to
     * the pager so that it shows one tab per page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_pager, true, functionalArea);
        ButterKnife.bind(this);

        mRowTractor = (RowTractor) getIntent().getSerializableExtra("data");
        // When no "mode" extra is present the screen opens in display mode (2). Since `MODE` is
        // static, the value stays visible to the fragment and to its tasks after this activity
        // method returns.
        MODE = getIntent().getIntExtra("mode", 2);

        setupViewPager(mViewPager);
        mTabLayout.setupWithViewPager(mViewPager);

    }

    /**
     * The general fragment is always added first, at index 0, which the Edit action relies on when
     * it calls `setCurrentItem(0)`. The comments tab is added only in modes 1 and 2. The adapter
     * is attached last, after every page has been registered.
     */
    private void setupViewPager(ViewPager viewPager) {

        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        mTractorGeneralFragment = new TractorGeneralFragment();
        mViewPagerAdapter.addFragment(mTractorGeneralFragment, getString(R.string.activity_general_general_title));

        if ((MODE != 3) && (MODE != 0)) {
            CommentListFragment commentListFragment = new CommentListFragment();
            commentListFragment.setFunctionalArea(functionalArea);
            // The comments fragment shows its add button according to a permission looked up by
            // screen name and control name.
            commentListFragment.setCanAddPermission("com.tms.client.loadmaster.sf.EntryTractor", "commmentsGrid:buttonAdd");
            mViewPagerAdapter.addFragment(commentListFragment, getString(R.string.comments));
        }

        viewPager.setAdapter(mViewPagerAdapter);

    }

    /**
     * Runs when the menu is first shown and again each time the fragment calls
     * `invalidateOptionsMenu`, so item visibility follows every switch between display and edit.
     * In the edit state only cancel and send remain among the items handled here; in the display
     * state those two are hidden and each navigation item is also checked against a permission.
     * Advanced search is always hidden outside search mode, and items not listed in the switch
     * keep the visibility set in the menu resource.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.tractor, menu);

        if (MODE != 3) {
            if (MODE == 0) {
                // In add mode the fragment's `setupEdit` only runs after the default record has
                // loaded, so the edit-state menu is forced here from the start.
                mEditMode = true;
            }

            // This meta may be null, and only the trailer item checks it. The other items query
            // the static `ContextWrapper.META` directly.
            RowMetaData meta = ContextWrapper.getMeta(this, false);
            for (int j = 0; j < menu.size(); j++) {
                switch (menu.getItem(j).getItemId()) {
                    case R.id.menu_advanced_search:
                        menu.getItem(j).setVisible(false);
                        break;
                    case R.id.menu_callins:
                        if (mEditMode || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryCallin")) {
                            menu.getItem(j).setVisible(false);
                        }
                        break;
                    case R.id.menu_cancel:
                        if (!mEditMode) {
                            menu.getItem(j).setVisible(false);
                        }
                        break;
                    case R.id.menu_edit:
                        if (mEditMode || !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.sf.EntryTractor", "toolbar:updateAction")) {
                            menu.getItem(j).setVisible(false);
                        }
                        break;
                    case R.id.menu_send:
                        if (!mEditMode) {
                            menu.getItem(j).setVisible(false);
                        }
                        break;
                    case R.id.menu_images:
                        if (mEditMode || !ContextWrapper.META.hasImagingPerms("tractor")) {
                            menu.getItem(j).setVisible(false);
                        }
                        break;
                    case R.id.menu_movement:
                        if (mEditMode || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryMovement")) {
                            menu.getItem(j).setVisible(false);
                        }
                        break;
                    case R.id.menu_move:
                        if (mEditMode || !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryMovement", "Action - Locate Tractor")) {
                            menu.getItem(j).setVisible(false);
                        }
                        break;
                    case R.id.menu_preassignment:
                        if (mEditMode || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.PanelPreassignmentGrid")) {
                            menu.getItem(j).setVisible(false);
                        }
                        break;
                    case R.id.menu_tractor_revenue:
                        if (mEditMode || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.ParamTractorRevenue")) {
                            menu.getItem(j).setVisible(false);
                        }
                        break;
                    case R.id.menu_tractor_trailer:
                        // Nearby-trailer lookup is offered only in display state, and only when
                        // the meta exists and its "hasTrailerLocator" flag is true. A missing flag
                        // defaults to false.
                        if (mEditMode || meta == null || !meta.getBoolean("hasTrailerLocator", false)) {
                            menu.getItem(j).setVisible(false);
                        }
                        break;
                    default:
                        break;
                }
            }
        } else {
            // Search mode hides the whole main group in one call instead of checking each item.
            menu.setGroupVisible(R.id.menuGroup_tractor_main, false);
        }

        return true;
    }

    /**
     * Called by the fragment. The caller has to invalidate the options menu afterwards for the
     * visibility rules to take effect.
     */
    private void setEditMode(boolean editMode) {
        mEditMode = editMode;
    }

    /**
     * The record comes from the intent extras, not from `mRowTractor`, so it reflects the latest
     * row written by the fragment's default and update tasks. Every action that needs a record
     * returns false when none is present, for example in add mode before the defaults arrive. All
     * other paths, including unknown item ids, return true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // Handle item selection
        RowTractor row = (RowTractor) getIntent().getExtras().getSerializable("data");
        switch (item.getItemId()) {
            case R.id.menu_add:
                // Add only does something when the selected tab's title equals the comments title.
                // On the general tab nothing happens.
                int position = mTabLayout.getSelectedTabPosition();
                if (mTabLayout.getTabAt(position).getText().toString().equals(getString(R.string.comments))) {
                    ((CommentListFragment)mViewPagerAdapter.getItem(position)).addComment();
                }
                break;
            case R.id.menu_advanced_search:
                mTractorGeneralFragment.performSearch();
                break;
            case R.id.menu_callins:
                if (row == null) {
                    return false;
                }
                intent = new Intent();
                intent.setClass(getApplicationContext(), CallinListActivity.class);
                // Call-ins and preassignments both receive a two-element array: the type code "T",
                // then the tractor id.
                String[] callinParams = {"T", row.getId()};
                intent.putExtra("params", callinParams);
                startActivity(intent);
                break;
            case R.id.menu_cancel:
                mTractorGeneralFragment.cancelEdit();
                break;
            case R.id.menu_edit:
                // `MODE` must be 1 before `setupEdit` runs, because `setupEdit` locks the id field
                // and sets the title only in mode 1. The pager jumps to the general tab so the
                // fields being unlocked are the ones on screen.
                MODE = 1;

                mViewPager.setCurrentItem(0);

                mTractorGeneralFragment.setupEdit();
                break;
            case R.id.menu_images:
                if (row == null) {
                    return false;
                }
                intent = new Intent();
                intent.setClass(getApplicationContext(), ImagesListActivity.class);
                intent.putExtra("type", "T");
                intent.putExtra("id", row.getId());
                intent.putExtra("functionalArea", functionalArea);
                startActivity(intent);
                break;
            case R.id.menu_move:
                if (row == null) {
                    return false;
                }
                intent = new Intent(getApplicationContext(), LocateActivity.class);
                intent.putExtra("equipmentId", row.getId());
                intent.putExtra("type", "TRACTOR");
                // Each driver id is passed only when the record holds a non-empty value, so the
                // locate screen can tell a missing driver from a blank one.
                if (!Util.isEmptyString(row.get("driver1_id"))) {
                    intent.putExtra("driver1", row.getString("driver1_id"));
                }
                if (!Util.isEmptyString(row.get("driver2_id"))) {
                    intent.putExtra("driver2", row.getString("driver2_id"));
                }

                startActivity(intent);
                break;
            case R.id.menu_movement:
                if (row == null) {
                    return false;
                }
                // The movement is fetched in the background by the record's current movement id,
                // and its screen opens only if a movement comes back.
                showCurrentMovement(row.getString("__currentMovementId"));
                break;
            case R.id.menu_preassignment:
                if (row == null) {
                    return false;
                }
                intent = new Intent();
                intent.setClass(getApplicationContext(), PreassignmentListActivity.class);
                String[] preassignParams = {"T", row.getId()};
                intent.putExtra("params", preassignParams);
                startActivity(intent);
                break;
            case R.id.menu_send:
                // The fragment builds the diff and may stay in edit after a validation toast. Only
                // a real change starts a server request.
                mTractorGeneralFragment.sendUpdateRequest();
                break;
            case R.id.menu_tractor_revenue:
                if (row == null) {
                    return false;
                }
                intent = new Intent();
                intent.setClass(getApplicationContext(), ParamEquipmentRevenue.class);
                intent.putExtra("id", row.getId());
                intent.putExtra("rowType", "t");
                startActivity(intent);
                break;
            case R.id.menu_tractor_trailer:
                // Both coordinates must be present. For example, a record with "__latitude" but no
                // "__longitude" gets the error dialog, and the method returns false.
                if ((row == null) || row.isEmpty("__latitude") || row.isEmpty("__longitude")) {
                    Util.showDialogError(TractorActivity.this, "Cannot find nearby trailers. Insufficient information provided to determine tractor location.");
                    return false;
                }
                intent = new Intent();
                intent.setClass(getApplicationContext(), TrailerLocateActivity.class);
                // The coordinates are read as floats and widened to doubles for `LatLng`.
                LatLng point = new LatLng(row.getFloat("__latitude"),
                                          row.getFloat("__longitude"));
                intent.putExtra("point", point);
                intent.putExtra("functionalArea", functionalArea);
                startActivity(intent);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Runs the fetch on an `AsyncTask`, so the menu handler returns at once. The result opens a
     * screen or shows a toast later.
     */
    private void showCurrentMovement(String currentMovementId) {
        new ShowCurrentMovementTask().execute(currentMovementId);
    }

    /**
     * The fragment uses this for its validation messages, such as a missing service status. It
     * shows a long toast on this activity.
     */
    private void showMessageToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * In add or edit mode, Back is routed to `cancelEdit`. That either returns to display (edit),
     * finishes the screen (add), or asks before discarding changes. In display and search modes
     * Back behaves normally.
     */
    @Override
    public void onBackPressed() {
        if ((MODE == 1) || (MODE == 0)) {
            mTractorGeneralFragment.cancelEdit();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The record is saved under "tractor" only when one is held. With no record, nothing is
     * written.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // we can set the serialized data from the activity
        if (mRowTractor != null) {
            outState.putSerializable("tractor", mRowTractor);
        }
    }

    /**
     * `onRestoreInstanceState` runs after `onCreate`, which has already set `mRowTractor` from the
     * intent. The saved copy is therefore used only when the intent carried no "data" extra.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // restore the row tractor if not already set
        if (mRowTractor == null && savedInstanceState.containsKey("tractor")) {
            mRowTractor = (RowTractor) savedInstanceState.getSerializable("tractor");
        }
    }

    /**
     * Fetches a movement by id and opens the movement screen on its first row. The progress bar is
     * shown before the request and hidden afterwards. Any exception is logged, and the task then
     * yields null.
     */
    private class ShowCurrentMovementTask extends AsyncTask<String, Void, List<RowMovement>> {

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<RowMovement> doInBackground(String... args) {
            List<RowMovement> resultList = null;
            try {
                // `args[0]` is the current movement id, appended to the path unchanged. An empty
                // body leaves the result null.
                HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/movements/" + args[0], null);
                if (!request.isBodyEmpty()) {
                    MovementParser movementParser = new MovementParser(MovementParser.MOVEMENT_DETAIL);
                    resultList = movementParser.parseDataSet(request.body());
                }
            } catch (Exception ex) {
                Log.e(Util.getTag(getApplicationContext()), "Unable to get movement for tractor", ex);
            }
            return resultList;
        }

        @Override
        protected void onPostExecute(List<RowMovement> result) {
            mProgressBar.setVisibility(View.GONE);
            // Null covers an empty body and any exception. Both cases, like an empty parsed list,
            // end in the "No current movement found." toast.
            if ((result != null) && (result.size() > 0)) {
                Intent movementIntent = new Intent();
                movementIntent.setClass(getApplicationContext(), MovementActivity.class);
                movementIntent.putExtra("data", result.get(0));
                startActivity(movementIntent);
            } else {
                Toast.makeText(getApplicationContext(), "No current movement found.", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Holds the general tab: the tractor's fields, their display, edit and search states, and the
     * server requests behind them. Most bound views carry a tag that is the record's field name.
     * Display reads the record by tag, `getChanges` compares values and writes attributes by tag,
     * and `setEditPermissions` matches deny rules against tags.
     */
    public static class TractorGeneralFragment extends Fragment {

        @BindView(R.id.id) CustomEdit editId;
        @BindView(R.id.type) CustomThumbEdit editType;
        @BindView(R.id.year) CustomEdit editYear;
        @BindView(R.id.make) CustomEdit editMake;
        @BindView(R.id.model) CustomEdit editModel;
        @BindView(R.id.owner) CustomThumbEdit editOwner;
        @BindView(R.id.payeeOption) Spinner spinPayeeOption;
        @BindView(R.id.tare) CustomEdit editTare;
        @BindView(R.id.serialNumber) CustomEdit editSerialNumber;
        @BindView(R.id.tag) CustomEdit editTag;
        @BindView(R.id.tagState) CustomEdit editState;
        @BindView(R.id.tagExpiration) CustomDateEdit editExpiration;
        @BindView(R.id.isLiabilityInsurance) YesNoToggle isLiabilityInsurance;
        @BindView(R.id.isNotLiabilityInsurance) YesNoToggle isNotLiabilityInsurance;
        @BindView(R.id.physicalAmount) CustomCurrencyEdit editPhysicalAmount;
        @BindView(R.id.physicalAmountThumb) Button btnPhysicalAmountThumb;
        @BindView(R.id.liabilityOnDate) CustomDateEdit editLiabilityOnDate;
        @BindView(R.id.liabilityOffDate) CustomDateEdit editLiabilityOffDate;
        @BindView(R.id.lastInspection) CustomDateEdit editLastInspection;
        @BindView(R.id.serviceStatus) Spinner spinServiceStatus;
        @BindView(R.id.inServiceDate) CustomDateEdit editInServiceDate;
        @BindView(R.id.outOfServiceDate) CustomDateEdit editOutOfServiceDate;
        @BindView(R.id.assignedDriver) CustomThumbEdit editAssignedDriver;
        @BindView(R.id.teamDriver) CustomThumbEdit editTeamDriver;
        @BindView(R.id.dispatcher) CustomThumbEdit editDispatcher;
        @BindView(R.id.fleet) CustomThumbEdit editFleet;
        @BindView(R.id.lastPosition) CustomEdit editLastPosition;

        /**
         * The layout's root container. It is used to hide fields according to the table
         * configuration, to hide the last-position row in search mode, and to collect search
         * values.
         */
        @BindView(com.tms.android.mcleod2015.R.id.mainLayout) ViewGroup mViewGroup;

        /**
         * Returned by `ButterKnife.bind` in `onCreateView` and released in `onDestroy`. It stays
         * null if no view was ever created.
         */
        Unbinder unbinder;

        private View mRootView;
        private Activity mParentActivity;
        private Intent mIntent;
        /**
         * The baseline record. `setupDisplay` copies its values into the fields, and `getChanges`
         * compares the fields against it. The default-load and update tasks replace it with the
         * row the server returns.
         */
        private RowTractor mRowTractorFragment;
        /**
         * The dispatcher's user object taken from the record. When present, its text form is what
         * the dispatcher field shows.
         */
        private RowUsers mDispatcherUser;
        /**
         * Edit-deny rules for the "tractor" table, loaded in `onCreateView`. `setEditPermissions`
         * matches each rule's "item" value against the view tags.
         */
        private List<TableRow> mPerms;

        /**
         * Views are bound before anything else because every later step uses them. The record is
         * taken from the intent only if the fragment does not already hold one, so a recreated
         * view keeps a row loaded since. Table-based hiding runs before the mode setup. Mode 3
         * prepares search, mode 0 fetches defaults asynchronously, and any other mode displays the
         * record.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mRootView = inflater.inflate(R.layout.fragment_tractor_general, container, false);

            unbinder = ButterKnife.bind(this, mRootView);

            mParentActivity = getActivity();
            mIntent = mParentActivity.getIntent();

            if (mRowTractorFragment == null) {
                mRowTractorFragment = (RowTractor) mIntent.getSerializableExtra("data");
            }

            // The two toggles are linked in both directions so they act as one yes/no pair.
            // Display and change detection read only `isLiabilityInsurance`.
            isLiabilityInsurance.addCompanionToggle(isNotLiabilityInsurance);
            isNotLiabilityInsurance.addCompanionToggle(isLiabilityInsurance);

            // The amount field is given its companion thumb button here.
            editPhysicalAmount.setThumbBox(btnPhysicalAmountThumb);

            mPerms = ContextWrapper.META.getTableEditDenies("tractor");
            LmeUtil.setFieldsHiddenByTable(mViewGroup, "tractor");

            if (MODE == 3) {
                setupSearch();
            } else if (MODE == 0) {
                // in add mode there is no row info yet, so the defaults are pulled from the server
                new GetDefaultTractorTask().execute();
            } else {
                setupDisplay();
            }

            return mRootView;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (unbinder != null) {
                unbinder.unbind();
            }
        }

        /**
         * Shared by display mode, cancel, the end of a successful save, and the add-mode default
         * load. It clears the activity's edit state, refreshes the menu and locks every field,
         * then overwrites each field from the record, which discards any unsaved edits. It does
         * not read `MODE`.
         */
        private void setupDisplay() {
            ((TractorActivity)getActivity()).setEditMode(false);
            ActivityCompat.invalidateOptionsMenu(getActivity());

            setFieldsEnabled(false);

            // if mRowTractorFragment is null, then the reference was lost somewhere along the way, get it from the intent
            if (mRowTractorFragment == null) {
                // Falls back to the intent's "data" extra. The tasks write the newest row there
                // too, so this picks up the latest saved record.
                mRowTractorFragment = (RowTractor) getActivity().getIntent().getSerializableExtra("data");
            }

            // Get a shortcut to the RowUsers object
            mParentActivity.setTitle("Tractor " + mRowTractorFragment.getId());
            mDispatcherUser = mRowTractorFragment.getDispatcherUser();

            // populate the fields
            editId.setText(mRowTractorFragment.getId());
            // Each value is read from the record under the field's view tag. If a tag is missing,
            // the method fails here.
            editOwner.setText(mRowTractorFragment.getString(editOwner.getTag().toString()));
            editSerialNumber.setText(mRowTractorFragment.getString(editSerialNumber.getTag().toString()));
            editTare.setText(mRowTractorFragment.getString(editTare.getTag().toString()));
            isLiabilityInsurance.setChecked(mRowTractorFragment.getBoolean(isLiabilityInsurance.getTag().toString()));
            editPhysicalAmount.setCurrency(mRowTractorFragment.getCurrency(editPhysicalAmount.getTag().toString()));
            editLiabilityOnDate.setDate(mRowTractorFragment.getDate(editLiabilityOnDate.getTag().toString()));
            editLiabilityOffDate.setDate(mRowTractorFragment.getDate(editLiabilityOffDate.getTag().toString()));
            editLastInspection.setDate(mRowTractorFragment.getDate(editLastInspection.getTag().toString()));
            editInServiceDate.setDate(mRowTractorFragment.getDate(editInServiceDate.getTag().toString()));
            editOutOfServiceDate.setDate(mRowTractorFragment.getDate(editOutOfServiceDate.getTag().toString()));

            // Each driver slot shows the driver object's text, or a blank when the record has no
            // such driver. A blank also keeps the driver link below from being installed.
            RowDriver driver = mRowTractorFragment.getDriver1();
            if (driver != null) {
                editAssignedDriver.setText(driver.toString());
            } else {
                editAssignedDriver.setText("");
            }

            driver = mRowTractorFragment.getDriver2();
            if (driver != null) {
                editTeamDriver.setText(driver.toString());
            } else {
                editTeamDriver.setText("");
            }

            // When a description exists the fleet shows as "id : description". For example, "F1"
            // with "East" gives "F1 : East", and `setupEdit` splits on " : " to get back "F1", so
            // `getChanges` compares the bare id.
            if (!Util.isEmptyString(mRowTractorFragment.getString(editFleet.getTag().toString()))) {
                StringBuilder fleetId = new StringBuilder(mRowTractorFragment.getString(editFleet.getTag().toString()));
                if (!Util.isEmptyString(mRowTractorFragment.getString("__fleetDescr"))) {
                    fleetId.append(" : ");
                    fleetId.append(mRowTractorFragment.getString("__fleetDescr"));
                }
                editFleet.setText(fleetId.toString());
            } else {
                editFleet.setText("");
            }

            // Both spinners are positioned by matching the record's description text against their
            // items. The position found is what `getChanges` later treats as the user's choice.
            spinServiceStatus.setSelection(Util.getSpinnerPosition(spinServiceStatus, mRowTractorFragment.getString("__serviceStatusDescr")));
            spinPayeeOption.setSelection(Util.getSpinnerPosition(spinPayeeOption, mRowTractorFragment.getString("__payOwnerDescr")));

            editLastPosition.setText(mRowTractorFragment.getString("__lastPosition"));

            // if there is location info, then we display the last position and maps w/ that location
            if (!Util.isEmptyString(mRowTractorFragment.getString("__latitude"))) {
                editLastPosition.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("geo:0,0?q=" + mRowTractorFragment.getString("__latitude") + "," + mRowTractorFragment.getString("__longitude")));
                        startActivity(intent);
                    }
                });
            }

            // For example, type "SL" with description "Sleeper" gives "SL : Sleeper". With no
            // description the text is "SL : ", and `setupEdit`'s split still reduces it to "SL".
            // With no type code only the description is shown.
            StringBuilder typeStr = new StringBuilder();
            if (!Util.isEmptyString(mRowTractorFragment.getString("type_of"))) {
                typeStr.append(mRowTractorFragment.getString("type_of"));
                typeStr.append(" : ");
            }
            if (!Util.isEmptyString(mRowTractorFragment.getString("__typeOfDescr"))) {
                typeStr.append(mRowTractorFragment.getString("__typeOfDescr"));
            }
            editType.setText(typeStr.toString());

            editModel.setText(mRowTractorFragment.getString(editModel.getTag().toString()));
            editMake.setText(mRowTractorFragment.getString(editMake.getTag().toString()));
            editYear.setText(mRowTractorFragment.getString(editYear.getTag().toString()));

            editTag.setText(mRowTractorFragment.getString(editTag.getTag().toString()));
            editState.setText(mRowTractorFragment.getString(editState.getTag().toString()));
            editExpiration.setDate(mRowTractorFragment.getDate(editExpiration.getTag().toString()));

            // Allow users to change to the Loadmaster driver activity if they are not on it and if they can get to it
            if (!Util.isEmptyString(editAssignedDriver.getText().toString()) && ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.sf.EntryDriver")) {
                editAssignedDriver.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        launchDriverActivity(mRowTractorFragment.getString("driver1_id"));
                    }
                });
            }

            if (!Util.isEmptyString(editTeamDriver.getText().toString()) && ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.sf.EntryDriver")) {
                editTeamDriver.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        launchDriverActivity(mRowTractorFragment.getString("driver2_id"));
                    }
                });
            }

            // dispatcher needs some special treatment
            try {
                if (!Util.isEmptyString(mRowTractorFragment.getString("editDispatcher"))) {
                    if (mDispatcherUser != null) {
                        editDispatcher.setText(mDispatcherUser.toString());
                    } else {
                        editDispatcher.setText(mRowTractorFragment.getString("editDispatcher"));
                    }

                    // Allow users to change to the Loadmaster dispatcher activity if they are not on it and if they can get to it
                    if (ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.general.EntryLMEUser") && !Util.isEmptyString(editDispatcher.getText().toString())) {
                        editDispatcher.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                new DispatcherOnClickTask().execute();
                            }
                        });
                    }
                } else {
                    editDispatcher.setText("");
                }
            } catch (Exception ex) {
                Log.i(Util.getTag(getActivity().getApplicationContext()), ex.getMessage());
            }
        }

        private void launchDriverActivity(String driverId) {
            new LaunchDriverActivityTask().execute(driverId);
        }

        /**
         * Spinners and toggles use `setEnabled`, while the custom edits use `setEnabledMode`.
         * Callers that lock single fields afterwards must call this first, or it would unlock them
         * again.
         */
        private void setFieldsEnabled(boolean bEnabled) {
            editId.setEnabledMode(bEnabled);
            editType.setEnabledMode(bEnabled);
            editYear.setEnabledMode(bEnabled);
            editMake.setEnabledMode(bEnabled);
            editModel.setEnabledMode(bEnabled);
            editOwner.setEnabledMode(bEnabled);
            spinPayeeOption.setEnabled(bEnabled);
            editTare.setEnabledMode(bEnabled);
            editSerialNumber.setEnabledMode(bEnabled);
            editTag.setEnabledMode(bEnabled);
            editState.setEnabledMode(bEnabled);
            editExpiration.setEnabledMode(bEnabled);
            isLiabilityInsurance.setEnabled(bEnabled);
            isNotLiabilityInsurance.setEnabled(bEnabled);
            editPhysicalAmount.setEnabledMode(bEnabled);
            editLiabilityOnDate.setEnabledMode(bEnabled);
            editLiabilityOffDate.setEnabledMode(bEnabled);
            editLastInspection.setEnabledMode(bEnabled);
            spinServiceStatus.setEnabled(bEnabled);
            editInServiceDate.setEnabledMode(bEnabled);
            editOutOfServiceDate.setEnabledMode(bEnabled);
            editAssignedDriver.setEnabledMode(bEnabled);
            editTeamDriver.setEnabledMode(bEnabled);
            editDispatcher.setEnabledMode(bEnabled);
            editFleet.setEnabledMode(bEnabled);
            editLastPosition.setEnabledMode(bEnabled);
        }

        /**
         * Unlocks every field, then locks some of them again. The id is locked in edit mode (1),
         * so add mode (0) lets the user type one, and the last position is always locked. Thumb
         * fields have their " : description" suffix removed so their text equals the stored code.
         * Deny rules are applied last, after everything else has been unlocked.
         */
        private void setupEdit() {
            ((TractorActivity)getActivity()).setEditMode(true);
            ActivityCompat.invalidateOptionsMenu(getActivity());

            setFieldsEnabled(true);

            if (MODE == 1) {
                editId.setDisplayMode();
                mParentActivity.setTitle("Tractor " + mRowTractorFragment.getId());
            }

            editLastPosition.setDisplayMode();

            if (!Util.isEmptyString(editType.getText().toString())) {
                // For example, "SL : Sleeper" splits into ["SL", "Sleeper"], and only "SL" is
                // kept. Text without " : " stays as it is.
                String temp[] = editType.getText().toString().split(" : ");
                editType.setText(temp[0]);
            }

            if (!Util.isEmptyString(editDispatcher.getText().toString())) {
                String temp[] = editDispatcher.getText().toString().split(" : ");
                editDispatcher.setText(temp[0]);
            }

            if (!Util.isEmptyString(editFleet.getText().toString())) {
                String temp[] = editFleet.getText().toString().split(" : ");
                editFleet.setText(temp[0]);
            }

            if (!Util.isEmptyString(editAssignedDriver.getText().toString())) {
                String temp[] = editAssignedDriver.getText().toString().split(" : ");
                editAssignedDriver.setText(temp[0]);
            }

            if (!Util.isEmptyString(editTeamDriver.getText().toString())) {
                String temp[] = editTeamDriver.getText().toString().split(" : ");
                editTeamDriver.setText(temp[0]);
            }

            setEditPermissions();
        }

        /**
         * Needs no record. All fields are unlocked, input filters restrict the numeric and date
         * fields, and the date and currency edits switch to search mode. The last-position row is
         * hidden because it is not a search criterion.
         */
        private void setupSearch() {
            setFieldsEnabled(true);
            mParentActivity.setTitle("Tractor Search");
            editTare.setFilters(sDecimalFilter);
            editLiabilityOnDate.setFilters(sDateFilter);
            editLiabilityOffDate.setFilters(sDateFilter);
            editLastInspection.setFilters(sDateFilter);
            editInServiceDate.setFilters(sDateFilter);
            editOutOfServiceDate.setFilters(sDateFilter);
            editExpiration.setFilters(sDateFilter);
            editPhysicalAmount.setSearchMode();
            editExpiration.setSearchMode();
            editInServiceDate.setSearchMode();
            editOutOfServiceDate.setSearchMode();
            editLastInspection.setSearchMode();
            editLiabilityOnDate.setSearchMode();
            editLiabilityOffDate.setSearchMode();
            editPhysicalAmount.setFilters(sDecimalFilter);

            LmeUtil.setRowHidden(mViewGroup, editLastPosition.getTag().toString());
        }

        /**
         * Reads every search value from the container, turns the values into request parameters
         * through `RowTractor`, logs each pair at debug level, and hands the map to the search
         * results screen under "params".
         */
        private void performSearch() {

            HashMap<String, String> searchParams = RowTractor.buildSearchXml(LmeUtil.getSearchValuesAsMap(mViewGroup));
            for (String key : searchParams.keySet()) {
                Log.d(Util.getTag(getActivity().getApplicationContext()), key + ": " + searchParams.get(key));
            }

            Intent intent = new Intent();
            intent.setClass(getActivity().getApplicationContext(), TractorSearchActivity.class);
            intent.putExtra("params", searchParams);
            startActivity(intent);
        }

        /**
         * Each deny rule is compared against the tags in order, and the first match locks that
         * field. A rule that matches no tag is ignored. The liability rule locks both toggles,
         * since they work as a pair.
         */
        private void setEditPermissions() {
            for(TableRow perm : mPerms) {
                if (perm.getString("item").equals(editType.getTag().toString())) {
                    editType.setDisplayMode();
                } else if (perm.getString("item").equals(editYear.getTag().toString())) {
                    editYear.setDisplayMode();
                } else if (perm.getString("item").equals(editMake.getTag().toString())) {
                    editMake.setDisplayMode();
                } else if (perm.getString("item").equals(editOwner.getTag().toString())) {
                    editOwner.setDisplayMode();
                } else if (perm.getString("item").equals(spinPayeeOption.getTag().toString())) {
                    spinPayeeOption.setEnabled(false);
                } else if (perm.getString("item").equals(editSerialNumber.getTag().toString())) {
                    editSerialNumber.setDisplayMode();
                } else if (perm.getString("item").equals(editTare.getTag().toString())) {
                    editTare.setDisplayMode();
                } else if (perm.getString("item").equals(editTag.getTag().toString())) {
                    editTag.setDisplayMode();
                } else if (perm.getString("item").equals(editState.getTag().toString())) {
                    editState.setDisplayMode();
                } else if (perm.getString("item").equals(editExpiration.getTag().toString())) {
                    editExpiration.setDisplayMode();
                } else if (perm.getString("item").equals(isLiabilityInsurance.getTag().toString())) {
                    isLiabilityInsurance.setEnabled(false);
                    isNotLiabilityInsurance.setEnabled(false);
                } else if (perm.getString("item").equals(editPhysicalAmount.getTag().toString())) {
                    editPhysicalAmount.setDisplayMode();
                } else if (perm.getString("item").equals(editLiabilityOnDate.getTag().toString())) {
                    editLiabilityOnDate.setDisplayMode();
                } else if (perm.getString("item").equals(editLiabilityOffDate.getTag().toString())) {
                    editLiabilityOffDate.setDisplayMode();
                } else if (perm.getString("item").equals(editLastInspection.getTag().toString())) {
                    editLastInspection.setDisplayMode();
                } else if (perm.getString("item").equals(spinServiceStatus.getTag().toString())) {
                    spinServiceStatus.setEnabled(false);
                } else if (perm.getString("item").equals(editInServiceDate.getTag().toString())) {
                    editInServiceDate.setDisplayMode();
                } else if (perm.getString("item").equals(editOutOfServiceDate.getTag().toString())) {
                    editOutOfServiceDate.setDisplayMode();
                } else if (perm.getString("item").equals(editAssignedDriver.getTag().toString())) {
                    editAssignedDriver.setDisplayMode();
                } else if (perm.getString("item").equals(editTeamDriver.getTag().toString())) {
                    editTeamDriver.setDisplayMode();
                } else if (perm.getString("item").equals(editDispatcher.getTag().toString())) {
                    editDispatcher.setDisplayMode();
                } else if (perm.getString("item").equals(editFleet.getTag().toString())) {
                    editFleet.setDisplayMode();
                }
            }
        }

        /**
         * A null from `getChanges` means a spinner check failed. Its toast has already been shown
         * and the screen stays in edit. Otherwise the outcome depends only on the "hasChanged"
         * flag.
         */
        private void cancelEdit() {
            HashMap<String, Object> changes = getChanges();
            if (changes == null) {
                return;
            }

            // then get changes and verify changes
            if (!(boolean) changes.get("hasChanged")) {
                // if there are no changes, then we simply return to observation mode and wipe the changes
                if (MODE == 1) {
                    setupDisplay();
                    MODE = 2;
                } else if (MODE == 0) {
                    getActivity().finish();
                }
            } else {
                // With unsaved changes the user confirms first. Discard does the same as the
                // no-change branch, and the negative button only closes the dialog, leaving the
                // screen in edit.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.McLeod_Dialogs);
                builder.setMessage(getResources().getString(R.string.cancel_message));
                builder.setCancelable(true)
                        .setPositiveButton(getResources().getString(R.string.menu_discard), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (MODE == 1) {
                                    MODE = 2;
                                    setupDisplay();
                                } else if (MODE == 0) {
                                    getActivity().finish();
                                }
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.menu_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        }

        /**
         * Builds one `<tractor .../>` element holding the id plus an attribute for each field
         * whose text differs from the record, as written by `XmlHelper` or inline. The returned
         * map holds "hasChanged" (Boolean) and "xml" (String). If either spinner is at position 0
         * it shows a toast and returns null, and the partly built XML is dropped.
         */
        private HashMap<String, Object> getChanges() {
            HashMap<String, Object> results = new HashMap<>();
            StringBuilder xmlData = new StringBuilder();

            xmlData.append("<tractor ");

            boolean hasChanged = false;

            // An existing id is always written as the key and does not count as a change. For a
            // new record (empty id) the typed id is written through `XmlHelper`, which also does
            // not set `hasChanged`. With only the make edited, for example, the output is the id
            // attribute, the make attribute and "/>".
            if (!Util.isEmptyString(mRowTractorFragment.getId())) {
                xmlData.append("id=\"");
                xmlData.append(mRowTractorFragment.getId());
                xmlData.append("\" ");
            } else {
                XmlHelper.getEditTextXmlForUpdate(xmlData, editId);
            }

            if (Util.hasChanged(mRowTractorFragment.getString(editMake.getTag().toString()), editMake.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xmlData, editMake);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowTractorFragment.getString(editModel.getTag().toString()), editModel.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xmlData, editModel);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowTractorFragment.getString(editYear.getTag().toString()), editYear.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xmlData, editYear);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowTractorFragment.getString(editSerialNumber.getTag().toString()), editSerialNumber.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xmlData, editSerialNumber);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowTractorFragment.getString(editTare.getTag().toString()), editTare.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xmlData, editTare);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowTractorFragment.getString(editTag.getTag().toString()), editTag.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xmlData, editTag);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowTractorFragment.getString(editState.getTag().toString()), editState.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xmlData, editState);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowTractorFragment.getString(editFleet.getTag().toString()), editFleet.getText().toString())) {
                XmlHelper.getThumbEditXmlForUpdate(xmlData, editFleet);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowTractorFragment.getDate(editInServiceDate.getTag().toString()), editInServiceDate.getDate())) {
                XmlHelper.getDateEditXmlForUpdate(xmlData, editInServiceDate);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowTractorFragment.getDate(editOutOfServiceDate.getTag().toString()), editOutOfServiceDate.getDate())) {
                XmlHelper.getDateEditXmlForUpdate(xmlData, editOutOfServiceDate);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowTractorFragment.getDate(editLastInspection.getTag().toString()), editLastInspection.getDate())) {
                XmlHelper.getDateEditXmlForUpdate(xmlData, editLastInspection);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowTractorFragment.getDate(editExpiration.getTag().toString()), editExpiration.getDate())) {
                XmlHelper.getDateEditXmlForUpdate(xmlData, editExpiration);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowTractorFragment.getDate(editLiabilityOnDate.getTag().toString()), editLiabilityOnDate.getDate())) {
                XmlHelper.getDateEditXmlForUpdate(xmlData, editLiabilityOnDate);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowTractorFragment.getDate(editLiabilityOffDate.getTag().toString()), editLiabilityOffDate.getDate())) {
                XmlHelper.getDateEditXmlForUpdate(xmlData, editLiabilityOffDate);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowTractorFragment.getString(editType.getTag().toString()), editType.getText().toString())) {
                XmlHelper.getThumbEditXmlForUpdate(xmlData, editType);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowTractorFragment.getString(editOwner.getTag().toString()), editOwner.getText().toString())) {
                XmlHelper.getThumbEditXmlForUpdate(xmlData, editOwner);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowTractorFragment.getString(editAssignedDriver.getTag().toString()), editAssignedDriver.getText().toString())) {
                XmlHelper.getThumbEditXmlForUpdate(xmlData, editAssignedDriver);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowTractorFragment.getString(editTeamDriver.getTag().toString()), editTeamDriver.getText().toString())) {
                XmlHelper.getThumbEditXmlForUpdate(xmlData, editTeamDriver);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowTractorFragment.getString(editDispatcher.getTag().toString()), editDispatcher.getText().toString())) {
                XmlHelper.getThumbEditXmlForUpdate(xmlData, editDispatcher);
                hasChanged = true;
            }

            // Position 0 counts as "nothing selected". The check happens even when no other field
            // changed.
            if (spinServiceStatus.getSelectedItemPosition() == 0) {
                ((TractorActivity)getActivity()).showMessageToast("You must select a valid service status.");
                return null;
            } else if (Util.hasChanged(mRowTractorFragment.getString(spinServiceStatus.getTag().toString()).charAt(0), spinServiceStatus.getSelectedItem().toString().charAt(0))) {
                String serviceStatus = XmlHelper.protectSpecialCharacters(String.valueOf(spinServiceStatus.getSelectedItem().toString().charAt(0)));
                xmlData.append(spinServiceStatus.getTag().toString());
                xmlData.append("=\"");
                xmlData.append(serviceStatus);
                xmlData.append("\" ");
                hasChanged = true;
            }

            if (spinPayeeOption.getSelectedItemPosition() == 0) {
                ((TractorActivity)getActivity()).showMessageToast("You must select who to pay.");
                return null;
            } else {
                // The selected position is mapped to its stored value by `RowTractor`, and that
                // value is compared with the record and written escaped.
                String payeeOptionValue = RowTractor.getWhoToPayValueFromIndex(spinPayeeOption.getSelectedItemPosition());
                if (Util.hasChanged(mRowTractorFragment.getString(spinPayeeOption.getTag().toString()), payeeOptionValue)) {
                    xmlData.append(spinPayeeOption.getTag().toString());
                    xmlData.append("=\"");
                    xmlData.append(XmlHelper.protectSpecialCharacters(payeeOptionValue));
                    xmlData.append("\" ");
                    hasChanged = true;
                }
            }

            if (Util.hasChanged(mRowTractorFragment.getBoolean(isLiabilityInsurance.getTag().toString()).booleanValue(), isLiabilityInsurance.isChecked())) {
                XmlHelper.getBooleanYesNoToggleXmlForUpdate(xmlData, isLiabilityInsurance);
                hasChanged = true;
            }

            // The amount counts as changed in two cases: the record has none and the text is
            // non-empty, or the record has one and its display amount differs from the text. No
            // stored amount together with empty text counts as unchanged.
            if ((mRowTractorFragment.getCurrency(editPhysicalAmount.getTag().toString()) == null && !Util.isEmptyString(editPhysicalAmount.getText().toString())) ||
                (mRowTractorFragment.getCurrency(editPhysicalAmount.getTag().toString()) != null && Util.hasChanged(mRowTractorFragment.getCurrency(editPhysicalAmount.getTag().toString()).getDisplayAmount(), editPhysicalAmount.getText().toString()))){
                XmlHelper.getCurrencyEditXmlForUpdate(xmlData, editPhysicalAmount);
                hasChanged = true;
            }

            xmlData.append("/>");
            results.put("hasChanged", hasChanged);
            results.put("xml", xmlData.toString());
            return results;
        }

        /**
         * A failed spinner check keeps the screen in edit with the user's values; MODE is left as
         * it was. Unchanged values return to display without a request.
         */
        private void sendUpdateRequest() {
            HashMap<String, Object> changes = getChanges();
            if (changes == null) {
                return;
            } else if (!(boolean) changes.get("hasChanged")) {
                ((TractorActivity)getActivity()).showMessageToast("No values have changed.");
                setupDisplay();
                return;
            }

            // The XML is the only argument. Whether it goes to the create or the update call is
            // decided inside the task from `MODE`.
            String xmlData = (String) changes.get("xml");
            new SendUpdateRequestTask().execute(xmlData);
        }

        /**
         * Loads a template record for add mode. A response counts only when its body is non-empty
         * and its code is below 400. The first parsed row becomes the record and is written into
         * the intent's "data" extra, so the activity's menu actions see it.
         */
        private class GetDefaultTractorTask extends AsyncTask<Void, Void, Void> {

            private ProgressDialog mProgressDialog;

            @Override
            protected void onPreExecute() {
                mProgressDialog = ProgressDialog.show(getActivity(), "", "Getting default tractor information...");
            }

            @Override
            protected Void doInBackground(Void... args) {
                try {
                    HttpRequest response = TmsHttpRequest.get(getActivity().getApplicationContext(), "/tractors/new", null);
                    if (!response.isBodyEmpty() && response.code() < HttpURLConnection.HTTP_BAD_REQUEST) {
                        TractorParser parser = new TractorParser(TractorParser.TRACTOR_DETAIL);
                        List<RowTractor> rows = parser.parseDataSet(response.body());
                        if (rows.size() > 0) {
                            mRowTractorFragment = rows.get(0);
                            getActivity().getIntent().putExtra("data", mRowTractorFragment);
                        }
                    }
                } catch (Exception ex) {
                    Log.e(Util.getTag(), "Unable to get default tractor info", ex);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                mProgressDialog.dismiss();
                if (mRowTractorFragment != null) {
                    setupDisplay();
                    setupEdit();
                    editId.requestFocus();
                } else {
                    ((TractorActivity)getActivity()).showMessageToast("Could not get default tractor values.");
                }
            }
        }

        /**
         * Sends the diff XML and reloads the record from the reply. The result has three states:
         * true on success, false for a server error (code 400 or higher), whose body is kept in
         * `mMessage`, and null when an exception occurs, including an empty body.
         */
        private class SendUpdateRequestTask extends AsyncTask<String, Void, Boolean> {

            private ProgressDialog mProgressDialog;
            private String mMessage = "";

            @Override
            protected void onPreExecute() {
                mProgressDialog = ProgressDialog.show(getActivity(), "", "Updating tractor...");
            }

            @Override
            protected Boolean doInBackground(String... args) {
                try {
                    HttpRequest response;
                    // Add mode (0) uses the create service. Any other mode uses the update service
                    // with "includeComments" set, so the returned row also carries the comments.
                    if (MODE == 0) {
                        // we use the create service for this
                        response = TmsHttpRequest.put(getActivity().getApplicationContext(), "/tractors/create", args[0]);
                    } else {
                        // ask for the comments to be returned with the tractor
                        HashMap<String, String> params = new HashMap<>();
                        params.put("includeComments", "true");
                        response = TmsHttpRequest.put(getActivity().getApplicationContext(), "/tractors/update", params, args[0]);
                    }

                    if (response.isBodyEmpty()) {
                        throw new Exception("Tractor data could not be received from the server.");
                    } else if (response.code() >= HttpURLConnection.HTTP_BAD_REQUEST) {
                        mMessage = response.body();
                        return false;
                    }

                    TractorParser parser = new TractorParser(TractorParser.TRACTOR_DETAIL);
                    List<RowTractor> rows = parser.parseDataSet(response.body());
                    // It returns true even when no row parses. In that case the previous record
                    // stays and is shown again.
                    if (rows.size() > 0) {
                        mRowTractorFragment = rows.get(0);
                        getActivity().getIntent().putExtra("data", mRowTractorFragment);
                    }
                    return true;
                } catch (Exception ex) {
                    Log.e(Util.getTag(getActivity().getApplicationContext()), "Unable to create, update or reload tractor data", ex);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                mProgressDialog.dismiss();

                // `MODE` is checked before it is set to 2, so the "added" toast appears only for a
                // create. `setupDisplay` then shows the returned row.
                if (success != null && success) {
                    setupDisplay();
                    if (MODE == 0) {
                        Toast.makeText(getActivity(), "Tractor added successfully.", Toast.LENGTH_SHORT).show();
                    }
                    MODE = 2;
                } else if (!mMessage.isEmpty()) {
                    Toast.makeText(getActivity(), mMessage, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "Unable to reload tractor data. Please requery the tractor manually.", Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * Fetches the driver by id with comments and contacts, and opens the driver screen on the
         * first row. On an empty body, an error or an empty list the dialog closes and nothing
         * else happens.
         */
        private class LaunchDriverActivityTask extends AsyncTask<String, Void, List<RowDriver>> {

            private ProgressDialog mProgressDialog;

            @Override
            protected void onPreExecute() {
                mProgressDialog = ProgressDialog.show(getActivity(), "", "Getting driver information...");
            }

            @Override
            protected List<RowDriver> doInBackground(String... args) {
                List<RowDriver> results = null;
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("includeComments", "true");
                    params.put("includeContacts", "true");
                    HttpRequest response = TmsHttpRequest.get(getActivity().getApplicationContext(), "/drivers/" + args[0], params);
                    if (!response.isBodyEmpty()) {
                        DriverParser driverParser = new DriverParser(DriverParser.DRIVER_DETAIL, "");
                        results = driverParser.parseDataSet(response.body());
                    }
                } catch (Exception ex) {
                    Log.e(Util.getTag(getActivity().getApplicationContext()), "Unable to get driver information for tractor", ex);
                }
                return results;
            }

            @Override
            protected void onPostExecute(List<RowDriver> result) {
                mProgressDialog.dismiss();
                if ((result != null) && !result.isEmpty()) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity().getApplicationContext(), DriverActivity.class);
                    intent.putExtra("data", result.get(0));
                    startActivity(intent);
                }
            }
        }

        /**
         * Fetches the user whose id is stored under the record key "editDispatcher", with comments
         * included, and opens the user screen on the first row. On an empty body, an error or an
         * empty list only the dialog closes.
         */
        private class DispatcherOnClickTask extends AsyncTask<Void, Void, List<RowUsers>> {

            private ProgressDialog mProgressDialog;

            @Override
            protected void onPreExecute() {
                mProgressDialog = ProgressDialog.show(getActivity(), "", "Getting dispatcher information...");
            }

            @Override
            protected List<RowUsers> doInBackground(Void... args) {
                List<RowUsers> dispatcherList = null;
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("includeComments", "true");
                    HttpRequest response = TmsHttpRequest.get(getActivity().getApplicationContext(), "/users/" + mRowTractorFragment.get("editDispatcher"), params);
                    if (!response.isBodyEmpty()) {
                        UserParser userParser = new UserParser(UserParser.USER_DETAIL);
                        dispatcherList = userParser.parseDataSet(response.body());
                    }
                } catch (Exception ex) {
                    Log.e(Util.getTag(getActivity().getApplicationContext()), "Unable to get dispatcher information for tractor", ex);
                }
                return dispatcherList;
            }

            @Override
            protected void onPostExecute(List<RowUsers> result) {
                mProgressDialog.dismiss();
                if ((result != null) && !result.isEmpty()) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity().getApplicationContext(), UserActivity.class);
                    intent.putExtra("data", result.get(0));
                    startActivity(intent);
                }
            }
        }
    }

}
