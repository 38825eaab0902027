/*
 * Drives the app under Robolectric through an LTL driver's and a carrier driver's work, screen by
 * screen, from sign-in to the sends that reach the server object. Each test first signs in through
 * ltlAssignment or carrierDriverWelcome. These store the driver menu, the welcome screen and the
 * load-added dialog in fields that later helpers such as sendQueue and carrierDriverLoad read, so
 * they must run first in the same test. The helpers poll with await until rows, dialogs or menu
 * items show the expected text, because screens load data asynchronously. The host's job scheduler
 * is played by hand through runJobs, runJob and run, and the network is taken away by clearing the
 * active network. The server's rows are read and changed by reflection through store and invoke.
 */
package com.tms.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.JobIntentService;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.tms.android.carrierdrivers.CarrierDriverCallinCreateActivity;
import com.tms.android.carrierdrivers.CarrierDriverMoveDetailsActivity;
import com.tms.android.carrierdrivers.CarrierDriverMyLoadsListActivity;
import com.tms.android.carrierdrivers.CarrierDriverOsdActivity;
import com.tms.android.carrierdrivers.CarrierDriverOsdListActivity;
import com.tms.android.carrierdrivers.CarrierDriverWelcome;
import com.tms.android.drivers.DriverMenuActivity;
import com.tms.android.drivers.LmeDriverActivity;
import com.tms.android.dsp.DelayCodeThumbListActivity_DPHE;
import com.tms.android.dsp.SignatureCaptureActivity;
import com.tms.android.general.BarcodeScannerActivity;
import com.tms.android.imaging.CreateImageActivity_NewUI;
import com.tms.android.imaging.CreateLTLDocumentActivity;
import com.tms.android.imaging.ImagePreviewActivity;
import com.tms.android.io.DBHelper;
import com.tms.android.ltldrivers.AssignmentListFragment;
import com.tms.android.ltldrivers.BillOfLadingActivity;
import com.tms.android.ltldrivers.ConfirmationActivity;
import com.tms.android.ltldrivers.ConfirmationFragment;
import com.tms.android.ltldrivers.GroupedStopsDetailActivity;
import com.tms.android.ltldrivers.LTLAssignmentActivity;
import com.tms.android.mc.McMessageListActivity;
import com.tms.android.mc.McMessageWidget;
import com.tms.android.mobilemessage.MobileMessageDetailActivity;
import com.tms.android.mobilemessage.MobileMessageListActivity;
import com.tms.android.services.CarrierDriverAutoCheckCallReceiver;
import com.tms.android.services.SendQueueActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stubs.host.ShadowAppWidgetUpdates;
import stubs.server.StandInServer;

/**
 * The LTL driver's jobs (ltldriver, LTL movement 2001) and the carrier driver's jobs (load PIN
 * 123456, movement 1005), from the app's start.
 */
@Config(qualifiers = "w411dp-h2000dp")
public class LtlAndCarrierDriverJobsTest extends AppTest {

    /** The list of the list screens (the LTL stop groups, the messages). */
    private static final int LIST = R.id.recyclerView;

    /**
     * Set by ltlAssignment and read only by sendQueue, so a test must sign in as the LTL driver
     * before it opens the send queue; otherwise sendQueue taps a button on a null screen.
     */
    private Activity driverMenu;
    /** The carrier driver's "Load Added" message after the PIN sign-in. */
    private Dialog loadAdded;
    /**
     * Set by carrierDriverWelcome; carrierDriverLoad taps this screen's current-movement button,
     * so the PIN sign-in must come first in the same test.
     */
    private Activity welcomeScreen;

    @Test
    public void ltlDriverOpensAssignmentListAndStopGroup() {
        LTLAssignmentActivity list = ltlAssignment();
        // The stops arrive after the screen opens, so the test polls for the group's name before
        // it reads the whole screen text.
        await("the stops", () -> screenText(list).contains("Fort Worth Hardware"));
        String text = screenText(list);
        // The same list holds the dispatched Fort Worth group and the offered Irving stop, the
        // latter marked "Offered".
        assertTrue(text, text.contains("Irving Books") && text.contains("Offered"));
        tapRow(list, LIST, "Fort Worth Hardware");
        // driverScreen also hands the new screen a GPS fix, which the group screen's later actions
        // need.
        GroupedStopsDetailActivity group = driverScreen(GroupedStopsDetailActivity.class);
        // The group's rows load after the screen shows, so the test waits for the second BOL
        // before it reads the text and counts "2 BOLs".
        await("the BOLs of the group", () -> screenText(group).contains("100002"));
        text = screenText(group);
        assertTrue(text, text.contains("100001") && text.contains("2 BOLs"));
        group.finish();

        // the office changes stop 6003's pieces from 2 to 5; a swipe refresh shows them
        runJobs();
        assertTrue(rowText(list, LIST, "Fort Worth Hardware").contains("6 pieces"));
        // Worked number: the group shows 6 pieces, of which stop 6003 holds 2; raising that stop
        // to 5 gives 6 − 2 + 5 = 9 pieces after the refresh.
        changeOnServer("stop", "6003", "cases", "5");
        ((AssignmentListFragment) list.getFragmentManager().findFragmentById(R.id.fragment_assignment_list)).onRefresh();
        // The fragment's onRefresh is what a swipe calls; the jobs it schedules must run before
        // the new count can reach the row.
        runJobs();
        await("the changed pieces", () -> rowText(list, LIST, "Fort Worth Hardware").contains("9 pieces"));
    }

    @Test
    public void ltlDriverAcceptsOfferedStopAndEndsTrip() {
        LTLAssignmentActivity list = ltlAssignment();
        acceptIrvingOffer(list);
        assertFalse(screenText(list).contains("Offered"));

        // The "Return to" row ends the trip; the confirming dialog's positive button sends the
        // end-of-trip action, and a snackbar reports it.
        tapRow(list, LIST, "Return to");
        Dialog confirm = awaitDialog();
        click(button(confirm, DialogInterface.BUTTON_POSITIVE));
        awaitSnackbar(list, "endTrip recorded");
    }

