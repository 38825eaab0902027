/*
 * Shows an about screen with the app, build, service and stored version numbers, the device id,
 * total device traffic, the server URL, the company and the current user. onCreate fills each
 * bound TextView in turn. The metadata row comes from the current PIN when any PIN exists,
 * otherwise from the shared context. The company and user lines become clickable only when that
 * row allows it. Tapping the user runs GetExtraInfoTask, which fetches the user's details off the
 * main thread and opens the user screen with the first parsed row.
 */
package com.tms.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.carrierdrivers.PINUtil;
import com.tms.android.general.CompanyActivity;
import com.tms.android.general.LmeActivity;
import com.tms.android.general.UserActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.models.RowMetaData;
import com.tms.android.models.RowUsers;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.UserParser;

import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

public class AboutActivity extends LmeActivity {

    @BindView(com.tms.android.mcleod2015.R.id.appVersion)          TextView tvAppVersion;
	@BindView (R.id.appBuildNumber)     TextView tvBuildNumber;
	@BindView (R.id.serviceVersion)     TextView tvServiceVersion;
	@BindView (R.id.loadmasterVersion)  TextView tvLMEVersion;
	@BindView (R.id.transmitDataUsage)  TextView tvTransmitDataUsage;
	@BindView (R.id.receiveDataUsage)   TextView tvReceiveDataUsage;
	@BindView (R.id.url)                TextView tvUrl;
	@BindView (R.id.companyID)          TextView tvCompanyId;
	@BindView (R.id.currentUser)        TextView tvCurrentUser;
	@BindView (R.id.deviceId)           TextView tvDeviceId;


	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);

		setContentView (R.layout.activity_about, false);

		// Binding must follow setContentView so the views exist; every tv field is null before
		// this call.
		ButterKnife.bind (this);

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences (this);

		// Stays "unknown" only if reading the preferences throws; missing keys give "0.0".
		String lmeVersion = "unknown";
		try
		{
			lmeVersion =
					Integer.valueOf (prefs.getInt ("lmeVersion", 0)).toString () + "." +
					Integer.valueOf (prefs.getInt ("lmeRevision", 0)).toString ();
		}
		catch (Exception x)
		{
			// Do nothing - use string unknown, above
		}

		// Any exception below stops filling the remaining views and is only logged, so later
		// fields keep whatever the layout shows.
		try
		{
			PackageInfo packageInfo = getApplicationContext ()
					.getPackageManager ().getPackageInfo (
							getApplicationContext ().getPackageName (), PackageManager.GET_META_DATA);
			tvAppVersion.setText (packageInfo.versionName);
			tvBuildNumber.setText (String.valueOf (packageInfo.versionCode));

			String serviceVersion = ContextWrapper.SERVICE_VERSION + "." + ContextWrapper.SERVICE_REVISION;
			tvServiceVersion.setText(serviceVersion);

			tvLMEVersion.setText(lmeVersion);

			tvDeviceId.setText(Util.getDeviceId(this));

			// These are totals since device boot for all apps, shown in binary units; for example,
			// 1536 bytes gives "1.5 KiB".
			long transmitUsage = TrafficStats.getTotalTxBytes();
			tvTransmitDataUsage.setText(humanReadableByteCount(transmitUsage, false));

			long receiveUsage = TrafficStats.getTotalRxBytes();
			tvReceiveDataUsage.setText(humanReadableByteCount(receiveUsage, false));

			tvUrl.setText(TmsHttpRequest.getBaseUrl(this));
			tvUrl.setTextColor(Util.getTextColorSecondary(this));

			// Get meta data
			PINUtil util = new PINUtil(this);
			final RowMetaData meta;
			// Prefers the current PIN's metadata; meta can still be null, which skips both the
			// company and the user sections below.
			if (util.hasAnyPINs())
			{
				meta = util.getMetadataForPIN(util.getCurrentPIN());
			}
			else
			{
				meta = ContextWrapper.getMeta(this, false);
			}

			if (meta != null) {
				// The stored company id, followed by " - " and the current company's name when
				// there is one, e.g. "12 - name".
				final String companyName = prefs.getString("companyId", "")
						+ getFormattedCompanyName(meta);
				tvCompanyId.setText(companyName);

				// A missing "companies" entry throws into the catch below; an empty list leaves
				// the label plain and unclickable.
				if (((List) meta.getChildRows().get("companies")).size() < 1)
				{
					tvCompanyId.setTextColor(Util.getTextColorSecondary(this));
				}
				else
				{
					tvCompanyId.setTextColor(Util.getTextColorLink(this));
					tvCompanyId.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view)
						{
							Intent intent = new Intent();
                            intent.setClass(getApplicationContext(), CompanyActivity.class);
                            intent.putExtra("company", Util.getCurrentCompany(meta));
							startActivity(intent);
						}
					});
				}
			}

			// This default stays only when meta is null; otherwise it is overwritten just below.
			tvCurrentUser.setText(prefs.getString("currentUser", "unknown"));

			if (meta != null) {
				// Expects meta to hold a "currentUser" row; without one, user is null and getId
				// throws into the catch.
				final RowUsers user = ((RowUsers) meta.getChildRows().get("currentUser"));
				final String currentUser = user.getId() + " : " + user.getString("name");
				tvCurrentUser.setText(currentUser);

				// Clickable only for a named user whose metadata allows the user entry screen.
				if ("unknown".equalsIgnoreCase(user.getString("name")) ||
						!meta.isScreenAllowed("com.tms.client.loadmaster.general.EntryLMEUser")) {
					tvCurrentUser.setTextColor(Util.getTextColorSecondary(this));
				} else {
					tvCurrentUser.setFocusable(true);
					tvCurrentUser.setTextColor(Util.getTextColorLink(this));
					tvCurrentUser.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							new GetExtraInfoTask().execute(user.getId());
						}
					});
				}
			}
		}
		catch (Exception x)
		{
			Log.e (Util.getTag (getApplicationContext ()), "Unable to get application version details.");
		}
	}

	/**
	 * Loads one user's detail rows by id, keeping the parent activity's mProgressBar visible while
	 * the request runs.
	 */
	private class GetExtraInfoTask extends AsyncTask<String, Void, Void> {

		/**
		 * Written in doInBackground and read in onPostExecute; it stays null when the body is
		 * empty or the request or parsing fails.
		 */
		private List<RowUsers> mRowUsersList;

		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(String... strings) {
			HttpRequest request;
			try {
				// URL-encoding keeps characters such as spaces or slashes inside the single path
				// segment.
				String userId = URLEncoder.encode(strings[0], "UTF-8");
				request = TmsHttpRequest.get(getApplicationContext(), "/users/" + userId, null);
				if (!request.isBodyEmpty()) {
					UserParser parser = new UserParser(UserParser.USER_DETAIL);
					mRowUsersList = parser.parseDataSet(request.body());
				}
			} catch (Exception e) {
				Log.e(Util.getTag(getApplicationContext()), "Unable to parse results");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressBar.setVisibility(View.GONE);
			// Nothing opens when the fetch failed or returned no rows; only the first row is
			// passed on.
			if (mRowUsersList != null && !mRowUsersList.isEmpty()) {
				Intent resultIntent = new Intent();
				resultIntent.setClass(getApplicationContext(), UserActivity.class);
				resultIntent.putExtra("data", mRowUsersList.get(0));
				startActivity(resultIntent);
			}
		}
	}

	/**
	 * Formats a byte count to one decimal in binary (1024, KiB) or SI (1000, kB) units; e.g.
	 * 5,000,000 bytes with si false gives exp 2 and "4.8 MiB".
	 */
	private static String humanReadableByteCount(long bytes, boolean si) {
		int unit = si ? 1000 : 1024;
		if (bytes < unit) return bytes + " B";
		// exp is the largest power of unit not above bytes, and the prefix string covers exp 1
		// through 6.
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
		return String.format(Locale.getDefault(), "%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}

	/**
	 * Returns " - " plus the current company's name, or an empty string when there is no current
	 * company.
	 */
	private String getFormattedCompanyName(TableRow meta)
	{
		if (Util.getCurrentCompany(meta)!= null)
			return " - " + Util.getCurrentCompany(meta).getString("name");
		else
			return ("");
	}
}
