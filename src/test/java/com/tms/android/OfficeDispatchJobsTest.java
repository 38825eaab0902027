/*
 * Robolectric tests that drive the app's office screens, from sign-in through movement, dispatch,
 * equipment, carrier and driver screens, against the server object the test base provides. Each
 * job opens a record through a search screen, picks options-menu items with choose, and takes up
 * the next started screen with next. It then checks toasts, alert dialogs, list and screen text,
 * report PDFs or the server's stored rows. The search and menu fields hold the screens opened by
 * the openMovement and openFromMenu helpers, and later steps such as reopenMovement reuse them.
 * The waiting helpers advance the main looper in 100 ms steps until the expected output shows, and
 * the last group of tests checks parser and validation rules directly.
 */
package com.tms.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tms.android.drs.CarrierActivity;
import com.tms.android.drs.CarrierSearchActivity;
import com.tms.android.drs.report.ParamPaidSettlement;
import com.tms.android.dsp.AssetDispatchActivity;
import com.tms.android.dsp.BrokerageDispatchActivity;
import com.tms.android.dsp.CallinCreateActivity;
import com.tms.android.dsp.CallinListActivity;
import com.tms.android.dsp.CarrierPayActivity;
import com.tms.android.dsp.CreateSplitStopActivity;
import com.tms.android.dsp.ExtraPayActivity;
import com.tms.android.dsp.ExtraPayListActivity;
import com.tms.android.dsp.LocateActivity;
import com.tms.android.dsp.MovementActivity;
import com.tms.android.dsp.MovementSearchActivity;
import com.tms.android.dsp.OperationalStatusPickActivity;
import com.tms.android.dsp.PreassignmentListActivity;
import com.tms.android.dsp.SplitEmptyToCorrectSelectionActivity;
import com.tms.android.dsp.SplitEquipmentSelectionActivity;
import com.tms.android.dsp.report.ParamBrokerageRevenue;
import com.tms.android.dsp.report.ParamEquipmentRevenue;
import com.tms.android.dsp.report.ParamServiceFailures;
import com.tms.android.dsp.report.RateConfirmationSendActivity;
import com.tms.android.edi.EdiLogisticsTenderInfo;
import com.tms.android.edi.OutboundLoadTenderActivity;
import com.tms.android.equip.DriverActivity;
import com.tms.android.equip.DriverSearchActivity;
import com.tms.android.equip.TractorActivity;
import com.tms.android.equip.TractorSearchActivity;
import com.tms.android.equip.TrailerActivity;
import com.tms.android.equip.TrailerSearchActivity;
import com.tms.android.mc.McMenuActivity;
import com.tms.android.mc.McMessageActivity;
import com.tms.android.mc.McMessageListActivity;
import com.tms.android.models.RowCity;
import com.tms.android.parsers.EdiLogisticsTenderInfoParser;
import com.tms.android.report.ReportPDFActivity;
import com.tms.android.trailerlocate.TrailerLocateActivity;
import com.tms.android.views.CustomCityEdit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.util.GregorianCalendar;
import java.util.regex.Pattern;

import stubs.server.StandInServer;

/**
 * JUnit 4 makes a new instance for each test method, so both fields start null in every test and
 * only hold what that test's helpers set.
 */
public class OfficeDispatchJobsTest extends AppTest {

    /**
     * Set by openMovement and openFromMenu; reopenMovement, the add-record steps and the later
     * searchAndOpen calls read it, so they work only after one of those helpers has run in the
     * same test.
     */
    private Activity search;
    /**
     * Set only by openMovement, not by openFromMenu, whose local variable of the same name hides
     * it; the load-and-route test reads it to reach the mobile comm button.
     */
    private Activity menu;

    @Test
    public void officeUserPreassignsTractorAndTrailerToAvailableMovement() {
        Activity move = openMovement("1003");
        AssetDispatchActivity dispatch = choose(move, R.id.menu_dispatch, AssetDispatchActivity.class);
        EditText tractor = dispatch.findViewById(R.id.tractorId);
        tractor.requestFocus();
        type(tractor, "T300");
        dispatch.findViewById(R.id.trailer1Id).requestFocus();
        // leaving the tractor field fills the driver the tractor is assigned to
        await("the tractor's driver", () -> "DRV03".equals(text(dispatch, R.id.driver1Id)));
        // the trailer is already preassigned to the Dallas tractor's next load: taken anyway
        type(dispatch.findViewById(R.id.trailer1Id), "TR201");
        choose(dispatch, R.id.menuUpdatePreassignments);
        // The exact warning must show in an open alert; the positive button keeps the trailer for
        // this movement even though movement 1002 held it.
        answer("Trailer TR201 is preassigned to movement(s) 1002.", AlertDialog.BUTTON_POSITIVE);
        awaitToast("Preassignments successfully updated.");
        // String.valueOf turns a null selection into "null", so the check stays false, without
        // throwing, until the status spinner is filled.
        await("the covered movement", () -> "Covered".equals(String.valueOf(
                ((Spinner) dispatch.findViewById(R.id.movementStatus)).getSelectedItem())));
        assertEquals("TR201", text(dispatch, R.id.trailer1Id));
        // and the Dallas tractor's next load no longer holds it
        AssetDispatchActivity other = choose(searchAndOpen(search, "1002", MovementActivity.class), R.id.menu_dispatch, AssetDispatchActivity.class);
        assertEquals("T100", text(other, R.id.tractorId));
        assertEquals("", text(other, R.id.trailer1Id));
    }

