package com.tms.android;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.tms.android.carriers.CarrierMenuActivity;
import com.tms.android.customers.CustomerMenuActivity;
import com.tms.android.drivers.DriverApplicationActivity;
import com.tms.android.drivers.DriverMenuActivity;
import com.tms.android.gcm.GcmUtil;
import com.tms.android.general.LmeActivity;
import com.tms.android.general.PullMetadataAction;
import com.tms.android.general.ReleaseNotesActivity;
import com.tms.android.io.DBHelper;
import com.tms.android.io.DiskBasedCache;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.FirebaseUtil;
import com.tms.android.lib.PermissionsUtil;
import com.tms.android.lib.Util;
import com.tms.android.models.RowDispatchControl;
import com.tms.android.models.RowMetaData;
import com.tms.android.models.RowMovement;
import com.tms.android.models.RowUsers;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.DispatchControlParser;
import com.tms.android.parsers.MetaDataParser;
import com.tms.android.parsers.OneRingParser;

import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WelcomeScreenActivity extends LmeActivity {

	@BindView(R.id.custLogo) ImageView mCustLogo;
	@BindView(R.id.btnOptions) Button btnOptions;
	@BindView(R.id.btnSignIn) Button btnSignIn;
	@BindView(R.id.btnAbout) Button btnAbout;
	@BindView(R.id.btn_add_load_with_pin) Button btnAddLoadWithPin;
	@BindView(R.id.btnReturnToMenu) Button btnReturnToMenu;
	@BindView(R.id.btnDriverApplication) Button btnDriverApplication;
	@BindView(R.id.btnContactUs) Button btnContactUs;
	@BindView(com.tms.android.mcleod2015.R.id.btnPrivacyPolicy) Button btnPrivacyPolicy;
	@BindView(com.tms.android.mcleod2015.R.id.textLogo) TextView mTextLogo;

	private SharedPreferences mSettings;
	private ArrayAdapter<TableRow> mCompanyAdapter;
	private ProgressDialog mProgressDialog;
	private Handler mUiHandler;
	private static Logger mLog = LoggerFactory.getLogger(WelcomeScreenActivity.class);
	private FirebaseUtil fireUtil;
	SwipeRefreshLayout mSwipeLayout;
	private static final int PLAYSERVICES_ERROR_REQUEST = 1;

	// Release Notes Activity request
	static final int RELEASE_NOTES = 1;

	@Override
	public void setContentView(int layoutResId) {
		// Whatever layout id is passed, this activity always inflates activity_welcome_screen, and
		// it does so through the AppCompat delegate.
		getDelegate().setContentView( R.layout.activity_welcome_screen );
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome_screen);
		// Binding has to follow setContentView, or the @BindView fields would have no views to
		// resolve against.
		ButterKnife.bind(this);

		fireUtil = new FirebaseUtil(this);
		// mProgressBar is not declared in this class, so it is inherited from LmeActivity.
		mProgressBar = findViewById( com.tms.android.mcleod2015.R.id.progressBar );
		mProgressBar.setVisibility( View.GONE );
		setBrandedMenuStatusBarColor();

		// If the menu was launched by another app ...
		boolean launchedFromVendor = false;
		if(getIntent().getExtras() != null) {
			Bundle bundle = getIntent().getExtras();
			// A vendor launch postpones postLoginSetup until VendorLoginTask succeeds; the
			// !launchedFromVendor check in onCreate depends on this flag.
			launchedFromVendor = bundle.getBoolean( "vendorLogin", false );
			if(launchedFromVendor) {
				String vendor = bundle.getString( "vendor" );
				String database = bundle.getString( "database" );
				String sessionID = bundle.getString( "sessionId" );
				String userName = bundle.getString( "userName" );
				// All four extras must be non-empty. If any is missing, only a toast appears, and
				// because launchedFromVendor is already true, postLoginSetup never runs on this
				// launch.
				if(!Util.isEmptyString( vendor ) && !Util.isEmptyString( database ) && !Util.isEmptyString( sessionID ) && !Util.isEmptyString( userName )) {
					// Launch the vendor login task, since we have values
					new VendorLoginTask( vendor, database, sessionID, userName ).execute();
				} else {
					Toast.makeText( getApplicationContext(), "Missing required credentials for authentication with " + vendor, Toast.LENGTH_LONG ).show();
				}
			} else {
				// If there is a message, display it
				String message = bundle.getString( "unauthorized" );
				// The "unauthorized" message is shown only on a normal launch, and only when it is
				// non-empty.
				if(message != null && !message.isEmpty()) {
					Toast.makeText( getApplicationContext(), message, Toast.LENGTH_SHORT ).show();
				}
			}
		}
		else
			launchedFromVendor = false;

		// Get a handler that can be used to post to the main thread
		mUiHandler = new Handler();
		// The adapter starts empty. Only the onPostExecute of the two metadata tasks fills it, and
		// the change-company spinner shares this same instance.
		mCompanyAdapter = new ArrayAdapter<TableRow>(this, android.R.layout.simple_spinner_item);
		mCompanyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		mSettings = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Set the CONTEXT variable in ContextWrapper, so it can be used in static methods, etc.
		ContextWrapper.CONTEXT = getApplicationContext();

		// Initialize the disk-based cache
		DiskBasedCache.getInstance(getApplicationContext()).initialize();

		// Clearing the flag keeps the banner to once per process, even though onRestart re-creates
		// this activity.
		if(ContextWrapper.IS_FRESH_RESTART) {
			mLog.info("****************************************************************************");
			mLog.info("* Fresh app restart! Before this message all logs are from a previous run. *");
			mLog.info("****************************************************************************");
			mLog.info(Util.getRuntimeEnvironmentInfo( getApplicationContext() ));
			mLog.info("****************************************************************************");
			ContextWrapper.IS_FRESH_RESTART = false;
		}

		// Purge old LTL transaction log entries
		DBHelper db = DBHelper.getInstance( getApplicationContext() );
		// Purging runs first so the dump below lists only the rows that were kept.
		db.purgeOldLTLLogRows();
		// Dump the entire LTL transaction log
		mLog.debug( "\nBeginning entire LTL transaction log dump..." );
		mLog.debug( db.getLTLTransactionLogEntire() );
		mLog.debug( "End of LTL transaction log dump.\n" );

		// Register for GCM messages if signed in and Play Services are available
		if (Util.isSignedIn(getApplicationContext()) && GcmUtil.checkPlayServices(this)) {
			// Registration is attempted again in GetMetaDataTask once metadata and a current user
			// are confirmed.
			new GcmUtil().registerForGcm(getApplicationContext());
		}

		mCustLogo.setOnClickListener(v -> changeCompany());
		mTextLogo.setOnClickListener(v -> changeCompany());

		// Set up branding if the user has previously allowed storage access and has metadata already set up
		RowMetaData meta = ContextWrapper.getMeta( getBaseContext(), false );
		// On a first run getMeta can return null. Branding then waits for GetMetaDataTask or for
		// the storage permission result (PermissionsUtil.REQUEST_EXTERNAL_STORAGE_PERMS).
		if(meta != null) {
			PermissionsUtil permissionsUtil = new PermissionsUtil( this );
			if (permissionsUtil.checkStoragePermissionQuietly()) {
				BrandingHelper.performRuntimeBrandingMenu(this, mTextLogo, mCustLogo, R.id.mainFrame);
			}
		}
		
		btnReturnToMenu.setOnClickListener(view -> displayReleaseNotes());

		btnDriverApplication.setOnClickListener(view -> {
			if (Util.isNetworkConnected(this)) {
				startActivity(new Intent(getApplicationContext(), DriverApplicationActivity.class));
			} else {
				showNotConnectedMenuMessage();
			}
		});

		btnAddLoadWithPin.setOnClickListener(view -> startActivity(new Intent(WelcomeScreenActivity.this, AskPINActivity.class)));

		btnContactUs.setOnClickListener(view -> {
			fireUtil.fireEvent("ContactUsMenu");
			BrandingHelper.sendContactUsEmail( WelcomeScreenActivity.this );
		});
		
		btnOptions.setOnClickListener(view -> {
			fireUtil.fireEvent("TechnicalSupportMenu");
			startActivity(new Intent(getApplicationContext(), OptionsMenuActivity.class));
		});

		btnAbout.setOnClickListener(view -> startActivity(new Intent(getApplicationContext(), AboutUsActivity.class)));

		btnPrivacyPolicy.setOnClickListener( v -> Util.viewPrivacyPolicy( WelcomeScreenActivity.this ) );
		
		// Obtain handle to SwipeRefreshLayout and set up its refresh listener
		mSwipeLayout = findViewById(com.tms.android.mcleod2015.R.id.swipeLayout);
		if (mSwipeLayout != null) {
			// The swipe spinner is stopped in GetMetaDataTask.onPostExecute whatever the outcome,
			// so any other refresh path here would have to stop it itself.
			mSwipeLayout.setOnRefreshListener(() -> {
				// This method performs the actual data-refresh operation.
				// The method calls setRefreshing(false) when it's finished.
				new GetMetaDataTask().execute();
			});
		}
		
		// Show/hide buttons as needed
		if(meta != null) {
			// About is shown only for companies with runtime branding. When meta is null, the
			// layout's own visibility is left in place.
			if(BrandingHelper.currentCompanyHasRuntimeBranding( meta )) {
				btnAbout.setVisibility( View.VISIBLE );
			} else {
				btnAbout.setVisibility( View.GONE );
			}
		}

		// Perform first-run (only) operations
		if (!launchedFromVendor) {
			postLoginSetup();
		}
	}

	/**
	 * When release notes are due, the menu opens only after they return RESULT_OK; any other
	 * result leaves the user on this screen.
	 */
	private void displayReleaseNotes() {
		if (ReleaseNotesActivity.shouldShowReleaseNotes(getApplicationContext())) {
			startActivityForResult(new Intent(WelcomeScreenActivity.this, ReleaseNotesActivity.class), RELEASE_NOTES);
		} else {
			launchMenu();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both conditions are required; results for other request codes or non-OK results do
		// nothing here.
		if (resultCode == RESULT_OK && requestCode == RELEASE_NOTES) {
			launchMenu();
		}
	}

	private void changeCompany() {
		AlertDialog.Builder builder = new AlertDialog.Builder( this, R.style.McLeod_Dialogs );
		builder.setTitle("Change Company");

		LayoutInflater inflater = this.getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_change_company, (ViewGroup) findViewById(R.id.changeCompanyLayout));
		builder.setView(dialogView);
		
		final Spinner spinner = dialogView.findViewById(R.id.company);
		spinner.setAdapter(mCompanyAdapter);
		// getPosition relies on TableRow equality. If CURRENT_COMPANY is null or not in the
		// adapter, it yields -1.
		spinner.setSelection(mCompanyAdapter.getPosition(ContextWrapper.CURRENT_COMPANY));

		builder.setPositiveButton("OK", (dialog, id) -> {
			// Get new values and set them
			TableRow company = (TableRow) spinner.getSelectedItem();
			if (company != null) {
				// The company is assigned first because updateTitle reads CURRENT_COMPANY.
				ContextWrapper.CURRENT_COMPANY = company;
				
				// Store the company ID in the user's preferences
				fireUtil.fireCompanyChangeEvent(company.getString("id"));
				SharedPreferences.Editor editor = mSettings.edit();
				editor.putString("companyId", company.getString("id"));
				editor.apply();

				// Update the action bar's title
				updateTitle();
				Util.setLogoTextFromCompany(findViewById(com.tms.android.mcleod2015.R.id.textLogo));

				// Refresh the company-specific metadata
				new RefreshMetaDataAndBrandingTask().execute();

				// Update link buttons
				new LinkButtonHelper(this).loadLinkButtons();
			}
		});
		builder.setNegativeButton("Cancel", (dialog, id) -> {
			// Do nothing
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sign-in state can change while another activity is in front, so the button is recomputed
		// on every resume.
		setSignInOutButtonDetails();
	}

	private void setSignInOutButtonDetails() {
		if (Util.isSignedIn(getBaseContext())) {
			setSignInOutButtonDetails(true);
		} else {
			setSignInOutButtonDetails(false);
		}
	}
	
	/**
	 * The click listener is replaced on each call, which keeps the button's action in step with
	 * its text.
	 */
	private void setSignInOutButtonDetails(boolean signedIn) {
		mLog.debug("setSignInOutButtonDetails(): Called with isSignedIn = [" + signedIn + "]");
		if (signedIn) {
			 btnSignIn.setText(R.string.title_sign_out);
			 btnSignIn.setOnClickListener( view -> {
				// Log out and switch the button to "Sign In"
				fireUtil.fireEvent("LogoutMenu");
				Utility.logout(getApplicationContext());
				// After logout the button switches to Sign In in place, without restarting the
				// activity.
				setSignInOutButtonDetails(false);
			});
			btnReturnToMenu.setVisibility(View.VISIBLE);
		} else {
			btnSignIn.setText(R.string.title_sign_in);
			btnSignIn.setOnClickListener( view -> {
				// Show the SignIn activity, if the user's device is connected to the Internet
				if (Util.isNetworkConnected(WelcomeScreenActivity.this)) {
					fireUtil.fireEvent("LoginMenu");
					Intent intent = new Intent(getApplicationContext(), SignInActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					// Finishing keeps this screen off the back stack behind SignInActivity.
					finish();
				} else {
					// This app's device is not connected to the Internet. Notify the user.
					showNotConnectedMenuMessage();
				}
			});
			btnReturnToMenu.setVisibility(View.GONE);
		}
	}

	private void showNotConnectedMenuMessage() {
		Util.showDialogError(this, "This device is not currently connected to the internet. Please reconnect over WiFi or cellular data.");
	}

	private void handleNoMetadataScenario() {
		// Set up branding if the user has previously allowed storage access and has no metadata already set up
		if (new PermissionsUtil(this).checkStoragePermissionQuietly()) {
			BrandingHelper.performRuntimeBrandingMenu(this, mTextLogo, mCustLogo, R.id.mainFrame);
		}

		// Without metadata, these buttons are hidden rather than just disabled.
		btnSignIn.setVisibility(View.GONE);
		btnContactUs.setVisibility(View.GONE);
		btnAbout.setVisibility(View.GONE);

		// If we don't have metadata, alert the user of a possible problem
		String companyName = "your company's app server";
		TableRow company = ContextWrapper.CURRENT_COMPANY;
		if (company != null) {
			// If the company row has no name, the generic server wording is kept.
			companyName = company.getString("name", companyName);
		}
		Util.showDialogError(WelcomeScreenActivity.this,
				"Unable to connect to " + companyName + ". (" + TmsHttpRequest.getBaseUrl( this ) + ")\n\nPlease contact IT support personnel.");
	}

	private void updateTitle() {
		if (ContextWrapper.CURRENT_COMPANY != null) {
			setTitle(ContextWrapper.CURRENT_COMPANY.getString("name"));
		}
	}

	/**
	 * The menu is chosen by web user type. Only "U", "R", "D" and "C" are handled; any other value
	 * leaves the user here with no message.
	 */
	private void launchMenu() {
		mLog.debug("launchMenu(): deviceId=" + Util.getDeviceId(getApplicationContext()));
		new FirebaseUtil(this).fireAudienceEvent();

		// If there is no user, a toast asks for a retry and nothing is launched.
		if(RowUsers.getCurrentUser() == null) {
			mLog.debug("No current user in launchMenu(), advising retry.");
			Toast.makeText( this, "No user is logged in. Please retry.", Toast.LENGTH_SHORT ).show();
			return;
		}

			switch (RowUsers.getCurrentUser().getWebUserType()) {
				case "U":
					// Open the Dispatcher menu
					startActivity( new Intent( getApplicationContext(), LoadMaster.class ) );
					finish();
					break;
				case "R":
					// Open the Carrier Menu
					startActivity( new Intent( getApplicationContext(), CarrierMenuActivity.class ) );
					finish();
					break;
				case "D":
					// Open the Driver Menu
					PermissionsUtil permissionsUtil = new PermissionsUtil( getApplicationContext() );
					// GetCurrentMovementTask opens the driver menu whether or not a movement was
					// found, so this location check is the only gate.
					if (permissionsUtil.isLocationServiceEnabled()) {
						new GetCurrentMovementTask().execute();
					} else {
						mLog.debug("Location services not enabled. Aborting driver menu launch." );
						Util.showDialogError( this, "Location services are disabled on this phone. \n\nLocation services must be enabled to access the Driver menu." );
					}
					break;
				case "C":
					// Open the Customer Menu
					startActivity( new Intent( getApplicationContext(), CustomerMenuActivity.class ) );
					// Unlike the other cases, this one does not finish, so Back returns to this
					// screen.
					break;
			}
	}

	/**
	 * AsyncTask.execute runs tasks one at a time on a single background thread. The metadata fetch
	 * therefore finishes its background work before the dispatch-control fetch starts. The button
	 * state is set right away from local sign-in state and corrected later in
	 * GetMetaDataTask.onPostExecute.
	 */
	private void postLoginSetup() {
		// Get the company metadata for the currently-selected company
		new GetMetaDataTask().execute();

		// If user is signed in, setup "Sign Out"; otherwise, setup "Sign In"
		setSignInOutButtonDetails();
		
		// Fetch the "dispatchControl" data
		new GetDispatchControlTask().execute();

		// Load link buttons
		new LinkButtonHelper(this).loadLinkButtons();
	}

	/**
	 *  Override of onRestart() - restarts this activity when returning
	 *  from another activity, so the menu is redrawn.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// The relaunch reuses the original intent and its extras, so onCreate sees any vendorLogin
		// extras again on every return.
		Intent intent = getIntent();
		finish();
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// super is not called; the activity simply finishes.
		finish();
	}

	/**
	 * The five requests are issued back to back. Each result comes back through
	 * onRequestPermissionsResult under its own request code.
	 */
	private void requestAllPermissions() {
		PermissionsUtil permissionsUtil = new PermissionsUtil( this );
		permissionsUtil.requestStoragePermission();
		permissionsUtil.requestPhonePermission();
		permissionsUtil.requestCameraPermission();
		permissionsUtil.requestActivityRecognitionPermission();
		permissionsUtil.requestLocationPermission();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// An empty grantResults array means the request was cancelled or superseded: it is neither
		// a grant nor a refusal, so no flag changes.
		if (grantResults.length == 0) {
			return;
		}

		// Determine the result
		boolean grantedAll = true;
		for(int iResult : grantResults) {
			if(iResult != PackageManager.PERMISSION_GRANTED) {
				grantedAll = false;
				break;
			}
		}

		PermissionsUtil utility = new PermissionsUtil( this );

		// What to do depends on the permission which was granted or denied
		switch(requestCode) {
			case PermissionsUtil.REQUEST_EXTERNAL_STORAGE_PERMS:

				// Storage access was granted; trigger a full refresh of the display
				if(grantedAll) {
					utility.clearStoragePermissionDenyFlag();
					BrandingHelper.performRuntimeBrandingMenu(this, mTextLogo, mCustLogo, R.id.mainFrame);
				}

				// Storage access was refused. Set the deny flag.
				else {
					utility.setStoragePermissionDenyFlag();
				}
				break;

			case PermissionsUtil.REQUEST_CAMERA_PERMS:

				// Camera access was granted. Clear the deny flag.
				if(grantedAll) {
					utility.clearCameraPermissionDenyFlag();
				}

				// Camera access was refused. Set the deny flag.
				else {
					utility.setCameraPermissionDenyFlag();
				}
				break;

			case PermissionsUtil.REQUEST_PHONE_PERMS:

				// Phone access was granted. Clear the deny flag.
				if(grantedAll) {
					utility.clearPhonePermissionDenyFlag();
				}

				// Phone access was refused. Set the deny flag.
				else {
					utility.setPhonePermissionDenyFlag();
				}
				break;

			case PermissionsUtil.REQUEST_ACTIVITY_RECOGNITION:

				// Activity recognition was granted. Clear the deny flag.
				if(grantedAll) {
					utility.clearActivityRecognitionPermissionDenyFlag();
				}

				// Activity recognition was refused. Set the deny flag.
				else {
					utility.setActivityRecognitionPermissionDenyFlag();
				}
				break;

			case PermissionsUtil.REQUEST_LOCATION_PERMS:

				// Location was granted. Clear the deny flags and ask for background location.
				if(grantedAll) {
					utility.clearLocationPermissionDenyFlag();
					utility.clearLocationBackgroundPermissionDenyFlag();
					// Background location is requested only after foreground location is granted,
					// which Android requires before background access can be asked for.
					utility.requestLocationBackgroundPermissionApi30();
				} else {

					// Location access was refused. Set the deny flag.
					utility.setLocationPermissionDenyFlag();
				}
				break;

			case PermissionsUtil.REQUEST_BACKGROUND_LOCATION_PERMS:

				if(grantedAll) {
					utility.clearLocationBackgroundPermissionDenyFlag( );
				} else {
					utility.setLocationBackgroundPermissionDenyFlag( );
				}
		}
	}

	/**
	 *  Class which is used to asynchronously get the meta data from the application server.
	 *
	 */
	private class GetMetaDataTask extends AsyncTask<Void, Void, Boolean> {

		List<TableRow> mCompanies;
		
		@Override
		protected void onPreExecute() {
			// Before calling back to the application server, show the progress bar
			if (!WelcomeScreenActivity.this.isFinishing()) {
				mProgressBar.setVisibility( View.VISIBLE );
			}

			// Disable the buttons on the menu; they are re-enabled when metadata is available
			btnSignIn.setEnabled(false);
			btnContactUs.setEnabled(false);
			btnAbout.setEnabled(false);
		}

		@Override
		protected Boolean doInBackground(Void... args) {
			try {
				// Go out and get the metadata from the cache, if available, or from the app server if not
				String xmlResponse = TmsHttpRequest.getWithCaching(WelcomeScreenActivity.this, mUiHandler, "/metadata", null);
				MetaDataParser parser = new MetaDataParser();
				RowMetaData meta;
				// The response must begin exactly with "<?xml"; a leading BOM or whitespace sends
				// it down the no-metadata path.
				if (xmlResponse != null && xmlResponse.startsWith("<?xml")) {
					// Parse the XML
					meta = parser.parseDataSet(xmlResponse);

					if (meta != null) {
						// Store the retrieved metadata in the ContextWrapper class
						ContextWrapper.META = meta;
						
						// Get current user and company from META
						RowUsers currentUser = (RowUsers) meta.getChildRows().get("currentUser");
						ContextWrapper.CURRENT_COMPANY = Util.getCurrentCompany(meta);
						
						// Get list of "Company" objects
						mCompanies = (List<TableRow>) meta.getChildRows().get("companies");
						
						if (currentUser != null) {
							// Store the User object for reference
							RowUsers.setCurrentUser(currentUser);	
							RowUsers.setParentRow((TableRow) meta.getChildRows().get("customer"));
							return true;
						} else {
							// No current user was returned from the app server, so we can't
							// continue. Clear the current user and notify the caller.
							mLog.debug("GetMetaDataTask: No user in XML. Clearing current user.");
							// Clearing the user stops launchMenu from acting on a user from an
							// earlier session.
							RowUsers.setCurrentUser(null);
							return false;
						}
					} else {
						mLog.error("GetMetaDataTask: meta null after parse!");
						ContextWrapper.META = null;
						return false;
					}
				} else {
					// This path falls through to the final return false.
					mLog.error("GetMetaDataTask: No XML returned!");
					ContextWrapper.META = null;
				}
			} catch (Exception e) {
				// No "xmlResponse" returned, or some other error occurred w/the server;
				// clear the metadata. Return false to notify the user.
				mLog.error("GetMetaDataTask: unable to get or parse XML", e);
				ContextWrapper.META = null;
				return false;
			}

			// If the code reaches this point, no metadata could be retrieved
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// The progress bar is touched only while the activity is alive; the task can finish
			// after the activity has been finished or destroyed.
			boolean stopped = isDestroyed() || isFinishing();

			// Dismiss the progress bar if the activity is not destroyed and the progress bar is shown
			if (!stopped && mProgressBar.isShown())
				mProgressBar.setVisibility( View.GONE );

			if (mSwipeLayout != null) {
				if (mSwipeLayout.isRefreshing()) {
					mSwipeLayout.setRefreshing(false);
				}
			}
			
			// Bind the list of company objects to the company spinner if the list is not null 
			if (mCompanies != null && mCompanies.size() > 0) {
				mCompanyAdapter.clear();
				for (TableRow company : mCompanies) {
					mCompanyAdapter.add(company);
				}
			}
			
			// There are three outcomes: a user is present and the menu proceeds; metadata exists
			// but there is no user, so a signed-out view is shown; or there is no metadata, so an
			// error is shown.
			if (success && RowUsers.getCurrentUser() != null) {
				// Re-enable the menu buttons
				btnSignIn.setEnabled(true);
				btnContactUs.setEnabled(true);
				btnAbout.setEnabled(true);

				// Log the user's device ID
				mLog.debug("deviceId=" + Util.getDeviceId(getApplicationContext()));

				// Register for GCM messages
				if(GcmUtil.checkPlayServices( WelcomeScreenActivity.this )) {
					new GcmUtil().registerForGcm(getApplicationContext());
				}

				// Show release notes on app launch, if applicable
				displayReleaseNotes();
			}
			else if (!success && ContextWrapper.META != null)
			{			
				// Metadata is available, but the server returned no current user.
				btnSignIn.setEnabled(true);
				btnContactUs.setEnabled(true);
				btnAbout.setEnabled(true);
				setButtonsVisible();

				// Update the action bar's title (company name may have changed)
				updateTitle();

				// Apply the selected logo
				Util.setLogoTextFromCompany(findViewById(com.tms.android.mcleod2015.R.id.textLogo));

				// Re-set up branding if the user has previously allowed storage access
				PermissionsUtil permissionsUtil = new PermissionsUtil( WelcomeScreenActivity.this );
				if (permissionsUtil.checkStoragePermissionQuietly()) {
					BrandingHelper.performRuntimeBrandingMenu(WelcomeScreenActivity.this, mTextLogo, mCustLogo, R.id.mainFrame);
				}

				// The user is signed in locally, but not on the server; sign the user out
				if (Util.isSignedIn(getApplicationContext())) {
					mLog.error("GetMetaDataTask: logged out on server; signing out with 'Unable to log into service.'");
					Toast.makeText(WelcomeScreenActivity.this, "Unable to log into service.", Toast.LENGTH_SHORT).show();

					// Sign the user out, clear the GCM registration and the current movement,
					// then re-authenticate with Geotab if credentials are stored
					Util.signOut(getApplicationContext());
					new GcmUtil().clearRegistrationId(getApplicationContext());
					Utility.setCurrentMovement(getApplicationContext(), null);
					setSignInOutButtonDetails();
					// The one-argument VendorLoginTask constructor reads the "<vendor>.database",
					// ".sessionId" and ".userName" preferences, defaulting each to "".
					if (Util.hasVendorCredentials(getApplicationContext(), "geotab")) {
						new VendorLoginTask("geotab").execute();
					}
				}

				// Permissions are requested only when Play Services is current; otherwise the
				// error dialog can end the activity.
				if (checkPlayServicesVersion()) {
					requestAllPermissions();
				}
			}
			else
			{
				// No metadata could be retrieved
				setButtonsVisible();
				handleNoMetadataScenario();
				
				if (checkPlayServicesVersion()) 
					requestAllPermissions();
			}
		}
	}

	/**
	 *  Class which is used to asynchronously try to log in as a vendor.
	 *
	 */
	public class VendorLoginTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * The four credentials are sent as-is; empty strings are possible when they come from
		 * preferences.
		 */
		private final String mVendor, mDatabase, mSessionId, mUserName;
		private String mDeviceId;

		VendorLoginTask(String vendor, String database, String sessionId, String userName) {
			mVendor = vendor;
			mDatabase = database;
			mSessionId = sessionId;
			mUserName = userName;
		}

		VendorLoginTask(String vendor) {
			mVendor = vendor;
			final Context context = WelcomeScreenActivity.this.getApplicationContext();
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			mDatabase = sp.getString(vendor + ".database", "");
			mSessionId = sp.getString(vendor + ".sessionId", "");
			mUserName = sp.getString(vendor + ".userName", "");
		}

		@Override
		protected void onPreExecute() {
			// Before calling back to the application server, show the progress bar
			if (!WelcomeScreenActivity.this.isFinishing()) {
				mProgressBar.setVisibility( View.VISIBLE );
			}
		}

		@Override
		protected Boolean doInBackground(Void... args) {
			mLog.info("VendorLoginTask: Attempting authentication with vendor " + mVendor);
			try {
				// Get everything ready for the web service call...
				final Context context = WelcomeScreenActivity.this.getApplicationContext();
				HashMap<String, String> nameValuePairs = new HashMap<String, String>();
				nameValuePairs.put("vendor", mVendor);
				nameValuePairs.put("database", mDatabase);
				nameValuePairs.put("sessionId", mSessionId);
				nameValuePairs.put("userName", mUserName);

				// Send the web service call and receive a response from the server
				HttpRequest request = TmsHttpRequest.post(context, "/users/loginFromVendor", nameValuePairs, null);
				// The response body is taken as the device id, whatever the status code.
				mDeviceId = request.body();
				mLog.info("VendorLoginTask: deviceId=" + mDeviceId);
				// Any status below 400, 3xx included, counts as success.
				return request.code() < 400;
			} catch (Exception e) {
				// Any exception counts as failure, which clears the stored vendor credentials in
				// onPostExecute.
				return false;
			}
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// Dismiss the progress bar, if it's shown
			if (mProgressBar.isShown()) {
				mProgressBar.setVisibility( View.GONE );
			}

			if (success) {
				// Grab a reference to the default shared preferences
				Context context = WelcomeScreenActivity.this.getApplicationContext();
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

				// Store the device ID
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("deviceId", mDeviceId);

				// Store the vendor credentials
				editor.putString(mVendor + ".database", mDatabase);
				editor.putString(mVendor + ".sessionId", mSessionId);
				editor.putString(mVendor + ".userName", mUserName);
				editor.apply();
				mLog.info("VendorLoginTask: Authentication succeeded: " + mDeviceId);

				// Perform first-run (only) operations
				postLoginSetup();
			}
			else
			{
				// Clear the stored vendor credentials
				Util.vendorSignOut(getApplicationContext(), mVendor);

				Toast.makeText(getApplicationContext(),
						"Authentication with " + mVendor + " failed.", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Returns true only for ConnectionResult.SUCCESS. Cancelling the error dialog always finishes
	 * the activity; for errors the user cannot resolve, dismissing it does too.
	 */
	private boolean checkPlayServicesVersion() {
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(this);
		if (result != ConnectionResult.SUCCESS) {
			Dialog dialog = googleAPI.getErrorDialog(this, result, PLAYSERVICES_ERROR_REQUEST, dialogInterface -> finish());

			if (!googleAPI.isUserResolvableError(result)) {
				dialog.setOnDismissListener(dialogInterface -> finish());
			}
			dialog.show();
			return false;
		} else {
			return true;
		}
	}

	private class RefreshMetaDataAndBrandingTask extends AsyncTask<Void, Void, Boolean> {
		
		List<TableRow> mCompanies;
		
		@Override
		protected void onPreExecute() {
			// Before calling back to the application server, show the progress bar
			if (!WelcomeScreenActivity.this.isFinishing()) {
				mProgressBar.setVisibility( View.VISIBLE );
			}
		}

		@Override
		protected Boolean doInBackground(Void... args) {
			new PullMetadataAction().execute( WelcomeScreenActivity.this );

			// Get list of "Company" objects
			RowMetaData meta = ContextWrapper.getMeta( WelcomeScreenActivity.this, false );
			if (meta != null) {
				mCompanies = (List<TableRow>) meta.getChildRows().get("companies");
				return true;
			} else {
				mCompanies = null;
				return false;
			}
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// Dismiss the progress bar if it is shown
			if (mProgressBar.isShown())
				mProgressBar.setVisibility( View.GONE );

			// Bind the list of company objects to the company spinner if the list is not null 
			if (mCompanies != null && mCompanies.size() > 0) {
				mCompanyAdapter.clear();
				for (TableRow company : mCompanies) {
					mCompanyAdapter.add(company);
				}
			}

			setButtonsVisible();

			// Apply the selected logo, if storage permision is granted
			PermissionsUtil permissionsUtil = new PermissionsUtil( WelcomeScreenActivity.this );
			if (permissionsUtil.checkStoragePermissionQuietly()) {
				BrandingHelper.performRuntimeBrandingMenu(WelcomeScreenActivity.this, mTextLogo, mCustLogo, R.id.mainFrame);
			}
		}
	}

	/**
	 * This method only hides the driver-application button and only shows the add-load button
	 * while meta exists. Visibility set by an earlier call or by the layout otherwise stays as it
	 * was.
	 */
	private void setButtonsVisible() {
		/*
          Show/hide the driver application and add-load-with-PIN buttons based on metadata:
          *     lmeVersion < 17: hide the driver application button if its screen can't be shown
          *     otherwise: hide it if the service row is missing or allow_driver_rec is false
          */
		RowMetaData meta = ContextWrapper.getMeta(this, false);
		if(meta != null) {
			// A missing lmeVersion defaults to 0 and is treated as older than 17, so the
			// screen-permission rule applies.
			if(meta.getInt( "lmeVersion", 0 ) < 17) {
				if(!meta.canShowScreen( "com.tms.client.loadmaster.sf.EntryDriverApplication" )) {
					btnDriverApplication.setVisibility( View.GONE );
				}
			} else {
				TableRow row;
				if((row = meta.getServiceRow()) != null) {
					if(!row.getBoolean( "allow_driver_rec", false )) {
						btnDriverApplication.setVisibility( View.GONE );
					}
				} else {
					// From version 17 on, a missing service row hides the button just as
					// allow_driver_rec=false does.
					btnDriverApplication.setVisibility( View.GONE );
				}
			}
			
			if( meta.getBoolean( "hasCarrierDriverApp", false )) {
				btnAddLoadWithPin.setVisibility( View.VISIBLE );
			}
			
		} else {
			btnDriverApplication.setVisibility( View.GONE );
			btnAddLoadWithPin.setVisibility( View.GONE );
		}
	}

	private class GetCurrentMovementTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			// Before calling back to the application server, we should post a progress dialog
			if (!WelcomeScreenActivity.this.isFinishing()) {
				mProgressDialog = ProgressDialog.show(WelcomeScreenActivity.this, "", "Getting current movement details. This may take a few moments.", true);
			}
		}

		@Override
		protected Boolean doInBackground(Void... args) {
			if (RowUsers.getCurrentUser() != null) {
				try {
					mLog.info("GetCurrentMovementTask: Requesting current movement from server...");
					// The request path is built from the user's type master code, for example
					// "/drivers/<code>/current".
					HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/drivers/" + RowUsers.getCurrentUser().getTypeMasterCode() + "/current", null);
					String xmlResponse = request.body();
					// This check only logs; an empty successful body still goes on to the checks
					// below.
					if ((xmlResponse == null || xmlResponse.isEmpty()) && request.code() < 300) {
						mLog.info("GetCurrentMovementTask: No body returned from web service for successful call.");
					}
					mLog.info("GetCurrentMovementTask: body XML length: " + (xmlResponse != null ? xmlResponse.length() : "(null)"));
					if (!Util.isEmptyString(xmlResponse) && xmlResponse != null && !xmlResponse.isEmpty() && xmlResponse.startsWith("<?xml")) {
						// Parse the XML
						OneRingParser parser = new OneRingParser();
						List<?> currentMovements = parser.parseDataSet(xmlResponse, RowMovement.class);
						if (currentMovements != null && !currentMovements.isEmpty()) {
							// Only the first movement row is kept as the current movement.
							RowMovement row = (RowMovement) currentMovements.get(0);
							Utility.setCurrentMovement(WelcomeScreenActivity.this, row);
							return true;
						}
					}
				} catch (HttpRequest.HttpRequestException e) {
					mLog.error("GetCurrentMovementTask: Unable to connect to server.", e);
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// The dialog can be null when the activity was already finishing in onPreExecute.
			if (mProgressDialog != null && mProgressDialog.isShowing() && !WelcomeScreenActivity.this.isFinishing()) {
				// Dismiss the "Please wait..." dialog if it is showing and this activity is not finishing
				mProgressDialog.dismiss();
			}

			// Open the Driver Menu
			Intent intent = new Intent(WelcomeScreenActivity.this, DriverMenuActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * This task has no UI step. On failure, RowDispatchControl keeps whatever instance it held
	 * before.
	 */
	private class GetDispatchControlTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... args) {
			// Make a call to get the current dispatch control settings
			try {
				// A null handler is passed, unlike in GetMetaDataTask.
				String xmlResponse = TmsHttpRequest.getWithCaching(getApplicationContext(), null, "/dispatch/dispatchControl", null);
				if (!Util.isEmptyString(xmlResponse) && xmlResponse.startsWith("<?xml")) {
					DispatchControlParser parser = new DispatchControlParser();
					TableRow instance = parser.parseDataSet(xmlResponse);
					RowDispatchControl.setInstance(instance);
				}
			} catch (Exception e) {
				mLog.debug( "Could not get dispatch control settings." );
			}
			return null;
		}
	}
}
