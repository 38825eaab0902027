package com.tms.android.lib

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView

import com.tms.android.R
import com.tms.android.drivers.LocationRatingFullReportActivity
import com.tms.android.drivers.NextStopFragment
import com.tms.android.general.LocationRatingActivity
import com.tms.android.models.RowStop

import java.util.Date

/**
 * Makes decisions and sets up location rating & review data for a stop
 *
 * @param activity  the activity that launches the rating screens
 * @param context   standard application [Context]
 * @param mRowStop  the clicked-on [RowStop], needed to populate the rate view with data
 */
class LocationRatingsSetup
/**
 * Class Constructor
 *
 * @param activity                  the activity that launches the rating screens
 * @param context                   standard application [Context]
 * @param mRowStop                  the clicked-on [RowStop]
 * @param layoutReviewPromptHeader  the linear layout container for location rating & review
 * @param buttonPromptNew           the "Review This Location" button
 * @param buttonPromptUpdate        the "Update Your Review" button
 * @param textPromptHeaderSubText   the subtext that appears in the review prompt
 * @param layoutOverallRatingBar    Container for the overall ratings information, including ratings bar
 * @param overallRatingBar          The rating bar itself
 * @param textOverallRatingScore    The float value rendered with the overall rating bar
 * @param textOverallTotalReviews   The text describing how many reviews were given to the location
 * @param textViewOverallHeader     The header of the overall ratings view
 */
