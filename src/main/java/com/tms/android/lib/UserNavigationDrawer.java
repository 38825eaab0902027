/*
 * Drives the app's navigation drawer. It opens a search or list activity when a menu entry is
 * tapped. It checks the entry that matches the hosting activity and fills the header with the
 * current user's name and email. It also hides entries by module flags and screen permissions from
 * ContextWrapper.META. The shared state is mContext, which both launches activities and picks the
 * checked entry, mDrawerLayout, which is closed on every tap, and sCurrentItem, which holds the
 * checked menu id between calls to setCheckedItem.
 */
package com.tms.android.lib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.tms.android.R;
import com.tms.android.ar.CustomerActivity;
import com.tms.android.ar.CustomerSearchActivity;
import com.tms.android.crm.CallListActivity;
import com.tms.android.crm.ProspectActionActivity;
import com.tms.android.crm.ProspectActivity;
import com.tms.android.crm.ProspectSearchActivity;
import com.tms.android.drs.CarrierActivity;
import com.tms.android.drs.CarrierSearchActivity;
import com.tms.android.dsp.LocationActivity;
import com.tms.android.dsp.LocationSearchActivity;
import com.tms.android.dsp.MovementActivity;
import com.tms.android.dsp.MovementSearchActivity;
import com.tms.android.dsp.OrderActivity;
import com.tms.android.dsp.OrderSearchActivity;
import com.tms.android.dsp.report.DailyBrokProfileActivity;
import com.tms.android.dsp.report.DailySnapshotProfileActivity;
import com.tms.android.edi.EdiMenuActivity;
import com.tms.android.edi.EdiOrderActivity;
import com.tms.android.edi.EdiSearchActivity;
import com.tms.android.equip.DriverActivity;
import com.tms.android.equip.DriverSearchActivity;
import com.tms.android.equip.TractorActivity;
import com.tms.android.equip.TractorSearchActivity;
import com.tms.android.equip.TrailerSearchActivity;
import com.tms.android.general.UserActivity;
import com.tms.android.general.UserSearchActivity;
import com.tms.android.mc.McMessageActivity;
import com.tms.android.mc.McMessageListActivity;
import com.tms.android.mc.McPositionListActivity;
import com.tms.android.mc.McPositionViewActivity;
import com.tms.android.models.RowUsers;
import com.tms.android.rapidalert.RapidAlertActivityK;
import com.tms.android.rapidalert.RapidAlertListActivity;
import com.tms.android.views.LmeNavigationDrawer;

public class UserNavigationDrawer extends LmeNavigationDrawer {

	public UserNavigationDrawer(Context context) {
		// Passes null attributes, so the view is built with no XML attributes.
		this(context, null);
	}

