/*
 * Shows one trailer record on tabbed pages and lets the user view, create, edit or search
 * trailers, sending changes to the server as XML. The activity builds a pager with the general
 * fragment, plus a comments tab outside create and search. Menu actions are routed into the
 * fragment or out to related screens. The static MODE is read from the intent and shared with the
 * fragment, which moves it from 0 or 1 to 2 after a save or cancel. The fragment fills its fields
 * from the intent's "data" row, diffs them against that row to build update XML, and its
 * background tasks write the server's returned row back into the intent.
 */
package com.tms.android.equip;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.tms.android.R;
import com.tms.android.adapters.ViewPagerAdapter;
import com.tms.android.dsp.LocateActivity;
import com.tms.android.dsp.MovementActivity;
import com.tms.android.dsp.PreassignmentListActivity;
import com.tms.android.dsp.report.ParamEquipmentRevenue;
import com.tms.android.filters.DateInputFilter;
import com.tms.android.filters.DecimalInputFilter;
import com.tms.android.general.CommentListFragment;
import com.tms.android.imaging.ImagesListActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;
import com.tms.android.models.RowMovement;
import com.tms.android.models.RowTrailer;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.MovementParser;
import com.tms.android.parsers.TrailerParser;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.YesNoToggle;

import java.util.HashMap;
import java.util.List;

/**
 * The header activity for the loadmaster trailer entry.
 * Holds the general fragment and, outside of create and search mode, the comments fragment.
 * Modes: 0 = create, 1 = edit, 2 = display, 3 = search.
 */
public class TrailerActivity extends LmeUserActivity {

    // Trailer column filters
    static InputFilter[] sDecimalFilter = new InputFilter[] { new DecimalInputFilter() };
    /**
     * Both filter arrays are static, so every fragment instance shares the same filter objects.
     */
    static InputFilter[] sDateFilter = new InputFilter[] { new DateInputFilter() };

    // Private data members
    private RowTrailer mRowTrailer;
    /**
     * Static, so it is shared with the nested fragment and with any other instance of this
     * activity in the process; onCreate resets it from the intent each time.
     */
    static int MODE;

    // ViewPager
    @BindView(com.tms.android.mcleod2015.R.id.view_pager) ViewPager mViewPager;
    /**
     * Built in setupViewPager; menu_add reads pages from it by the selected tab index.
     */
    private ViewPagerAdapter mViewPagerAdapter;
    /**
     * Always page 0 of the pager; menu handlers call its private methods directly, which the
     * nested class allows.
     */
    private TrailerGeneralFragment mTrailerGeneralFragment;

    /**
     * Decides which menu items are shown; the fragment sets it through setupEdit and setupDisplay,
     * and each of those also invalidates the menu.
     */
    private boolean mEditMode;

    /**
     * Passed to the layout call, the comments fragment and the image list.
     */
    public final String functionalArea = "M";

    // Activity lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The three-argument overload comes from the parent activity class; it runs before
        // ButterKnife.bind so the view pager exists to be bound.
        setContentView(R.layout.activity_view_pager, true, functionalArea);
        ButterKnife.bind(this);

        // Null when no "data" extra was sent; this field is only saved and restored, because the
        // fragment reads the intent itself.
        mRowTrailer = (RowTrailer) getIntent().getSerializableExtra("data");

        // Defaults to display mode
        MODE = getIntent().getIntExtra("mode", 2);

        // The adapter must be set on the pager before the tabs are linked, because
        // setupWithViewPager builds its tabs from the adapter's pages; mTabLayout is inherited
        // from the parent class.
        setupViewPager(mViewPager);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    private void setupViewPager(ViewPager viewPager) {
        // Fragments are managed by the support fragment manager because the pages are androidx
        // fragments.
        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        // General fragment
        mTrailerGeneralFragment = new TrailerGeneralFragment();
        mViewPagerAdapter.addFragment(mTrailerGeneralFragment, getString(R.string.activity_general_general_title));

        // Comments, do not add if searching or creating a new trailer
        if (MODE != 3 && MODE != 0) {
            // In edit and display mode the pager therefore has two pages with comments at index 1,
            // while in create and search it has only the general page.
            CommentListFragment commentFragment = new CommentListFragment();
            commentFragment.setFunctionalArea(functionalArea);
            // Gives the comments fragment the screen and action key that governs adding comments.
            commentFragment.setCanAddPermission("com.tms.client.loadmaster.sf.EntryTrailer", "commmentsGrid:buttonAdd");
            mViewPagerAdapter.addFragment(commentFragment, getString(R.string.comments));
        }

        viewPager.setAdapter(mViewPagerAdapter);
    }

    // Utility methods
    private void showMessageToast(String message) {
        // Used by the fragment for validation and load errors, so messages stay on screen for the
        // long duration.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    private void showCurrentMovement(String id) {
        // The movement lookup runs off the main thread; its result either opens MovementActivity
        // or shows a toast.
        ShowCurrentMovementTask task = new ShowCurrentMovementTask();
        task.execute(id);
    }

    private void setEditMode(boolean editMode) {
        // Only stores the flag; the menu reflects it only after a later invalidate, which both
        // fragment callers perform.
        mEditMode = editMode;
    }

    boolean getEditMode() {
        // Package-private getter for the edit flag.
        return mEditMode;
    }


    // Options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated again on each invalidate, so the visibility decisions below are
        // recomputed from the current mode and flag.
        getMenuInflater().inflate(R.menu.trailer, menu);

        // Hide the main menu group in search mode
        if (MODE == 3) {
            // Returning early skips the loop below, so search mode hides only this group.
            menu.setGroupVisible(R.id.menuGroup_trailer_main, false);
            return true;
        }