    @Test
    public void officeUserAssignsCarrierToBrokerageMovement() {
        Activity move = openMovement("1004");
        BrokerageDispatchActivity dispatch = choose(move, R.id.menu_dispatch, BrokerageDispatchActivity.class);
        type(dispatch.findViewById(R.id.carrierId), "CARR02");
        choose(dispatch, R.id.menuUpdateCarrier);
        awaitToast("Carrier successfully assigned to movement.");
        // the carrier takes no EDI tenders, so the screen closes
        await("the dispatch screen to close", dispatch::isFinishing);
        // The dispatch screen has finished, and its result is handed to the movement screen before
        // that screen is left and searched again.
        returnResult(move, dispatch);
        Activity again = reopenMovement(move, "1004");
        assertTrue(screenText(again).contains("CARR02"));
    }

    @Test
    public void officeUserSplitsMovementAtYard() {
        Activity move = openMovement("1003");
        AssetDispatchActivity dispatch = choose(move, R.id.menu_dispatch, AssetDispatchActivity.class);
        // a movement of two stops splits before its last stop
        CreateSplitStopActivity split = choose(dispatch, R.id.menuSplitMovement, CreateSplitStopActivity.class);
        EditText location = split.findViewById(R.id.locationId);
        location.requestFocus();
        type(location, "YARD01");
        // leaving the location field fills in the yard's details
        enterDate(split.findViewById(R.id.scheduledArrivalEarly), "T+1 1300");
        await("the yard's details", () -> "Stand-in Dallas Yard".equals(text(split, R.id.locationName)));
        choose(split, R.id.menu_report_send);
        await("the split screen to close", split::isFinishing);
        returnResult(dispatch, split);
        // Once the split screen's result comes back, the dispatch screen has already finished too,
        // so both results are passed on in turn.
        assertTrue(dispatch.isFinishing());
        returnResult(move, dispatch);
        // the first part of the movement now ends at the yard
        Activity again = reopenMovement(move, "1003");
        // screenText joins the screen's lines with newlines, so the stop's name and street line
        // must appear next to each other.
        assertTrue(screenText(again).contains("Stand-in Dallas Yard\n100 Depot Road\n"));
    }

    @Test
    public void officeUserIsToldWhenTheEmptiesToCorrectCannotBeFetched() {
        Intent empties = splitDeliveredMovementToEmpties();
        // commit writes the preference at once, so the screen started on the next line already
        // reads the changed server address, fails to fetch, and closes with the toast.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("url", "http://127.0.0.1:1/ws").commit();
        Activity failed = start(empties);
        awaitToast("Unable to determine empties to correct.");
        assertTrue(failed.isFinishing());
    }

    @Test
    public void officeUserTurnsThePhoneWhileTheEmptiesToCorrectLoad() {
        ActivityController<SplitEmptyToCorrectSelectionActivity> empties =
                Robolectric.buildActivity(SplitEmptyToCorrectSelectionActivity.class, splitDeliveredMovementToEmpties()).create();
        // At this point the latest dialog is the loading dialog that create showed.
        Dialog loading = ShadowDialog.getLatestDialog();
        // turned before the empties come: the screen is destroyed and the host removes the
        // windows it left, its loading dialog's among them
        empties.destroy();
        empties.get().getWindowManager().removeViewImmediate(loading.getWindow().getDecorView());
        // Either outcome ends the wait, so the test passes as long as nothing throws when the
        // empties arrive after the screen was destroyed.
        await("the empties", () -> empties.get().isFinishing()
                || ((RecyclerView) empties.get().findViewById(R.id.recyclerViewMoves)).getAdapter() != null);
        // Runs whatever is still queued, so a late callback on the destroyed screen runs inside
        // the test.
        idle();
    }

    /** Splits delivered movement 1006 at the yard, picks its equipment, and returns the empties screen's intent. */
    private Intent splitDeliveredMovementToEmpties() {
        Activity move = openMovement("1006");
        AssetDispatchActivity dispatch = choose(move, R.id.menu_dispatch, AssetDispatchActivity.class);
        CreateSplitStopActivity split = choose(dispatch, R.id.menuSplitMovement, CreateSplitStopActivity.class);
        // The yard is picked through its lookup dialog rather than typed, and the city field
        // filling shows that the pick took effect.
        pickThumb(split.findViewById(R.id.locationIdThumb), "YARD01", "Stand-in Dallas Yard");
        await("the yard's city", () -> text(split, R.id.locationCsz).contains("DALLAS"));
        enterDate(split.findViewById(R.id.scheduledArrivalEarly), "T-8 1200");
        SplitEquipmentSelectionActivity equipment = choose(split, R.id.menu_report_send, SplitEquipmentSelectionActivity.class);
        type(equipment.findViewById(R.id.tractorId), "T100");
        type(equipment.findViewById(R.id.driver1Id), "DRV01");
        choose(equipment, R.id.menu_report_send);
        returnResult(split, equipment);
        // A one-element array lets the lambda store the intent; getNextStartedActivity takes the
        // intent off the queue, so it is kept here for the caller.
        Intent[] empties = new Intent[1];
        await("the empties screen", () -> (empties[0] = shadowOf(app).getNextStartedActivity()) != null);
        return empties[0];
    }

    @Test
    public void officeUserSendsLoadTenderToCarrier() {
        Activity move = openMovement("1005");
        OutboundLoadTenderActivity tender = choose(move, R.id.send_tender, OutboundLoadTenderActivity.class);
        // The tender screen starts with the movement's carrier and the Original purpose already
        // filled in.
        assertEquals("CARR01", text(tender, R.id.carrierId));
        assertEquals("Original", text(tender, R.id.purpose));
        choose(tender, R.id.menu_report_send);
        awaitMessage("sent for movement 1005");
    }