    @Test
    public void ltlDriverArrivesOfflineAndTheQueuedActionIsResentOnline() {
        LTLAssignmentActivity list = ltlAssignment();
        tapRow(list, LIST, "Fort Worth Hardware");
        GroupedStopsDetailActivity group = driverScreen(GroupedStopsDetailActivity.class);
        // The current network is kept so that it can be given back later; clearing the active
        // network makes the app see the phone as offline.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        menu(group, R.id.action_mark_arrived);
        // The arrival shows on the rows at once, although it cannot be sent while offline.
        await("the stops shown arrived", () -> rowText(group, R.id.stopList, "100002").contains("Arrived"));
        // Running the jobs while offline lets the send attempt fail, so the arrival stays in the
        // queue that the next screen lists.
        runJobs();
        SendQueueActivity queue = sendQueue();
        // The group's two BOLs, 100001 and 100002, are both deliveries, hence "2 deliveries" in
        // the queued action's text.
        assertTrue(screenText(queue), screenText(queue).contains("Arrived at 2 deliveries in FORT WORTH, TX"));
        queue.finish();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network given back, awaitQueueSent keeps running jobs until the queue screen
        // reports none left.
        awaitQueueSent();
    }

    @Test
    public void ltlDriverStartsAndCompletesDeliveryCollectingFreightWithOsdAndSignature() {
        LTLAssignmentActivity list = ltlAssignment();
        tapRow(list, LIST, "Fort Worth Hardware");
        GroupedStopsDetailActivity group = driverScreen(GroupedStopsDetailActivity.class);
        menu(group, R.id.action_mark_arrived);
        tapRow(group, R.id.stopList, "100002");
        BillOfLadingActivity bol = driverScreen(BillOfLadingActivity.class);

        // Starting a delivery opens a confirmation screen; sending it returns to the BOL with
        // CLEAR_TOP, which backTo checks before it closes the confirmation.
        menu(bol, R.id.action_start_delivery);
        ConfirmationActivity start = driverScreen(ConfirmationActivity.class);
        await("the handling requirements", () -> screenText(start).contains("Inside delivery"));
        menu(start, R.id.action_send);
        // backTo checks that the app went back to the BOL screen with CLEAR_TOP and then closes
        // the confirmation above it.
        backTo(bol, start);

        menu(bol, R.id.action_complete_delivery);
        ConfirmationActivity complete = driverScreen(ConfirmationActivity.class);
        click(complete.findViewById(R.id.btnCollectFreightThumb));
        // The first entry is refused with a toast; the dialog is opened again below for a valid
        // check number.
        Dialog tooLong = awaitDialog();
        type(tooLong.findViewById(R.id.editCollect), "44110000001");
        click(button(tooLong, DialogInterface.BUTTON_POSITIVE));
        assertEquals("Number is not valid.", ShadowToast.getTextOfLatestToast());
        click(complete.findViewById(R.id.btnCollectFreightThumb));
        Dialog collect = awaitDialog();
        // The dialog names the amount to collect, 180.00, and the consignee, and the confirmation
        // later shows "Check # 4411 of 180.00".
        assertTrue(screenText(collect).contains("Collect 180.00 from Fort Worth Hardware"));
        type(collect.findViewById(R.id.editCollect), "4411");
        click(button(collect, DialogInterface.BUTTON_POSITIVE));
        click(complete.findViewById(R.id.btnOSDThumb));
        Dialog osd = awaitDialog();
        // Only the short count and its description are filled in, so the summary reads damaged 0,
        // short 1, over 0.
        type(osd.findViewById(R.id.editShortUnits), "1");
        type(osd.findViewById(R.id.editShortDescr), "One carton missing");
        click(button(osd, DialogInterface.BUTTON_POSITIVE));
        sign(complete, "J. Receiver");
        String confirm = screenText(complete);
        assertTrue(confirm, confirm.contains("Check # 4411 of 180.00") && confirm.contains("Damaged 0, short 1, over 0"));
        menu(complete, R.id.action_send);
        // The completion goes back to the group screen, so both the confirmation and the BOL above
        // it are closed.
        backTo(group, complete, bol);
        // The group's row for 100002 shows "Completed" once the delivery's completion reaches it.
        await("the delivery completed", () -> rowText(group, R.id.stopList, "100002").contains("Completed"));
        awaitQueueSent();
    }

    @Test
    public void ltlDriverStartsDeliveryWithACheckedAccessorialScrolledOutOfView() throws Exception {
        LTLAssignmentActivity list = ltlAssignment();
        tapRow(list, LIST, "Fort Worth Hardware");
        GroupedStopsDetailActivity group = driverScreen(GroupedStopsDetailActivity.class);
        menu(group, R.id.action_mark_arrived);
        tapRow(group, R.id.stopList, "100002");
        BillOfLadingActivity bol = driverScreen(BillOfLadingActivity.class);
        menu(bol, R.id.action_start_delivery);
        ConfirmationActivity start = driverScreen(ConfirmationActivity.class);
        // Two accessorials are checked; checking the inside-delivery row reveals a text field, so
        // the main looper is idled before the test types into it.
        row(start, R.id.accessorialList, "Liftgate used").findViewById(R.id.isActive).performClick();
        View inside = row(start, R.id.accessorialList, "Inside delivery");
        inside.findViewById(R.id.isActive).performClick();
        idle();
        type(inside.findViewById(R.id.tvTextEdit), "Back room");
        // the driver scrolls down the list, the liftgate row out of view, and signs
        RecyclerView accessorials = start.findViewById(R.id.accessorialList);
        // Scrolling 1000 pixels down moves the first row, the liftgate, off the list; a null
        // holder for position 0 proves the row is no longer laid out.
        accessorials.scrollBy(0, 1000);
        idle();
        assertTrue(accessorials.findViewHolderForAdapterPosition(0) == null);
        sign(start, "J. Receiver");
        // offline, the start waits in the send queue
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        menu(start, R.id.action_send);
        // The newest unsent row of the ltl_action queue is the start just sent; its XML file must
        // still carry requirement 1, although its row was scrolled away before signing.
        android.database.Cursor queued = DBHelper.getInstance(app).getUnsentRecords("ltl_action");
        queued.moveToLast();
        String xml = new String(java.nio.file.Files.readAllBytes(new File(queued.getString(queued.getColumnIndex("xml_path"))).toPath()));
        queued.close();
        assertTrue(xml.contains("<requirement id=\"1\""));
    }

