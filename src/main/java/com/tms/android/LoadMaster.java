/*
 * Main menu screen whose buttons each open a search, list or sub-menu screen, and some of them
 * send an analytics event first. On create, setPreferences starts a worker thread that reads the
 * shared metadata in META. It copies version, multi-currency, user and company values into static
 * ContextWrapper fields and shared preferences. It then posts back to the main thread to fill the
 * company list, set the title, hide buttons the metadata does not permit and check the service
 * version. Tapping the logo opens a company picker; OK stores the choice, reruns setPreferences
 * with a metadata reload and starts RefreshMetaDataAndBrandingTask, which fetches metadata again
 * and reapplies branding. The static META and CURRENT_COMPANY fields, the company adapter and the
 * static handler are shared by all these paths.
 */
package com.tms.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tms.android.ar.CustomerSearchActivity;
import com.tms.android.crm.CRMMenuActivity;
import com.tms.android.drs.CarrierSearchActivity;
import com.tms.android.drs.WireSearchActivity;
import com.tms.android.dsp.LocationSearchActivity;
import com.tms.android.dsp.MovementSearchActivity;
import com.tms.android.dsp.OrderSearchActivity;
import com.tms.android.dsp.report.VitalSignsMenuActivity;
import com.tms.android.edi.EdiBillingMenuActivity;
import com.tms.android.edi.EdiMenuActivity;
import com.tms.android.edi.EdiStatusMenuActivity;
import com.tms.android.equip.DriverSearchActivity;
import com.tms.android.equip.TractorSearchActivity;
import com.tms.android.equip.TrailerSearchActivity;
import com.tms.android.general.LmeActivity;
import com.tms.android.general.UserSearchActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.FirebaseUtil;
import com.tms.android.lib.NotificationUtil;
import com.tms.android.lib.Util;
import com.tms.android.mc.McMenuActivity;
import com.tms.android.models.MultiCurrencyPreferences;
import com.tms.android.models.RowUsers;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.MetaDataParser;
import com.tms.android.rapidalert.RapidAlertListActivity;
import com.tms.android.safety.MotorAccidentsListActivity;
import com.tms.android.sysadmin.UtilitiesMenuActivity;
import com.tms.android.thumb.ThumbCacheManager;
import com.tms.android.trailerlocate.TrailerLocateActivity;

import java.util.ArrayList;
import java.util.List;

import static com.tms.android.io.TmsHttpRequest.getWithCaching;
import static com.tms.android.lib.ContextWrapper.CURRENT_COMPANY;
import static com.tms.android.lib.ContextWrapper.META;
import static com.tms.android.lib.ContextWrapper.MULTI_CURRENCY_ENABLED;
import static com.tms.android.lib.ContextWrapper.SERVICE_REVISION;
import static com.tms.android.lib.ContextWrapper.SERVICE_VERSION;

public class LoadMaster extends LmeActivity {
	@BindView(R.id.btnEdi)
	Button btnEdi;
	@BindView(R.id.btnMobileComm)
	Button btnMcMenu;
	@BindView(R.id.btnVitalSigns)
	Button btnVitalSignsMenu;
	@BindView(R.id.btnUtilities)
	Button btnUtilitiesMenu;
	@BindView(R.id.btnRapidAlert)
	Button btnRapidAlert;
	@BindView(R.id.btnCustomers)
	Button btnCustomer;
	@BindView(R.id.btnLocation)
	Button btnLocation;
	@BindView(R.id.btnWire)
	Button btnWires;
	@BindView(R.id.btnOrders)
	Button btnOrder;
	@BindView(R.id.btnMovements)
	Button btnMovements;
	@BindView(R.id.btnTractors)
	Button btnTractors;
	@BindView(R.id.btnTrailers)
	Button btnTrailers;
	@BindView(R.id.btnTrailerLocator)
	Button btnTrlLocate;
	@BindView(R.id.btnDrivers)
	Button btnDrivers;
    @BindView(R.id.btnCarriers)
	Button btnCarriers;
	@BindView(R.id.btnEdiStatus)
	Button btnEdiStatus;
	@BindView(R.id.btnEdiBilling)
	Button btnEdiBilling;
	@BindView(R.id.btnMotorAccidents)
	Button btnMotorAccidents;
	@BindView(R.id.btnUsers)
	Button btnUsers;
	@BindView(R.id.btnCRM)
	Button btnCRM;
	@BindView(R.id.btnOptions)
	Button btnOptions;
	@BindView(R.id.btnAbout)
	Button btnAbout;
	@BindView(R.id.btnContactUs)
	Button btnContactUs;
	@BindView(R.id.btnSignIn)
	Button btnLogout;
	@BindView(com.tms.android.mcleod2015.R.id.btnPrivacyPolicy)
    Button btnPrivacyPolicy;
	@BindView(com.tms.android.mcleod2015.R.id.textLogo)
	TextView mTextLogo;
	@BindView(R.id.custLogo)
	ImageView mCustLogo;