    @Test
    public void officeUserSetsFlatCarrierPay() {
        Activity move = openMovement("1005");
        CarrierPayActivity pay = choose(move, R.id.menu_carrier_pay, CarrierPayActivity.class);
        EditText rate = pay.findViewById(R.id.overridePayRate);
        rate.requestFocus();
        type(rate, "1250");
        // Moving focus to the units field ends editing of the rate before the pay is sent.
        pay.findViewById(R.id.overrideUnits).requestFocus();
        choose(pay, R.id.menuSend);
        // the carrier takes EDI tenders: the changed load goes to the tender screen
        next(OutboundLoadTenderActivity.class);
        Activity again = reopenMovement(move, "1005");
        // One unit at a flat rate of 1250 gives 1.000000 × 1250 = $1,250.00, each value on its own
        // line of the reopened movement.
        assertTrue(screenText(again).contains("Flat\nCARR01\n1.000000\n1250\n$1,250.00\n"));
    }

    @Test
    @Config(qualifiers = "de")
    public void officeUserSetsCarrierPayWhereCommaIsTheDecimalMark() {
        Activity move = openMovement("1005");
        CarrierPayActivity pay = choose(move, R.id.menu_carrier_pay, CarrierPayActivity.class);
        EditText rate = pay.findViewById(R.id.overridePayRate);
        rate.requestFocus();
        type(rate, "1250");
        choose(pay, R.id.menuSend);
        // the pay is worked out and sent as a plain number, whatever the device's decimal mark
        assertEquals("1250.000000", text(pay, R.id.overridePayAmt));
        next(OutboundLoadTenderActivity.class);
    }

    /** The extra pay screens; for a brokerage movement they hold the carrier's other pay. */
    @Test
    public void officeUserAddsCarrierOtherPay() {
        Activity move = openMovement("1005");
        // Clicking the other pay amount on the movement opens the list of extra pay items.
        click(move.findViewById(R.id.overrideOtherPayAmt));
        Activity list = next(ExtraPayListActivity.class);
        // The list's total line is empty until the pay items have loaded, so the wait is on its
        // length.
        await("the other pay list", () -> text(list, R.id.totalDriverExtraPay).length() > 0);
        ExtraPayActivity pay = choose(list, R.id.menu_create_extra_pay, ExtraPayActivity.class);
        type(pay.findViewById(R.id.deductCode), "LUMP");
        EditText rate = pay.findViewById(R.id.rate);
        rate.requestFocus();
        type(rate, "75");
        pay.findViewById(R.id.units).requestFocus();
        choose(pay, R.id.menu_create_extra_pay);
        await("the pay screen to close", pay::isFinishing);
        returnResult(list, pay);
        // A single item at rate 75 gives a total of $75.00 on the list's summary line.
        await("the new other pay", () -> text(list, R.id.totalDriverExtraPay).equals("1 extra pay items, total $75.00"));
        assertTrue(screenText(list).contains("CARR01\n$75.00\n0100005\n"));
        // a driver's extra pay on an asset movement shows its description
        click(reopenMovement(move, "1001").findViewById(R.id.overrideOtherPayAmt));
        RecyclerView driverPay = next(ExtraPayListActivity.class).findViewById(R.id.driverExtraPayList);
        await("the driver's extra pay", () -> listText(driverPay).contains("DRV01"));
        // Opening the first driver row shows that item's stored description on the pay screen.
        click(driverPay.getChildAt(0));
        assertEquals("Detention at shipper", text(next(ExtraPayActivity.class), R.id.description));
    }

    @Test
    public void officeUserEmailsRateConfirmationToCarrier() {
        Activity move = openMovement("1005");
        Activity conf = choose(move, R.id.menu_send_confirmation, RateConfirmationSendActivity.class);
        // the carrier's dispatch contact is filled in from the server's defaults
        await("the carrier contact", () -> "Rick Dispatch".equals(text(conf, R.id.rateContactName)));
        assertEquals("dispatch@roadrunner.example", text(conf, R.id.rateContactEmail));
        click(conf.findViewById(R.id.isNotDisplay));
        click(conf.findViewById(R.id.isEmail));
        choose(conf, R.id.menu_report_send);
        awaitMessage("Rate confirmation for movement 1005 sent to dispatch@roadrunner.example.");
    }

    @Test
    public void officeUserSetsOperationalStatusOfLtlMovement() {
        Activity move = openMovement("2001");
        Activity pick = choose(move, R.id.update_operational_status, OperationalStatusPickActivity.class);
        ((Spinner) pick.findViewById(R.id.spinOperationalStatus)).setSelection(2);
        click(pick.findViewById(R.id.save));
        await("the status screen to close", pick::isFinishing);
        returnResult(move, pick);
        Activity again = choose(reopenMovement(move, "2001"), R.id.update_operational_status, OperationalStatusPickActivity.class);
        assertEquals("Offered", ((Spinner) again.findViewById(R.id.spinOperationalStatus)).getSelectedItem());
    }

    @Test
    public void officeUserSendsLoadAndRouteToTruck() {
        Activity move = openMovement("1003");
        choose(move, R.id.menu_zmit_load);
        // The latest alert dialog is the one the load menu item opened; its unit number field is
        // filled before the positive button sends it.
        AlertDialog load = ShadowAlertDialog.getLatestAlertDialog();
        type(load.findViewById(R.id.unitNumber), "T200");
        click(load.getButton(AlertDialog.BUTTON_POSITIVE));
        awaitToast("Load information sent to unit T200.");
        choose(move, R.id.menu_zmit_route);
        AlertDialog route = ShadowAlertDialog.getLatestAlertDialog();
        type(route.findViewById(R.id.unitNumber), "T200");
        click(route.getButton(AlertDialog.BUTTON_POSITIVE));
        awaitToast("Route information sent to unit T200.");
        // the mobile comm messages list the load message as a free-form message with its text, and open it
        click(menu.findViewById(R.id.btnMobileComm));
        click(next(McMenuActivity.class).findViewById(R.id.btnMcMessages));
        ListView messages = next(McMessageListActivity.class).findViewById(R.id.listView);
        View[] row = new View[1];
        // listRow is retried until the row is present and is kept in the array for the click that
        // follows.
        await("the load message", () -> (row[0] = listRow(messages, "Free form message - Load 1003; ")) != null);
        // performItemClick needs the row's position, which getPositionForView finds from the view
        // itself.
        messages.performItemClick(row[0], messages.getPositionForView(row[0]), 0);
        idle();
        // The message screen shows the load text at the start of a line, after the heading line.
        assertTrue(screenText(next(McMessageActivity.class)).contains("\nLoad 1003; "));
    }

