/*
 * Drives the driver's screens end to end with Robolectric: each test signs the driver in, taps
 * through activities, and checks what the screens, dialogs, toasts and the test server end up
 * holding. Most tests begin with driverMenu, which gives the phone a GPS fix before signing in,
 * and then chain next(...) calls, each returning the activity the previous tap started. The
 * helpers below the tests look for text on screen by walking the view tree, and wait by polling
 * rather than sleeping. Some tests change JVM-wide or shadow state, such as a system property, the
 * active network or the package manager's activities, before they act.
 */
package com.tms.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tms.android.arrivedepart.ActiveGeofencesMapActivity;
import com.tms.android.arrivedepart.ArriveDepartUtil;
import com.tms.android.arrivedepart.GeofenceMetadata;
import com.tms.android.arrivedepart.GeofenceUtil;
import com.tms.android.drivers.DriverAdhocSearchActivity;
import com.tms.android.drivers.DriverMenuActivity;
import com.tms.android.drivers.DriverMyLoadsListActivity;
import com.tms.android.drivers.DriverMyMatchedAssignmentsActivity;
import com.tms.android.drivers.DriverOsdActivity;
import com.tms.android.drivers.DriverOsdListActivity;
import com.tms.android.drivers.MatchedLoadActivity;
import com.tms.android.drivers.MoveDetailsActivity;
import com.tms.android.drivers.RequestTimeOffActivity;
import com.tms.android.drivers.StopDetailsActivity;
import com.tms.android.drivers.TimeOffListActivity;
import com.tms.android.drs.PayrollListActivity;
import com.tms.android.dsp.SignatureCaptureActivity;
import com.tms.android.general.LocationRatingActivity;
import com.tms.android.imaging.CreateImageActivity_NewUI;
import com.tms.android.imaging.ImagePreviewActivity;
import com.tms.android.io.DBHelper;
import com.tms.android.mc.DriverMessageActivity;
import com.tms.android.mc.DriverMessageListActivity;
import com.tms.android.mc.RouteListActivity;
import com.tms.android.trailerlocate.FindTrailerNearActivity;
import com.tms.android.trailerlocate.TrailerLocateActivity;
import com.tms.android.views.CustomThumbEdit;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The company driver's jobs (driver/driver1, DRV01, current movement 1001). */
public class DriverJobsTest extends AppTest {

    @Test
    public void driverOpensCurrentAssignmentAndNextStop() {
        // currentLoad has already waited for the next stop's name, so the title and the distance
        // below are checked on a screen that has finished loading.
        Activity details = currentLoad();
        assertEquals("Load 0100001", details.getTitle().toString());
        // the next uncleared stop, and the distance the server worked out from the phone's fix in Dallas
        awaitText(details, "235.2 miles");
        // The three parts of the address are compared as one string, so the stop, its street and
        // its city line have to appear one after another on the screen.
        assertTrue(screenText(details).contains("Tulsa Distribution Center\n455 Warehouse Rd\nTULSA, OK 74107"));
    }

    @Test
    public void currentLoadStillShowsAfterTheArrivedGeofenceRecordsTheArrival() {
        Activity menu = driverMenu();
        click(menu.findViewById(R.id.btnCurrentMovement));
        awaitText(next(MoveDetailsActivity.class), "Tulsa Distribution Center");
        // entering the next stop's arrived geofence records the arrival on the phone only
        GeofenceMetadata fence = GeofenceUtil.getActiveGeofence(app);
        GeofenceUtil.handleArrivedTransition(app, fence, ArriveDepartUtil.getMcZmitOptionsByLocation(app, fence.getLocationId()));
        // The same menu activity is reused; it is still on the back stack after the first
        // MoveDetailsActivity, so the button can be tapped again.
        click(menu.findViewById(R.id.btnCurrentMovement));
        Activity again = next(MoveDetailsActivity.class);
        awaitText(again, "Tulsa Distribution Center");
        assertEquals("Load 0100001", again.getTitle().toString());
    }

    @Test
    public void driverSendsPositionUpdate() {
        Activity details = currentLoad();
        click(details.findViewById(R.id.btnPositionUpdate));
        awaitToast("Position update sent successfully.");
    }

    @Test
    public void positionUpdateWithoutNetworkIsQueuedForResend() {
        Activity details = currentLoad();
        // Setting the shadow's active network info to null makes the app see no connection, which
        // sends the position update down its queueing path.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(details.findViewById(R.id.btnPositionUpdate));
        awaitToast("Could not send position update. The system will attempt to resend later.");
        // The cursor is closed by try-with-resources even when the count check fails; exactly one
        // unsent "position" record is expected from the single tap.
        try (Cursor queued = new DBHelper(app).getUnsentRecords("position")) {
            assertEquals(1, queued.getCount());
        }
    }

    @Test
    public void driverOpensStopDetailsAndFindsTrailersNearStop() {
        Activity details = currentLoad();
        clickText(details, "Acme Plastics Plant");
        Activity stop = next(StopDetailsActivity.class);
        awaitText(stop, "1200 Industrial Blvd");
        assertTrue(screenText(stop).contains("Acme Plastics Plant"));
        click(stop.findViewById(R.id.btnTrlNearStop));
        Activity trailers = next(TrailerLocateActivity.class);
        // getTitle returns a CharSequence, so contentEquals is used to compare it without
        // depending on its concrete type.
        await("the trailers", () -> "3 Trailers Located".contentEquals(trailers.getTitle()));
        assertTrue(screenText(trailers).contains("TR201\n53 ft dry van\nEmpty"));
    }

