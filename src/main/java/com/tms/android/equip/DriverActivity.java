/*
 * Shows one driver record in a tabbed screen and lets the user search for, create, edit and save
 * drivers. The static MODE value (create, edit, display or search), read from the launching
 * intent, decides which tabs exist and which menu items show. It also decides whether the general
 * fragment fills its fields from the intent's "data" row, fetches default values, or prepares a
 * search form. Edits are turned into a single XML element of changed attributes, which is sent to
 * the server with PUT. The server's reply replaces both the fragment's row and the intent's "data"
 * extra, so the activity's menu actions use the saved record. Background work uses AsyncTask
 * subclasses that show a progress dialog or bar while a request runs and open another activity on
 * success.
 */
package com.tms.android.equip;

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
import android.widget.CompoundButton;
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
import com.google.android.gms.maps.model.LatLng;
import com.tms.android.adapters.ViewPagerAdapter;
import com.tms.android.drs.report.ParamPaidSettlement;
import com.tms.android.dsp.CallinListActivity;
import com.tms.android.dsp.LocationActivity;
import com.tms.android.dsp.MovementActivity;
import com.tms.android.dsp.PreassignmentListActivity;
import com.tms.android.dsp.report.ParamEquipmentRevenue;
import com.tms.android.dsp.report.ParamServiceFailures;
import com.tms.android.filters.DateInputFilter;
import com.tms.android.filters.DecimalInputFilter;
import com.tms.android.general.AutoGenSettings;
import com.tms.android.general.CommentListFragment;
import com.tms.android.general.ContactListFragment;
import com.tms.android.general.UserActivity;
import com.tms.android.imaging.ImagesListActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;
import com.tms.android.mcleod2015.R;
import com.tms.android.models.RowDriver;
import com.tms.android.models.RowLocation;
import com.tms.android.models.RowMetaData;
import com.tms.android.models.RowMovement;
import com.tms.android.models.RowUsers;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.DriverParser;
import com.tms.android.parsers.LocationParser;
import com.tms.android.parsers.MovementParser;
import com.tms.android.parsers.UserParser;
import com.tms.android.trailerlocate.TrailerLocateActivity;
import com.tms.android.views.CustomCityEdit;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.GeocodedEdit;
import com.tms.android.views.YesNoToggle;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

/**
 * Extends LmeUserActivity, which supplies setContentView with a functional area, mTabLayout and
 * mProgressBar, all used below.
 */
public class DriverActivity extends LmeUserActivity {
	// 0 = create (autogen), 1 = edit, 2 = display, 3 = search
	static int MODE;
    /**
     * Single shared filter arrays. They are attached only in search mode, where date fields take
     * typed date text and hour fields take decimal text.
     */
    static InputFilter[] sDateFilter = new InputFilter[]{new DateInputFilter()};
    static InputFilter[] sDecimalFilter = new InputFilter[]{new DecimalInputFilter()};

    /**
     * Area code "M" is passed to the content view, to the contact and comment tabs, and to the
     * image, trailer and revenue screens launched from the menu.
     */
    public final String functionalArea = "M";

    @BindView(R.id.view_pager)
    ViewPager mViewPager;

    /**
     * Owns the tab fragments. The "add" menu action picks one of them by the selected tab's
     * position.
     */
    private ViewPagerAdapter mViewPagerAdapter;
    /**
     * The first tab. Menu handlers and back presses forward edit, send, search and cancel requests
     * to it.
     */
    private DriverGeneralFragment mDriverGeneralFragment;
    /**
     * Driver row from the intent's "data" extra. It is kept in the saved state under "driver" and
     * restored only when still null.
     */
    private RowDriver mRowDriver;
    /**
     * True while fields are editable. The fragment sets it through setEditMode, and
     * onCreateOptionsMenu reads it to choose between the action items and the send/cancel items.
     */
    private boolean mEditMode;

    /**
     * The order matters. The layout must be set before ButterKnife.bind so that mViewPager can be
     * found, and MODE must be read before setupViewPager, which decides the tabs from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Boolean.TRUE and functionalArea are passed to the inherited setContentView along with
        // the pager layout.
        setContentView(com.tms.android.R.layout.activity_view_pager, Boolean.TRUE, functionalArea);

        ButterKnife.bind(this);

        // Only reads the row here. The fragment reads the same extra itself in setupDisplay.
        mRowDriver = (RowDriver) getIntent().getSerializableExtra("data");
        MODE = getIntent().getIntExtra("mode", 2);

        // The tab layout is attached only after the adapter holds all its fragments, so every tab
        // gets a title.
        setupViewPager(mViewPager);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * The General tab is always first, at position 0, which the edit action depends on when it
     * switches back to it.
     */
    private void setupViewPager(ViewPager viewPager) {
        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        mDriverGeneralFragment = new DriverGeneralFragment();
        mViewPagerAdapter.addFragment(mDriverGeneralFragment, getString(com.tms.android.R.string.activity_general_general_title));

        // Contacts and comments tabs are added only for an existing driver being shown or edited.
        // Create (0) and search (3) get the General tab alone.
        if (MODE != 3 && MODE != 0) {
            ContactListFragment contactFragment = new ContactListFragment();
            contactFragment.setFunctionalArea(functionalArea);
            contactFragment.setCanAddPermission("com.tms.client.loadmaster.sf.EntryDriver", "gridPhones:contactGrid:buttonAdd");
            mViewPagerAdapter.addFragment(contactFragment, getString(com.tms.android.R.string.activity_contacts_list_title));

            CommentListFragment commentsFragment = new CommentListFragment();
            commentsFragment.setFunctionalArea(functionalArea);
            commentsFragment.setCanAddPermission("com.tms.client.loadmaster.sf.EntryDriver", "commmentsGrid:buttonAdd");
            mViewPagerAdapter.addFragment(commentsFragment, getString(com.tms.android.R.string.comments));
        }

        viewPager.setAdapter(mViewPagerAdapter);
    }

    /**
     * Called by the fragment's setFieldsEnabled, so the menu's notion of edit mode follows whether
     * the fields are enabled.
     */
    private void setEditMode(boolean flag) {
    	mEditMode = flag;
    }
    
    boolean getEditMode() {
    	return mEditMode;
    }
    