    @Test
    public void officeUserAddsCallinToMovement() {
        Activity move = openMovement("1001");
        Activity list = choose(move, R.id.menu_callins, CallinListActivity.class);
        RecyclerView callins = list.findViewById(R.id.recyclerView);
        await("the movement's call-ins", () -> listText(callins).contains("DENTON, TX"));
        Activity create = choose(list, R.id.menu_create_callin, CallinCreateActivity.class);
        pickThumb(create.findViewById(R.id.cityThumb), "OKLAHOMA", "OKLAHOMA CITY");
        // The call time is entered through enterDate, so the field gets focus, text and then loses
        // focus, as a user would do.
        enterDate(create.findViewById(R.id.callTime), "N");
        type(create.findViewById(R.id.remarksText), "Fuel stop");
        choose(create, R.id.menu_report_send);
        await("the call-in screen to close", create::isFinishing);
        returnResult(list, create);
        await("the new call-in", () -> listText(callins).contains("OKLAHOMA CITY"));
        // newest first, above the earlier call-in
        assertTrue(listText(callins).indexOf("OKLAHOMA CITY, OK") < listText(callins).indexOf("DENTON, TX"));
    }

    @Test
    public void officeUserLocatesTractorAndViewsItsPreassignments() {
        Activity tractor = openFromMenu(R.id.btnTractors, TractorSearchActivity.class, "T100", TractorActivity.class);
        // The tractor's stored payee, dispatcher and tag are checked before editing, so the edit
        // step can be seen to keep them.
        assertEquals("Driver", ((Spinner) tractor.findViewById(R.id.payeeOption)).getSelectedItem());
        assertEquals("office : Olivia Office", text(tractor, R.id.dispatcher));
        assertEquals("TX 12A345", text(tractor, R.id.tag));
        choose(tractor, R.id.menu_edit);
        Spinner status = tractor.findViewById(R.id.serviceStatus);
        // Selecting spinner position 2 must save as Out of service, as the assertion after the
        // save checks.
        status.setSelection(2);
        choose(tractor, R.id.menu_send);
        // Once saved, the screen leaves edit mode and shows the edit item again, which ends the
        // wait.
        await("the saved tractor", () -> shows(tractor, R.id.menu_edit));
        assertEquals("Out of service", status.getSelectedItem());
        assertEquals("office : Olivia Office", text(tractor, R.id.dispatcher));
        Activity preassigned = choose(tractor, R.id.menu_preassignment, PreassignmentListActivity.class);
        await("the tractor's next load", () -> listText(preassigned.findViewById(R.id.recyclerView)).contains("0100002"));
        // the loaded and empty miles, as sent
        String distances = listText(preassigned.findViewById(R.id.recyclerView));
        // Passing the list text as the assertion message prints it when the check fails.
        assertTrue(distances, distances.contains("\n479.8\n0.0\n"));
        Activity locate = choose(tractor, R.id.menu_move, LocateActivity.class);
        assertEquals("DRV01", text(locate, R.id.driver1Id));
        pickThumb(locate.findViewById(R.id.locationIdThumb), "YARD", "Stand-in Dallas Yard");
        await("the yard's city", () -> text(locate, R.id.locationCsz).contains("DALLAS"));
        enterDate(locate.findViewById(R.id.locateDate), "N");
        choose(locate, R.id.menu_report_send);
        awaitToast("Tractor T100 located at Stand-in Dallas Yard DALLAS, TX.");
        // revenue of the loads shipped from two days ago to today
        Activity revenue = choose(tractor, R.id.menu_tractor_revenue, ParamEquipmentRevenue.class);
        // The start date is two days before today and the end date is today, so order 0100001 must
        // appear and 0100006 must not.
        pickDate(revenue, R.id.startDate, -2);
        pickDate(revenue, R.id.endDate, 0);
        choose(revenue, R.id.menu_report_send);
        String report = pdfShown();
        assertTrue(report, report.startsWith("%PDF") && report.contains("Order 0100001") && !report.contains("0100006"));
        // reopened, the edited tractor keeps its dispatcher and license tag
        tractor.onBackPressed();
        Activity reopened = searchAndOpen(search, "T100", TractorActivity.class);
        assertEquals("office : Olivia Office", text(reopened, R.id.dispatcher));
        assertEquals("TX 12A345", text(reopened, R.id.tag));

        // a new tractor starts in service
        Activity added = choose(search, R.id.menu_add, TractorActivity.class);
        await("the new tractor's defaults", () -> shows(added, R.id.menu_send) && "In service".equals(
                ((Spinner) added.findViewById(R.id.serviceStatus)).getSelectedItem()));
        type(added.findViewById(R.id.id), "T400");
        type(added.findViewById(R.id.make), "Mack");
        ((Spinner) added.findViewById(R.id.payeeOption)).setSelection(2);
        choose(added, R.id.menu_send);
        awaitToast("Tractor added successfully.");
        // After the add, the title changes to the new tractor's id.
        assertEquals("Tractor T400", added.getTitle().toString());
        // reopened, it is still in service
        added.onBackPressed();
        assertEquals("In service", ((Spinner) searchAndOpen(search, "T400", TractorActivity.class).findViewById(R.id.serviceStatus)).getSelectedItem());
    }