    @Test
    public void driverSendsArrivalFormOfferedByNextStopGeofence() {
        Activity details = currentLoad();
        // approaching the next stop's geofence, the load's menu offers the stop's arrival form
        RoboMenu menu = new RoboMenu(details);
        details.onCreateOptionsMenu(menu);
        details.onPrepareOptionsMenu(menu);
        // The arrival form is expected under menu item id 1; if the app assigns that id to
        // something else, this lookup and the selection below both fail.
        assertEquals("Arrived at stop", menu.findItem(1).getTitle().toString());
        details.onOptionsItemSelected(menu.findItem(1));
        Activity form = next(DriverMessageActivity.class);
        awaitText(form, "Arrived at stop\nStop");
        // The form's fields are addressed by child position, so adding or reordering views in the
        // dynamic layout shifts the indexes 2 and 4 used below.
        ViewGroup fields = form.findViewById(R.id.dynamicFormLayout);
        type(fields.getChildAt(2), "Tulsa Distribution Center");
        type(fields.getChildAt(4), "1405");
        shadowOf(form).clickMenuItem(R.id.menu_send);
        // Finishing the form is the sign that sending is complete; the toast is checked only
        // afterwards so that it has already been shown.
        await("the arrival sent", form::isFinishing);
        assertTrue(ShadowToast.showedToast("Message sent successfully."));
    }

    @Test
    public void driverSeesGeofenceOfNextStop() {
        Activity menu = driverMenu();
        click(menu.findViewById(R.id.btnOptions));
        Activity options = next(OptionsMenuActivity.class);
        click(options.findViewById(R.id.btnGeofences));
        Activity geofence = next(ActiveGeofencesMapActivity.class);
        View title = geofence.findViewById(R.id.metadataTitle);
        // The title view is waited on until it becomes visible, which happens only once the
        // geofence's metadata has been filled in; tapping it earlier would show nothing.
        await("the geofence drawn", () -> title.getVisibility() == View.VISIBLE);
        click(title);
        awaitText(geofence, "ARRIVING\n5002\nCONS01\n36.1219 / -96.0369\n5.0 mi");
    }

    @Test
    public void driverRequestsRoute() {
        Activity details = currentLoad();
        click(details.findViewById(R.id.btnRequestRoute));
        Activity route = next(RouteListActivity.class);
        awaitText(route, "DALLAS, TX to TULSA, OK");
    }

    @Test
    public void driverListsMyLoadsAndOpensOne() {
        Activity menu = driverMenu();
        click(menu.findViewById(R.id.btnMyAssignments));
        Activity loads = next(DriverMyLoadsListActivity.class);
        // Waiting for the count heading makes sure the list has loaded before a row is looked up
        // by its load number.
        awaitText(loads, "4 Loads In Last 10 Days");
        clickText(loads, "0100001");
        Activity details = next(MoveDetailsActivity.class);
        awaitText(details, "Tulsa Distribution Center");
    }

    @Test
    public void emptyMoveWithoutOrderSaysWhyItsImagesAreNotListed() {
        Activity menu = driverMenu();
        click(menu.findViewById(R.id.btnMyAssignments));
        Activity loads = next(DriverMyLoadsListActivity.class);
        awaitText(loads, "4 Loads In Last 10 Days");
        // the empty move 1007 carries no order, so its Images tab has no order to list images for
        clickText(loads, "Empty");
        Activity details = next(MoveDetailsActivity.class);
        androidx.viewpager.widget.ViewPager tabs = details.findViewById(R.id.view_pager);
        // Page 2 is the third tab of the pager; idle() then lets the fragment load and raise its
        // dialog before it is looked for.
        tabs.setCurrentItem(2);
        idle();
        awaitDialog("Type or Id is unknown.");
    }

    @Test
    public void myLoadsShowEachDistanceWithItsUnitOnce() {
        Activity menu = driverMenu();
        click(menu.findViewById(R.id.btnMyAssignments));
        Activity loads = next(DriverMyLoadsListActivity.class);
        // Waiting for " MI" (with its leading space) makes sure at least one distance is drawn
        // before the screen is searched for a doubled unit.
        awaitText(loads, " MI");
        // The screen text is passed as the failure message, so a failing run prints what the list
        // showed.
        assertFalse(screenText(loads), screenText(loads).contains("MI MI"));
    }