	/**
	 * Company rows offered in the change-company spinner; filled on the main thread by
	 * setPreferences and RefreshMetaDataAndBrandingTask and read by changeCompany, which finds the
	 * current entry with getPosition and therefore relies on TableRow equality.
	 */
	private ArrayAdapter<TableRow> mCompanyAdapter;
	private SharedPreferences mSharedPreferences;

	private FirebaseUtil fireUtil;
	/**
	 * Loading dialog shown while the setPreferences worker runs; the posted runnable dismisses it,
	 * and onDestroy dismisses it if the activity goes away first.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Static, so all instances of this activity share one handler; it is built in onCreate on the
	 * main thread, so it posts to the main looper, and worker threads use it to hand UI work back.
	 */
	private static Handler sHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_loadmaster, Boolean.FALSE);
		ButterKnife.bind(this);

		fireUtil = new FirebaseUtil(this);
		mToolbar.setVisibility(View.GONE);

		resetStatusBarColor();

		// Only the first onCreate creates the handler; later instances reuse it.
		if (sHandler == null) {
			sHandler = new Handler();
		}

		//company logo changes dialog code
		mCustLogo.setOnClickListener(v -> {
			changeCompany();
		});

		mTextLogo.setOnClickListener(v -> {
			changeCompany();
		});

		BrandingHelper.performRuntimeBrandingMenu(LoadMaster.this, mTextLogo, mCustLogo, R.id.mainFrame);

		// The adapter starts empty and stays empty until the setPreferences worker posts its
		// company list.
		mCompanyAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
		mCompanyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		// A few launches, such as this one, are wrapped in a try/catch that only logs, so a failed
		// start leaves the user on this menu instead of propagating the exception.
		btnCustomer.setOnClickListener(v -> {
			try {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), CustomerSearchActivity.class);
				startActivity(intent);
			} catch (Exception e) {
				Log.e(Util.getTag(getApplicationContext()), e.toString());
			}
		});

		btnCRM.setOnClickListener(v -> {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), CRMMenuActivity.class);
			startActivity(intent);
		});

		btnLocation.setOnClickListener(v -> {
			try {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), LocationSearchActivity.class);
				startActivity(intent);
			} catch (Exception e) {
				Log.e(Util.getTag(getApplicationContext()), e.toString());
			}
		});

		btnWires.setOnClickListener(v -> {
            try {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), WireSearchActivity.class);
            startActivity(intent);
            } catch (Exception e) {
			Log.e(Util.getTag(getApplicationContext()), e.toString());
		}
        });

		btnOrder.setOnClickListener(v -> {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), OrderSearchActivity.class);
			startActivity(intent);
		});

		btnMovements.setOnClickListener(v -> {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), MovementSearchActivity.class);
			startActivity(intent);
		});

		btnTractors.setOnClickListener(v -> {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), TractorSearchActivity.class);
			startActivity(intent);
		});

		btnTrailers.setOnClickListener(v -> {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), TrailerSearchActivity.class);
			startActivity(intent);
		});

		btnTrlLocate.setOnClickListener(v -> {
			// The analytics event name is recorded before the screen is started; only some buttons
			// send one.
			fireUtil.fireEvent("TrailerLocatorMenu");
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), TrailerLocateActivity.class);
			startActivity(intent);
		});

		btnDrivers.setOnClickListener(v -> {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), DriverSearchActivity.class);
			startActivity(intent);
		});

		btnCarriers.setOnClickListener(v -> {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), CarrierSearchActivity.class);
			startActivity(intent);
		});

		btnUsers.setOnClickListener(v -> {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), UserSearchActivity.class);
			startActivity(intent);
		});

		btnRapidAlert.setOnClickListener(v -> {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), RapidAlertListActivity.class);
			startActivity(intent);
		});

		btnEdi.setOnClickListener(v -> {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), EdiMenuActivity.class);
			startActivity(intent);
		});

		btnEdiStatus.setOnClickListener(v -> {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), EdiStatusMenuActivity.class);
			startActivity(intent);
		});

		btnEdiBilling.setOnClickListener(v -> {
			fireUtil.fireEvent("EDIBillingMenu");
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), EdiBillingMenuActivity.class);
			startActivity(intent);
		});

		btnMotorAccidents = (Button) findViewById(R.id.btnMotorAccidents);

		btnMotorAccidents.setOnClickListener(v -> {
			fireUtil.fireEvent("MotorAccidentMenu");
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), MotorAccidentsListActivity.class);
			// The list screen receives calledFromAnywhere as true; how that flag is used is up to
			// that activity.
			intent.putExtra("calledFromAnywhere", true);
			startActivity(intent);
		});

		btnMcMenu.setOnClickListener(v -> {
			fireUtil.fireEvent("McMessageMenu");
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), McMenuActivity.class);
			startActivity(intent);
		});

		btnVitalSignsMenu.setOnClickListener(v -> {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), VitalSignsMenuActivity.class);
			startActivity(intent);
		});

		btnUtilitiesMenu.setOnClickListener(v -> {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), UtilitiesMenuActivity.class);
			startActivity(intent);
		});

		// Logout is requested first, and WaitForLogoutTask is then started with this activity.
		btnLogout.setOnClickListener(v -> {
			fireUtil.fireEvent("LogoutMenu");
			Utility.logout(this);
			new WaitForLogoutTask(this).execute();
		});

		btnContactUs.setOnClickListener(v -> {
			fireUtil.fireEvent("ContactUsMenu");
			BrandingHelper.sendContactUsEmail(LoadMaster.this);
		});

		btnOptions.setOnClickListener(v -> {
			fireUtil.fireEvent("TechnicalSupportMenu");
			startActivity(new Intent(getApplicationContext(), OptionsMenuActivity.class));
		});

		btnAbout.setOnClickListener(v -> {
            startActivity(new Intent(getApplicationContext(), AboutUsActivity.class));
        });

		btnPrivacyPolicy.setOnClickListener(v -> {
            Util.viewPrivacyPolicy(LoadMaster.this);
        });

		// false means the metadata already held in META is used and /metadata is not fetched
		// again.
		setPreferences(false);

		// Link buttons are loaded here and loaded again after every company change.
		LinkButtonHelper linkButtonHelper = new LinkButtonHelper(this);
		linkButtonHelper.loadLinkButtons();
	}

	@Override
	public void onDestroy() {
		// The dialog is dismissed only while it is still showing, so it does not outlive this
		// activity's window.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Hides each button whose feature flag or screen permission in META is missing; META must be
	 * non-null, which the posted caller ensures by returning early when it is null. Apart from
	 * btnAbout, buttons are only ever set to GONE here and never back to VISIBLE.
	 */
	private void setButtonsVisible() {
		if (!META.isScreenAllowed("com.tms.client.loadmaster.ar.EntryCustomer")) {
			btnCustomer.setVisibility(View.GONE);
		}
		// CRM needs hasEDI plus either the prospect screen or the sales planning screen; for
		// example, hasEDI true with only sales planning allowed keeps it visible.
		if (!META.getBoolean("hasEDI") || (!META.isScreenAllowed("com.tms.client.loadmaster.crm.EntryProspect") && !META.isScreenAllowed("com.tms.client.loadmaster.crm.PanelSalesPlanning"))) {
		    btnCRM.setVisibility(View.GONE);
        }
		if (!META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryLocation")) {
			btnLocation.setVisibility(View.GONE);
		}
		if (!META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryOrder")) {
			btnOrder.setVisibility(View.GONE);
		}
		if (!META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryMovement")) {
			btnMovements.setVisibility(View.GONE);
		}
		if (!META.getBoolean("hasAsset") || !META.isScreenAllowed("com.tms.client.loadmaster.sf.EntryTractor")) {
			btnTractors.setVisibility(View.GONE);
		}
		if (!META.getBoolean("hasAsset") || !META.isScreenAllowed("com.tms.client.loadmaster.sf.EntryTrailer")) {
			btnTrailers.setVisibility(View.GONE);
			if (!META.getBoolean("hasTrailerLocator")) {
				btnTrlLocate.setVisibility(View.GONE);
			}
		}
		// The trailer locator stays visible only when hasAsset, the trailer entry screen and
		// hasTrailerLocator all hold.
		if (!META.getBoolean("hasAsset") || !META.isScreenAllowed("com.tms.client.loadmaster.sf.EntryTrailer") || !META.getBoolean("hasTrailerLocator")) {
			btnTrlLocate.setVisibility(View.GONE);
		}
		if (!META.getBoolean("hasAsset") || !META.isScreenAllowed("com.tms.client.loadmaster.sf.EntryDriver")){
			btnDrivers.setVisibility(View.GONE);
		}
		if (!META.getBoolean("hasBrokerage") || !META.isScreenAllowed("com.tms.client.loadmaster.brdsp.EntryCarrierPayee")){
            btnCarriers.setVisibility(View.GONE);
        }
		if (!META.isScreenAllowed("com.tms.client.loadmaster.general.EntryLMEUser")){
			btnUsers.setVisibility(View.GONE);
		}
		if(!META.getBoolean("hasRapidAlert") || !META.isScreenAllowed("com.tms.client.loadmaster.rapidalert.PanelRapidAlertMessageTree")){
			btnRapidAlert.setVisibility(View.GONE);
		}
		// A single check on the EDI order screen controls both the EDI and EDI status buttons.
		if (!META.getBoolean("hasEDI") || !META.isScreenAllowed("com.tms.client.loadmaster.edi.EntryEdiOrder")) {
			btnEdi.setVisibility(View.GONE);
			btnEdiStatus.setVisibility(View.GONE);
		}
		if (!META.getBoolean("hasAsset") || !META.isScreenAllowed("com.tms.client.loadmaster.sf.EntryMotorAccident")){
			btnMotorAccidents.setVisibility(View.GONE);
		}
		// Mobile comm needs both hasMobileComm and hasAsset, and then at least one of the message
		// entry screen or the position grid screen.
		if (!META.getBoolean("hasMobileComm") || !META.getBoolean("hasAsset")) {
			btnMcMenu.setVisibility(View.GONE);
		} else if (!META.isScreenAllowed("com.tms.client.loadmaster.mc.EntryMcMessage") && !META.isScreenAllowed("com.tms.client.loadmaster.mc.PanelMcPositionListGrid")) {
			btnMcMenu.setVisibility(View.GONE);
		}
		// && binds tighter than ||, so the button hides when neither vital signs flag is set or
		// when neither snapshot screen is allowed; hasVitalSignsAsset true with only the brokerage
		// snapshot allowed keeps it visible.
		if (!META.getBoolean("hasVitalSignsAsset") && !META.getBoolean("hasVitalSignsBrokerage")
				|| (!META.isScreenAllowed("com.tms.client.loadmaster.dsp.PanelDailySnapshot") && !META.isScreenAllowed("com.tms.client.loadmaster.brdsp.PanelDailyBrokSnapshot"))) {
			btnVitalSignsMenu.setVisibility(View.GONE);
		}
		if (!META.isScreenAllowed("com.tms.client.lib.PanelLockManager")) {
		    btnUtilitiesMenu.setVisibility(View.GONE);
        }
		if (!META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryWire")) {
			btnWires.setVisibility(View.GONE);
		}
		// About is the one button switched back to VISIBLE, so after a company change it follows
		// the new company's runtime branding.
		if (!BrandingHelper.currentCompanyHasRuntimeBranding(META)) {
			btnAbout.setVisibility(View.GONE);
		} else {
		    btnAbout.setVisibility(View.VISIBLE);
        }

		// Log the service version
		Log.i(Util.getTag(getApplicationContext()), "Service version: " + ContextWrapper.SERVICE_VERSION);
	}

	/**
	 * Runs after setPreferences has copied serviceVersion from META; a version of 6 shows the
	 * download dialog, while 7 or higher shows nothing.
	 */
	private void checkServiceVersionForApp() {
		if (META != null) {
			if (SERVICE_VERSION < 7) {
				showDownloadDialog();
			}
		}
	}

	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(LoadMaster.this);
		builder.setTitle("Incompatible version");
		builder.setMessage("This app requires LoadMaster/PowerBroker version 12.2 or higher. Would you like to be taken to the correct version in the app store?");

		builder.setPositiveButton("Go to Google Play!", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The market: URI opens the store listing for the package; the catch covers
				// devices with no app that handles that scheme, in which case only a warning is
				// logged.
				Uri marketUri = Uri.parse("market://details?id=" + "com.tms.android");
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
				try {
					startActivity(marketIntent);
				} catch (ActivityNotFoundException e) {
					Log.w(Util.getTag(getApplicationContext()), "Google Play is not installed; cannot install " + "com.tms.android");
				}
			}
		});
		// Cancel only closes the dialog, and the app keeps running against the older service.
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	/**
	 * With reloadMetadata true, /metadata is fetched and parsed into META before anything is read
	 * from it; with false, the META already in memory is used. All reading happens on a worker
	 * thread, and UI changes are posted through sHandler.
	 */
	private void setPreferences(final boolean reloadMetadata) {
		try {
			// Crash reports are tagged with the device id; if that fails, the error is only logged
			// and loading goes on.
			FirebaseCrashlytics.getInstance().setCustomKey("deviceId",
					Util.getDeviceId(getApplicationContext()));
		} catch (Exception e) {
			Log.e(Util.getTag(), e.getMessage());
		}

		// Cleared here so no stale company list is offered while the worker thread below loads.
		// The UI update posted at the end clears it again before refilling, which avoids
		// duplicates when the method runs again after a company change.
		mCompanyAdapter.clear();
		// The last two arguments make the dialog indeterminate and cancelable, so the user can
		// dismiss it while the worker keeps running.
		mProgressDialog = ProgressDialog.show(LoadMaster.this, "", "Loading company and user information...", true, true);
		Thread t = new Thread() {
			@Override
			public void run() {
				// Gives this worker thread a Looper, so code run on it that builds a Handler for
				// the current thread does not throw.
				Looper.prepare();

				if (reloadMetadata) {
					String xml = getWithCaching(getApplicationContext(), sHandler, "/metadata", null);
					MetaDataParser parser = new MetaDataParser();

					// Only a body that begins with an XML declaration is parsed; otherwise, or if
					// parsing throws, META keeps its previous value.
					if (xml != null && xml.startsWith("<?xml")) {
						try {
							META = parser.parseDataSet(xml);
							RowUsers user = (RowUsers)META.getChildRows().get("currentUser");

							if (user != null) {
								RowUsers.setCurrentUser(user);
							}
						} catch (Exception e) {
							Log.e(Util.getTag(), "run: unable to parse metadata", e);
						}
					}
				}

				// Without metadata there is nothing to apply, so only the dialog is dismissed, on
				// the main thread, and the buttons and company list stay as they were.
				if (META == null) {
					sHandler.post(() -> mProgressDialog.dismiss());
					return;
				}

				SERVICE_VERSION = META.getInt("serviceVersion");
				SERVICE_REVISION = META.getInt("serviceRevision");

				MULTI_CURRENCY_ENABLED = META.getBoolean("hasMulticurrency");

				// The current user is taken from META again, and any unread count it carries is
				// passed to the notification helper.
				if (META.getChildRows().containsKey("currentUser")) {
				    RowUsers.setCurrentUser((RowUsers) META.getChildRows().get("currentUser"));
				    String reminders = RowUsers.getCurrentUser().get("__unreadCount");
				    if (reminders != null) {
				    	NotificationUtil.displayUnreadCount(getApplicationContext(), reminders, RowUsers.getCurrentUser().getWebUserType());
					}
                }

				// Built on the worker and copied into the adapter only inside the posted runnable,
				// because the adapter backs a UI spinner.
				final List<TableRow> companyList = new ArrayList<>();
				try {
					// If the companies row is missing, the loop throws and the catch leaves the
					// list empty, so the picker offers nothing.
					CURRENT_COMPANY = Util.getCurrentCompany(META);

					@SuppressWarnings("unchecked") List<TableRow> companies = (List<TableRow>)META.getChildRows().get("companies");

					for (TableRow company : companies) {
						companyList.add(company);
					}
				} catch (Exception e) {
					// Ignored
				}

				// Copies values from META into shared preferences. If CURRENT_COMPANY is null, the
				// phone format puts throw and the catch skips apply, so nothing from this block is
				// saved.
				try {
					SharedPreferences.Editor edit = mSharedPreferences.edit();
					edit.putInt("service_version", SERVICE_VERSION);
					edit.putInt("service_revision", SERVICE_REVISION);
					edit.putInt("lmeVersion", META.getInt("lmeVersion"));
					edit.putInt("lmeRevision", META.getInt("lmeRevision"));

                    if (RowUsers.getCurrentUser() != null) {
                    	edit.putString("currentUser", RowUsers.getCurrentUser().getId());
                        edit.putString("time_format", RowUsers.getCurrentUser().getString("time_format"));
						edit.putString("callListProfile", RowUsers.getCurrentUser().getString("call_list_profile"));
                    }

					edit.putString("companyId", META.getString("companyId"));
					edit.putBoolean("multiCurrencyEnabled", MULTI_CURRENCY_ENABLED);
					edit.putString("phoneFormat", CURRENT_COMPANY.getString("phoneFormat"));
					edit.putString("__phoneFormatDescr", CURRENT_COMPANY.getString("__phoneFormatDescr"));

					// defaults for settings not yet stored
					if (!mSharedPreferences.contains("filter")) {
					    edit.putString("filter", "Gray");
                    }
					if (!mSharedPreferences.contains("preview")) {
						edit.putBoolean("preview", true);
					}
					if (!mSharedPreferences.contains("documentImagingTechChoice")) {
						edit.putString("documentImagingTechChoice", "A");
					}
					if (!mSharedPreferences.contains("PdfChoiceKey")) {
						edit.putString("PdfChoiceKey", "I");
					}
					// apply writes the values to disk asynchronously and does not block the
					// worker.
					edit.apply();
				} catch (Exception e) {
					Log.e(Util.getTag(getApplicationContext()), "Unable to set preferences. " + e.getMessage());
				}

				// Multi-currency preferences load on a thread of their own; it is started and not
				// waited on, so the UI update below can run before it finishes.
				if (MULTI_CURRENCY_ENABLED) {
					try {
						Thread multiCurrencyPrefs = new Thread(MultiCurrencyPreferences.getInstance(getApplicationContext()));
						multiCurrencyPrefs.start();
					} catch (Exception e) {
						Log.i(Util.getTag(getApplicationContext()), "Unable to set multi-currency preferences");
					}
				}

				sHandler.post(new Runnable() {
					@Override
					public void run() {
						mProgressDialog.dismiss();
						mCompanyAdapter.clear();
						mCompanyAdapter.addAll(companyList);

						// The title changes to the company name only when both a current company
						// and a current user are present in META.
						if (META != null && Util.getCurrentCompany(META) != null && META.getChildRows().get("currentUser") != null) {
							LoadMaster.this.setTitle(Util.getCurrentCompany(META).getString("name"));
						}
						// Buttons are hidden and the version is checked only after SERVICE_VERSION
						// and META have been updated above.
						setButtonsVisible();
						checkServiceVersionForApp();
					}
				});
			}
		};
		t.start();
	}

	/**
	 * Shows mCompanyAdapter in a spinner with CURRENT_COMPANY selected; choosing OK switches
	 * company and reloads every company-specific state.
	 */
	private void changeCompany() {
		AlertDialog.Builder builder = new AlertDialog.Builder(LoadMaster.this, R.style.McLeod_Dialogs);
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_change_company, (ViewGroup)findViewById(R.id.changeCompanyLayout));

		builder.setView(view);

		final Spinner companySpinner = (Spinner) view.findViewById(R.id.company);
		companySpinner.setAdapter(mCompanyAdapter);
		companySpinner.setSelection(mCompanyAdapter.getPosition(CURRENT_COMPANY));

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				TableRow selectedItem = (TableRow) companySpinner.getSelectedItem();
				// The selection is null when the adapter is empty, and in that case nothing is
				// changed.
				if (selectedItem == null) {
					return;
				}
				// CURRENT_COMPANY and the stored companyId are updated before any of the reloads
				// below start.
				CURRENT_COMPANY = selectedItem;

				SharedPreferences.Editor edit = mSharedPreferences.edit();
				edit.putString("companyId", selectedItem.getString("id"));
				edit.apply();

				// Both this call and RefreshMetaDataAndBrandingTask fetch /metadata and assign
				// META, each on its own background thread, so they can finish in either order.
				setPreferences(true);

				FirebaseUtil fireUtil = new FirebaseUtil(LoadMaster.this);
				fireUtil.fireCompanyChangeEvent(selectedItem.getString("id"));

				Util.setLogoTextFromCompany((TextView)findViewById(com.tms.android.mcleod2015.R.id.textLogo));
				// Clears cached thumbnails whenever the company is switched.
				ThumbCacheManager.clearThumbCache();
				new RefreshMetaDataAndBrandingTask().execute();
				new LinkButtonHelper(LoadMaster.this).loadLinkButtons();
			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		builder.create().show();
	}

	/**
	 * Fetches /metadata in the background and replaces META, CURRENT_COMPANY and the unread count.
	 * Any failure sets META to null and returns false. onPostExecute then refills the company list
	 * and reapplies branding on the main thread.
	 */
	private class RefreshMetaDataAndBrandingTask extends AsyncTask<Void, Void, Boolean> {
		List<TableRow> mCompanies;

		@Override
		protected void onPreExecute() {
			// The progress bar is shown only if the activity is not already finishing.
			if (!LoadMaster.this.isFinishing()) {
				mProgressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Boolean doInBackground(Void ... params) {
			try {
				String xml = getWithCaching(getApplicationContext(), sHandler, "/metadata", null);
				MetaDataParser parser = new MetaDataParser();

				if (xml != null && xml.startsWith("<?xml")) {
					META = parser.parseDataSet(xml);
					if (META != null) {
			            CURRENT_COMPANY = Util.getCurrentCompany(META);
			            // Saved for onPostExecute; AsyncTask makes values set in doInBackground
			            // visible there.
			            mCompanies = (List<TableRow>) META.getChildRows().get("companies");


			            if (META.getChildRows().containsKey("currentUser")) {
				            RowUsers currentUser = (RowUsers) META.getChildRows().get("currentUser");
				            String reminders = currentUser.get("__unreadCount");
				            if (reminders != null) {
								NotificationUtil.displayUnreadCount(getApplicationContext(), reminders, currentUser.getWebUserType());
		                    }
			            }
						return true;
					} else {
						Log.e(Util.getTag(), "GetMetaDataTask: meta null after parsing");
						META = null;
						return false;
					}
				} else {
					Log.e(Util.getTag(), "GetMetaDataTask: No XML returned!");
					META = null;
					return false;
				}
			} catch (Exception e) {
				Log.e(Util.getTag(), "GetMetaDataTask: unable to get or parse XML", e);
				META = null;
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mProgressBar.isShown()) {
				mProgressBar.setVisibility(View.GONE);
			}

			// The adapter is replaced only by a non-empty list, so after a failed fetch the
			// previous companies remain selectable.
			if (mCompanies != null && mCompanies.size() > 0) {
				mCompanyAdapter.clear();
				for (TableRow company : mCompanies) {
					mCompanyAdapter.add(company);
				}
			}

			// Branding is reapplied on every run, whether or not the fetch succeeded.
			BrandingHelper.performRuntimeBrandingMenu(LoadMaster.this, mTextLogo, mCustLogo, R.id.mainFrame);
		}
	}
}