    @Test
    public void discardedTractorEditShowsNoUnsavedTeamDriver() {
        Activity tractor = openFromMenu(R.id.btnTractors, TractorSearchActivity.class, "T100", TractorActivity.class);
        choose(tractor, R.id.menu_edit);
        type(tractor.findViewById(R.id.teamDriver), "DRV02");
        choose(tractor, R.id.menu_cancel);
        answer("Discard your changes?", DialogInterface.BUTTON_POSITIVE);
        // Discarding the edit puts back the stored row, in which the team driver is empty.
        assertEquals("", text(tractor, R.id.teamDriver));
    }

    @Test
    public void tractorSentWithoutAPayeeKeepsTheEdits() {
        Activity tractor = openFromMenu(R.id.btnTractors, TractorSearchActivity.class, "T100", TractorActivity.class);
        choose(tractor, R.id.menu_edit);
        type(tractor.findViewById(R.id.make), "Volvo");
        ((Spinner) tractor.findViewById(R.id.payeeOption)).setSelection(0);
        choose(tractor, R.id.menu_send);
        awaitToast("You must select who to pay.");
        // The screen stays in edit mode with the typed make, so the user can fix the payee and
        // send again.
        assertEquals("Volvo", text(tractor, R.id.make));
        assertTrue(shows(tractor, R.id.menu_send));
    }

    @Test
    public void officeUserMovesTrailerToConsignee() {
        Activity trailer = openFromMenu(R.id.btnTrailers, TrailerSearchActivity.class, "TR201", TrailerActivity.class);
        choose(trailer, R.id.menu_edit);
        Spinner status = trailer.findViewById(R.id.serviceStatus);
        status.setSelection(2);
        choose(trailer, R.id.menu_send);
        await("the saved trailer", () -> shows(trailer, R.id.menu_edit));
        assertEquals("Out of service", status.getSelectedItem());
        Activity move = choose(trailer, R.id.menu_move, LocateActivity.class);
        assertEquals("TR201", text(move, R.id.trailer1Id));
        pickThumb(move.findViewById(R.id.locationIdThumb), "CONS01", "Tulsa Distribution Center");
        await("the consignee's city", () -> text(move, R.id.locationCsz).contains("TULSA"));
        enterDate(move.findViewById(R.id.locateDate), "N");
        choose(move, R.id.menu_report_send);
        awaitToast("Trailer TR201 located at Tulsa Distribution Center TULSA, OK.");

        // a new trailer starts in service and keeps the status picked
        Activity added = choose(search, R.id.menu_add, TrailerActivity.class);
        await("the new trailer's defaults", () -> shows(added, R.id.menu_send) && "In service".equals(
                ((Spinner) added.findViewById(R.id.serviceStatus)).getSelectedItem()));
        type(added.findViewById(R.id.id), "TR7706");
        ((Spinner) added.findViewById(R.id.serviceStatus)).setSelection(2);
        choose(added, R.id.menu_send);
        awaitToast("Trailer added successfully.");
        added.onBackPressed();
        assertEquals("Out of service", ((Spinner) searchAndOpen(search, "TR7706", TrailerActivity.class).findViewById(R.id.serviceStatus)).getSelectedItem());
    }

    @Test
    public void officeUserFindsTrailersNearDevice() {
        // This local menu hides the field of the same name, so the field stays unset in this test.
        Activity menu = signIn("office", "office1");
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled and given a fix near Dallas before the locator opens, so the
        // screen reads that position.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location dallas = new Location(LocationManager.GPS_PROVIDER);
        dallas.setLatitude(32.7767);
        dallas.setLongitude(-96.7970);
        shadowOf(locations).simulateLocation(dallas);
        click(menu.findViewById(R.id.btnTrailerLocator));
        Activity map = next(TrailerLocateActivity.class);
        // the Tulsa reefer is too far away; the Dallas trailers are listed nearest first
        await("the trailers near Dallas", () -> "3 Trailers Located".contentEquals(map.getTitle()));
        String list = listText(map.findViewById(R.id.trailerNearRecyclerView));
        // TR201 must come before TR300, and TR202 must not be in the list at all.
        assertTrue(list, list.indexOf("TR201") < list.indexOf("TR300") && !list.contains("TR202"));
    }

    @Test
    public void officeUserEditsDriverAndRunsPaidSettlements() {
        Activity driver = openFromMenu(R.id.btnDrivers, DriverSearchActivity.class, "DRV01", DriverActivity.class);
        choose(driver, R.id.menu_edit);
        type(driver.findViewById(R.id.licenseNumber), "TX7654321");
        choose(driver, R.id.menu_send);
        // the screen shows the row the server saved
        await("the saved driver", () -> shows(driver, R.id.menu_edit));
        // The license number shown after the save is the one the server returned, not only the
        // typed text.
        assertEquals("TX7654321", text(driver, R.id.licenseNumber));
        Activity settlements = choose(driver, R.id.menu_paid_settlements, ParamPaidSettlement.class);
        choose(settlements, R.id.menu_report_send);
        String report = pdfShown();
        assertTrue(report.startsWith("%PDF") && report.contains("DRV01"));
        // the driver's late delivery is not among the failures at pickups
        Activity failures = choose(driver, R.id.menu_report_service_failures, ParamServiceFailures.class);
        // Clicking this option leaves deliveries out, so the report covers only pickups.
        click(failures.findViewById(R.id.isNotIncludeDeliveries));
        choose(failures, R.id.menu_report_send);
        report = pdfShown();
        assertTrue(report, report.contains("No records.") && !report.contains("Arrived 90 minutes late"));
    }