        // Evaluate the mode and set the state accordingly
        if (MODE == 0) {
            // In create mode the flag is set here whatever the fragment last set, so cancel and
            // send appear from the very first menu build, before the default trailer has loaded.
            mEditMode = true;
        }

        // Show the proper menu items based on mode
        for (int i = 0; i < menu.size(); i++) {
            switch(menu.getItem(i).getItemId()) {
                case R.id.menu_advanced_search:
                    // Advanced search never shows once search mode has returned above.
                    menu.getItem(i).setVisible(false);
                    break;
                case R.id.menu_cancel:
                    // Cancel and send appear only while editing.
                    if (!mEditMode) {
                        menu.getItem(i).setVisible(false);
                    }
                    break;
                case R.id.menu_edit:
                    // Edit appears only outside edit state, and only when the user holds the
                    // update action on the trailer entry screen.
                    if (mEditMode || !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.sf.EntryTrailer", "toolbar:updateAction")) {
                        menu.getItem(i).setVisible(false);
                    }
                    break;
                case R.id.menu_send:
                    if (!mEditMode) {
                        menu.getItem(i).setVisible(false);
                    }
                    break;
                case R.id.menu_move:
                    // The navigation items below share one rule: each is hidden while editing and
                    // otherwise shown only when the user holds its own action, imaging or screen
                    // permission.
                    if (mEditMode || !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryMovement", "Action - Move Trailer")) {
                        menu.getItem(i).setVisible(false);
                    }
                    break;
                case R.id.menu_images:
                    if (mEditMode || !ContextWrapper.META.hasImagingPerms("trailer")) {
                        menu.getItem(i).setVisible(false);
                    }
                    break;
                case R.id.menu_movement:
                    if (mEditMode || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryMovement")) {
                        menu.getItem(i).setVisible(false);
                    }
                    break;
                case R.id.menu_preassignment:
                    if (mEditMode || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.PanelPreassignmentGrid")) {
                        menu.getItem(i).setVisible(false);
                    }
                    break;
                case R.id.menu_trailer_revenue:
                    if (mEditMode || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.ParamTrailerRevenue")) {
                        menu.getItem(i).setVisible(false);
                    }
                    break;
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The row is read again from the intent rather than from mRowTrailer, so it reflects
        // whatever the fragment last stored there after loading defaults or saving.
        RowTrailer data = (RowTrailer) getIntent().getExtras().getSerializable("data");
        switch (item.getItemId()) {
            case R.id.menu_advanced_search:
                // Only reachable in search mode, the one mode in which this item is visible.
                mTrailerGeneralFragment.performSearch();
                break;
            case R.id.menu_cancel:
                mTrailerGeneralFragment.cancelEdit();
                break;
            case R.id.menu_send:
                mTrailerGeneralFragment.sendUpdateRequest();
                break;
            case R.id.menu_edit:
                // MODE must be 1 before setupEdit runs, because setupEdit checks it to lock the ID
                // field and set the title; moving to page 0 brings the fields into view.
                MODE = 1;
                mViewPager.setCurrentItem(0);
                mTrailerGeneralFragment.setupEdit();
                break;
            case R.id.menu_move:
                if(data == null) {
                    // Actions on an existing trailer return false when no row is present, so the
                    // event is reported as unhandled.
                    return false;
                }
                Intent moveIntent = new Intent(getApplicationContext(), LocateActivity.class);
                moveIntent.putExtra("equipmentId", data.getId());
                // Tells LocateActivity which kind of equipment the id refers to.
                moveIntent.putExtra("type", "TRAILER");
                startActivity(moveIntent);
                break;
            case R.id.menu_images:
                if (data == null) {
                    return false;
                }
                Intent imageIntent = new Intent();
                imageIntent.setClass(getApplicationContext(), ImagesListActivity.class);
                imageIntent.putExtra("type", "E");
                imageIntent.putExtra("id", data.getId());
                imageIntent.putExtra("functionalArea", functionalArea);
                startActivity(imageIntent);
                break;
            case R.id.menu_preassignment:
                if (data == null) {
                    return false;
                }
                Intent paIntent = new Intent();
                paIntent.setClass(getApplicationContext(), PreassignmentListActivity.class);
                // The search parameters are passed as a two-element array: the literal "L"
                // followed by the trailer id.
                paIntent.putExtra("params", new String[] { "L", data.getId() });
                startActivity(paIntent);
                break;
            case R.id.menu_movement:
                if(data == null) {
                    return false;
                }
                // The movement id comes from the row's "__currentMovementId" column.
                showCurrentMovement(data.getString("__currentMovementId"));
                break;
            case R.id.menu_trailer_revenue:
                if (data == null) {
                    return false;
                }
                Intent revIntent = new Intent();
                revIntent.setClass(getApplicationContext(), ParamEquipmentRevenue.class);
                revIntent.putExtra("editId", data.getId());
                // Gives the revenue screen the id and a lowercase row-type code.
                revIntent.putExtra("rowType", "l");
                startActivity(revIntent);
                break;
            case R.id.menu_add:
                // Tabs were built from the adapter, so the tab position equals the adapter index
                // used on the next lines.
                int index = mTabLayout.getSelectedTabPosition();
                // The selected page counts as the comments page only when its tab title equals the
                // comments label; add on any other tab does nothing.
                if (mTabLayout.getTabAt(index).getText().toString().equals(getString(R.string.comments))) {
                    ((CommentListFragment) mViewPagerAdapter.getItem(index)).addComment();
                }
                break;
            default:
                break;
        }
        // Every path except the null-row returns reports the event as handled, including ids that
        // match no case.
        return true;
    }

    @Override
    public void onBackPressed() {
        // While creating or editing, back goes through cancelEdit, which may ask about unsaved
        // changes or return to display, instead of leaving the screen.
        if (MODE == 0 || MODE == 1) {
            mTrailerGeneralFragment.cancelEdit();
        } else {
            super.onBackPressed();
        }
    }

    // Save the trailer instance
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only when a row exists, so a create or search launched without "data" saves
        // nothing.
        if (mRowTrailer != null) {
            outState.putSerializable("trailer", mRowTrailer);
        }
    }