(
   /**
    * The activity that launches the rating screens
    */
   val activity: Activity,
   /**
    * standard application [Context]
    */
   val context: Context,
   /**
    * The clicked-on [RowStop]
    */
   val mRowStop: RowStop,
   /**
    * The layout container for the review prompt
    */
   val layoutReviewPromptHeader: LinearLayout,
   /**
    * The [Button] that launches the review screen
    */
   val buttonPromptNew: Button,
   /**
    * The [Button] that launches the review screen to allow the user to update their rating
    */
   val buttonPromptUpdate: Button,
   /**
    * The subtext textview inside the review prompt
    */
   val textPromptHeaderSubText: TextView,
   /**
    * The linear layout container for the location overall ratings view
    */
   val layoutOverallRatingBar: LinearLayout,
   /**
    * The overall ratings view
    */
   val overallRatingBar: RatingBar,
   /**
    * The text view for the location float rating value (inside the ratings view)
    */
   val textOverallRatingScore: TextView,
   /**
    * The text view for the location ratings bar that describes how many reviews the location has
    */
   val textOverallTotalReviews: TextView,
   /**
    * The ratings bar header
    */
   val textViewOverallHeader: TextView
) {

   /**
    * setupLocationReviewLayouts
    * Prepares the layouts for any changes that need to be made, based on the incoming [RowStop] data
    */
   fun setupLocationReviewLayouts() {

      // check the service row to see if the current user's company has location ratings active
      if (checkForLocationReviewPermissions()) {

         // get the location list and make sure it's not null before continuing
         val locationList = mRowStop.locationList

         // Only the first entry in locationList is used. If the list is null or empty, or the stop
         // has no location id, all rating UI is hidden.
         if (locationList != null && locationList.size > 0 && mRowStop.getLocationId() != null) {

            val location = locationList[0]

            // The same key is read twice. The Int drives the comparisons below and the String is
            // inserted as-is into the review count text.
            val reviewCount = location.getInt("__numberOfRatings")
            val numberReviews = location.getString("__numberOfRatings")
            // If no average is present, the bar and score show 0.0. They are only shown when
            // reviewCount is above zero.
            val averageRating = location.getFloat("__averageRating", 0.0f)

            // check whether ratings are disabled for this location
            val isRatingDisabled = location.getBoolean("disable_loc_rating", false)

            // Only show the ratings UI if the current user is a driver AND the location rating is not disabled
            if (isRatingDisabled || !currentUserIsDriver()) {

               // hide ratings, return, and don't bother with any more processing

               hideAllLocationRatings()

               // Returning here skips the click listener setup, so this call gives neither button
               // a listener.
               return
            }

            // Both buttons get listeners before the code decides which one is visible.
            // toggleReviewButtons then chooses the visible one.
            buttonPromptNew.setOnClickListener { btnRateReview() }

            buttonPromptUpdate.setOnClickListener { btnUpdateYourReview() }

            // Visited with a last-rated date shows Update. Visited without one, or not visited but
            // cleared, shows New. Otherwise the prompt is hidden. This method only ever sets the
            // prompt header to GONE and never to VISIBLE.
            if (location.getBoolean("__driverHasVisited", false)) {

               if (location.get("__driverLastRatedDate") != null) {

                  val lastRatingDate: Date?

                  // the user has visited and has reviewed their visit, set up the button for the user to update the review

                  toggleReviewButtons(true)

                  val dateString = location.getDateAsString("__driverLastRatedDate")

                  // If the date string cannot be parsed, lastRatingDate is null and the subtext
                  // reads "(date unavailable)".
                  lastRatingDate = DataFormatter().dateFromDateTimeString(dateString)

                  buttonPromptUpdate.text = context.getString(R.string.update_your_review)

                  val subText = "You reviewed this location on " + if (lastRatingDate != null)
                     DataFormatter.DATE_PROSE_FORMATTER.format(lastRatingDate)
                  else
                     "(date unavailable)"

                  textPromptHeaderSubText.text = subText

               } else {

                  // the user has visited but has not reviewed their visit, allow them to create one

                  toggleReviewButtons(false)

                  buttonPromptNew.text = context.getString(R.string.review_this_location)

                  textPromptHeaderSubText.text = context.getString(R.string.review_this_location_subtext)
               }

            } else if (mRowStop.isCleared()) {

               // the user has not visited, but has cleared the stop, allow them to create a review

               toggleReviewButtons(false)

               buttonPromptNew.text = context.getString(R.string.review_this_location)

               textPromptHeaderSubText.text = context.getString(R.string.review_this_location_subtext)

            } else {

               // the user has not visited the stop and has not completed it, do not give permission to review

               hideLocationRatingButtons()
            }

            // review prompt configured, now configure the ratings bar if applicable

            if (reviewCount <= 0) {

               hideLocationOverallRatings()

            } else {

               // Configure the overall location rating bar

               layoutOverallRatingBar.visibility = View.VISIBLE

               // set the float value for the big rating bar
               overallRatingBar.rating = averageRating

               // The bar gets the raw average. The text next to it shows the value returned by
               // roundToOneDecimalPlace.
               val ratingOneDec: Float = Util_K().roundToOneDecimalPlace(averageRating)
               // set the float value represented next to the big ratings bar (1 decimal place)
               textOverallRatingScore.text = ratingOneDec.toString()

               // Only a count of exactly 1 uses the singular. For example, 1 gives "(1 Review)"
               // and 5 gives "(5 Reviews)". Zero never reaches this point.
               if (reviewCount == 1) {
                  val numRevText = "($numberReviews Review)"
                  textOverallTotalReviews.text = numRevText
               } else {
                  val numRevText = "($numberReviews Reviews)"
                  textOverallTotalReviews.text = numRevText
               }

               // allow the user to tap on the overall location center to view more info
               layoutOverallRatingBar.setOnClickListener {
                  val intent = Intent(context, LocationRatingFullReportActivity::class.java)

                  // The same "stop" extra is used for both rating screens.
                  intent.putExtra("stop", mRowStop)

                  context.startActivity(intent)
               }
            }
         } else {
            hideAllLocationRatings()
         }
      } else {
         hideAllLocationRatings()
      }
   }

   /**
    * checkForLocationReviewPermissions
    * Checks to see if this current user's company has location ratings feature turned on
    *
    * @return true if enabled
    */
   private fun checkForLocationReviewPermissions(): Boolean {

      // get current company from metadata
      val metaData = ContextWrapper.getMeta(context, false)

      // check for location rating permissions

      var hasLocationReviewPermissions = false

      if (metaData != null) {
         // All four checks must pass. A missing service row, a missing key or a false value leaves
         // ratings off. Null metadata also yields false.
         if (metaData.containsChildRow("service") &&
                 metaData.serviceRow != null &&
                 metaData.serviceRow?.containsKey("enable_location_rating") == true &&
                 metaData.serviceRow?.getBoolean("enable_location_rating", false) == true) {
            hasLocationReviewPermissions = true
         }
      }

      return hasLocationReviewPermissions
   }

   // apply to helper prompt that has 'New' and 'Update' buttons that should interact with the user
   fun toggleReviewButtons(isUpdate: Boolean) {
      if (isUpdate) {
         buttonPromptNew.visibility = View.GONE
         buttonPromptUpdate.visibility = View.VISIBLE
      }
      else {
         buttonPromptNew.visibility = View.VISIBLE
         buttonPromptUpdate.visibility = View.GONE
      }
   }

   /**
    * btnRateReview
    * Click listener for btnRateReview, fires off location ratings
    */
   private fun btnRateReview() {

      val reviewIntent = Intent(context, LocationRatingActivity::class.java)

      reviewIntent.putExtra("stop", mRowStop)

      // The "update" extra and the request code both tell the rating screen and the caller's
      // onActivityResult apart from the update flow. The update flow sends true and
      // REQUEST_LOCATION_REVIEW.
      reviewIntent.putExtra("update", false)

      activity.startActivityForResult(reviewIntent, 0)

   }

   private fun btnUpdateYourReview() {
      val reviewIntent = Intent(context, LocationRatingActivity::class.java)

      reviewIntent.putExtra("stop", mRowStop)

      reviewIntent.putExtra("update", true)

      // This request code differs from the 0 used for a new review, so results from the two flows
      // can be told apart.
      activity.startActivityForResult(reviewIntent, NextStopFragment.REQUEST_LOCATION_REVIEW)
   }

   /**
    * hideAllLocationRatings
    * Hides all location rating UI elements (helper bar and overall ratings bar)
    */
   private fun hideAllLocationRatings() {

      // The overall header is hidden along with the bar. Leaving it visible would show a header
      // with no rating beneath it.
      layoutReviewPromptHeader.visibility = View.GONE
      layoutOverallRatingBar.visibility = View.GONE
      textViewOverallHeader.visibility = View.GONE
   }

   /**
    * hideLocationRatingButtons
    * Hides the review prompt header
    */
   private fun hideLocationRatingButtons() {

      // Only the prompt is hidden here. The overall rating bar is still configured afterwards.
      layoutReviewPromptHeader.visibility = View.GONE

   }

   /**
    * hideLocationOverallRatings
    * Hides the items relating to location overall rating information (big rating bar & its header)
    */
   private fun hideLocationOverallRatings() {

      layoutOverallRatingBar.visibility = View.GONE
      textViewOverallHeader.visibility = View.GONE
   }

}