    @Test
    public void officeUserEditsCarrierAndRunsBrokerageRevenue() {
        Activity carrier = openFromMenu(R.id.btnCarriers, CarrierSearchActivity.class, "CARR02", CarrierActivity.class);
        assertEquals("Blue Sky Freight", text(carrier, R.id.name));
        assertEquals("MC654321", text(carrier, R.id.mcNumber));
        choose(carrier, R.id.menu_edit);
        type(carrier.findViewById(R.id.phone), "713-555-0199");
        // pickCity sets each city straight on its field; the two calls give the carrier's own city
        // and its search city different values.
        pickCity(carrier, R.id.csz, "1001", "DALLAS", "TX", "75201");
        pickCity(carrier, R.id.searchCity, "1002", "TULSA", "OK", "74103");
        choose(carrier, R.id.menu_send);
        await("the saved carrier", () -> shows(carrier, R.id.menu_edit));
        // Dropping every non-digit makes the check hold however the screen formats the phone, with
        // dashes, spaces or brackets.
        assertTrue(text(carrier, R.id.phone).replaceAll("\\D", "").equals("7135550199"));
        // the search city fills only the search fields: the carrier keeps its own city and city id
        String row = serverRow("payee", "CARR02");
        assertTrue(row, row.contains(" city=\"DALLAS\"") && row.contains(" zip_code=\"75201\"") && row.contains(" city_id=\"1001\"")
                && row.contains(" search_city_name=\"TULSA\" search_state=\"OK\" search_zip_code=\"74103\""));
        Activity revenue = choose(carrier, R.id.menu_brokerage_rev_report, ParamBrokerageRevenue.class);
        choose(revenue, R.id.menu_report_send);
        String report = pdfShown();
        assertTrue(report.startsWith("%PDF") && report.contains("CARR02"));
    }

    @Test
    public void discardedCarrierEditLeavesOnNextBack() {
        Activity carrier = openFromMenu(R.id.btnCarriers, CarrierSearchActivity.class, "CARR02", CarrierActivity.class);
        choose(carrier, R.id.menu_edit);
        type(carrier.findViewById(R.id.phone), "713-555-0199");
        // After an edit, back first asks whether to discard rather than leaving the screen.
        carrier.onBackPressed();
        answer("Discard your changes?", DialogInterface.BUTTON_POSITIVE);
        assertTrue(shows(carrier, R.id.menu_edit) && !carrier.isFinishing());
        // the record is shown again, so back now leaves it
        carrier.onBackPressed();
        // With the record shown again in view mode, a second back finishes the screen.
        assertTrue(carrier.isFinishing());
    }

    // ------------------------------------------------------------------ rules the jobs rest on

    @Test
    public void tenderInfoParserReadsFlagsDateAndError() {
        // The parser is fed a one-element data set as a string, and get(0) takes its only record.
        EdiLogisticsTenderInfo info = new EdiLogisticsTenderInfoParser().parseDataSet(
                "<ediLogisticsTenderInfo autoSendTender=\"TRUE\" sendsCarrierPay=\"yes\" purposeDescr=\"Change\""
                        + " mustRespondByDate=\"20261217103000\"/>").get(0);
        assertTrue(info.isAutoSendTender());
        assertEquals("Change", info.getPurposeDescr());
        // GregorianCalendar counts months from zero, so the 11 here matches the 12 in the string's
        // month digits; the rest of the string gives day, hour, minute and seconds in order.
        assertEquals(new GregorianCalendar(2026, 11, 17, 10, 30).getTime(), info.getMustRespondByDate());
        assertEquals(null, info.getError());
        EdiLogisticsTenderInfo refused = new EdiLogisticsTenderInfoParser().parseDataSet(
                "<ediLogisticsTenderInfo autoSendTender=\"yes\" error=\"No tender needed.\"/>").get(0);
        // autoSendTender reads TRUE as true but yes as false, and a record without a must respond
        // by date gives null.
        assertTrue(!refused.isAutoSendTender() && refused.getMustRespondByDate() == null);
        assertEquals("No tender needed.", refused.getError());
    }

    @Test
    public void tenderNeedsCarrierAndFutureRespondByDate() {
        Activity move = openMovement("1004");
        // no carrier on the movement yet: nothing to tender
        assertTrue(!shows(move, R.id.send_tender) && !shows(move, R.id.send_cancel_tender));
        Activity brokered = reopenMovement(move, "1005");
        Activity tender = choose(brokered, R.id.send_cancel_tender, OutboundLoadTenderActivity.class);
        assertEquals("Cancel", text(tender, R.id.purpose));
        // The must respond by date is set through enterDate, so it is checked once the field loses
        // focus and then again on send.
        enterDate(tender.findViewById(R.id.mustRespondByDate), "T-1 0900");
        choose(tender, R.id.menu_report_send);
        // The toast is checked right after choose, without waiting, since choose has already idled
        // the looper.
        assertTrue(ShadowToast.showedToast("Please enter a must respond by date that is in the future."));
        assertTrue(!tender.isFinishing());
    }

    @Test
    public void officeUserClearsStopWithoutEnteringTimes() {
        Activity move = openMovement("1001");
        AssetDispatchActivity dispatch = choose(move, R.id.menu_dispatch, AssetDispatchActivity.class);
        // no actual times are entered: the server takes the time of the clear
        choose(dispatch, R.id.menuClearStop);
        awaitToast("Stop successfully cleared.");
    }

