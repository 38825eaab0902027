/*
 * Shows one user record in a tabbed screen and lets it be searched, added, viewed or edited, with
 * the mode kept in a static int read by both the activity and its nested fragment. The activity
 * reads the record and mode from the launching intent, builds the tabs, and shows or hides menu
 * actions by mode, permission and record data; most menu choices are forwarded to the fragment.
 * The fragment fills, enables or locks the fields, builds an XML string of changed fields and
 * sends it to the server in a background task. The returned record is written back into the
 * activity's intent, so later menu actions read the new data. A device contact can also be created
 * from the record once the contacts permission is granted.
 */
package com.tms.android.general;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.adapters.ViewPagerAdapter;
import com.tms.android.imaging.ImagesListActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.PermissionsUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;
import com.tms.android.mcleod2015.R;
import com.tms.android.models.RowUsers;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.UserParser;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.EmailEdit;
import com.tms.android.views.PhoneNumberEdit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserActivity extends LmeUserActivity {
    /**
     * Functional area code passed to the base layout setup and to the comments tab.
     */
    public final String functionalArea = "U";
    // 0 = add, 1 = edit, 2 = view, 3 = search
    static int MODE;
    /**
     * Matched in onRequestPermissionsResult to recognise the contacts permission request made by
     * addToDeviceContacts.
     */
    private static final int REQUEST_CONTACT_PERMS = 1;
    private RowUsers mLastUserDialed = null;
    /**
     * Kept only for saving and restoring instance state; the fragment reads its own copy of the
     * record from the intent.
     */
    private RowUsers mRowUsers;
    /**
     * Drives menu visibility; set true by add mode or setupEdit and false by setupDisplay, each of
     * which then rebuilds the menu.
     */
    private boolean mEditMode;
    private UserGeneralFragment mUserGeneralFragment;
    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    private ViewPagerAdapter mViewPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.tms.android.R.layout.activity_view_pager, Boolean.TRUE, functionalArea);
        // Must run after setContentView so the view pager exists when setupViewPager uses it.
        ButterKnife.bind(this);

        // Add mode may start with no record, so the field stays null when the extra is absent.
        if (getIntent().hasExtra("data")) {
            mRowUsers = (RowUsers)getIntent().getSerializableExtra("data");
        }
        // MODE is static, so this value is shared with the fragment and its tasks; it defaults to
        // 2 (view) when the intent carries no mode.
        MODE = getIntent().getIntExtra("mode", 2);

        setupViewPager(mViewPager);
        // Wired after the adapter is set, so the tab layout gets one tab per page with the titles
        // given in setupViewPager.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    private void setupViewPager(ViewPager viewPager) {
        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Kept in a field because menu actions and back presses call into this fragment directly.
        mUserGeneralFragment = new UserGeneralFragment();
        mViewPagerAdapter.addFragment(mUserGeneralFragment, getString(com.tms.android.R.string.activity_general_general_title));

        // The comments tab is added for every mode except add and search, so modes 1 and 2 show
        // two tabs and modes 0 and 3 show one.
        if (MODE != 3 && MODE != 0) {
            CommentListFragment commentListFragment = new CommentListFragment();
            commentListFragment.setFunctionalArea(functionalArea);
            commentListFragment.setCanAddPermission("com.tms.client.loadmaster.general.EntryLMEUser", "commmentsGrid:buttonAdd");
            mViewPagerAdapter.addFragment(commentListFragment, getString(com.tms.android.R.string.comments));
        }

        viewPager.setAdapter(mViewPagerAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(com.tms.android.R.menu.user, menu);

        // Read fresh from the intent each time, so it sees a record written back by the fragment's
        // server tasks.
        RowUsers userData = (RowUsers)getIntent().getSerializableExtra("data");

        if (MODE != 3) {
            if (MODE == 0) {
                // Add mode starts in edit mode here; in other modes the flag keeps whatever
                // setupEdit or setupDisplay last set.
                mEditMode = true;
            }

            // Each listed item is hidden only when its condition holds; items not listed here,
            // such as add, stay visible. In edit mode, for example, images, edit, call, contact
            // and email are hidden while send and cancel remain.
            for (int i = 0; i < menu.size(); i++) {
                switch (menu.getItem(i).getItemId()) {
                    case com.tms.android.R.id.menu_images:
                        if (mEditMode || ! ContextWrapper.META.hasImagingPerms("users")) {
                            menu.getItem(i).setVisible(false);
                        }
                        break;
                    case com.tms.android.R.id.menu_edit:
                        if (mEditMode || ! ContextWrapper.META.isAllowed("com.tms.client.loadmaster.general.EntryLMEUser", "toolbar:updateAction")) {
                            menu.getItem(i).setVisible(false);
                        }
                        break;
                    case com.tms.android.R.id.menu_send:
                        if (! mEditMode) {
                            menu.getItem(i).setVisible(false);
                        }
                        break;
                    case com.tms.android.R.id.menu_cancel:
                        if (! mEditMode) {
                            menu.getItem(i).setVisible(false);
                        }
                        break;
                    case com.tms.android.R.id.menu_call_user:
                        // Hidden when there is no record or its "editPhone" value is empty, since
                        // launchPhone dials that value.
                        if (mEditMode || userData==null || Util.isEmptyString(userData.getString("editPhone"))) {
                            menu.getItem(i).setVisible(false);
                        }
                        break;
                    case com.tms.android.R.id.menu_contact:
                        if (mEditMode) {
                            menu.getItem(i).setVisible(false);
                        }
                        break;
                    case com.tms.android.R.id.menu_advanced_search:
                        // Advanced search is offered only in search mode, where this loop does not
                        // run.
                        menu.getItem(i).setVisible(false);
                        break;
                    case com.tms.android.R.id.menu_email_user:
                        if (mEditMode || userData==null || Util.isEmptyString(userData.getString("email_address"))) {
                            menu.getItem(i).setVisible(false);
                        }
                        break;
                }
            }
        } else {
            // When searching, hide the main user menu group.
            menu.setGroupVisible(com.tms.android.R.id.menuGroup_user_main, false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Read from the intent rather than the field so results of a completed update or create
        // are used.
        RowUsers userData = (RowUsers)getIntent().getSerializableExtra("data");
        Intent intent;

        switch (item.getItemId()) {
            case com.tms.android.R.id.menu_images:
                intent = new Intent();
                intent.setClass(getApplicationContext(), ImagesListActivity.class);
                intent.putExtra("type", "U");
                intent.putExtra("id", userData.getId());
                intent.putExtra("functionalArea", "U");
                startActivity(intent);
                break;
            case com.tms.android.R.id.menu_edit:
                // MODE must be 1 before setupEdit runs, because setupEdit locks the id field only
                // in that mode.
                MODE = 1;
                // Switches to the first page so the fields being edited are visible.
                mViewPager.setCurrentItem(0);
                mUserGeneralFragment.setupEdit();
                break;
            case com.tms.android.R.id.menu_send:
                mUserGeneralFragment.sendUpdateRequest();
                break;
            case com.tms.android.R.id.menu_cancel:
                mUserGeneralFragment.cancelEdit();
                break;
            case com.tms.android.R.id.menu_call_user:
                launchPhone(userData);
                break;
            case com.tms.android.R.id.menu_contact:
                addToDeviceContacts();
                break;
            case com.tms.android.R.id.menu_add:
                // Adding applies only when the selected tab's title equals the comments title; on
                // the general tab nothing happens.
                int index = mTabLayout.getSelectedTabPosition();

                if (mTabLayout.getTabAt(index).getText().toString().equals(getString(com.tms.android.R.string.comments))) {
                    ((CommentListFragment)mViewPagerAdapter.getItem(index)).addComment();
                }

                break;
            case com.tms.android.R.id.menu_advanced_search:
                mUserGeneralFragment.performSearch();
                break;
            case com.tms.android.R.id.menu_email_user:
                if (! Util.isEmptyString(userData.getString("email_address"))) {
                    intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", userData.getString("email_address"), null));
                    startActivity(intent);
                }
                break;
        }

        return true;
    }

    public void launchPhone(RowUsers userData) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        mLastUserDialed = userData;

        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+userData.getString("editPhone")));
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Starts true, so an empty grantResults array counts as all granted.
        boolean allGranted = true;

        for (int i : grantResults) {
            if (i != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }

        // Only the contacts request is handled; other request codes just reach the base class.
        if (requestCode == REQUEST_CONTACT_PERMS) {
            PermissionsUtil permsUtil = new PermissionsUtil(this);

            if (allGranted) {
                // The contacts permission was granted; clear the deny flag so later requests succeed.
                permsUtil.clearContactsPermissionDenyFlag();
                // The permission is now held and the deny flag cleared, so this second call gets
                // past the permission check and inserts the contact.
                addToDeviceContacts();
            } else {
                // Setting the flag makes the next addToDeviceContacts request the permission again
                // even if it is already held.
                permsUtil.setContactsPermissionDenyFlag();
            }
        }
    }

    private void setEditMode(boolean editMode) {
        mEditMode = editMode;
    }

    private void showMessageToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    private void addToDeviceContacts() {
        PermissionsUtil util = new PermissionsUtil(UserActivity.this);

        // A set deny flag forces a new request even when the permission is held.
        if (!util.checkContactsPermissionQuietly() || util.isContactsPermissionDenyFlagSet()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CONTACTS}, REQUEST_CONTACT_PERMS);
            // requestPermissions only starts the request, so this check normally still fails and
            // the method returns; the contact is then added from onRequestPermissionsResult once
            // the permission is granted.
            if(!util.checkContactsPermissionQuietly() || util.isContactsPermissionDenyFlagSet()) {
                return;
            }
        }

        Bundle extras = getIntent().getExtras();
        RowUsers userData = (RowUsers) extras.getSerializable("data");
        String name = "", phoneNumber = "", emailAddress = "";

        if(userData == null) {
            return;
        }

        // Name, phone and email are read by record keys; an empty value is still written into the
        // contact rows.
        name = userData.getString("name");
        phoneNumber = userData.getString("editPhone");
        emailAddress = userData.getString("email_address");

        ArrayList<ContentProviderOperation> callbatch = new ArrayList<ContentProviderOperation>();

        // Operation 0 creates a raw contact with null account type and name; every later row takes
        // its raw contact id from this operation's result through the back reference to index 0.
        callbatch.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null).build());

        callbatch.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(StructuredName.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, name).build());

        callbatch.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Phone.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                .withValue(Phone.NUMBER, phoneNumber)
                .withValue(Phone.TYPE, Phone.TYPE_WORK).build());

        // Phone.RAW_CONTACT_ID names the same raw_contact_id column used by every data row, so it
        // serves for the email row too.
        callbatch.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Phone.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
                .withValue(Email.DATA, emailAddress)
                .withValue(Email.TYPE, Email.TYPE_WORK).build());

        callbatch.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, 1).build());

        Log.i(getString(com.tms.android.R.string.tag), "Creating contact: " + name);
        // Any exception from the batch is caught, logged and shown as a toast, so a failed insert
        // never ends the activity.
        try {
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, callbatch);
            Toast.makeText(getApplicationContext(), "Successfully created contact", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Unable to create contact record.", Toast.LENGTH_LONG).show();
            Log.e(getString(com.tms.android.R.string.tag), "Exception encountered while inserting contact: " + e);
        }
    }

    @Override
    public void onBackPressed() {
        // In add or edit mode back goes through cancelEdit, which may ask before discarding
        // changes; in other modes it behaves normally.
        if ((MODE == 1) || (MODE == 0)) {
            mUserGeneralFragment.cancelEdit();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mRowUsers != null) {
            // Saved only when a record was received, so restore checks for the key.
            outState.putSerializable("user", mRowUsers);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restored only when onCreate found no record in the intent, so an intent record wins over
        // the saved one.
        if (mRowUsers == null && savedInstanceState.containsKey("user")) {
            mRowUsers = (RowUsers)savedInstanceState.getSerializable("user");
        }
    }

    /**
     * Holds the general user fields and does the work for search, display, edit and save; it reads
     * MODE and calls back into UserActivity through getActivity.
     */
    public static class UserGeneralFragment extends Fragment {
        /**
         * Set in onCreateView and released in onDestroy; stays null if no view was ever created.
         */
        Unbinder unbinder;
        @BindView(R.id.userName) CustomEdit editUserName;
        @BindView(com.tms.android.R.id.id) CustomEdit editId;
        @BindView(com.tms.android.R.id.phone) PhoneNumberEdit editPhone;
        @BindView(com.tms.android.R.id.extension) CustomEdit editExtension;
        @BindView(com.tms.android.R.id.fax) CustomEdit editFax;
        @BindView(com.tms.android.R.id.email) EmailEdit editEmail;
        /**
         * Root of the field layout, used to hide fields by table and to collect search values.
         */
        @BindView(R.id.mainLayout) ViewGroup mViewGroup;

        /**
         * Rows of fields denied for editing on the users table; filled only when the metadata
         * holder is present.
         */
        private List<TableRow> mPerms;
        /**
         * The record shown and compared against; taken from the intent, then replaced by records
         * returned from the server.
         */
        private RowUsers mRowUserFragment;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(com.tms.android.R.layout.fragment_user_general, container, false);
            unbinder = ButterKnife.bind(this, view);

            // Take the user record passed in to this view.
            if (mRowUserFragment == null) {
                // Only loaded the first time, so a view recreated for this same fragment keeps the
                // record it already holds.
                mRowUserFragment = (RowUsers)getActivity().getIntent().getExtras().getSerializable("data");
            }

            if (ContextWrapper.META != null) {
                mPerms = ContextWrapper.META.getTableEditDenies("users");
            }

            // Hide fields by table permission, and the email field on its own.
            LmeUtil.setFieldsHiddenByTable(mViewGroup, "users");
            LmeUtil.setSingleFieldHidden(editEmail, "users");

            // Search mode prepares empty search fields; add mode fetches a default record first
            // and enters edit afterwards; every other mode, including 1, starts in display, which
            // resets MODE to 2.
            if (MODE == 3) {
                setupSearch();
            } else if (MODE == 0) {
                new GetDefaultUserTask().execute();
            } else {
                setupDisplay();
            }

            return view;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            // Guards against onDestroy running without a view ever having been bound.
            if (unbinder != null) {
                unbinder.unbind();
            }
        }

        private void setupSearch() {
            setFieldsEnabled(true);

            getActivity().setTitle("User Search");

            // Set search modes
            editEmail.setSearchMode();
            editPhone.setSearchMode();
        }

        //Builds the search xml to be passed to the next activity.
        private void performSearch() {
            HashMap<String, String> map;

            // Field values are collected from the layout and turned into search parameters, which
            // travel to the search screen as the "params" extra.
            map = LmeUtil.getSearchValuesAsMap(mViewGroup);
            map = RowUsers.buildSearchXml(map);

            for (String key : map.keySet()) {
                Log.d(Util.getTag(getActivity().getApplicationContext()), key + ": " + map.get(key));
            }

            Intent intent = new Intent();
            intent.setClass(getActivity().getApplicationContext(), UserSearchActivity.class);
            intent.putExtra("params", map);
            startActivity(intent);
        }

        private void setupDisplay() {
            ((UserActivity)getActivity()).setEditMode(Boolean.FALSE);
            // Rebuilds the menu so onCreateOptionsMenu runs again with edit mode off.
            ActivityCompat.invalidateOptionsMenu(getActivity());
            // MODE 2 makes back leave the screen and keeps cancelEdit from acting.
            MODE = 2;

            getActivity().setTitle("User");

            // Take the user record passed in to this view.
            if (mRowUserFragment == null) {
                mRowUserFragment = (RowUsers)getActivity().getIntent().getSerializableExtra("data");
            }

            setFieldsEnabled(false);

            // The id comes from getId; every other field is looked up by its view tag, so each tag
            // must equal a key in the record.
            editId.setText(mRowUserFragment.getId());
            editUserName.setText(mRowUserFragment.getString(editUserName.getTag().toString()));
            editPhone.setText(mRowUserFragment.getString(editPhone.getTag().toString()));
            editExtension.setText(mRowUserFragment.getString(editExtension.getTag().toString()));
            editFax.setText(mRowUserFragment.getString(editFax.getTag().toString()));
            editEmail.setText(mRowUserFragment.getString(editEmail.getTag().toString()));
        }

        /**
         * Covers the id field too; setupEdit locks it again afterwards when needed.
         */
        private void setFieldsEnabled(boolean enabled) {
            editId.setEnabledMode(enabled);
            editUserName.setEnabledMode(enabled);
            editExtension.setEnabledMode(enabled);
            editFax.setEnabledMode(enabled);
            editPhone.setEnabledMode(enabled);
            editEmail.setEnabledMode(enabled);
        }

        /**
         * For each denied row, the field whose tag equals the row's "item" is switched to display
         * mode; fields with no matching row stay editable, and the id field is never checked here.
         */
        private void setEditPermissions() {
            for (TableRow row : mPerms) {
                if (row.getString("item").equals(editUserName.getTag().toString())) {
                    editUserName.setDisplayMode();
                } else if (row.getString("item").equals(editExtension.getTag().toString())) {
                    editExtension.setDisplayMode();
                } else if (row.getString("item").equals(editFax.getTag().toString())) {
                    editFax.setDisplayMode();
                } else if (row.getString("item").equals(editPhone.getTag().toString())) {
                    editPhone.setDisplayMode();
                } else if (row.getString("item").equals(editEmail.getTag().toString())) {
                    editEmail.setDisplayMode();
                }
            }
        }

        private void setupEdit() {
            ((UserActivity)getActivity()).setEditMode(Boolean.TRUE);
            // Rebuilds the menu so send and cancel appear and the view actions are hidden.
            ActivityCompat.invalidateOptionsMenu(getActivity());

            // When we're editing, we need to enable editing of all selection controls...
            setFieldsEnabled(Boolean.TRUE);

            /*
             * When editing, the 'user id' field is always read-only. When adding,
             * the user-ID field is read-only if autogen is active and manual entry
             * is not allowed.
             */
            if (MODE==1) {
                editId.setDisplayMode();
            } else if (MODE==0) {
                // Without an "__autogen" key, the id stays editable and focus is left unchanged.
                if (mRowUserFragment!=null && mRowUserFragment.containsKey("__autogen")) {
                    Long autoGen = mRowUserFragment.getLong("__autogen");
                    if (AutoGenSettings.isAutogenActive(autoGen) &&
                            !AutoGenSettings.isManualEntryAllowed(autoGen)) {
                        editUserName.requestFocus();
                        editId.setDisplayMode();
                    } else {
                        editId.requestFocus();
                    }
                }
            }
            // Applied last so denied fields stay locked even though all fields were just enabled.
            setEditPermissions();
        }

        private void cancelEdit() {
            HashMap<String, Object> changes = getChanges();

            // With no changes, edit mode returns to display and add mode closes the screen; in any
            // other mode nothing happens.
            if (!(Boolean)changes.get("hasChanged")) {
                // NO changes -> just back out EDIT mode
                if (MODE == 1) {
                    setupDisplay();
                } else if (MODE == 0) {
                    getActivity().finish();
                }
                return;
            }

            // Otherwise, ask the user if they really want to cancel WITH CHANGES
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity(), com.tms.android.R.style.McLeod_Dialogs);
            alertBuilder.setMessage(getResources().getString(com.tms.android.R.string.cancel_message));
            // Discard repeats the no-change branch; the negative button only closes the dialog, so
            // editing continues.
            alertBuilder.setCancelable(true)
                    .setPositiveButton(getResources().getString(com.tms.android.R.string.menu_discard), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (MODE == 1) {
                                setupDisplay();
                            } else if (MODE == 0) {
                                getActivity().finish();
                            }
                        }
                    })
                    .setNegativeButton(getResources().getString(com.tms.android.R.string.menu_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).show();
        }

        private void sendUpdateRequest() {
            /*
             * If the user-ID field is empty while autogen is not active, block the
             * operation from going to the server.
             */
            if (MODE==0) {
                // The id check runs only in add mode and only when the record carries an
                // "__autogen" value.
                if (mRowUserFragment!=null && mRowUserFragment.containsKey("__autogen")) {
                    Long autoGen = mRowUserFragment.getLong("__autogen");
                    if (!AutoGenSettings.isAutogenActive(autoGen)) {
                        if (Util.isEmptyString(editId.getText().toString())) {
                            Toast.makeText(getActivity(), "Manual entry of the user ID is required", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
            }
            HashMap<String, Object> changes = getChanges();

            // In add mode this also drops to display mode, showing the unsaved default record.
            if (!(Boolean)changes.get("hasChanged")) {
                //no changes
                ((UserActivity)getActivity()).showMessageToast("No values have changed.");
                setupDisplay();
                return;
            }

            // Has changed, send update
            String updateString = (String) changes.get("xml");

            // The XML goes to create or update depending on MODE when the task runs.
            new SendUpdateUserTask().execute(updateString);
        }

        /**
         * Builds a single users element whose attributes are the id plus each changed field.
         * Example: a record with id "JSMITH" where only the phone was edited gives "<users
         * id=\"JSMITH\" " followed by the phone attribute and "/>", with hasChanged true. When the
         * record has no id, the id field's text is added instead but does not set hasChanged, so
         * an add where only an id was typed reports no change.
         */
        private HashMap<String, Object> getChanges() {
            boolean hasChanged = false;
            HashMap<String, Object> map;

            StringBuilder builder = new StringBuilder("<users ");

            if (!Util.isEmptyString(mRowUserFragment.getId())) {
                builder.append("id=\"");
                builder.append(mRowUserFragment.getId());
                builder.append("\" ");
            } else {
                XmlHelper.getEditTextXmlForUpdate(builder, editId);
            }

            if (Util.hasChanged(mRowUserFragment.getString(editUserName.getTag().toString()), editUserName.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(builder, editUserName);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowUserFragment.getString(editExtension.getTag().toString()), editExtension.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(builder, editExtension);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowUserFragment.getString(editFax.getTag().toString()), editFax.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(builder, editFax);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowUserFragment.getString(editPhone.getTag().toString()), editPhone.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(builder, editPhone);
                hasChanged = true;
            }

            if (Util.hasChanged(mRowUserFragment.getString(editEmail.getTag().toString()), editEmail.getText().toString())) {
                XmlHelper.getEditTextXmlForUpdate(builder, editEmail);
                hasChanged = true;
            }

            // Closes the element; the string is sent even when no field attribute was added.
            builder.append("/>");

            map = new HashMap<String, Object>();
            // Values have mixed types, so callers cast "hasChanged" to Boolean and "xml" to
            // String.
            map.put("hasChanged", hasChanged);
            map.put("xml", builder.toString());

            return map;
        }

        /**
         * Sends the update XML in a background PUT and, on success, replaces the fragment's record
         * with the server's copy before returning to display mode.
         */
        private class SendUpdateUserTask extends AsyncTask<String, Void, Void> {
            private ProgressDialog mProgressDialog;
            private boolean mUpdateSuccess;
            private String mMessage = "";

            @Override
            protected void onPreExecute() {
                // Shown on the UI thread before the request starts and dismissed in onPostExecute
                // whatever the outcome.
                mProgressDialog = ProgressDialog.show(getActivity(), "", "Updating user...");
            }

            @Override
            protected Void doInBackground(String... params) {
                try {
                    HttpRequest request;
                    // MODE 0 creates a user and any other mode updates one, both sending the same
                    // XML body.
                    if (MODE == 0) {
                        request = TmsHttpRequest.put(getActivity().getApplicationContext(), "/users/create", params[0]);
                    } else {
                        request = TmsHttpRequest.put(getActivity().getApplicationContext(), "/users/update", params[0]);
                    }

                    // An empty body is treated as failure by throwing into the catch block, which
                    // sets the generic reload message.
                    if (!request.isBodyEmpty()) {
                        if (request.code() < 400) {
                            List<RowUsers> modelList = new UserParser(UserParser.USER_DETAIL).parseDataSet(request.body());

                            // Writing the parsed record back into the intent lets menu actions and
                            // a recreated activity read the saved values.
                            if (modelList.size() > 0) {
                                mRowUserFragment = modelList.get(0);
                                getActivity().getIntent().putExtra("data", mRowUserFragment);
                            }

                            mUpdateSuccess = true;
                        } else {
                            mUpdateSuccess = false;
                            // The server's error body becomes the message and is cleaned before
                            // being shown.
                            mMessage = request.body();
                        }
                    } else {
                        mUpdateSuccess = false;
                        throw new Exception("User data could not be received from the server.");
                    }
                } catch (Exception e) {
                    Log.e(Util.getTag(getActivity().getApplicationContext()),
                            "Unable to reload user data due to " + e.getMessage());
                    mMessage = "Unable to reload user data. Please requery the location manually.";
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                mProgressDialog.dismiss();

                if (mUpdateSuccess) {
                    // Only a new user gets a toast; both create and update then show the record in
                    // display mode, which sets MODE to 2.
                    if (MODE == 0) {
                        Toast.makeText(getActivity(), "User added successfully.", Toast.LENGTH_SHORT).show();
                    }

                    setupDisplay();
                } else {
                    Toast.makeText(getActivity(), TmsHttpRequest.cleanErrorResponse(mMessage), Toast.LENGTH_SHORT).show();
                }
            }
        }

        /*
         * Fetches a default user record from the server to prefill the fields
         * of a new user. The record is not saved by this request.
         */
        private class GetDefaultUserTask extends AsyncTask<Void, Void, Void> {
            private ProgressDialog mProgressDialog;

            @Override
            protected void onPreExecute() {
                mProgressDialog = ProgressDialog.show(getActivity(), "", "Getting default user information...");
            }

            @Override
            protected Void doInBackground(Void... params) {
                // A GET with no parameters for the template record.
                HttpRequest request = TmsHttpRequest.get(getActivity().getApplicationContext(), "/users/new", null);

                // An empty or error response leaves the record unchanged, so the null check in
                // onPostExecute decides whether editing starts.
                if (!request.isBodyEmpty()) {
                    if (request.code() < 400) {
                        List<RowUsers> modelList = new UserParser(UserParser.USER_DETAIL).parseDataSet(request.body());

                        if (modelList.size() > 0) {
                            mRowUserFragment = modelList.get(0);
                            getActivity().getIntent().putExtra("data", mRowUserFragment);
                        }
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                mProgressDialog.dismiss();

                if (mRowUserFragment != null) {
                    // Focus goes to the ID field so a new ID can be typed first, unless the ID is
                    // locked by autogen.
                    editId.requestFocus();
                    // MODE is still 0 here, so setupEdit may move focus to the name field and lock
                    // the id when autogen forbids manual entry.
                    setupEdit();
                } else {
                    ((UserActivity)getActivity()).showMessageToast("Could not get default user values.");
                }
            }
        }
    }
}
