/*
 * Shows the full rating report for the first location of a stop passed in the "stop" extra. It
 * displays overall and per-question averages and the percentage of drivers who recommend the
 * location. A review header is chosen from the driver's visit and rating flags and the stop's
 * cleared state: it shows either a "review" button or an "update your review" button, or hides
 * itself. Both buttons open LocationRatingActivity with the same stop, and onActivityResult
 * switches the header to the reviewed state when data comes back.
 */
package com.tms.android.drivers

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.TextView
import com.tms.android.R
import com.tms.android.general.LmeActivity
import com.tms.android.general.LocationRatingActivity
import com.tms.android.lib.DataFormatter
import com.tms.android.lib.Util
import com.tms.android.lib.Util_K
import com.tms.android.models.RowStop
import com.tms.android.models.TableRow
import java.io.Serializable

class LocationRatingFullReportActivity : LmeActivity() {
    companion object {
        /**
         * Used as the request code for the update launch and compared with the result code in
         * onActivityResult.
         */
        private const val REQUEST_LOCATION_REVIEW = 3
    }

    /**
     * Read from the intent once in onCreate and passed back out unchanged to
     * LocationRatingActivity.
     */
    private var mRowStop: RowStop? = null
    private var mRowLocation: TableRow? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_location_rating_full_report, false, "D")

        // A missing extra or an empty location list leaves both fields null.
        mRowStop = intent?.extras?.getSerializable("stop") as RowStop?
        mRowLocation = mRowStop?.locationList?.firstOrNull()

        // When there is no location, nothing is filled in and neither button gets a listener, so
        // the layout shows its defaults.
        mRowLocation?.let {
            val locationId = it.getString("id")
            val locationName = it.getString("name")
            val cityName = it["city_name"]
            val state = it.getString("state")
            val zipCode = it["zip_code"]
            // These double-underscore fields are read from the location row as attached values,
            // not from the location's own columns.
            val averageRating = it.getFloat("__averageRating")
            val averageQuestion1Rating = it.getFloat("__averageQuestion1Rating")
            val averageQuestion2Rating = it.getFloat("__averageQuestion2Rating")
            val averageQuestion3Rating = it.getFloat("__averageQuestion3Rating")
            val displayQuestion1 = it.getString("__displayQuestion1")
            val displayQuestion2 = it.getString("__displayQuestion2")
            val displayQuestion3 = it.getString("__displayQuestion3")
            val percentageRecommended = it.getFloat("__percentageRecommended")

            findViewById<TextView>(R.id.textLocationDescr).text = "$locationId - $locationName"
            findViewById<TextView>(R.id.textLocationCSZ).text = Util.getCityStateZipString(cityName, state, zipCode)

            // The label shows the rounded value, while the rating bar gets the unrounded average.
            findViewById<TextView>(R.id.textRatingOverallValue).text = Util_K().roundToOneDecimalPlace(averageRating).toString()
            findViewById<RatingBar>(R.id.ratingBarOverallValue).rating = averageRating

            // Show Question 1
            if (displayQuestion1.isNotEmpty()) {
                findViewById<TextView>(R.id.captionQuestion1).text = displayQuestion1
                findViewById<RatingBar>(R.id.ratingQuestion1).rating = averageQuestion1Rating
            } else {
                // An empty caption hides both the caption and its bar, so an unused question takes
                // no space.
                findViewById<TextView>(R.id.captionQuestion1).visibility = View.GONE
                findViewById<RatingBar>(R.id.ratingQuestion1).visibility = View.GONE
            }

            // Show Question 2
            if (displayQuestion2.isNotEmpty()) {
                findViewById<TextView>(R.id.captionQuestion2).text = displayQuestion2
                findViewById<RatingBar>(R.id.ratingQuestion2).rating = averageQuestion2Rating
            } else {
                findViewById<TextView>(R.id.captionQuestion2).visibility = View.GONE
                findViewById<RatingBar>(R.id.ratingQuestion2).visibility = View.GONE
            }

            // Show Question 3
            if (displayQuestion3.isNotEmpty()) {
                findViewById<TextView>(R.id.captionQuestion3).text = displayQuestion3
                findViewById<RatingBar>(R.id.ratingQuestion3).rating = averageQuestion3Rating
            } else {
                findViewById<TextView>(R.id.captionQuestion3).visibility = View.GONE
                findViewById<RatingBar>(R.id.ratingQuestion3).visibility = View.GONE
            }

            // Show "Recommended to other Drivers" section
            findViewById<View>(R.id.percentRecommend).apply {
                // toInt truncates, so 87.9 is shown as 87 and the ring is set to 87 as well.
                val value = percentageRecommended.toInt()
                findViewById<TextView>(R.id.percentValue).text = value.toString()
                findViewById<ProgressBar>(R.id.percentRing).progress = value
            }

            findViewById<Button>(R.id.mBtnRateReview).setOnClickListener { btnRateReview() }
            findViewById<Button>(R.id.mBtnUpdateRateReview).setOnClickListener { btnUpdateYourReview() }

            // Runs last, after the listeners are attached, because it decides which of the two
            // buttons is visible.
            setupReviewButtonForDisplay(it)
        }
    }

    private fun toggleReviewButtons(showUpdateButton: Boolean) {
        if (showUpdateButton) {
            findViewById<Button>(R.id.mBtnRateReview).visibility = View.GONE
            findViewById<Button>(R.id.mBtnUpdateRateReview).visibility = View.VISIBLE
        } else {
            findViewById<Button>(R.id.mBtnRateReview).visibility = View.VISIBLE
            findViewById<Button>(R.id.mBtnUpdateRateReview).visibility = View.GONE
        }
    }

    private fun setupReviewButtonForDisplay(rowLocation: TableRow) {
        // A missing flag counts as not visited.
        val driverHasVisited = rowLocation.getBoolean("__driverHasVisited", false)

        if (driverHasVisited) {
            // Check if the driver has reviewed the location in the past
            val driverLastRatedDate = rowLocation["__driverLastRatedDate"]
            // The raw value is tested for null; any non-null value, even one that fails to parse
            // below, counts as an earlier review.
            if (driverLastRatedDate != null) {
                // User has reviewed in the past.
                // Show "Update your review" button.
                toggleReviewButtons(true)

                val reviewDate = rowLocation.getDateAsString("__driverLastRatedDate")
                val date = DataFormatter().dateFromDateTimeString(reviewDate)
                // When parsing fails the button still switches to update, and the date text reads
                // "(date unavailable)".
                val reviewDateFormatted = if (date != null) DataFormatter.DATE_PROSE_FORMATTER.format(date) else "(date unavailable)"
                findViewById<Button>(R.id.mBtnUpdateRateReview).text = getString(R.string.update_your_review)
                findViewById<TextView>(R.id.mTxtRatingSubtext).text = "You reviewed this location on $reviewDateFormatted"
            } else {
                // User hasn't reviewed in the past.
                // Show "Review this location" button.
                toggleReviewButtons(false)

                findViewById<Button>(R.id.mBtnRateReview).text = getString(R.string.review_this_location)
                findViewById<TextView>(R.id.mTxtRatingSubtext).text = getString(R.string.review_this_location_subtext)
            }
        } else if (mRowStop?.isCleared() == true) {
            // User hasn't reviewed in the past.
            // Show "Review this location" button.
            toggleReviewButtons(false)

            findViewById<Button>(R.id.mBtnRateReview).text = getString(R.string.review_this_location)
            findViewById<TextView>(R.id.mTxtRatingSubtext).text = getString(R.string.review_this_location_subtext)
        } else {
            // The driver has not visited and the stop is not cleared, so the whole review header
            // is hidden.
            findViewById<LinearLayout>(R.id.mLayoutRatingHeader).visibility = View.GONE
        }
    }

    private fun btnRateReview() {
        val intent = Intent(this, LocationRatingActivity::class.java).apply {
            putExtra("stop", mRowStop as Serializable?)
            putExtra("update", false)
        }
        // Request code 0, unlike the update path, which passes REQUEST_LOCATION_REVIEW.
        startActivityForResult(intent, 0)
    }

    private fun btnUpdateYourReview() {
        val intent = Intent(this, LocationRatingActivity::class.java).apply {
            putExtra("stop", mRowStop as Serializable?)
            putExtra("update", true)
        }
        // The "update" extra set to true tells the rating screen this is a revision of an existing
        // review.
        startActivityForResult(intent, REQUEST_LOCATION_REVIEW)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Set any changes from the Ratings activity.
        if (resultCode == REQUEST_LOCATION_REVIEW) {
            // The check is on the result code the rating screen returns, not on which button
            // launched it, so a review from either button refreshes the header when extras come
            // back.
            if (data?.extras != null) {
                // The driver has reviewed the location this session, update the review section.
                toggleReviewButtons(true)
                // Shown exactly as returned, without the parsing and DATE_PROSE_FORMATTER step
                // used at startup.
                val reviewDate = data.extras?.getString("reviewDate")
                findViewById<TextView>(R.id.mTxtRatingSubtext).text = "You reviewed this location on $reviewDate"
            }
        }
    }
}