    @Test
    public void driverAcceptsMatchedLoad() {
        Activity menu = driverMenu();
        click(menu.findViewById(R.id.btnMyMatchedAssignments));
        // from Tulsa the advanced search finds the load to Dallas, not the driver's own empty move 1007
        shadowOf(next(DriverMyMatchedAssignmentsActivity.class)).clickMenuItem(R.id.menu_advanced_search);
        Activity search = next(DriverAdhocSearchActivity.class);
        // The search form starts out holding the city of the driver's fix, so its origin has to be
        // changed by pickCity before the search is sent.
        awaitText(search, "DALLAS, TX 75207");
        pickCity(search, R.id.editOriginCityState, "74103");
        shadowOf(search).clickMenuItem(R.id.menu_send);
        Activity tulsa = next(DriverMyMatchedAssignmentsActivity.class);
        awaitText(tulsa, "1 Results Found");
        // the advanced search finds the loads from Dallas to within 50 miles of Oklahoma City
        shadowOf(tulsa).clickMenuItem(R.id.menu_advanced_search);
        search = next(DriverAdhocSearchActivity.class);
        awaitText(search, "DALLAS, TX 75207");
        pickCity(search, R.id.editOriginCityState, "75201");
        // Both city fields are chosen through their search dialogs, and the radius is typed
        // separately, so the search has an origin, a destination and a 50-mile range.
        pickCity(search, R.id.editDestCityState, "73102");
        type(search.findViewById(R.id.editDestRadius), "50");
        shadowOf(search).clickMenuItem(R.id.menu_send);
        Activity results = next(DriverMyMatchedAssignmentsActivity.class);
        awaitText(results, "1 Results Found");
        clickText(results, "OKLAHOMA CITY, OK");
        Activity load = next(MatchedLoadActivity.class);
        awaitText(load, "Load 0100003");
        shadowOf(load).clickMenuItem(R.id.menu_request);
        Dialog accepted = awaitDialog("Load 0100003 is now assigned to driver DRV01.");
        // android.R.id.button1 is the positive button of an AlertDialog, so this taps the dialog's
        // OK.
        click(accepted.findViewById(android.R.id.button1));
        menu = next(DriverMenuActivity.class);
        // the load is the driver's now: it is among their loads
        click(menu.findViewById(R.id.btnMyAssignments));
        Activity loads = next(DriverMyLoadsListActivity.class);
        // The menu reached after accepting is a fresh DriverMenuActivity, taken from next(...)
        // rather than from the one created at the start.
        clickText(loads, "0100003");
        awaitText(next(MoveDetailsActivity.class), "Load 0100003");
    }

    @Test
    public void takenMatchedLoadShowsTheServersReason() {
        Activity load = matchedLoad("OKLAHOMA CITY, OK");
        shadowOf(load).clickMenuItem(R.id.menu_request);
        // Only the tail of the acceptance message is matched, which is enough to know the first
        // request was accepted before it is sent again.
        awaitDialog("is now assigned to driver DRV01.");
        // asked again (the first answer lost), the server refuses: the load is no longer available
        shadowOf(load).clickMenuItem(R.id.menu_request);
        awaitDialog("Movement 1003 is no longer available.");
    }

    @Test
    public void driverDeclinesMatchedLoad() {
        Activity load = matchedLoad("OKLAHOMA CITY, OK");
        shadowOf(load).clickMenuItem(R.id.menu_decline);
        Dialog declined = awaitDialog("Load declined successfully.  Be sure to check again for new loads.");
        click(declined.findViewById(android.R.id.button1));
        Activity offers = next(DriverMyMatchedAssignmentsActivity.class);
        // the next nearest load takes the declined one's place
        awaitText(offers, "2 Matched Loads Found");
        // The declined load has to be gone and the next one shown, so both the new row and the
        // missing city are checked against the same refreshed list.
        awaitText(offers, "HOUSTON, TX");
        assertFalse(screenText(offers).contains("OKLAHOMA CITY"));
    }

    @Test
    public void driverViewsSettlementSummary() {
        Activity menu = driverMenu();
        click(menu.findViewById(R.id.btnSettlementSummary));
        Activity payroll = next(PayrollListActivity.class);
        // the pending settlement of last week's load, then the paid check
        awaitText(payroll, "0100006\n$129.25");
        awaitText(payroll, "Settlement checks\n10002");
        // The two amounts are matched as one string, so their order on the screen is part of the
        // check.
        assertTrue(screenText(payroll).contains("$1,510.50\n$1,425.50"));
    }

