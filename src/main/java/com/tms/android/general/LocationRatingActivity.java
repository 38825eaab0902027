/*
 * Collects a driver's star rating of a stop's location and submits it to the web service. onCreate
 * takes the stop from the intent or fetches it by ID in TaskGetStopByID, then
 * finishLocationRatingSetup fills the header and starts GetRowLocationRatingObject. That task
 * loads a rating template; setupQuestions maps its questions into three fixed slots, and in update
 * mode setupRatingsForUpdate prefills them. On submit, getRatingData copies the widget values into
 * the shared rowLocationRating, SaveRowLocationRatingObject PUTs it, and doFinish closes the
 * screen. The tasks hand off through the activity's fields, so each step relies on an earlier one
 * having set mRowStop or rowLocationRating.
 */
package com.tms.android.general;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.drivers.LmeDriverActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.FirebaseUtil;
import com.tms.android.lib.Util;
import com.tms.android.models.RowLocationRating;
import com.tms.android.models.RowStop;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.OneRingParser;
import com.tms.android.views.YesNoToggle;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class LocationRatingActivity extends LmeDriverActivity {

	@BindView(R.id.locationRatingBarOverall)
	RatingBar mRateReview;

	@BindView(R.id.txtLocationRatingLoadNumber)
	TextView mLoadNumber;

	@BindView(R.id.txtLocationRatingLocation)
	TextView mLocationAddress;

	@BindView(R.id.txtLocationRatingLocation2)
	TextView mLocationAddressTwo;

	@BindView(R.id.locationRatingQ4isYes)
	YesNoToggle mRecommendYes;

	@BindView(R.id.locationRatingQ4isNo)
	YesNoToggle mRecommendNo;

	@BindView(R.id.locationRatingComments)
	TextView mComments;

	@BindView(R.id.btnLocationRatingSubmit)
	Button mBtnSubmit;

	@BindView(R.id.linearLayoutQ1)
	LinearLayout mLinearLayoutQ1;

	@BindView(R.id.txtLocationRatingQ1)
	TextView mQuestionOneText;

	@BindView(R.id.locationRatingBarQ1)
	RatingBar mQuestionOneRating;

	@BindView(R.id.linearLayoutQ2)
	LinearLayout mLinearLayoutQ2;

	@BindView(R.id.txtLocationRatingQ2)
	TextView mQuestionTwoText;

	@BindView(R.id.locationRatingBarQ2)
	RatingBar mQuestionTwoRating;

	@BindView(R.id.linearLayoutQ3)
	LinearLayout mLinearLayoutQ3;

	@BindView(R.id.txtLocationRatingQ3)
	TextView mQuestionThreeText;

	@BindView(R.id.locationRatingBarQ3)
	RatingBar mQuestionThreeRating;

	@BindView(R.id.questionProgressBar)
	ProgressBar mQuestionProgressBar;

	@BindView(R.id.linearLayoutBody)
	LinearLayout mLinearLayoutBody;

	/**
	 * Passed as the third argument of the base class's setContentView overload in onCreate.
	 */
	private final String functionalArea = "D";

	/**
	 * The stop being rated, set in onCreate from the "stop" extra or by TaskGetStopByID. Its order
	 * ID and address fill the header, and its location ID is used in both the load and the save.
	 */
	RowStop mRowStop;

	/**
	 * Rating template loaded by GetRowLocationRatingObject. getRatingData writes the user's
	 * answers into it and SaveRowLocationRatingObject sends it, so it is both the source of the
	 * questions and the payload.
	 */
	RowLocationRating rowLocationRating;

	/**
	 * Question rows whose "sequence" is 1, 2 or 3. A slot stays null when no such question exists,
	 * which hides that slot and skips it on prefill and on submit.
	 */
	TableRow tempRowLocationRatingQuestionOne;

	TableRow tempRowLocationRatingQuestionTwo;

	TableRow tempRowLocationRatingQuestionThree;

	List<TableRow> tempRowLocationRatingQuestionsList;

	private FirebaseUtil fireUtil;
	/**
	 * Read from the "update" extra. True switches the analytics event, relabels the button to
	 * Save, prefills the widgets from the loaded rating and closes without setting a result.
	 */
	private boolean isUpdate = false;

	/**
	 * Passed to setResult as the result code in doFinish.
	 */
	private static final int REQUEST_LOCATION_REVIEW = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Setup Layout
		setContentView(R.layout.activity_location_rating, false, functionalArea);

		// Inject Butterknife
		ButterKnife.bind(this);

		fireUtil = new FirebaseUtil(this);

		isUpdate = getIntent().getBooleanExtra("update", false);

		if (isUpdate) {
			fireUtil.fireEvent("LocationRatingUpdateButton");
		} else {
			fireUtil.fireEvent("LocationRatingReviewButton");
		}

		if (getIntent().hasExtra("stop")) {
			// The extra is cast straight to RowStop, so callers must put a RowStop under "stop".
			mRowStop = (RowStop) Objects.requireNonNull(getIntent().getExtras()).get("stop");
		}

		// Fetch the stop by its ID when it wasn't passed in directly
		if (mRowStop == null && getIntent().hasExtra("stopID")) new TaskGetStopByID(getIntent().getStringExtra("stopID")).execute();
		else finishLocationRatingSetup();
	}

	/**
	 * Runs once mRowStop is available, either directly from onCreate or from TaskGetStopByID's
	 * onPostExecute. The question load needs mRowStop's location ID.
	 */
	private void finishLocationRatingSetup() {
		// Toggle buttons
		mRecommendYes.addCompanionToggle(mRecommendNo);
		// Each toggle is registered as the other's companion, in both directions, so the pair can
		// act as one yes/no choice.
		mRecommendNo.addCompanionToggle(mRecommendYes);

		// Set data from Intent payload for up-front display
		setupDisplay();

		new GetRowLocationRatingObject().execute();
	}

	/**
	 * Fills only the header; the questions and ratings are filled after the template arrives.
	 */
	public void setupDisplay() {
		if (isUpdate) mBtnSubmit.setText("Save");

		mLoadNumber.setText(mRowStop.getOrderId());
		mLocationAddress.setText(mRowStop.getAddr1());
		mLocationAddressTwo.setText(mRowStop.getCityStateZip());


	}

	/**
	 * Called from GetRowLocationRatingObject.onPostExecute after rowLocationRating is set. Each
	 * question row's "sequence" picks its slot. For sequences 2 and 5, slot two gets the first
	 * row, 5 matches no case and is dropped, and slots one and three are hidden. A repeated
	 * sequence keeps the later row.
	 */
	public void setupQuestions() {

		tempRowLocationRatingQuestionsList = rowLocationRating.getLocationRatingQuestions();

		// With no questions all three slots are hidden and the slot fields are left unset.
		if (tempRowLocationRatingQuestionsList == null || tempRowLocationRatingQuestionsList.isEmpty()) {
			mLinearLayoutQ1.setVisibility(View.GONE);
			mLinearLayoutQ2.setVisibility(View.GONE);
			mLinearLayoutQ3.setVisibility(View.GONE);
		} else {

			for (int i = 0; i < tempRowLocationRatingQuestionsList.size(); i++) {
				int sequence = tempRowLocationRatingQuestionsList.get(i).getInt("sequence");

				switch (sequence) {
					case 1:
						tempRowLocationRatingQuestionOne = tempRowLocationRatingQuestionsList.get(i);
						break;
					case 2:
						tempRowLocationRatingQuestionTwo = tempRowLocationRatingQuestionsList.get(i);
						break;
					case 3:
						tempRowLocationRatingQuestionThree = tempRowLocationRatingQuestionsList.get(i);
						break;
				}
			}


			if (tempRowLocationRatingQuestionOne != null) {
				mQuestionOneText.setText(tempRowLocationRatingQuestionOne.get("question"));
			} else {
				mLinearLayoutQ1.setVisibility(View.GONE);
			}

			if (tempRowLocationRatingQuestionTwo != null) {
				mQuestionTwoText.setText(tempRowLocationRatingQuestionTwo.get("question"));
			} else {
				mLinearLayoutQ2.setVisibility(View.GONE);
			}

			if (tempRowLocationRatingQuestionThree != null) {
				mQuestionThreeText.setText(tempRowLocationRatingQuestionThree.get("question"));
			} else {
				mLinearLayoutQ3.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Must run after setupQuestions, because the per-question answers are read from the slot
	 * fields it fills. The overall rating is applied unconditionally.
	 */
	public void setupRatingsForUpdate() {

		mRateReview.setRating(rowLocationRating.getOverallRating());

       	// Recommended is set only when the key is present, so an absent value leaves both toggles
       	// unchecked.
       	if (rowLocationRating.containsKey("recommended")) {
       		if (rowLocationRating.isRecommended()) {
       			mRecommendYes.setChecked(true);
			} else {
				mRecommendNo.setChecked(true);
			}
		}

		if (rowLocationRating.containsKey("comments") && !rowLocationRating.getComments().isEmpty()) {
       		mComments.setText(rowLocationRating.getComments());
		}

       	if (tempRowLocationRatingQuestionOne != null
				&& tempRowLocationRatingQuestionOne.containsChildRow("locationRatingAnswer")) {
       		List<TableRow> qOneAnswersList = (List<TableRow>) tempRowLocationRatingQuestionOne.getChildRows().get("locationRatingAnswer");

       		if (qOneAnswersList != null && !qOneAnswersList.isEmpty()) {
       			if (qOneAnswersList.get(0).containsKey("answer")) {
       				// Only the first answer row is used. Stored text such as "4" becomes 4.0 stars
       				// through Float.parseFloat.
       				mQuestionOneRating.setRating(Float.parseFloat(qOneAnswersList.get(0).get("answer")));
				}
			}
		}

		// Each slot's answers are read from the question row placed in that slot.
		if (tempRowLocationRatingQuestionTwo != null
				&& tempRowLocationRatingQuestionTwo.containsChildRow("locationRatingAnswer")) {
			List<TableRow> qTwoAnswersList = (List<TableRow>) tempRowLocationRatingQuestionTwo.getChildRows().get("locationRatingAnswer");

			if (qTwoAnswersList != null && !qTwoAnswersList.isEmpty()) {
				if (qTwoAnswersList.get(0).containsKey("answer")) {
					mQuestionTwoRating.setRating(Float.parseFloat(qTwoAnswersList.get(0).get("answer")));
				}
			}
		}

		if (tempRowLocationRatingQuestionThree != null
				&& tempRowLocationRatingQuestionThree.containsChildRow("locationRatingAnswer")) {
			List<TableRow> qThreeAnswersList = (List<TableRow>) tempRowLocationRatingQuestionThree.getChildRows().get("locationRatingAnswer");

			if (qThreeAnswersList != null && !qThreeAnswersList.isEmpty()) {
				if (qThreeAnswersList.get(0).containsKey("answer")) {
					mQuestionThreeRating.setRating(Float.parseFloat(qThreeAnswersList.get(0).get("answer")));
				}
			}
		}


	}

	/**
	 * Copies the widgets into rowLocationRating, but returns false and changes nothing when no
	 * overall star is given. Ratings are rounded with Math.round, so 3.5 stars is stored as 4.
	 */
	public Boolean getRatingData() {
		boolean isComplete = false;

		if (mRateReview.getRating() > 0.0) {
			rowLocationRating.setOverallRating(Math.round(mRateReview.getRating()));

			rowLocationRating.setLocationId(mRowStop.getLocationId());

			// If neither toggle is checked, the recommended value already in the row is kept.
			if (mRecommendYes.isChecked()) {
				rowLocationRating.setRecommended(true);
			} else if (mRecommendNo.isChecked()) {
				rowLocationRating.setRecommended(false);
			}

			// Blank comments are skipped, so a comment already in the row is not cleared.
			if (!Util.isEmptyString(mComments.getText().toString())) {
				rowLocationRating.setComments(mComments.getText().toString());
			}

			// Questions left at 0 stars are not written, so their loaded answer stays. The value
			// goes into the first "locationRatingAnswer" child of the question shown in that
			// slot.
			if (tempRowLocationRatingQuestionOne != null
					&& mQuestionOneRating.getRating() > 0.0) {
				tempRowLocationRatingQuestionOne.getChild("locationRatingAnswer", 0).setInt("answer", Math.round(mQuestionOneRating.getRating()));
			}

			if (tempRowLocationRatingQuestionTwo != null
					&& mQuestionTwoRating.getRating() > 0.0) {
				tempRowLocationRatingQuestionTwo.getChild("locationRatingAnswer", 0).setInt("answer", Math.round(mQuestionTwoRating.getRating()));
			}

			if (tempRowLocationRatingQuestionThree != null
					&& mQuestionThreeRating.getRating() > 0.0) {
				tempRowLocationRatingQuestionThree.getChild("locationRatingAnswer", 0).setInt("answer", Math.round(mQuestionThreeRating.getRating()));
			}

			isComplete = true;

		}

		return isComplete;
	}

	@OnClick(R.id.btnLocationRatingSubmit)
	public void btnLocationRatingSubmit() {
		// Validation and the copy into rowLocationRating happen in one call; only a filled row is
		// saved.
		if (getRatingData()) {
			new SaveRowLocationRatingObject().execute();
		} else {
			Toast.makeText(this, "Please give this location an overall star rating.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * For a new review, the caller receives result code 3 and a "reviewDate" extra holding today's
	 * date in prose format. An update closes without setting a result.
	 */
	private void doFinish() {

		if (!isUpdate) {
			Intent result = new Intent();
			Bundle e = new Bundle();
			String currentDateString = DataFormatter.DATE_PROSE_FORMATTER.format(new Date());
			e.putString("reviewDate", currentDateString);
			result.putExtras(e);
			setResult(REQUEST_LOCATION_REVIEW, result);
			finish();
		} else {
			finish();
		}

	}

	/**
	 * Fetches the stop from /stops/{id} when only its ID was passed, then resumes setup on the UI
	 * thread.
	 */
	private class TaskGetStopByID extends AsyncTask<Void, Void, RowStop> {

		String mStopID;

		/**
		 * @param id String ID of the Stop we're looking for
		 */
		TaskGetStopByID(String id) {
			this.mStopID = id;
		}

		@Override
		protected void onPreExecute() {
			// mProgressBar comes from the base activity and is checked for null before use.
			if (mProgressBar != null) mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected RowStop doInBackground(Void... arg0) {
			List<RowStop> stopList = null;

			try {
				HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/stops/" + this.mStopID, null);

				int httpCode = request.code();
				String httpMessage = request.message();

				String xml = request.body();

				// A status of 400 or above is turned into an exception, so it reaches the same
				// log-and-return-null path as network errors.
				if (httpCode >= 400) throw new Exception("HTTP " + httpCode + ": " + httpMessage);

				// A 204 or blank body counts as a failure rather than an empty result.
				if (request.isBodyEmpty() || httpCode == HttpURLConnection.HTTP_NO_CONTENT || xml == null || xml.isEmpty()) {
					throw new Exception("Empty body returned from web service (HTTP 204)");
				}

				// Parse the results
				stopList = (List<RowStop>) new OneRingParser().parseDataSet(xml, RowStop.class);

			} catch (Exception e) {
				Log.e(Util.getTag(), "TaskGetStopByID: Unable to retrieve Stop details for ID [" + this.mStopID + "]",
						e);
			}

			// Only the first parsed stop is used; a failure or an empty list yields null.
			return stopList == null || stopList.isEmpty() ? null : stopList.get(0);
		}

		@Override
		protected void onPostExecute(RowStop rowStop) {
			if (mProgressBar != null) mProgressBar.setVisibility(View.GONE);

			// Did we get back a row?
			if (rowStop != null) {
				mRowStop = rowStop;

				finishLocationRatingSetup();
			} else {
				// The dialog's button closes the activity, since nothing can be shown without a
				// stop.
				Util.showDialogError(LocationRatingActivity.this, "Unable to retrieve location information. Aborting.", (dialog, which) -> finish());
			}
		}

	}

	/**
	 * Loads the blank rating template for the stop's location from
	 * /locationRatings/{locationId}/new. The form body stays hidden behind a spinner until the
	 * template arrives.
	 */
	private class GetRowLocationRatingObject extends AsyncTask<Void, Void, Boolean> {

		private Handler mUiHandler;

		@Override
		protected void onPreExecute() {
			mLinearLayoutBody.setVisibility(View.GONE);
			mQuestionProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			boolean success = false;

			try {
				String xml = TmsHttpRequest.getWithCaching(LocationRatingActivity.this, mUiHandler, "/locationRatings/" + mRowStop.getLocationId() + "/new", null);

				OneRingParser oneRingParser = new OneRingParser();

				// Only a response beginning with an XML declaration is parsed; anything else is
				// logged and treated as a failure.
				if (xml != null && xml.startsWith("<?xml")) {

					List<?> rowSet = oneRingParser.parseDataSet(xml, RowLocationRating.class);

					if (rowSet != null && !rowSet.isEmpty()) rowLocationRating = (RowLocationRating) rowSet.get(0);

					// success is true even when no row was parsed, so onPostExecute also checks
					// rowLocationRating for null.
					success = true;

				} else {
					Log.e(Util.getTag(), "GetRowLocationRatingObject : XML is NULL");
				}
			} catch (Exception e) {
				// Catch-all
				Log.e(Util.getTag(), "GetRowLocationRatingObject : HttpRequest Failed", e);
			}

			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// On success the body is shown before the questions are set up. On failure the error
			// dialog's button finishes the activity.
			if (result && rowLocationRating != null) {
				Log.d(Util.getTag(), "GetRowLocationRatingObject : Task onPostExecute Success");
				mQuestionProgressBar.setVisibility(View.GONE);
				mLinearLayoutBody.setVisibility(View.VISIBLE);
				setupQuestions();

				if (isUpdate) {
					setupRatingsForUpdate();
				}

			} else {
				Log.d(Util.getTag(), "GetRowLocationRatingObject : Task onPostExecute Not Successful, Showing showDialogError for Dismissal");
				Util.showDialogError(LocationRatingActivity.this, "Unable to load review data.", (dialog, which) -> finish());
			}

		}

	}

	/**
	 * Sends rowLocationRating, including its child question and answer rows, to
	 * /locationRatings/create with PUT.
	 */
	private class SaveRowLocationRatingObject extends AsyncTask<Void, Void, Boolean> {

		private Handler mUiHandler;

		@Override
		protected void onPreExecute() {  }

		@Override
		protected Boolean doInBackground(Void... params) {
			HttpRequest request;

			boolean success = false;

			try {
				request = TmsHttpRequest.put(LocationRatingActivity.this, "/locationRatings/create", rowLocationRating.getUpdateXml_handlesChildren());

				// Only HTTP 200 counts as saved. Any other status, including other 2xx codes, is
				// reported as a failure.
				if (request.code() == HttpURLConnection.HTTP_OK) {
					success = true;
				}

			} catch (Exception e) { // Catch All
				Log.e(Util.getTag(), "SaveRowLocationRatingObject : HttpRequest Failed ", e);
				success = false;
			}

			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (result) {
				fireUtil.fireEvent("LocationRatingSuccess");
				Log.d(Util.getTag(), "SaveRowLocationRatingObject : Task onPostExecute Success");
				Toast.makeText(LocationRatingActivity.this, "Review Saved.", Toast.LENGTH_LONG).show();
				doFinish();
			} else {
				fireUtil.fireEvent("LocationRatingError");
				Log.d(Util.getTag(), "SaveRowLocationRatingObject : Task onPostExecute Not Successful");
				// Unlike the load failure, this dialog has no finish callback, so the user stays
				// on the form and can submit again.
				Util.showDialogError(LocationRatingActivity.this, "Unable to save review. Please try again.");
			}

		}

	}

}