	public UserNavigationDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// This call must stay after super(...). Java runs the field initializer for
		// mNavigationItemSelectedListener only once the super constructor returns, so at this
		// point the listener already exists.
		super.setNavigationItemSelectedListener(mNavigationItemSelectedListener);
	}

	/**
	 * Maps each tapped menu id to one activity and launches it through mContext with an explicit
	 * intent that carries no extras. Most entries go to a search or list screen rather than a
	 * detail screen.
	 */
	private NavigationView.OnNavigationItemSelectedListener mNavigationItemSelectedListener = new NavigationView.OnNavigationItemSelectedListener() {

		@Override
		public boolean onNavigationItemSelected(MenuItem menuItem) {
			// The drawers close before the switch, so they close for every tap, including ids the
			// switch does not handle.
			mDrawerLayout.closeDrawers();

			// An id with no case here starts nothing, so the tap only closes the drawer. A new
			// menu entry needs both a case here and a branch in setCheckedItem.
			switch (menuItem.getItemId()) {
			case R.id.orders:
				Intent orderIntent = new Intent();
				orderIntent.setClass(mContext, OrderSearchActivity.class);
				mContext.startActivity(orderIntent);
				break;
			case R.id.movements:
				Intent movementIntent = new Intent();
				movementIntent.setClass(mContext, MovementSearchActivity.class);
				mContext.startActivity(movementIntent);
				break;
			case R.id.locations:
				Intent locationIntent = new Intent();
				locationIntent.setClass(mContext, LocationSearchActivity.class);
				mContext.startActivity(locationIntent);
				break;
			case R.id.customers:
				Intent customerIntent = new Intent();
				customerIntent.setClass(mContext, CustomerSearchActivity.class);
				mContext.startActivity(customerIntent);
				break;
			case R.id.prospects:
				Intent prospectIntent = new Intent();
				prospectIntent.setClass(mContext, ProspectSearchActivity.class);
				mContext.startActivity(prospectIntent);
				break;
			case R.id.callList:
				Intent prospectActionIntent = new Intent();
				prospectActionIntent.setClass(mContext, CallListActivity.class);
				mContext.startActivity(prospectActionIntent);
				break;
			case R.id.carriers:
				Intent carrierIntent = new Intent();
				carrierIntent.setClass(mContext, CarrierSearchActivity.class);
				mContext.startActivity(carrierIntent);
				break;
			case R.id.drivers:
				Intent driverIntent = new Intent();
				driverIntent.setClass(mContext, DriverSearchActivity.class);
				mContext.startActivity(driverIntent);
				break;
			case R.id.tractors:
				Intent tractorIntent = new Intent();
				tractorIntent.setClass(mContext, TractorSearchActivity.class);
				mContext.startActivity(tractorIntent);
				break;
			case R.id.trailers:
				Intent trailerIntent = new Intent();
				trailerIntent.setClass(mContext, TrailerSearchActivity.class);
				mContext.startActivity(trailerIntent);
				break;
			case R.id.mcMessages:
				Intent mcMessageIntent = new Intent();
				mcMessageIntent.setClass(mContext, McMessageListActivity.class);
				mContext.startActivity(mcMessageIntent);
				break;
			case R.id.mcPositions:
				Intent mcPositionsIntent = new Intent();
				mcPositionsIntent.setClass(mContext, McPositionListActivity.class);
				mContext.startActivity(mcPositionsIntent);
				break;
			case R.id.rapidAlerts:
				Intent rapidAlertIntent = new Intent();
				rapidAlertIntent.setClass(mContext, RapidAlertListActivity.class);
				mContext.startActivity(rapidAlertIntent);
				break;
			case R.id.assetVitalSigns:
				Intent assetVitalIntent = new Intent();
				assetVitalIntent.setClass(mContext, DailySnapshotProfileActivity.class);
				mContext.startActivity(assetVitalIntent);
				break;
			case R.id.brokerageVitalSigns:
				Intent brokVitalIntent = new Intent();
				brokVitalIntent.setClass(mContext, DailyBrokProfileActivity.class);
				mContext.startActivity(brokVitalIntent);
				break;
			case R.id.ediOrders:
				Intent ediIntent = new Intent();
				ediIntent.setClass(mContext, EdiMenuActivity.class);
				mContext.startActivity(ediIntent);
				break;
			case R.id.users:
				Intent usersIntent = new Intent();
				usersIntent.setClass(mContext, UserSearchActivity.class);
				mContext.startActivity(usersIntent);
				break;
			}
			
			// Returning false tells NavigationView not to mark the tapped item as selected. The
			// checked state comes only from setCheckedItem, based on the activity that hosts the
			// drawer.
			return false;
		}

	};

	@Override
	protected void setHeaderValues() {
		// NavigationView.inflateHeaderView adds a new header view on each call, and the lookups
		// below read from that new header.
		View header = inflateHeaderView(R.layout.drawer_header);
		
		final TextView username = (TextView) header.findViewById(R.id.username);
		// Requests the medium-weight sans-serif family by name with normal style.
		username.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
		
		final TextView email = (TextView) header.findViewById(R.id.email);
		
		// Reads the "name" and "email_address" keys from the current user. When there is no user,
		// only the username changes, to the no_user string, and the email view keeps whatever text
		// the layout gives it.
		if (RowUsers.getCurrentUser() != null) {
			username.setText(RowUsers.getCurrentUser().get("name"));
			email.setText(RowUsers.getCurrentUser().get("email_address"));
		}
		else {
			username.setText(R.string.no_user);
		}
	}

	/**
	 * Clears the previous check through sCurrentItem, then picks the new item from the runtime
	 * type of mContext. Because instanceof also matches subclasses and the first branch that
	 * matches wins, the order of the chain matters. Example: mContext is an OrderActivity, so
	 * sCurrentItem becomes R.id.orders, and that item is checked at the end.
	 */
	@Override
	public void setCheckedItem() {
		// Uncheck the previous item
		MenuItem currentSelected = getMenu().findItem(sCurrentItem);
		// The null guard is needed because sCurrentItem may be -1 or an id that this menu lacks,
		// and findItem returns null for those.
		if (currentSelected != null) {
			currentSelected.setChecked(false);
		}

		// Resets the id so that an activity with no branch leaves no item checked. findItem(-1)
		// then returns null, and the final step does nothing.
		sCurrentItem = -1;

		// Each entry except trailers, asset vital signs and brokerage vital signs is matched by
		// both its search or list activity and its detail activity. Those three are matched by a
		// single activity each.
		if ((mContext instanceof OrderSearchActivity) || (mContext instanceof OrderActivity)) {
			sCurrentItem = R.id.orders;
		}
		else if ((mContext instanceof MovementSearchActivity) || (mContext instanceof MovementActivity)) {
			sCurrentItem = R.id.movements;
		}
		else if ((mContext instanceof LocationSearchActivity) || (mContext instanceof LocationActivity)) {
			sCurrentItem = R.id.locations;
			// The locations item is checked here and again by the common step at the end.
			getMenu().findItem(R.id.locations).setChecked(true);
		}
		else if ((mContext instanceof CustomerSearchActivity) || (mContext instanceof CustomerActivity)) {
			sCurrentItem = R.id.customers;
		}
		else if ((mContext instanceof ProspectSearchActivity) || (mContext instanceof ProspectActivity)) {
			sCurrentItem = R.id.prospects;
		}
		else if ((mContext instanceof CallListActivity) || (mContext instanceof ProspectActionActivity)) {
			sCurrentItem = R.id.callList;
		}
		else if ((mContext instanceof CarrierSearchActivity) || (mContext instanceof CarrierActivity)) {
			sCurrentItem = R.id.carriers;
		}
		else if ((mContext instanceof DriverSearchActivity) || (mContext instanceof DriverActivity)) {
			sCurrentItem = R.id.drivers;
		}
		else if ((mContext instanceof TractorSearchActivity) || (mContext instanceof TractorActivity)) {
			sCurrentItem = R.id.tractors;
		}
		else if (mContext instanceof TrailerSearchActivity) {
			sCurrentItem = R.id.trailers;
		}
		else if ((mContext instanceof McMessageListActivity) || (mContext instanceof McMessageActivity)) {
			sCurrentItem = R.id.mcMessages;
		}
		else if ((mContext instanceof McPositionListActivity) || (mContext instanceof McPositionViewActivity)) {
			sCurrentItem = R.id.mcPositions;
		}
		else if ((mContext instanceof RapidAlertListActivity) || (mContext instanceof RapidAlertActivityK)) {
			sCurrentItem = R.id.rapidAlerts;
		}
		else if (mContext instanceof DailySnapshotProfileActivity) {
			sCurrentItem = R.id.assetVitalSigns;
		}
		else if (mContext instanceof DailyBrokProfileActivity) {
			sCurrentItem = R.id.brokerageVitalSigns;
		}
		else if ((mContext instanceof EdiSearchActivity) || (mContext instanceof EdiOrderActivity)) {
			sCurrentItem = R.id.ediOrders;
		}
		else if ((mContext instanceof UserSearchActivity) || (mContext instanceof UserActivity)) {
			sCurrentItem = R.id.users;
		}

		// Set the selected one
		MenuItem newSelected = getMenu().findItem(sCurrentItem);
		// Checks the new item only if this menu contains it.
		if (newSelected != null) {
			newSelected.setChecked(true);
		}
	}

	@Override
	public void setButtonsVisible() {
		// Each condition can only hide an item and never shows one, so an item stays as the menu
		// defines it unless one of its checks fails. findItem is used here with no null check, so
		// every id in this method must exist in the menu.
		if (!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryOrder")) {
			getMenu().findItem(R.id.orders).setVisible(false);
		}
		if (!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryMovement")) {
			getMenu().findItem(R.id.movements).setVisible(false);
		}
		if (!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryLocation")) {
			getMenu().findItem(R.id.locations).setVisible(false);
		}
		if (!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.ar.EntryCustomer")) {
			getMenu().findItem(R.id.customers).setVisible(false);
		}

		// Module-gated items need both the flag and the screen permission. Because ||
		// short-circuits, isScreenAllowed is not evaluated when the flag is false. Both prospects
		// and the call list depend on the "hasEDI" flag.
		if (!ContextWrapper.META.getBoolean("hasEDI") || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.crm.EntryProspect")) {
			getMenu().findItem(R.id.prospects).setVisible(false);
		}
		if (!ContextWrapper.META.getBoolean("hasEDI") || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.crm.PanelSalesPlanning")) {
			getMenu().findItem(R.id.callList).setVisible(false);
		}

		// Carriers need the "hasBrokerage" flag and permission for the carrier payee screen.
		if (!ContextWrapper.META.getBoolean("hasBrokerage") || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.brdsp.EntryCarrierPayee")) {
			getMenu().findItem(R.id.carriers).setVisible(false);
		}

		// With "hasAsset" false, drivers, tractors and trailers are all hidden whatever their
		// permissions. Example: hasAsset false makes the first operand true, so setVisible(false)
		// runs three times.
		if (!ContextWrapper.META.getBoolean("hasAsset") || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.sf.EntryDriver")) {
			getMenu().findItem(R.id.drivers).setVisible(false);
		}
		if (!ContextWrapper.META.getBoolean("hasAsset") || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.sf.EntryTractor")) {
			getMenu().findItem(R.id.tractors).setVisible(false);
		}
		if (!ContextWrapper.META.getBoolean("hasAsset") || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.sf.EntryTrailer")) {
			getMenu().findItem(R.id.trailers).setVisible(false);
		}
		
		// Both mobile communication items share the "hasMobileComm" flag, but each checks a
		// different screen: messages check a message entry screen and positions check a position
		// list grid.
		if (!ContextWrapper.META.getBoolean("hasMobileComm") || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.mc.EntryMcMessage")) {
			getMenu().findItem(R.id.mcMessages).setVisible(false);
		}
		
		if (!ContextWrapper.META.getBoolean("hasMobileComm") || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.mc.PanelMcPositionListGrid")) {
			getMenu().findItem(R.id.mcPositions).setVisible(false);
		}
		
		if (!ContextWrapper.META.getBoolean("hasRapidAlert") || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.rapidalert.PanelRapidAlertMessageTree")) {
			getMenu().findItem(R.id.rapidAlerts).setVisible(false);
		}
		
		// The two vital-signs items use separate flags, so either one can be shown without the
		// other.
		if (!ContextWrapper.META.getBoolean("hasVitalSignsAsset") || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.PanelDailySnapshot")) {
			getMenu().findItem(R.id.assetVitalSigns).setVisible(false);
		}
		
		if (!ContextWrapper.META.getBoolean("hasVitalSignsBrokerage") || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.brdsp.PanelDailyBrokSnapshot")) {
			getMenu().findItem(R.id.brokerageVitalSigns).setVisible(false);
		}
		
		if (!ContextWrapper.META.getBoolean("hasEDI") || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.edi.EntryEdiOrder")) {
			getMenu().findItem(R.id.ediOrders).setVisible(false);
		}
		
		// Users and the four dispatch and customer items at the top depend on screen permission
		// alone, with no module flag.
		if (!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.general.EntryLMEUser")) {
			getMenu().findItem(R.id.users).setVisible(false);
		}
	}
}
