/*
 * Shows one MC position, received as the Serializable "position" extra, in a read-only form of
 * custom fields. onCreate fills each field from the row and links the two ignition toggles. It
 * wires a tap on the driver field to a driver lookup and a tap on the city field to a Google Maps
 * geo intent, then switches the whole view tree to display mode. The options menu offers an MC
 * message lookup and a map view, and each handler reads the row again from the intent. Both
 * lookups run on plain threads behind a shared ProgressDialog and return to the UI thread through
 * the static sUiHandler.
 */
package com.tms.android.mc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.equip.DriverActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.Util;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.DriverParser;
import com.tms.android.parsers.McMessageParser;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.GeocodedEdit;
import com.tms.android.views.YesNoToggle;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

/**
 * Loadmaster McPositionView : Displays the details of a position.
 *
 *
 */
public class McPositionViewActivity extends LmeUserActivity {
	public final String functionalArea = "O";
	/**
	 * Static and created on the first onCreate, which runs on the main thread. Runnables that
	 * worker threads post to it therefore run on the UI thread.
	 */
	private static Handler sUiHandler;
	/**
	 * Shared by both lookups and dismissPDRunnable; each lookup replaces it with a newly shown
	 * dialog.
	 */
	private ProgressDialog mProgressDialog;

	@BindView(com.tms.android.mcleod2015.R.id.mainLayout)
	ViewGroup mViewGroup;

