/*
 * Shows the current user's profile in a view pager with a general tab. A load preference tab is
 * added only for a driver who may change load choices. The activity owns the options menu and a
 * static MODE: value 1 shows the edit items and value 2 the view items. The Edit, Cancel and Send
 * items call into the fragments through static references to them. Sending compares fields with
 * the stored user and driver rows, builds XML from the changed parts, and PUTs it to /users/update
 * on a background task. Lane exclusions are edited in a separate activity, and its result is
 * merged into lists held by the load tab.
 */
package com.tms.android.general;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.adapters.ItemListAdapter;
import com.tms.android.adapters.ViewPagerAdapter;
import com.tms.android.drivers.RequestTimeOffActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.FirebaseUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;
import com.tms.android.mcleod2015.R;
import com.tms.android.models.RowDispatchControl;
import com.tms.android.models.RowDriver;
import com.tms.android.models.RowDriverLane;
import com.tms.android.models.RowMetaData;
import com.tms.android.models.RowUsers;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.UserParser;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.DividerItemDecoration;
import com.tms.android.views.EmailEdit;
import com.tms.android.views.PhoneNumberEdit;
import com.tms.android.views.YesNoToggle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EditProfileActivity extends LmeActivity {

    /**
     * Functional area passed to setContentView and handed on to the load preference fragment.
     */
    public String functionalArea = "M";
    private ViewPagerAdapter mViewPagerAdapter;
    public RowDriver mRowDriver;
    public RowUsers eRowUsers;
    /**
     * Static, so the nested fragments read and set it through changeMode without a reference to
     * this activity. Only value 1 is treated as edit by the menu.
     */
    static int MODE;
    /**
     * Decided in onCreate by checkLoadPermissions. When it is false, no load preference fragment
     * is created, so code that touches mLoadPreferenceFragment checks this first.
     */
    public static boolean loadPermissions;

    @BindView(R.id.view_pager)
    ViewPager mViewPager;

    /**
     * Static, so changeMode and the fragments can reach each other. Both are replaced each time
     * setupViewPager runs.
     */
    private static ProfileGeneralFragment mProfileGeneralFragment;
    private static LoadPreferenceFragment mLoadPreferenceFragment;

    //**Util
    private FirebaseUtil fireUtil;
    /**
     * Whether the metadata grants the toolbar update action. When it is false, the Edit menu item
     * is hidden.
     */
    private boolean mIsAllowedToUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.tms.android.R.layout.activity_view_pager, true, functionalArea);
        // Must run after setContentView, so that mViewPager can be found in the inflated layout.
        ButterKnife.bind(this);

        fireUtil = new FirebaseUtil(EditProfileActivity.this);

        // Read before checkLoadPermissions, which needs this row's web user type.
        eRowUsers = RowUsers.getCurrentUser();

        boolean isAllowed = false;

        // The metadata may be null. In that case there is no driver row and updating is not
        // allowed.
        RowMetaData meta = ContextWrapper.getMeta(EditProfileActivity.this, false);
        if (meta != null) {
            mRowDriver = (RowDriver) meta.getChildRow("driver");
        }

        if (meta != null) {
            isAllowed = meta.isAllowed("com.tms.client.loadmaster.general.EntryLMEUser", "toolbar:updateAction");
        }

        mIsAllowedToUpdate = isAllowed;

        // Mode from the launching intent. It defaults to 2, view mode, when the extra is absent.
        MODE = getIntent().getIntExtra("mode", 2);

        // Must run before setupViewPager, because that method reads loadPermissions to decide
        // whether to add the second tab.
        checkLoadPermissions();

        //**Tabs and View Pager using Butterknife
        setupViewPager(mViewPager);
        mTabLayout.setupWithViewPager(mViewPager);

    }


    /**
     * Creates new fragments and a new adapter. The general tab is always first, and the load tab
     * is added second only when loadPermissions is set.
     */
    private void setupViewPager(ViewPager viewPager) {
        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        mProfileGeneralFragment = new ProfileGeneralFragment();
        mViewPagerAdapter.addFragment(mProfileGeneralFragment, getString(com.tms.android.R.string.activity_general_general_title));

        if(loadPermissions) {
            mLoadPreferenceFragment = new LoadPreferenceFragment();
            mLoadPreferenceFragment.setFunctionalArea(functionalArea);
            mViewPagerAdapter.addFragment(mLoadPreferenceFragment, getString(com.tms.android.R.string.load_preference));
        }

        viewPager.setAdapter(mViewPagerAdapter);
    }



    /**
     * Grants the load tab only when three things hold: the user type is D, dispatch control allows
     * driver modification, and the driver row has driver choice enabled. A missing dispatch
     * control row or driver row counts as false. For example, a type D user with modification
     * allowed but no driver row gets false.
     */
    public void checkLoadPermissions() {
        String driverType = eRowUsers.getWebUserType();

        TableRow dispatchcontrol = RowDispatchControl.getInstance();
        boolean isModificationAllowed = false;
        boolean isDriverChoiceEnabled = false;


        if(dispatchcontrol != null){
            isModificationAllowed = dispatchcontrol.getBoolean("allow_driver_modification", false);

        }

        if(mRowDriver != null){
            isDriverChoiceEnabled = mRowDriver.getBoolean("__isDriverChoiceEnabled", false);
        }

        // equals is called on driverType, so the current user's web user type must not be null
        // here.
        loadPermissions = driverType.equals("D") && isModificationAllowed && isDriverChoiceEnabled;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The ProfileCancel event is fired after the default back handling has run.
        fireUtil.fireEvent("ProfileCancel");
    }

    /**
     * The fragments reach this by casting getActivity(), so they must be attached to this
     * activity.
     */
    public void showMessageToast(String message) {
        Toast.makeText(EditProfileActivity.this, message, Toast.LENGTH_LONG).show();
    }

    //**Switches the general tab between view mode (2) and edit mode.
    private static void changeMode(int mode) {
        // MODE is set before the refresh, so setupDisplay and the menu rebuild both see the new
        // value.
        MODE = mode;

        // Mode 2 reloads the stored values, discarding any typed edits. Any other mode only
        // enables the fields and keeps their text.
        if (MODE == 2) {
            mProfileGeneralFragment.setupDisplay();
        } else {
            mProfileGeneralFragment.setFieldsEnabled(true);
        }
        // Rebuilds the options menu, so onCreateOptionsMenu hides or shows items for the new mode.
        ActivityCompat.invalidateOptionsMenu(mProfileGeneralFragment.getActivity());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(com.tms.android.R.menu.edit_profile, menu);

        // Only mode 1 counts as edit here. Mode 0 gets the view-mode set of items.
        boolean isEdit = (EditProfileActivity.MODE == 1);


        // All items are inflated first and then hidden as needed. In view mode, Edit shows when
        // updating is allowed, time off shows when permitted, and change password always shows. In
        // edit mode, only Cancel and Send show.
        for (int ii = 0; ii < menu.size(); ii++) {
            switch (menu.getItem(ii).getItemId()) {
                case com.tms.android.R.id.menu_edit:
                    if (isEdit || !mIsAllowedToUpdate) {
                        menu.getItem(ii).setVisible(false);
                    }
                    break;

                case com.tms.android.R.id.menu_cancel:
                    if (!isEdit) {
                        menu.getItem(ii).setVisible(false);
                    }
                    break;

                case com.tms.android.R.id.menu_send:
                    if (!isEdit) {
                        menu.getItem(ii).setVisible(false);
                    }
                    break;

                case com.tms.android.R.id.request_time_off:
                    if (!Util.canShowDriverRequestTimeOff(this) || isEdit) {
                        menu.getItem(ii).setVisible(false);
                    }
                    break;

                case com.tms.android.R.id.change_password:
                    if (isEdit) {
                        menu.getItem(ii).setVisible(false);
                    }
                    break;
            }
        }

        // Returning true lets the menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case com.tms.android.R.id.menu_edit:
                fireUtil.fireEvent("ProfileEdit");
                // The general tab switches first, and the load tab follows only when it exists.
                changeMode(1);
                if(loadPermissions) {
                    mLoadPreferenceFragment.changeEditMode(1);
                }
                break;

            case com.tms.android.R.id.menu_cancel:
                // Cancel may ask for confirmation before it returns to view mode (see cancelEdit).
                mProfileGeneralFragment.cancelEdit();
                break;

            case com.tms.android.R.id.menu_send:
                // With the load tab present, one send covers the profile, load preferences and
                // lanes together. Otherwise only the profile fields are sent.
                if(loadPermissions){
                    mProfileGeneralFragment.checkAllChanges();
                }else{
                    mProfileGeneralFragment.sendProfileUpdateRequest();
                }
                break;

            case com.tms.android.R.id.request_time_off:
                fireUtil.fireEvent("ProfileRequestTimeOff");
                startActivity(new Intent(EditProfileActivity.this, RequestTimeOffActivity.class));
                break;

            case com.tms.android.R.id.change_password:
                fireUtil.fireEvent("ProfileChangePassword");
                startActivity(new Intent(getApplicationContext(), ChangePasswordActivity.class));
                break;

            default:
                break;
        }

        // Every item, including the ones handled above, also goes on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows and edits the user's name, company, email, phone and two day-count fields. Display and
     * XML building look up each value by the field's view tag, while checkProfilechanges uses
     * fixed column names. The activity switches the fields between enabled and disabled, and sends
     * the result either alone or inside the combined update from the load tab.
     */
    public static class ProfileGeneralFragment extends Fragment {

        @BindView(com.tms.android.R.id.name)
        CustomEdit editName;
        @BindView(com.tms.android.R.id.companyName)
        CustomEdit editCompany;
        @BindView(R.id.emailAddress)
        EmailEdit editEmail;
        @BindView(com.tms.android.R.id.phone)
        PhoneNumberEdit editPhone;
        @BindView(com.tms.android.R.id.defaultSearch)
        CustomEdit editSearchDays;
        @BindView(com.tms.android.R.id.deliveredLoadDay)
        CustomEdit editDeliveredDays;

        /**
         * Set in onCreateView and released in onDestroy.
         */
        Unbinder unbinder;
        private View mRootView;
        private Activity mParentActivity;

        /**
         * The stored user row that fields are filled from and compared with. It is taken from the
         * current user when the view is created.
         */
        public RowUsers mRowUsers;
        public EditProfileActivity mHelper;

        /**
         * Results of the last comparison made by checkAllChanges.
         */
        public boolean laneExclusion;
        public boolean loadPref;
        public boolean profile;

        /**
         * Closing tag appended after getXmlProfileOnly when only the profile is sent.
         */
        public String xmlCloseProfile = " </users>";

        private FirebaseUtil fireUtil;

        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container,
                                 Bundle savedInstanceState) {

            mRootView = inflater.inflate(com.tms.android.R.layout.activity_edit_profile, container, false);
            unbinder = ButterKnife.bind(this, mRootView);

            // A new FirebaseUtil is made for each view creation, and the tab event fires every
            // time the view is built.
            fireUtil = new FirebaseUtil(requireContext());
            fireUtil.fireEvent("ProfileGeneralTab");

            mParentActivity = getActivity();

            // Re-read on every view creation, so the display reflects the latest stored user.
            mRowUsers = RowUsers.getCurrentUser();

            mHelper = new EditProfileActivity();

            // Fields start filled and disabled. The activity enables them later through
            // changeMode.
            setupDisplay();
            return mRootView;
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // The null check covers a fragment that is destroyed before onCreateView bound its
            // views.
            if (unbinder != null) {
                unbinder.unbind();
            }
        }

        /**
         * Refills every field from the stored user row, disables them, and sets the activity title
         * to the user id. It runs on creation, when leaving edit mode, and after a discard, so it
         * throws away unsent edits.
         */
        private void setupDisplay() {

            //**Do nothing while the fragment is not attached.
            if (!isAdded())
                return;
            // Fields are disabled before they are filled, so a refresh always ends in the view
            // state.
            setFieldsEnabled(false);

            // Falls back to the current user when the row has not been set yet.
            if (mRowUsers == null)
                mRowUsers = RowUsers.getCurrentUser();

            mParentActivity.setTitle("User: " + mRowUsers.getId());

            // Each tag holds the user row column for its field, so every bound field needs a tag.
            editName.setText(mRowUsers.getString(editName.getTag().toString()));
            editCompany.setText(mRowUsers.getString(editCompany.getTag().toString()));
            editEmail.setText(mRowUsers.getString(editEmail.getTag().toString()));
            editPhone.setText(mRowUsers.getString(editPhone.getTag().toString()));

            editSearchDays.setText(mRowUsers.getString(editSearchDays.getTag().toString()));
            editDeliveredDays.setText(mRowUsers.getString(editDeliveredDays.getTag().toString()));
        }

        //**Enables or disables the profile fields; the company name always stays disabled.
        private void setFieldsEnabled(boolean enabled) {


            // Each field is null-checked, so this can run before binding or after unbind. The
            // company field is always disabled, whatever enabled is.
            if (this.editCompany != null) {
                this.editCompany.setEnabledMode(false);
            }

            if (this.editName != null) {
                this.editName.setEnabledMode(enabled);
            }

            if (this.editEmail != null) {
                this.editEmail.setEnabledMode(enabled);
            }

            if (this.editPhone != null) {
                this.editPhone.setEnabledMode(enabled);
            }

            if (this.editSearchDays != null) {
                this.editSearchDays.setEnabledMode(enabled);
            }

            if (this.editDeliveredDays != null) {
                this.editDeliveredDays.setEnabledMode(enabled);
            }
        }


        //**This function will handle the menu item click for cancel
        private void cancelEdit() {
            // With no differences, both tabs return to view mode at once. Otherwise a dialog asks
            // before discarding the edits.
            fireUtil.fireEvent("ProfileCancel");
            if (!checkProfilechanges()) {

                // changeMode(2) also refills the fields through setupDisplay on the static general
                // fragment.
                changeMode(2);
                if (loadPermissions) {
                    mLoadPreferenceFragment.changeEditMode(2);
                }
            } else {

                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(getActivity(), com.tms.android.R.style.McLeod_Dialogs);

                builder.setMessage(getResources().getString(com.tms.android.R.string.cancel_message));
                builder.setCancelable(true);

                // Discard returns both tabs to view mode, and the extra setupDisplay refills this
                // fragment's fields from the stored row.
                builder.setPositiveButton(getResources().getString(com.tms.android.R.string.menu_discard), (dialog, id) -> {
                    changeMode(2);
                    if (loadPermissions) {
                        mLoadPreferenceFragment.changeEditMode(2);
                    }
                    setupDisplay();
                });

                // Choosing to keep editing leaves the mode and the typed values untouched.
                builder.setNegativeButton(getResources().getString(com.tms.android.R.string.menu_cancel), (dialog, id) -> dialog.dismiss());

                builder.show();

            }
        }


        /**
         * Returns true when any of the six fields differs from its stored column, including
         * company, whose field is always disabled. Util.hasChanged makes each comparison. Rows are
         * read by fixed column names rather than by tags.
         */
        private boolean checkProfilechanges() {
            if (Util.hasChanged(mRowUsers.getString("company_name"), editCompany.getText().toString())
                    || Util.hasChanged(mRowUsers.getString("name"), editName.getText().toString())
                    || Util.hasChanged(mRowUsers.getString("email_address"), editEmail.getText().toString())
                    || Util.hasChanged(mRowUsers.getString("phone"), editPhone.getText().toString())
                    || Util.hasChanged(mRowUsers.getString("default_search"), editSearchDays.getText().toString())
                    || Util.hasChanged(mRowUsers.getString("delivered_load_day"), editDeliveredDays.getText().toString())) {
                return true;
            } else {
                return false;
            }
        }

        //**Builds the opening users tag with only the changed profile fields.
        private String getXmlProfileOnly() {
            // Produces an opening tag such as <users id="42" followed by whatever XmlHelper
            // appends for each changed field. The closing tag is left to the caller, so driver and
            // lane XML can be nested inside. When nothing changed, only the id is written.
            StringBuilder sb = new StringBuilder("<users ");
            sb.append("id");
            sb.append("=\"");
            sb.append(mRowUsers.getId());
            sb.append("\" ");

            // Company is not checked here, so it is not sent even if its text differs.
            if (Util.hasChanged(mRowUsers.getString(editName.getTag().toString()), editName.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(sb, editName);
            }

            if (Util.hasChanged(mRowUsers.getString(editEmail.getTag().toString()), editEmail.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(sb, editEmail);
            }

            if (Util.hasChanged(mRowUsers.getString(editPhone.getTag().toString()), editPhone.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(sb, editPhone);
            }

            if (Util.hasChanged(mRowUsers.getString(editSearchDays.getTag().toString()), editSearchDays.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(sb, editSearchDays);
            }

            if (Util.hasChanged(mRowUsers.getString(editDeliveredDays.getTag().toString()), editDeliveredDays.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(sb, editDeliveredDays);
            }


            // Only the opening tag is closed here. Callers append </users> themselves, either
            // directly or after the driver element.
            sb.append(">");

            return sb.toString();

        }

        //**Sends the profile changes to the server, or resets the display when nothing has changed.
        private void sendProfileUpdateRequest() {
            // With nothing changed, the fields are reset and no request is made.
            if (!checkProfilechanges()) {
                ((EditProfileActivity) getActivity()).showMessageToast("No values have changed.");
                setupDisplay();
                return;
            }

            // The XML is built once for the log and again for sending.
            Log.d("getChanges XML", getXmlProfileOnly());

            // Joins the opening tag and its attributes with the closing users tag, giving a
            // complete users element.
            String xml = getXmlProfileOnly() + xmlCloseProfile;
            new SendUpdateCarrierTask().execute(xml);

        }

        //**Checks which of profile, load preferences and lane exclusions changed and sends the matching update.
        private void checkAllChanges() {
            // Reads three flags: lane edits recorded by onActivityResult or removeLane, and the
            // field comparisons of both tabs. Each of the eight combinations leads to a
            // buildXmlForServer variant, a plain profile send, or a message.
            laneExclusion = mLoadPreferenceFragment.hasLaneChanged;
            profile = checkProfilechanges();
            loadPref = mLoadPreferenceFragment.checkLoadChanges();

            // Variants 1, 2, 5 and 6 include load preferences, so priority one must be set and
            // have a value. Only the two branches without lane changes (6 and 5) also compare the
            // two priorities.
            if (profile && loadPref && laneExclusion) {
                if (!mLoadPreferenceFragment.isPriorityOneEmpty()) {
                    mLoadPreferenceFragment.buildXmlForServer(1);
                } else {
                    ((EditProfileActivity) getActivity()).showMessageToast("Priority is required");

                }
            } else if (profile && loadPref && !laneExclusion) {
                // Identical priorities are refused here, before the emptiness check. Both at
                // position 0 also count as identical.
                if (!mLoadPreferenceFragment.checkIfSpinnersMatch()) {
                    if (!mLoadPreferenceFragment.isPriorityOneEmpty()) {
                        mLoadPreferenceFragment.buildXmlForServer(6);
                    } else {
                        ((EditProfileActivity) getActivity()).showMessageToast("Priority is required");

                    }
                } else {
                    ((EditProfileActivity) getActivity()).showMessageToast("Priority One and Priority Two can not be the same.");
                }
            } else if (!profile && loadPref && laneExclusion) {
                if (!mLoadPreferenceFragment.isPriorityOneEmpty()) {
                    mLoadPreferenceFragment.buildXmlForServer(2);
                } else {
                    ((EditProfileActivity) getActivity()).showMessageToast("Priority is required");

                }
            } else if (profile && !loadPref && laneExclusion) {
                //**Profile has changed but load prefs remain unchanged exclusion has changed
                mLoadPreferenceFragment.buildXmlForServer(3);
            } else if (profile && !loadPref && !laneExclusion) {
                //**Only profile has changed
                sendProfileUpdateRequest();
            } else if (!profile && !loadPref && laneExclusion) {
                //**Only lane exclusion has changed
                mLoadPreferenceFragment.buildXmlForServer(4);
            } else if (!profile && loadPref && !laneExclusion) {
                //**Only load prefs have changed
                if (!mLoadPreferenceFragment.checkIfSpinnersMatch()) {
                    if (!mLoadPreferenceFragment.isPriorityOneEmpty()) {
                        mLoadPreferenceFragment.buildXmlForServer(5);
                    } else {
                        ((EditProfileActivity) getActivity()).showMessageToast("Priority is required");

                    }

                } else {
                    ((EditProfileActivity) getActivity()).showMessageToast("Priority One and Priority Two can not be the same.");
                }
            } else if (!profile && !loadPref && !laneExclusion) {
                //**Nothing has changed

                ((EditProfileActivity) getActivity()).showMessageToast("No values have changed.");
                // Nothing to send, so both tabs return to view mode and the general fields are
                // refilled.
                changeMode(2);
                mLoadPreferenceFragment.changeEditMode(2);
                setupDisplay();
            }
        }

        //**Sends the profile update and stores the returned user as the current user.
        private class SendUpdateCarrierTask extends AsyncTask<String, Void, Integer> {

            /**
             * Shown from onPreExecute until onPostExecute dismisses it.
             */
            private ProgressDialog mProgressDialog;


            @Override
            protected void onPreExecute() {

                mProgressDialog = ProgressDialog.show(getActivity(), "", "Updating profile...");
            }

            @Override
            protected Integer doInBackground(String... params) {

                HashMap<String, String> headers = new HashMap<>();
                headers.put("updateDriverLane", "false");
                HttpRequest request;
                int code;
                try {
                    // params[0] is the complete users XML. A transport failure returns null, so
                    // onPostExecute reports an error.
                    request = TmsHttpRequest.put(getActivity().getApplicationContext(), "/users/update", params[0]);
                    code = request.code();
                } catch (HttpRequest.HttpRequestException e) {
                    return null;
                }

                // Only a non-empty body with a status below 400 updates the cached user. An error
                // body is not parsed.
                if (!request.isBodyEmpty()) {
                    if (code < 400) {

                        List<RowUsers> users;
                        UserParser parser = new UserParser(UserParser.USER_DETAIL);

                        users = parser.parseDataSet(request.body());

                        // The first parsed user replaces the current user, so later screens see
                        // the saved values. An empty result keeps the old user.
                        if (users.size() > 0) {
                            RowUsers.setCurrentUser(users.get(0));
                        }
                    }
                }

                // The status is returned even when the body was empty, so success depends only on
                // the code.
                return code;
            }

            @Override
            protected void onPostExecute(Integer code) {

                mProgressDialog.dismiss();

                // Null means the request threw. Any status below 400 counts as success and closes
                // the activity.
                if (code != null && code < 400) {
                    fireUtil.fireEvent("ProfileSuccess");
                    Toast.makeText(getActivity(), "Profile successfully updated", Toast.LENGTH_LONG).show();
                    getActivity().finish();
                } else {
                    fireUtil.fireEvent("ProfileError");
                    Toast.makeText(getActivity(), "Could not update profile. Please try again later.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Shows the driver's two load priorities with their values, commodity and equipment lists,
     * three yes/no pairs, and a list of lane exclusions. All of these are read from the driver row
     * in the metadata. Lanes are kept in two parallel lists: oLanesForServer for sending and
     * mFinalList for display. Every add, update or removal must change both at the same index.
     */
    public static class LoadPreferenceFragment extends Fragment {

        @BindView(com.tms.android.R.id.load_priority_1)
        Spinner editPriorityOne;
        @BindView(com.tms.android.R.id.txtPriorityOneValue)
        TextView txtPriorityOneValue;
        @BindView(com.tms.android.R.id.load_priority_1_value)
        CustomEdit editPriorityOneValue;
        @BindView(com.tms.android.R.id.load_priority_2)
        Spinner editPriorityTwo;
        @BindView(com.tms.android.R.id.txtPriorityTwoValue)
        TextView txtPriorityTwoValue;
        @BindView(com.tms.android.R.id.load_priority_2_value)
        CustomEdit editPriorityTwoValue;
        @BindView(com.tms.android.R.id.load_commodities)
        CustomThumbEdit editCommodities;
        @BindView(com.tms.android.R.id.isExclude)
        YesNoToggle isExclude;
        @BindView(com.tms.android.R.id.isNotExclude)
        YesNoToggle isNotExclude;
        @BindView(com.tms.android.R.id.isDrop)
        YesNoToggle isDrop;
        @BindView(com.tms.android.R.id.isNotDrop)
        YesNoToggle isNotDrop;
        @BindView(com.tms.android.R.id.load_equipment)
        CustomThumbEdit editEquipment;
        @BindView(com.tms.android.R.id.doExclude)
        YesNoToggle doDrop;
        @BindView(com.tms.android.R.id.doNotExclude)
        YesNoToggle doNotDrop;
        @BindView(com.tms.android.R.id.btnLaneAdd)
        ImageButton btnLaneAdd;
        @BindView(com.tms.android.R.id.laneExclusionRecView)
        RecyclerView mLaneExclusionRecyclerView;

        /**
         * This fragment's own mode, separate from the activity's MODE. changeEditMode sets it, and
         * list clicks pass it to the lane screen.
         */
        static int MODE;

        public RowUsers mRowUsers;
        /**
         * The driver's stored lanes. It is null when the driver row has none, and then isFirst
         * becomes true.
         */
        public ArrayList<RowDriverLane> mLane;
        public RowDriver mRowDriver;

        private View mRootView;
        /**
         * Display rows for the lane list. Index i must describe the same lane as oLanesForServer
         * at index i.
         */
        public List<ItemListAdapter.Item> mFinalList = new ArrayList<>();
        public ItemListAdapter mItemListAdapter;
        public RowUsers mCurrentUser;

        /**
         * Set once a lane is added, updated or removed, and read by checkAllChanges.
         */
        public boolean hasLaneChanged = false;
        /**
         * Request code that onActivityResult uses to recognise the lane screen's result.
         */
        static final int LANE_RESULTS = 14;

        /**
         * True when the driver had no lanes at load time. The lane screen then receives Empty
         * values, and the list is created on the first result.
         */
        public boolean isFirst;
        public boolean isUpdate;
        public boolean isNew;

        /**
         * Copies of the values from the last lane result.
         */
        public String updatedOriginValue;
        public String updatedDestinationValue;
        public String updatedOriginType;
        public String updatedDestinationType;
        public int updatedMODE;
        public int updatedPos;

        //**Holds every lane, new or updated, so they can all be sent at once.
        public ArrayList<HashMap<String, String>> oLanesForServer = new ArrayList<>();
        /**
         * One driver_lane element per entry of oLanesForServer, rebuilt by buildArrayListOfLanes.
         */
        public ArrayList<String> finalStringForServer = new ArrayList<>();

        /**
         * The last XML built by buildXmlForServer.
         */
        public String finalXml;
        public String xmlOpenLoad = "<driver";
        public String xmlLoadName = " __name=\"driver\"";
        /**
         * Closes the driver element and then the users element that getXmlProfileOnly opened.
         */
        public String xmlCloseAll = "</driver></users>";
        public String xmlCloseTag = ">";

        /**
         * Chooses the updateDriverLane header value in SendLaneUpdateCarrierTask. It is true for
         * the variants that include lanes.
         */
        public boolean updateDriverLane;

        private String functionalArea;

        //**View pager instance
        public ViewPager loadViewPager;
        private ProgressDialog mProgressDialog;
        public FirebaseUtil fireUtil;


        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container,
                                 Bundle savedInstanceState) {

            mRootView = inflater.inflate(com.tms.android.R.layout.fragment_load_pref_general, container, false);
            ButterKnife.bind(this, mRootView);

            fireUtil = new FirebaseUtil(requireContext());
            fireUtil.fireEvent("ProfileLoadPreferences");

            loadViewPager = mRootView.findViewById(R.id.view_pager);
            // Starts in view mode with the add button hidden. changeEditMode shows the button in
            // edit mode.
            MODE = 2;
            btnLaneAdd.setVisibility(View.GONE);

            mRowUsers = RowUsers.getCurrentUser();
            mCurrentUser = RowUsers.getCurrentUser();
            // Without metadata, the screen shows an error and closes the activity before any field
            // setup runs.
            RowMetaData meta = ContextWrapper.getMeta(getActivity(), false);
            if (meta != null) {
                mRowDriver = (RowDriver) meta.getChildRow("driver");

                if (mRowDriver != null) {
                    mLane = (ArrayList<RowDriverLane>) mRowDriver.getChildRow("driver_lane");
                }

            } else {
                Util.showDialogError(getActivity(), "Unable to load metadata from server, cannot continue.");

                if (getActivity() != null)
                    getActivity().finish();
                return mRootView;
            }

            // A missing lane list marks the next lane as the first one and hides the add button
            // and the list.
            if (mLane != null) {
                isFirst = false;
            } else {
                isFirst = true;
                btnLaneAdd.setVisibility(View.GONE);
                mLaneExclusionRecyclerView.setVisibility(View.GONE);
            }

            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
            mLaneExclusionRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mLaneExclusionRecyclerView.addItemDecoration(dividerItemDecoration);

            setupToggles();
            setupThumbs();

            setHasOptionsMenu(true);
            setupDisplay();

            return mRootView;
        }


        //**Allows several commodities and equipment types to be picked.
        private void setupThumbs() {

            if (!isAdded()) {
                return;
            }

            editCommodities.setMultiSelect(true);

            editEquipment.setMultiSelect(true);

        }

        //**This function handles the logic for the toggle switches.
        private void setupToggles() {

            // Each pair is linked with addCompanionToggle. A change on either toggle of a pair
            // marks the first toggle as changed, so the flags are held by isExclude, isDrop and
            // doDrop.
            if (!isAdded()) {
                return;
            }
            isExclude.addCompanionToggle(isNotExclude);
            isExclude.setOnCheckedChangeListener((buttonView, isChecked) -> {
                isExclude.setHasChanged(true);
            });

            isNotExclude.addCompanionToggle(isExclude);
            isNotExclude.setOnCheckedChangeListener((buttonView, isChecked) -> {
                isExclude.setHasChanged(true);
            });

            isDrop.addCompanionToggle(isNotDrop);
            isDrop.setOnCheckedChangeListener((buttonView, isChecked) -> {
                isDrop.setHasChanged(true);
            });

            isNotDrop.addCompanionToggle(isDrop);
            isNotDrop.setOnCheckedChangeListener((buttonView, isChecked) -> {
                isDrop.setHasChanged(true);
            });

            doDrop.addCompanionToggle(doNotDrop);
            doDrop.setOnCheckedChangeListener((buttonView, isChecked) -> {
                doDrop.setHasChanged(true);
            });

            doNotDrop.addCompanionToggle(doDrop);
            doNotDrop.setOnCheckedChangeListener((buttonView, isChecked) -> {
                doDrop.setHasChanged(true);
            });
        }


        //**This gets the updated Spinner value
        public void priorityOneItemSelected(Spinner spinner, int pos) {

            // When the selection is Empty, the value is cleared, disabled and relabelled. For
            // Distance or Revenue, the label shows the choice and the value is enabled only in
            // mode 1 or 0.
            String updatePriorityOneValue = spinnerToStringForUpdate(editPriorityOne);
            if (updatePriorityOneValue.equals("Empty")) {
                editPriorityOneValue.setText("");
                txtPriorityOneValue.setText("Priority 1 Value");
                editPriorityOneValue.setEnabled(false);
            } else {
                txtPriorityOneValue.setText(updatePriorityOneValue);

                if (MODE == 1 || MODE == 0) {
                    editPriorityOneValue.setEnabled(true);
                }
            }
        }

        //**This gets the updated Spinner value
        public void priorityTwoItemSelected(Spinner spinner, int pos) {
            // Same handling as priority one, applied to the second spinner and its value field.
            String updatePriorityTwoValue = spinnerToStringForUpdate(editPriorityTwo);
            if (updatePriorityTwoValue.equals("Empty")) {
                editPriorityTwoValue.setText("");
                editPriorityTwoValue.setEnabled(false);
                txtPriorityTwoValue.setText("Priority 2 Value");
            } else {
                txtPriorityTwoValue.setText(updatePriorityTwoValue);

                if (MODE == 1 || MODE == 0) {
                    editPriorityTwoValue.setEnabled(true);
                }
            }
        }


        /**
         * Maps spinner positions to labels: 0 gives Empty, 1 gives Distance, 2 gives Revenue, and
         * any other position gives an empty string.
         */
        public String spinnerToStringForUpdate(Spinner spinner) {

            if (spinner.getSelectedItemPosition() == 0) {
                return "Empty";

            } else if (spinner.getSelectedItemPosition() == 1) {
                return "Distance";

            } else if (spinner.getSelectedItemPosition() == 2) {
                return "Revenue";

            }
            return "";
        }

        /**
         * Reloads every load field from the driver row, disables them, and rebuilds both lane
         * lists from the stored lanes. Unsent field and lane edits are therefore discarded.
         */
        private void setupDisplay() {

            //**Do nothing while the fragment is not attached.
            if (!isAdded()) {
                return;
            }
            // Refreshes the menu for the current mode.
            ActivityCompat.invalidateOptionsMenu(getActivity());

            setLoadFieldsEnabled(false);

            if (mCurrentUser == null)
                mCurrentUser = RowUsers.getCurrentUser();

            // The stored code picks the position. For example, a value starting with ED selects 1
            // and one starting with MR selects 2.
            editPriorityOne.setSelection(stringToSpinner(mRowDriver.getString(editPriorityOne.getTag().toString())));
            editPriorityTwo.setSelection(stringToSpinner(mRowDriver.getString(editPriorityTwo.getTag().toString())));

            // Read back from the spinners, so the labels below match the positions just set.
            String priorityOneValue = spinnerToString(editPriorityOne);
            String priorityTwoValue = spinnerToString(editPriorityTwo);


            // Value fields are enabled in the edit modes first, then disabled again below if their
            // priority is not set.
            if (MODE == 1 || MODE == 0) {
                editPriorityOneValue.setEnabled(true);
                editPriorityTwoValue.setEnabled(true);
            }

            if (priorityOneValue.equals("ED")) {
                txtPriorityOneValue.setText("Distance");
            } else if (priorityOneValue.equals("MR")) {
                txtPriorityOneValue.setText("Revenue");
            } else {
                // An unset priority keeps its value field disabled in every mode.
                editPriorityOneValue.setEnabled(false);
            }

            editPriorityOneValue.setText(mRowDriver.getString(editPriorityOneValue.getTag().toString()));

            if (priorityTwoValue.equals("ED")) {
                txtPriorityTwoValue.setText("Distance");
            } else if (priorityTwoValue.equals("MR")) {
                txtPriorityTwoValue.setText("Revenue");
            } else {
                editPriorityTwoValue.setEnabled(false);
            }

            editPriorityTwoValue.setText(mRowDriver.getString(editPriorityTwoValue.getTag().toString()));
            editCommodities.setText(mRowDriver.getString(editCommodities.getTag().toString()));
            isExclude.setChecked(mRowDriver.getBoolean(isExclude.getTag().toString(), false));
            // The companion toggle shows the negation of the boolean read through its own tag. A
            // stored true turns this one off.
            isNotExclude.setChecked(!mRowDriver.getBoolean(isNotExclude.getTag().toString(), false));
            isDrop.setChecked(mRowDriver.getBoolean(isDrop.getTag().toString(), false));
            isNotDrop.setChecked(!mRowDriver.getBoolean(isNotDrop.getTag().toString(), false));
            editEquipment.setText(mRowDriver.getString(editEquipment.getTag().toString()));

            doDrop.setChecked(mRowDriver.getBoolean(doDrop.getTag().toString(), false));
            doNotDrop.setChecked(!mRowDriver.getBoolean(doNotDrop.getTag().toString(), false));

            // Both lists are rebuilt from the stored lanes. mFinalList is cleared first because
            // laneExclusionAdapter only appends to it.
            if (mLane != null) {
                mFinalList.clear();
                buildHashMapOfOriginalLanesForServer();
                mLaneExclusionRecyclerView.setVisibility(View.VISIBLE);
                laneExclusionAdapter();
            }
        }

        //**Fills the lane list from the driver's lanes and attaches the adapter.
        public void laneExclusionAdapter() {

            if (!isAdded()) {
                return;
            }

            // Appends one row per stored lane, so callers clear mFinalList first. An empty origin
            // or destination is shown as Empty.
            for (int i = 0; i < mLane.size(); i++) {

                // Get the details
                String origin = mLane.get(i).getOrigin();
                String destination = mLane.get(i).getDestination();

                String originValue = origin.equals("") ? "Origin: " + "Empty" : "Origin: " + mLane.get(i).getOrigin();
                String destinationValue = destination.equals("") ? "Destination: " + "Empty" : "Destination: " + mLane.get(i).getDestination();

                ItemListAdapter.Item item = new ItemListAdapter.Item(originValue.trim(), destinationValue.trim());
                mFinalList.add(item);

            }

            // Each row opens its lane on click. In mode 1 or 0, a long click offers deletion. The
            // position is captured when the row is bound.
            mItemListAdapter = new ItemListAdapter(mFinalList) {
                @Override
                public void onBindViewHolder(ItemListAdapter.ViewHolder holder, int position) {
                    super.onBindViewHolder(holder, position);
                    holder.itemView.setOnClickListener(view -> {
                        sendBundleToLaneExclusion(position, false);
                    });

                    holder.itemView.setOnLongClickListener(v -> {

                        if (MODE == 1 || MODE == 0) {
                            showRemovalDialogue(position);
                        } else {
                            Toast.makeText(getActivity(), "Must be in edit mode to delete a lane.", Toast.LENGTH_LONG).show();
                        }
                        return true;
                    });
                }
            };
            mLaneExclusionRecyclerView.setAdapter(mItemListAdapter);
        }

        //**This function updates the recycler view.
        public void updateRecyclerView() {

            // A new adapter over the same list makes every row bind again, so click handlers get
            // the positions as they are after a removal.
            mItemListAdapter = new ItemListAdapter(mFinalList) {
                @Override
                public void onBindViewHolder(ItemListAdapter.ViewHolder holder, int position) {
                    super.onBindViewHolder(holder, position);
                    holder.itemView.setOnClickListener(view -> {
                        sendBundleToLaneExclusion(position, false);
                    });

                    holder.itemView.setOnLongClickListener(v -> {

                        if (MODE == 1 || MODE == 0) {
                            showRemovalDialogue(position);
                        } else {
                            Toast.makeText(getActivity(), "Must be in edit mode to delete a lane.", Toast.LENGTH_LONG).show();
                        }
                        return true;
                    });
                }
            };
            mLaneExclusionRecyclerView.setAdapter(mItemListAdapter);
        }

        //**This function sends the bundle to the child activity LaneExclusionActivity
        public void sendBundleToLaneExclusion(int orignalPosition, boolean isNewLane) {


            // The lane screen receives this tab's mode, the row position, whether this is the
            // first lane, and whether a new lane is wanted.
            Bundle bundle = new Bundle();
            bundle.putInt("mode", MODE);
            bundle.putInt("pos", orignalPosition);
            bundle.putBoolean("isFirst", isFirst);
            bundle.putBoolean("addNewLane", isNewLane);

            // With no lanes yet, Empty placeholders are sent. Otherwise the lane at the given
            // position is looked up. The add button passes 0, so a new lane starts from the first
            // lane's values.
            if (isFirst) {
                bundle.putString("origin_type", "Empty");
                bundle.putString("origin", "Empty");
                bundle.putString("destination_type", "Empty");
                bundle.putString("destination", "Empty");
            } else {
                bundle.putString("origin_type", oLanesForServer.get(orignalPosition).get("origin_type"));
                bundle.putString("origin", oLanesForServer.get(orignalPosition).get("origin"));
                bundle.putString("destination_type", oLanesForServer.get(orignalPosition).get("destination_type"));
                bundle.putString("destination", oLanesForServer.get(orignalPosition).get("destination"));
            }

            Intent intent = new Intent(getActivity(), LaneExclusionActivity.class);
            intent.putExtras(bundle);

            // The result comes back in onActivityResult under LANE_RESULTS.
            startActivityForResult(intent, LANE_RESULTS);
        }

        //********************Spinner conversions

        public int stringToSpinner(String value) {
            // Maps a stored priority code to a spinner position by prefix: ED gives 1, MR gives 2,
            // and anything else gives 0. value must not be null.
            if (value.startsWith("ED")) {
                return 1;
            } else if (value.startsWith("MR")) {
                return 2;
            } else {
                return 0;
            }
        }

        //**This function sets the spinner to either get the selected result or blank.
        public String spinnerToString(Spinner spinner) {
            // The reverse of stringToSpinner, used for saving: position 1 gives ED, 2 gives MR,
            // and anything else gives an empty string.
            if (spinner.getSelectedItemPosition() == 1) {
                return "ED";

            } else if (spinner.getSelectedItemPosition() == 2) {
                return "MR";

            }
            return "";
        }

        @OnClick(com.tms.android.R.id.btnLaneAdd)
        public void onClick() {
            // Adding uses the same screen as editing, at position 0 with the new-lane flag set.
            sendBundleToLaneExclusion(0, true);
        }

        private void changeEditMode(int mode) {

            // Sets this fragment's MODE. Mode 2 reloads the stored values and hides the add
            // button, and other modes enable the fields and show it. Both calls act on the static
            // mLoadPreferenceFragment, not on this instance.
            MODE = mode;
            if (MODE == 2) {
                mLoadPreferenceFragment.setupDisplay();
                btnLaneAdd.setVisibility(View.GONE);

            } else {
                mLoadPreferenceFragment.setLoadFieldsEnabled(true);
                btnLaneAdd.setVisibility(View.VISIBLE);
            }

            if (EditProfileActivity.loadPermissions) {
                ActivityCompat.invalidateOptionsMenu(mLoadPreferenceFragment.getActivity());
            }
        }

        //**Enables or disables the load preference fields; a priority value stays editable only when its priority is set.
        private void setLoadFieldsEnabled(boolean enabled) {

            if (!isAdded()) {
                return;
            }
            this.editPriorityOne.setEnabled(enabled);

            // The value field gets enabled when its priority is Distance or Revenue, when the mode
            // is not 1, or when enabled is false. Otherwise it is set to !enabled, which is false.
            // For example, enabling in mode 1 with priority at position 0 leaves the value field
            // disabled.
            if (!spinnerToStringForUpdate(editPriorityOne).equalsIgnoreCase("Empty") && !spinnerToStringForUpdate(editPriorityOne).equalsIgnoreCase("") || MODE != 1 || !enabled) {
                this.editPriorityOneValue.setEnabledMode(enabled);
            } else {
                this.editPriorityOneValue.setEnabledMode(!enabled);
            }

            this.editPriorityTwo.setEnabled(enabled);

            if (!spinnerToStringForUpdate(editPriorityTwo).equalsIgnoreCase("Empty") && !spinnerToStringForUpdate(editPriorityTwo).equalsIgnoreCase("") || MODE != 1 || !enabled) {
                this.editPriorityTwoValue.setEnabledMode(enabled);
            } else {
                this.editPriorityTwoValue.setEnabledMode(!enabled);
            }

            this.editCommodities.setEnabledMode(enabled);

            this.isExclude.setEnabled(enabled);
            this.isNotExclude.setEnabled(enabled);

            this.isDrop.setEnabled(enabled);
            this.isNotDrop.setEnabled(enabled);

            this.doDrop.setEnabled(enabled);
            this.doNotDrop.setEnabled(enabled);

            this.editEquipment.setEnabledMode(enabled);
        }


        /**
         * Returns true when any field differs from the driver row. Priorities are compared as ED,
         * MR or an empty string, the value and list fields as text, and each yes/no pair through
         * its first toggle only.
         */
        private boolean checkLoadChanges() {

            if (Util.hasChanged(spinnerToString(editPriorityOne), mRowDriver.getString(editPriorityOne.getTag().toString()))
                    || Util.hasChanged(mRowDriver.getString(editPriorityOneValue.getTag().toString()), editPriorityOneValue.getText().toString())
                    || Util.hasChanged(spinnerToString(editPriorityTwo), mRowDriver.getString(editPriorityTwo.getTag().toString()))
                    || Util.hasChanged(mRowDriver.getString(editPriorityTwoValue.getTag().toString()), editPriorityTwoValue.getText().toString())
                    || Util.hasChanged(mRowDriver.getString(editCommodities.getTag().toString()), editCommodities.getText().toString())
                    || Util.hasChanged(mRowDriver.getBoolean(isExclude.getTag().toString(), false), isExclude.isChecked())
                    || Util.hasChanged(mRowDriver.getBoolean(isDrop.getTag().toString(), false), isDrop.isChecked())
                    || Util.hasChanged(mRowDriver.getString(editEquipment.getTag().toString()), editEquipment.getText().toString())
                    || Util.hasChanged(mRowDriver.getBoolean(doDrop.getTag().toString(), false), doDrop.isChecked())) {
                return true;
            } else {
                return false;
            }
        }


        //**Escapes characters that would break an XML attribute value; null stays null.
        private static String escapeXmlAttribute(String value) {
            if (value == null) {
                return null;
            }
            // & is replaced first so the entities added afterwards are not escaped again; for
            // example, a<"b becomes a&lt;&quot;b. Single quotes are left as they are, because
            // every attribute here is wrapped in double quotes.
            return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        }


        //**Builds the opening driver tag with the priorities and the changed load preference fields.
        private String getXmlLoadOnly() {
            // Both priorities and both values are always written, whether or not they changed. The
            // remaining fields are added only when they differ. The element opens as <driver
            // __name="driver" id="..." followed by tag="value" pairs.
            StringBuilder sb = new StringBuilder(xmlOpenLoad);
            sb.append(xmlLoadName);
            sb.append(" ");
            sb.append("id");
            sb.append("=\"");
            sb.append(mRowDriver.getId());
            sb.append("\" ");

            String updatePriorityOneValue = spinnerToString(editPriorityOne);
            sb.append(editPriorityOne.getTag().toString());
            sb.append("=\"");
            sb.append(updatePriorityOneValue);
            sb.append("\" ");

            String updatePriorityOneTextValue;
            // An empty value field is written as an empty attribute. Otherwise the typed text is
            // escaped first.
            if (!editPriorityOneValue.isEmpty()) {
                updatePriorityOneTextValue = escapeXmlAttribute(editPriorityOneValue.getText().toString());
            } else {
                updatePriorityOneTextValue = "";
            }
            sb.append(editPriorityOneValue.getTag().toString());
            sb.append("=\"");
            sb.append(updatePriorityOneTextValue);
            sb.append("\" ");

            String updatePriorityTwoValue = spinnerToString(editPriorityTwo);
            sb.append(editPriorityTwo.getTag().toString());
            sb.append("=\"");
            sb.append(updatePriorityTwoValue);
            sb.append("\" ");

            String updatePriorityTwoTextValue;
            if (!editPriorityTwoValue.isEmpty()) {
                updatePriorityTwoTextValue = escapeXmlAttribute(editPriorityTwoValue.getText().toString());
            } else {
                updatePriorityTwoTextValue = "";
            }
            sb.append(editPriorityTwoValue.getTag().toString());
            sb.append("=\"");
            sb.append(updatePriorityTwoTextValue);
            sb.append("\" ");


            if (Util.hasChanged(mRowDriver.getString(editCommodities.getTag().toString()), editCommodities.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(sb, editCommodities);

            }

            if (Util.hasChanged(mRowDriver.getBoolean(isExclude.getTag().toString(), false), isExclude.isChecked())) {
                XmlHelper.getBooleanYesNoToggleXmlForUpdate(sb, isExclude);
            }

            if (Util.hasChanged(mRowDriver.getBoolean(isDrop.getTag().toString(), false), isDrop.isChecked())) {
                XmlHelper.getBooleanYesNoToggleXmlForUpdate(sb, isDrop);
            }

            if (Util.hasChanged(mRowDriver.getString(editEquipment.getTag().toString()), editEquipment.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(sb, editEquipment);
            }

            if (Util.hasChanged(mRowDriver.getBoolean(doDrop.getTag().toString(), false), doDrop.isChecked())) {
                XmlHelper.getBooleanYesNoToggleXmlForUpdate(sb, doDrop);
            }

            //****XML CLOSING TAG
            sb.append(xmlCloseTag );

            return sb.toString();

        }

        /**
         * Produces a driver opening tag with only the id. It is used when load preferences are
         * unchanged but lanes still need a driver element to sit in.
         */
        private String buildEmptyLoadXml()
        {
            StringBuilder sb = new StringBuilder(xmlOpenLoad);
            sb.append(xmlLoadName);
            sb.append(" ");
            sb.append("id");
            sb.append("=\"");
            sb.append(mRowDriver.getId());
            sb.append("\"");
            sb.append( xmlCloseTag );

            return sb.toString();
        }

        /**
         * True when priority one is at position 0 or its value field is empty. Sends that include
         * load preferences require false.
         */
        public boolean isPriorityOneEmpty() {
            if ((editPriorityOne.getSelectedItemPosition() == 0)) {
                return true;
            }

            return editPriorityOneValue.isEmpty();
        }

        public boolean checkIfSpinnersMatch() {

            // Compares the saved codes, so two spinners both at position 0 ("" and "") also count
            // as a match.
            return spinnerToString(editPriorityOne).equals(spinnerToString(editPriorityTwo));
        }

        public void removeLane(int position) {
            //***Removes the whole entry at the index from both lists, not just its values
            oLanesForServer.remove(position);
            mFinalList.remove(position);
            hasLaneChanged = true;
        }

        /**
         * Deletion happens only on the positive button, and a new adapter is then attached so row
         * positions rebind.
         */
        public void showRemovalDialogue(int position) {

            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(getActivity(), com.tms.android.R.style.McLeod_Dialogs);

            builder.setMessage("Are you sure you want to delete this lane exclusion?");
            builder.setCancelable(true);

            // add the buttons
            builder.setPositiveButton(getResources().getString(com.tms.android.R.string.menu_delete), (dialog, id) -> {
                removeLane(position);
                updateRecyclerView();
            });

            builder.setNegativeButton(getResources().getString(com.tms.android.R.string.menu_cancel), (dialog, id) -> dialog.dismiss());

            builder.show();
        }

        /**
         * Concatenates the driver_lane elements, which are rebuilt from the current
         * oLanesForServer on each call.
         */
        public String setLanesForServer() {

            buildArrayListOfLanes();

            StringBuilder stringBuilder = new StringBuilder();
            for (String laneXml : finalStringForServer) {
                stringBuilder.append(laneXml);
            }

            return stringBuilder.toString();
        }


        /**
         * Produces one self-closing driver_lane element per lane. For example, {id=5, origin=A&B,
         * ...} becomes <driver_lane __name="lanes" id="5" ... origin="A&amp;B" .../>.
         */
        public void buildArrayListOfLanes() {
            finalStringForServer.clear();

            for (int i = 0; i < oLanesForServer.size(); i++) {

                String updatedId = oLanesForServer.get(i).get("id");
                String origintype = oLanesForServer.get(i).get("origin_type");
                String origin = oLanesForServer.get(i).get("origin");
                String destinationType = oLanesForServer.get(i).get("destination_type");
                String destination = oLanesForServer.get(i).get("destination");


                StringBuilder sb = new StringBuilder(" <driver_lane");
                sb.append(" __name=\"lanes\"");
                // Lanes added from the lane screen have no id key, so only stored lanes carry an
                // id attribute.
                if (updatedId != null) {
                    sb.append(" id=\"");
                    sb.append(escapeXmlAttribute(updatedId));
                    sb.append("\"");
                }

                sb.append(" origin_type=\"");
                sb.append(escapeXmlAttribute(origintype));
                sb.append("\"");

                sb.append(" origin=\"");
                sb.append(escapeXmlAttribute(origin));
                sb.append("\"");

                sb.append(" destination_type=\"");
                sb.append(escapeXmlAttribute(destinationType));
                sb.append("\"");

                sb.append(" destination=\"");
                sb.append(escapeXmlAttribute(destination));
                sb.append("\"");
                sb.append("/>");

                finalStringForServer.add(sb.toString());
            }
        }

        /**
         * Replaces oLanesForServer with maps copied from the stored lanes, dropping edits made
         * since the last load. The keys match those read by buildArrayListOfLanes and
         * sendBundleToLaneExclusion.
         */
        public void buildHashMapOfOriginalLanesForServer() {
            oLanesForServer.clear();

            ArrayList<HashMap<String, String>> laneMaps = new ArrayList<>();
            for (int i = 0; i < mLane.size(); i++) {

                HashMap<String, String> laneMap = new HashMap<>();

                String updatedId = mLane.get(i).getId();
                String origintype = mLane.get(i).getOrigin_type();
                String origin = mLane.get(i).getOrigin();
                String destination = mLane.get(i).getDestination();
                String destinationType = mLane.get(i).getDestination_type();

                laneMap.put("id", updatedId);
                laneMap.put("origin_type", origintype);
                laneMap.put("origin", origin);
                laneMap.put("destination_type", destinationType);
                laneMap.put("destination", destination);

                laneMaps.add(i, laneMap);
            }

            oLanesForServer = laneMaps;

        }

        /**
         * Builds the full users XML for one of six variants and sends it. Variants 1 and 2 include
         * load fields and lanes; 3 and 4 use an id-only driver tag with lanes; 5 and 6 include
         * load fields without lanes. The profile part is always present and carries just the user
         * id when nothing in it changed.
         */
        public void buildXmlForServer(int whichXml) {


            String primaryXml;
            String loadOnly;
            String laneForServer;
            String loadXmlClosing;

            primaryXml = mProfileGeneralFragment.getXmlProfileOnly();
            loadOnly = getXmlLoadOnly();
            loadXmlClosing = buildEmptyLoadXml();
            // With no lanes left, the lane part is empty, but the driver element is still closed
            // by xmlCloseAll.
            if (oLanesForServer != null && !(oLanesForServer.isEmpty())) {
                laneForServer = setLanesForServer();
            } else {
                laneForServer = "";
            }

            if (whichXml == 1) {
                //**Everything has changed
                updateDriverLane = true;
                // Example result: <users id="u" ...><driver __name="driver" id="d" ...>
                // <driver_lane .../></driver></users>.
                finalXml = primaryXml + loadOnly + laneForServer + xmlCloseAll;
                new SendLaneUpdateCarrierTask().execute(finalXml);
            }

            if (whichXml == 2) {
                //**Profile has been unchanged
                updateDriverLane = true;
                finalXml = primaryXml + loadOnly + laneForServer + xmlCloseAll;
                new SendLaneUpdateCarrierTask().execute(finalXml);
            }

            if(whichXml == 3){
                //**Load prefs have been unchanged
                updateDriverLane = true;
                // loadXmlClosing holds the driver id and nothing else, so no load fields are sent.
                finalXml = primaryXml + loadXmlClosing + laneForServer + xmlCloseAll;
                new SendLaneUpdateCarrierTask().execute(finalXml);
            }

            if(whichXml == 4){
                //**Only changes are in the lane
                updateDriverLane = true;
                finalXml = primaryXml + loadXmlClosing + laneForServer + xmlCloseAll;
                new SendLaneUpdateCarrierTask().execute(finalXml);
            }

            if (whichXml == 5) {
                // A send without lanes sets the updateDriverLane header to false.
                updateDriverLane = false;
                finalXml = primaryXml + loadOnly + xmlCloseAll;
                new SendLaneUpdateCarrierTask().execute(finalXml);
            }

            if (whichXml == 6) {
                updateDriverLane = false;
                finalXml = primaryXml + loadOnly + xmlCloseAll;
                new SendLaneUpdateCarrierTask().execute(finalXml);
            }
        }

        //**Applies the lane returned by the lane exclusion activity: adds a new lane or updates an existing one.
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            Log.d(Util.getTag(getActivity().getApplicationContext()), "requestCode=" + requestCode + ", resultCode=" + resultCode);

            // Only results from the lane screen are handled. Any other request code is ignored.
            if (requestCode == LANE_RESULTS) {

                // A result without data leaves hasLaneChanged as it was.
                if (data != null) {

                    // Any result with data counts as a lane change, even when the bundle holds
                    // nothing to apply.
                    hasLaneChanged = true;
                    Bundle dataBundle = data.getExtras();


                    if (dataBundle != null && !dataBundle.isEmpty()) {

                        // The lane screen's mode, defaulting to 2. When it differs from this
                        // fragment's MODE, both tabs are switched to it below.
                        updatedMODE = dataBundle.getInt("laneMode", 2);
                        isNew = dataBundle.getBoolean("isNew");
                        isFirst = dataBundle.getBoolean("isFirst");
                        isUpdate = dataBundle.getBoolean("isUpdate");

                        //****Keeps both tabs in the mode the lane exclusion activity returned with

                        if (updatedMODE == 2 && MODE == 1) {

                            mLoadPreferenceFragment.changeEditMode(2);
                            changeMode(2);
                        } else if(updatedMODE == 1 && MODE == 2){
                            mLoadPreferenceFragment.changeEditMode(1);
                            changeMode(1);
                        }

                        // Three outcomes are checked in order: a new lane is appended, an existing
                        // lane at pos is replaced, or the first lane is appended and a new adapter
                        // is built.
                        if (isNew) {
                            updatedOriginValue = dataBundle.getString("origin");
                            updatedDestinationValue = dataBundle.getString("destination");

                            updatedOriginType = dataBundle.getString("origin_type");
                            updatedDestinationType = dataBundle.getString("destination_type");

                            HashMap<String, String> map = new HashMap<>();

                            map.put("origin", updatedOriginValue);
                            map.put("destination", updatedDestinationValue);
                            map.put("origin_type", updatedOriginType);
                            map.put("destination_type", updatedDestinationType);
                            // The new map has no id key, so this lane is sent without an id.
                            oLanesForServer.add(map);

                            String origin = "Origin: " + updatedOriginValue;
                            String destination = "Destination: " + updatedDestinationValue;

                            ItemListAdapter.Item item = new ItemListAdapter.Item(origin.trim(), destination.trim());
                            mFinalList.add(item);
                            // Both lists were appended at the same index before the refresh.
                            mItemListAdapter.notifyDataSetChanged();


                        } else if (isUpdate) {
                            //Replace items from that position do an update

                            updatedPos = dataBundle.getInt("pos");
                            updatedOriginValue = dataBundle.getString("origin");
                            updatedDestinationValue = dataBundle.getString("destination");

                            updatedOriginType = dataBundle.getString("origin_type");
                            updatedDestinationType = dataBundle.getString("destination_type");

                            // pos must be a valid index into oLanesForServer. The map is changed
                            // in place, so a stored id is kept.
                            oLanesForServer.get(updatedPos).put("origin", updatedOriginValue);
                            oLanesForServer.get(updatedPos).put("origin_type", updatedOriginType);

                            oLanesForServer.get(updatedPos).put("destination", updatedDestinationValue);
                            oLanesForServer.get(updatedPos).put("destination_type", updatedDestinationType);

                            String origin = "Origin: " + oLanesForServer.get(updatedPos).get("origin");
                            String destination = "Destination: " + oLanesForServer.get(updatedPos).get("destination");

                            ItemListAdapter.Item item = new ItemListAdapter.Item(origin.trim(), destination.trim());
                            // Only the changed row is redrawn.
                            mFinalList.set(updatedPos, item);
                            mItemListAdapter.notifyItemChanged(updatedPos);
                        } else if (isFirst) {

                            updatedOriginValue = dataBundle.getString("origin");
                            updatedDestinationValue = dataBundle.getString("destination");

                            updatedOriginType = dataBundle.getString("origin_type");
                            updatedDestinationType = dataBundle.getString("destination_type");

                            HashMap<String, String> map = new HashMap<>();

                            map.put("origin", updatedOriginValue);
                            map.put("destination", updatedDestinationValue);
                            map.put("origin_type", updatedOriginType);
                            map.put("destination_type", updatedDestinationType);
                            oLanesForServer.add(map);

                            String origin = "Origin: " + updatedOriginValue;
                            String destination = "Destination: " + updatedDestinationValue;

                            ItemListAdapter.Item item = new ItemListAdapter.Item(origin.trim(), destination.trim());
                            mFinalList.add(item);

                            //**Needs to reinflate RecyclerView and make it visible
                            mItemListAdapter = new ItemListAdapter(mFinalList) {
                                @Override
                                public void onBindViewHolder(ItemListAdapter.ViewHolder holder, int position) {
                                    super.onBindViewHolder(holder, position);
                                    holder.itemView.setOnClickListener(view -> {
                                        sendBundleToLaneExclusion(position, false);
                                    });

                                    holder.itemView.setOnLongClickListener(v -> {

                                        if (MODE == 1 || MODE == 0) {
                                            showRemovalDialogue(position);
                                        } else {
                                            Toast.makeText(getActivity(), "Must be in edit mode to delete a lane.", Toast.LENGTH_LONG).show();
                                        }
                                        return true;
                                    });
                                }
                            };
                            // When the driver started without lanes, no adapter existed and the
                            // list was hidden. That is why one is built above and the list is
                            // shown here.
                            mLaneExclusionRecyclerView.setVisibility(View.VISIBLE);
                            mLaneExclusionRecyclerView.setAdapter(mItemListAdapter);
                        }
                    }

                }

            }
        }

        /**
         * Sends the combined XML with the updateDriverLane header and closes the activity on a
         * status below 400. The response body is not parsed.
         */
        private class SendLaneUpdateCarrierTask extends AsyncTask<String, Void, Integer> {

            @Override
            protected void onPreExecute() {
                // Stored in the fragment's field, so onPostExecute can dismiss it.
                mProgressDialog = ProgressDialog.show(getActivity(), "", "Updating preferences...");
            }

            @Override
            protected Integer doInBackground(String... params) {

                HashMap<String, String> headers = new HashMap<>();

                // The header follows updateDriverLane, which buildXmlForServer sets just before it
                // calls execute.
                if (updateDriverLane) {
                    headers.put("updateDriverLane", "true");
                } else {
                    headers.put("updateDriverLane", "false");
                }

                try {
                    HttpRequest request = TmsHttpRequest.put(getActivity().getApplicationContext(), "/users/update", headers, params[0]);
                    // Only the status code is used. A transport failure returns null.
                    return request.code();
                } catch (HttpRequest.HttpRequestException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Integer code) {
                mProgressDialog.dismiss();

                // Null means the request threw. Any status below 400 counts as success.
                if (code != null && code < 400) {
                    fireUtil.fireEvent("ProfileSuccess");
                    Toast.makeText(getActivity(), "Successfully updated, please logout and back in to see changes.", Toast.LENGTH_LONG).show();
                    getActivity().finish();

                } else {
                    fireUtil.fireEvent("ProfileError");
                    Toast.makeText(getActivity(), "Could not update. Please try again later.", Toast.LENGTH_LONG).show();
                }
            }
        }

        //**This function will set the functional area
        public void setFunctionalArea(String newFunctionalArea) {

            Log.d(Util.getTag(), "ContactListFragment.setFunctionalArea() called with: newFunctionalArea = [" + newFunctionalArea + "]");

            // Null or empty input falls back to U.
            if (newFunctionalArea != null && !newFunctionalArea.isEmpty()) {
                this.functionalArea = newFunctionalArea;
            } else {
                this.functionalArea = "U";
            }

            Log.d(Util.getTag(), "ContactListFragment.setFunctionalArea() set to  [" + this.functionalArea + "]");
        }
    }
}
