/*
 * Shows one movement, read from the intent's "data" extra, in a tabbed pager of fragments, with an
 * options menu whose items are shown or hidden by the movement's status, brokerage flag, lock
 * owner and permission checks in ContextWrapper.META. Menu actions either start other activities
 * with the movement as an extra, or run server requests on worker threads (brokerage flag, zmit,
 * lock, unlock, lock request, tender info) that post their UI updates back through sHandler and
 * mToastHandler. The movement lives both in the move field and in the intent's "data" extra;
 * requeryMovementData refetches it, writes both, then rebuilds the pager, tabs and menu. A lock is
 * mirrored on the device by an AlarmManager broadcast to MovementUnlockReceiver, set in
 * lockMovement and cancelled in unlockMovement, both keyed by the numeric movement id. One
 * progressDialog field is shared by the tender, zmit and requery flows, and
 * DissmissProgressDialogRunnable closes whichever dialog was assigned to it last.
 */
package com.tms.android.dsp;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.drs.WireSearchActivity;
import com.tms.android.dsp.report.RateConfirmationSendActivity;
import com.tms.android.edi.EdiLogisticsTenderInfo;
import com.tms.android.edi.OutboundLoadTenderActivity;
import com.tms.android.imaging.ImagesListActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.mcleod2015.R;
import com.tms.android.models.RowDispatchControl;
import com.tms.android.models.RowMovement;
import com.tms.android.models.RowUsers;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.MovementParser;
import com.tms.android.thumb.ThumbEnum;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.YesNoToggle;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MovementActivity extends LmeUserActivity {

	/**
	 * Request code for the dispatch and carrier pay screens; onActivityResult ignores results that
	 * carry it.
	 */
	static final int	DISPATCH_REQUEST_CODE		= 0;

	/**
	 * Converts lock_clock_minutes into the alarm time in lockMovement.
	 */
	static final long ONE_MINUTE_IN_MILLIS = 60000L;
	
	// lock request notification types
	static final int REQUEST_LOCK_NO = 1;
	static final int REQUEST_LOCK_YES = 2;
	static final int REQUEST_LOCK_EMAIL = 3;
	/**
	 * Each value is sent as the notificationType parameter by requestLock, one per button of the
	 * lock request dialog.
	 */
	static final int REQUEST_LOCK_RAPID_ALERT = 4;

	/**
	 * Request codes checked in onActivityResult. Only OPERATIONAL_STATUS_REQUEST and
	 * MCUNIT_REQUEST lead to any action.
	 */
	public static final int			EXTRA_PAY_REQUEST			= 1;
	public static final int			OPERATIONAL_STATUS_REQUEST	= 2;
	public static final int			MCUNIT_REQUEST				= 3;
	/**
	 * Intent captured in onCreate. Its "data" extra is reread by the menu code and setupDisplay,
	 * and is rewritten after a requery or a successful lock.
	 */
	private Intent			intent;
	/**
	 * Movement being shown. It may be null if the "data" extra is missing. It is refilled from
	 * saved state when still null, and replaced by requeryMovementData.
	 */
	private RowMovement		move;
	/**
	 * Shared by sendTenderInfo, the zmit dialogs and requeryMovementData; each of them overwrites
	 * it before starting its worker.
	 */
	private ProgressDialog	progressDialog;
	/**
	 * Static handler that worker threads post UI work and delayed toasts to.
	 */
	static Handler			sHandler					= new Handler();
	
	private MovementGeneralFragment mMovementGeneralFragment;
	private MovementOverrideFragment mMovementOverrideFragment;
	/**
	 * Static bar found in onCreate. It is shown while the brokerage flag, lock, unlock and lock
	 * request calls run, and hidden when each one ends.
	 */
	public static ProgressBar sProgressBar;
	
	/**
	 * Functional area code passed to setContentView and to ImagesListActivity.
	 */
	public final String functionalArea = "D";
	
	@BindView(R.id.view_pager) ViewPager mViewPager;
	
	private ViewPagerAdapter mViewPagerAdapter;
	
	/**
	 * True when the launch intent has a "searchMode" extra. It drops the stops and orders tabs,
	 * hides the main menu group and makes isOkForOtherPay false.
	 */
	private boolean	searchMode;
	
	/**
	 * Unit field of the most recently built zmit dialog, kept as a field so onActivityResult can
	 * fill it for MCUNIT_REQUEST.
	 */
	private CustomThumbEdit mZmitUnitThumb;
	private View zmitDialog;
	
	private ArrayAdapter<TableRow> mUnitAdapter;

	/**
	 * Second handler, used only to post toasts.
	 */
	private final Handler mToastHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(com.tms.android.R.layout.activity_view_pager, true, functionalArea);
		ButterKnife.bind(this);

		intent = getIntent();
		// A null move here is allowed; most menu paths check for null before reading it.
		move = (RowMovement) intent.getSerializableExtra("data");

		// setup progressbar
		sProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Stays hidden until a background request shows it.
		sProgressBar.setVisibility(View.GONE);

		// Init the unit adapter once in the onCreate
		mUnitAdapter = new ArrayAdapter<TableRow>(this, android.R.layout.simple_spinner_item);

		// setup the tabs and tab pagers
		searchMode = intent.hasExtra("searchMode");
		// searchMode must be set before this call because it decides which tabs are added.
		setupViewPager(mViewPager);
		// Bound after the adapter is set so the tabs take their titles from the adapter's pages.
		mTabLayout.setupWithViewPager(mViewPager);
	}

	/**
	 * Builds a fresh adapter on each call and replaces the old fragments. The General and
	 * Override/Brokerage tabs are always added. Stops is added outside search mode, and Orders is
	 * added only outside search mode when SERVICE_VERSION is 5 or more. It is called from onCreate
	 * and again after each requery.
	 */
	private void setupViewPager(ViewPager viewPager) {

		mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

		mMovementGeneralFragment = new MovementGeneralFragment();
		mViewPagerAdapter.addFragment(mMovementGeneralFragment, getString(com.tms.android.R.string.activity_general_general_title));

		mMovementOverrideFragment = new MovementOverrideFragment();
		// the second tab is titled brokerage or override depending on the movement
		String overrideTabTitle = move != null && move.getBoolean("brokerage") ||mViewPagerAdapter.isBrokerage() ? 
							getString(com.tms.android.R.string.activity_move_brokerage_title) : 
								getString(com.tms.android.R.string.activity_move_override_title);
		mViewPagerAdapter.addFragment(mMovementOverrideFragment, overrideTabTitle);
		
		if (!searchMode) {
			mViewPagerAdapter.addFragment(new StopsListFragment(), getString(com.tms.android.R.string.activity_order_stops_list_title));
		}
		
		// for service version 5 and above we can get the movement orders.
		if (!searchMode && ContextWrapper.SERVICE_VERSION >= 5) {
			mViewPagerAdapter.addFragment(new OrdersListFragment(), getString(com.tms.android.R.string.activity_move_orders_list_title));
		}
		
		viewPager.setAdapter(mViewPagerAdapter);
	}
	
	@Override
	public ViewPagerAdapter getPagerAdapter_2() {
		return mViewPagerAdapter;
	}
	
	/**
	 * Adds a brokerage flag to the shared pager adapter. setupDisplay sets the flag before calling
	 * notifyDataSetChanged.
	 */
	public class ViewPagerAdapter extends com.tms.android.adapters.ViewPagerAdapter {

        boolean isBrokerage = false;

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

        public void setIsBrokerage(boolean isBrokerage) {
            this.isBrokerage = isBrokerage;
        }

		public boolean isBrokerage() {
			return isBrokerage;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Items stay as inflated unless the loop below hides them or retitles them.
		getMenuInflater().inflate(com.tms.android.R.menu.movement, menu);

		String userId = RowUsers.getCurrentUser().getId();
		if (!intent.hasExtra("searchMode")) {
			// Reads the extra rather than the field, so it sees the movement last written by
			// requeryMovementData or lockMovement.
			RowMovement move = (RowMovement) intent.getExtras().getSerializable("data");
			boolean isBrokerage = false;
			boolean isLessThanTruckLoad = false;
			if (move != null && move.getBoolean("brokerage")) {
				isBrokerage = true;
			}
			if (move != null && move.isLTL()) {
				isLessThanTruckLoad = true;
			}
			for (int i = 0; i < menu.size(); i++) {
				switch (menu.getItem(i).getItemId()) {
				case (com.tms.android.R.id.menu_dispatch):
					// A movement with status "V" never shows Dispatch.
					if (move != null && "V".equals(move.getString("status"))) {
						menu.getItem(i).setVisible(false);
					}
					// Brokerage moves need the brokerage planning Dispatch action; asset moves
					// need the dispatch planning one.
					if (isBrokerage) {
						if (!ContextWrapper.META.isAllowed("com.tms.client.loadmaster.brdsp.PanelBrokeragePlanning",
								"Action - Dispatch")) {
							menu.getItem(i).setVisible(false);
						}
					} else {
						if (!isBrokerage
								&& !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.PanelDispatchPlanning",
										"Action - Dispatch")) {
							menu.getItem(i).setVisible(false);
						}
					}
					break;
				case (com.tms.android.R.id.menu_carrier_pay):
					// Carrier pay is shown only for brokerage moves with a non-empty
					// xfer2settle_date; every other case falls through to hide it. isBrokerage
					// implies move is non-null.
					if (isBrokerage) {
						if (Util.isEmptyString(move.getString("xfer2settle_date"))) {
							break;
						}
					}
					// hide menu defaults to false
					menu.getItem(i).setVisible(false);
					break;
				// Both zmit items are hidden for brokerage moves and when the matching
				// EntryMovement action is not allowed.
				case (com.tms.android.R.id.menu_zmit_load):
					if (isBrokerage) {
						menu.getItem(i).setVisible(false);
						break;
					}
					
					if ( !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryMovement", "Action - Zmit Load") ) {
						menu.getItem(i).setVisible(false);
						break;
					}
					break;
				case (com.tms.android.R.id.menu_zmit_route):
					if (isBrokerage) {
						menu.getItem(i).setVisible(false);
						break;
					}
					
					if ( !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryMovement", "Action - Zmit Route") ) {
						menu.getItem(i).setVisible(false);
						break;
					}
					break;
				case (com.tms.android.R.id.menu_view_wire):
					// Wire viewing needs the EntryWire screen. It then shows for brokerage moves
					// that have a carrier, and for asset moves that are null or have driver1;
					// otherwise it is hidden.
					if (!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryWire")) {
						menu.getItem(i).setVisible(false);
						break;
					}
					if (isBrokerage) {
						if (move.getCarrier() != null) {
							break;
						}
					} else if ((move == null) || (move.getDriver1() != null)) {
						break;
					}
					menu.getItem(i).setVisible(false);
					break;
				case (com.tms.android.R.id.menu_images):
					if (ContextWrapper.META.hasImagingPerms("movement")) {
						break;
					}
					menu.getItem(i).setVisible(false);
					break;
				case (com.tms.android.R.id.menu_advanced_search):
					menu.getItem(i).setVisible(false);
					break;
				case (com.tms.android.R.id.menu_callins):
					if (ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryCallin")) {
						break;
					}
					menu.getItem(i).setVisible(false);
					break;
				case (com.tms.android.R.id.set_brokerage_flag):
					// Hidden unless the status is "A" or there is no movement. For a brokerage
					// move the item is retitled so it converts back.
					if ((move != null) && !"A".equals(move.getString("status"))) {
						menu.getItem(i).setVisible(false);
					} else if (isBrokerage) {
						menu.getItem(i).setTitle("Convert to Asset");
					}
					break;
				case (com.tms.android.R.id.send_tender):
				case (com.tms.android.R.id.send_cancel_tender):
					// The tender items need an override payee on the movement and the
					// hasEDILogistics flag.
					if ((move != null && Util.isEmptyString(move.getString("override_payee_id"))) || !ContextWrapper.META.getBoolean("hasEDILogistics")) {
						menu.getItem(i).setVisible(false);
					}
					break;
				case (com.tms.android.R.id.menu_send_confirmation):
					if (isBrokerage && ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryMovement", "Action - Send Confirmation")) {
						break;
					}
					menu.getItem(i).setVisible(false);
					break;
				case (com.tms.android.R.id.lockMovement):
					// Lock shows only for a brokerage move with status "A", a known user and the
					// dispatch action, when the lock is empty or held by someone else. For
					// example, an empty locked_user_id shows Lock and hides Unlock.
					if ((userId != null && isBrokerage && ContextWrapper.META.isAllowed("com.tms.client.loadmaster.brdsp.PanelBrokeragePlanning",
							"Action - Dispatch"))
							&& ("A".equals(move.getString("status")))
							&& (Util.isEmptyString(move.getString("locked_user_id")) || !move.getString("locked_user_id").equals(
									userId))) {
						break;
					}
					menu.getItem(i).setVisible(false);
					break;
				case (com.tms.android.R.id.unlockMovement):
					// The condition reduces to: locked_user_id is non-empty and equals userId, so
					// Unlock shows only to the lock holder. For example, a lock held by another
					// user shows Lock, and tapping it leads to the lock request dialog.
					if ((userId != null && isBrokerage && ContextWrapper.META.isAllowed("com.tms.client.loadmaster.brdsp.PanelBrokeragePlanning",
							"Action - Dispatch"))
							&& ("A".equals(move.getString("status")))
							&& ((Util.isEmptyString(move.getString("locked_user_id"))
									|| move.getString("locked_user_id").equals(userId)) && !Util
									.isEmptyString(move.getString("locked_user_id")))) {
						break;
					}
					menu.getItem(i).setVisible(false);
					break;
				case (com.tms.android.R.id.update_operational_status):
					// Operational status updates are offered only for LTL moves.
					if (isLessThanTruckLoad) {
						break;
					}
					menu.getItem(i).setVisible(false);
					break;
				}
			}
		} else {
			// In search mode the whole main menu group is hidden.
			menu.setGroupVisible(com.tms.android.R.id.menuGroup_movement_main, false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		final RowMovement move = (RowMovement) this.getIntent().getExtras().getSerializable("data");
		final String userId = RowUsers.getCurrentUser().getId();
		final String moveId = move != null ? move.getString("id") : null;
		
		switch (item.getItemId()) {
		case com.tms.android.R.id.menu_dispatch:
			// A brokerage move locked by another user (compared ignoring case) opens the lock
			// request dialog instead of dispatching.
			if (move != null && move.getBoolean("brokerage") && !Util.isEmptyString(move.getString("locked_user_id"))
					&& !userId.equalsIgnoreCase(move.getString("locked_user_id"))) {
				showLockRequestDialog();
				break;
			}
			// Both branches pass the move under "move"; only the target screen differs.
			Intent dispatchActivity = new Intent();
			if (move != null && move.getBoolean("brokerage")) {
				dispatchActivity.putExtra("move", move);
				dispatchActivity.setClass(getApplicationContext(), BrokerageDispatchActivity.class);
			} else {
				dispatchActivity.putExtra("move", move);
				dispatchActivity.setClass(getApplicationContext(), AssetDispatchActivity.class);
			}
			startActivityForResult(dispatchActivity, DISPATCH_REQUEST_CODE);
			break;
		case com.tms.android.R.id.menu_carrier_pay:
			Intent payActivity = new Intent();
			payActivity.setClass(getApplicationContext(), CarrierPayActivity.class);
			payActivity.putExtra("move", move);
			// Reuses DISPATCH_REQUEST_CODE, so the result is ignored.
			startActivityForResult(payActivity, DISPATCH_REQUEST_CODE);
			break;
		case com.tms.android.R.id.menu_view_wire:
			Intent wireActivity = new Intent();
			wireActivity.setClass(getApplicationContext(), WireSearchActivity.class);
			wireActivity.putExtra("move", move);
			startActivity(wireActivity);
			break;
		case com.tms.android.R.id.menu_zmit_load:
			// zmitLoadInfo reads the move field, so brokerage moves are stopped here as well as by
			// the menu visibility.
			if (move != null && move.getBoolean("brokerage"))
				break;
			
			zmitLoadInfo();
			break;
		
		case com.tms.android.R.id.menu_zmit_route:
			// Zmit route also needs a non-empty movement id.
			if ( (move != null && move.getBoolean("brokerage")) || Util.isEmptyString(moveId) ) 
				break;
			
			zmitRoute();
			break;
		case com.tms.android.R.id.menu_advanced_search:
			performSearch();
			break;
		case com.tms.android.R.id.menu_images:
			Intent imageListActivity = new Intent();
			imageListActivity.setClass(getApplicationContext(), ImagesListActivity.class);
			imageListActivity.putExtra("type", "M");
			imageListActivity.putExtra("functionalArea", functionalArea);
			if(move != null) {
				imageListActivity.putExtra("id", move.getString("id"));
			}
			startActivity(imageListActivity);
			break;
		case com.tms.android.R.id.menu_callins:
			Intent callinListActivity = new Intent();
			callinListActivity.setClass(getApplicationContext(), CallinListActivity.class);
			if (move != null) {
				// Callin search parameters are the type "M" followed by the movement id.
				String[] callinSearchParams = { "M", move.getString("id") };
				callinListActivity.putExtra("params", callinSearchParams);
			}
			callinListActivity.putExtra("movement", move);
			startActivity(callinListActivity);
			break;
		case com.tms.android.R.id.send_tender:
		case com.tms.android.R.id.send_cancel_tender:
			// A null purpose means a normal tender; the cancel item passes PURPOSE_CANCEL.
			String purpose = item.getItemId() == com.tms.android.R.id.send_tender ? null : EdiLogisticsTenderInfo.PURPOSE_CANCEL;
			sendTenderInfo(move, purpose);
			break;
		case com.tms.android.R.id.menu_send_confirmation:
			Intent sendConfirmation = new Intent();
			sendConfirmation.setClass(getApplicationContext(), RateConfirmationSendActivity.class);
			if (move != null) {
				sendConfirmation.putExtra("movementId", move.getString("id"));
			}
			startActivity(sendConfirmation);
			break;
		case com.tms.android.R.id.set_brokerage_flag:
			AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this, com.tms.android.R.style.McLeod_Dialogs);
			// Confirms the direction of the change before showSetBrokerageFlagDialog asks about
			// the trailer.
			confirmDialog.setMessage(move != null && move.getBoolean("brokerage") ? "Are you sure you want to convert this load to asset?" : "Are you sure you want to convert this move to brokerage?");
			confirmDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showSetBrokerageFlagDialog(move);
				}
			});
			confirmDialog.setNegativeButton("No", null);
			confirmDialog.setCancelable(true);
			confirmDialog.show();
			break;
		case com.tms.android.R.id.lockMovement:
			// No lock means lock now; a lock held by another user means ask for it; otherwise the
			// current user already holds it.
			if ((move != null) && (Util.isEmptyString(move.getString("locked_user_id")))) {
				lockMovement();
			} else if ((move != null) && (!move.getString("locked_user_id").equals(userId))) {
				showLockRequestDialog();
			} else {
				showMessageToast("You already have a lock on this movement.");
			}
			break;
		case com.tms.android.R.id.unlockMovement:
			// With no lock there is nothing to do. A lock held by someone else only shows a toast.
			// A null move falls through to unlockMovement, which reads the move field.
			if ((move != null) && (Util.isEmptyString(move.getString("locked_user_id")))) {
				break;
			}
			if ((move != null) && (!move.getString("locked_user_id").equals(userId))) {
				showMessageToast("You do not have the current lock on this movement.");
			} else {
				unlockMovement();
			}
			break;
		case com.tms.android.R.id.update_operational_status:
			Intent operationalStatusActivity = new Intent();
			operationalStatusActivity.setClass(getApplicationContext(), OperationalStatusPickActivity.class);
			operationalStatusActivity.putExtra("move", move);
			// Handled in onActivityResult, which requeries when the picker reports an update.
			startActivityForResult(operationalStatusActivity, OPERATIONAL_STATUS_REQUEST);			
			break;
		}
		// Every item, handled or not, is reported as consumed.
		return true;
	}
	
	/**
	 * Fetches the next tender for the override payee on a worker thread. A null result only
	 * dismisses the progress dialog. An error string is shown in a dialog. Otherwise
	 * OutboundLoadTenderActivity opens with the move and the info. move must be non-null here.
	 */
	private void sendTenderInfo(final RowMovement move, final String purpose) {
		progressDialog = ProgressDialog.show(this, "", "Getting carrier tender information...");
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				final EdiLogisticsTenderInfo info = EdiLogisticsTenderInfo.getNextTenderInfo(getApplicationContext(), move,  move.getString("override_payee_id"));
				// Dismiss before any dialogs display!!!
				sHandler.post(new DissmissProgressDialogRunnable());
				
				if ( info != null) {
					if (!Util.isEmptyString(info.getError())) {
						sHandler.post(new Runnable() {
							@Override
							public void run() {
								showTenderNotRequiredDialog(info.getError());
							}
						});
					} else {
						// The cancel purpose is stamped on the info before it is handed to the
						// tender screen.
						if (EdiLogisticsTenderInfo.PURPOSE_CANCEL.equals(purpose)) {
							info.setPurposeDescr(EdiLogisticsTenderInfo.PURPOSE_CANCEL);
						}
						sHandler.post(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent();
								intent.setClass(MovementActivity.this, OutboundLoadTenderActivity.class);
								intent.putExtra("move", move);
								intent.putExtra("info", info);
								MovementActivity.this.startActivity(intent);
							}
						});
					}
				}
			}

		});
		thread.start();
	}

	private void showTenderNotRequiredDialog(String error) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, com.tms.android.R.style.McLeod_Dialogs);
		builder.setMessage(error);
		builder.setPositiveButton("OK", null);
		builder.create().show();
	}

	/**
	 * Merges the search values from the General fragment and, if its layout exists, the Override
	 * fragment. For a key present in both, the Override value wins because it is put second. The
	 * map is then turned into search parameters for MovementSearchActivity.
	 */
	private void performSearch() {

		HashMap<String, String> map = new HashMap<String, String>();

		// check the general search fields for values
		map.putAll(LmeUtil.getSearchValuesAsMap(mMovementGeneralFragment.getLayout(), true));

		// check the override search fields for values
		if (mMovementOverrideFragment != null && mMovementOverrideFragment.getLayout() != null)
			map.putAll(LmeUtil.getSearchValuesAsMap(mMovementOverrideFragment.getLayout()));

		HashMap<String, String> params = RowMovement.buildSearchXml(map, getResources());
		
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), MovementSearchActivity.class);
		intent.putExtra("params", params);
		startActivity(intent);
	}
	
	/**
	 * Always toggles the current brokerage flag. The trailer question is asked only when trailer1
	 * is set; without a trailer, leaveTrailerAssigned is false.
	 */
	private void showSetBrokerageFlagDialog(final RowMovement move) {
		if (move.getTrailer1() != null) {
			AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this, com.tms.android.R.style.McLeod_Dialogs);
			confirmDialog.setMessage("Leave trailer assigned to this movement?");
			confirmDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					setBrokerageFlag(move.getString("id"), !move.getBoolean("brokerage"), true);
				}
			});
			confirmDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					setBrokerageFlag(move.getString("id"), !move.getBoolean("brokerage"), false);
				}
			});
			confirmDialog.setCancelable(true);
			confirmDialog.show();
		} else {
			setBrokerageFlag(move.getString("id"), !move.getBoolean("brokerage"), false);
		}
	}
	
	/**
	 * POSTs to /movements/{id}/setBrokerageFlag with both flags as "true" or "false". A non-empty
	 * body with a code below 400 counts as success: the body is toasted and the data is requeried.
	 * Any other response shows a failure toast, and an exception only hides the bar.
	 */
	private void setBrokerageFlag(final String movementId, final boolean isBrokerage, final boolean leaveTrailerAssigned) {
		sProgressBar.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("isBrokerage", isBrokerage ? "true" : "false");
					params.put("leaveTrailerAssigned", !leaveTrailerAssigned ? "false" : "true");
					HttpRequest request = TmsHttpRequest.post(getApplicationContext(), "/movements/" + movementId
							+ "/setBrokerageFlag", params, null);

					if (!request.isBodyEmpty() && (request.code() < 400)) {
						final String result = request.body();
						sHandler.post(new Runnable() {
							@Override
							public void run() {
								sProgressBar.setVisibility(View.GONE);
								mToastHandler.post(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
									}
								});
							}
						});								
						// The requery runs 500 ms later, after the progress bar has been hidden.
						sHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								requeryMovementData();
							}
						}, 500);

					} else {
						sHandler.post(new Runnable() {
							@Override
							public void run() {
								sProgressBar.setVisibility(View.GONE);
								mToastHandler.postDelayed(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(getApplicationContext(), "Unable to change brokerage flag.", Toast.LENGTH_SHORT).show();
									}
								}, 500);
							}
						});								
					}
				} catch (Exception e) {
					// generic error
					Log.e(Util.getTag(getApplicationContext()), "Unable to change brokerage flag", e);
					sHandler.post(new Runnable() {
						@Override
						public void run() {
							sProgressBar.setVisibility(View.GONE);
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Offers a unit field prefilled from the movement's mc unit, plus a fuel opt toggle. Ok with
	 * an empty unit just closes the dialog. Otherwise it PUTs
	 * /mcmessages/zmitLoad/{unit}/{moveId}/{fuelOpt}; for example, unit T12, move 345 and the
	 * toggle on give "T12/345/true". The response body is toasted one second later.
	 */
	private void zmitLoadInfo() {
		final String moveId = move.getString("id");

		AlertDialog.Builder dialog = new AlertDialog.Builder(this, com.tms.android.R.style.McLeod_Dialogs);
		dialog.setTitle("Zmit Load Info");

		// Overwrites zmitDialog and mZmitUnitThumb, so a later MCUNIT_REQUEST result fills this
		// dialog's field.
		zmitDialog = getLayoutInflater().inflate(com.tms.android.R.layout.zmit_load_info, null);
		dialog.setView(zmitDialog);

		mZmitUnitThumb = (CustomThumbEdit) zmitDialog.findViewById(com.tms.android.R.id.unitNumber);
		setMcUnitThumbEnum(mZmitUnitThumb);
		if (move.getMcUnit() != null) {
			mZmitUnitThumb.setText(move.getMcUnit().getString("id"));
		}

		final YesNoToggle fuelOptToggle = (YesNoToggle) zmitDialog.findViewById(com.tms.android.R.id.isFuelOpt);

		dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mZmitUnitThumb.getText() != null && !mZmitUnitThumb.getText().toString().isEmpty()) {
					final String value = mZmitUnitThumb.getText() + "/" + moveId + "/" + fuelOptToggle.isChecked();

					progressDialog = ProgressDialog.show(MovementActivity.this, "", "Sending load info...", true);

					Thread thread = new Thread() {
						public void run() {
							Looper.prepare();
							// If the request throws, this stays empty and the delayed toast shows
							// an empty message.
							String returnMessage = "";
							try {
								HttpRequest request = TmsHttpRequest.put(getApplicationContext(), "/mcmessages/zmitLoad/" + value, null);
								returnMessage = request.body();
							} catch (Exception e) {
								Log.e(Util.getTag(getApplicationContext()), "Unable to zmit load info", e);
							}
							sHandler.post(new DissmissProgressDialogRunnable());
							final String retval = returnMessage;
							mToastHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), retval, Toast.LENGTH_SHORT).show();
								}
							}, 1000);
						}
					};
					thread.start();

				}
			}
		});

		dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog.create().show();
	}
	
	/**
	 * Same dialog layout as zmitLoadInfo with the fuel opt controls hidden. It PUTs
	 * /mcmessages/zmitRoute/{unit}/{moveId}, and the response body is toasted one second later.
	 */
	private void zmitRoute() {
		final String moveId = move.getString("id");
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(this, com.tms.android.R.style.McLeod_Dialogs);
		dialog.setTitle("Zmit Route Info");

		zmitDialog = getLayoutInflater().inflate(com.tms.android.R.layout.zmit_load_info, null);
		dialog.setView(zmitDialog);

		mZmitUnitThumb = (CustomThumbEdit) zmitDialog.findViewById(com.tms.android.R.id.unitNumber);
		setMcUnitThumbEnum(mZmitUnitThumb);
		if (move.getMcUnit() != null) {
			mZmitUnitThumb.setText(move.getMcUnit().getString("id"));
		}
		
		zmitDialog.findViewById(com.tms.android.R.id.fuelOptToggleContainer).setVisibility(View.GONE);
		zmitDialog.findViewById(com.tms.android.R.id.fuelOptLabel).setVisibility(View.GONE);
		
		dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mZmitUnitThumb.getText() != null && !mZmitUnitThumb.getText().toString().isEmpty()) {
					final String value = mZmitUnitThumb.getText() + "/" + moveId;

					progressDialog = ProgressDialog.show(MovementActivity.this, "", "Sending route info...", true);

					Thread thread = new Thread() {
						public void run() {
							Looper.prepare();
							String returnMessage = "";
							try {
								HttpRequest request = TmsHttpRequest.put(getApplicationContext(), "/mcmessages/zmitRoute/" + value, null);
								returnMessage = request.body();
							} catch (Exception e) {
								Log.e(Util.getTag(getApplicationContext()), "Unable to zmit route info.", e);
							}
							sHandler.post(new DissmissProgressDialogRunnable());
							final String retval = returnMessage;
							mToastHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), retval, Toast.LENGTH_SHORT).show();
								}
							}, 1000);
						}
					};
					thread.start();

				}
			}
		});
		
		dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog.show();
	}
	
	/**
	 * Picks the lookup type from mc_unit_type: "D" gives DRIVER, "L" gives TRAILER, and any other
	 * value gives TRACTOR. Without an mc unit the thumb keeps its own default.
	 */
	private void setMcUnitThumbEnum(CustomThumbEdit thumb) {
		if (move.getMcUnit() != null) {
			String unitType = move.getMcUnit().getString("mc_unit_type");

			ThumbEnum thumbEnum = ThumbEnum.TRACTOR;
			if ("D".equals(unitType)) {
				thumbEnum = ThumbEnum.DRIVER;
			} else if ("L".equals(unitType)) {
				thumbEnum = ThumbEnum.TRAILER;
			}
			thumb.setOverrideThumbEnum(thumbEnum);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Canceled results and results without data are dropped for every request code, including
		// MCUNIT_REQUEST.
		if (resultCode != android.app.Activity.RESULT_OK) {
			return;
		}

		if (intent == null) {
			return;
		}

		switch(requestCode) {
		case DISPATCH_REQUEST_CODE: //we dont care so do nothing
			break;
		case EXTRA_PAY_REQUEST: //same here. do nothing
			break;
		case OPERATIONAL_STATUS_REQUEST:
			// The picker reports whether the status changed under "result"; a missing extra counts
			// as false.
			boolean isOperationalStatusUpdated = intent.getBooleanExtra("result", false);
			// We want to reload the data in the views if data is returned (if the status was updated)
			if (isOperationalStatusUpdated) {

				// set the message to display on success if provided
				String msg = null;
				if (intent.hasExtra("msg")) {
					msg = intent.getStringExtra("msg");
				}
				// Show any supplied message
				if (!Util.isEmptyString(msg)) {
					final String l_msg = msg;
					mToastHandler.post(new Runnable() {
							
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), l_msg, Toast.LENGTH_SHORT).show();
						}
					});
				}
				
				// Reloads the movement so the tabs and menu reflect the new status.
				requeryMovementData();
				Log.i(Util.getTag(getApplicationContext()), "Data reloaded!");
				
			} else {
				Log.i(Util.getTag(getApplicationContext()), "Data not reloaded!");
			}
			break;
		
		case MCUNIT_REQUEST:
			String unitId = intent.getStringExtra("result");
			// mZmitUnitThumb must already exist from zmitLoadInfo or zmitRoute.
			mZmitUnitThumb.setText(unitId);
		}
	}
	
	// Requery from the db the updated movement data
	private void requeryMovementData() {
		// GETs /movements/{id} and parses it with MOVEMENT_DETAIL. The first row replaces the
		// field and the "data" extra; an empty list keeps the old movement but still rebuilds the
		// views. An empty body throws and shows a toast.
		progressDialog = ProgressDialog.show(MovementActivity.this, "", "Refreshing movement data...");

		Thread thread = new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				// move data fetch
				try {
					HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/movements/" + move.getString("id"), null);
					if (request.isBodyEmpty())
						throw new Exception("no movement data received from server.");

					MovementParser parser = new MovementParser(MovementParser.MOVEMENT_DETAIL);
					List<RowMovement> moveList = parser.parseDataSet(request.body());
					
					if(moveList.size() > 0){
						move = moveList.get(0);
						// Keeps the "data" extra current for onCreateOptionsMenu and setupDisplay.
						getIntent().putExtra("data", move);
					}
					
					// wait half a second before refreshing the views
					sHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// reset the fragments
							int currentSelectedTab = mTabLayout.getSelectedTabPosition();
							setupDisplay();
							setupViewPager(mViewPager);
							mTabLayout.setupWithViewPager(mViewPager);
							mTabLayout.getTabAt(currentSelectedTab).select();
						}
					}, 500);
					
				} catch (Exception e) {
					Log.e(Util.getTag(getApplicationContext()), "Unable to reload movement data", e);
					showMessageToast("Unable to reload movement data. Please requery the movement manually.");
				}
				// Posted right away, so the dialog closes before the delayed 500 ms rebuild runs.
				sHandler.post(new DissmissProgressDialogRunnable());
			}
		};
		thread.start();
	}

	// Dismiss the progressDialog
	private class DissmissProgressDialogRunnable implements Runnable {
		@Override
		public void run() {
			// Dismisses whatever dialog the field holds when this runs, which is the one shown
			// most recently.
			progressDialog.dismiss();
		}
	}

	// Re-initialize the display
	private void setupDisplay() {
		// The intent field holds the object from getIntent() in onCreate, which is where
		// requeryMovementData writes the fresh movement.
		RowMovement move = (RowMovement) intent.getSerializableExtra("data");
		
		mViewPagerAdapter.setIsBrokerage(move.getBoolean("brokerage"));
		mViewPagerAdapter.notifyDataSetChanged();
		
		MovementGeneralFragment.getInstance().setIntent(intent);
		MovementOverrideFragment.getInstance().setIntent(intent);
		// Each fragment is given the intent before setupDisplay so it redraws from the new
		// movement.
		MovementGeneralFragment.getInstance().setupDisplay();
		MovementOverrideFragment.getInstance().setupDisplay();
		MovementOverrideFragment.getInstance().setOverrideTabDetails(move.getBoolean("brokerage"));

		// invalidateOptionsMenu exists from API 11, so it runs only above GINGERBREAD_MR1; the
		// rebuilt menu rereads "data".
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			invalidateOptionsMenu();
		}
	}

	private void showMessageToast(final String msg) {
		// Posting to sHandler lets worker threads call this. Each toast appears 500 ms after the
		// call.
		sHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		}, 500);
	}

	@Override
	public void onBackPressed() {
		// Drops the static fragment instances that setupDisplay and lockMovement reach through
		// getInstance.
		MovementGeneralFragment.clearInstance();
		MovementOverrideFragment.clearInstance();
		super.onBackPressed();
	}
	
	/**
	 * POSTs /carrierDispatch/lockMovement/{id}. A non-empty body with a code of 300 or more is a
	 * failure. A non-empty body below 300 updates the lock views, writes locked_user_id into the
	 * move and the intent, refreshes the menu and schedules the unlock alarm. An empty body
	 * changes nothing except hiding the bar.
	 */
	public void lockMovement() {
		sProgressBar.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				Looper.prepare();
				TableRow dispatchControl = RowDispatchControl.getInstance();
				try {
				HttpRequest request = TmsHttpRequest.post(getApplicationContext(), "/carrierDispatch/lockMovement/"
						+ move.getString("id"), null);

				int lockMinutes = dispatchControl != null ? dispatchControl.getInt("lock_clock_minutes") : 1;
				long thisTimeMilliSeconds = new Date().getTime();
				// The lock expires lock_clock_minutes from now, or 1 minute when there is no
				// dispatch control row. For example, 10 minutes gives now + 10 × 60000 = now +
				// 600000 ms.
				final Date unlockTime = new Date(thisTimeMilliSeconds + lockMinutes * ONE_MINUTE_IN_MILLIS);
				long unlockTimeMillis =  unlockTime.getTime();

				if (!request.isBodyEmpty() && (request.code() >= 300)) {
					showMessageToast("Unable to lock movement.");
				} else if (!request.isBodyEmpty()) {
					sHandler.post(new Runnable() {
						public void run() {
							DataFormatter formatter = new DataFormatter();
							String user = RowUsers.getCurrentUser().getId();
							// Set the values in the lockedUser and unlock time views
							MovementOverrideFragment.getInstance()
									.editLockedUserId
									.setText(user);
							
							// Updating the shared move makes the rebuilt menu hide Lock and show
							// Unlock.
							move.put("locked_user_id", user);
							intent.putExtra("data", move);
							
							MovementOverrideFragment.getInstance()
									.editUnlockTime
									.setText(formatter.dateOutConvert(unlockTime, false));

							// Change menu options
							invalidateOptionsMenu();

						}
					});

					// schedule notification to receiver for unlocking
					AlarmManager am = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
					// Local intent that shadows the field. The PendingIntent request code is the
					// movement id parsed as an int, so id "345" gives 345, and unlockMovement
					// rebuilds the same PendingIntent to cancel it. A non-numeric id throws and is
					// reported as a failure to lock.
					Intent intent = new Intent(MovementActivity.this, MovementUnlockReceiver.class);
					intent.putExtra("movementId", move.getString("id"));
					am.set(AlarmManager.RTC_WAKEUP, unlockTimeMillis,
							PendingIntent.getBroadcast(getApplicationContext(),
									Integer.parseInt(move.getString("id")), intent, PendingIntent.FLAG_UPDATE_CURRENT));
				}
				else if(!request.isBodyEmpty()){
					showMessageToast(request.body());
				}
				} catch (Exception e) {
					Log.e(Util.getTag(getApplicationContext()), "Unable to lock movement", e);
					showMessageToast("Unable to lock movement.");
				}
				// The bar is hidden 500 ms later on every outcome, including exceptions.
				sHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						sProgressBar.setVisibility(View.GONE);
					}
				}, 500);
			}
		}.start();
	}

	/**
	 * POSTs /carrierDispatch/unlock/{id}. A non-empty body with a code below 400 cancels the alarm
	 * and requeries after 500 ms; any other result shows a failure toast and hides the bar.
	 */
	private void unlockMovement() {
		sProgressBar.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				Looper.prepare();
				final String id = move.getString("id");
				try {
				HttpRequest request = TmsHttpRequest.post(getApplicationContext(), "/carrierDispatch/unlock/" + id, null);

				if (!request.isBodyEmpty() && (request.code() < 400)) {
					sHandler.postDelayed(new Runnable() {
						public void run() {
							sProgressBar.setVisibility(View.GONE);
							// cancel the scheduled notification
							AlarmManager am = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
							Intent intent = new Intent(MovementActivity.this, MovementUnlockReceiver.class);
							intent.putExtra("movementId", id);
							// Cancel matches on component and request code; extras take no part in
							// PendingIntent matching.
							am.cancel(PendingIntent.getBroadcast(getApplicationContext(), Integer.parseInt(id), intent,
									PendingIntent.FLAG_UPDATE_CURRENT));
							requeryMovementData();
						}
					}, 500);
				}
				else {
					showMessageToast("Unable to unlock movement.");
					sHandler.post(new Runnable() {
						public void run() {
							sProgressBar.setVisibility(View.GONE);
						}
					});
				}
				} catch (Exception e) {
					Log.e(Util.getTag(getApplicationContext()), "Unable to unlock movement", e);
					showMessageToast("Unable to unlock movement.");
					sHandler.post(new Runnable() {
						public void run() {
							sProgressBar.setVisibility(View.GONE);
						}
					});
				}
			}
		}.start();
	}
	
	/**
	 * Four buttons each send one notification type through requestLock and then close the dialog.
	 */
	private void showLockRequestDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, com.tms.android.R.style.McLeod_Dialogs);
		
		View layout = getLayoutInflater().inflate(com.tms.android.R.layout.dialog_add_pending_movement__lock,
				(ViewGroup) findViewById(com.tms.android.R.id.dialogPendingMoveLock));

		builder.setView(layout);

		final AlertDialog alertDialog = builder.create();

		Button lockBtnNo = (Button) layout.findViewById(com.tms.android.R.id.pendingLockNo);
		Button lockBtnYes = (Button) layout.findViewById(com.tms.android.R.id.pendingLockYes);
		Button lockBtnEmail = (Button) layout.findViewById(com.tms.android.R.id.pendingLockEmail);
		Button lockBtnRapid = (Button) layout.findViewById(com.tms.android.R.id.pendingLockRapidAlert);

		lockBtnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestLock(REQUEST_LOCK_NO);
				alertDialog.dismiss();
			}
		});
		lockBtnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestLock(REQUEST_LOCK_YES);
				alertDialog.dismiss();
			}
		});
		lockBtnEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestLock(REQUEST_LOCK_EMAIL);
				alertDialog.dismiss();
			}
		});
		lockBtnRapid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestLock(REQUEST_LOCK_RAPID_ALERT);
				alertDialog.dismiss();
			}
		});

		alertDialog.show();
	}
	
	/**
	 * POSTs /carrierDispatch/addPendingLock/{id} with notificationType, for example "3" for the
	 * email button. An empty body or a code of 400 or more is a failure; success toasts and
	 * refreshes the menu after 500 ms. The bar is hidden on every path.
	 */
	private void requestLock(final int notificationType) {
		sProgressBar.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				Looper.prepare();
				
				// create the params for input
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("notificationType", String.valueOf(notificationType));
				
				try {
				HttpRequest request = TmsHttpRequest.post(getApplicationContext(), "/carrierDispatch/addPendingLock/" + move.getString("id"), params, null);
				
				if(request.isBodyEmpty() || (request.code() >= 400)){
					showMessageToast("Unable to place lock request.");
				}
				else{
					showMessageToast("Lock request successful.");
					sHandler.postDelayed(new Runnable() {
						public void run() {
							invalidateOptionsMenu();
						}
					}, 500);
				}
				} catch (Exception e) {
					Log.e(Util.getTag(getApplicationContext()), "Unable to place lock request", e);
					showMessageToast("Unable to place lock request.");
				}

				sHandler.post(new Runnable() {
					public void run() {
						sProgressBar.setVisibility(View.GONE);
					}
				});
			}
		}.start();
	}
	
	/**
	 * Outside search mode, move must be non-null. Asset moves need the driver extra pay screen and
	 * brokerage moves need the carrier extra pay screen.
	 */
	public boolean isOkForOtherPay() {
		return !searchMode && ( (!move.getBoolean("brokerage") && ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.PanelDriverExtraPay")) || (move.getBoolean("brokerage") && ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.PanelCarrierExtraPay")) ) ;
	}
	
	public void launchOtherPayActivity() {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), ExtraPayListActivity.class);
		intent.putExtra("move", move);
		// The result comes back as EXTRA_PAY_REQUEST, which onActivityResult ignores.
		startActivityForResult(intent, EXTRA_PAY_REQUEST);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// save the movement so we have back up in case the activity was terminated
		if(move != null) {
			// Saved under "movement", a different key from the intent's "data" extra.
			outState.putSerializable("movement", move);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// load the movement if it does not exist we are coming back from killed activity.
		if(move == null && savedInstanceState.containsKey("movement")) {
			move = (RowMovement) savedInstanceState.getSerializable("movement");
		}
	}
}
