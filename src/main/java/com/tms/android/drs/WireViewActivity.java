/*
 * Shows one wire record read-only and lets the user open related records or send a zmit request
 * for it. onCreate takes the wire row, and an optional movement row, from the launching intent,
 * fills each field from the row's columns and puts every field in display mode. Taps on the
 * driver, entered-by, order and movement fields start a worker thread that fetches the record over
 * HTTP and parses it. The thread then uses the shared main-thread handler sUIHandler to start the
 * matching detail screen with the first parsed row. All these paths share mProgressDialog, which
 * each request replaces and dismissProgressRunnable closes.
 */
package com.tms.android.drs;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.dsp.MovementActivity;
import com.tms.android.dsp.OrderActivity;
import com.tms.android.equip.DriverActivity;
import com.tms.android.general.UserActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.models.RowMovement;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.DriverParser;
import com.tms.android.parsers.MovementParser;
import com.tms.android.parsers.OrderParser;
import com.tms.android.parsers.UserParser;
import com.tms.android.views.CustomCurrencyEdit;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.List;

public class WireViewActivity
	extends LmeUserActivity {
	/**
	 * Column-keyed wire row from the "wire" extra; every displayed value and every lookup id is
	 * read from it.
	 */
	private TableRow		mWire;
	/**
	 * Latest dialog shown by a request; each new request overwrites it, so dismissProgressRunnable
	 * closes only the most recent one.
	 */
	private ProgressDialog	mProgressDialog;
	/**
	 * Null unless the launching intent had a "move" extra; it is only read when building the
	 * options menu.
	 */
	private RowMovement		mRowMovement;
	/**
	 * Static, so it is created once on the main thread in the first onCreate and then shared by
	 * every instance; worker threads post all UI work through it.
	 */
	static Handler			sUIHandler;

	@BindView(com.tms.android.mcleod2015.R.id.mainLayout)
	ViewGroup				mViewGroup;
	@BindView(com.tms.android.mcleod2015.R.id.driverId)
	CustomEdit				editDriver;
	@BindView(R.id.payeeId)
	CustomEdit				editPayee;
	@BindView(R.id.wireCode)
	CustomEdit				editWireCode;
	@BindView(com.tms.android.mcleod2015.R.id.description)
	CustomEdit				editDescription;
	@BindView(R.id.checkCode)
	CustomEdit				editCheckCode;
	@BindView(R.id.checkNumber)
	CustomEdit				editCheckNumber;
	@BindView(R.id.date)
	CustomDateEdit			editDate;
	@BindView(com.tms.android.mcleod2015.R.id.enteredBy)
	CustomEdit				editEnteredBy;
	@BindView(com.tms.android.mcleod2015.R.id.orderId)
	CustomEdit				editOrder;
	@BindView(R.id.movementId)
	CustomEdit				editMovement;
	@BindView(R.id.manifestId)
	CustomEdit				editManifest;
	@BindView(R.id.amount)
	CustomCurrencyEdit		editAmount;
	@BindView(R.id.amountThumb)
	Button					btnAmountThumb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_wire_view, false);

		// Binding must come before any use of the annotated fields below, which stay null until
		// then.
		ButterKnife.bind(this);

		if (sUIHandler == null)
			sUIHandler = new Handler();

		// get dataset from view activity
		Intent intent = getIntent();
		// getExtras is dereferenced directly, so the intent must carry the "wire" extra; a missing
		// bundle fails here.
		Bundle extras = intent.getExtras();
		mWire = (TableRow) extras.getSerializable("wire");
		if (intent.hasExtra("move"))
			mRowMovement = (RowMovement) intent.getSerializableExtra("move");

		// Set up the thumbnail
		editAmount.setThumbBox(btnAmountThumb);

		// Populate the edits
		editDriver.setText(mWire.getString("driver_id"));
		editPayee.setText(mWire.getString("payee_id"));
		editWireCode.setText(mWire.getString("wirecode_id"));
		editDescription.setText(mWire.getString("descr"));
		editCheckCode.setText(mWire.getString("check_code"));
		editCheckNumber.setText(mWire.getString("check_number"));
		editDate.setText(mWire.getDateTimeAsString("trans_date_time"));
		editEnteredBy.setText(mWire.getString("user_id"));
		editOrder.setText(mWire.getString("order_id"));
		editMovement.setText(mWire.getString("movement_id"));
		editManifest.setText(mWire.getString("manifest_id"));
		editAmount.setCurrency(mWire.getCurrency("check_amount"));

		editDriver.setDisplayMode();
		editPayee.setDisplayMode();
		editWireCode.setDisplayMode();
		editDescription.setDisplayMode();
		editCheckCode.setDisplayMode();
		editCheckNumber.setDisplayMode();
		editDate.setDisplayMode();
		editEnteredBy.setDisplayMode();
		editOrder.setDisplayMode();
		editMovement.setDisplayMode();
		editManifest.setDisplayMode();
		editAmount.setDisplayMode();

		// Listeners are attached only for non-empty ids, so a blank driver, user, order or
		// movement field stays untappable and never sends a request with an empty id.
		if (!Util.isEmptyString(mWire.getString("driver_id")))
			editDriver.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					launchDriverActivity(mWire.getString("driver_id"));
				}
			});

		if (!Util.isEmptyString(mWire.getString("user_id")))
			editEnteredBy.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					launchUserActivity(mWire.getString("user_id"));
				}
			});

		if (!Util.isEmptyString(mWire.getString("order_id")))
			editOrder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					launchOrderActivity(mWire.getString("order_id"));
				}
			});

		if (!Util.isEmptyString(mWire.getString("movement_id")))
			editMovement.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					launchMovementActivity(mWire.getString("movement_id"));
				}
			});

		LmeUtil.setFieldsHiddenByTable(mViewGroup, "unposted_wire");
		LmeUtil.setFieldsHiddenByTable(mViewGroup, "posted_wire");
	}

	/**
	 * Fetches /drivers/{id} off the main thread and opens DriverActivity with the first parsed
	 * driver; if the body is empty, the parse yields no rows, or anything throws, the dialog is
	 * just dismissed.
	 */
	private void launchDriverActivity(final String id) {
		// set up progress dialog
		mProgressDialog =
			ProgressDialog.show(WireViewActivity.this, "", "Searching", true);

		// take request off in thread for last UI runnable
		new Thread() {
			public void run() {
				// Each request runs on a new thread, so this single prepare gives that thread a
				// Looper without the exception a second prepare on the same thread would raise.
				Looper.prepare();

				// do the work
				try {
					String param;
					// Example: an id of "AB 12" is sent as "AB+12"; if encoding throws, the raw id
					// is sent instead.
					try {
						// Let's escape these characters so HttpRequest doesn't
						// blow up
						param = URLEncoder.encode(id, "UTF-8");
					} catch (Exception e) {
						// Encoding didn't work; still try the param without
						// encoding
						param = id;
					}

					HttpRequest hr =
						TmsHttpRequest
							.get(getApplicationContext(), "/drivers/" + param,
								null);
					if (!hr.isBodyEmpty()) {
						DriverParser dp = new DriverParser(DriverParser.DRIVER_DETAIL, "");
						final List drivers = dp.parseDataSet(hr.body());

						// The launch is posted only for a non-empty result, so drivers.get(0) in
						// the runnable always has a row.
						if (!drivers.isEmpty())
						sUIHandler.post(new Runnable() {
							public void run() {
								Intent i = new Intent();

								// Launch view driver screen
								i.setClass(getApplicationContext(),
									DriverActivity.class);
								// Only the first row is passed on, as a Serializable under the
								// "data" key.
								i.putExtra("data", (Serializable) drivers.get(0));

								// dismiss dialog and rock and roll
								sUIHandler.post(dismissProgressRunnable);
								startActivity(i);
							}
						});
					}
				} catch (Exception e) {
					Log.e(Util.getTag(getApplicationContext()),
						"Unable to parse results");
				}

				// Posted on every path, including success; if the launch runnable already closed
				// the dialog, Dialog.dismiss does nothing.
				sUIHandler.post(dismissProgressRunnable);
			}
		}.start();
	}

	/**
	 * Closes whatever dialog mProgressDialog holds when it runs on sUIHandler, not necessarily the
	 * one that was current when the request began.
	 */
	Runnable	dismissProgressRunnable	= new Runnable() {
											public void run() {
												mProgressDialog.dismiss();
											}
										};

	/**
	 * Same flow as launchDriverActivity for /users/{id}, except that an encoding failure is caught
	 * by the outer handler, which then only logs and dismisses.
	 */
	private void launchUserActivity(final String id) {
		// set up progress dialog
		mProgressDialog =
			ProgressDialog.show(WireViewActivity.this, "", "Searching", true);

		// take request off in thread for last ui runnable
		new Thread() {
			public void run() {
				Looper.prepare();

				// do the work
				try {
					HttpRequest hr =
						TmsHttpRequest
							.get(getApplicationContext(),
								"/users/" + URLEncoder.encode(id, "UTF-8"),
								null);
					if (!hr.isBodyEmpty()) {
						UserParser up = new UserParser(UserParser.USER_DETAIL);
						final List users = up.parseDataSet(hr.body());

						sUIHandler.post(new Runnable() {
							public void run() {
								Intent i = new Intent();

								// Launch view user screen
								i.setClass(getApplicationContext(),
									UserActivity.class);
								i.putExtra("data", (Serializable) users.get(0));

								// Dismiss dialog and rock and roll
								sUIHandler.post(dismissProgressRunnable);
								startActivity(i);
							}
						});
					}
				} catch (Exception e) {
					Log.e(Util.getTag(getApplicationContext()),
						"Unable to display user activity.");
				}

				sUIHandler.post(dismissProgressRunnable);
			}
		}.start();
	}

	/**
	 * Opens OrderActivity for /orders/{orderId}; the id is appended to the path as given, and the
	 * launch runnable dismisses the dialog directly instead of posting the shared runnable.
	 */
	public void launchOrderActivity(final String orderId) {
		// set up progress dialog
		mProgressDialog =
			ProgressDialog.show(WireViewActivity.this, "", "Searching", true);

		// take request off in thread for last ui runnable
		new Thread() {
			public void run() {
				Looper.prepare();

				// do the work
				try {
					HttpRequest hr =
						TmsHttpRequest.get(getApplicationContext(), "/orders/"
							+ orderId, null);
					if (!hr.isBodyEmpty()) {
						OrderParser op = new OrderParser(OrderParser.ORDER_DETAIL);
						final List orders = op.parseDataSet(hr.body());

						sUIHandler.post(new Runnable() {
							public void run() {
								Intent i = new Intent();

								// Launch view order screen
								i.setClass(getApplicationContext(),
									OrderActivity.class);
								i.putExtra("data", (Serializable) orders.get(0));

								// Dismiss dialog and rock and roll
								mProgressDialog.dismiss();
								startActivity(i);
							}
						});
					}
				} catch (Exception e) {
					Log.e(Util.getTag(getApplicationContext()),
						"Unable to display order activity.");
				}
				// dismiss dialog
				sUIHandler.post(dismissProgressRunnable);
			}
		}.start();
	}

	/**
	 * Movement counterpart of launchOrderActivity, fetching /movements/{moveId} and opening
	 * MovementActivity with the first parsed movement.
	 */
	public void launchMovementActivity(final String moveId) {
		// set up progress dialog
		mProgressDialog =
			ProgressDialog.show(WireViewActivity.this, "", "Searching", true);

		// take request off in thread for last ui runnable
		new Thread() {
			public void run() {
				Looper.prepare();

				// do the work
				try {
					HttpRequest hr =
						TmsHttpRequest.get(getApplicationContext(),
							"/movements/" + moveId, null);
					if (!hr.isBodyEmpty()) {
						MovementParser mp = new MovementParser(MovementParser.MOVEMENT_DETAIL);
						final List movements =
							mp.parseDataSet(hr.body());

						sUIHandler.post(new Runnable() {
							public void run() {
								Intent i = new Intent();

								// Launch view move screen
								i.setClass(getApplicationContext(),
									MovementActivity.class);
								i.putExtra("data", (Serializable) movements.get(0));

								// Dismiss dialog and rock and roll
								mProgressDialog.dismiss();
								startActivity(i);
							}
						});
					}
				} catch (Exception e) {
					Log.e(Util.getTag(getApplicationContext()),
						"Unable to display move activity.");
				}
				// dismiss dialog
				sUIHandler.post(dismissProgressRunnable);
			}
		}.start();
	}

	/**
	 * Hides the menuGroup_wire_5 entries when any one of three checks holds: the service version
	 * is below 5, the attached movement is a brokerage move, or the metadata does not allow the
	 * entry screen; a null mRowMovement skips the brokerage check.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu pMenu) {
		getMenuInflater().inflate(R.menu.wire, pMenu);

		// Special case for entry
		if (ContextWrapper.SERVICE_VERSION < 5
			|| (mRowMovement != null && mRowMovement.getBoolean("brokerage"))
			|| !ContextWrapper.META
				.isScreenAllowed("com.tms.client.loadmaster.mc.EntryMcMessage"))
			pMenu.setGroupVisible(R.id.menuGroup_wire_5, false);

		return true;
	}

	/**
	 * Only the zmit item triggers work; true is returned for every item, marking each selection as
	 * handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem pItem) {
		int itemId = pItem.getItemId();
		if (itemId == R.id.menu_zmit_wire) {
			// The request path becomes "/wires" followed by the wire's id and "/zmit".
			final String url = mWire.getString("id") + "/zmit";
			mProgressDialog =
				ProgressDialog.show(WireViewActivity.this, "",
					"Sending load info...", true);
			new Thread() {
				public void run() {
					Looper.prepare();

					// Stays empty if the PUT throws, so the later toast then shows an empty
					// message.
					String resp = "";
					try {
						HttpRequest req =
							TmsHttpRequest.put(getApplicationContext(),
								"/wires" + url, null);
						resp = req.body();
					} catch (Exception e) {
						Log.e(Util.getTag(getApplicationContext()),
							"Unable to zmit wire info.");
					}

					// Dismissal is posted before the toast, and the toast waits a further 1000 ms,
					// so the dialog is gone before the server reply appears.
					sUIHandler.post(dismissProgressRunnable);

					// Final copy of resp so the anonymous runnable can capture it.
					final String returnMessage = resp;
					sUIHandler.postDelayed(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(),
								returnMessage, Toast.LENGTH_SHORT).show();
						}
					}, 1000);
				}
			}.start();
		}

		return true;
	}
}