    @Test
    public void ltlDriverStartsDeliveryAfterTheScreenTurns() {
        LTLAssignmentActivity list = ltlAssignment();
        tapRow(list, LIST, "Fort Worth Hardware");
        GroupedStopsDetailActivity group = driverScreen(GroupedStopsDetailActivity.class);
        menu(group, R.id.action_mark_arrived);
        tapRow(group, R.id.stopList, "100002");
        BillOfLadingActivity bol = driverScreen(BillOfLadingActivity.class);
        menu(bol, R.id.action_start_delivery);
        // setup then recreate gives a fresh activity instance, as after a configuration change
        // such as a turned screen; the fix is handed to that new instance.
        ConfirmationActivity start = Robolectric.buildActivity(ConfirmationActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().recreate().get();
        start.onLocationChanged(fix());
        await("the handling requirements", () -> screenText(start).contains("Inside delivery"));
        // offline, the start waits in the send queue
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        menu(start, R.id.action_send);
        android.database.Cursor queued = DBHelper.getInstance(app).getUnsentRecords("ltl_action");
        queued.moveToLast();
        String url = queued.getString(queued.getColumnIndex("url"));
        queued.close();
        // The queued URL names stop 6003, the stop of BOL 100002, so the recreated screen kept the
        // stop it was opened for.
        assertEquals("/dispatch/6003/start", url);
    }

    @Test
    public void ltlDriverReportsServiceFailureWithDelayCode() {
        LTLAssignmentActivity list = ltlAssignment();
        tapRow(list, LIST, "Fort Worth Hardware");
        GroupedStopsDetailActivity group = driverScreen(GroupedStopsDetailActivity.class);
        menu(group, R.id.action_mark_arrived);
        tapRow(group, R.id.stopList, "100001");
        BillOfLadingActivity bol = driverScreen(BillOfLadingActivity.class);
        menu(bol, R.id.action_report_service_failure);
        ConfirmationActivity failure = driverScreen(ConfirmationActivity.class);
        // Sending a service failure without a delay code is refused with a snackbar, and the
        // screen stays open for the code.
        menu(failure, R.id.action_send);
        awaitSnackbar(failure, "A delay code is required.");

        click(failure.findViewById(R.id.btnDelayCodeThumb));
        Activity codes = next(DelayCodeThumbListActivity_DPHE.class);
        // Before the search the list still holds other codes; the row starting "AD:" is checked
        // not to carry that text.
        assertFalse(rowText(codes, R.id.searchRecyclerView, "AD:").contains("Shipment not ready"));
        TextView search = codes.findViewById(R.id.txtSearch);
        search.setText("closed");
        // The IME search action runs the search; "closed" narrows the list to a single code, which
        // the test waits for before tapping it.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await("the one code found", () -> ((RecyclerView) codes.findViewById(R.id.searchRecyclerView)).getAdapter().getItemCount() == 1);
        tapRow(codes, R.id.searchRecyclerView, "Consignee closed");
        // returnResult carries the chosen code back to the failure screen, which then shows its
        // short form.
        returnResult(failure, codes);
        assertTrue(screenText(failure).contains("CLSD"));
        type(failure.findViewById(R.id.tvComments), "Dock closed at arrival");
        sign(failure, "Dock Guard");
        menu(failure, R.id.action_send);
        // no stop of the group is left open: back to the list
        backTo(list, failure, bol, group);
        // Worked number: the group held 6 pieces, and 100002 holds 2, so 100001 held 4; with
        // 100001 failed, 6 − 4 = 2 pieces remain in the row.
        await("the failed delivery gone from the group", () -> rowText(list, LIST, "Fort Worth Hardware").contains("2 pieces"));
        awaitQueueSent();
    }

    @Test
    public void ltlDriverCompletesPickupWithScannedProDepartsAndScanningIsRefusedItsLicence() throws Exception {
        LTLAssignmentActivity list = ltlAssignment();
        acceptIrvingOffer(list);
        tapRow(list, LIST, "Irving Books");
        GroupedStopsDetailActivity group = driverScreen(GroupedStopsDetailActivity.class);
        menu(group, R.id.action_mark_arrived);
        tapRow(group, R.id.stopList, "100003");
        BillOfLadingActivity bol = driverScreen(BillOfLadingActivity.class);
        menu(bol, R.id.action_edit);
        ConfirmationActivity pickup = driverScreen(ConfirmationActivity.class);
        // Four characters fall below the six-to-eleven range, so sending is refused with a
        // snackbar, while the send action stays enabled for a retry.
        type(pickup.findViewById(R.id.editProNumber), "1234");
        menu(pickup, R.id.action_send);
        awaitSnackbar(pickup, "must be between 6 and 11 characters in length.");
        assertTrue(((Toolbar) pickup.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_send).isEnabled());

        click(pickup.findViewById(R.id.btnScanBarcode));
        Activity scanner = next(BarcodeScannerActivity.class);
        // The scanner screen starts the camera with ACTION_IMAGE_CAPTURE; the camera's answer
        // carries a small bitmap in the "data" extra, here a drawn Code 128 frame.
        Intent camera = shadowOf(app).getNextStartedActivity();
        assertTrue(MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction()));
        shadowOf(scanner).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", barcode("1000039")));
        // The scanner finishes once it has read the frame; returnResult then hands the read PRO
        // number to the pickup screen.
        await("the barcode read", scanner::isFinishing);
        returnResult(pickup, scanner);
        assertTrue(screenText(pickup).contains("1000039"));
        menu(pickup, R.id.action_send);
        backTo(group, pickup, bol);
        // The BOL row is looked up by the scanned PRO number, which now labels the completed
        // pickup.
        await("the pickup completed", () -> rowText(group, R.id.stopList, "1000039").contains("Completed"));

        tapRow(group, R.id.stopList, "1000039");
        BillOfLadingActivity completed = driverScreen(BillOfLadingActivity.class);
        menu(completed, R.id.action_documents);
        Activity documents = driverScreen(CreateLTLDocumentActivity.class);
        // The documents screen cannot get its key for image capture; the test dismisses the dialog
        // that says so and closes both screens.
        click(button(awaitDialogWith("Unable to retrieve necessary API key for image capture"), DialogInterface.BUTTON_POSITIVE));
        documents.finish();
        completed.finish();

        // Marking the group departed closes the group screen, and the queued actions then drain.
        menu(group, R.id.action_mark_departed);
        await("the departure", group::isFinishing);
        awaitQueueSent();
    }

    @Test
    public void ltlLogOfAnOrderTakenOffTheTripStillReplaysTheRest() {
        LTLAssignmentActivity list = ltlAssignment();
        await("the stops", () -> screenText(list).contains("Fort Worth Hardware"));
        DBHelper log = DBHelper.getInstance(app);
        // The first entry names a freight group that is not on the current movement; the second
        // marks stop 6002 arrived.
        log.addLTLLog(Utility.getCurrentMovement(app), "freight_group", "0200009", "pro_nbr", "100009");
        log.addLTLLog(Utility.getCurrentMovement(app), "stop", "6002", "__hasArrived", "true");
        // The replay must succeed and still apply the arrival, so an entry for an order not on the
        // trip does not stop the entries after it.
        assertTrue(Utility.replayTransactionLog(app));
        assertTrue(Utility.getCurrentMovement(app).getStopById("6002").hasArrived());
    }