    @Test
    public void officeUserClearsBrokerageStopWithoutEnteringTimes() {
        Activity move = openMovement("1005");
        BrokerageDispatchActivity dispatch = choose(move, R.id.menu_dispatch, BrokerageDispatchActivity.class);
        choose(dispatch, R.id.menuClearStop);
        awaitToast("Stop successfully cleared.");
    }

    @Test
    public void cancellingMovementInProgressShowsServersRefusal() {
        Activity move = openMovement("1001");
        AssetDispatchActivity dispatch = choose(move, R.id.menu_dispatch, AssetDispatchActivity.class);
        // an in-progress movement keeps its equipment: no preassignment changes
        assertTrue(!shows(dispatch, R.id.menuClearPreassignments));
        choose(dispatch, R.id.menuCancelMovement);
        // The two questions come in this order; the first is answered yes and the second no before
        // the server's refusal comes back.
        answer("Leave trailer assigned to this movement?", AlertDialog.BUTTON_POSITIVE);
        answer("Delete empty movements?", AlertDialog.BUTTON_NEGATIVE);
        awaitToast("Unable to cancel movement. Movement 1001 is in progress and cannot be cancelled.");
        assertTrue(!dispatch.isFinishing());
    }

    @Test
    public void splitStopMustHaveCityAndFitBetweenStops() {
        Activity move = openMovement("1003");
        AssetDispatchActivity dispatch = choose(move, R.id.menu_dispatch, AssetDispatchActivity.class);
        CreateSplitStopActivity split = choose(dispatch, R.id.menuSplitMovement, CreateSplitStopActivity.class);
        choose(split, R.id.menu_report_send);
        // With no location picked, the send stops on the city check before any date is checked.
        awaitToast("A valid city is required to create a split point.");
        pickThumb(split.findViewById(R.id.locationIdThumb), "YARD01", "Stand-in Dallas Yard");
        await("the yard's city", () -> text(split, R.id.locationCsz).contains("DALLAS"));
        // the delivery that follows the split is due tomorrow at 16:00
        enterDate(split.findViewById(R.id.scheduledArrivalEarly), "T+2 0800");
        choose(split, R.id.menu_report_send);
        // awaitToast matches by contains, so this start of the message is enough.
        awaitToast("Scheduled arrive early date must be before");
        assertTrue(!split.isFinishing());
    }