	@BindView(R.id.positionDate)
	CustomDateEdit editPositionDate;
	@BindView(R.id.unitNumber)
	CustomEdit editUnitNumber;
	@BindView(R.id.driver)
	CustomEdit editDriver;
	@BindView(R.id.isIgnition)
	YesNoToggle isIgnition;
	@BindView(R.id.isNotIgnition)
	YesNoToggle isNotIgnition;
	@BindView(R.id.positionType)
	CustomEdit editType;
	@BindView(R.id.largeCity)
	CustomEdit editLargeCity;
	@BindView(R.id.landmark)
	CustomEdit editLandmark;
	@BindView(R.id.city)
	GeocodedEdit editCity;
	@BindView(R.id.outboundZone)
	CustomEdit editOutboundZone;
	@BindView(R.id.inboundZone)
	CustomEdit editInboundZone;
	@BindView(R.id.speed)
	CustomEdit editSpeed;
	@BindView(R.id.direction)
	CustomEdit editDirection;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Inflate the layout and Init the widgets
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mc_position, false, functionalArea);

		// Binding must follow setContentView so that the annotated views exist.
		ButterKnife.bind(this);
		if (sUiHandler==null) sUiHandler=new Handler();
		// Get the position passed in
		Intent intent = getIntent();
		// Precondition: the launching intent carries a "position" extra, since pos is used
		// unchecked on the next line.
		final TableRow pos = (TableRow) intent.getSerializableExtra("position");
		// Set the page title
		this.setTitle("Position near "+pos.getString("near_landmk"));

		editPositionDate.setText(pos.getDateTimeAsString("position_date"));
		editUnitNumber.setText(pos.getString("mc_unit_no"));

		// Joins whichever driver parts are non-empty. Id "D100" with name "DRIVER ONE" gives "D100
		// : DRIVER ONE", an id alone gives "D100", and a name alone gives " : DRIVER ONE".
		StringBuilder sb=new StringBuilder();
		if (!Util.isEmptyString(pos.getString("driver_id"))) sb.append(pos.getString("driver_id"));
		if (!Util.isEmptyString(pos.getString("driverName"))) {
			sb.append(" : ");
			sb.append(pos.getString("driverName"));
		}
		editDriver.setText(sb.toString());

		// Allow drill-into if there was a driver defined for this position AND if allowed
		if (!Util.isEmptyString(pos.getString("driver_id")) &&
				ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.sf.EntryDriver")) {
			// pos is final so the listener can read driver_id when tapped.
			editDriver.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				launchDriverActivity(pos.getString("driver_id"));
				}
			});
		}

		// Each toggle names the other as its companion before isIgnition is set from
		// ignition_on_flag; isNotIgnition is never set directly here.
		isIgnition.addCompanionToggle(isNotIgnition);
		isNotIgnition.addCompanionToggle(isIgnition);
		isIgnition.setChecked(pos.getBoolean("ignition_on_flag"));

		// If getString returns null for either column, string concatenation writes the text "null"
		// into the field.
		editType.setText(pos.getString("position_type")+" : "+pos.getString("__positionTypeDescr"));
		editLargeCity.setText(pos.getString("near_b_city"));
		editLandmark.setText(pos.getString("near_landmk"));
		editCity.setText(pos.getString("near_s_city"));

		// If there is a latitude available, allow launching Google maps on click
		if(pos.getInt("latitude")!=null) {
			// Wired only when latitude reads as a non-null Integer. The URI itself uses the
			// decimal values, so latitude 41.5 and longitude -87.6 give geo:0,0?q=41.5,-87.6.
			editCity.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + pos.getDecimal("latitude") + "," + pos.getDecimal("longitude")));
					// Use GoogleMaps
					try {
						// The package lookup throws when Google Maps is absent, so a toast is
						// shown instead. An exception from startActivity lands in the same catch.
						getApplicationContext().getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0 );
						startActivity(intent);
					} catch( Exception e ) {
						Log.e(Util.getTag(), "Unable to access Google Maps", e);
						Toast toast=Toast.makeText(getApplicationContext(), "Google maps are not available on this device.", Toast.LENGTH_SHORT);
						toast.show();
					}
				}
			});
		}
		editOutboundZone.setText(pos.getString("out_zone_id"));
		editInboundZone.setText(pos.getString("in_zone_id"));
		// String.valueOf turns a null speed into the text "null".
		editSpeed.setText(String.valueOf(pos.getString("speed")));
		editDirection.setText(pos.getString("direction"));

		// Runs last so every field is filled and its listeners are attached before the form
		// becomes read-only.
		disableForm(mViewGroup);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mc_position, menu);

		// Hide the message option if there is no MC message for this position or the screen is not allowed
		Intent intent = getIntent();
		TableRow pos = (TableRow) intent.getSerializableExtra("position");
		// The message group is hidden when the row has no mcMessageId or the user may not open the
		// MC message screen.
		if (Util.isEmptyString(pos.getString("mcMessageId")) ||
				!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.mc.EntryMcMessage")) {
			menu.setGroupVisible(R.id.menuGroup_mc_position_4, false);
		}

		// Do not allow the map menu option if the latitude is blank
		for (int c = 0; c < menu.size(); c++) {
			MenuItem item = menu.getItem(c);

			if (item.getItemId() == R.id.menu_mc_position_map) {
				if (Util.isEmptyString(pos.getString("latitude"))) {
					menu.getItem(c).setVisible(false);
				}
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = getIntent();
		// Reads the row from the intent again on every selection instead of keeping it in a field.
		final TableRow pos=(TableRow) intent.getSerializableExtra("position");

		// Handle item selection
		switch (item.getItemId()) {
			case R.id.menu_mc_message_view:
				// View the detail
				displayMessageDetails(pos.getString("mcMessageId"));
				break;

			case R.id.menu_mc_position_map:
				// Here latitude and longitude go into the URI straight from getString rather than
				// through getDecimal.
				Intent mapIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + pos.getString("latitude") + "," + pos.getString("longitude")));
				// Use GoogleMaps
				try {
					getApplicationContext().getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0 );
					startActivity(mapIntent);
				} catch( Exception e ) {
					Log.e(Util.getTag(), "Unable to access Google Maps", e);
					Toast toast=Toast.makeText(getApplicationContext(), "Google maps are not available on this device.", Toast.LENGTH_SHORT);
					toast.show();
				}
				break;

		}
		// Returns true for every item, including ones not handled above.
		return true;
	}

	private void launchDriverActivity(final String driverId) {
		// The dialog is shown on the UI thread before the worker starts and is dismissed through
		// sUiHandler.
		mProgressDialog = ProgressDialog.show(this, "", "Searching", true);

		Thread thread = new Thread() {
			public void run() {
				// Gives this worker thread a Looper, which a new Thread does not have.
				Looper.prepare();

				try {
					HashMap<String,String> params=new HashMap<>();
					// Set the 'includeComments' and 'includeContacts' flags to true
					params.put("includeComments", "true");
					params.put("includeContacts", "true");

					HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/drivers/" + driverId, params);
					// An empty body posts nothing for the driver, so only the dismissal posted
					// below follows.
					if (!request.isBodyEmpty()) {
						String mode="";
						DriverParser parser=new DriverParser(DriverParser.DRIVER_DETAIL, mode);
						final List<? extends TableRow> data= parser.parseDataSet(request.body());

						// In the UI thread, display the driver details
						sUiHandler.post(new Runnable() {
							public void run() {
								Intent intent = new Intent();
								intent.setClass(getApplicationContext(), DriverActivity.class);
								// With no driver row the runnable returns before dismissing, and
								// the dismissPDRunnable posted after it still closes the dialog.
								if (data.isEmpty()) return;
								// The driver row is passed here
								intent.putExtra("data", data.get(0));
								mProgressDialog.dismiss();
								// Go to the driver activity
								startActivity(intent);
							}
						});
					}
				} catch (Exception e) {
					Log.e(Util.getTag(getApplicationContext()),"Unable to get driver detail for MC position", e);
				}
				// Posted on every path: success, empty body or exception. After a successful
				// lookup the runnable above has already dismissed the dialog, so this dismisses it
				// a second time.
				sUiHandler.post(dismissPDRunnable);
			}
		};

		thread.start();

	}

	/**
	 * Follows the launchDriverActivity pattern, but URL-encodes the message id as UTF-8 for the
	 * path and leaves all dismissal to dismissPDRunnable.
	 */
	private void displayMessageDetails(final String messageId) {
		mProgressDialog = ProgressDialog.show(this, "", "Searching", true);

		Thread thread = new Thread() {
			public void run() {
				Looper.prepare();

				try {
					HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/mcmessages/" + URLEncoder.encode(messageId,"UTF-8"), null);
					if (!request.isBodyEmpty()) {
						McMessageParser parser=new McMessageParser(McMessageParser.MCMESSAGE_DETAIL);
						final List<? extends TableRow> data= parser.parseDataSet(request.body());

						// In the UI thread, display the message details
						sUiHandler.post(new Runnable() {
							public void run() {
								Intent intent = new Intent();
								intent.setClass(getApplicationContext(), McMessageActivity.class);
								// The message row is passed here
								if(!data.isEmpty()) {
									intent.putExtra("mcMessage", data.get(0));
									// Go the Message activity
									startActivity(intent);
								}
							}
						});
					}
				} catch (Exception e) {
					Log.e(Util.getTag(getApplicationContext()),"Unable to show message details",e);
				}
				sUiHandler.post(dismissPDRunnable);
			}
		};
		thread.start();
	}

	/**
	 * Dismisses whatever dialog mProgressDialog holds when it runs, which is the one most recently
	 * shown.
	 */
	private Runnable dismissPDRunnable = new Runnable() {
		public void run() {
			mProgressDialog.dismiss();
		}
	};

	/**
	 * Walks the view tree depth-first. CustomEdit views switch to display mode, other TextViews
	 * keep their state, and every remaining view is disabled, including ViewGroups. Each ViewGroup
	 * with children is then walked in turn.
	 */
	private void disableForm(ViewGroup viewGroup) {
		final int numChildren=viewGroup.getChildCount();
		for (int c=0;c<numChildren;c++) {
			View view=viewGroup.getChildAt(c);

			// CustomEdit is tested first, so a CustomEdit is never disabled by the final branch.
			if (view instanceof CustomEdit) {
				((CustomEdit)view).setDisplayMode();
			} else if(view instanceof TextView) {

			} else {
				// Do not disable text views
				view.setEnabled(false);				
			}
			// If this item is a viewgroup ( and has children ), then run disable recursively across the children.
			if (view instanceof ViewGroup) {
				ViewGroup childGroup=(ViewGroup) view;
				// Groups with no children are skipped since there is nothing to walk.
				if (childGroup.getChildCount()>0) disableForm(childGroup);
			}
		}

	}
}
