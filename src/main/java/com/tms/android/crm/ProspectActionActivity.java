/*
 * Shows, edits, adds or searches one prospect action record in a tabbed pager with general,
 * remarks and, outside add and search, comments tabs. The activity and both fragments share static
 * state: the current row, MODE (0 add, 1 edit, 2 display, 3 search), the table's edit denies and a
 * formatter. onCreate reads the row and mode from the intent before the pager is built, because
 * the tab set and each fragment's setup depend on them. The general fragment fills its fields from
 * the row, and menu actions switch it between display and edit. Send builds one XML element of
 * changed attributes and PUTs it, then redisplays the row the server returns. Background tasks
 * fetch defaults for a new action and the details of a linked user or salesperson.
 */
package com.tms.android.crm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.tms.android.general.UserActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;
import com.tms.android.mcleod2015.R;
import com.tms.android.models.RowCustomer;
import com.tms.android.models.RowMetaData;
import com.tms.android.models.RowProspectAction;
import com.tms.android.models.RowSalesperson;
import com.tms.android.models.RowUsers;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.ProspectActionParser;
import com.tms.android.parsers.SalespersonParser;
import com.tms.android.parsers.UserParser;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.EmailEdit;
import com.tms.android.views.PhoneNumberEdit;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ProspectActionActivity extends LmeUserActivity {
	/**
	 * Functional area passed to the layout setup and to the comments tab.
	 */
	public final String functionalArea = "C";	
	/**
	 * Static, so it outlives this instance; onCreate overwrites it from the intent, and the
	 * defaults fetch and a successful send replace it.
	 */
	static RowProspectAction sRowProspectAction;
	/**
	 * Times in milliseconds, taken with new Date() when the dialer is opened and when it returns;
	 * their difference becomes the call length.
	 */
	static Long sCallStartTime;
	static Long sCallEndTime;
	/**
	 * Request code used to recognise the dialer's result in onActivityResult.
	 */
	static final int CALL_REQUEST = 9;	
	// 0 = add, 1 = edit, 2 = display, 3 = search
	static int MODE;
	/**
	 * Rows from the metadata's edit denies for table "prospect_action"; each row's "item" is
	 * matched against field tags to lock fields in edit and add.
	 */
	static List<TableRow> sPermsList;
	static DataFormatter sDataFormatter;
	
	private ViewPagerAdapter mViewPagerAdapter;
	/**
	 * Filled by ButterKnife.bind(this) in onCreate.
	 */
	@BindView(R.id.view_pager) ViewPager mViewPager;
	
	/**
	 * Kept so menu actions and the other fragment can reach these instances directly.
	 */
	private ProspectActionGeneralFragment mProspectActionGeneralFragment;
	private ProspectActionRemarksFragment mProspectActionRemarksFragment;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(com.tms.android.R.layout.activity_view_pager,Boolean.TRUE.booleanValue(),functionalArea);		
		// Binding must follow setContentView, since view_pager lives in that layout.
		ButterKnife.bind(this);
        
        //get the row from the intent if there was one
        Intent intent = getIntent();
        // Without a "data" extra the row is null, so no row of an earlier screen is kept. Add mode
        // uses null here to choose between fetching defaults and a recurring add. The mode extra
        // defaults to 2, which is display.
        sRowProspectAction = (RowProspectAction)intent.getSerializableExtra("data");
        //get the mode so we know whether this is a search or a detail to follow
		MODE = intent.getIntExtra("mode", 2);
		//get the edit request perms       
		RowMetaData meta = ContextWrapper.getMeta(this,false);
		if (meta != null) {
			sPermsList = meta.getTableEditDenies("prospect_action");
		}
		// The pager is built only after MODE is set, because setupViewPager and each fragment's
		// onCreateView read it.
		sDataFormatter = new DataFormatter();
		setupViewPager(mViewPager);
        // Tabs take the adapter's titles in order, so position 0 is always the general tab.
        mTabLayout.setupWithViewPager(mViewPager);        
    }
	
	/**
	 * Fixes the tab order: general at 0, remarks at 1 and comments at 2 when added; menu_edit
	 * relies on position 0.
	 */
	private void setupViewPager(ViewPager viewPager) {
		mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
		
		mProspectActionGeneralFragment = new ProspectActionGeneralFragment();
		mViewPagerAdapter.addFragment(mProspectActionGeneralFragment, getString(com.tms.android.R.string.activity_general_general_title));
		
		mProspectActionRemarksFragment = new ProspectActionRemarksFragment();
		mViewPagerAdapter.addFragment(mProspectActionRemarksFragment, getString(com.tms.android.R.string.activity_edi_remarks));
		//not add the comment tab for adds/searches
		if (MODE != 3 && MODE != 0) {
			CommentListFragment commentListFragment = new CommentListFragment();
			commentListFragment.setFunctionalArea(functionalArea);
			// The class and button names are handed to the comments tab to decide whether its add
			// button is allowed.
			commentListFragment.setCanAddPermission("com.tms.client.loadmaster.crm.EntryProspectAction", "gridComments:buttonAdd");
			mViewPagerAdapter.addFragment(commentListFragment, getString(com.tms.android.R.string.comments));
		}
		viewPager.setAdapter(mViewPagerAdapter);
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.tms.android.R.menu.prospect_action, menu);
        
        if (MODE != 3) {
	        for (int i=0;i<menu.size();i++) {
	        	switch (menu.getItem(i).getItemId()) {
	        	case com.tms.android.R.id.menu_edit:
	        		if (MODE == 0 || MODE == 1 ||
	        		    getIntent().getBooleanExtra("isHistory", false)) {
		    			menu.getItem(i).setVisible(false);
		    		}
		    		break;
	        	case com.tms.android.R.id.menu_cancel:
		    		if (MODE == 2) {
		    			menu.getItem(i).setVisible(false);
		    		}
		    		break;
	        	case com.tms.android.R.id.menu_send:
	        		if (MODE == 3 || MODE == 2) {
		    			menu.getItem(i).setVisible(false);
		    		}
		    		break;
		    	case com.tms.android.R.id.menu_advanced_search:
	        		menu.getItem(i).setVisible(false);
		    		break;
	        	}
	        }	       
        } else {
        	menu.setGroupVisible(com.tms.android.R.id.menuGroup_prospect_7, false);
        }
        
        return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		int position;
        switch (item.getItemId()) {							
		    case com.tms.android.R.id.menu_edit:		    	
		    	MODE = 1;
		    	mViewPager.setCurrentItem(0);
		    	mProspectActionGeneralFragment.setupEdit();
		    	break;
		    case com.tms.android.R.id.menu_add:
		    	position = mTabLayout.getSelectedTabPosition();
		    	// The selected tab is recognised by its title, so add only reaches the comments
		    	// fragment when that tab is showing.
		    	if (mTabLayout.getTabAt(position).getText().toString().equals(getString(com.tms.android.R.string.comments))) {
		    		CommentListFragment fragment = (CommentListFragment) mViewPagerAdapter.getItem(position);
		    		fragment.addComment();		    		    		
		    	}
		    	break;
		    case com.tms.android.R.id.menu_send:
		    	mProspectActionGeneralFragment.sendUpdateRequest();
		    	break;
		    case com.tms.android.R.id.menu_cancel:
		    	MODE = 2;
		    	mProspectActionGeneralFragment.setupDisplay();
		    	break;
        }
        return true;
	}
	
	/**
	 * Used by sendUpdateRequest to read remarks from the other tab.
	 */
	public ProspectActionRemarksFragment getRemarksFragment() {
		return mProspectActionRemarksFragment;
	}
	
	public void showMessageToast(String message) {
		Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onBackPressed() {
		// MODE is static, so leaving the screen resets it to display rather than leaving add, edit
		// or search behind.
		MODE = 2;
	    super.onBackPressed();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The row is saved under "action" so it can be put back if the static field is empty on
		// restore.
		if (sRowProspectAction != null) {
			outState.putSerializable("action",sRowProspectAction);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// onCreate has already set the row from the intent's "data", so the saved copy is only
		// used when the intent had none.
		if (sRowProspectAction == null) {
			if (savedInstanceState.containsKey("action")) {
				sRowProspectAction = (RowProspectAction) savedInstanceState.getSerializable("action");
			}
		}
	}
	
	/**
	 * Main tab: shows the row's fields, switches between display, edit, add and search, and builds
	 * and sends the update XML.
	 */
	public static class ProspectActionGeneralFragment extends Fragment {
		private View mRootView;
		/**
		 * Set only in GetDefaultActionTask.onPreExecute from the intent's "prospect" extra; null
		 * in every other mode.
		 */
		private RowCustomer mRowCustomer;
		@BindView(R.id.mainLayout) ViewGroup mViewGroup;
		@BindView(com.tms.android.R.id.prospectId) CustomEdit editProspectId;
		@BindView(com.tms.android.R.id.prospectName) CustomEdit editProspectName;
		@BindView(com.tms.android.R.id.contact) CustomThumbEdit editContact;
		@BindView(com.tms.android.R.id.phone) PhoneNumberEdit editPhone;
		@BindView(R.id.emailAddress) EmailEdit editEmail;
		@BindView(com.tms.android.R.id.opportunityId) CustomThumbEdit editOpportunity;
		@BindView(com.tms.android.R.id.potential) CustomEdit editPotential;
		@BindView(com.tms.android.R.id.confidenceLevel) CustomEdit editConfidenceLevel;
		@BindView(com.tms.android.R.id.status) Spinner spinStatus;
		@BindView(com.tms.android.R.id.activity) CustomThumbEdit editActivity;
		@BindView(R.id.description) CustomEdit editDescription;
		@BindView(com.tms.android.R.id.dateDue) CustomDateEdit editDueDate;
		@BindView(com.tms.android.R.id.callLength) CustomEdit editCallLength;
		@BindView(com.tms.android.R.id.priority) Spinner spinPriority;
		@BindView(com.tms.android.R.id.salesperson) CustomThumbEdit editSalesperson;
		@BindView(com.tms.android.R.id.operationsUser) CustomThumbEdit editOperationsUser;
		@BindView(com.tms.android.R.id.activityCompleted) CustomDateEdit editActivityCompleted;
		@BindView(com.tms.android.R.id.nextAction) Spinner spinNextAction;
		@BindView(com.tms.android.R.id.nextActivity) CustomThumbEdit editNextActivity;
		@BindView(com.tms.android.R.id.nextActivityDate) CustomDateEdit editNextActivityDate;
		@BindView(com.tms.android.R.id.objection1) CustomThumbEdit editObjection1;
		@BindView(com.tms.android.R.id.objection2) CustomThumbEdit editObjection2;
		/**
		 * Kept so the view bindings can be released in onDestroy.
		 */
		Unbinder unbinder;
		
		@Nullable
		@Override
		public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
			mRootView = inflater.inflate(com.tms.android.R.layout.fragment_prospect_action, container, false);
			unbinder = ButterKnife.bind(this,mRootView);
			// Runs before any setup, so later enabling and display modes apply on top of the
			// table's hidden fields.
			LmeUtil.setFieldsHiddenByTable(mViewGroup,"prospect_action");
	
			if (MODE == 3) {
				setupSearch();
			} else if (MODE == 0 && sRowProspectAction == null) {
				new GetDefaultActionTask().execute();
			}
			else if (MODE == 0 && sRowProspectAction != null) {
				setupRecurringAdd();
			}
			else {
				setupDisplay();
			}
			
			return mRootView;
		}

		@Override
		public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// Contact lookups are limited to this prospect, using parent row type "C" and the
			// prospect id: that of the static row, or while the defaults of a new action load, that
			// of the prospect it was opened for.
			String prospectId = sRowProspectAction == null ? (mRowCustomer == null ? null : mRowCustomer.getId()) : sRowProspectAction.getString(editProspectId.getTag().toString());
			HashMap<String, String> queryParams = new HashMap<>();
			queryParams.put("parent_row_type", "C");
			queryParams.put("parent_row_id", prospectId);
			editContact.setQueryParams(queryParams);
			// Picking a contact copies its phone, falling back to mobile_phone, and its email from
			// the chosen entry's intent extras; when neither phone key is present the phone field
			// is set from null.
			editContact.setThumbValueSelectionListener((contact, fieldTitle) -> {
				Bundle bundle = contact.getIntent().getExtras();
				if (bundle != null) {
					String phoneNumber = bundle.getString("phone", null);
					if (phoneNumber == null) {
						phoneNumber = bundle.getString("mobile_phone", null);
					}
					editPhone.setText(phoneNumber);
					editEmail.setText(bundle.getString("email", null));
				}
			});

		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Null when the view was never created, so unbind is only called on a real binding.
			if (unbinder != null) {
				unbinder.unbind();
			}
		}

		/**
		 * The row from the intent serves as a template: setupDisplay fills the fields from it and
		 * setupEdit then unlocks them.
		 */
		private void setupRecurringAdd() {
			setupDisplay();
			setupEdit();
			// A "__method" of 2 keeps the contact read-only; the same value is sent as the
			// "method" query parameter when the record is created.
			if (2 == sRowProspectAction.getInt("__method")) {
				editContact.setDisplayMode();
			}
			MODE = 0;
		}
		
		/**
		 * Enables every field without filling any values.
		 */
		public void setupSearch() {
			setFieldsEnabled(true);
			getActivity().setTitle("Prospect Action Search");
		}
		
		/**
		 * Disables the fields, refreshes the menu and copies the row into the views; requires a
		 * non-null row. Each view's tag holds the column name it reads and later writes, so
		 * getString(tag) fetches that view's value.
		 */
		public void setupDisplay() {
			setFieldsEnabled(false);
			ActivityCompat.invalidateOptionsMenu(getActivity());
			getActivity().setTitle("Prospect Action");
			
			editProspectId.setText(sRowProspectAction.getString(editProspectId.getTag().toString()));
			if(sRowProspectAction.getCustomer() != null ) {
				editProspectName.setText(sRowProspectAction.getCustomer().getString("name")); 
			}
			editContact.setText(sRowProspectAction.getString(editContact.getTag().toString()));
			editPhone.setText(sRowProspectAction.getString(editPhone.getTag().toString()));			
			editEmail.setText(sRowProspectAction.getString(editEmail.getTag().toString()));
			// The opportunity shows with its description and is always display-only (see
			// setFieldsEnabled), so it is never sent.
			editOpportunity.setText(sRowProspectAction.getOpportunityWithDescr());
			// Spinner positions come from the row's index helpers; sendUpdateRequest compares
			// against the same helpers to detect a change.
			spinStatus.setSelection(sRowProspectAction.getStatusIndex());
			editActivity.setText(sRowProspectAction.getString(editActivity.getTag().toString()));			
			editDescription.setText(sRowProspectAction.getString(editDescription.getTag().toString()));
			editDueDate.setDate(sRowProspectAction.getDate(editDueDate.getTag().toString()));
			// The stored call length is an int converted for display; sendUpdateRequest converts
			// it back with Util.getTimeDBValue before comparing.
			editCallLength.setText(Util.getTimeDisplayValue(sRowProspectAction.getInt(editCallLength.getTag().toString())));
			spinPriority.setSelection(sRowProspectAction.getPriorityIndex());
			editActivityCompleted.setDate(sRowProspectAction.getDate( editActivityCompleted.getTag().toString()));
			spinNextAction.setSelection(sRowProspectAction.getNextActionIndex());
			editNextActivity.setText(sRowProspectAction.getString(editNextActivity.getTag().toString()));			
			editNextActivityDate.setDate(sRowProspectAction.getDate(editNextActivityDate.getTag().toString()));
			editObjection1.setText(sRowProspectAction.getString(editObjection1.getTag().toString()));
			editObjection2.setText(sRowProspectAction.getString(editObjection2.getTag().toString()));
			
			// Potential prefers the opportunity's value, formatted as currency, and falls back to
			// the customer's potential; with neither, the field keeps its previous text.
			if (sRowProspectAction.getDecimal("__oppValue") != null){
				editPotential.setText(sDataFormatter.currencyFormat(sRowProspectAction.getDecimal("__oppValue")));
			} else if (sRowProspectAction.getCustomer() != null && sRowProspectAction.getCustomer().getCurrency("potential") != null) {
				editPotential.setText(sRowProspectAction.getCustomer().getCurrency("potential").getDisplayAmount());				
			}
			
			if (sRowProspectAction.getDecimal("__oppConfLevel") != null) {
				// Confidence follows the same preference, shown as the number's string form with
				// "%" appended.
				editConfidenceLevel.setText(sRowProspectAction.getDecimal("__oppConfLevel") + "%");
			} else if (sRowProspectAction.getCustomer() != null && sRowProspectAction.getCustomer().getDecimal("confidence_level") != null) {
				editConfidenceLevel.setText(sRowProspectAction.getCustomer().getDecimal("confidence_level")+ "%");
			}
			
			if (sRowProspectAction.getOperationsUser() != null){
				// With a linked user the text becomes "<id> : <name>"; setupEdit later reduces it
				// with Util.getFirstToken on ":" before editing.
				editOperationsUser.setText(sRowProspectAction.getString(editOperationsUser.getTag().toString()) +" : "+ sRowProspectAction.getOperationsUser().getString("name"));
			} else {
				editOperationsUser.setText(sRowProspectAction.getString("operations_user"));
			}
			
			if (sRowProspectAction.getSalesperson() != null){
				editSalesperson.setText(sRowProspectAction.getString(editSalesperson.getTag().toString()) +" : "+ sRowProspectAction.getSalesperson().getString("name"));
			} else {
				editSalesperson.setText(sRowProspectAction.getString("salesperson_id"));
			}
			
			// Failures here are only logged at info level, so display still finishes without the
			// link.
			try {
				if (!Util.isEmptyString(sRowProspectAction.getString(editSalesperson.getTag().toString()))) {
					// The listener opens details for the id stored in the row, not for any text
					// typed into the field.
					editSalesperson.setOnClickListener(new View.OnClickListener(){			
						@Override
						public void onClick(View v) {
							new LaunchSalespersonTask().execute(sRowProspectAction.getString(editSalesperson.getTag().toString()));
						}
					});
				}				
			} catch (Exception e){
				Log.i(Util.getTag(getActivity().getApplicationContext()), e.getMessage());
			}
			
			try {
				if (!Util.isEmptyString(sRowProspectAction.getString(editOperationsUser.getTag().toString()))) {
				    editOperationsUser.setOnClickListener(new View.OnClickListener(){		
					     @Override
					     public void onClick(View v) {
						    new LaunchUserActivityTask().execute(sRowProspectAction.getString(editOperationsUser.getTag().toString()));
				        }
				    });
				}
			} catch (Exception e) {
				Log.i(Util.getTag(), e.getMessage());
			}
			
			// Always attached; launchPhoneDialer itself ignores clicks in add and search or on an
			// empty number.
			editPhone.setOnClickListener((view) -> launchPhoneDialer());
			
		}
		
		/**
		 * Toggles each editable field together; opportunity, potential and confidence are always
		 * display-only, and next activity and its date are not toggled here. The remarks view may
		 * not exist yet, hence the null checks; when disabling, remarks are also reloaded from the
		 * row.
		 */
		private void setFieldsEnabled(boolean enabled) {
	        editProspectId.setEnabledMode(enabled); //only an input for search
	        editProspectName.setEnabledMode(enabled);
			editContact.setEnabledMode(enabled);
			editPhone.setEnabledMode(enabled);
			editEmail.setEnabledMode(enabled);	
			spinStatus.setEnabled(enabled);
			editActivity.setEnabledMode(enabled);
			editDescription.setEnabledMode(enabled);
			editDueDate.setEnabledMode(enabled);
			editCallLength.setEnabledMode(enabled);
			spinPriority.setEnabled(enabled);
			editSalesperson.setEnabledMode(enabled);
			editOperationsUser.setEnabledMode(enabled);
			editActivityCompleted.setEnabledMode(enabled);
			spinNextAction.setEnabled(enabled);
			editObjection1.setEnabledMode(enabled);
			editObjection2.setEnabledMode(enabled);
			editOpportunity.setDisplayMode();
			editPotential.setDisplayMode();
			editConfidenceLevel.setDisplayMode();
			
			ProspectActionRemarksFragment prospectActionRemarksFragment = ((ProspectActionActivity)getActivity()).mProspectActionRemarksFragment;
			if (prospectActionRemarksFragment != null && prospectActionRemarksFragment.editRemarks != null) {
				prospectActionRemarksFragment.editRemarks.setEnabledMode(enabled);
				if (!enabled) {
					prospectActionRemarksFragment.editRemarks.setText(sRowProspectAction.getString(prospectActionRemarksFragment.editRemarks.getTag().toString()));
				}
			}
	    }
		
		public void launchPhoneDialer() {
			// Only in display or edit with a non-empty number; the start time is recorded just
			// before the dialer opens.
			if (MODE != 3 && MODE != 0 && !Util.isEmptyString(editPhone.getText().toString())) {
				sCallStartTime = (new Date()).getTime();
				// ACTION_DIAL opens the dialer with the number filled in; starting it from the
				// fragment returns the result to this fragment's onActivityResult.
				startActivityForResult(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ editPhone.getText().toString())),CALL_REQUEST);
			}
		}	
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {				
			// The length is whole elapsed minutes plus one, so any call counts at least one
			// minute. Example: 150000 ms gives 150 s, 2 minutes, and 3 is shown.
			if (requestCode == CALL_REQUEST) {
				sCallEndTime = (new Date()).getTime();
				if (sCallStartTime != null) {
					long diff = sCallEndTime - sCallStartTime;
					diff = (diff/1000)/60;				
					editCallLength.setText(Util.getTimeDisplayValue((int)(diff+1)));
				}
			}
					
			super.onActivityResult(requestCode, resultCode, data);
		}		
		
		/**
		 * Must follow setupDisplay so the fields already hold the row's values. It enables fields,
		 * refreshes the menu for the current MODE and keeps prospect and next-activity fields
		 * locked. Permissions are applied last so denies override the enabling.
		 */
		private void setupEdit() {		
			setFieldsEnabled(true);
			ActivityCompat.invalidateOptionsMenu(getActivity());
					
			editProspectId.setDisplayMode();
			editProspectName.setDisplayMode();
			editNextActivity.setDisplayMode();
			editNextActivityDate.setDisplayMode();
			
			// Activity, salesperson and operations user are reduced with Util.getFirstToken on
			// ":", and sendUpdateRequest compares that text with the column stored in the row.
			editActivity.setText(Util.getFirstToken(editActivity.getText().toString(), ":"));
			editSalesperson.setText(Util.getFirstToken(editSalesperson.getText().toString(), ":"));
			editOperationsUser.setText(Util.getFirstToken(editOperationsUser.getText().toString(), ":"));
			
			
			spinStatus.setOnItemSelectedListener(
					new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							// Position 0 is the status that marks completion; choosing it sets the
							// completed date.
							if (position == 0) {
								// completed, so set the completed date to today
								Calendar now = Calendar.getInstance();
								
								// Time parts are zeroed so the completed date is today at local
								// midnight.
								now.set(Calendar.HOUR_OF_DAY, 0);
								now.set(Calendar.MINUTE, 0);
								now.set(Calendar.SECOND, 0);
								now.set(Calendar.MILLISECOND, 0);
								
								Date today = now.getTime();
								editActivityCompleted.setDate(today);
							}		
						}
		
						@Override
						public void onNothingSelected(AdapterView<?> parent) {}			
		 			});
			
			setEditPermissions();
		}
	    
	    /**
	     * Locks each field whose tag equals a denied "item". Remarks is checked first, and each
	     * item locks at most one field. When sPermsList is null, nothing is locked.
	     */
	    private void setEditPermissions() {
	    	ProspectActionRemarksFragment prospectActionRemarksFragment = ((ProspectActionActivity)getActivity()).mProspectActionRemarksFragment;
			//set the edit perms
			if (sPermsList == null) {
				return;
			}
			for(TableRow permsRow : sPermsList) {
				// When the remarks view does not exist yet, a remarks deny is skipped here; the
				// remarks fragment applies it when its view is created.
				if (prospectActionRemarksFragment != null && prospectActionRemarksFragment.editRemarks != null && permsRow.getString("item").equals(prospectActionRemarksFragment.editRemarks.getTag().toString())) {
					prospectActionRemarksFragment.editRemarks.setDisplayMode();
				} else if (permsRow.getString("item").equals(editContact.getTag().toString())) {
					editContact.setDisplayMode();
				} else if (permsRow.getString("item").equals(editPhone.getTag().toString())) {
					editPhone.setDisplayMode();
				} else if (permsRow.getString("item").equals(editEmail.getTag().toString())) {
					editEmail.setDisplayMode();
				} else if (permsRow.getString("item").equals(spinStatus.getTag().toString())) {
					spinStatus.setEnabled(false);
				} else if (permsRow.getString("item").equals(editActivity.getTag().toString())) {
					editActivity.setDisplayMode();
				} else if (permsRow.getString("item").equals(editDescription.getTag().toString())) {
					editDescription.setDisplayMode();
				} else if (permsRow.getString("item").equals(editDueDate.getTag().toString())) {
					editDueDate.setDisplayMode();						
				} else if (permsRow.getString("item").equals(editCallLength.getTag().toString())) {
					editCallLength.setDisplayMode();						
				} else if (permsRow.getString("item").equals(spinPriority.getTag().toString())) {
					spinPriority.setEnabled(false);
				} else if (permsRow.getString("item").equals(editSalesperson.getTag().toString())) {
					editSalesperson.setDisplayMode();
				} else if (permsRow.getString("item").equals(editOperationsUser.getTag().toString())) {
					editOperationsUser.setDisplayMode();
				} else if (permsRow.getString("item").equals(editActivityCompleted.getTag().toString())) {
					editActivityCompleted.setDisplayMode();
				} else if (permsRow.getString("item").equals(spinNextAction.getTag().toString())) {
					spinNextAction.setEnabled(false);
				} else if (permsRow.getString("item").equals(editNextActivity.getTag().toString())) {
					editNextActivity.setDisplayMode();
				} else if (permsRow.getString("item").equals(editObjection1.getTag().toString())) {
					editObjection1.setDisplayMode();
				} else if (permsRow.getString("item").equals(editObjection2.getTag().toString())) {
					editObjection2.setDisplayMode();
				}		
			}
	    }
		
		 /**
		  * Requires a salesperson and a due date, then builds one "<prospect_action .../>" element
		  * whose attributes are the values to save. Edit sends the record id and only changed
		  * fields; add sends customer_id and every checked field. Nothing is sent when no field
		  * changed, or when the status is set to completed with empty remarks; both cases
		  * redisplay the row and drop the edits.
		  */
		 public void sendUpdateRequest() {
			if (Util.isEmptyString(editSalesperson.getText().toString())) {
				Toast.makeText(getActivity(), "You must enter a salesperson to save this record.", Toast.LENGTH_SHORT).show();				
				return;
			}  else if (editDueDate.getDate() == null) {
				Toast.makeText(getActivity(), "You must enter a due date to save this record.", Toast.LENGTH_SHORT).show();				
				return;
			}
			boolean changed = false;
			//create the xml for the result
	    	StringBuilder sb = new StringBuilder("<prospect_action ");
			//put either the id or the customer_id depending on the mode
	    	if (MODE == 1) {
	    	   sb.append("id=\"").append(sRowProspectAction.getId()).append("\" ");
			} else {
			   sb.append("customer_id=\"").append(sRowProspectAction.getString("customer_id")).append("\" ");
		    }	    	    	
					
			// Each check compares the row's column, named by the tag, with the field's current
			// text.
			if (MODE == 0 || Util.hasChanged(sRowProspectAction.getString(editContact.getTag().toString()),editContact.getText().toString())) {
				XmlHelper.getThumbEditXmlForUpdate(sb, editContact);
				changed = true;
			}
			if (MODE == 0 || Util.hasChanged(sRowProspectAction.getString(editPhone.getTag().toString()),editPhone.getText().toString())) {										
				XmlHelper.getEditTextXmlForUpdate(sb, editPhone);
				changed = true;
			}
			if (MODE == 0 || Util.hasChanged(sRowProspectAction.getString(editEmail.getTag().toString()),editEmail.getText().toString())) {										
				XmlHelper.getEditTextXmlForUpdate(sb, editEmail);
				changed = true;
			}		
			if (MODE == 0 || Util.hasChanged(sRowProspectAction.getString(editActivity.getTag().toString()),editActivity.getText().toString())) {
				XmlHelper.getThumbEditXmlForUpdate(sb, editActivity);
				changed = true;
			}
			if (MODE == 0 || Util.hasChanged(sRowProspectAction.getString(editDescription.getTag().toString()),editDescription.getText().toString())) {										
				XmlHelper.getEditTextXmlForUpdate(sb, editDescription);
				changed = true;
			}		
			if (MODE == 0 || Util.hasChanged(sRowProspectAction.getString(editSalesperson.getTag().toString()),editSalesperson.getText().toString())) {
				XmlHelper.getThumbEditXmlForUpdate(sb, editSalesperson);
				changed = true;
			}
			if (MODE == 0 || Util.hasChanged(sRowProspectAction.getString(editOperationsUser.getTag().toString()),editOperationsUser.getText().toString())) {
				XmlHelper.getThumbEditXmlForUpdate(sb, editOperationsUser);
				changed = true;
			}				
			if (MODE == 0 || Util.hasChanged(sRowProspectAction.getString(editObjection1.getTag().toString()),editObjection1.getText().toString())) {
				XmlHelper.getThumbEditXmlForUpdate(sb, editObjection1);
				changed = true;
			}
			if (MODE == 0 || Util.hasChanged(sRowProspectAction.getString(editObjection2.getTag().toString()),editObjection2.getText().toString())) {
				XmlHelper.getThumbEditXmlForUpdate(sb, editObjection2);
				changed = true;
			}		
			ProspectActionRemarksFragment prospectActionRemarksFragment = ((ProspectActionActivity) getActivity()).getRemarksFragment();
			
			// Remarks are written only when the remarks fragment exists, using the same
			// add-or-changed rule.
			if (prospectActionRemarksFragment != null && (MODE == 0 || Util.hasChanged(sRowProspectAction.getString(prospectActionRemarksFragment.editRemarks.getTag().toString()),prospectActionRemarksFragment.editRemarks.getText().toString()))) {									
				XmlHelper.getEditTextXmlForUpdate(sb, prospectActionRemarksFragment.editRemarks);
				changed = true;
			}
			
			
			// Call length is written only when non-empty and different from the stored value, in
			// add mode as well, converted with Util.getTimeDBValue.
			if (!Util.isEmptyString(editCallLength.getText().toString())) {				
				if (Util.hasChanged(sRowProspectAction.getInt(editCallLength.getTag().toString()),Util.getTimeDBValue(editCallLength.getText().toString()))) {					
					sb.append(editCallLength.getTag().toString())
					  .append("=\"").append(Util.getTimeDBValue(editCallLength.getText().toString()))
					  .append("\" ");					
					changed = true;
				}
			}
			
			if (MODE == 0 || Util.hasChanged(sRowProspectAction.getDate(editDueDate.getTag().toString()),editDueDate.getDate())) {										
				XmlHelper.getDateEditXmlForUpdate(sb, editDueDate);
				changed = true;
			}	
			if (MODE == 0 || Util.hasChanged(sRowProspectAction.getDate(editActivityCompleted.getTag().toString()),editActivityCompleted.getDate())) {										
				XmlHelper.getDateEditXmlForUpdate(sb, editActivityCompleted);
				changed = true;
			}	
			if (MODE == 0 || Util.hasChanged(sRowProspectAction.getStatusIndex(),spinStatus.getSelectedItemPosition())) {
				// Completing an action (position 0) needs remarks; the send stops here after
				// redisplaying the row.
				if (prospectActionRemarksFragment != null && spinStatus.getSelectedItemPosition() == 0 && Util.isEmptyString(prospectActionRemarksFragment.editRemarks.getText().toString())) {
					((ProspectActionActivity)getActivity()).showMessageToast("Remarks are required to complete an action record.");
					setupDisplay();
					return;
				}				
				sb.append(spinStatus.getTag().toString())
				  .append("=\"").append(RowProspectAction.getStatusForIndex(spinStatus.getSelectedItemPosition()))
				  .append("\" ");
				changed = true;	
			}
			
			if (MODE == 0 || Util.hasChanged(sRowProspectAction.getPriorityIndex(),spinPriority.getSelectedItemPosition())) {										
				// Only the first character of the selected priority label is sent.
				sb.append(spinPriority.getTag().toString())
				  .append("=\"").append(spinPriority.getSelectedItem().toString().charAt(0))
				  .append("\" ");
				changed = true;
			}
			
			// A next action other than position 0 writes its label's first character along with
			// the next activity and its date, regardless of mode or change.
			if (spinNextAction.getSelectedItemPosition() != 0) {
				sb.append(spinNextAction.getTag().toString())
				.append("=\"").append(spinNextAction.getSelectedItem().toString().charAt(0))
				.append("\" ");
				
				XmlHelper.getThumbEditXmlForUpdate(sb, editNextActivity);
				XmlHelper.getDateEditXmlForUpdate(sb, editNextActivityDate);
				changed = true;
			}
			
		    sb.append("/>");
		    
		    Log.d(Util.getTag(getActivity().getApplicationContext()),sb.toString());
		
		    // In add mode changed is always true, since the contact and other fields are always
		    // written.
		    if (!changed) {
		    	((ProspectActionActivity)getActivity()).showMessageToast("No values have changed.");
		    	setupDisplay();
		    } else {		
		    	// The builder itself is passed to the task, which reads it as the request body.
		    	new SendUpdateRequesTask().execute(sb);
		    }
		 }
		    
		/**
		 * Loads the values for a new action. The first parsed row becomes the static row and is
		 * stored as the intent's "data", so a recreated screen rebuilds as a template add.
		 * doInBackground always returns null, and onPostExecute judges success by the static row.
		 */
		class GetDefaultActionTask extends AsyncTask<Void, Void, Boolean> {		 	    
		    private ProgressDialog mProgressDialog;
		    
			@Override
			protected void onPreExecute() {
				// Runs on the main thread during execute(), so onViewCreated already sees this
				// customer while the row is still null.
				mRowCustomer = (RowCustomer) getActivity().getIntent().getSerializableExtra("prospect");
				mProgressDialog = ProgressDialog.show(getActivity(), "",
						"Getting default action values...");
			}
			
			@Override
			protected Boolean doInBackground(Void... nothing) {
				List<RowProspectAction> rows;
				
				try {
					HashMap<String,String> queryParams = new HashMap<>();					
				    // Without a "prospect" extra the request carries no prospectId.
				    if (mRowCustomer != null) {
				        queryParams.put("prospectId", mRowCustomer.getId());
			        }				   
				    HttpRequest result = TmsHttpRequest.get(getActivity().getApplicationContext(),"/crm/prospectActions/new",queryParams);
				    
					if (!result.isBodyEmpty()) {
						if (result.code() < 400) {
						    rows = new ProspectActionParser(ProspectActionParser.ACTION_DETAIL).parseDataSet(result.body());
						    // An empty result leaves the row null, and onPostExecute then shows
						    // the failure toast.
						    if (rows.size() > 0) {
							    sRowProspectAction = rows.get(0);
							    getActivity().getIntent().putExtra("data", sRowProspectAction);
						    }
						}
					}
					
				} catch (Exception e) {
					Log.e(Util.getTag(),"Unable to get default prospect action",e);
				}
				return null;
			}
				    
		    @Override
		    protected void onPostExecute(Boolean success) {		    	
		    	mProgressDialog.dismiss();
		    	if (sRowProspectAction != null) {
		    		setupDisplay();
		    		// setupEdit runs after setupDisplay; the customer's salesperson and operations
		    		// user then replace the reduced text, so a new action defaults to the
		    		// prospect's own assignments.
		    		setupEdit();
		    		if (sRowProspectAction.getCustomer() != null) {
			    		editSalesperson.setText(sRowProspectAction.getCustomer().getString("salesperson_id"));
			    		editOperationsUser.setText(sRowProspectAction.getCustomer().getString("operations_user"));
		    		}
		    		MODE = 0;
		    	} else {
		    		Toast.makeText(getActivity(), "Could not get default action values.", Toast.LENGTH_SHORT).show();
		    	}
		    }	       				
		}
		 
		/**
		 * Fetches a user by id and opens UserActivity with the first parsed row; a failed or empty
		 * result only closes the dialog.
		 */
		class LaunchUserActivityTask extends AsyncTask<String,Void,List<RowUsers>> {		 	    
		    private ProgressDialog mProgressDialog;
			    
			@Override
			protected void onPreExecute() {
			   mProgressDialog = ProgressDialog.show(getActivity(), "",
					"Getting user information...");
			}
			    
			@Override
			protected List<RowUsers> doInBackground(String...userIds) {				
				List<RowUsers> users = null;
				String userId = userIds[0];
				
				try {					
					// URLEncoder uses form encoding, turning a space into "+", which is replaced
					// with "%20" for a path. Example: "A B" becomes "A+B", then "A%20B".
					String uri = "/users/"+URLEncoder.encode(userId,"UTF-8").replace("+","%20");
					HttpRequest result = TmsHttpRequest.get(getActivity().getApplicationContext(), uri,null);
					
					if (!result.isBodyEmpty()) {
						users = new UserParser(UserParser.USER_DETAIL).parseDataSet(result.body());
					}
				} catch (Exception e) {
					Log.e(Util.getTag(),"Unable to get user " + userId,e);
				}
				
				return users;
			} 
				
			@Override
		    protected void onPostExecute(List<RowUsers> rows) {		    	
		    	mProgressDialog.dismiss();
		    	if (rows != null) {
		    		if (rows.size() > 0) {
		    			Intent intent = new Intent(getActivity(),UserActivity.class);
		    			intent.putExtra("data", rows.get(0));
		    			startActivity(intent);
		    		}
		    	} 
		    }	       				
	    }
		
		/**
		 * Fetches a salesperson by id, asking for contacts as well, and opens SalespersonActivity
		 * with the first parsed row; failures only close the dialog.
		 */
		private class LaunchSalespersonTask extends AsyncTask<String, Void, List<RowSalesperson>> {		    	
		    private ProgressDialog mProgressDialog;
			    
			@Override
			protected void onPreExecute() {
			    mProgressDialog = ProgressDialog.show(getActivity(), "",
					"Getting salesperson information...");
			}
			
			@Override
			protected List<RowSalesperson> doInBackground(String... salespersonIds) {
				List<RowSalesperson> salespersons = null;
				try {
					String salespersonId = salespersonIds[0];
					String uri = "/salespersons/" + URLEncoder.encode(salespersonId, "UTF-8").replace("+", "%20");

					HashMap<String, String> queryParams = new HashMap<>();
					queryParams.put("includeContacts", "true");

					HttpRequest result = TmsHttpRequest.get(getActivity().getApplicationContext(), uri, queryParams);

					if (!result.isBodyEmpty()) {
						salespersons = new SalespersonParser(SalespersonParser.SALESPERSON_DETAIL).parseDataSet(result.body());
					}
				} catch (Exception e) {
					Log.e(Util.getTag(), "Unable to get salesperson info",e);
				}				
		        return salespersons;
		    }
			    
			@Override
			protected void onPostExecute(List<RowSalesperson> salespersons) {		    	
			   mProgressDialog.dismiss();
			   if (salespersons != null && !salespersons.isEmpty()) {
			    	Intent intent = new Intent();
			    	intent.setClass(getActivity().getApplicationContext(), SalespersonActivity.class);
			    	intent.putExtra("data", salespersons.get(0));	    	
				    startActivity(intent);
			   } 
			}	       				
		}
		
		/**
		 * Sends the XML built by sendUpdateRequest with PUT, to the update path in edit and the
		 * create path otherwise. A reply below 400 counts as success and the returned row replaces
		 * the static row and the intent's "data". Otherwise the reply body, or a reload message
		 * after an exception, is shown as a toast.
		 */
		private class SendUpdateRequesTask extends AsyncTask<StringBuilder, Void, Boolean> {		    	
		    private ProgressDialog mProgressDialog;
		    private String mMessage;
		    
			@Override
			protected void onPreExecute() {
			    mProgressDialog = ProgressDialog.show(getActivity(), "",
					"Updating prospect action...");
			}
			
			@Override
			protected Boolean doInBackground(StringBuilder... xmlParams) {	
				Boolean success = false;
				StringBuilder sb = xmlParams[0];
								
				try {
					HttpRequest result;
					
					if (MODE == 1) {
		    			//save the prospect action
			    		result = TmsHttpRequest.put(getActivity().getApplicationContext(),"/crm/prospectActions/update",sb.toString());
			    		
		    		} else { // insert
		    			HashMap<String,String> queryParams = new HashMap<>();
		    			// The template's "__method", or "0" when the row has none, goes with the
		    			// create request.
		    			queryParams.put("method", sRowProspectAction.getString("__method", "0"));
		    			result = TmsHttpRequest.put(getActivity().getApplicationContext(),"/crm/prospectActions/create",queryParams,sb.toString());		    					
				    }
					
					if (result.isBodyEmpty()) {
						// An empty reply is handled like any failure, with the generic reload
						// message.
						throw new Exception("Prospect action data could not be received from the server.");
					}
					if (result.code() < 400) {
					    List<RowProspectAction> rows = new ProspectActionParser(ProspectActionParser.ACTION_DETAIL).parseDataSet(result.body());
					    if (rows.size() > 0) {
						    // The intent is updated too, so a recreated screen shows the saved
						    // row.
						    getActivity().getIntent().putExtra("data",rows.get(0));
						    sRowProspectAction = rows.get(0);
					    }
					    // Success is set even when no row was parsed, and the static row then
					    // stays as it was.
					    success = true;
					} else {
						mMessage = result.body();    		    						
					}
					
				} catch (Exception e) {
					Log.e(Util.getTag(getActivity().getApplicationContext()),"Unable to create, update or reload prospect action data",e);
					mMessage = "Unable to reload prospect action data. Please re-query the record manually.";
				}
				return success;
			} 
				
			@Override
		    protected void onPostExecute(Boolean success) {		    	
		    	mProgressDialog.dismiss();
		    	if (success) {
		    		setupDisplay();
		    	} else {
		    		Toast.makeText(getActivity(), TmsHttpRequest.cleanErrorResponse(mMessage), Toast.LENGTH_SHORT).show();
		    	}
		    }	       				
	    }
		
	}
	
	/**
	 * Second tab holding the remarks field; it is enabled except in display and is filled from the
	 * shared row only in display.
	 */
	public static class ProspectActionRemarksFragment extends Fragment {
		private View mRootView;
		@BindView(com.tms.android.R.id.remarks) CustomEdit editRemarks;
		
		@Nullable
		@Override
		public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
			mRootView = inflater.inflate(com.tms.android.R.layout.fragment_prospect_action_remarks, container, false);
			ButterKnife.bind(this,mRootView);
			// Applies the table's hidden-field configuration to the remarks field alone.
			LmeUtil.setSingleFieldHidden(editRemarks, "prospect_action");
			if (MODE == 2) {
				setupDisplay();
			} else {
				setupSearch();
				// An add or edit set up before this view existed could not lock it.
				if (MODE != 3 && sPermsList != null) {
					for (TableRow permsRow : sPermsList) {
						if (permsRow.getString("item").equals(editRemarks.getTag().toString())) {
							editRemarks.setDisplayMode();
						}
					}
				}
			}
			return mRootView;
		}
		
		private void setupSearch() {
			setFieldsEnabled(true);
		}
		
		/**
		 * Requires a non-null row, like the general fragment's display.
		 */
		private void setupDisplay() {
			setFieldsEnabled(false);
			editRemarks.setText(sRowProspectAction.getString(editRemarks.getTag().toString()));					
		}	   
	   	    
	    private void setFieldsEnabled(boolean enabled) {
		   editRemarks.setEnabledMode(enabled);
	    }		 
		    
	}
}