    // Restore the trailer instance if it doesn't already exist
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Fills mRowTrailer only when onCreate got no row from the intent.
        if (mRowTrailer == null && savedInstanceState.containsKey("trailer")) {
            mRowTrailer = (RowTrailer) savedInstanceState.getSerializable("trailer");
        }
    }

    // Get current movement
    private class ShowCurrentMovementTask extends AsyncTask<String, Void, List<RowMovement>> {
        @Override
        protected void onPreExecute() {
            // mProgressBar is inherited from the parent class; it stays visible until
            // onPostExecute hides it.
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<RowMovement> doInBackground(String... params) {
            // Raw List because the parser returns one; data stays null on an empty body or any
            // failure, and onPostExecute treats null as no movement found.
            List data = null;
            try {
                HttpRequest request = TmsHttpRequest.get(
                        getApplicationContext(), "/movements/" + params[0], null);
                if (!request.isBodyEmpty()) {
                    data = new MovementParser(MovementParser.MOVEMENT_DETAIL)
                            .parseDataSet(request.body());
                }
            } catch (Exception e) {
                // Exceptions are logged and swallowed, so onPostExecute always runs and hides the
                // progress bar.
                Log.e(Util.getTag(getApplicationContext()),
                        "Unable to get movement info for trailer", e);
            }
            return data;
        }

        @Override
        protected void onPostExecute(List<RowMovement> result) {
            mProgressBar.setVisibility(View.GONE);
            // Only the first parsed movement is opened; an empty list shows the same toast as a
            // failure.
            if (result != null && result.size() > 0) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), MovementActivity.class);
                // Open the movement in display mode
                intent.putExtra("mode", 2);
                intent.putExtra("data", result.get(0));
                startActivity(intent);
            } else {
                Toast.makeText(getApplicationContext(),
                        "No current movement found.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // General fragment
    public static class TrailerGeneralFragment extends Fragment {
        /**
         * Root of the inflated layout; every view binding is made against it.
         */
        private View mRootView;
        private Activity mParentActivity;
        /**
         * The row that is displayed and diffed against. It is read from the intent on first
         * display and replaced by the server's row after loading defaults or saving; getChanges
         * returns null while it is null.
         */
        private RowTrailer mRowTrailerFragment;
        /**
         * Captured in onCreateView; this is the same intent object that the tasks later update
         * with a new "data" extra.
         */
        private Intent mIntent;
        /**
         * Column entries the user may not edit on the trailer table, applied in
         * setEditPermissions.
         */
        private List<TableRow> mPerms;

        // Use Butterknife to bind views
        @BindView(com.tms.android.mcleod2015.R.id.mainLayout) ViewGroup mViewGroup;

        /**
         * Each input view's tag holds the trailer column it shows, and display, diff and
         * permission code all look values up through getTag(), so every bound input needs a tag in
         * the layout.
         */
        @BindView(R.id.id) CustomEdit editId;

        @BindView(R.id.type) CustomThumbEdit editType;
        @BindView(R.id.typeThumb) ImageButton btnTypeThumb;

        @BindView(R.id.year) CustomEdit editYear;
        @BindView(R.id.make) CustomEdit editMake;
        @BindView(R.id.height) CustomEdit editHeight;
        @BindView(R.id.length) CustomEdit editLength;
        @BindView(R.id.width) CustomEdit editWidth;
        @BindView(R.id.volume) CustomEdit editVolume;
        @BindView(R.id.minTemp) CustomEdit editMinTemp;
        @BindView(R.id.maxTemp) CustomEdit editMaxTemp;

        @BindView(R.id.serialNumber) CustomEdit editSerialNumber;
        @BindView(R.id.licenseNo) CustomEdit editLicenseNumber;
        @BindView(R.id.licenseState) CustomEdit editLicenseState;
        @BindView(R.id.licenseExpiration) CustomDateEdit editLicenseExpiration;
        @BindView(R.id.owner) CustomEdit editOwner;
        @BindView(R.id.fleet) CustomThumbEdit editFleet;
        @BindView(R.id.serviceStatus) Spinner spinServiceStatus;
        @BindView(R.id.fleetThumb) ImageButton btnFleetThumb;

        @BindView(R.id.inServiceDate) CustomDateEdit editInServiceDate;
        @BindView(R.id.outOfServiceDate) CustomDateEdit editOutServiceDate;
        @BindView(R.id.inspectionDate) CustomDateEdit editLastInspection;

        @BindView(R.id.isEmpty) YesNoToggle isEmpty;
        @BindView(R.id.isNotEmpty) YesNoToggle isNotEmpty;

        /**
         * Set in onCreateView and released in onDestroy.
         */
        Unbinder unbinder;

        /**
         * Fetches the server's starting row for a new trailer, then shows it in edit state.
         */
        private class GetDefaultTrailerTask extends AsyncTask<Void, Void, Void> {
            private ProgressDialog mProgressDialog;

            @Override
            protected void onPreExecute() {
                // The dialog is modal during the request and is dismissed in onPostExecute.
                mProgressDialog = ProgressDialog.show(getActivity(), "", "Getting default trailer information...");
            }

            @Override
            protected Void doInBackground(Void... params) {
                List data;
                try {
                    Context context = getActivity().getApplicationContext();
                    HttpRequest request = TmsHttpRequest.get(context, "/trailers/new", null);
                    // Only a non-empty body with a status below 400 is parsed; anything else
                    // leaves mRowTrailerFragment null, and onPostExecute then reports failure.
                    if (!request.isBodyEmpty() && request.code() < 400) {
                        data = new TrailerParser(TrailerParser.TRAILER_DETAIL).parseDataSet(request.body());
                        if (data.size() > 0) {
                            mRowTrailerFragment = (RowTrailer) data.get(0);
                            // Also stored in the intent so that the activity's menu handlers read
                            // the same row.
                            getActivity().getIntent().putExtra("data", mRowTrailerFragment);
                        }
                    }
                } catch (Exception e) {
                    // Errors are logged here and reported to the user by the null check in
                    // onPostExecute.
                    Log.e(Util.getTag(), "Unable to get default trailer info", e);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                mProgressDialog.dismiss();
                if (mRowTrailerFragment != null) {
                    // setupDisplay must run before setupEdit: it fills the fields and the title
                    // from the new row, and then setupEdit enables the fields and trims the thumb
                    // fields down to their codes.
                    setupDisplay();
                    setupEdit();
                    // Create mode leaves the ID field editable, so focus starts there.
                    editId.requestFocus();
                } else {
                    ((TrailerActivity) getActivity()).showMessageToast("Could not get default trailer values.");
                }
            }
        }

        // Inflate our layout
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Not attached to the container, as required for a fragment's returned view.
            mRootView = inflater.inflate(R.layout.fragment_trailer_general, container, false);
            // Binding needs the inflated root, so it comes right after inflation and before any
            // bound field is used.
            unbinder = ButterKnife.bind(this, mRootView);

            // Read each time the view is created; setEditPermissions later walks this list.
            mPerms = ContextWrapper.META.getTableEditDenies("trailer");
            mParentActivity = getActivity();
            // Captured once; setupDisplay reads its "data" extra on first display.
            mIntent = mParentActivity.getIntent();

            // Link the 2 yes no toggles
            isEmpty.addCompanionToggle(isNotEmpty);
            // Each toggle is registered with the other in both directions.
            isNotEmpty.addCompanionToggle(isEmpty);

            // Set hidden fields
            LmeUtil.setFieldsHiddenByTable(mViewGroup, "trailer");

            // Sets up the field appearance and values
            if (MODE == 3) {
                // Search mode never loads a row, so getChanges returns null and cancelEdit does
                // nothing in this mode.
                setupSearch();
            } else if (MODE == 0) {
                // Load the default values for a new trailer
                new GetDefaultTrailerTask().execute();
            } else {
                // Any mode other than 3 or 0, including 1, starts in display state here; edit
                // state is entered later from the menu.
                setupDisplay();
            }

            return mRootView;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // The null check covers a fragment that is destroyed without its view ever having been
            // created.
            if (unbinder != null)
                unbinder.unbind();
        }

        // Sets up the fragment to the search mode
        private void setupSearch() {
            // Make all fields enabled
            setFieldsEnabled(true);

            // Set activity title
            mParentActivity.setTitle("Trailer Search");

            // Add filters to decimal number fields
            editYear.setFilters(TrailerActivity.sDecimalFilter);
            // No other mode in this class sets these filters.
            editHeight.setFilters(TrailerActivity.sDecimalFilter);
            editWidth.setFilters(TrailerActivity.sDecimalFilter);
            editVolume.setFilters(TrailerActivity.sDecimalFilter);
            editWidth.setFilters(TrailerActivity.sDecimalFilter);
            editLength.setFilters(TrailerActivity.sDecimalFilter);
            editMinTemp.setFilters(TrailerActivity.sDecimalFilter);
            editMaxTemp.setFilters(TrailerActivity.sDecimalFilter);

            // Add filters to date fields
            editLastInspection.setFilters(TrailerActivity.sDateFilter);
            // Date fields get their own filter instead of the decimal one.
            editInServiceDate.setFilters(TrailerActivity.sDateFilter);
            editOutServiceDate.setFilters(TrailerActivity.sDateFilter);
            editLicenseExpiration.setFilters(TrailerActivity.sDateFilter);

            // Put date fields into search mode
            editLastInspection.setSearchMode();
            // Only the four date fields are put into a search mode; the other fields are just
            // enabled.
            editInServiceDate.setSearchMode();
            editOutServiceDate.setSearchMode();
            editLicenseExpiration.setSearchMode();
        }

        // Method to set enabled or disabled elements using one boolean
        private void setFieldsEnabled(boolean enable) {
            // Custom fields use setEnabledMode while the spinner and the toggles use plain
            // setEnabled; every input field is covered except the two thumb buttons, so a new
            // field must be added here too.
            editId.setEnabledMode(enable);

            editType.setEnabledMode(enable);

            editYear.setEnabledMode(enable);
            editMake.setEnabledMode(enable);
            editHeight.setEnabledMode(enable);
            editLength.setEnabledMode(enable);
            editWidth.setEnabledMode(enable);
            editVolume.setEnabledMode(enable);
            editMinTemp.setEnabledMode(enable);
            editMaxTemp.setEnabledMode(enable);

            editSerialNumber.setEnabledMode(enable);
            editLicenseNumber.setEnabledMode(enable);
            editLicenseState.setEnabledMode(enable);
            editLicenseExpiration.setEnabledMode(enable);
            editOwner.setEnabledMode(enable);
            editFleet.setEnabledMode(enable);

            // The spinner takes plain setEnabled because it is a platform widget.
            spinServiceStatus.setEnabled(enable);

            editInServiceDate.setEnabledMode(enable);
            editOutServiceDate.setEnabledMode(enable);
            editLastInspection.setEnabledMode(enable);

            isEmpty.setEnabled(enable);
            isNotEmpty.setEnabled(enable);
        }

        // Sets up the fragment to the edit mode
        private void setupEdit() {

            // Set boolean in activity
            ((TrailerActivity) getActivity()).setEditMode(Boolean.TRUE);

            // Refresh the options menu
            ActivityCompat.invalidateOptionsMenu(getActivity());

            // Make all elements enabled
            setFieldsEnabled(Boolean.TRUE);

            // Set trailer id to display only
            if (MODE == 1) {
                // The ID is locked and the title set only when editing an existing trailer; in
                // create the ID stays editable and the title keeps what setupDisplay set.
                editId.setDisplayMode();
                mParentActivity.setTitle("Trailer " + mRowTrailerFragment.getId());
            }

            // Split thumb fields into their parts
            if (!Util.isEmptyString(editType.getText().toString())) {
                // Display shows "code : description", so keeping only the part before " : " leaves
                // the bare code for editing and diffing. For "A1 : first" the field becomes "A1",
                // and a value with no separator is kept whole.
                String[] tokens = editType.getText().toString().split(" : ");
                editType.setText(tokens[0]);
            }
            if (!Util.isEmptyString(editFleet.getText().toString())) {
                // Fleet is trimmed the same way; a display text of " : first" splits to an empty
                // first token, so the field is cleared.
                String[] tokens = editFleet.getText().toString().split(" : ");
                editFleet.setText(tokens[0]);
            }

            // Set permissions
            setEditPermissions();
        }

        // Sets the edit permissions on all of the fields
        private void setEditPermissions() {
            // Runs after setFieldsEnabled(true), so these denials override it. Each denied item is
            // matched against field tags: a matching text field goes to display mode, while the
            // spinner or the pair of toggles is disabled. An item that matches no tag is ignored.
            for (TableRow perm : mPerms) {
                // Both toggles are disabled together because they are registered as companions of
                // each other.
                if (perm.getString("item").equals(isEmpty.getTag().toString())) {
                    isEmpty.setEnabled(false);
                    isNotEmpty.setEnabled(false);
                } else if (perm.getString("item").equals(editMake.getTag().toString())) {
                    editMake.setDisplayMode();
                } else if (perm.getString("item").equals(editYear.getTag().toString())) {
                    editYear.setDisplayMode();
                } else if (perm.getString("item").equals(editType.getTag().toString())) {
                    editType.setDisplayMode();
                } else if (perm.getString("item").equals(editHeight.getTag().toString())) {
                    editHeight.setDisplayMode();
                } else if (perm.getString("item").equals(editWidth.getTag().toString())) {
                    editWidth.setDisplayMode();
                } else if (perm.getString("item").equals(editVolume.getTag().toString())) {
                    editVolume.setDisplayMode();
                } else if (perm.getString("item").equals(editMinTemp.getTag().toString())) {
                    editMinTemp.setDisplayMode();
                } else if (perm.getString("item").equals(editMaxTemp.getTag().toString())) {
                    editMaxTemp.setDisplayMode();
                } else if (perm.getString("item").equals(editSerialNumber.getTag().toString())) {
                    editSerialNumber.setDisplayMode();
                } else if (perm.getString("item").equals(editOwner.getTag().toString())) {
                    editOwner.setDisplayMode();
                } else if (perm.getString("item").equals(editFleet.getTag().toString())) {
                    editFleet.setDisplayMode();
                } else if (perm.getString("item").equals(spinServiceStatus.getTag().toString())) {
                    spinServiceStatus.setEnabled(false);
                } else if (perm.getString("item").equals(editInServiceDate.getTag().toString())) {
                    editInServiceDate.setDisplayMode();
                } else if (perm.getString("item").equals(editOutServiceDate.getTag().toString())) {
                    editOutServiceDate.setDisplayMode();
                } else if (perm.getString("item").equals(editLastInspection.getTag().toString())) {
                    editLastInspection.setDisplayMode();
                } else if (perm.getString("item").equals(editLength.getTag().toString())) {
                    editLength.setDisplayMode();
                } else if (perm.getString("item").equals(editLicenseNumber.getTag().toString())) {
                    editLicenseNumber.setDisplayMode();
                } else if (perm.getString("item").equals(editLicenseState.getTag().toString())) {
                    editLicenseState.setDisplayMode();
                } else if (perm.getString("item").equals(editLicenseExpiration.getTag().toString())) {
                    editLicenseExpiration.setDisplayMode();
                }
            }
        }

        // Sets up the fragment to the display mode
        private void setupDisplay() {
            // Set the boolean in the parent activity
            ((TrailerActivity) getActivity()).setEditMode(false);

            // Refresh the options menu
            ActivityCompat.invalidateOptionsMenu(getActivity());

            // Make enabled elements disabled
            setFieldsEnabled(false);

            // Get the trailer from the intent for display
            if (mRowTrailerFragment == null) {
                // The intent is read only when no row is held yet, so a row already replaced by a
                // task is kept.
                mRowTrailerFragment = (RowTrailer) mIntent.getSerializableExtra("data");
            }

            // Set activity title
            mParentActivity.setTitle("Trailer " + mRowTrailerFragment.getId());

            // Fill in textViews
            editId.setText(mRowTrailerFragment.getId());

            // Type reads "code : description", with " : " added after the code only when a code
            // exists. Code "A1" with description "first" gives "A1 : first", and with no code it
            // gives just "first".
            StringBuilder sb = new StringBuilder();
            if (!Util.isEmptyString(mRowTrailerFragment.getString(editType.getTag().toString()))) {
                sb.append(mRowTrailerFragment.getString(editType.getTag().toString()));
                sb.append(" : ");
            }
            if (!Util.isEmptyString(mRowTrailerFragment.getString("__trailerTypeDescr"))) {
                sb.append(mRowTrailerFragment.getString("__trailerTypeDescr"));
            }
            editType.setText(sb.toString());

            // Fleet puts " : " before the description instead. With no code and description
            // "first" the text is " : first", and with a code but no description it is just the
            // code.
            sb = new StringBuilder();
            if (!Util.isEmptyString(mRowTrailerFragment.getString(editFleet.getTag().toString()))) {
                sb.append(mRowTrailerFragment.getString(editFleet.getTag().toString()));
            }
            if (!Util.isEmptyString(mRowTrailerFragment.getString("__fleetDescr"))) {
                sb.append(" : ");
                sb.append(mRowTrailerFragment.getString("__fleetDescr"));
            }
            editFleet.setText(sb.toString());

            // The remaining text fields are copied straight from the row column named by each
            // view's tag.
            editMake.setText(mRowTrailerFragment.getString(editMake.getTag().toString()));
            editYear.setText(mRowTrailerFragment.getString(editYear.getTag().toString()));
            editHeight.setText(mRowTrailerFragment.getString(editHeight.getTag().toString()));
            editLength.setText(mRowTrailerFragment.getString(editLength.getTag().toString()));
            editWidth.setText(mRowTrailerFragment.getString(editWidth.getTag().toString()));
            editVolume.setText(mRowTrailerFragment.getString(editVolume.getTag().toString()));
            editMinTemp.setText(mRowTrailerFragment.getString(editMinTemp.getTag().toString()));
            editMaxTemp.setText(mRowTrailerFragment.getString(editMaxTemp.getTag().toString()));
            editSerialNumber.setText(mRowTrailerFragment.getString(editSerialNumber.getTag().toString()));
            editLicenseNumber.setText(mRowTrailerFragment.getString(editLicenseNumber.getTag().toString()));
            editLicenseState.setText(mRowTrailerFragment.getString(editLicenseState.getTag().toString()));
            // Date fields move Date values through getDate and setDate rather than text.
            editLicenseExpiration.setDate(mRowTrailerFragment.getDate(editLicenseExpiration.getTag().toString()));
            editOwner.setText(mRowTrailerFragment.getString(editOwner.getTag().toString()));
            editInServiceDate.setDate(mRowTrailerFragment.getDate(editInServiceDate.getTag().toString()));
            editOutServiceDate.setDate(mRowTrailerFragment.getDate(editOutServiceDate.getTag().toString()));
            editLastInspection.setDate(mRowTrailerFragment.getDate(editLastInspection.getTag().toString()));
            // Load the value of isEmpty field
            isEmpty.setChecked(mRowTrailerFragment.getBoolean(isEmpty.getTag().toString()));
            // The position comes from Util.getSpinnerFirstCharPosition for the stored status;
            // getChanges likewise compares and sends only first characters for this field.
            spinServiceStatus.setSelection(Util.getSpinnerFirstCharPosition(
                    spinServiceStatus, mRowTrailerFragment.getString(spinServiceStatus.getTag().toString())));
        }

        // Perform a search of the trailer table
        private void performSearch() {
            // Get the map with all search values
            @SuppressWarnings("unchecked")
            HashMap<String, String> searchMap =
                    RowTrailer.buildSearchXml(LmeUtil.getSearchValuesAsMap(mViewGroup));

            // Log all values
            for (String key : searchMap.keySet()) {
                // Logged at debug level only; the map itself is sent unchanged.
                Log.d(Util.getTag(getActivity().getApplicationContext()), key + ": " + searchMap.get(key));
            }

            // Show the search results
            Intent intent = new Intent();
            intent.setClass(getActivity().getApplicationContext(), TrailerSearchActivity.class);
            // HashMap is Serializable, so the whole map can travel as the "params" extra.
            intent.putExtra("params", searchMap);
            startActivity(intent);
        }

        // Cancel the update
        private void cancelEdit() {
            // getChanges is null only when no row is loaded, such as a create whose defaults
            // failed to load; in that case create closes the activity and other modes do nothing.
            if (getChanges() == null) {
                if (MODE == 0) {
                    getActivity().finish();
                }
                return;
            }

            // With no changes, edit returns straight to display and create closes the activity; in
            // display and search modes nothing happens.
            if (!((boolean) getChanges().get("hasChanged"))) {
                if (MODE == 1) {
                    // setupDisplay does not read MODE, so it does not matter that MODE changes
                    // afterwards.
                    setupDisplay();
                    MODE = 2;
                } else if (MODE == 0) {
                    // Close the activity
                    getActivity().finish();
                }
            } else {
                // With changes present, the user must confirm before the edits are thrown away.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.McLeod_Dialogs);
                builder.setMessage(getResources().getString(R.string.cancel_message));
                // Discard leaves edit for display or closes a create; the negative button only
                // closes the dialog, and the edits stay in place.
                builder.setCancelable(true)
                        .setPositiveButton(getResources().getString(R.string.menu_discard),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // go back to display mode
                                        if (MODE == 1) {
                                            // Here MODE changes first, which is equivalent because
                                            // setupDisplay does not read it.
                                            MODE = 2;
                                            setupDisplay();
                                        } else if (MODE == 0) {
                                            // Close the activity
                                            getActivity().finish();
                                        }
                                    }
                                })
                        .setNegativeButton(getResources().getString(R.string.menu_cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // just exit the dialog
                                        dialog.dismiss();
                                    }
                                });
                builder.show();
            }
        }

        // Returns the update xml with all changed values and whether anything changed
        @SuppressWarnings("ConstantConditions")
        private HashMap<String, Object> getChanges() {
            // Returns null without a loaded row, otherwise "hasChanged" (Boolean) and "xml" (String). For a trailer with ID "T1"
            // the XML starts as <trailer id="T1" , each changed field appends its part, and the
            // element closes with />.
            if (mRowTrailerFragment == null) {
                // Search mode and a create whose defaults failed end here.
                return null;
            }
            HashMap<String, Object> map = new HashMap<>();

            // Everything is written into one self-closing trailer element.
            StringBuilder xml = new StringBuilder("<trailer ");
            // An existing trailer is keyed by its stored ID; for a new trailer with an empty ID,
            // the ID field is written like any other edited field.
            if (!Util.isEmptyString(mRowTrailerFragment.getId())) {
                xml.append("id=\"");
                xml.append(mRowTrailerFragment.getId());
                xml.append("\" ");
            } else {
                XmlHelper.getEditTextXmlForUpdate(xml, editId);
            }

            // The ID written above does not count as a change; only the comparisons below set this
            // flag.
            boolean hasChanged = false;

            // Each field's current value is compared with its stored column value through
            // Util.hasChanged, and only changed fields are appended, by the XmlHelper writer that
            // matches the view type: text, thumb, date or yes/no.
            if (Util.hasChanged(mRowTrailerFragment.getString(editMake.getTag().toString()),
                    editMake.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editMake);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowTrailerFragment.getString(editYear.getTag().toString()),
                    editYear.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editYear);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowTrailerFragment.getString(editType.getTag().toString()),
                    editType.getText().toString())) {
                // Type is compared as the bare code that setupEdit leaves in the field, against
                // the stored code.
                XmlHelper.getThumbEditXmlForUpdate(xml, editType);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowTrailerFragment.getString(editHeight.getTag().toString()),
                    editHeight.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editHeight);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowTrailerFragment.getString(editWidth.getTag().toString()),
                    editWidth.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editWidth);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowTrailerFragment.getString(editVolume.getTag().toString()),
                    editVolume.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editVolume);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowTrailerFragment.getString(editMinTemp.getTag().toString()),
                    editMinTemp.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editMinTemp);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowTrailerFragment.getString(editMaxTemp.getTag().toString()),
                    editMaxTemp.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editMaxTemp);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowTrailerFragment.getString(editSerialNumber.getTag().toString()),
                    editSerialNumber.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editSerialNumber);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowTrailerFragment.getString(editOwner.getTag().toString()),
                    editOwner.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editOwner);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowTrailerFragment.getString(editFleet.getTag().toString()),
                    editFleet.getText().toString())) {
                XmlHelper.getThumbEditXmlForUpdate(xml, editFleet);
                hasChanged = true;
            }

            // Date fields compare Date values instead of text.
            if (Util.hasChanged(mRowTrailerFragment.getDate(editInServiceDate.getTag().toString()),
                    editInServiceDate.getDate())) {
                XmlHelper.getDateEditXmlForUpdate(xml, editInServiceDate);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowTrailerFragment.getDate(editOutServiceDate.getTag().toString()),
                    editOutServiceDate.getDate())) {
                XmlHelper.getDateEditXmlForUpdate(xml, editOutServiceDate);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowTrailerFragment.getDate(editLastInspection.getTag().toString()),
                    editLastInspection.getDate())) {
                XmlHelper.getDateEditXmlForUpdate(xml, editLastInspection);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowTrailerFragment.getString(editLength.getTag().toString()),
                    editLength.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editLength);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowTrailerFragment.getString(editLicenseNumber.getTag().toString()),
                    editLicenseNumber.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editLicenseNumber);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowTrailerFragment.getString(editLicenseState.getTag().toString()),
                    editLicenseState.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(xml, editLicenseState);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowTrailerFragment.getDate(editLicenseExpiration.getTag().toString()),
                    editLicenseExpiration.getDate())) {
                XmlHelper.getDateEditXmlForUpdate(xml, editLicenseExpiration);
                hasChanged = true;
            }

            // The stored Boolean is unboxed before it is compared with the toggle; only isEmpty is
            // compared and written, and its companion never is.
            if (Util.hasChanged(mRowTrailerFragment.getBoolean(isEmpty.getTag().toString()).booleanValue(),
                    isEmpty.isChecked())) {
                XmlHelper.getBooleanYesNoToggleXmlForUpdate(xml, isEmpty);
                hasChanged = true;
            }

            // Get strings as the saved values as well as current values
            String origVal = mRowTrailerFragment.getString(spinServiceStatus.getTag().toString());
            // Only the first character of the status is compared and sent. A stored "X" with a
            // selection starting with "X" counts as unchanged, and a selection starting with "Y"
            // sends "Y". When the stored value is empty, a non-empty selection sends its first character.
            String newVal = spinServiceStatus.getSelectedItem().toString();

            // The selection is empty and differs from the saved value
            if (newVal.isEmpty() && Util.hasChanged(origVal, newVal)) {
                // An empty selection is written as an empty attribute when Util.hasChanged reports
                // that it differs from the saved value.
                xml.append(spinServiceStatus.getTag().toString()).append("=\"").append(XmlHelper.protectSpecialCharacters(newVal)).append("\" ");
                hasChanged = true;
            } else if (!newVal.isEmpty() && (origVal.isEmpty() || Util.hasChanged(origVal.charAt(0), newVal.charAt(0)))) {
                // The user changed the saved value, only its first character is sent
                newVal = String.valueOf(newVal.charAt(0));
                xml.append(spinServiceStatus.getTag().toString()).append("=\"").append(XmlHelper.protectSpecialCharacters(newVal)).append("\" ");
                hasChanged = true;
            }

            // The element is closed even when nothing changed, so callers must check hasChanged
            // before sending.
            xml.append("/>");

            // Put the has changed and xml string into the map
            map.put("hasChanged", hasChanged);
            map.put("xml", xml.toString());

            return map;
        }

        // Sends an xml update to the server
        private void sendUpdateRequest() {
            // Check that there is a selected option
            if (spinServiceStatus.getSelectedItemPosition() == 0){
                ((TrailerActivity) getActivity()).showMessageToast("You must select a valid service status.");
                // Position 0 counts as no status chosen, so saving stops here before any XML is
                // built.
                return;
            }

            // Fill the hashmap
            HashMap<String, Object> map = getChanges();
            if (map == null) {
                // There is no loaded row, so there is nothing to diff or send.
                return;
            }
            boolean hasChanged = (boolean) map.get("hasChanged");
            String xml = (String) map.get("xml");

            if (!hasChanged) {
                ((TrailerActivity) getActivity()).showMessageToast("No values have changed.");
                // With nothing changed the form goes back to display without a request; edit
                // becomes mode 2, but a create keeps MODE at 0.
                setupDisplay();
                if (MODE == 1) {
                    MODE = 2;
                }
                return;
            }
            SendUpdateTrailerTask task = new SendUpdateTrailerTask();
            // The XML is passed as the task's only parameter.
            task.execute(xml);
        }


        // Async task to create or update the trailer
        private class SendUpdateTrailerTask extends AsyncTask<String, Void, Void> {
            private ProgressDialog mProgressDialog;
            /**
             * Starts empty and holds either the server's error body or the requery message.
             */
            private String mMessage = "";
            /**
             * Defaults to false and becomes true only after a successful response is parsed;
             * onPostExecute branches on it.
             */
            private boolean mUpdateSuccess;

            @Override
            protected void onPreExecute() {
                mProgressDialog = ProgressDialog.show(getActivity(), "", "Updating trailer...");
            }

            @SuppressWarnings("ConstantConditions")
            @Override
            protected Void doInBackground(String... params) {

                HttpRequest request;
                try {
                    Context context = getActivity().getApplicationContext();

                    // MODE is read on the background thread. Create sends the XML alone to the
                    // create path, while edit sends it to the update path with
                    // includeComments=true as a query parameter.
                    if (MODE == 0) {
                        request = TmsHttpRequest.put(context, "/trailers/create", params[0]);
                    } else {
                        HashMap<String, String> queryParams = new HashMap<>();
                        queryParams.put("includeComments", "true");
                        request = TmsHttpRequest.put(context,
                                "/trailers/update", queryParams, params[0]);
                    }

                    // Check if there was no response
                    if (request.isBodyEmpty()) {
                        mUpdateSuccess = false;
                        // Throwing jumps to the catch block, which replaces any message with the
                        // requery text.
                        throw new Exception("Trailer data could not be received from the server.");
                    }

                    if (request.code() < 400) {
                        List data = new TrailerParser(TrailerParser.TRAILER_DETAIL).parseDataSet(request.body());
                        if (data.size() > 0) {
                            // The returned row becomes both the fragment's row and the intent's
                            // "data", so setupDisplay and the menu actions show the saved values.
                            mRowTrailerFragment = (RowTrailer) data.get(0);
                            getActivity().getIntent().putExtra("data", mRowTrailerFragment);
                        }
                        // Counts as success even if the parsed list is empty, in which case the
                        // previous row stays in place.
                        mUpdateSuccess = true;
                    } else {
                        mUpdateSuccess = false;
                        // The error body is kept and cleaned by TmsHttpRequest.cleanErrorResponse
                        // before it is shown.
                        mMessage = request.body();
                    }
                } catch (Exception e) {
                    // A parse failure lands here before mUpdateSuccess is set true, so it stays
                    // false and onPostExecute shows this message.
                    Log.e(Util.getTag(getActivity().getApplicationContext()), "Unable to create, update or reload trailer data", e);
                    mMessage = "Unable to reload trailer data. Please requery the trailer manually.";
                }

                return null;
            }

            // Set display mode, hide progress dialog and show a message
            @Override
            protected void onPostExecute(Void result) {
                // Dismissed first so that every outcome clears the dialog.
                mProgressDialog.dismiss();

                if (mUpdateSuccess) {
                    // setupDisplay runs before MODE changes, so the create check below still sees
                    // 0 and shows the added toast.
                    setupDisplay();
                    if (MODE == 0) {
                        Toast.makeText(getActivity(),
                                "Trailer added successfully.", Toast.LENGTH_SHORT).show();
                    }
                    // Create and edit both end in display mode after a successful save.
                    MODE = 2;
                } else {
                    // On failure the fields stay in edit state with MODE unchanged, so the user
                    // can correct them and send again.
                    Toast.makeText(getActivity(),
                            TmsHttpRequest.cleanErrorResponse(mMessage), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