    /**
     * Rebuilt whenever the fragment invalidates the menu in setupSearch, setupEdit or
     * setupDisplay. In search mode the whole main group is hidden. Otherwise each item is hidden
     * unless its rule below holds.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.tms.android.R.menu.driver, menu);

        if (MODE == 3) {
        	menu.setGroupVisible(com.tms.android.R.id.menuGroup_driver_main, false);
        } else {
        	// Create mode always counts as editing, so the send and cancel items show and the
        	// navigation actions stay hidden, even before the fragment enables its fields.
        	if (MODE == 0) {
        		mEditMode = true;
        	}
        	// Loaded once for the trailer item. A null result hides that item instead of failing.
        	RowMetaData meta = ContextWrapper.getMeta(this, false);
        	boolean found = false;
        	for (int i = 0; i < menu.size(); i++) {
        		// Reset on every pass so that one item's permission result cannot leak into the
        		// next item's decision.
        		found = false;
        		switch (menu.getItem(i).getItemId()) {
        		// Advanced search is only reached in search mode, and that mode hides the whole
        		// group, so in every other mode this item is hidden.
        		case com.tms.android.R.id.menu_advanced_search:
        			menu.getItem(i).setVisible(false);
        			break;
        		// Each navigation action needs both display mode (not editing) and the matching
        		// permission or screen access from ContextWrapper.META. For example, with editing
        		// off and update permission granted, the edit item stays visible.
        		case com.tms.android.R.id.menu_edit:
        			if (!mEditMode && ContextWrapper.META.isAllowed("com.tms.client.loadmaster.sf.EntryDriver", "toolbar:updateAction")) {
        				found = true;
        			}
        			if (!found) {
        				menu.getItem(i).setVisible(false);
        			}
        			break;
        		case com.tms.android.R.id.menu_images:
        			if (!mEditMode && ContextWrapper.META.hasImagingPerms("driver")) {
        				found = true;
        			}
        			if (!found) {
        				menu.getItem(i).setVisible(false);
        			}
        			break;
        		case com.tms.android.R.id.menu_paid_settlements:
        			if (!mEditMode && ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.drs.ParamPaidSettlement")) {
        				found = true;
        			}
        			if (!found) {
        				menu.getItem(i).setVisible(false);
        			}
        			break;
        		case com.tms.android.R.id.menu_movement:
        			if (!mEditMode && ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryMovement")) {
        				found = true;
        			}
        			if (!found) {
        				menu.getItem(i).setVisible(false);
        			}
        			break;
        		case com.tms.android.R.id.menu_preassignment:
        			if (!mEditMode && ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.PanelPreassignmentGrid")) {
        				found = true;
        			}
        			if (!found) {
        				menu.getItem(i).setVisible(false);
        			}
        			break;
        		case com.tms.android.R.id.menu_callins:
        			if (!mEditMode && ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryCallin")) {
        				found = true;
        			}
        			if (!found) {
        				menu.getItem(i).setVisible(false);
        			}
        			break;
        		case com.tms.android.R.id.menu_driver_trailer:
        			// Shown only when the metadata flag "hasTrailerLocator" is true. A missing
        			// flag counts as false.
        			if (!mEditMode && meta != null && meta.getBoolean("hasTrailerLocator", false)) {
        				found = true;
        			}
        			if (!found) {
        				menu.getItem(i).setVisible(false);
        			}
        			break;
        		case com.tms.android.R.id.menu_driver_revenue:
        			if (!mEditMode && ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.ParamDriverRevenue")) {
        				found = true;
        			}
        			if (!found) {
        				menu.getItem(i).setVisible(false);
        			}
        			break;
        		case com.tms.android.R.id.menu_report_service_failures:
        			if (!mEditMode && ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.ParamServiceFailures")) {
        				found = true;
        			}
        			if (!found) {
        				menu.getItem(i).setVisible(false);
        			}
        			break;
        		// Cancel and send are the reverse of the actions above: they are visible only
        		// while editing.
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
        		}
        	}
        }
        return true;
    }

    /**
     * Re-reads the driver from the intent rather than using mRowDriver, because after a create or
     * update the fragment writes the server's row back into the intent's "data" extra.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	RowDriver row = (RowDriver) getIntent().getExtras().getSerializable("data");
    	Intent intent = new Intent();
        switch (item.getItemId()) {
            case com.tms.android.R.id.menu_edit:
            	// MODE must be 1 before setupEdit runs, because setupEdit branches on it to lock
            	// the driver code and set the title.
            	MODE = 1;
                // Switches to the General tab first, since that tab holds the fields being made
                // editable.
                mViewPager.setCurrentItem(0);
                mDriverGeneralFragment.setupEdit();
                break;
            case com.tms.android.R.id.menu_send:
            	mDriverGeneralFragment.sendUpdateRequest();
                break;
            case com.tms.android.R.id.menu_advanced_search:
            	mDriverGeneralFragment.performSearch();
                break;
            case com.tms.android.R.id.menu_cancel:
                mDriverGeneralFragment.cancelEdit();
                break;
            case com.tms.android.R.id.menu_add:
                // Chooses the target by comparing the selected tab's title with the contacts and
                // comments title strings. A tab with any other title, such as General, does
                // nothing.
                final int position = mTabLayout.getSelectedTabPosition();
                String tabTitle = mTabLayout.getTabAt(position).getText().toString();

                if (tabTitle.equals(getString(com.tms.android.R.string.activity_contacts_list_title))) {
                    ((ContactListFragment) mViewPagerAdapter.getItem(position)).addContact();
                } else if (tabTitle.equals(getString(com.tms.android.R.string.comments))) {
                    ((CommentListFragment) mViewPagerAdapter.getItem(position)).addComment();
                }
                break;
            case com.tms.android.R.id.menu_movement:
            	// Uses the driver's "__currentMovementId" value to fetch the current movement in
            	// the background before opening it.
            	if (row != null) {
            		new ShowCurrentMovementTask().execute(row.getString("__currentMovementId"));
            	}
                break;
            case com.tms.android.R.id.menu_paid_settlements:
            	intent = new Intent();
                intent.setClass(getApplicationContext(), ParamPaidSettlement.class);
                if (row != null) {
                	intent.putExtra("id", row.getString("payee_id"));
                }
                startActivity(intent);
                break;
            case com.tms.android.R.id.menu_images:
                intent = new Intent();
                intent.setClass(getApplicationContext(), ImagesListActivity.class);
                intent.putExtra("type", "D");
                intent.putExtra("functionalArea", functionalArea);
                if (row != null) {
                	intent.putExtra("id", row.getId());
                }
                startActivity(intent);
                break;
            case com.tms.android.R.id.menu_preassignment:
                intent = new Intent();
                intent.setClass(getApplicationContext(), PreassignmentListActivity.class);
                if (row != null) {
                	intent.putExtra("params", new String[]{"D",row.getId()});
                }
                startActivity(intent);
                break;
            case com.tms.android.R.id.menu_callins:
                intent = new Intent();
                intent.setClass(getApplicationContext(), CallinListActivity.class);
                if (row != null) {
                	intent.putExtra("params", new String[]{"D",row.getId()});
                }
                startActivity(intent);
                break;
            case com.tms.android.R.id.menu_driver_trailer:
            	// Both coordinates must be present. Otherwise an error dialog is shown and the
            	// method returns false, unlike every other branch, which returns true.
            	if (row != null && !row.isEmpty("latitude") && !row.isEmpty("longitude")) {
            		intent.setClass(getApplicationContext(), TrailerLocateActivity.class);
            		if (row != null && !row.isEmpty("latitude") && !row.isEmpty("longitude")) {
            			intent.putExtra("point", new LatLng(row.getFloat("latitude"), row.getFloat("longitude")));
            			intent.putExtra("functionalArea", functionalArea);
            		}
            		startActivity(intent);
            	} else {
            		Util.showDialogError(this, "Cannot find nearby trailers. Insufficient information provided to determine driver location.");
            		return false;
            	}
            	break;
            case com.tms.android.R.id.menu_driver_revenue:
                intent = new Intent();
                intent.setClass(getApplicationContext(), ParamEquipmentRevenue.class);
                if (row != null) {
                	intent.putExtra("id", row.getId());
                }
                // The revenue screen gets row type "d" in lower case, while the service-failure
                // screen below gets "D".
                intent.putExtra("rowType", "d");
                startActivity(intent);
            	break;
            case com.tms.android.R.id.menu_report_service_failures:
                intent.setClass(getApplicationContext(), ParamServiceFailures.class);
                if (row != null) {
                	intent.putExtra("id", row.getId());
                }   
                intent.putExtra("rowType", "D");
                startActivity(intent);
            	break;
        }

        return true;
    }

    private void showMessageToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * While creating or editing, back goes through cancelEdit, which may ask before discarding
     * changes. In other modes it leaves the screen as usual.
     */
    @Override
    public void onBackPressed() {
		if (MODE == 0 || MODE == 1) {
			mDriverGeneralFragment.cancelEdit();
		} else {
			super.onBackPressed();
		}
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mRowDriver != null) {
            outState.putSerializable("driver", mRowDriver);
        }
    }

    /**
     * An existing mRowDriver, taken from the intent in onCreate, wins over the saved copy.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (mRowDriver == null && savedInstanceState.containsKey("driver")) {
            mRowDriver = (RowDriver) savedInstanceState.getSerializable("driver");
        }
    }

	/**
	 * Public static so the framework can recreate it. It reads the outer class's static MODE and
	 * filter arrays directly. Each bound view's tag holds the row column name used to read and
	 * write that field.
	 */
	public static class DriverGeneralFragment extends Fragment {
		@BindView(R.id.mainLayout) ViewGroup mViewGroup;
    	
		@BindView(com.tms.android.R.id.driverCode) CustomEdit editDriverCode;
	    @BindView(com.tms.android.R.id.firstName) CustomEdit editFirstName;
	    @BindView(com.tms.android.R.id.middleInitial) CustomEdit editMiddleInit;
	    @BindView(com.tms.android.R.id.lastName) CustomEdit editLastName;
	    @BindView(R.id.address) GeocodedEdit editAddress;
	    @BindView(com.tms.android.R.id.csz) CustomCityEdit editCsz;
	    @BindView(com.tms.android.R.id.cszThumb) ImageButton btnCszThumb;
	    @BindView(com.tms.android.R.id.spouse) CustomEdit editSpouse;
	    @BindView(com.tms.android.R.id.cbHandle) CustomEdit editCbHandle;
	    @BindView(com.tms.android.R.id.type) Spinner spinType;
	    @BindView(com.tms.android.R.id.birthDate) CustomDateEdit editBirthDate;
	    @BindView(com.tms.android.R.id.hireDate) CustomDateEdit editHireDate;
	    @BindView(com.tms.android.R.id.terminationDate) CustomDateEdit editTerminationDate;
	    @BindView(com.tms.android.R.id.sex) Spinner spinSex;
	    @BindView(com.tms.android.R.id.licenseNumber) CustomEdit editLicenseNumber;
	    @BindView(com.tms.android.R.id.licenseState) CustomEdit editLicenseState;
	    @BindView(com.tms.android.R.id.licenseDate) CustomDateEdit editLicenseDate;
	    @BindView(com.tms.android.R.id.isDoublesCert) YesNoToggle isDoublesCert;
	    @BindView(com.tms.android.R.id.isNotDoublesCert) YesNoToggle isNotDoublesCert;
	    @BindView(com.tms.android.R.id.isHazmatCert) YesNoToggle isHazmatCert;
	    @BindView(com.tms.android.R.id.isNotHazmatCert) YesNoToggle isNotHazmatCert;
	    @BindView(com.tms.android.R.id.hazmatDate) CustomDateEdit editHazmatDate;
	    @BindView(com.tms.android.R.id.hm126Date) CustomDateEdit editHm126Date;
	    @BindView(com.tms.android.R.id.fleetManager) CustomThumbEdit editFleetManagerId;
	    @BindView(com.tms.android.R.id.fleetManagerThumb) ImageButton btnFleetManagerThumb;
	    @BindView(com.tms.android.R.id.isActive) YesNoToggle isActive;
	    @BindView(com.tms.android.R.id.isNotActive) YesNoToggle isNotActive;
	    @BindView(com.tms.android.R.id.pta) CustomDateEdit editPta;
	    @BindView(com.tms.android.R.id.lastHomeDate) CustomDateEdit editLastHomeDate;
	    @BindView(com.tms.android.R.id.nextHomeDate) CustomDateEdit editNextHomeDate;
	    @BindView(com.tms.android.R.id.availableHours) CustomEdit editAvailableHours;
	    @BindView(com.tms.android.R.id.availableDrivingHours) CustomEdit editAvailableDrivingHours;
	    @BindView(com.tms.android.R.id.availableOnDutyHours) CustomEdit editAvailableOnDutyHours;
	    @BindView(com.tms.android.R.id.homeLocationId) CustomEdit editHomeLocationId;    
    	
		/**
		 * Inflated root, passed to ButterKnife.bind and returned from onCreateView.
		 */
		private View mRootView;
		/**
		 * The driver shown or edited. It is the baseline every change check compares against, and
		 * it is replaced by the server's row after a create or update.
		 */
		private RowDriver mRowDriverFragment;
		private Activity mParentActivity;
		private Intent mIntent;
		/**
		 * Set by bind in onCreateView and released in onDestroy.
		 */
		private Unbinder unbinder;
		/**
		 * Edit-deny rows for the driver table, loaded in onCreateView and applied by
		 * setEditPermissions each time editing starts.
		 */
		private List<TableRow> mPerms;

		/**
		 * Binds views, wires toggles and the home-location click, loads the deny list and hides
		 * restricted fields. It then prepares the form according to MODE: search form,
		 * asynchronous default fetch for create, or display of the intent's row.
		 */
		@Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
			mRootView = inflater.inflate(com.tms.android.R.layout.fragment_driver_general, container, false);
			unbinder = ButterKnife.bind(this, mRootView);

			mParentActivity = getActivity();
			mIntent = mParentActivity.getIntent();
	        
			setupToggles();
	        // Looks up the row value under the field's tag, which is its column name, and fetches
	        // that location. This needs mRowDriverFragment to be set, which happens in
	        // setupDisplay or after the default fetch.
	        editHomeLocationId.setOnClickListener(view -> 
	        	launchLocationActivity(mRowDriverFragment.getString(editHomeLocationId.getTag().toString())));
			
	        // Load edit restrictions and hide fields restricted for the driver table
	        mPerms = ContextWrapper.META.getTableEditDenies("driver");
	        // Hides the fields restricted for the driver table. The deny list loaded just above is
	        // applied only later, when editing starts.
	        LmeUtil.setFieldsHiddenByTable(mViewGroup, "driver");
			
			if (MODE == 3) {
				setupSearch();
	        } else if (MODE == 0) {
	        	// Create mode shows nothing until the server's default driver arrives. The task
	        	// then fills the fields and enables editing.
	        	new GetDefaultDriverTask().execute();
	        } else {
	        	setupDisplay();
	        }
			
			return mRootView;
		}

		/**
		 * Each yes/no pair is linked as companions. Both listeners of a pair mark the positive
		 * toggle as changed, because only the positive toggle (isDoublesCert, isHazmatCert,
		 * isActive) is compared and written by getChanges.
		 */
		private void setupToggles() {
			// Set up Doubles Cert toggles
			isDoublesCert.addCompanionToggle(isNotDoublesCert);
			isDoublesCert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					isDoublesCert.setHasChanged(Boolean.TRUE);
				}
			});
	        
			isNotDoublesCert.addCompanionToggle(isDoublesCert);
			isNotDoublesCert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					isDoublesCert.setHasChanged(Boolean.TRUE);
				}
			});
	        
			// Set up Haz Mat Cert toggles
			isHazmatCert.addCompanionToggle(isNotHazmatCert);
			isHazmatCert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					isHazmatCert.setHasChanged(Boolean.TRUE);
				}
			});
			
			isNotHazmatCert.addCompanionToggle(isHazmatCert);
			isNotHazmatCert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					isHazmatCert.setHasChanged(Boolean.TRUE);
				}
			});			
	        // Set up Active toggles
			isActive.addCompanionToggle(isNotActive);
			isActive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					isActive.setHasChanged(Boolean.TRUE);
				}
			});			
			isNotActive.addCompanionToggle(isActive);
			isNotActive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					isActive.setHasChanged(Boolean.TRUE);
				}
			});
		}
		
		/**
		 * Releases view references when the fragment is destroyed. The null check covers a
		 * fragment destroyed before its view was created.
		 */
		@Override
		public void onDestroy() {
			super.onDestroy();
			if (unbinder != null) {
				unbinder.unbind();
			}
		}

		/**
		 * Also tells the activity the new edit state, so the next menu rebuild shows the right
		 * items. Spinners and toggles use setEnabled, and the custom edits use setEnabledMode.
		 */
		private void setFieldsEnabled(boolean flag) {
			((DriverActivity)getActivity()).setEditMode(flag);
			editDriverCode.setEnabledMode(flag);
			editFirstName.setEnabledMode(flag);
			editMiddleInit.setEnabledMode(flag);
			editLastName.setEnabledMode(flag);
			editAddress.setEnabledMode(flag);
			editCsz.setEnabledMode(flag);
			editSpouse.setEnabledMode(flag);
			editCbHandle.setEnabledMode(flag);
			spinType.setEnabled(flag);
			editBirthDate.setEnabledMode(flag);
			editHireDate.setEnabledMode(flag);
			editTerminationDate.setEnabledMode(flag);
			spinSex.setEnabled(flag);
			editLicenseState.setEnabledMode(flag);
			editLicenseNumber.setEnabledMode(flag);
			editLicenseDate.setEnabledMode(flag);
			isDoublesCert.setEnabled(flag);
			isNotDoublesCert.setEnabled(flag);
			isHazmatCert.setEnabled(flag);
			isNotHazmatCert.setEnabled(flag);
			editHazmatDate.setEnabledMode(flag);
			editHm126Date.setEnabledMode(flag);
			editFleetManagerId.setEnabledMode(flag);
			isActive.setEnabled(flag);
			isNotActive.setEnabled(flag);
			editPta.setEnabledMode(flag);
			editLastHomeDate.setEnabledMode(flag);
			editNextHomeDate.setEnabledMode(flag);
			editAvailableHours.setEnabledMode(flag);
			editAvailableDrivingHours.setEnabledMode(flag);
			editAvailableOnDutyHours.setEnabledMode(flag);
			editHomeLocationId.setEnabledMode(flag);
		}

		/**
		 * Enables every field and switches the lookup fields into search mode. It then attaches
		 * the shared date and decimal filters so typed criteria are restricted, before
		 * performSearch collects the values.
		 */
		private void setupSearch() {
			ActivityCompat.invalidateOptionsMenu(getActivity());
			
			setFieldsEnabled(true);
			
			mParentActivity.setTitle("Driver Search");
			editAddress.setSearchMode();
			editCsz.setSearchMode();
			editFleetManagerId.setSearchMode();
			editHomeLocationId.setSearchMode();
			editBirthDate.setFilters(sDateFilter);
			editHireDate.setFilters(sDateFilter);
			editTerminationDate.setFilters(sDateFilter);
			editLicenseDate.setFilters(sDateFilter);
			editHazmatDate.setFilters(sDateFilter);
			editHm126Date.setFilters(sDateFilter);
			editPta.setFilters(sDateFilter);
			editLastHomeDate.setFilters(sDateFilter);
			editNextHomeDate.setFilters(sDateFilter);
			editAvailableHours.setFilters(sDecimalFilter);
			editAvailableDrivingHours.setFilters(sDecimalFilter);
			editAvailableOnDutyHours.setFilters(sDecimalFilter);
		}
		
		/**
		 * Called by the edit menu action (MODE 1) and after the default fetch in create mode (MODE
		 * 0). It enables all fields, then re-locks some according to mode, autogen settings and
		 * the deny list.
		 */
		private void setupEdit() {
			ActivityCompat.invalidateOptionsMenu(getActivity());
			
			setFieldsEnabled(Boolean.TRUE);
			
			// An existing driver's code is never editable.
			if (MODE == 1) {
				editDriverCode.setDisplayMode();				
				mParentActivity.setTitle("Driver " + mRowDriverFragment.getId());
			} else if (MODE == 0 && (mRowDriverFragment != null && mRowDriverFragment.containsKey("__autogen"))) {
				Long autogen = mRowDriverFragment.getLong("__autogen");
				if (AutoGenSettings.isAutogenActive(autogen) && !AutoGenSettings.isManualEntryAllowed(autogen)) {
					editFirstName.requestFocus();
	        		editDriverCode.setDisplayMode();
				} else {
		        	editDriverCode.requestFocus();
				}
			}
			
			// Keeps only the text before the first " : " separator, so "U1 : North" becomes "U1".
			// The field then holds a bare value for editing and change comparison instead of a
			// combined display string.
			if (!Util.isEmptyString(editFleetManagerId.getText().toString())) {
				String displayValue[] = editFleetManagerId.getText().toString().split(" : ");
				editFleetManagerId.setText(displayValue[0]);
			}
			// Must run after fields were enabled above, since it only disables or locks fields,
			// and enabling afterwards would undo it.
			setEditPermissions();
		}

		/**
		 * Disables all fields and fills them from the row. It is also called after a successful
		 * save or default fetch, which refill from the replaced row.
		 */
		private void setupDisplay() {
			ActivityCompat.invalidateOptionsMenu(getActivity());
			
			setFieldsEnabled(false);
			
			// Falls back to the intent's "data" extra only when no row is held yet. A row loaded
			// by a task is therefore kept.
			if (mRowDriverFragment == null) {
				mRowDriverFragment = (RowDriver) mIntent.getExtras().getSerializable("data");
			}

			// With no row at all, the fields stay empty and disabled.
			if (mRowDriverFragment == null) {
				return;
			}
			mParentActivity.setTitle("Driver " + mRowDriverFragment.getId());
			
			editDriverCode.setText(mRowDriverFragment.getId());
			editFirstName.setText(mRowDriverFragment.getString(editFirstName.getTag().toString()));
			editMiddleInit.setText(mRowDriverFragment.getString(editMiddleInit.getTag().toString()));
			editLastName.setText(mRowDriverFragment.getString(editLastName.getTag().toString()));
			// Maps stored type "O" to spinner position 1 and any other value to 2. Position 0
			// stays unselected, and getChanges treats it as no choice.
			spinType.setSelection(mRowDriverFragment.getString(spinType.getTag().toString()).equals("O") ? 1 : 2);
			editSpouse.setText(mRowDriverFragment.getString(editSpouse.getTag().toString()));
			editCbHandle.setText(mRowDriverFragment.getString(editCbHandle.getTag().toString()));
			editBirthDate.setDate(mRowDriverFragment.getDate(editBirthDate.getTag().toString()));
			
			// Sex is set only when stored. "M" in any case selects position 1, and any other value
			// selects 2.
			if (!Util.isEmptyString(mRowDriverFragment.getString(spinSex.getTag().toString()))) {
				spinSex.setSelection(mRowDriverFragment.getString(spinSex.getTag().toString()).equalsIgnoreCase("M") ? 1 : 2);
			}
			
			editHazmatDate.setDate(mRowDriverFragment.getDate(editHazmatDate.getTag().toString()));
			editHm126Date.setDate(mRowDriverFragment.getDate(editHm126Date.getTag().toString()));
			
			editPta.setDate(mRowDriverFragment.getDate(editPta.getTag().toString()));
			editLastHomeDate.setDate(mRowDriverFragment.getDate(editLastHomeDate.getTag().toString()));
			editNextHomeDate.setDate(mRowDriverFragment.getDate(editNextHomeDate.getTag().toString()));
			
			editAvailableHours.setText(mRowDriverFragment.getString(editAvailableHours.getTag().toString()));
			// Driving and on-duty hours are shown after conversion by RowDriver.convertToHours.
			// Available hours are shown as stored.
			editAvailableDrivingHours.setText(RowDriver.convertToHours(mRowDriverFragment.getString(editAvailableDrivingHours.getTag().toString())));
			editAvailableOnDutyHours.setText(RowDriver.convertToHours(mRowDriverFragment.getString(editAvailableOnDutyHours.getTag().toString())));
			
			// Prefers the loaded home-location child row's text and otherwise shows the raw column
			// value.
			RowLocation home = (RowLocation) mRowDriverFragment.getChildRows().get("homeLocation");
			if (home != null) {
				editHomeLocationId.setText(home.toString());
			} else {
				editHomeLocationId.setText(mRowDriverFragment.getString(editHomeLocationId.getTag().toString()));
			}
			
			editHireDate.setDate(mRowDriverFragment.getDate(editHireDate.getTag().toString()));
			editTerminationDate.setDate(mRowDriverFragment.getDate(editTerminationDate.getTag().toString()));
			
			// Each negative toggle is set to the inverse of the same stored flag, so each pair
			// shows exactly one choice.
			isDoublesCert.setChecked(mRowDriverFragment.getBoolean(isDoublesCert.getTag().toString()));
			isNotDoublesCert.setChecked(!mRowDriverFragment.getBoolean(isDoublesCert.getTag().toString()));
	        isHazmatCert.setChecked(mRowDriverFragment.getBoolean(isHazmatCert.getTag().toString()));
			isNotHazmatCert.setChecked(!mRowDriverFragment.getBoolean(isHazmatCert.getTag().toString()));
	        isActive.setChecked(mRowDriverFragment.getBoolean(isActive.getTag().toString()));
	        isNotActive.setChecked(!mRowDriverFragment.getBoolean(isActive.getTag().toString()));
	        editLicenseNumber.setText(mRowDriverFragment.getString(editLicenseNumber.getTag().toString()));
	        editLicenseDate.setDate(mRowDriverFragment.getDate(editLicenseDate.getTag().toString()));
	        editLicenseState.setText(mRowDriverFragment.getString(editLicenseState.getTag().toString()));
	
	    	// Address failures are logged and skip only the remaining address and city steps. The
	    	// fleet-manager part below still runs.
	    	try {
	    		editAddress.setText(mRowDriverFragment.getString(editAddress.getTag().toString()));
	    		editCsz.setText(mRowDriverFragment.getCSZ());
	    		editAddress.setGeocodable(mRowDriverFragment);
				editCsz.setGeocodable(mRowDriverFragment);
	    	} catch (Exception e) {
	    		Log.e(Util.getTag(getActivity().getApplicationContext()), "Unable to get driver address", e);
	    	}
	
	    	// Shows the fleet-manager child row when it has an id, otherwise the raw
	    	// "fleet_manager" value when that is non-empty.
	    	RowUsers fleetManager = (RowUsers)mRowDriverFragment.getChildRows().get("fleetManager");
	    	try {
	    		if (fleetManager != null && fleetManager.getId() != null) {	    		
	    			editFleetManagerId.setText(fleetManager.toString());
	    		} else {
	    			if (!Util.isEmptyString(mRowDriverFragment.getString("fleet_manager"))) {
	    				editFleetManagerId.setText(mRowDriverFragment.getString("fleet_manager"));
	    			}
	    		}
	    		
	    		// Tapping the field opens the fleet manager only if the user screen is allowed and
	    		// a fleet manager id is stored.
	    		if (ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.general.EntryLMEUser")) {
	    			if (!Util.isEmptyString(mRowDriverFragment.getString("fleet_manager"))) {
	    		    	editFleetManagerId.setOnClickListener(new View.OnClickListener() {
	    		    		public void onClick(View v) {
	    		    			new GetFleetManagerTask().execute();
	    		    		}
	    		    	});
	    			}
	    		}
	    	} catch (Exception e) {
	    		Log.e(Util.getTag(getActivity().getApplicationContext()), "Could not set fleet manager", e);
	    	}
		}
		
		/**
		 * Collects the entered search values from the form, converts them with
		 * RowDriver.buildSearchXml, logs each key and value at debug level, and hands the map to
		 * DriverSearchActivity as "params".
		 */
		private void performSearch() {
			HashMap<String,String> params = RowDriver.buildSearchXml(LmeUtil.getSearchValuesAsMap(mViewGroup));
			for (String key : params.keySet()) {
				Log.d(Util.getTag(getActivity().getApplicationContext()), key + ": " + params.get(key));
			}
			
            Intent intent = new Intent();
            intent.setClass(getActivity().getApplicationContext(), DriverSearchActivity.class);
            intent.putExtra("params", params);
            startActivity(intent);
		}
		
		private void launchLocationActivity(String locationId) {
			new LaunchLocationActivityTask().execute(locationId);
		}
		
		/**
		 * Fetches the location by id off the main thread and opens LocationActivity with the first
		 * result. A failed or empty fetch only dismisses the dialog.
		 */
		private class LaunchLocationActivityTask extends AsyncTask<String, Void, List<RowLocation>> {
			private ProgressDialog mProgressDialog;
			
			@Override
			protected void onPreExecute() {
				mProgressDialog = ProgressDialog.show(getActivity(), "", "Getting location information...");
			}
			
			@Override
	        protected List<RowLocation> doInBackground(String... params) {
				List<RowLocation> result = null;
				
	        	try {
	    	        // The id is URL-encoded as UTF-8 before being appended to the path. Any
	    	        // exception leaves the result null.
	    	        HttpRequest request = TmsHttpRequest.get(getActivity().getApplicationContext(), "/locations/" + URLEncoder.encode(params[0], "UTF-8"), null);
	    	        if (!request.isBodyEmpty()) {
		    	        result = (new LocationParser(LocationParser.LOCATION_DETAILS)).parseDataSet(request.body());
	    	        }
	        	} catch (Exception e) {
	        		Log.e(Util.getTag(getActivity().getApplicationContext()), "Unable to get location info for driver", e);
	        	}
	        	
	            return result;
	        }
	
	        @Override
	        protected void onPostExecute(List<RowLocation> locationList) {
	    		mProgressDialog.dismiss();
	        	if (locationList != null && !locationList.isEmpty()) {
	                Intent locationIntent = new Intent();
	                locationIntent.setClass(getActivity().getApplicationContext(), LocationActivity.class);
	                locationIntent.putExtra("data", locationList.get(0));
	                startActivity(locationIntent);
	        	}
	        }
		}
    
	    /**
	     * For each deny row, compares its "item" with the field tags in order, and the first match
	     * is locked. Text fields switch to display mode, while spinners and toggles are disabled.
	     * An item that matches no tag is ignored.
	     */
	    private void setEditPermissions() {
    		for (TableRow perm : mPerms) {
				if (perm.getString("item").equals(editFirstName.getTag().toString())) {
					editFirstName.setDisplayMode();
				} else if (perm.getString("item").equals(editMiddleInit.getTag().toString())) {
					editMiddleInit.setDisplayMode();
				} else if (perm.getString("item").equals(editLastName.getTag().toString())) {
					editLastName.setDisplayMode();
				} else if (perm.getString("item").equals(editAddress.getTag().toString())) {
					editAddress.setDisplayMode();
				} else if (perm.getString("item").equals(editCsz.getTag().toString())) {
					editCsz.setDisplayMode();
				} else if (perm.getString("item").equals(editSpouse.getTag().toString())) {
					editSpouse.setDisplayMode();
				} else if (perm.getString("item").equals(editCbHandle.getTag().toString())) {
					editCbHandle.setDisplayMode();
				} else if (perm.getString("item").equals(spinType.getTag().toString())) {
					spinType.setEnabled(Boolean.FALSE);
				} else if (perm.getString("item").equals(editBirthDate.getTag().toString())) {
					editBirthDate.setDisplayMode();
				} else if (perm.getString("item").equals(editHireDate.getTag().toString())) {
					editHireDate.setDisplayMode();
				} else if (perm.getString("item").equals(editTerminationDate.getTag().toString())) {
					editTerminationDate.setDisplayMode();
				} else if (perm.getString("item").equals(spinSex.getTag().toString())) {
					spinSex.setEnabled(Boolean.FALSE);
				} else if (perm.getString("item").equals(editLicenseState.getTag().toString())) {
					editLicenseState.setDisplayMode();
				} else if (perm.getString("item").equals(editLicenseNumber.getTag().toString())) {
					editLicenseNumber.setDisplayMode();
				} else if (perm.getString("item").equals(editLicenseDate.getTag().toString())) {
					editLicenseDate.setDisplayMode();
				} else if (perm.getString("item").equals(isDoublesCert.getTag().toString())) {
					isDoublesCert.setEnabled(Boolean.FALSE);
				} else if (perm.getString("item").equals(isNotDoublesCert.getTag().toString())) {
					isNotDoublesCert.setEnabled(Boolean.FALSE);
				} else if (perm.getString("item").equals(isHazmatCert.getTag().toString())) {
					isHazmatCert.setEnabled(Boolean.FALSE);
				} else if (perm.getString("item").equals(isNotHazmatCert.getTag().toString())) {
					isNotHazmatCert.setEnabled(Boolean.FALSE);
				} else if (perm.getString("item").equals(editHazmatDate.getTag().toString())) {
					editHazmatDate.setDisplayMode();
				} else if (perm.getString("item").equals(editHm126Date.getTag().toString())) {
					editHm126Date.setDisplayMode();
				} else if (perm.getString("item").equals(editFleetManagerId.getTag().toString())) {
					editFleetManagerId.setDisplayMode();
				} else if (perm.getString("item").equals(isActive.getTag().toString())) {
					isActive.setEnabled(Boolean.FALSE);
				} else if (perm.getString("item").equals(isNotActive.getTag().toString())) {
					isNotActive.setEnabled(Boolean.FALSE);
				} else if (perm.getString("item").equals(editPta.getTag().toString())) {
					editPta.setDisplayMode();
				} else if (perm.getString("item").equals(editLastHomeDate.getTag().toString())) {
					editLastHomeDate.setDisplayMode();
				} else if (perm.getString("item").equals(editNextHomeDate.getTag().toString())) {
					editNextHomeDate.setDisplayMode();
				} else if (perm.getString("item").equals(editAvailableHours.getTag().toString())) {
					editAvailableHours.setDisplayMode();
				} else if (perm.getString("item").equals(editAvailableDrivingHours.getTag().toString())) {
					editAvailableDrivingHours.setDisplayMode();
				} else if (perm.getString("item").equals(editAvailableOnDutyHours.getTag().toString())) {
					editAvailableOnDutyHours.setDisplayMode();
				} else if (perm.getString("item").equals(editHomeLocationId.getTag().toString())) {
					editHomeLocationId.setDisplayMode();
				}
			}
	    }
	
	    /**
	     * With unsaved changes, asks before discarding. Discarding returns an edit to display mode
	     * (MODE 2), or closes the screen when creating. With no changes the same happens without
	     * asking.
	     */
	    private void cancelEdit() {
	    	if (((boolean)getChanges().get("hasChanged")) == true) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), com.tms.android.R.style.McLeod_Dialogs);
				builder.setMessage(getResources().getString(com.tms.android.R.string.cancel_message));

		        builder.setCancelable(true)
		    		.setPositiveButton(getResources().getString(com.tms.android.R.string.menu_discard), new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int id) {
			        		if (MODE == 1) {
			                    setupDisplay();
			            		MODE = 2;
			        			setupDisplay();
			            	} else if (MODE == 0) {
			            		getActivity().finish();
			            	}
			            }
		            })
		            .setNegativeButton(getResources().getString(com.tms.android.R.string.menu_cancel), new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int id) {
		                    dialog.dismiss();
		                }
		            })
		            .show();
	    	} else {
				if (MODE == 1) {
		            setupDisplay();
		    		MODE = 2;
		    	} else if (MODE == 0) {
		    		getActivity().finish();
		    	}
	    	}
	    }	    
	    
	    /**
	     * Builds one <driver .../> element. It holds the id, or the entered code for a new driver,
	     * plus an attribute only for each field whose value differs from mRowDriverFragment. The
	     * map returned carries "hasChanged" (Boolean) and "xml" (String). mRowDriverFragment must
	     * be set.
	     */
	    private HashMap<String,Object> getChanges() {
	    	boolean hasChanged = false;
	    	
	        StringBuilder sb = new StringBuilder("<driver ");
	        // The id or driver code identifies the record but does not set hasChanged, so entering
	        // only a code counts as no change.
	        if (!Util.isEmptyString(mRowDriverFragment.getId())) {
	    		sb.append("id=\"").append(mRowDriverFragment.getId()).append("\" ");
	    	} else {
		        XmlHelper.getEditTextXmlForUpdate(sb, editDriverCode);
	    	}        
	
	        if (Util.hasChanged(mRowDriverFragment.getString(editFirstName.getTag().toString()), editFirstName.getText().toString())) {
	            XmlHelper.getEditTextXmlForUpdate(sb, editFirstName);
	            hasChanged = true;
	        }
	
	        if (Util.hasChanged(mRowDriverFragment.getString(editLastName.getTag().toString()), editLastName.getText().toString())) {
	            XmlHelper.getEditTextXmlForUpdate(sb, editLastName);
	            hasChanged = true;
	        }
	
	        if (Util.hasChanged(mRowDriverFragment.getString(editMiddleInit.getTag().toString()), editMiddleInit.getText().toString())) {
	            XmlHelper.getEditTextXmlForUpdate(sb, editMiddleInit);
	            hasChanged = true;
	        }
	
	        if (Util.hasChanged(mRowDriverFragment.getString(editSpouse.getTag().toString()), editSpouse.getText().toString())) {
	            XmlHelper.getEditTextXmlForUpdate(sb, editSpouse);
	            hasChanged = true;
	        }
	
	        if (Util.hasChanged(mRowDriverFragment.getString(editCbHandle.getTag().toString()), editCbHandle.getText().toString())) {
	            XmlHelper.getEditTextXmlForUpdate(sb, editCbHandle);
	            hasChanged = true;
	        }
	
	        if (Util.hasChanged(mRowDriverFragment.getDate(editBirthDate.getTag().toString()), editBirthDate.getDate())) {
	            XmlHelper.getDateEditXmlForUpdate(sb, editBirthDate);
	            hasChanged = true;
	        }
	
	        // Position 0 means no sex chosen. A choice is written as the first character of the
	        // selected item's text when its position differs from the stored index.
	        if (spinSex.getSelectedItemPosition() != 0) {
	        	if (mRowDriverFragment.getSexIndex() != spinSex.getSelectedItemPosition()) {
		            sb.append(spinSex.getTag().toString()).append("=\"").append(spinSex.getSelectedItem().toString().charAt(0)).append("\" ");
		            hasChanged = true;
	        	}
	        } else if (!Util.isEmptyString(mRowDriverFragment.getString(spinSex.getTag().toString()))) {
	            sb.append(spinSex.getTag().toString()).append("=\"").append("NULL").append("\" ");
	            hasChanged = true;
	        }
	
	        // On create the driver type is always sent; otherwise only when changed
	        if (spinType.getSelectedItemPosition() != 0) {
	            if (MODE == 0 || mRowDriverFragment.getTypeIndex() != spinType.getSelectedItemPosition()) {
	                sb.append(spinType.getTag().toString()).append("=\"").append(spinType.getSelectedItem().toString().charAt(0)).append("\" ");
	                hasChanged = true;
	            }
	        }
	
	        if (Util.hasChanged(mRowDriverFragment.getDate(editHazmatDate.getTag().toString()), editHazmatDate.getDate())) {
	            XmlHelper.getDateEditXmlForUpdate(sb, editHazmatDate);
	            hasChanged = true;
	        }
	
	        if (Util.hasChanged(mRowDriverFragment.getDate(editHm126Date.getTag().toString()), editHm126Date.getDate())) {
	            XmlHelper.getDateEditXmlForUpdate(sb, editHm126Date);
	            hasChanged = true;
	        }
	        
	        if (Util.hasChanged(mRowDriverFragment.getDate(editPta.getTag().toString()), editPta.getDate())) {
	            XmlHelper.getDateEditXmlForUpdate(sb, editPta);
	            hasChanged = true;
	        }
	        
	        if (Util.hasChanged(mRowDriverFragment.getDate(editLastHomeDate.getTag().toString()), editLastHomeDate.getDate())) {
	            XmlHelper.getDateEditXmlForUpdate(sb, editLastHomeDate);
	            hasChanged = true;
	        }
	        
	        if (Util.hasChanged(mRowDriverFragment.getDate(editNextHomeDate.getTag().toString()), editNextHomeDate.getDate())) {
	            XmlHelper.getDateEditXmlForUpdate(sb, editNextHomeDate);
	            hasChanged = true;
	        }
	        
	        if (Util.hasChanged(mRowDriverFragment.getDate(editHireDate.getTag().toString()), editHireDate.getDate())) {
	            XmlHelper.getDateEditXmlForUpdate(sb, editHireDate);
	            hasChanged = true;
	        }
	
        	if (Util.hasChanged(mRowDriverFragment.getDate(editTerminationDate.getTag().toString()), editTerminationDate.getDate())) {
	            XmlHelper.getDateEditXmlForUpdate(sb, editTerminationDate);
	            hasChanged = true;
	        }
	
	        if (Util.hasChanged(mRowDriverFragment.getDate(editLicenseDate.getTag().toString()), editLicenseDate.getDate())) {
	            XmlHelper.getDateEditXmlForUpdate(sb, editLicenseDate);
	            hasChanged = true;
	        }
	        
	        if (Util.hasChanged(mRowDriverFragment.getString(editAvailableHours.getTag().toString()), editAvailableHours.getText().toString())) {
	            XmlHelper.getEditTextXmlForUpdate(sb, editAvailableHours);
	            hasChanged = true;
	        }
	        
	        if (Util.hasChanged(mRowDriverFragment.getString(editAvailableDrivingHours.getTag().toString()), editAvailableDrivingHours.getText().toString())) {
	            XmlHelper.getEditTextXmlForUpdate(sb, editAvailableDrivingHours);
	            hasChanged = true;
	        }
	
	        if (Util.hasChanged(mRowDriverFragment.getString(editAvailableOnDutyHours.getTag().toString()), editAvailableOnDutyHours.getText().toString())) {
	            XmlHelper.getEditTextXmlForUpdate(sb, editAvailableOnDutyHours);
	            hasChanged = true;
	        }
	        
	        if (Util.hasChanged(mRowDriverFragment.getString(editHomeLocationId.getTag().toString()), editHomeLocationId.getText().toString())) {
	            XmlHelper.getEditTextXmlForUpdate(sb, editHomeLocationId);
	            hasChanged = true;
	        }
	        
	        if (Util.hasChanged(mRowDriverFragment.getString(editLicenseNumber.getTag().toString()), editLicenseNumber.getText().toString())) {
	            XmlHelper.getEditTextXmlForUpdate(sb, editLicenseNumber);
	            hasChanged = true;
	        }
	        
	        if (Util.hasChanged(mRowDriverFragment.getString(editLicenseState.getTag().toString()), editLicenseState.getText().toString())) {
	            XmlHelper.getEditTextXmlForUpdate(sb, editLicenseState);
	            hasChanged = true;
	        }
	        
	        if (Util.hasChanged(mRowDriverFragment.getString(editFleetManagerId.getTag().toString()), editFleetManagerId.getText().toString())) {
	            XmlHelper.getThumbEditXmlForUpdate(sb, editFleetManagerId);
	            hasChanged = true;
	        }
	
	        // Only the positive toggle of each pair is compared and written. The companion's state
	        // is its inverse.
	        if (Util.hasChanged(mRowDriverFragment.getBoolean(isDoublesCert.getTag().toString()), isDoublesCert.isChecked())) {
	            XmlHelper.getBooleanYesNoToggleXmlForUpdate(sb, isDoublesCert);
	            hasChanged = true;
	        }
	
	        if (Util.hasChanged(mRowDriverFragment.getBoolean(isHazmatCert.getTag().toString()), isHazmatCert.isChecked())) {
	            XmlHelper.getBooleanYesNoToggleXmlForUpdate(sb, isHazmatCert);
	            hasChanged = true;
	        }
	
	        if (Util.hasChanged(mRowDriverFragment.getBoolean(isActive.getTag().toString()), isActive.isChecked())) {
	            XmlHelper.getBooleanYesNoToggleXmlForUpdate(sb, isActive);
	            hasChanged = true;
	        }
	
	        if (Util.hasChanged(mRowDriverFragment.getString(editAddress.getTag().toString()), editAddress.getText().toString())) {
        		XmlHelper.getEditTextXmlForUpdate(sb, editAddress);
	            hasChanged = true;
            }
	        // When a city is set and the city/state/zip text differs from the stored value, city,
	        // state and zip are written and the record counts as changed.
	        if (editCsz.getCity() != null && Util.hasChanged(mRowDriverFragment.getCSZ(), editCsz.getText().toString())) {
	        	XmlHelper.getGeocodedCityEditXmlForUpdate(sb, editCsz, "city", "state", "zip");
	            hasChanged = true;
	        }
	        
	        // Closes the element. For an unchanged existing driver the result holds only the id
	        // attribute.
	        sb.append("/>");	        
	        
	    	HashMap<String,Object> response = new HashMap<String,Object>();
	    	response.put("hasChanged", hasChanged);
	    	response.put("xml", sb.toString());
	    	
	    	return response;
	    }	    
	    
    	/**
    	 * Order: nothing changed shows a toast and, when editing, returns to display; a last name is required; in
    	 * create mode the autogen requirements are checked; then the entered ID is validated; only
    	 * then is the xml sent.
    	 */
    	private void sendUpdateRequest() {
    		// Change detection and the XML come from one getChanges call, so what is checked is
    		// exactly what is sent.
    		HashMap<String,Object> changes = getChanges();
    		boolean hasChanged = (boolean)changes.get("hasChanged");
	    	String xml = (String)changes.get("xml");
	        
	        Log.i(Util.getTag(getActivity().getApplicationContext()), xml);
	        
	    	if (!hasChanged) {
	    		((DriverActivity)getActivity()).showMessageToast("No values have changed.");
	    		if (MODE == 1) {
	    			setupDisplay();
	    			MODE = 2;
	    		}
	            return;
	        }
	
	        // Only the last name field is checked, although the message refers to the driver name.
	        if (Util.isEmptyString(editLastName.getText().toString())) {
                Toast.makeText(getActivity(), "Driver name is required to save this record.", Toast.LENGTH_SHORT).show();
                return;
	        }

	        // Read once from the row. If it is absent, both autogen checks below are skipped.
	        Long autogen = mRowDriverFragment.getLong("__autogen");
        	// When creating with autogen active, verify the location info needed to generate the ID is present
	        if (MODE == 0 && autogen != null &&  AutoGenSettings.isAutogenActive(mRowDriverFragment.getLong("__autogen"))) {
	        	if (AutoGenSettings.isCityRequired(autogen) && Util.isEmptyString(editCsz.getText().toString())) {
	                Toast.makeText(getActivity(), "City is required to autogenerate the ID for this record.", Toast.LENGTH_SHORT).show();
	                return;
	        	} else if (AutoGenSettings.isStateRequired(autogen) && Util.isEmptyString(editCsz.getText().toString())) {
	                Toast.makeText(getActivity(), "State is required to autogenerate the ID for this record.", Toast.LENGTH_SHORT).show();
	                return;
	        	}
	        }
	        // Stop if the entered ID fails the autogen validation
	        if (autogen != null && LmeUtil.validateAutogenFieldValue(autogen, editDriverCode.getText().toString(), mRowDriverFragment, getActivity())) {
	        	return;
	        }	        
	        
	        new SendUpdateRequestTask().execute(xml);
    	}
    	
	    /**
	     * Sends the XML with PUT and, on success, replaces the fragment's row and the intent's
	     * "data" extra with the server's reply. Any failure yields false, with the server's body
	     * kept as the message when the status is 400 or above.
	     */
	    private class SendUpdateRequestTask extends AsyncTask<String, Void, Boolean> {
	    	private ProgressDialog mProgressDialog;
	    	private String mMessage = "";
	    	
	        @Override
	        protected void onPreExecute() {
	    		mProgressDialog = ProgressDialog.show(getActivity(), "", "Updating driver...");
	        }
	
	        @Override
	        protected Boolean doInBackground(String... params) {
	        	try {
	        		HttpRequest request;
	        		// Create goes to "/drivers/create". Updates go to "/drivers/update" and ask
	        		// for comments and contacts to be included in the reply.
	        		if (MODE == 0) {
	        	        request = TmsHttpRequest.put(getActivity().getApplicationContext(), "/drivers/create", params[0]);
	        		} else {
	                	HashMap<String,String> queryParams = new HashMap<String,String>();
	                	queryParams.put("includeComments", "true");
	                	queryParams.put("includeContacts", "true");
	        	        request = TmsHttpRequest.put(getActivity().getApplicationContext(), "/drivers/update", queryParams, params[0]);
	        		}
	        		// An empty body is treated as a failure even before the status is checked.
	        		if (request.isBodyEmpty()) {
	        			throw new Exception("Driver data could not be received from the server.");
	        		}
	        		int statusCode = request.code();
	        		// Any status below 400 counts as success, even if the reply parses to no
	        		// drivers. In that case the old row is kept.
	        		if (statusCode < 400) {
	    	        	List<RowDriver> drivers = (new DriverParser(DriverParser.DRIVER_DETAIL)).parseDataSet(request.body());
	    	        	if (drivers.size() > 0) {
	    	        		mRowDriverFragment = drivers.get(0);
	    	        		// Writing the row back into the intent lets the activity's menu
	    	        		// actions and a later setupDisplay use the saved record.
	    	        		getActivity().getIntent().putExtra("data", mRowDriverFragment);
	    	        	}
	            		return true;
	        		} else {
	        			mMessage = request.body();
	        		}
	        	} catch (Exception e) {
	        		Log.e(Util.getTag(getActivity().getApplicationContext()), "Unable to create, update or reload driver data", e);
	        	}
	
	            return false;
	        }
	
	        @Override
	        protected void onPostExecute(Boolean result) {
	    		mProgressDialog.dismiss();
	        	// MODE is tested for the create message before it is set to 2, so the message
	        	// appears only after a create.
	        	if (result == true) {
		            setupDisplay();
		    		if (MODE == 0) {
		        		Toast.makeText(getActivity(), "Driver added successfully.", Toast.LENGTH_SHORT).show();
		    		}
		    		MODE = 2;
	        	} else if(!mMessage.isEmpty()) {
        			Toast.makeText(getActivity(), mMessage, Toast.LENGTH_SHORT).show();
					Log.i(Util.getTag(getActivity().getApplicationContext()), "Return from WS: [" + mMessage + "].");
	        	} else {
	        		Toast.makeText(getActivity(), "Unable to reload driver data. Please requery the driver manually.", Toast.LENGTH_SHORT).show();
	        	}
	        }
	    }
	    
	    /**
	     * Loads the server's default values for a new driver. On success it fills the fields and
	     * enables editing; otherwise it shows a toast.
	     */
	    private class GetDefaultDriverTask extends AsyncTask<Void, Void, Void> {
	    	private ProgressDialog mProgressDialog;

	    	@Override
	        protected void onPreExecute() {
	    		mProgressDialog = ProgressDialog.show(getActivity(), "", "Getting default driver information...");
	        }
	
	        @Override
	        protected Void doInBackground(Void... nothing) {
	        	try {
	    	        HttpRequest request = TmsHttpRequest.get(getActivity().getApplicationContext(), "/drivers/new", null);
	        		// Needs both a non-empty body and a status below 400. Otherwise
	        		// mRowDriverFragment stays null and the failure toast is shown.
	        		if (!request.isBodyEmpty() && request.code() < 400) {		    	        		
		    	        List<RowDriver> drivers = (new DriverParser(DriverParser.DRIVER_DETAIL)).parseDataSet(request.body());
		    	        if (drivers.size() > 0) {
		    	        	mRowDriverFragment = drivers.get(0);
		    	        	getActivity().getIntent().putExtra("data", mRowDriverFragment);
		    	        }
	        		}
	        	} catch (Exception e) {
	        		Log.e(Util.getTag(), "Unable to get default driver info", e);
	        	}
	        	
	    		return null;
	        }
	
	        @Override
	        protected void onPostExecute(Void result) {
	    		mProgressDialog.dismiss();
	    		
	        	// setupDisplay fills the fields from the defaults and disables them, then
	        	// setupEdit enables them for entry. The reverse order would leave the form
	        	// disabled.
	        	if (mRowDriverFragment != null) {
	        		setupDisplay();
	        		setupEdit();
	        	} else {
	        		((DriverActivity)getActivity()).showMessageToast("Could not get default driver values.");
	        	}
	        }
	    }
	    
	    /**
	     * Fetches the user for the driver's "fleet_manager" id, with comments included, and opens
	     * UserActivity with the first result. An empty result or an error opens nothing.
	     */
	    private class GetFleetManagerTask extends AsyncTask<Void, Void, List<RowUsers>> {
	    	private ProgressDialog mProgressDialog;

	    	@Override
	        protected void onPreExecute() {
	    		mProgressDialog = ProgressDialog.show(getActivity(), "", "Getting fleet manager information...");
	        }
	
	        @Override
	        protected List<RowUsers> doInBackground(Void... nothing) {
	        	List<RowUsers> fleetManagerList = null;
	        	
	        	try {
	        		HashMap<String,String> queryParams = new HashMap<String,String>();
	        		queryParams.put("includeComments", "true");
		        	HttpRequest request = TmsHttpRequest.get(getActivity().getApplicationContext(), "/users/" + mRowDriverFragment.getString("fleet_manager"), queryParams);
		        	if (!request.isBodyEmpty()) {
		        		fleetManagerList = (new UserParser(UserParser.USER_DETAIL)).parseDataSet(request.body());
	        		}
	        	} catch (Exception e) {
	        		Log.e(Util.getTag(getActivity().getApplicationContext()), "Unable to get fleet manager info", e);
	        	}
	        	
	            return fleetManagerList;
	        }
	
	        @Override
	        protected void onPostExecute(List<RowUsers> fleetManagerList) {
	    		mProgressDialog.dismiss();
	    		
	        	if (fleetManagerList != null && !fleetManagerList.isEmpty()) {
	                Intent fleetManagerIntent = new Intent();
	                fleetManagerIntent.setClass(getActivity().getApplicationContext(), UserActivity.class);
	                fleetManagerIntent.putExtra("data", fleetManagerList.get(0));
	                startActivity(fleetManagerIntent);
	        	}
	        }
	    }
	}
	
    /**
     * Runs on the activity, not the fragment. It uses the inherited progress bar instead of a
     * dialog. The MovementActivity intent is built in the background and started once the request
     * finishes.
     */
    private class ShowCurrentMovementTask extends AsyncTask<String, Void, Boolean> {
        private Intent mIntent;

        @Override
        protected void onPreExecute() {
        	mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... params) {
        	Boolean result = false;
        	try {
    	        // The movement id is appended to the path as given. An empty body, no parsed
    	        // movement or an exception all leave the result false.
    	        HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/movements/" + params[0], null);
    	        if (!request.isBodyEmpty()) {
    	        	List<RowMovement> movements = (new MovementParser(MovementParser.MOVEMENT_DETAIL)).parseDataSet(request.body());
    	        	if (movements.size() > 0) {
        	            mIntent = new Intent();
        	            mIntent.setClass(getApplicationContext(), MovementActivity.class);
    	        		mIntent.putExtra("data", movements.get(0));
        	        	result = true;
    	        	}
    	        }
        	} catch (Exception e) {
        		Log.e(Util.getTag(), "Unable to get movement info for driver", e);
        	}
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
        	mProgressBar.setVisibility(View.GONE);
        	// False covers every failure, so the user sees "No current movement found." whether
        	// the id had no movement or the request failed.
        	if (result) {
        		startActivity(mIntent);
        	} else {
        		Toast.makeText(DriverActivity.this, "No current movement found.", Toast.LENGTH_SHORT).show();
        	}
        }
    }
}