    @Test
    public void operationalStatusMustChange() {
        Activity pick = choose(openMovement("2001"), R.id.update_operational_status, OperationalStatusPickActivity.class);
        // Saving without changing the spinner leaves the current value, which the screen refuses
        // in an alert.
        click(pick.findViewById(R.id.save));
        awaitMessage("You must pick a new operational status value to proceed.");
        assertTrue(!pick.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    /** Signs in as the office user and opens the movement from the movement search. */
    private Activity openMovement(String id) {
        // Signing in again on each call replaces both fields, so a test can open movements more
        // than once.
        menu = signIn("office", "office1");
        click(menu.findViewById(R.id.btnMovements));
        search = next(MovementSearchActivity.class);
        return searchAndOpen(search, id, MovementActivity.class);
    }

    /** Signs in as the office user, opens a search screen from the main menu and opens a result. */
    private <T extends Activity> T openFromMenu(int button, Class<? extends Activity> searchType, String id, Class<T> type) {
        // Only the search field is set here; the menu is kept in a local variable.
        Activity menu = signIn("office", "office1");
        click(menu.findViewById(button));
        search = next(searchType);
        return searchAndOpen(search, id, type);
    }

    /** Searches for the id on a search screen and opens the row that shows it. */
    private <T extends Activity> T searchAndOpen(Activity search, String id, Class<T> type) {
        // onEditorAction with the search action starts the search the same way pressing the
        // keyboard's search key does.
        EditText query = search.findViewById(R.id.txtSearch);
        query.setText(id);
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = search.findViewById(R.id.searchRecyclerView);
        View[] row = new View[1];
        // Row views come and go as the list is laid out, so the row is looked up again on each try
        // and kept in the array.
        await(id + " in the results", () -> (row[0] = rowWithText(list, id)) != null);
        click(row[0]);
        return next(type);
    }

    /** Types a date into a date field the way a user does: focus, text, then on to the next field. */
    private void enterDate(EditText field, String text) {
        field.requestFocus();
        type(field, text);
        // Losing focus is what makes a date field act on typed text, so it comes last.
        field.clearFocus();
    }

    /**
     * The text of the PDF the app hands to its report viewer, which it starts after a delay. The
     * viewer's page rendering is native code the host doesn't have, so the file it is given is read.
     */
    private String pdfShown() {
        // Each try moves the main looper clock ahead by 100 ms, so a viewer started after a delay
        // shows up within a few tries.
        await("the report viewer", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // peek leaves the intent queued, so getNextStartedActivity below can still take it.
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(ReportPDFActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer's content URI is looked up for its DATA column to get the file's path;
        // try-with-resources closes the cursor.
        try (Cursor file = app.getContentResolver().query(Uri.parse(viewer.getStringExtra(ReportPDFActivity.PARAM_PDF_URI)),
                new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            assertTrue(file.moveToFirst());
            // ISO_8859_1 maps every byte to one character, so binary PDF content reads without
            // decoding errors while ASCII text such as %PDF stays searchable.
            return new String(Files.readAllBytes(Paths.get(file.getString(0))), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            // A read failure turns into a test failure rather than a checked exception.
            throw new AssertionError(e);
        }
    }

    /** Opens the movement again from a new search, to see what the server now holds. */
    private Activity reopenMovement(Activity move, String id) {
        // Back finishes the movement screen; the search screen kept in the field then finds the id
        // again.
        move.onBackPressed();
        return searchAndOpen(search, id, MovementActivity.class);
    }

    /** The text of a list's rows, laid out as the screen shows them. */
    private static String listText(RecyclerView list) {
        // A RecyclerView outside a window has no size, so it is measured and laid out at a 1080 by
        // 1920 area to give it row views to read.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        StringBuilder b = new StringBuilder();
        collectText(list, b);
        return b.toString();
    }

    private static View rowWithText(RecyclerView list, String text) {
        // Called only to lay out the list, so that getChildCount counts current rows.
        listText(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder b = new StringBuilder();
            collectText(list.getChildAt(i), b);
            // a line of the row starts with the id
            if (Pattern.compile("(?m)^" + text + "\\b").matcher(b).find()) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The row of a list that shows the text, or null. */
    private static View listRow(ListView list, String text) {
        // Unlike rowWithText, the list is not laid out here, and any part of the row's text may
        // match.
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder b = new StringBuilder();
            collectText(list.getChildAt(i), b);
            if (b.toString().contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Picks an item of the screen's options menu, which must be shown to the user. */
    private void choose(Activity activity, int item) {
        // The item must be visible, so a test fails at once if the screen hides it rather than
        // clicking a hidden item.
        assertTrue("menu item shown", shows(activity, item));
        shadowOf(activity).clickMenuItem(item);
        // Idling runs the work the click queued before the caller checks the outcome.
        idle();
    }

    /** Whether the screen's options menu shows the item. */
    private static boolean shows(Activity activity, int item) {
        // A fresh menu goes through both the create and prepare callbacks, so state-based
        // visibility set in onPrepareOptionsMenu counts; if the menu has no such item, findItem
        // gives null and the call throws.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu.findItem(item).isVisible();
    }

    private <T extends Activity> T choose(Activity activity, int item, Class<T> type) {
        // Picks the item, then takes the next started screen, which must be of the given type.
        choose(activity, item);
        return next(type);
    }

    /** Waits for a toast with the given text; screens often show them half a second later. */
    private void awaitToast(String message) {
        // Each try moves the looper 100 ms ahead; a toast shown half a second later appears after
        // about five tries.
        await("the message " + message, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Only the latest toast counts, and it is null until any toast has shown.
            String latest = ShadowToast.getTextOfLatestToast();
            return latest != null && latest.contains(message);
        });
    }

    /** Sets a date button through its date picker to the day the given number of days from today. */
    private void pickDate(Activity activity, int button, int days) {
        click(activity.findViewById(button));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate day = LocalDate.now().plusDays(days);
        // LocalDate months run from 1 while the picker's run from 0, so month 3 becomes 2 here.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Picks the row with the given text from a lookup field's search dialog. */
    private void pickThumb(View thumb, String query, String rowText) {
        click(thumb);
        Dialog dialog = awaitDialog(R.id.txtSearch);
        View search = dialog.findViewById(R.id.searchIcon);
        ListView rows = dialog.findViewById(R.id.searchListView);
        // A search icon without a click listener marks a lookup kept on the phone, whose rows must
        // load before typing filters them.
        if (!search.hasOnClickListeners()) {
            // lookups kept on the phone filter their rows as the user types, once they have loaded
            await("the lookup's rows", () -> rows.getAdapter().getCount() > 0);
        }
        type(dialog.findViewById(R.id.txtSearch), query);
        if (search.hasOnClickListeners()) {
            // lookups that are not kept on the phone search the server
            click(search);
        }
        // The array lets the lambda report which adapter position matched.
        int[] hit = {-1};
        await("a lookup row " + rowText, () -> {
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                StringBuilder b = new StringBuilder();
                // Row views are made from the adapter, not from the list's children, so rows
                // outside the visible area can match too.
                collectText(rows.getAdapter().getView(i, null, rows), b);
                if (b.toString().contains(rowText)) {
                    hit[0] = i;
                    return true;
                }
            }
            return false;
        });
        // The click uses a newly made view for the matched position and passes that position as
        // the id as well.
        rows.performItemClick(rows.getAdapter().getView(hit[0], null, rows), hit[0], hit[0]);
        idle();
    }

    /** Answers the question the screen asks with the given button. */
    private void answer(String question, int button) {
        awaitMessage(question);
        // The latest alert dialog is the one awaitMessage found showing.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(button));
    }

    /** Waits for a dialog whose message has the given text. */
    private void awaitMessage(String part) {
        await("a message with " + part, () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // isShowing keeps an earlier, dismissed dialog with the same text from counting, and
            // String.valueOf turns a null message into "null".
            return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).contains(part);
        });
    }

    /** Sets the city the city lookup picks. */
    private static void pickCity(Activity activity, int field, String id, String name, String state, String zip) {
        // The row is built with the same keys the lookup's rows use, and handed to the field
        // without opening the lookup.
        RowCity city = new RowCity();
        city.setString("id", id);
        city.setString("name", name);
        city.setString("state_id", state);
        city.setString("zip_code", zip);
        ((CustomCityEdit) activity.findViewById(field)).setCity(city);
    }

    /** The server stand-in's row, as its XML. */
    private String serverRow(String table, String id) {
        try {
            // The server's private store field is read by reflection; its get method is looked up
            // on the field's declared type by its two String parameters.
            Field store = StandInServer.class.getDeclaredField("store");
            store.setAccessible(true);
            Method get = store.getType().getDeclaredMethod("get", String.class, String.class);
            get.setAccessible(true);
            // String.valueOf gives "null" when the store has no such row, so checks on the result
            // then fail instead of throwing.
            return String.valueOf(get.invoke(store.get(server), table, id));
        } catch (ReflectiveOperationException e) {
            // A renamed field or method shows up as a test failure with the reflective cause.
            throw new AssertionError(e);
        }
    }

    private static String text(Activity activity, int id) {
        // The view must be a TextView or a subclass such as EditText, or the cast throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
