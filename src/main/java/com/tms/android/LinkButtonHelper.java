/*
 * Fills the link_button_area layout with server-defined link buttons, using two chained background
 * tasks. GetMetaDataTask fetches /metadata and keeps the first row of each nested level (current
 * user, driver, payee, drs payee) in fields, then always starts GetLinkButtonsTask. That task
 * fetches /links, removes earlier tagged buttons, sorts the links and fills $scope.key$
 * placeholders in each URL from the metadata, the current user or the current company. It inserts
 * one button per link before the spacer. Each button opens its URL, and Picasso loads icons
 * separately.
 */
package com.tms.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.github.kevinsawicki.http.HttpRequest;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.models.RowMetaData;
import com.tms.android.models.RowUsers;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.MobileLinkParser;
import com.tms.android.parsers.OneRingParser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkButtonHelper {

	private Activity mActivity;
	/**
	 * Captured once at construction, so ContextWrapper.CONTEXT must already be set; if it is null,
	 * loadLinkButtons does nothing.
	 */
	private Context mContext = ContextWrapper.CONTEXT;

	/**
	 * Metadata rows filled by GetMetaDataTask and read during placeholder substitution; any may
	 * stay null when a level is absent or the fetch fails.
	 */
	private List<TableRow> metaCurrentUsers;
	private List<TableRow> carrierPayees;
	private List<TableRow> carrierDrsPayees;
	private List<TableRow> metaDrivers;
	private List<TableRow> metaPayees;
	private List<TableRow> metaDrsPayees;
	/**
	 * Picasso keeps only a weak reference to a Target, so each pending icon target is held here
	 * until its callback removes it.
	 */
	private final List<Target> mIconTargets = new ArrayList<Target>();

	public LinkButtonHelper(Activity activity) {
		this.mActivity = activity;
	}

	public void loadLinkButtons() {
		if( mContext != null && mActivity != null )
			new GetMetaDataTask().execute();
	}

	/**
	 * Used as the insertion index so each new button lands just before the spacer; -1 when absent
	 * makes addView append at the end.
	 */
	private int findIndexOfSpacer() {
		LinearLayout vg = (LinearLayout) mActivity.findViewById(R.id.link_button_area);
		for (int i = 0; i < vg.getChildCount(); i++) {
			View childView = vg.getChildAt(i);
			if (childView.getId() == R.id.link_spacer_afterbuttons) return i;
		}
		return -1;
	}

	// used by asynctask to start weblink intent
	private void startWebActivity(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		mActivity.startActivity(i);
	}

	/**
	 * Orders by seq descending; wrapped in reverseOrder at the sort, the net order is ascending
	 * seq.
	 */
	private class MobileLinkComparator implements Comparator<TableRow> {

		@Override
		public int compare(TableRow mobileLink1, TableRow mobileLink2) {
			return Integer.compare(mobileLink2.getInt("seq"), mobileLink1.getInt("seq"));
		}
	}

	private class GetMetaDataTask extends AsyncTask<Void, Void, Boolean> {

        private Handler mUiHandler;
        List<TableRow> meta;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String response = TmsHttpRequest.getWithCaching(mContext, mUiHandler, "/metadata", null);
				OneRingParser parser = new OneRingParser();

				// Only a body starting with an XML declaration is parsed; anything else leaves the
				// metadata fields as they were.
				if(response != null && response.startsWith("<?xml")) {
					meta = (List<TableRow>) parser.parseDataSet(response, RowMetaData.class);

					if(meta != null) {
						// Each level descends through the first row only: a missing child list
						// stops the chain at null, while an empty list throws and is caught below.
						metaCurrentUsers = (List<TableRow>) meta.get(0).getChildRows().get("currentUser");
					}

					if(metaCurrentUsers != null) {
						metaDrivers = (List<TableRow>) metaCurrentUsers.get(0).getChildRows().get("driver");
					}

					if (metaDrivers != null) {
						metaPayees = (List<TableRow>) metaDrivers.get(0).getChildRows().get("payee");
					}

					if(metaPayees != null) {
						metaDrsPayees = (List<TableRow>) metaPayees.get(0).getChildRows().get("drsPayee");
					}
				} else {
					Log.e(Util.getTag(), "GetMetaDataTask: No XML returned!");
				}

			} catch(Exception e) {
				Log.e(Util.getTag(), "Unable to grab user info for advanced links from server", e);
			}
			// Returns true whatever happened, so link buttons are fetched even without metadata;
			// placeholders needing it then resolve to empty text.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean nothing) {
			new GetLinkButtonsTask().execute();
			Log.e(Util.getTag(), "GetMetaDataTask: XML returned!");
		}
	}

	private class GetLinkButtonsTask extends AsyncTask<Void, Void, List<TableRow>> {
		private HashMap<String, TableRow> mLinkMap;
		private Exception mException;

		@Override
		protected List<TableRow> doInBackground(Void... params) {
			mLinkMap = new HashMap<String, TableRow>();

			try {
				List<TableRow> mobileLinks;
				HttpRequest request = TmsHttpRequest.get(mContext,"/links", null);

				// An empty body yields null, which makes onPostExecute remove old buttons and hide
				// the spacer.
				if (!request.isBodyEmpty()) {
					MobileLinkParser mobileLinkParser = new MobileLinkParser(MobileLinkParser.MOBILELINK_LIST);
					mobileLinks = mobileLinkParser.parseDataSet(request.body());
				} else {
					Log.d(Util.getTag(), "GetLinkButtonsTask.doInBackground: no link buttons returned, hiding.");
					return null;
				}

				return mobileLinks;
			} catch (Exception e) {
				// The result is still null here, which onPostExecute treats the same as having no
				// links.
				mException = e;
				Log.e(Util.getTag(), "GetLinkButtonsTask: unable to load link buttons", e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<TableRow> mobileLinks) {

			LinearLayout vg = (LinearLayout) mActivity.findViewById(R.id.link_button_area);
			Button button;

			// Remove previously added link buttons (those carrying a tag).
			for(int i = vg.getChildCount() - 1; i >= 0; i--) {
				button = (Button) vg.getChildAt(i);

				if(button.getTag() != null && !button.getTag().toString().isEmpty()) {
					vg.removeView(button);
				}
			}

			// INVISIBLE keeps the spacer's room after the buttons; GONE collapses it when there is
			// nothing to show.
			if (mobileLinks != null && mobileLinks.size() != 0) {
				mActivity.findViewById(R.id.link_spacer_afterbuttons).setVisibility(View.INVISIBLE);
			} else {
				mActivity.findViewById(R.id.link_spacer_afterbuttons).setVisibility(View.GONE);
				return;
			}

			// Sort links according to the "seq" field.
			Collections.sort(mobileLinks, Collections.reverseOrder(new MobileLinkComparator()));

			for (final TableRow link : mobileLinks) {
				String url = link.getString("url");
				// Non-greedy, so each $...$ pair matches separately; the matcher scans the
				// original url while the replacements build a new string.
				Pattern pattern = Pattern.compile("\\$(.*?)\\$");

				Matcher matcher = pattern.matcher(url);

				while (matcher.find()) {
					String term = matcher.group();
					// The key is the text between the first dot and the closing dollar; e.g. term
					// $driver.code$ gives key code, and every occurrence of the term in the url is
					// replaced.
					String key = term.substring(term.indexOf(".") + 1, term.length() - 1);
					RowUsers currentUser = RowUsers.getCurrentUser();

					try {
						if (term.contains("$user" + ".")) {
							TableRow user = RowUsers.getCurrentUser();
							url = url.replace(term, user.getString(key));
						} else if (term.contains("$company" + ".")) {
							url = url.replace(term, ContextWrapper.CURRENT_COMPANY.getString(key));
						} else if (term.contains("$driver" + ".")) {
							url = url.replace(term, metaDrivers.get(0).get(key));
						} else if (term.contains("$payee" + ".")) {

							// The payee source depends on the user type: D takes the driver's
							// payee, R the current user's own payee, and other types leave the
							// term unreplaced.
							if(currentUser.getWebUserType().equals("D")) {

								if(metaPayees.get(0).containsKey(key))
									url = url.replace(term, metaPayees.get(0).get(key));
								else
									url = url.replace(term, "");

							} else if (currentUser.getWebUserType().equals("R")) {
								carrierPayees = (List<TableRow>) metaCurrentUsers.get(0).getChildRows().get("payee");

								if(carrierPayees.get(0).containsKey(key)) {
									url = url.replace(term, carrierPayees.get(0).get(key));
								} else {
									url = url.replace(term, "");
								}
							}

						} else if (term.contains("$drs_payee" + ".")) {

								if(currentUser.getWebUserType().equals("D")) {

									if(metaDrsPayees.get(0).containsKey(key))
										url = url.replace(term, metaDrsPayees.get(0).get(key));
									else
										url = url.replace(term, "");

								} else if (currentUser.getWebUserType().equals("R")) {
									carrierPayees = (List<TableRow>) metaCurrentUsers.get(0).getChildRows().get("payee");
									carrierDrsPayees = (List<TableRow>) carrierPayees.get(0).getChildRows().get("drsPayee");

									if(carrierDrsPayees.get(0).containsKey(key)) {
										url = url.replace(term, carrierDrsPayees.get(0).get(key));
									} else {
										url = url.replace(term, "");
									}
								}

						} else if (term.contains("$customer." )) {

							// Customer values come from the current-user metadata row.
							if(metaCurrentUsers.get(0).containsKey(key)) {
								url = url.replace(term, metaCurrentUsers.get(0).get(key));
							} else {
								url = url.replace(term, "");
							}

						}
					} catch (Exception e) {
						Log.e(Util.getTag(), "Failure to setup advanced targeting links", e);
						url = url.replace(term, "");
					}

				}

				// store the update url in link tablerow
				link.setString("url", url);

				// Keep hashmap of ID -> infoLink object of previously generated buttons so we can grab their URLs when they are clicked
				mLinkMap.put(link.getString("id"), (TableRow) link.clone());

				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				button = (Button) inflater.inflate(R.layout.link_button_menu, vg, false);
				button.setText(link.getString("caption"));
				button.setTag(link.getString("id"));
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The lookup goes through the view's tag, which holds the link id set
						// below.
						TableRow link = mLinkMap.get(view.getTag());
						if (link != null) {
							startWebActivity(link.getString("url"));
						}
					}
				});
				vg.addView(button, findIndexOfSpacer());

				// Load the link's icon into the button

				String id;

				try {
					// The id is URL-encoded for the icon path; if encoding fails the raw id is
					// used.
					id = URLEncoder.encode(link.getString("id"), "UTF-8");
				} catch (Exception e) {
					id = link.getString("id");
				}
				String path = "/links/" + id + "/icon";

				Log.d(Util.getTag(), "GetLinkButtonsTask: icon url=" + TmsHttpRequest.getBaseUrl(mContext) + path);
				Target iconTarget = new Target() {
					Button btn;

					@Override
					public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
						mIconTargets.remove(this);
						LinearLayout vg = (LinearLayout) mActivity.findViewById(R.id.link_button_area);
						// The button is found by tag when the icon arrives, so one removed by a
						// later run is not updated; a null result then shows a toast.
						btn = (Button) vg.findViewWithTag(link.getString("id"));

						if (bitmap != null) {
							// The icon is scaled to a fixed 100x100 pixels, then given the
							// display's density.
							BitmapDrawable mIcon = new BitmapDrawable(mContext.getResources(), Bitmap.createScaledBitmap(bitmap, 100, 100, false));

							mIcon.setTargetDensity(mContext.getResources().getDisplayMetrics());

							if (btn != null) {
								btn.setCompoundDrawablesWithIntrinsicBounds(mIcon, null, null, null);
								btn.setCompoundDrawables(mIcon, null, null, null);
							} else {
								Toast.makeText(mActivity, "Unable to set bitmap for button (was null)", Toast.LENGTH_SHORT).show();
							}
						} else {
							CharSequence btnText = "null";
							if (btn != null) {
								btnText = btn.getText();
							}
							Toast.makeText(mActivity, "Unable to load bitmap for button [" + btnText + "]", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onBitmapFailed(Exception e, Drawable errorDrawable) {
						mIconTargets.remove(this);
						LinearLayout vg = (LinearLayout) mActivity.findViewById(R.id.link_button_area);
						btn = (Button) vg.findViewWithTag(link.getString("id"));
						CharSequence btnText = "null";
						if (btn != null) {
							btnText = btn.getText();
						}
						Toast.makeText(mActivity, "FAILED to load bitmap for button [" + btnText + "]", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onPrepareLoad(Drawable placeHolderDrawable) {
					}
				};
				mIconTargets.add(iconTarget);
				// Each link's icon is a separate request to the base URL plus /links/{id}/icon.
				Picasso.get().load( TmsHttpRequest.getBaseUrl(mContext) + path ).into(iconTarget);
			}
		}
	}
}