    @Test
    public void ltlDriverSendsFreightPhotoFromTheGallery() {
        LTLAssignmentActivity list = ltlAssignment();
        tapRow(list, LIST, "Fort Worth Hardware");
        GroupedStopsDetailActivity group = driverScreen(GroupedStopsDetailActivity.class);
        tapRow(group, R.id.stopList, "100001");
        BillOfLadingActivity bol = driverScreen(BillOfLadingActivity.class);
        menu(bol, R.id.action_freight_photo);
        click(awaitDialog().findViewById(R.id.btnSelectImage));
        // Selecting an image opens a chooser; the BOL screen gets the gallery's answer as a file
        // URI to a white PNG page.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertTrue(Intent.ACTION_CHOOSER.equals(chooser.getAction()));
        shadowOf(bol).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(page())));
        awaitDialogWith("Freight Photo uploaded successfully.");
    }

    /** Native graphics decode as a phone does: an empty file gives no bitmap. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void freightPhotoTheCameraLeftEmptyIsReportedNotSent() throws Exception {
        // A camera activity is registered with an IMAGE_CAPTURE filter and the camera feature is
        // switched on, so the app finds a camera to start.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
        LTLAssignmentActivity list = ltlAssignment();
        tapRow(list, LIST, "Fort Worth Hardware");
        GroupedStopsDetailActivity group = driverScreen(GroupedStopsDetailActivity.class);
        tapRow(group, R.id.stopList, "100001");
        BillOfLadingActivity bol = driverScreen(BillOfLadingActivity.class);
        menu(bol, R.id.action_freight_photo);
        click(awaitDialog().findViewById(R.id.btnCaptureImage));
        // the camera answers OK but wrote no picture into the file it was given
        shadowOf(bol).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK, null);
        // No picture was written to the file the camera was given, so with native decoding no
        // bitmap comes back, and the app reports the failure instead of uploading.
        awaitDialogWith("Unable to upload Freight Photo at this time.");
    }

    @Test
    public void carrierDriverOpensLoadAndStopDetail() {
        carrierDriverWelcome();
        // The load-added dialog is the one carrierDriverWelcome kept; its text names the load
        // number taken from the PIN.
        assertTrue(screenText(loadAdded), screenText(loadAdded).contains("Load 0100005 added from Stand-in Trucking."));
        Activity details = carrierDriverLoad();
        String text = screenText(details);
        // The details screen shows the pickup's city and ZIP, the BOL, a note on the load and the
        // next stop's name.
        assertTrue(text, text.contains("DALLAS, TX 75207") && text.contains("BOL654") && text.contains("Load is ready after 3 PM")
                && text.contains("Little Rock Market"));
    }

    @Test
    public void carrierDriverRefreshKeepsOneCheckCallReceiver() {
        CarrierDriverWelcome welcome = (CarrierDriverWelcome) carrierDriverWelcome();
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        Intent checkCall = new Intent(CarrierDriverAutoCheckCallReceiver.CHECKCALL_REFRESH_BROADCAST);
        // The receivers for the refresh broadcast are counted before the refresh to compare
        // against after it.
        int receivers = shadowOf(app).getReceiversForIntent(checkCall).size();
        // Job 8 is cancelled so that only the refresh can put it back, which the await checks.
        jobs.cancel(8);
        welcome.onRefresh();
        await("the check calls set up again", () -> jobs.getPendingJob(8) != null);
        // An equal count shows that the refresh registers no second receiver for the check-call
        // broadcast.
        assertEquals(receivers, shadowOf(app).getReceiversForIntent(checkCall).size());
    }

    @Test
    public void carrierDriverSendsCallin() {
        carrierDriverWelcome();
        Activity details = carrierDriverLoad();
        click(details.findViewById(R.id.btnAddCallin));
        Activity callin = next(CarrierDriverCallinCreateActivity.class);
        type(callin.findViewById(R.id.remarksText), "Loaded, rolling to Little Rock");
        // With remarks typed, the call-in is accepted; the screen finishes and returns RESULT_OK
        // to its caller.
        menu(callin, R.id.menu_report_send);
        await("the call-in accepted", callin::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(callin).getResultCode());
    }

    @Test
    public void carrierDriverCheckCallsStartByAlarmBeforeAFarFirstAppointment() throws Exception {
        // the pickup is two days out, beyond the tracking window (240 minutes before it)
        changeOnServer("stop", "5009", "sched_arrive_early",
                new SimpleDateFormat("yyyyMMddHHmmssZ", Locale.US).format(new Date(System.currentTimeMillis() + 2 * 86400000L)));
        // The welcome screen keeps its alarm manager in a static field; clearing it makes this run
        // start as a fresh process would.
        Field alarmManager = CarrierDriverWelcome.class.getDeclaredField("sAlarmManager");
        alarmManager.setAccessible(true);
        alarmManager.set(null, null);   // kept statically, as by an earlier run: a fresh process has none
        carrierDriverWelcome();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // With the appointment two days out, the check calls are set up by an alarm, and job 1 is
        // not yet scheduled, which the next line asserts.
        await("the first check call's alarm", () -> alarms.peekNextScheduledAlarm() != null);
        assertTrue(((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1) == null);
        // Firing the alarm is what schedules job 1, which runJob then finds pending.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle();
        // the truck heads east at 10 m/s; the server's call-ins keep a velocity and a course
        Location moving = fix();
        // A bearing of 90 degrees points east; the last known GPS location is what the check-call
        // job reads.
        moving.setBearing(90f);
        moving.setSpeed(10f);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, moving);
        changeOnServer("callin", "2", "velocity", "0");
        changeOnServer("callin", "2", "course", "0");
        JobService checkCalls = (JobService) runJob(1);
        // One call-in existed for movement 1005 before, so a count of 2 means the job sent its one
        // automated check call.
        await("the automated check call", () -> callins("1005") == 2);
        await("the check call job finished", () -> shadowOf(checkCalls).getIsJobFinished());
        Object sent = ((List<?>) invoke(store(), "where", "callin", "movement_id", "1005")).get(1);
        assertEquals("90.0", invoke(sent, "get", "course"));
        // Worked number: 10 m/s is 10 × 3600 / 1609.344 ≈ 22.369 miles per hour; the sent course
        // is the bearing, 90.0.
        assertTrue(((String) invoke(sent, "get", "velocity")).startsWith("22.36"));
    }

    @Test
    public void carrierDriverCheckCallWithoutAFixIsSentWithoutAPlace() {
        // the pickup is due now, within the tracking window: the check calls start at sign-in
        changeOnServer("stop", "5009", "sched_arrive_early", new SimpleDateFormat("yyyyMMddHHmmssZ", Locale.US).format(new Date()));
        carrierDriverWelcome();
        // With no last known fix, the check call still goes out, and the server keeps no latitude
        // for it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        runJob(1);
        await("the automated check call", () -> callins("1005") == 2);
        Object sent = ((List<?>) invoke(store(), "where", "callin", "movement_id", "1005")).get(1);
        assertEquals("", invoke(sent, "get", "latitude"));
    }

    @Test
    public void carrierDriverIsToldItsLocationIsMonitoredUntilTheAppIsSwipedAway() {
        carrierDriverWelcome();
        // Job 8 runs as a foreground service whose notification tells the driver that location is
        // monitored.
        Service tracking = runJob(8);
        assertEquals("Monitoring location for automated call-ins.",
                shadowOf(tracking).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Removing the task schedules job 7, which reports to the server that tracking stopped and
        // then finishes.
        tracking.onTaskRemoved(new Intent());
        JobService removed = (JobService) runJob(7);
        await("tracking reported stopped", () -> "false".equals(serverValue("movement", "1005", "tracking_enabled")));
        await("the job finished", () -> shadowOf(removed).getIsJobFinished());
    }

    @Test
    public void carrierDriverArrivesAndDepartsByHand() {
        carrierDriverWelcome();
        Activity details = carrierDriverLoad();
        TextView arriveDepart = details.findViewById(R.id.btnManualArriveDepart);
        // The button label follows the stop's state: "Arrive Pickup" before the arrival, "Depart
        // Pickup" after it.
        assertEquals("Arrive Pickup", arriveDepart.getText().toString());
        click(arriveDepart);
        click(button(awaitDialogWith("Successfully arrived DALLAS, TX"), DialogInterface.BUTTON_POSITIVE));
        // The label changes after the arrival's dialog is dismissed, so the test polls the
        // button's text.
        await("the departure offered", () -> ((TextView) details.findViewById(R.id.btnManualArriveDepart)).getText().toString().equals("Depart Pickup"));
        click(details.findViewById(R.id.btnManualArriveDepart));
        awaitDialogWith("Successfully departed DALLAS, TX");
    }

    @Test
    public void carrierDriverReadsPretripMessageAndSendsOne() {
        carrierDriverWelcome();
        // The dialog's positive button opens the message list; carrierDriverLoad uses its negative
        // button instead.
        click(button(loadAdded, DialogInterface.BUTTON_POSITIVE));
        Activity messages = next(MobileMessageListActivity.class);
        tapRow(messages, LIST, "Please call dispatch when loaded");
        Activity message = next(MobileMessageDetailActivity.class);
        assertTrue(screenText(message).contains("office"));
        message.finish();

        menu(messages, R.id.menu_add);
        Activity reply = next(MobileMessageDetailActivity.class);
        type(reply.findViewById(R.id.alertText), "Loaded, 12 pallets, seal 5531");
        menu(reply, R.id.menu_send);
        await("the message sent", reply::isFinishing);
        // The reply's result goes back to the list, and the refresh menu reloads it so the sent
        // message shows as a row.
        returnResult(messages, reply);
        menu(messages, R.id.menu_refresh);
        row(messages, LIST, "Loaded, 12 pallets, seal 5531");
    }

    @Test
    public void carrierDriverOpensMessageWithAttachment() {
        // The existing message is given an attachment on the server before sign-in, so the message
        // screen shows its name and type.
        changeOnServer("order_post_hist", "1", "attach_filename", "rate-confirmation.pdf");
        carrierDriverWelcome();
        click(button(loadAdded, DialogInterface.BUTTON_POSITIVE));
        Activity messages = next(MobileMessageListActivity.class);
        tapRow(messages, LIST, "Please call dispatch when loaded");
        Activity message = next(MobileMessageDetailActivity.class);
        await("the attachment shown", () -> screenText(message).contains("rate-confirmation\nPDF"));
        View progress = message.findViewById(R.id.progressBar);
        // The progress bar goes away whether the attachment's image loads or fails, so the test
        // only waits for that.
        await("the attachment's image loaded or failed", () -> progress.getVisibility() == View.GONE);
    }

    @Test
    public void carrierDriverFilesOsdReport() {
        carrierDriverWelcome();
        Activity details = carrierDriverLoad();
        click(details.findViewById(R.id.btnOSnD));
        Activity reports = next(CarrierDriverOsdListActivity.class);
        // The list already holds report 1; waiting for it makes sure the list has loaded before a
        // new report is added.
        row(reports, R.id.recyclerView, "1");
        menu(reports, R.id.menu_add);
        Activity report = next(CarrierDriverOsdActivity.class);
        await("the load to report on", () -> screenText(report).contains("0100005 : Current Load"));
        type(report.findViewById(R.id.casesShipped), "12");
        type(report.findViewById(R.id.casesReceived), "10");
        type(report.findViewById(R.id.problem), "Two cases short");
        menu(report, R.id.menu_send);
        await("the report filed", report::isFinishing);
        // Resuming the list reloads it; the new row reads report 2, then 12 shipped and 10
        // received.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(reports);
        assertEquals("2\n12\n10\n", rowText(reports, R.id.recyclerView, "10\n"));
    }

    @Test
    public void carrierDriverSendsDocumentImageAndSignature() {
        carrierDriverWelcome();
        Activity details = carrierDriverLoad();
        click(details.findViewById(R.id.btnCaptureImage));
        Activity images = next(CreateImageActivity_NewUI.class);
        click(awaitDialogWith("Select Image").findViewById(R.id.btnSelectImage));
        ShadowActivity.IntentForResult pick = shadowOf(images).getNextStartedActivityForResult();
        // The image picker's answer is a file URI to the white page that page() writes.
        shadowOf(images).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(page())));
        // the unlicensed scanning SDK cannot check the page: the app asks whether to use it anyway
        click(button(awaitDialogWith("(License invalid)"), DialogInterface.BUTTON_POSITIVE));
        Activity preview = next(ImagePreviewActivity.class);
        click(preview.findViewById(R.id.btnAccept));
        Activity pages = next(CreateImageActivity_NewUI.class);
        View section = pages.findViewById(R.id.sectionRecyclerView);
        // The page's section row appears after the send screen loads, so the test waits for its
        // document-type label before tapping it.
        await("the page's section", () -> section.findViewById(R.id.doctypeName) != null);
        click(section.findViewById(R.id.doctypeName));
        Spinner types = section.findViewById(R.id.typeSpinner);
        // The spinner must be shown, filled beyond one entry and laid out before a selection can
        // be made.
        await("the document types", () -> types.getVisibility() == View.VISIBLE && types.getCount() > 1 && types.getSelectedView() != null);
        // picked as on a phone: the spinner reports the choice once it has laid out the chosen row
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            // Each entry is checked, so the last one that mentions proof of delivery is selected.
            for (int i = 0; i < types.getCount(); i++) {
                if (types.getItemAtPosition(i).toString().contains("Proof of delivery")) {
                    types.setSelection(i);
                }
            }
            await("the page filed as a proof of delivery", () -> {
                // Each poll moves the clock 20 ms, so the spinner's laid-out selection is reported
                // and the label updates.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                return ((TextView) section.findViewById(R.id.doctypeName)).getText().toString().contains("Proof of delivery");
            });
        } finally {
            // The property is cleared even on failure, so other tests keep the default spinner
            // behaviour.
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
        menu(pages, R.id.menuSend);
        awaitDialogWith("1 image file was sent.");

        click(details.findViewById(R.id.btnCaptureSignature));
        // The storage permissions are granted before the signature screen opens, so it can save
        // the signature file.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity signature = next(SignatureCaptureActivity.class);
        type(signature.findViewById(R.id.yourName), "Sam Shipper");
        // The stroke goes to the pad's first child view, the view that draws the signature.
        stroke(((ViewGroup) signature.findViewById(R.id.signView)).getChildAt(0));
        click(signature.findViewById(R.id.save));
        await("the signature uploaded", signature::isFinishing);
        assertEquals("Signature successfully uploaded.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = ShadowAppWidgetUpdates.class)
    public void homeScreenWidgetCountsTheMessagesAndOpensTheirList() {
        // The office user's sign-in is enough for the widget; running the jobs lets it update with
        // the message count.
        signIn("office", "office1");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widget = widgets.createWidget(McMessageWidget.class, R.layout.mc_message_widget);
        runJobs();
        StringBuilder shown = new StringBuilder();
        await("the widget updated", () -> {
            // The builder is emptied on each poll, so the widget's text is read afresh each time.
            shown.setLength(0);
            collectText(widgets.getViewFor(widget), shown);
            return shown.toString().startsWith("2 unconfirmed messages\nLast updated ");
        });
        // Tapping the widget's view opens the message list, which next() asserts.
        click(widgets.getViewFor(widget));
        next(McMessageListActivity.class);
    }

    // ------------------------------------------------------------------ rules the jobs rest on

    @Test
    public void ltlOfferNeedsNetworkToBeAnswered() {
        LTLAssignmentActivity list = ltlAssignment();
        // The offer is tapped in the offers list; without a network, accepting it shows a dialog
        // and the offer screen stays open.
        tapRow(list, R.id.offersList, "Irving Books");
        GroupedStopsDetailActivity offer = driverScreen(GroupedStopsDetailActivity.class);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        menu(offer, R.id.action_accept_offer);
        awaitDialogWith("Cannot accept offered stops unless connected to a network.");
        assertFalse(offer.isFinishing());
    }

    @Test
    public void ltlArrivalIsRefusedWhileAnotherStopIsNotDeparted() {
        LTLAssignmentActivity list = ltlAssignment();
        // The accepted pickup and the Fort Worth deliveries are both on the trip; the deliveries
        // are arrived but not departed.
        acceptIrvingOffer(list);
        tapRow(list, LIST, "Fort Worth Hardware");
        GroupedStopsDetailActivity deliveries = driverScreen(GroupedStopsDetailActivity.class);
        menu(deliveries, R.id.action_mark_arrived);
        await("the deliveries arrived", () -> rowText(deliveries, R.id.stopList, "100001").contains("Arrived"));
        deliveries.finish();
        tapRow(list, LIST, "Irving Books");
        GroupedStopsDetailActivity pickup = driverScreen(GroupedStopsDetailActivity.class);
        menu(pickup, R.id.action_mark_arrived);
        // While the deliveries are not departed, arriving at the pickup is refused and its row is
        // not marked arrived.
        awaitDialogWith("Cannot Arrive this stop due to not having Departed previous!");
        assertFalse(rowText(pickup, R.id.stopList, "100003").contains("Arrived"));
    }

    @Test
    public void ltlStopReportNeedsGpsFix() {
        LTLAssignmentActivity list = ltlAssignment();
        tapRow(list, LIST, "Fort Worth Hardware");
        // next() is used instead of driverScreen, so the screen gets no GPS fix and the arrival
        // asks for a GPS location first.
        GroupedStopsDetailActivity group = next(GroupedStopsDetailActivity.class);
        menu(group, R.id.action_mark_arrived);
        awaitDialogWith("Please complete the following before continuing: GPS location");
        assertFalse(rowText(group, R.id.stopList, "100001").contains("Arrived"));
    }

    @Test
    public void proNumberLuhnCheck() {
        // Worked number: doubling every second digit of 79927398713 from the right gives a digit
        // sum of 70, a multiple of 10; ending in 0 instead gives 67. A dash makes the number
        // invalid.
        assertTrue(ConfirmationFragment.isValidLuhnNumber("79927398713"));
        assertFalse(ConfirmationFragment.isValidLuhnNumber("79927398710"));
        assertFalse(ConfirmationFragment.isValidLuhnNumber("7992-7398713"));
    }

    @Test
    public void carrierDriverCallinNeedsComments() {
        carrierDriverWelcome();
        Activity details = carrierDriverLoad();
        click(details.findViewById(R.id.btnAddCallin));
        Activity callin = next(CarrierDriverCallinCreateActivity.class);
        // Sending without remarks is refused with a toast, and the call-in screen stays open.
        menu(callin, R.id.menu_report_send);
        assertEquals("Comments are required. Please add some before sending.", ShadowToast.getTextOfLatestToast());
        assertFalse(callin.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    private LTLAssignmentActivity ltlAssignment() {
        // Location is switched on before sign-in, so the driver screens have a fix from the start.
        locationOn();
        Activity menu = signIn("ltldriver", "ltldriver1");
        assertTrue(menu instanceof DriverMenuActivity);
        // Kept so that sendQueue can reach the options from this menu later.
        driverMenu = menu;
        click(menu.findViewById(R.id.btnCurrentMovement));
        return driverScreen(LTLAssignmentActivity.class);
    }

    /** From the launcher with the load PIN: ends on the carrier driver's home screen. */
    private Activity carrierDriverWelcome() {
        locationOn();
        launch();
        Activity choice = next(CredentialChoiceActivity.class);
        click(choice.findViewById(R.id.buttonPin));
        next(AskPINActivity.class);
        Dialog dialog = awaitDialog();
        type(dialog.findViewById(R.id.editPIN), "123456");
        click(dialog.findViewById(R.id.btnOk));
        Activity welcome = next(CarrierDriverWelcome.class);
        // Only a showing dialog whose text contains "added from" counts, so other dialogs shown at
        // sign-in are passed over.
        await("the load added", () -> {
            Dialog shown = ShadowDialog.getLatestDialog();
            return shown != null && shown.isShowing() && screenText(shown).contains("added from");
        });
        loadAdded = ShadowDialog.getLatestDialog();
        welcomeScreen = welcome;
        return welcome;
    }

    /** From the carrier driver's home screen to the detail of the load's next stop. */
    private Activity carrierDriverLoad() {
        // The negative button only dismisses the dialog, while the positive one opens the message
        // list.
        click(button(loadAdded, DialogInterface.BUTTON_NEGATIVE));
        click(welcomeScreen.findViewById(R.id.btnCurrentMovement));
        next(CarrierDriverMyLoadsListActivity.class);
        Activity details = next(CarrierDriverMoveDetailsActivity.class);
        // The details screen loads the next stop's name asynchronously, so the test waits for it
        // before handing the screen back.
        await("the next stop", () -> screenText(details).contains("Acme Plastics Plant"));
        return details;
    }

    /** Accepts the offered Irving pickup; the refreshed list shows it dispatched. */
    private void acceptIrvingOffer(LTLAssignmentActivity list) {
        tapRow(list, R.id.offersList, "Irving Books");
        GroupedStopsDetailActivity offer = driverScreen(GroupedStopsDetailActivity.class);
        menu(offer, R.id.action_accept_offer);
        await("the offer answered", offer::isFinishing);
        // Accepting finishes the offer screen; running the jobs lets the list pick up the accepted
        // stop, marked dispatched.
        runJobs();
        await("the accepted stop in the list", () -> rowText(list, LIST, "Irving Books").contains("Dispatched"));
    }

    /** Changes a row the server holds, as another user of the company's system does. */
    private void changeOnServer(String table, String id, String field, String value) {
        // The row is fetched with get(table, id), and set(field, value) is called on it; both are
        // looked up by name through invoke.
        invoke(invoke(store(), "get", table, id), "set", field, value);
    }

    private String serverValue(String table, String id, String field) {
        // Reads one field of a server row the same way changeOnServer writes it, through get on
        // the store and then get on the row.
        return (String) invoke(invoke(store(), "get", table, id), "get", field);
    }

    /** How many call-ins the server holds for the movement. */
    private int callins(String movement) {
        // The call-ins are the store's rows whose movement_id matches, as returned by its where
        // method.
        return ((List<?>) invoke(store(), "where", "callin", "movement_id", movement)).size();
    }

    /** The server stand-in's rows. */
    private Object store() {
        try {
            // The private store field of the server object is read by reflection; any failure
            // becomes an AssertionError so the test fails at once.
            Field store = StandInServer.class.getDeclaredField("store");
            store.setAccessible(true);
            return store.get(server);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object invoke(Object target, String name, String... args) {
        // Each argument is a String, so the method is looked up with that many String parameters
        // among the target's own declared methods; inherited methods are not found.
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        try {
            Method method = target.getClass().getDeclaredMethod(name, types);
            method.setAccessible(true);
            // Reflection failures, including one thrown by the called method, become an
            // AssertionError.
            return method.invoke(target, (Object[]) args);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A camera frame showing the text as a Code 128 barcode. */
    private static Bitmap barcode(String text) throws WriterException {
        // The writer fits the barcode to a 360 by 120 matrix; each set module becomes a black
        // pixel and each clear one a white pixel.
        BitMatrix matrix = new MultiFormatWriter().encode(text, BarcodeFormat.CODE_128, 360, 120);
        Bitmap frame = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                frame.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return frame;
    }

    /**
     * Waits for a snackbar's text while the phone's clock runs on, so that an earlier snackbar
     * times out and makes way as it does on a phone.
     */
    private void awaitSnackbar(Activity screen, String text) {
        await("the message " + text, () -> {
            // Each poll moves the main looper's clock 100 ms, letting a showing snackbar time out
            // before the next one's text can appear.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return screenText(screen).contains(text);
        });
    }

    /** Plays the host's jobs until the send queue, as its screen shows, is empty. */
    private void awaitQueueSent() {
        SendQueueActivity queue = sendQueue();
        await("the queued actions sent", () -> {
            // Each round runs the pending jobs and then refreshes the queue screen, until it
            // reports zero requests.
            runJobs();
            queue.onRefresh();
            return screenText(queue).contains("0 Send Queue Requests");
        });
    }

    /** Options, then the send queue, from the driver menu. */
    private SendQueueActivity sendQueue() {
        // Reads driverMenu, so an LTL sign-in must have run in the same test.
        click(driverMenu.findViewById(R.id.btnOptions));
        Activity options = next(OptionsMenuActivity.class);
        click(options.findViewById(R.id.btnViewSendQueue));
        return next(SendQueueActivity.class);
    }

    /**
     * The app went back to an open screen with CLEAR_TOP: the host finishes the screens above it
     * and shows it again.
     */
    private void backTo(Activity screen, Activity... above) {
        // The array holds the started intent because the lambda can only capture an effectively
        // final variable.
        Intent[] started = new Intent[1];
        await("a screen to show", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        Intent intent = started[0];
        // The next started screen must be the given one and carry CLEAR_TOP; the screens above are
        // then finished in the order given.
        assertTrue("went back to " + screen.getClass().getSimpleName() + ", not " + intent, intent != null
                && intent.getComponent().getClassName().equals(screen.getClass().getName())
                && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        for (Activity activity : above) {
            activity.finish();
        }
        idle();
    }

    private static View button(Dialog dialog, int which) {
        // Handles both the platform's and AppCompat's alert dialogs; any other dialog type fails
        // with a ClassCastException.
        return dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(which);
    }

    private static String screenText(Dialog dialog) {
        StringBuilder b = new StringBuilder();
        // The text is collected from the dialog's whole decor view, so the title, message and
        // buttons all count.
        collectText(dialog.getWindow().getDecorView(), b);
        return b.toString();
    }

    /** A finger's stroke over a signature pad. */
    private static void stroke(View signature) {
        // One gesture shares its down time: down at (10,10), a move to (60,40) 50 ms later and the
        // lift at (120,30) after 100 ms.
        long t = SystemClock.uptimeMillis();
        signature.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        signature.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60, 40, 0));
        signature.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 120, 30, 0));
    }

    private Dialog awaitDialogWith(String text) {
        Dialog[] found = new Dialog[1];
        try {
            await("a dialog showing " + text, () -> {
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    // A showing dialog whose text matches replaces the earlier pick, so the last
                    // such dialog in the shown list wins.
                    found[0] = dialog.isShowing() && screenText(dialog).contains(text) ? dialog : found[0];
                }
                return found[0] != null;
            });
        } catch (AssertionError e) {
            // On a timeout the error lists every dialog shown so far, each marked as showing or
            // closed, with its text.
            StringBuilder showing = new StringBuilder(e.getMessage());
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                showing.append(dialog.isShowing() ? "\nshowing: " : "\nclosed: ").append(screenText(dialog));
            }
            throw new AssertionError(showing.toString());
        }
        return found[0];
    }

    /** A photo of a white page in the phone's gallery. */
    private File page() {
        File file = new File(app.getCacheDir(), "page.png");
        // An 850 by 1100 page filled white; PNG ignores the quality of 100, and each call writes
        // over the same cache file.
        Bitmap page = Bitmap.createBitmap(850, 1100, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            page.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /** Opens the signature pad, signs with a stroke and a name, and saves. */
    private void sign(Activity screen, String name) {
        // The pad dialog closes once the signature is saved, which the await waits for.
        click(screen.findViewById(R.id.btnSignatureAction));
        Dialog pad = awaitDialog();
        type(pad.findViewById(R.id.editName), name);
        stroke(((ViewGroup) pad.findViewById(R.id.signView)).getChildAt(0));
        click(button(pad, DialogInterface.BUTTON_POSITIVE));
        await("the signature saved", () -> !pad.isShowing());
    }

    /** The next driver screen, given the phone's position as the fused location provider does. */
    private <T extends Activity> T driverScreen(Class<T> type) {
        T screen = next(type);
        ((LmeDriverActivity) screen).onLocationChanged(fix());
        return screen;
    }

    /** The phone's location services are on, with a recent fix in Fort Worth. */
    private void locationOn() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are switched on, and the GPS provider gets a last known fix.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix());
    }

    private static Location fix() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // A point in Fort Worth, with an accuracy of 5 metres and the current time so that the fix
        // counts as recent.
        location.setLatitude(32.7555);
        location.setLongitude(-97.3308);
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Taps an action of the screen's toolbar, once the screen shows it. */
    private void menu(Activity screen, int id) {
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        await("menu item " + screen.getResources().getResourceEntryName(id), () -> {
            // The menu is rebuilt on each poll because items show or enable only once the screen's
            // data has loaded; a hidden or disabled item is not tapped.
            screen.invalidateOptionsMenu();
            idle();
            MenuItem item = toolbar.getMenu().findItem(id);
            return item != null && item.isVisible() && item.isEnabled();
        });
        // The item is run by id, as a tap does; the looper is then idled so that the action's
        // effects show.
        toolbar.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private View row(Activity screen, int listId, String text) {
        RecyclerView list = screen.findViewById(listId);
        View[] found = new View[1];
        await("a row with " + text, () -> {
            // Only rows laid out as children are searched, so a row scrolled out of view is not
            // found, and the first matching row wins.
            for (int i = 0; i < list.getChildCount(); i++) {
                StringBuilder b = new StringBuilder();
                collectText(list.getChildAt(i), b);
                if (b.toString().contains(text)) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private String rowText(Activity screen, int listId, String text) {
        StringBuilder b = new StringBuilder();
        // Reads all text of the first row that contains the given text, waiting for it as row
        // does.
        collectText(row(screen, listId, text), b);
        return b.toString();
    }

    private void tapRow(Activity screen, int listId, String text) {
        click(row(screen, listId, text));
    }

    /**
     * Plays the host's job scheduler: runs each job the app has scheduled or enqueued (the
     * enqueued work's intent is not kept by Robolectric; the app's job services read none).
     */
    private void runJobs() {
        // Jobs are run in the order the scheduler lists them, each once; a job that schedules
        // itself again stays pending for the next call.
        for (JobInfo job : ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            run(job);
        }
    }

    /** Runs the app's scheduled job of the given id; returns its service. */
    private Service runJob(int id) {
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(id);
        // A missing job fails the test with its id, instead of a null dereference in run.
        assertTrue("job " + id + " scheduled", job != null);
        return run(job);
    }

    /** Runs the job as the host's job scheduler does, handing it its id and extras. */
    private Service run(JobInfo job) {
        ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(job.getId());
        try {
            // The service is built and created from the job's component name, as the scheduler
            // would start it.
            Class<? extends Service> type = Class.forName(job.getService().getClassName()).asSubclass(Service.class);
            Service service = Robolectric.buildService(type).create().get();
            if (service instanceof JobIntentService) {
                // JobIntentService's onHandleWork is protected, so it is called by reflection with
                // an empty intent.
                Method work = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
                work.setAccessible(true);
                work.invoke(service, new Intent());
            } else {
                // the framework's constructor, not the no-argument one the sandbox adds
                Constructor<?> parameters = Arrays.stream(JobParameters.class.getConstructors())
                        .max(Comparator.comparingInt(Constructor::getParameterCount)).get();
                Object[] values = new Object[parameters.getParameterCount()];
                for (int i = 0; i < values.length; i++) {
                    Class<?> value = parameters.getParameterTypes()[i];
                    values[i] = value == int.class ? job.getId() : value == boolean.class ? false : value == PersistableBundle.class ? job.getExtras() : null;
                }
                ((JobService) service).onStartJob((JobParameters) parameters.newInstance(values));
            }
            // Idling lets the work the job posted to the main looper run before the service is
            // returned to the caller.
            idle();
            return service;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
