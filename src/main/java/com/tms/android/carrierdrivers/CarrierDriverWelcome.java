package com.tms.android.carrierdrivers;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.tms.android.AboutUsActivity;
import com.tms.android.AskPINActivity;
import com.tms.android.BrandingHelper;
import com.tms.android.CredentialChoiceActivity;
import com.tms.android.OptionsMenuActivity;
import com.tms.android.R;
import com.tms.android.gcm.GcmUtil;
import com.tms.android.general.LmeActivity;
import com.tms.android.io.DiskBasedCache;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.DriverWarningBroadcastReceiver;
import com.tms.android.lib.FirebaseUtil;
import com.tms.android.lib.NotificationUtil;
import com.tms.android.lib.PermissionsUtil;
import com.tms.android.lib.Util;
import com.tms.android.mobilemessage.MobileMessageListActivity;
import com.tms.android.models.RowMetaData;
import com.tms.android.models.RowMovement;
import com.tms.android.models.RowStop;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.MetaDataParser;
import com.tms.android.parsers.MobileMessageParser;
import com.tms.android.parsers.MovementParser;
import com.tms.android.services.CarrierDriverAutoCheckCallReceiver;
import com.tms.android.services.TrackingWarningJobService;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class CarrierDriverWelcome extends LmeActivity implements SwipeRefreshLayout.OnRefreshListener
{
	public static final String JUST_LOGGED_IN = "justLoggedIn";
	public static final String REFRESH_MOVE_SILENTLY = "refreshMoveSilently";
	private static final int PLAYSERVICES_ERROR_REQUEST = 1;
	public static final String AUTO_REDEEM = "autoRedeem";
	public static final String RELOGIN_SILENTLY = "reloginSilently" ;
	public static final String REDEEM_PIN_SILENTLY = "redeemPinSilently";
	private static boolean mHasShownTrackingAlert = false;
	@BindView(R.id.btn_about)
	Button btnAbout;
	@BindView(R.id.btn_add_load_with_pin)
	Button btnAddLoadWithPin;
	@BindView(R.id.btn_contact_us)
	Button btnContactUs;
	@BindView(R.id.btnCurrentMovement)
	Button btnCurrent;
	@BindView(R.id.btnLocationSettings)
	Button btnLocationSettings;
	@BindView(R.id.btnOptions)
	Button btnOptions;
	@BindView(com.tms.android.mcleod2015.R.id.btnPrivacyPolicy)
	Button btnPrivacyPolicy;
	@BindView(R.id.btn_test)
	Button btnTest;
	@BindView(R.id.custLogo)
	ImageView custLogo;
	@BindView(com.tms.android.mcleod2015.R.id.swipeLayout)
	SwipeRefreshLayout mSwipeLayout;
	SharedPreferences mPrefs;
	private boolean mIsNewLogin = false;
	private boolean mRefreshMoveSilently = false;
	private String mGettingStartedMessages = "";
	private boolean mHasPretripMessage = false;
	private ProgressDialog pd;
	private FirebaseUtil fireUtil;
	private boolean hasAskedforLocation = false;
	private boolean hasAskedforLocationBackground = false;

	private static AlarmManager sAlarmManager;
	private CarrierDriverAutoCheckCallReceiver mAutoCheckCallReceiver;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		Log.d(Util.getTag(), "CarrierDriverWelcome.onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carrier_driver_menu,false);
		ButterKnife.bind( this );
		fireUtil = new FirebaseUtil(this);
		fireUtil.fireAudienceEvent(true);	//	used for android audiences

		mToolbar.setVisibility(View.GONE); // hide actionbar
		resetStatusBarColor();
		mSwipeLayout.setOnRefreshListener( this );
		mSwipeLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary);
		if( getIntent().getBooleanExtra(JUST_LOGGED_IN, false ) )
		{
			mIsNewLogin = true;
		}
		if( getIntent().getBooleanExtra(REFRESH_MOVE_SILENTLY, false ) )
		{
			// This is true if the user attempted a re-login but it failed.  Therefore, do an in-place
			//  log-in refresh instead, which gets the movement info.
			mRefreshMoveSilently = true;
		}
		mToolbar.setVisibility(View.GONE); // hide actionbar

		mProgressBar = (ProgressBar) findViewById( com.tms.android.mcleod2015.R.id.progressBar );
		mProgressBar.setVisibility(View.GONE);

		/////////////////////////
		//	Setup Context Wrapper
		/////////////////////////
		ContextWrapper.CONTEXT = getApplicationContext();

		//	Setup Cache Folder (static thing)
		DiskBasedCache.getInstance(getApplicationContext()).initialize();

		/////////////////////////
		//	Init App Environment
		/////////////////////////
		mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		//	A N D R O I D   A P P   D E V I C E  I D   H A N D L I N G --
		String id = mPrefs.getString("carrierdriver.appDeviceID", "");
		if( id.isEmpty() )
		{
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString("carrierdriver.appDeviceID", UUID.randomUUID().toString());
			editor.apply();
		}
		Log.d(Util.getTag(getApplicationContext()), "carrierdriver.appDeviceID: [" + mPrefs.getString("carrierdriver.appDeviceID", "MISSING") + "]");

		//////////////////////////////////
		//	Current Movement -- On Click
		//////////////////////////////////
		btnCurrent.setOnClickListener( view -> {
			fireUtil.fireEvent("CurrentAssignmentMenu");
			startActivity( new Intent(this, CarrierDriverMyLoadsListActivity.class) );
		} );

		btnAddLoadWithPin.setOnClickListener( view -> startActivity( new Intent(this, AskPINActivity.class) ) );
		refreshButtons();

		//////////////////////////////////
		//	Assist -- On Click
		//////////////////////////////////
		btnContactUs.setOnClickListener( view -> {
			fireUtil.fireEvent("ContactUsMenu");
			BrandingHelper.sendContactUsEmail(this);
		} );


		//	This is now "Technical Support"
		//////////////////////////////////
		//	More -- On Click
		//////////////////////////////////
		btnOptions.setOnClickListener( view ->
		{
			fireUtil.fireEvent("TechnicalSupportMenu");
			startActivity( new Intent( getApplicationContext(), OptionsMenuActivity.class ) );
		} );

		//	A B O U T   B U T T O N   H A N D L I N G  --
		btnAbout.setOnClickListener( (view) -> startActivity( new Intent(getApplicationContext(),AboutUsActivity.class) ) );

		//	P R I V A C Y   P O L I C Y   B U T T O N   H A N D L I N G --
		btnPrivacyPolicy.setOnClickListener(v -> Util.viewPrivacyPolicy(CarrierDriverWelcome.this));
		//////////////////////////////////
		//	Roll some hoops for Newer systems
		//  for perms
		///////////////////////////////////
		PermissionsUtil permsUtil = new PermissionsUtil(this);
		if( checkPlayServicesVersion() && !permsUtil.checkCameraPermissionQuietly() &&
				!permsUtil.checkContactsPermissionQuietly() && !permsUtil.checkLocationPermissionQuietly() &&
				!permsUtil.checkPhonePermissionQuietly() && !permsUtil.checkStoragePermissionQuietly() &&
				!permsUtil.checkActivityRecognitionPermissionQuietly() )
		{

			requestAllPermissions(); // validatePIN() called on callback
		}
		else
		{

			enforceLocationPermsToShowMenu(true, false);

			if( allLocationPermissionsGranted() )
			{

				validatePIN();
			}
		}

		setPreferences();
	}

	/**
	 * Development only: clear all PINs
	 */
	private boolean confirmClearAllPins(View v)
	{

		new AlertDialog.Builder( this )
				.setTitle( "Please confirm" )
				.setMessage( "Clear *all* PINs?" )
				.setPositiveButton( "Yes", (dialog, which) -> {
					new GcmUtil().clearRegistrationId( this );
					mPrefs.edit().putString( "url", "" ).apply();

					PINUtil pinUtil = new PINUtil( CarrierDriverWelcome.this );
					pinUtil.removeAllPINs();

					refreshButtons();
					startActivity( new Intent( this, CredentialChoiceActivity.class ) );
					finish();
				} )
				.setNegativeButton( "No", null )
				.show();

		return false;
	}

	private void validatePIN()
	{

		PINUtil pinUtil = new PINUtil( CarrierDriverWelcome.this );

		// 'All-Over' Global Fix for having a current PIN without a valid current PIN...
		String currentPin = pinUtil.getCurrentPIN();
		String firstPin = (!pinUtil.hasAnyPINs()) ? "" : pinUtil.getPINsAsArray()[0];

		if( currentPin.isEmpty() && !firstPin.isEmpty() )
		{
			Log.d(Util.getTag(), "CarrierDriverWelcome: no current PIN, but another PIN [" + firstPin + "] exists, using it");
			pinUtil.setCurrentPIN( firstPin );
			currentPin = pinUtil.getCurrentPIN();
		}

		if( !currentPin.isEmpty() )
		{
			//  We have a PIN...so get all of the associated values we used to know with the PIN
			Log.d(Util.getTag(), "CarrierDriverWelcome: PIN [" + currentPin + "] current.");
			Log.i(Util.getTag(), "CarrierDriverWelcome: newlogin=[" + mIsNewLogin + "]" + ", loginsilently=[" + mRefreshMoveSilently + "]");
			showProgressDialog( "Validating PINs..." );

			//	Test the PIN & go forward if so
			new PINUtil.CheckPINStillValidTask( this, pinUtil.getCarrierDriverIDForPIN( currentPin ), currentPin, new PINUtil.AfterPINValidatedHandler()
			{
				@Override
				public void ifValidAction()
				{
					hideProgressDialog();

					//  No new PIN; return to normal app (proceed to load screen and its basic metadata Async task)
					String currentPin = pinUtil.getCurrentPIN();

					if( mIsNewLogin || mRefreshMoveSilently )
					{
						//  This PIN was just added, so get its move information, then prompt with welcome message and finally metadata,
						//   which handles the tasks needed for showing the menu
						Log.i(Util.getTag(), "CarrierDriverWelcome: new PIN [" + currentPin + "] found, getting its move, new messages, then metadata.");
						getMovement( currentPin, false );
					}
					else
					{

						//  Existing PIN and metadata; just refresh the move and then proceed to metadata,
						//   of which the task is further downstream
						Log.i(Util.getTag(), "CarrierDriverWelcome: Existing PIN [" + currentPin + "] found, only refreshing move, then getting metadata");
						getMovement( currentPin, true );
					}
				}

				@Override
				public void ifNotValidAction()
				{
					hideProgressDialog();

					Intent intent = new Intent( CarrierDriverWelcome.this, CredentialChoiceActivity.class );
					startActivity( intent );
				}

				@Override
				public void ifErrorAction( Exception e, int httpCode )
				{
					hideProgressDialog();

					if( httpCode >= 400 && httpCode < 500 )
					{
						Log.e(Util.getTag(), "CheckPINStillValidTask: ifErrorAction: HTTP " + httpCode + ": cannot continue, proceeding as not a valid PIN.");
						Log.e(Util.getTag(), "CheckPINStillValidTask: reported error", e);
						ifNotValidAction();
					}
					else
					{
						// Any other error: continue as if the PIN were valid
						Log.e(Util.getTag(), "CheckPINStillValidTask: ifErrorAction: Continuing as valid, but logging error.");
						Log.e(Util.getTag(), "CheckPINStillValidTask: reported error", e);
						ifValidAction();
					}
				}
			} ).execute();
		}
		else
		{
			Log.e( Util.getTag(), "CarrierDriverWelcome: Called with no current PIN, going back to AskPINActivity" );
			startActivity( new Intent( this, AskPINActivity.class ) );
		}
	}

	private boolean allLocationPermissionsGranted()
	{
		PermissionsUtil permsUtil = new PermissionsUtil( this );
		boolean locPermGranted = permsUtil.checkLocationPermissionQuietly();
		boolean locPermBackgroundGranted = true;
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q )
		{
			locPermBackgroundGranted = permsUtil.checkLocationBackgroundPermissionQuietly();
		}
		return locPermGranted && locPermBackgroundGranted;
	}

	private boolean allLocationPermissionsRequested()
	{
		PermissionsUtil permsUtil = new PermissionsUtil( this );
		boolean locPermGranted = permsUtil.checkLocationPermissionQuietly();
		if( locPermGranted || permsUtil.isLocationPermissionDenyFlagSet() )
		{
			this.hasAskedforLocation = true;
		}

		boolean locPermBackgroundGranted = permsUtil.checkLocationBackgroundPermissionQuietly();
		if( locPermBackgroundGranted || permsUtil.isLocationBackgroundPermissionDenyFlagSet() )
		{
			this.hasAskedforLocationBackground = true;
		}

		Log.d(Util.getTag(), "allLocationPermissionsRequested: hasAskedforLocation=" + this.hasAskedforLocation + ", hasAskedforLocationBackground=" + this.hasAskedforLocationBackground);

		return this.hasAskedforLocation || this.hasAskedforLocationBackground;
	}

	/**
	 * Hides every button but location settings when location permissions are denied
	 * or location services are off.
	 */
	private void enforceLocationPermsToShowMenu( boolean showLocationServiceErrorDialog, boolean restartWhenPermitted )
	{
		final Button[] otherVisibleButtons = new Button[]{ btnAbout, btnContactUs, btnAddLoadWithPin, btnCurrent };

		PermissionsUtil permsUtil = new PermissionsUtil( this );
		boolean locationServicesEnabled = permsUtil.isLocationServiceEnabled();
		boolean locationPermissionDenied = !permsUtil.checkLocationPermissionQuietly();
		boolean locationPermBackgroundDenied = false;
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q )
		{
			locationPermBackgroundDenied = !permsUtil.checkLocationBackgroundPermissionQuietly();
		}
		if( locationPermissionDenied || locationPermBackgroundDenied )
		{
			//if permission is not given -- hide all buttons but the location settings one
			Log.e( Util.getTag(), "enforceLocationPermsToShowMenu: Location permissions denied, hiding all buttons but location settings" );

			if( locationServicesEnabled && (!permsUtil.isLocationPermissionDenyFlagSet() || permsUtil.isLocationPermissionReenabledFlagSet()) )
			{
				verifyLocationEnablingToServer();
			}

			for( Button b : otherVisibleButtons )
			{
				b.setVisibility( View.GONE );
			}

			btnLocationSettings.setVisibility( View.VISIBLE );

			//This is what puts you on the perms page with the shortcut link
			btnLocationSettings.setOnClickListener( v -> {
				Intent intent = new Intent( Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts( "package", getPackageName(), null ) );
				intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
				startActivity( intent );
			} );
			startNonLocationPermissionsGauntlet();

		} //end if permission not granted

		else
		{
			// if permission is granted, and services are not enabled-- show must enable message, and give dialog
			if( !locationServicesEnabled )
			{


				Log.e( Util.getTag(), "enforceLocationPermsToShowMenu: Location services disabled, hiding all buttons but location settings" );
				verifyLocationEnablingToServer();

				for( Button b : otherVisibleButtons )
				{
					b.setVisibility( View.GONE );
				}

				btnLocationSettings.setVisibility( View.VISIBLE );
				btnLocationSettings.setOnClickListener( v -> {
					Intent intent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
					intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
					startActivity( intent );
				} );
				if( showLocationServiceErrorDialog )
				{
					String appName = getResources().getString( R.string.app_name );

					Util.showDialogError( this, appName + " uses your location to plot your current position on maps and to sort some results listings when in use.  " + appName + " also sends automated check calls (for carrier drivers only)." );
				}
			} // end if location services not enabled

			else
			{
				// if the deny permission setting is set -- remove it
				// if permission flags for denied services are set, run method that allows the server
				// an opportunity to receive the location services are enabled message
				if( permsUtil.isLocationPermissionDenyFlagSet() )
				{
					verifyLocationEnablingToServer();
				}
				else if( permsUtil.isLocationServiceDisabledFlagSet() )
				{
					verifyLocationEnablingToServer();
				}

				permsUtil.clearLocationPermissionDenyFlag();

				if( permsUtil.checkLocationBackgroundPermissionQuietly() )
				{
					permsUtil.clearLocationBackgroundPermissionDenyFlag();

					//This is firing off its own restart.
					if( restartWhenPermitted )
					{
						startActivity( new Intent( this, CarrierDriverWelcome.class ) );
						finish();
					}
				}
				else //background permission not granted -- so ask
				{
					if( permsUtil.checkLocationPermissionQuietly() )
					{
						permsUtil.requestLocationBackgroundPermissionApi30();
					}
				}
				//check permissions that were good or could be requested
				startNonLocationPermissionsGauntlet();
			}
		}
	}

	@Override
	protected void onResume()
	{
		Log.d(Util.getTag(), "CarrierDriverWelcome.onResume() called");
		super.onResume();

		refreshButtons();
		PermissionsUtil permsUtil = new PermissionsUtil( this );
		if( !permsUtil.isLocationServiceEnabled() )
		{
			enforceLocationPermsToShowMenu( true, true );
		}
	} // end onResume()

	@Override
	protected void onDestroy()
	{
		unregisterAutoCheckCallReceiver();
		super.onDestroy();
	}

	/**
	 * Used to check if location has been disabled while in app
	 */
	private void verifyLocationEnablingToServer()
	{
		Log.d(Util.getTag(), "verifyLocationEnablingToServer() called");
		PINUtil pinUtil = new PINUtil( this );
		if( pinUtil.hasAnyPINs() )
		{
			Log.d(Util.getTag(), "verifyLocationEnablingToServer: has pins");
			boolean locationEnabled = false;
			try
			{
				//There is a case where services are enabled, but no permission
				PermissionsUtil permsUtil = new PermissionsUtil( this );
				locationEnabled = permsUtil.checkLocationPermissionQuietly() & permsUtil.isLocationServiceEnabled();
				RowMovement currentMovement = pinUtil.getMoveForPIN( pinUtil.getCurrentPIN() );
				if( !locationEnabled )
				{
					//send a message
					Log.d(Util.getTag(), "verifyLocationEnablingToServer: locationEnabled false, about to send disabled message");
					permsUtil.reportDriverLocationEnabledStateChange( currentMovement, locationEnabled );
				}
				else // its enabled, have to check if there used to be a problem
				{
					Log.d(Util.getTag(), "verifyLocationEnablingToServer: locationEnabled true");
					if( permsUtil.isLocationPermissionDenyFlagSet() )
					{
						Log.d(Util.getTag(), "verifyLocationEnablingToServer: deny flag set, sending enabled message");
						//send a message
						permsUtil.reportDriverLocationEnabledStateChange( currentMovement, locationEnabled );
					}
					else if( permsUtil.isLocationServiceDisabledFlagSet() )
					{
						Log.d(Util.getTag(), "verifyLocationEnablingToServer: service disable flag set, sending enabled message");
						permsUtil.reportDriverLocationEnabledStateChange( currentMovement, locationEnabled );
					}
					else
					{
						Log.d(Util.getTag(), "verifyLocationEnablingToServer: deny flag NOT set, nothing to do");
					}
				}
			}
			catch( Exception e )
			{
				Log.e( Util.getTag(), "Unable to report location enabled state change", e );
			}
		}
	}

	@Override
	protected void onRestart()
	{
		Log.d(Util.getTag(), "onRestart() called");
		super.onRestart();
		PermissionsUtil permsUtil = new PermissionsUtil( this );
		if( permsUtil.isLocationServiceEnabled() )
		{
			enforceLocationPermsToShowMenu( true, true );
		}
	} //end method onRestart()

	@Override
	public void onRefresh()
	{
		Log.d(Util.getTag(), "CarrierDriverWelcome: onRefresh() called");
		refreshButtons();

		PINUtil pinUtil = new PINUtil( this );
		String currentPin = pinUtil.getCurrentPIN();
		getMetaData( currentPin );
		mSwipeLayout.setRefreshing( false );
	}

	/**
	 * Set up auto-check-call service, if not already running.
	 */
	private void setupAutoCheckCalls( RowMovement movement )
	{
		String deviceLastRemovedThisMoveId = mPrefs.getString( "taskRemovedMovement", "" );
		if( !Util.isEmptyString( deviceLastRemovedThisMoveId ) )
		{
			//  Removal was recorded for this move ID, so notify the server that tracking has restarted;
			//   the recorded removal is reset afterwards
			new ReportRestartOfTracking( deviceLastRemovedThisMoveId ).execute();
		}

		Log.e( Util.getTag(), "Starting Auto Check Call BroadcastReceiver..." );

		//	Start Auto Check Call Receiver, in place of the one an earlier metadata load registered
		unregisterAutoCheckCallReceiver();
		mAutoCheckCallReceiver = new CarrierDriverAutoCheckCallReceiver();
		IntentFilter pushFilter = new IntentFilter( "com.tms.android.action.checkCallBroadcast" );
		registerReceiver( mAutoCheckCallReceiver, pushFilter );

		String status = movement.getString( "status" );
		if( status.equals( "D" ) || status.equals( "V" ) )
		{
			Log.d(Util.getTag(), "setupAutoCheckCalls: About to send kill message to job scheduler b-receiver.");
			Intent intent = new Intent( "com.tms.android.action.checkCallBroadcast" );
			Bundle data = new Bundle();
			data.putBoolean("kill_because_delivered",true);
			intent.putExtras(data);
			this.sendBroadcast(intent);
			Log.d(Util.getTag(), "setupAutoCheckCalls: Move status of [" + status + "] does not need auto check calls. Exiting.");
			return;
		}

		//	The move is tracked: the driver warning's speed checks and the location-monitoring notice
		new DriverWarningBroadcastReceiver( this ).startActivityUpdates();
		( (JobScheduler) getSystemService( Context.JOB_SCHEDULER_SERVICE ) ).schedule( new JobInfo.Builder( 8,
				new ComponentName( this, TrackingWarningJobService.class ) ).setMinimumLatency( 0L ).build() );

		int anywhereIntervalMinutes = getAnywhereTrackingIntervalMinutes();

		RowStop originStop = movement.getOriginStop();
		if( originStop != null )
		{

			Calendar calendar = GregorianCalendar.getInstance();
			Date schedArriveEarly = originStop.getDate( "sched_arrive_early" );
			calendar.setTimeInMillis( schedArriveEarly.getTime() );
			calendar.add( Calendar.MINUTE, (anywhereIntervalMinutes * -1) );

			Date startTime = calendar.getTime();

			if( !mHasShownTrackingAlert )
			{
				Date endTime = originStop.getDate( "sched_arrive_early" );
				Log.d(Util.getTag(), "getAnywhereTrackingAlert() called with: startTime = [" + startTime + "], endTime = [" + endTime + "]");
				String s = "Load tracking active from " + (DataFormatter.DATETIME_MIL_OUT_BRIEF_FORMATTER.format( startTime )) + " to " + (DataFormatter.DATETIME_MIL_OUT_BRIEF_FORMATTER.format( endTime )) + " or until the movement is delivered.\n\n";
				mGettingStartedMessages += s;
				//	Only added the first time the message is derived
				mHasShownTrackingAlert = true;
			}

			Date now = new Date();

			if( now.after( startTime ) )
			{
				//	Start right away
				Intent intent = new Intent( "com.tms.android.action.checkCallBroadcast" );
				Bundle data = new Bundle();
				data.putSerializable( "current_move", movement );
				intent.putExtras( data );
				this.sendBroadcast( intent );
				Log.e( Util.getTag(), "Check call BroadcastReceiver running." );
			}
			else
			{
				//	Set the alarm to start tracking at a defined interval before the first appointment
				if( sAlarmManager == null )
				{
					sAlarmManager = (AlarmManager) getSystemService( Context.ALARM_SERVICE );
				}

//////////////////
//AUTO CHECK CALL ALARM
//////////////////
//pendingIntent starts the auto check calls with the current movement, through their receiver

				Log.d(Util.getTag(this), "CarrierDriverWelcome.setupAutoCheckCalls(): scheduling first automated check call for movement [" + movement.getId() + "] at [" + DataFormatter.DATETIME_MIL_OUT_FORMATTER.format( startTime ) + "].");
				Intent intent = new Intent( "com.tms.android.action.checkCallBroadcast" );
				Bundle data = new Bundle();
				data.putSerializable( "current_move", movement );
				intent.putExtras( data );
				PendingIntent pendingIntent = PendingIntent.getBroadcast( this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT );
				long triggerTime = startTime.getTime();

				sAlarmManager.setExact( AlarmManager.RTC, triggerTime, pendingIntent );
				Log.d(Util.getTag(), "setupAutoCheckCalls: Set alarm to start auto check calls at " + startTime.toString());
			}

			PINUtil pinUtil = new PINUtil( this );
			String currentPin = pinUtil.getCurrentPIN();
			checkPreTripMessage( currentPin );

		} // end if we have an origin stop
		else
		{
			Log.e(Util.getTag(), "setupAutoCheckCalls: No origin, so unable to schedule 1st auto check call");
		}
	}



	/**
	 * The receiver unregisters itself when told to stop the check calls, so it may be gone already.
	 */
	private void unregisterAutoCheckCallReceiver()
	{
		if( mAutoCheckCallReceiver != null )
		{
			try
			{
				unregisterReceiver( mAutoCheckCallReceiver );
			}
			catch( IllegalArgumentException e )
			{
				Log.d( Util.getTag(), "unregisterAutoCheckCallReceiver: receiver already unregistered" );
			}
		}
	}

	/**
	 * @return The setting for the time before the load is "on" at which to start tracking.
	 * This defaults to "240" if no other value can be identified.
	 */
	private int getAnywhereTrackingIntervalMinutes()
	{
		int anywhere_tracking_interval_minutes = 240;
		RowMetaData rowMetaData = ContextWrapper.getMeta( this, false );

		if( rowMetaData != null )
		{
			String intervalString = rowMetaData.get( "anywhereTrackingIntervalMinutes" );
			Log.d(Util.getTag(), "getAnywhereTrackingIntervalMinutes: intervalString=[" + intervalString + "]");
			try
			{
				anywhere_tracking_interval_minutes = Integer.parseInt( intervalString );
			}
			catch( NumberFormatException e )
			{
				Log.e( Util.getTag(), "Unable to parse anywhereTrackingIntervalMinutes value from string [" + intervalString + "]", e );
			}
		}

		Log.d(Util.getTag(), "getAnywhereTrackingIntervalMinutes: using value [" + anywhere_tracking_interval_minutes + "]" + " for minutes ahead of load to wait.");

		return anywhere_tracking_interval_minutes;
	}


	/**
	 * Returns to log in screen and attempts to submit the given PIN.
	 */
	private void justReLoginSilently( String pin )
	{
		Log.d(Util.getTag(), "justReLoginSilently() called with: pin = [" + pin + "]");

		Intent intent = new Intent( this, AskPINActivity.class );
		intent.putExtra( AUTO_REDEEM, pin );
		intent.putExtra( RELOGIN_SILENTLY, true );
		startActivity( intent );
		finish();
	}

	private void refreshButtons()
	{

		PINUtil pinUtil = new PINUtil( this);
		if( pinUtil.getPINSet().isEmpty() )
		{

			btnCurrent.setVisibility( View.GONE );
		}
		else {
			PermissionsUtil permsUtil = new PermissionsUtil( this );
			if( permsUtil.isLocationPermissionDenyFlagSet() || permsUtil.isLocationBackgroundPermissionDenyFlagSet() ) {
				btnCurrent.setVisibility( View.GONE );
			} else {
                btnCurrent.setVisibility( View.VISIBLE );
            }
		}
	}

	private void requestAllPermissions()
	{
		PermissionsUtil permsUtil = new PermissionsUtil( this );
		permsUtil.requestLocationPermission();
	}

	@Override
	public void onRequestPermissionsResult( int requestCode, String permissions[], int[] grantResults )
	{
		super.onRequestPermissionsResult( requestCode, permissions, grantResults );

		boolean permissionGranted = true;
		for( int ii = 0; ii < grantResults.length; ++ii )
		{
			if( grantResults[ ii ] != PackageManager.PERMISSION_GRANTED )
			{
				permissionGranted = false;
				break;
			}
		}

		//F setting permission deny flags if they are not granted
		PermissionsUtil permUtil = new PermissionsUtil( this );

		// location
		if( requestCode == PermissionsUtil.REQUEST_LOCATION_PERMS )
		{
			if( permissionGranted )
			{
				permUtil.clearLocationPermissionDenyFlag();
				permUtil.clearLocationBackgroundPermissionDenyFlag();

				//Request the two-step / Deferring "allow all the time" permission
				//ask for background privilege
				permUtil.requestLocationBackgroundPermissionApi30();

			}
			else
			{
				permUtil.setLocationPermissionDenyFlag();
				refreshButtons();
				//initiate location permissions page
				enforceLocationPermsToShowMenu( false, false );
				startNonLocationPermissionsGauntlet();

			}
		}
		// background location
		if( requestCode == PermissionsUtil.REQUEST_BACKGROUND_LOCATION_PERMS )
		{
			if( permissionGranted )
			{
				permUtil.clearLocationBackgroundPermissionDenyFlag();
			}
			else
			{
				permUtil.setLocationBackgroundPermissionDenyFlag();
				refreshButtons();
				enforceLocationPermsToShowMenu( false, false );
			}
			startNonLocationPermissionsGauntlet();
		}

		// camera
		if( requestCode == PermissionsUtil.REQUEST_CAMERA_PERMS )
		{
			if( permissionGranted )
			{ permUtil.clearCameraPermissionDenyFlag(); }

			else
			{
				permUtil.setCameraPermissionDenyFlag();
			}
			//	dialogs should promptly follow upon calling the permission request,
			//  so direct this series to the next steps upon completion of user input
			permUtil.requestStoragePermission();
		} //end if the requestCode denotes a camera permission

		// storage
		if( requestCode == PermissionsUtil.REQUEST_EXTERNAL_STORAGE_PERMS )
		{

			if( permissionGranted )
			{
				permUtil.clearStoragePermissionDenyFlag();
			}
			else
			{
				permUtil.setStoragePermissionDenyFlag();
			}
			//	dialogs should promptly follow upon calling the permission request,
			//  so direct this series to the next steps upon completion of user input
			permUtil.requestActivityRecognitionPermission();
		}// end if requestCode denotes a storage permission

		// activity recognition
		if( requestCode == PermissionsUtil.REQUEST_ACTIVITY_RECOGNITION )
		{

			if( permissionGranted )
			{
				permUtil.clearActivityRecognitionPermissionDenyFlag();
			}
			else
			{
				permUtil.setActivityRecognitionPermissionDenyFlag();
			}
			//	dialogs should promptly follow upon calling the permission request,
			//  so direct this series to the next steps upon completion of user input
			permUtil.requestPhonePermission();
		}// end if requestCode denotes an activity recognition permission

		// phone
		if( requestCode == PermissionsUtil.REQUEST_PHONE_PERMS )
		{

			if( permissionGranted )
			{
				permUtil.clearPhonePermissionDenyFlag();
			}
			else
			{
				permUtil.setPhonePermissionDenyFlag();
			}
			//	last step of the series: continue with the PIN if location is fully permitted
			if( allLocationPermissionsGranted() )
			{
				validatePIN();
			}
			else
			{
				enforceLocationPermsToShowMenu( false, false );
			}
		}// end if requestCode denotes a phone permission


	}//end method onRequestPermissionsResult

	// A L L   D A N G E R O U S   P E R M S   H A N D L I N G --
	private void startNonLocationPermissionsGauntlet()
	{
		PermissionsUtil client = new PermissionsUtil( this );
		if( !client.checkCameraPermissionQuietly() || !client.checkStoragePermissionQuietly() ||
				!client.checkActivityRecognitionPermissionQuietly() || !client.checkPhonePermissionQuietly() )
		{
			//	dialogs should promptly follow upon calling the permission request,
			//  so direct this series to the next steps upon completion of user input
			client.requestCameraPermission();
		}
	} //end method startNonLocationPermissionsGauntlet

	// End Perm Checker Area

	// P L A Y  S E R V I C E S   V E R S I O N   H A N D L I N G -----
	private boolean checkPlayServicesVersion()
	{
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable( this );
		if( result != ConnectionResult.SUCCESS )
		{
			if( googleAPI.isUserResolvableError( result ) )
			{
				Dialog errDialog = googleAPI.getErrorDialog( this, result, PLAYSERVICES_ERROR_REQUEST, (DialogInterface dialog) -> {
					finish();
				} );
				errDialog.show();
				return false;
			}
			else
			{
				Dialog errDialog = googleAPI.getErrorDialog( this, result, PLAYSERVICES_ERROR_REQUEST, (DialogInterface dialog) -> {
					finish();
				} );
				errDialog.setOnDismissListener( (DialogInterface dialog) -> {
					finish();
				} );
				errDialog.show();
				return false;
			}
		}
		return true;
	}
	// end Play Services Area

	/**
	 * Get the movement details for the current PIN.
	 */
	private void getMovement( String pin, boolean refreshOnly )
	{
		new GetMovementTask( refreshOnly ).execute( pin );
	}

	/**
	 * Gets the movement for the given PIN, then moves on to its metadata.
	 */
	private class GetMovementTask extends AsyncTask<String, Void, RowMovement>
	{
		String mPIN;
		boolean mRefreshOnly = false;
		boolean mNeedsReLogin = false;

		GetMovementTask( boolean refreshOnly )
		{
			super();
			mRefreshOnly = refreshOnly;
		}

		GetMovementTask()
		{
			this( false );
		}

		@Override
		protected void onPreExecute()
		{
			showProgressDialog( "Getting Movement..." );
		}

		@Override
		protected RowMovement doInBackground( String... params )
		{
			mPIN = params[ 0 ];
			if( mPIN == null || mPIN.isEmpty() )
			{
				return null;
			}

			PINUtil pinUtil = new PINUtil( CarrierDriverWelcome.this );
			pinUtil.setCurrentPIN( mPIN );

			try
			{
				//	Get the movement details
				String uri = "/movements/" + pinUtil.getMoveIDForPIN( mPIN );
				HttpRequest req = TmsHttpRequest.get( getApplicationContext(), uri, null );
				MovementParser parser = new MovementParser( MovementParser.MOVEMENT_DETAIL );
				String xml;
				List<RowMovement> rows = null;

				if( !req.isBodyEmpty() )
				{
					xml = req.body();
					Log.d( Util.getTag( getApplicationContext() ), xml );
					rows = parser.parseDataSet( xml );
				}
				else
				{
					if( req.code() == HttpURLConnection.HTTP_UNAUTHORIZED )
					{
						Log.e( Util.getTag(), "GetMovementTask: HTTP 401 returned; no auth token, triggering re-login" );
						mNeedsReLogin = true;
					}
					else
					{

						Log.d( Util.getTag( getApplicationContext() ), "GetMovementTask: No movement: HTTP " + req.code() + " " + req.message() );
					}

				}

				if( rows == null )
				{
					throw new Exception( "GetMovementTask: No movements returned for PIN [" + mPIN + "]." );
				}

				if( rows != null && !rows.isEmpty() )
				{
					return rows.get( 0 );
				}

				return null;
			}
			catch( Exception e )
			{
				Log.e( Util.getTag( getApplicationContext() ), "GetMovementTask: Unable to retrieve movement details.", e );
				return null;
			}
		}

		@Override
		protected void onPostExecute( RowMovement result )
		{
			hideProgressDialog();

			if( mNeedsReLogin )
			{
				justReLoginSilently( mPIN );
				return;
			}

			PINUtil pinUtil = new PINUtil( CarrierDriverWelcome.this );

			if( mRefreshOnly )
			{

				if( result != null )
				{
					Log.d(Util.getTag(), "GetMovementTask.onPostExecute: refreshing only, on to metadata for PIN [" + mPIN + "]");
					pinUtil.updateMoveForPIN( mPIN, result );

					getMetaData( mPIN );
				}
				else
				{
					Log.e(Util.getTag(), "GetMovementTask.onPostExecute: unable to quiet-refresh move for PIN [" + mPIN + "]. Connectivity error?");
				}
			}
			else
			{

				if( result != null )
				{
					Log.d(Util.getTag(), "GetMovementTask.onPostExecute: Adding move, on to pretrip messages for PIN [" + mPIN + "]");
					pinUtil.addMoveForPIN( mPIN, result );

					String loadNumber = result.getManifestOrOrderId();
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( CarrierDriverWelcome.this );
					String custFriendlyName = prefs.getString( pinUtil.getCurrentPIN() + ".cust_company_name", "" );

					mGettingStartedMessages += "Load " + loadNumber + " added from " + custFriendlyName + ".\n\n";

					getMetaData( mPIN );
				}
				else
				{
					Util.showDialogError( CarrierDriverWelcome.this, "Could not get movement details for PIN [" + mPIN + "], please try again." );
				}
			}
		}
	}

	/**
	 * Wrapper for metadata task;  see GetMetaDataTask class
	 */
	private void getMetaData( String pin )
	{
		new GetMetaDataTask().execute( pin );
	}

	/**
	 * Called from setupAutoCheckCalls
	 */
	private void checkPreTripMessage( String pin )
	{
		new CheckPretripMessageTask().execute( pin );
	}

	/**
	 * Gets remote auth metadata for the given PIN
	 */
	private class GetMetaDataTask extends AsyncTask<String, Void, Boolean>
	{
		String mPin = null;
		boolean mNeedsReLogin = false;

		@Override
		protected void onPreExecute()
		{
			showProgressDialog( "Getting Metadata..." );
		}

		@Override
		protected Boolean doInBackground( String... params )
		{
			mPin = params[ 0 ];
			if( mPin == null || mPin.isEmpty() )
			{
				Log.e( Util.getTag(), "GetMetaDataTask: No PIN passed! Exiting." );
				return false;
			}
			PINUtil pinUtil = new PINUtil( CarrierDriverWelcome.this );
			pinUtil.setCurrentPIN( mPin );

			try
			{
				//	Get Metadata
				HttpRequest req = TmsHttpRequest.get( getApplicationContext(), "/metadata", null );
				String xml = req.body();
				Log.d( Util.getTag(), "GetMetaDataTask: xml=" + xml );
				MetaDataParser parser = new MetaDataParser();
				if( xml != null && xml.startsWith( "<?xml" ) )
				{
					RowMetaData metadata = parser.parseDataSet( xml );

					if( metadata == null ||
							metadata.getChildRows() == null ||
							metadata.getChildRows().get( "currentUser" ) == null )
					{
						Log.e(Util.getTag(), "GetMetaDataTask: no current user, so login for PIN [" + mPin + "] has expired. Performing silent re-login.");

						mNeedsReLogin = true;
						return false;
					}
					TableRow currentUserRow = ( TableRow ) metadata.getChildRows().get( "currentUser" );
					Log.d(Util.getTag(), "GetMetaDataTask: user [" + currentUserRow + "] found in metadata. Using.");
					pinUtil.addMetadataForPIN( mPin, metadata );

					//	P u s h   R e g i s t r a t i o n  --
					if( GcmUtil.checkPlayServices( CarrierDriverWelcome.this ) )
					{
						Log.d(Util.getTag(), "GetMetaDataTask: About to call registerForGcm()");
						new GcmUtil().registerForGcm( getApplicationContext(), true );
					}
					String unreadCount = currentUserRow.get( "__unreadCount" );
					if( unreadCount != null )
					{
						NotificationUtil.displayUnreadCount( getApplicationContext(), unreadCount, currentUserRow.getString( "web_user_type" ) );
					}

					return true;
				}
				else
				{
					Log.e( Util.getTag(), "GetMetaDataTask: XML empty or doesn't begin with '<?xml'. Exiting." );
					return false;
				}
			}
			catch( Exception e )
			{
				Log.e( Util.getTag(), "Could not get metadata from server", e );
				return false;
			}
		}

		@Override
		protected void onPostExecute( Boolean result )
		{
			hideProgressDialog();
			mSwipeLayout.setRefreshing( false );

			if( result )
			{
				//success
				refreshButtons();

				PINUtil pinUtil = new PINUtil( CarrierDriverWelcome.this );
				RowMovement move = pinUtil.getMoveForPIN( mPin );
				if( move != null )
				{
					setupAutoCheckCalls( move );
				}
				else
				{
					Log.e(Util.getTag(), "GetMetaDataTask: no movement for PIN ["+mPin+"]! Unable to set up auto check calls.");
				}

			}
			else if( mNeedsReLogin )
			{
				justReLoginSilently( mPin );
			}
			else if( Util.isSignedIn( getApplicationContext() ) )
			{
				Log.e(Util.getTag(), "GetMetaDataTask: No PIN, but signed in. Showing user 'Unable to log into service' error.");
				Util.showDialogError( CarrierDriverWelcome.this, "Unable to log into service." );
			}
		}
	}

	private class CheckPretripMessageTask extends AsyncTask<String, Void, Boolean>
	{
		String mPIN;
		List<TableRow> mListMessages = new ArrayList<>();

		@Override
		protected void onPreExecute()
		{
			showProgressDialog( "Checking Messages..." );
		}

		@Override
		protected Boolean doInBackground( String... params )
		{
			mPIN = params[ 0 ];
			if( mPIN == null || mPIN.isEmpty() )
			{
				return null;
			}

			if( mRefreshMoveSilently )
			{
				return false;
			}

			PINUtil pinUtil = new PINUtil( CarrierDriverWelcome.this );
			pinUtil.setCurrentPIN( mPIN );

			try
			{
				//	/carrierDriver/[carrierDriverID]/[moveID]/messages
				String carrierDriverID = pinUtil.getCarrierDriverIDForPIN( pinUtil.getCurrentPIN() );
				String moveID = pinUtil.getMoveIDForPIN( pinUtil.getCurrentPIN() );

				HashMap<String, String> parms = new HashMap<>();
				HttpRequest req = TmsHttpRequest.get( getApplicationContext(), "/carrierDriver/" + carrierDriverID + "/" + moveID + "/messages", parms );

				if( !req.isBodyEmpty() )
				{
					String xml = req.body();

					MobileMessageParser parser = new MobileMessageParser( MobileMessageParser.MOBILE_MESSAGE_LIST );
					mListMessages = parser.parseDataSet( xml );

					if( mListMessages != null )
					{
						if( mListMessages.size() > 0 )
						{
							return true;
						}
					}

				} //end if the call has a response body
			}
			catch( Exception e )
			{
				Log.d( Util.getTag( getApplicationContext() ), "CheckPretripMessageTask: Unable to get messages." );
			}

			return false;
		}

		@Override
		protected void onPostExecute( Boolean result )
		{
			hideProgressDialog();
			//if we didn't get the move by now something is very wrong
			PINUtil pinUtil = new PINUtil( CarrierDriverWelcome.this );
			RowMovement moveForPIN = pinUtil.getMoveForPIN( mPIN );
			if( moveForPIN == null )
			{
				Toast.makeText( CarrierDriverWelcome.this, "No move for PIN; unable to continue!", Toast.LENGTH_LONG ).show();
			}

			if( result && mIsNewLogin )
			{
				Log.d(Util.getTag(), "CheckPretripMessageTask: notifying of new pretrip message");

				mGettingStartedMessages += ("You have a pretrip message.\n\n");
				mHasPretripMessage = true;
			}

			showGettingStartedModal();
		}
	}

	/**
	 * Modal
	 * Display messages about things like when tracking starts, pretrip messages, etc.
	 */
	private void showGettingStartedModal()
	{
		if( mGettingStartedMessages.trim().isEmpty() )
		{
			return;
		}

		if( mGettingStartedMessages.endsWith( "\n\n" ) )
		{
			mGettingStartedMessages = mGettingStartedMessages.substring( 0, mGettingStartedMessages.lastIndexOf( "\n\n" ) );
		}

		AlertDialog.Builder builder = new AlertDialog.Builder( CarrierDriverWelcome.this, R.style.McLeod_Dialogs )
				.setTitle( "Load Added" )
				.setMessage( mGettingStartedMessages )
				.setNegativeButton( "OK", null )
				.setCancelable( false );

		if( mHasPretripMessage )
		{
			builder.setPositiveButton( "Messages", (dialog, which) -> startActivity( new Intent( CarrierDriverWelcome.this, MobileMessageListActivity.class ) ) );
		}

		AlertDialog dialog = builder.create();
		if( !isFinishing() )
		{
			dialog.show();
		}

		mGettingStartedMessages = "";
	}

	private void showProgressDialog( String message )
	{
		if( !isFinishing() && !isDestroyed() )
		{
			pd = ProgressDialog.show( CarrierDriverWelcome.this, null, message, true );
		}
	}

	private void hideProgressDialog()
	{
		if( pd != null && pd.isShowing() )
		{
			if( !isFinishing() && !isDestroyed() )
			{
				pd.dismiss();
			}
		}
	}

	private void setPreferences()
	{
		SharedPreferences pm = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = pm.edit();
		if (!pm.contains("filter")) editor.putString("filter","Gray");
		if (!pm.contains("preview")) editor.putBoolean("preview",true);
		if (!pm.contains("documentImagingTechChoice")) editor.putString("documentImagingTechChoice","A");
		if (!pm.contains("PdfChoiceKey")) editor.putString("PdfChoiceKey","I");
		editor.apply();
	}

	/**
	 * Notifies the server that location tracking has been restarted for a movement
	 * whose task was previously removed, then clears the recorded removal.
	 */
	private class ReportRestartOfTracking extends AsyncTask<Void, Void, Void>
	{
		private final String mMovementId;

		public ReportRestartOfTracking( String deviceLastRemovedThisMoveId )
		{
			mMovementId = deviceLastRemovedThisMoveId;
		}

		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected Void doInBackground( Void... v )
		{
			//  Report
			Log.d(Util.getTag(),"ReportRestartOfTracking: begin");
			try
			{
				HashMap<String, String> requestParms = new HashMap<>();
				requestParms.put( "enabled", "true" );
				HttpRequest req = TmsHttpRequest.post( CarrierDriverWelcome.this, "/movements/" + mMovementId + "/updateLocationTrackingStatus", requestParms, null );
				int httpCode = req.code();
				String httpMessage = req.message();
				if( httpCode < 300 )
				{
					Log.d(Util.getTag(), "ReportRestartOfTracking: Successfully notified server that tracking has been restarted.");
				}
				else
				{
					Log.e(Util.getTag(), "ReportRestartOfTracking: Unable to notify server that tracking has been restarted. (HTTP " + httpCode + " " + httpMessage + ")");
				}
			}
			catch( Exception e )
			{
				Log.e( Util.getTag(), "ReportRestartOfTracking: Unable to notify server that tracking has been restarted.", e );
			}
			return null;
		}

		@Override
		protected void onPostExecute( Void v )
		{
			if( mPrefs == null )
			{
				mPrefs = PreferenceManager.getDefaultSharedPreferences( getApplicationContext() );
			}
			mPrefs.edit().putString( "taskRemovedMovement", "" ).apply();
		}
	}
}