    @Test
    public void driverFindsTrailerNearMe() {
        Activity menu = driverMenu();
        // As on a phone, a hidden spinner's selection reaches its listener only once it is laid out (Robolectric's
        // default calls it at once, which here plots the driver's stop list over the map near them).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // The property is set before the tap that opens the screen, so it is in force when the
        // screen's spinners are created.
        try {
            click(menu.findViewById(R.id.btnTrailerLocator));
            Activity trailers = next(FindTrailerNearActivity.class);
            await("the trailers near the driver", () -> "3 Trailers Located".contentEquals(trailers.getTitle()));
            String shown = screenText(trailers);
            assertTrue(shown, shown.contains("TR201\n53 ft dry van\nEmpty") && shown.contains("TR300\n28 ft pup"));
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    @Test
    public void driverSendsFormMessage() {
        Activity menu = driverMenu();
        click(menu.findViewById(R.id.btnMobileCommunications));
        Activity list = next(DriverMessageListActivity.class);
        awaitText(list, "Free form message - Running 30 minutes late");
        shadowOf(list).clickMenuItem(R.id.menu_new);
        Activity form = next(DriverMessageActivity.class);
        Spinner forms = form.findViewById(R.id.mcForms);
        // Waiting for more than one entry makes sure position 1 exists before it is selected;
        // idle() afterwards lets the selection's listener build the form.
        await("the forms", () -> forms.getCount() > 1);
        forms.setSelection(1);
        idle();
        awaitText(form, "Free form message");
        // The message body is the second child of the dynamic layout; a change to how the form
        // lays out its fields moves this index.
        type(((ViewGroup) form.findViewById(R.id.dynamicFormLayout)).getChildAt(1), "Unloaded, heading home");
        shadowOf(form).clickMenuItem(R.id.menu_send);
        await("the message sent", form::isFinishing);
        assertTrue(ShadowToast.showedToast("Message sent successfully."));
        // The finished form's result is handed back to the list so that it reloads and can show
        // the new message.
        returnResult(list, form);
        awaitText(list, "Unloaded, heading home");
    }

    @Test
    public void driverFormMessageWithAmpersandSentAsTyped() {
        Activity menu = driverMenu();
        click(menu.findViewById(R.id.btnMobileCommunications));
        Activity list = next(DriverMessageListActivity.class);
        awaitText(list, "Free form message - Running 30 minutes late");
        shadowOf(list).clickMenuItem(R.id.menu_new);
        Activity form = next(DriverMessageActivity.class);
        Spinner forms = form.findViewById(R.id.mcForms);
        await("the forms", () -> forms.getCount() > 1);
        forms.setSelection(1);
        idle();
        awaitText(form, "Free form message");
        // The ampersand is typed as is, and the list is then expected to show it unchanged, so the
        // text has to make the round trip through sending and reloading without being escaped or
        // cut off.
        type(((ViewGroup) form.findViewById(R.id.dynamicFormLayout)).getChildAt(1), "Unloaded at Smith & Sons");
        shadowOf(form).clickMenuItem(R.id.menu_send);
        await("the message sent", form::isFinishing);
        returnResult(list, form);
        awaitText(list, "Unloaded at Smith & Sons");
    }

    @Test
    public void driverFilesOsdReport() {
        Activity menu = driverMenu();
        click(menu.findViewById(R.id.btnOSD));
        Activity list = next(DriverOsdListActivity.class);
        // none filed yet: the carrier's report is not the driver's
        awaitText(list, "0 OS&D Headers");
        shadowOf(list).clickMenuItem(R.id.menu_add);
        Activity osd = next(DriverOsdActivity.class);
        // The OS&D form is waited on until its problem field exists, because the fields are only
        // there once the form has been built.
        await("the report form", () -> osd.findViewById(R.id.problem) != null);
        awaitText(osd, "0100001");
        type(osd.findViewById(R.id.bol), "BOL77001");
        type(osd.findViewById(R.id.casesShipped), "20");
        type(osd.findViewById(R.id.casesReceived), "18");
        type(osd.findViewById(R.id.problem), "2 cartons crushed");
        shadowOf(osd).clickMenuItem(R.id.menu_send);
        // The report is known to be saved once the form finishes; the menu is still alive
        // underneath, so its button can be tapped again.
        await("the report saved", osd::isFinishing);
        // back on the menu, the driver's OS&D list holds the new report
        click(menu.findViewById(R.id.btnOSD));
        Activity again = next(DriverOsdListActivity.class);
        // The heading uses the singular "Header" when it counts one, so this match would fail on
        // "1 OS&D Headers".
        awaitText(again, "1 OS&D Header");
        // The bill of lading and the two case counts typed above (20 shipped, 18 received) have to
        // show together as one block of the new row.
        awaitText(again, "BOL77001\n20\n18");
    }

    @Test
    public void driverRequestsTimeOff() {
        Activity menu = driverMenu();
        Activity request = timeOffRequest(menu, "T+7", "T+9");
        // Only the beginning of the confirmation is matched because the rest of the message
        // varies; the "2" means one request was already on file.
        Dialog saved = awaitDialog("Time off request 2 for ");
        click(saved.findViewById(android.R.id.button1));
        // The request screen is expected to be finishing as soon as the confirmation is
        // acknowledged.
        assertTrue(request.isFinishing());
        // the driver's upcoming time off lists the earlier request and this one, requested today
        click(menu.findViewById(R.id.btnRequestTimeOff));
        click(next(RequestTimeOffActivity.class).findViewById(R.id.btnUpcomingTimeOff));
        Activity list = next(TimeOffListActivity.class);
        // Today's date is formatted as MM/dd/yyyy in the US locale, which is the format the list
        // is expected to show for the request date.
        awaitText(list, new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date()));
        // both are described alike
        assertEquals(2, screenText(list).split("Time off", -1).length - 1);
    }

    @Test
    public void timeOffEndingBeforeItStartsIsRefused() {
        Activity request = timeOffRequest(driverMenu(), "T+9", "T+7");
        // The expected text comes from the app's own string resource, so a change in the wording
        // does not break the check.
        awaitDialog(request.getString(R.string.request_dates_error));
        // The request screen must stay open after the refusal so that the driver can fix the
        // dates.
        assertFalse(request.isFinishing());
    }

    @Test
    public void driverRatesLocation() {
        Activity details = currentLoad();
        // the next stop's location, 4.0 from the driver's own review: he updates it to 2 stars
        click(details.findViewById(R.id.btnUpdateYourReview));
        Activity update = next(LocationRatingActivity.class);
        // The rating bar is waited on until it shows the existing review's 4 stars; setting 2
        // before it loads would be overwritten.
        await("his review", () -> ((RatingBar) update.findViewById(R.id.locationRatingBarOverall)).getRating() == 4);
        ((RatingBar) update.findViewById(R.id.locationRatingBarOverall)).setRating(2);
        click(update.findViewById(R.id.btnLocationRatingSubmit));
        await("the review saved", update::isFinishing);
        // The rating screen's result is handed back to the load details so that they are refreshed
        // before the stop is opened.
        returnResult(details, update);
        clickText(details, "Acme Plastics Plant");
        Activity stop = next(StopDetailsActivity.class);
        click(stop.findViewById(R.id.btnRateReviewDetails));
        Activity rating = next(LocationRatingActivity.class);
        // The review body only becomes visible once the location's reviews have loaded, so the
        // submit button is tapped only after that.
        await("the review form", () -> rating.findViewById(R.id.linearLayoutBody).getVisibility() == View.VISIBLE);
        // without stars the review is not sent
        click(rating.findViewById(R.id.btnLocationRatingSubmit));
        // Submitting with no stars must leave the screen open, and the star rating, comment and
        // second submit below run on the same activity.
        assertTrue(ShadowToast.showedToast("Please give this location an overall star rating."));
        ((RatingBar) rating.findViewById(R.id.locationRatingBarOverall)).setRating(4);
        type(rating.findViewById(R.id.locationRatingComments), "Fast loading");
        click(rating.findViewById(R.id.btnLocationRatingSubmit));
        await("the review saved", rating::isFinishing);
        assertTrue(ShadowToast.showedToast("Review Saved."));
        returnResult(stop, rating);
        assertTrue(screenText(stop).contains("You reviewed this location on"));
        // The update button appearing on the stop shows that the stop now knows about the driver's
        // own review.
        assertEquals(View.VISIBLE, stop.findViewById(R.id.btnUpdateYourReviewDetails).getVisibility());
        // opened again, the load and the stop show both reviews, and the stop offers to update his
        stop.onBackPressed();
        details.onBackPressed();
        click(next(DriverMenuActivity.class).findViewById(R.id.btnCurrentMovement));
        Activity again = next(MoveDetailsActivity.class);
        // The load's location now shows the 2-star update, while the stop reopened below shows
        // 4.0, the review just saved for it.
        awaitText(again, "2.0\n(1 Review)");
        clickText(again, "Acme Plastics Plant");
        Activity reopened = next(StopDetailsActivity.class);
        awaitText(reopened, "4.0\n(1 Review)");
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.btnUpdateYourReviewDetails).getVisibility());
    }

    @Test
    public void driverCapturesSignature() {
        Activity details = currentLoad();
        click(details.findViewById(R.id.btnCaptureSignature));
        // the phone's storage was allowed to the app
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity signature = next(SignatureCaptureActivity.class);
        // The drawing view is the first child of the signView container, so touches are sent to it
        // directly.
        View pad = ((ViewGroup) signature.findViewById(R.id.signView)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // The three events share one down time and step their event times by 50 ms, drawing one
        // stroke from (10,10) through (80,40) to (150,20) so the pad holds a signature.
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 80, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 150, 20, 0));
        // the signer's name is required
        click(signature.findViewById(R.id.save));
        // The toast text ends with a newline and has to match exactly.
        assertTrue(ShadowToast.showedToast("Please enter your Name\n"));
        type(signature.findViewById(R.id.yourName), "Rita Receiver");
        click(signature.findViewById(R.id.save));
        await("the signature uploaded", signature::isFinishing);
        assertTrue(ShadowToast.showedToast("Signature successfully uploaded."));
    }

    @Test
    public void driverScansDocumentImages() {
        Activity details = currentLoad();
        click(details.findViewById(R.id.btnCaptureImage));
        Activity images = next(CreateImageActivity_NewUI.class);
        click(awaitDialog("Select Image").findViewById(R.id.btnSelectImage));
        click(awaitDialog("Select Type").findViewById(R.id.btnDocument));
        // The intent the app started for a result is taken back out so that its result can be
        // delivered as if a gallery had returned the picture.
        ShadowActivity.IntentForResult pick = shadowOf(images).getNextStartedActivityForResult();
        // The result carries a file URI to the PNG written by photo(), with RESULT_OK, so the app
        // goes on to check the image.
        shadowOf(images).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        // the unlicensed scanning SDK cannot check the page: the app's licence message asks first
        Dialog check = awaitDialog("The selected image is of marginal quality (License invalid).");
        click(check.findViewById(android.R.id.button1));
        Activity preview = next(ImagePreviewActivity.class);
        click(preview.findViewById(R.id.btnAccept));
        Activity pages = next(CreateImageActivity_NewUI.class);
        // the new page's section still needs its document type
        await("the page's section", () -> pages.findViewById(R.id.doctypeName) != null);
        click(pages.findViewById(R.id.doctypeName));
        Spinner types = pages.findViewById(R.id.sectionRecyclerView).findViewById(R.id.typeSpinner);
        // getSelectedView being non-null means the spinner has drawn its selection, so its adapter
        // is filled and laid out before positions are read.
        await("the document types", () -> types.getCount() > 1 && types.getSelectedView() != null);
        // Every entry whose text contains the type is selected in turn, so if more than one
        // matches, the last one wins; setSelection with false skips animation.
        for (int i = 0; i < types.getCount(); i++) {
            if (types.getItemAtPosition(i).toString().contains("Proof of delivery")) {
                types.setSelection(i, false);
            }
        }
        awaitText(pages, "Proof of delivery");
        shadowOf(pages).clickMenuItem(R.id.menuSend);
        // The whole confirmation text, counts included, must appear in one dialog, so a second
        // image or a changed message fails the match.
        awaitDialog("Image Send Successful!\n\n1 image file was sent.");
    }

    @Test
    public void driverOpensTelematicsApp() {
        Activity menu = driverMenu();
        // An activity under a package the app does not ship is registered so that the launch
        // intent has something to resolve to.
        ComponentName telematics = new ComponentName("com.example.telematics", "com.example.telematics.Login");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("geotabdrive");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(telematics);
        // The filter matches ACTION_VIEW, the default category and the scheme the app launches
        // with; without it the intent would not resolve and the app would show its missing-app
        // dialog instead, as the next test does.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(telematics, filter);
        click(menu.findViewById(R.id.btnGeotab));
        // The activity the app started is read from the shadow application, not from an activity
        // shadow, because the intent is sent through the application context's record.
        Uri sent = shadowOf(app).getNextStartedActivity().getData();
        assertEquals("geotabdrive", sent.getScheme());
        // The app is expected to pass the test server's base URL as the endpoint, together with a
        // non-empty token.
        assertEquals(server.baseUrl(), sent.getQueryParameter("endpoint"));
        assertFalse(sent.getQueryParameter("token").isEmpty());
    }

    @Test
    public void telematicsAppMissingIsReported() {
        Activity menu = driverMenu();
        // No activity is registered for the scheme here, so the tap finds nothing to launch and
        // the app reports the missing app.
        click(menu.findViewById(R.id.btnGeotab));
        awaitDialog("The Geotab Drive app was not found on this device.");
    }

    // ------------------------------------------------------------------ helpers

    /** Signs the company driver in with location services on and a fix in Dallas. */
    private DriverMenuActivity driverMenu() {
        // Location services and the GPS provider are both switched on, so the app sees them
        // enabled as well as having a fix to read.
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(32.7767);
        fix.setLongitude(-96.7970);
        // The fix is stamped with the current time; the confirmations test later formats this same
        // time to compare it with what was queued.
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // signIn is given a user name and password and its result is cast, so this fails at once
        // if sign-in lands anywhere but the driver menu.
        return (DriverMenuActivity) signIn("driver", "driver1");
    }

    /** The current load's details, its next stop shown. */
    private Activity currentLoad() {
        Activity menu = driverMenu();
        click(menu.findViewById(R.id.btnCurrentMovement));
        Activity details = next(MoveDetailsActivity.class);
        // The stop's name is awaited before returning, so callers get a screen whose next stop and
        // buttons are already filled in.
        awaitText(details, "Tulsa Distribution Center");
        return details;
    }

    /** The offered load whose row shows the text, opened from My matched assignments. */
    private Activity matchedLoad(String row) {
        Activity menu = driverMenu();
        click(menu.findViewById(R.id.btnMyMatchedAssignments));
        Activity matched = next(DriverMyMatchedAssignmentsActivity.class);
        // The count heading is awaited first so that the row text is searched in a loaded list.
        awaitText(matched, "2 Matched Loads Found");
        clickText(matched, row);
        return next(MatchedLoadActivity.class);
    }

    /** Fills the time-off request for Dallas between the two dates and sends it. */
    private Activity timeOffRequest(Activity menu, String start, String end) {
        click(menu.findViewById(R.id.btnRequestTimeOff));
        Activity request = next(RequestTimeOffActivity.class);
        // The city is chosen and then awaited in its field before the dates are typed, so the
        // field holds the picked city, not just the search text.
        pickCity(request, R.id.editCityStateThumb, "75201");
        awaitText(request, "DALLAS, TX 75201");
        // The start and end strings are typed exactly as given; enterDate focuses and then leaves
        // each field, so each date is taken in before the next one is entered.
        enterDate(request.findViewById(R.id.editStartDate), start);
        enterDate(request.findViewById(R.id.editEndDate), end);
        type(request.findViewById(R.id.editCommentsText), "Family wedding");
        // The request is sent without waiting; callers then wait for the dialog that answers it.
        click(request.findViewById(R.id.btnRequestTime));
        return request;
    }

    /** Picks the first city the search finds with the city field's thumb box. */
    private void pickCity(Activity screen, int field, String search) {
        // The search is opened from the thumb of the CustomThumbEdit, not from the text field
        // itself.
        click(((CustomThumbEdit) screen.findViewById(field)).getThumb());
        // The dialog is found by the id of the list it holds, since its text changes with the
        // search.
        Dialog cities = awaitDialog(R.id.searchListView);
        type(cities.findViewById(R.id.txtSearch), search);
        click(cities.findViewById(R.id.searchIcon));
        ListView rows = cities.findViewById(R.id.searchListView);
        await("the cities", () -> rows.getCount() > 0);
        // The row view is built from the adapter for position 0 because the list may not have laid
        // out its children yet; the click picks the first result.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        // idle() lets the selection fill the field and close the dialog before the caller goes on.
        idle();
    }

    /** Types a date the way a user does: into the field, then on to the next field. */
    private void enterDate(View field, String text) {
        // Focusing first and clearing focus afterwards fires the field's focus-change listeners,
        // so the typed text is handled as when a user moves on to the next field.
        field.requestFocus();
        type(field, text);
        field.clearFocus();
        idle();
    }

    private void awaitToast(String text) {
        // The quoted text is named in the wait's description, so a timeout says which toast never
        // appeared.
        await("the message \"" + text + "\"", () -> ShadowToast.showedToast(text));
    }

    /** The newest showing dialog that shows the text; a timeout names the dialogs shown. */
    private Dialog awaitDialog(String text) {
        // A one-element array carries the match out of the lambda, which can only capture
        // effectively final locals.
        Dialog[] found = new Dialog[1];
        try {
            await("a dialog showing " + text, () -> {
                // Every showing dialog that matches overwrites the last one found, so the result
                // is the last match in the order the shadow lists dialogs; closed dialogs are
                // skipped.
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (dialog.isShowing() && screenText(dialog).contains(text)) {
                        found[0] = dialog;
                    }
                }
                return found[0] != null;
            });
        } catch (AssertionError e) {
            // On timeout the failure message is rebuilt to list every dialog the shadow recorded,
            // marked showing or closed, with its text.
            StringBuilder shown = new StringBuilder(e.getMessage());
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                shown.append(dialog.isShowing() ? "\nshowing: " : "\nclosed: ").append(screenText(dialog));
            }
            throw new AssertionError(shown.toString());
        }
        return found[0];
    }

    /** Waits until the screen shows the text; a timeout names what it showed. */
    private void awaitText(Activity activity, String text) {
        try {
            // The screen text is read again on each poll, so text that arrives late is still
            // found.
            await("\"" + text + "\"", () -> screenText(activity).contains(text));
        } catch (AssertionError e) {
            // The timeout message is extended with the activity's class and its full screen text,
            // to show what was on screen instead.
            throw new AssertionError(e.getMessage() + " on " + activity.getClass().getSimpleName() + ":\n" + screenText(activity));
        }
    }

    private static String screenText(Dialog dialog) {
        StringBuilder text = new StringBuilder();
        // Text is gathered from the dialog window's decor view, so a dialog's title, message and
        // buttons are all searched.
        collectText(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    /** A photo of a page in the phone's gallery. */
    private File photo() {
        try {
            File file = new File(app.getCacheDir(), "bol-page.png");
            // A plain white 850 by 1100 pixel bitmap is enough to be accepted as a picked page.
            Bitmap page = Bitmap.createBitmap(850, 1100, Bitmap.Config.ARGB_8888);
            page.eraseColor(Color.WHITE);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument of 100 has no effect on the file
                // written.
                page.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return file;
        } catch (IOException e) {
            // An IO failure is rethrown as an AssertionError, so callers need no throws clause and
            // the test fails with the cause attached.
            throw new AssertionError(e);
        }
    }

    /** Taps the list row (or other clickable view) that shows the text, scrolling the lists to it. */
    private void clickText(Activity activity, String text) {
        View[] found = new View[1];
        // Because of the ||, scroll runs only when find misses, and since it always returns false
        // the wait keeps polling, scrolling the lists a step further each time until the text
        // turns up or the wait times out.
        await("a row showing " + text, () -> (found[0] = find(activity.getWindow().getDecorView(), text)) != null
                || scroll(activity.getWindow().getDecorView()));
        View view = found[0];
        // The matched view is often a TextView inside a row, so the loop climbs to the nearest
        // ancestor that has a click listener; if none has one it stops at the top of the view tree
        // and clicks that view.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        click(view);
    }

    /** Scrolls each list on the screen on by half a screen, back to its top at its end, as a user looks for a row. */
    private static boolean scroll(View view) {
        // Only RecyclerViews are scrolled; a ListView is not a RecyclerView, so it is not scrolled
        // by this walk.
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            if (list.canScrollVertically(1)) {
                // The list moves by half its height, with at least 1 pixel so a list that measures
                // 0 high still moves; an 800-pixel list moves 400 pixels per poll.
                list.scrollBy(0, Math.max(list.getHeight() / 2, 1));
            } else {
                // At the bottom the list jumps back to its first position, so rows above the
                // starting point are reached on later passes.
                list.scrollToPosition(0);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scroll(((ViewGroup) view).getChildAt(i));
            }
        }
        // It always returns false so that, when used in clickText's wait condition, scrolling
        // never ends the wait on its own.
        return false;
    }

    private static View find(View view, String text) {
        // A view that is not VISIBLE is skipped together with everything below it, so text on
        // hidden tabs or in gone layouts is never matched.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // TextView covers its subclasses such as Button and EditText, so button labels and typed
        // text can be matched too; a partial match is enough.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The search is depth-first in child order and returns the first hit, so when
                // several views contain the text, the earliest one in the tree wins.
                View hit = find(((ViewGroup) view).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    @Test
    public void driverIsToldItsLocationIsMonitoredAndWarnedWhenDriving() throws Exception {
        // Signing in is what leaves the app's jobs pending in the scheduler; the services used
        // below are found through them rather than named here.
        driverMenu();
        var jobs = (android.app.job.JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The service class is read from pending job 8 and built with Robolectric; create() runs
        // its onCreate before onStartJob is called with null parameters.
        var tracking = (android.app.job.JobService) org.robolectric.Robolectric.buildService(
                Class.forName(jobs.getPendingJob(8).getService().getClassName()).asSubclass(android.app.Service.class)).create().get();
        tracking.onStartJob(null);
        // The foreground notification's text is read from the shadow service, which records the
        // last notification the service was started in the foreground with.
        assertEquals("Monitoring location for automated arrivals and departures.", shadowOf(tracking)
                .getLastForegroundNotification().extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
        // the phone moves at 45 mph; the speed check the app scheduled finds its user driving
        Location moving = new Location(LocationManager.PASSIVE_PROVIDER);
        // Location speed is in metres per second, so 20 m/s is about 44.7 mph, rounded to 45 in
        // the comment above.
        moving.setSpeed(20f);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, moving);
        // The service of pending job 12 is built once and reused for every check in the lambda
        // below.
        var speedCheck = (android.app.job.JobService) org.robolectric.Robolectric.buildService(
                Class.forName(jobs.getPendingJob(12).getService().getClassName()).asSubclass(android.app.Service.class)).create().get();
        // the driver is a passenger each time the warning shows, the five minutes' snooze of his last answer over
        java.util.function.Consumer<String> answer = toast -> {
            // The stored passenger time is reset to 0 before each check, which lets the next check
            // raise the warning again.
            new com.tms.android.lib.DriverWarningUtils(app).setPassengerDateTime(0L);
            speedCheck.onStartJob(null);
            Activity warning = next(com.tms.android.general.DriverWarningActivity.class);
            click(warning.findViewById(R.id.btnImThePassenger));
            await("the answer sent", warning::isFinishing);
            idle();
            // The latest toast must equal the expected text exactly, which tells a queued answer
            // from one sent live.
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
        };
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so that the connection can be brought back after each
        // offline answer.
        var network = connectivity.getActiveNetworkInfo();
        String queued = "Could not send confirmation update. The system will attempt to resend later.";
        // offline, the confirmation is queued; a phone below Android 7 resends it with its service
        shadowOf(connectivity).setActiveNetworkInfo(null);
        answer.accept(queued);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The resend service is built and given one start command with flags 0 and start id 1, so
        // it tries the queued confirmation once the network is back.
        org.robolectric.Robolectric.buildService(com.tms.android.services.AttemptResendService.class).create().startCommand(0, 1);
        // After this resend the server holds one confirmation; the next step adds a live one and a
        // resent one, so it waits for 1 + 1 + 1 = 3.
        await("the older resend", () -> confirmations().size() == 1);
        // queued again, then sent live; the resend job sends the queued one
        shadowOf(connectivity).setActiveNetworkInfo(null);
        answer.accept(queued);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        answer.accept("Confirmation update sent successfully.");
        var resend = (android.app.job.JobService) org.robolectric.Robolectric.buildService(Class.forName(jobs.getPendingJob(10)
                .getService().getClassName()).asSubclass(android.app.Service.class)).create().get();
        // onStartJob returning true means the job keeps working after the call returns and reports
        // its end later, which the two waits below depend on.
        assertTrue(resend.onStartJob(null));
        await("the resend job", () -> confirmations().size() == 3);
        // The shadow marks the job finished only once the service reports it finished, so this
        // waits for the resend job to wrap up after its upload.
        await("the resend job finished", () -> shadowOf(resend).getIsJobFinished());
        // each resent one keeps the date and latitude of the fix it was queued with
        Location fix = ((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // The expected row joins the fix's time in the app's date-time format with the latitude
        // set in driverMenu, separated by a space, as confirmations builds each row.
        String queuedFix = com.tms.android.lib.DataFormatter.DATETIME_FORMATTER.format(new Date(fix.getTime())) + " 32.7767";
        assertEquals(queuedFix, confirmations().get(0));
        // Positions 0 and 2 are the two resent confirmations, with the one sent live in between;
        // both must carry the queued fix's time and latitude.
        assertEquals(queuedFix, confirmations().get(2));
    }

    @Test
    public void driverWarningAnsweredLeavesNoLocationUpdatesRunning() throws Exception {
        driverMenu();
        var jobs = (android.app.job.JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location moving = new Location(LocationManager.PASSIVE_PROVIDER);
        moving.setSpeed(20f);
        shadowOf(locations).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, moving);
        var speedCheck = (android.app.job.JobService) org.robolectric.Robolectric.buildService(
                Class.forName(jobs.getPendingJob(12).getService().getClassName()).asSubclass(android.app.Service.class)).create().get();
        // A single check at the same 20 m/s speed raises the warning, and it is answered straight
        // away with the network left on.
        speedCheck.onStartJob(null);
        Activity warning = next(com.tms.android.general.DriverWarningActivity.class);
        click(warning.findViewById(R.id.btnImThePassenger));
        // The wait is on the toast the app shows once the answer is sent, rather than on the
        // warning finishing.
        await("the answer sent", () -> "Confirmation update sent successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // Once the answer is sent, no location update requests made with pending intents may be
        // left registered.
        assertTrue(shadowOf(locations).getLocationUpdatePendingIntents().isEmpty());
    }

    /** The date and latitude of each not-driving confirmation the server holds for the driver. */
    private java.util.List<String> confirmations() {
        java.util.List<String> rows = new java.util.ArrayList<>();
        try {
            // The server's private store field and its where method are reached by reflection;
            // setAccessible is needed because both are private to the server class.
            var store = stubs.server.StandInServer.class.getDeclaredField("store");
            store.setAccessible(true);
            var where = store.getType().getDeclaredMethod("where", String.class, String.class, String.class);
            where.setAccessible(true);
            // The lookup is called with "not_driving", "driver_id" and "DRV01" on the test's
            // server, and each returned row's private attrs map supplies the fields.
            for (Object row : (java.util.List<?>) where.invoke(store.get(server), "not_driving", "driver_id", "DRV01")) {
                var attrs = row.getClass().getDeclaredField("attrs");
                attrs.setAccessible(true);
                var fields = (java.util.Map<?, ?>) attrs.get(row);
                // Each entry joins the confirmed date and the latitude with one space, the format
                // the test above compares against.
                rows.add(fields.get("confirmed_date") + " " + fields.get("latitude"));
            }
        } catch (ReflectiveOperationException e) {
            // Any reflection failure is rethrown as an AssertionError, so a renamed field or
            // method fails the calling test instead of needing a throws clause.
            throw new AssertionError(e);
        }
        return rows;
    }
}
