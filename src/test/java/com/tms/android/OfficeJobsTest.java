/*
 * Robolectric tests that drive the office user's screens as a person would: sign in, tap a main
 * menu button, search, open a record, switch to edit mode, type, send, and wait for the app's
 * background calls to the test server to show on screen. Report tests run a parameter screen and
 * read the text of the PDF file handed to the viewer rather than the drawn page. The tests after
 * the rules divider call model classes directly. The mainMenu field links openMenu to menuAgain
 * and switchCompany, so menuAgain only works after an openMenu in the same test.
 */
package com.tms.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.tms.android.ar.CustomerActivity;
import com.tms.android.ar.CustomerSearchActivity;
import com.tms.android.ar.SalespersonActivity;
import com.tms.android.ar.report.ParamAgedARActivity;
import com.tms.android.ar.report.ParamCustomerRevenue;
import com.tms.android.ar.report.ParamSalespersonCommission;
import com.tms.android.ar.report.ParamUnbilledOrders;
import com.tms.android.crm.CRMMenuActivity;
import com.tms.android.crm.CallListActivity;
import com.tms.android.crm.CallListProfileActivity;
import com.tms.android.crm.ProspectActionActivity;
import com.tms.android.crm.ProspectActivity;
import com.tms.android.crm.ProspectSearchActivity;
import com.tms.android.crm.UpcomingActionsListActivity;
import com.tms.android.drs.WireActivity;
import com.tms.android.drs.WireSearchActivity;
import com.tms.android.dsp.LocationActivity;
import com.tms.android.dsp.LocationSearchActivity;
import com.tms.android.dsp.MovementActivity;
import com.tms.android.dsp.MovementSearchActivity;
import com.tms.android.dsp.MovementsListFragment;
import com.tms.android.dsp.OrderActivity;
import com.tms.android.dsp.OrderOtherChargeActivity;
import com.tms.android.dsp.OrderOtherChargeListActivity;
import com.tms.android.dsp.OrderSearchActivity;
import com.tms.android.dsp.OrdersListFragment;
import com.tms.android.dsp.ReferenceNumberActivity;
import com.tms.android.dsp.ReferenceNumberListActivity;
import com.tms.android.dsp.ServiceIncidentActivity;
import com.tms.android.dsp.ServiceIncidentListActivity;
import com.tms.android.dsp.StopActivity;
import com.tms.android.dsp.StopNoteActivity;
import com.tms.android.dsp.StopNoteListActivity;
import com.tms.android.dsp.StopsListFragment;
import com.tms.android.dsp.report.ParamServiceFailures;
import com.tms.android.dsp.report.ParamTrailerPool;
import com.tms.android.models.LmeDate;
import com.tms.android.models.RowCustomer;
import com.tms.android.models.RowOrders;
import com.tms.android.models.RowOtherCharge;
import com.tms.android.models.RowStop;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.WireParser;
import com.tms.android.report.ReportPDFActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/** Office user jobs: customers, reports, CRM, locations, wires, orders, stops and movements. */
public class OfficeJobsTest extends AppTest {

    /**
     * Main menu screen from the latest openMenu sign-in. menuAgain taps its buttons and the order
     * test hands it to switchCompany, so several searches in one test share one sign-in.
     */
    private Activity mainMenu;

    @Test
    public void officeUserSearchesCustomersAndOpensOne() {
        // The "acme" query must match exactly one customer, whose name shows both in the results
        // and on the customer screen that row opens.
        CustomerSearchActivity search = openSearch(R.id.btnCustomers, CustomerSearchActivity.class, "acme");
        RecyclerView list = search.findViewById(R.id.searchRecyclerView);
        assertEquals(1, rows(list).size());
        assertTrue(screenText(search).contains("Acme Plastics"));
        click(rows(list).get(0));
        CustomerActivity customer = next(CustomerActivity.class);
        assertTrue(screenText(customer).contains("Acme Plastics"));
    }

    @Test
    public void customerSearchByCityAndZipKeepsATwoWordCity() {
        // Gives buildSearchParams the form a search screen would send, with city and zip together
        // in csz. The assertions require the trailing 73129 to become zip_code and both words
        // before it to become city_name. The space in the name must be sent as a plus sign, as in
        // form encoding, and the id must pass through unchanged.
        HashMap<String, String> form = new HashMap<>();
        form.put("name", "OKC Grocers");
        form.put("csz", "Oklahoma City 73129");
        form.put("id", "CUST03");
        HashMap<String, String> query = RowCustomer.buildSearchParams(form);
        assertEquals("Oklahoma City", query.get("city_name"));
        assertEquals("73129", query.get("zip_code"));
        assertEquals("OKC+Grocers", query.get("name"));
        assertEquals("CUST03", query.get("id"));
    }

    @Test
    public void officeUserAddsACustomerAndEditsIt() {
        CustomerSearchActivity search = openMenu(R.id.btnCustomers, CustomerSearchActivity.class);
        // The add action opens a blank customer screen. awaitProgressDone holds the typing back
        // until that screen's loading dialog has closed, so the code and name are typed over the
        // new record's defaults.
        shadowOf(search).clickMenuItem(R.id.menu_add);
        CustomerActivity customer = next(CustomerActivity.class);
        awaitProgressDone("the new customer's defaults");
        type(customer.findViewById(R.id.code), "CUST09");
        type(customer.findViewById(R.id.name), "Prairie Mills");
        shadowOf(customer).clickMenuItem(R.id.menu_send);
        // A successful add is reported by toast, after which the title carries the new code.
        await("the saved customer", () -> ShadowToast.showedToast("Customer added successfully."));
        assertEquals("Customer CUST09", customer.getTitle().toString());

        // The second send updates the same record. The name field turning disabled again marks the
        // end of edit mode, and that is the only signal awaited before the saved name is read.
        shadowOf(customer).clickMenuItem(R.id.menu_edit);
        type(customer.findViewById(R.id.name), "Prairie Mills East");
        shadowOf(customer).clickMenuItem(R.id.menu_send);
        await("the updated customer", () -> !customer.findViewById(R.id.name).isEnabled());
        assertEquals("Prairie Mills East", ((TextView) customer.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void officeUserRunsTheAgedReceivablesReport() {
        // customerReport reaches customer CUST01 through an "acme" search and taps the aged
        // receivables item. report then runs it and returns the PDF's text.
        Activity params = customerReport(R.id.menu_aged_ar, ParamAgedARActivity.class);
        String pdf = report(params);
        assertTrue(pdf, pdf.contains("Aged accounts receivable: CUST01"));
        // the order shipped eight days ago, aged by ship date; not the unbilled ones
        assertTrue(pdf, pdf.contains("Order 0100006") && pdf.contains("days 8") && !pdf.contains("0100004") && !pdf.contains("days -"));

        // The viewer intent that report only peeked at is started here. A white centre pixel shows
        // that a page bitmap was put into the image view; the report's text was already checked
        // from the file.
        ReportPDFActivity viewer = next(ReportPDFActivity.class);
        assertEquals("Anywhere PDF Reader", viewer.getTitle().toString());
        View shown = viewer.findViewById(R.id.fragmentView);
        Bitmap page = ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.image)).getDrawable()).getBitmap();
        assertEquals(Color.WHITE, page.getPixel(page.getWidth() / 2, page.getHeight() / 2));
        // a one-page report: nothing to page to
        assertFalse(shown.findViewById(R.id.previous).isEnabled());
        assertFalse(shown.findViewById(R.id.next).isEnabled());

        // past due only: none of the customer's open orders is more than 30 days old
        click(params.findViewById(R.id.isPastDueOnly));
        pdf = report(params);
        assertTrue(pdf, pdf.contains("No records."));
        // by bill date: billed this morning
        next(ReportPDFActivity.class);
        click(params.findViewById(R.id.isNotPastDueOnly));
        ((Spinner) params.findViewById(R.id.dateType)).setSelection(1);
        // idle runs the main looper so the date type chosen on the spinner reaches the screen
        // before the report is sent.
        idle();
        pdf = report(params);
        // Read by bill date, the same order is 0 days old, where by ship date it was 8.
        assertTrue(pdf, pdf.contains("Order 0100006") && pdf.contains("days 0"));
    }

    @Test
    public void officeUserRunsTheCustomerRevenueReport() {
        Activity params = customerReport(R.id.menu_customer_revenue, ParamCustomerRevenue.class);
        // by ship date from eight to two days ago: 0100006 (with its fuel surcharge), not 0100001 shipped yesterday
        ((Spinner) params.findViewById(R.id.dateType)).setSelection(1);
        idle();
        // Both ends are given in days relative to today, through the screen's own date pickers, to
        // match the seeded dates that the assertions describe in days ago.
        pickDate(params, R.id.startDate, -8);
        pickDate(params, R.id.endDate, -2);
        String pdf = report(params);
        assertTrue(pdf, pdf.contains("Customer revenue: CUST01"));
        assertTrue(pdf, pdf.contains("Order 0100006") && pdf.contains("charge 1390.00") && !pdf.contains("0100001"));
    }

    @Test
    public void officeUserRunsTheUnbilledOrdersReport() {
        // Only the report's title line is checked here.
        String pdf = report(customerReport(R.id.menu_unbilled_orders, ParamUnbilledOrders.class));
        assertTrue(pdf, pdf.contains("Unbilled orders: CUST01"));
    }

    @Test
    public void officeUserRunsTheServiceFailuresReport() {
        Activity params = customerReport(R.id.menu_report_service_failures, ParamServiceFailures.class);
        // the failure entered seven days ago, with its comments
        pickDate(params, R.id.startDate, -8);
        pickDate(params, R.id.endDate, -6);
        // With comments included, the failure's comment text must appear next to "Failure 1".
        click(params.findViewById(R.id.isIncludeComments));
        String pdf = report(params);
        assertTrue(pdf, pdf.contains("Service failures"));
        assertTrue(pdf, pdf.contains("Failure 1") && pdf.contains("Arrived 90 minutes late"));
        // none on the day after
        next(ReportPDFActivity.class);
        // Moving the start up to six days ago while the end stays six days ago leaves a one-day
        // window with no failure in it.
        pickDate(params, R.id.startDate, -6);
        pdf = report(params);
        assertTrue(pdf, pdf.contains("No records."));
    }

    @Test
    public void officeUserOpensTheSalespersonAndRunsTheCommissionReport() {
        CustomerActivity customer = openCustomer("acme");
        // The salesperson field on the customer screen opens the salesperson record when tapped.
        click(customer.findViewById(R.id.salesperson));
        SalespersonActivity salesperson = next(SalespersonActivity.class);
        assertTrue(screenText(salesperson).contains("Sally Seller"));
        shadowOf(salesperson).clickMenuItem(R.id.menu_salesperson_commission_report);
        Activity params = next(ParamSalespersonCommission.class);
        // shipped from eight to two days ago: 0100006, not 0100001 shipped yesterday
        pickDate(params, R.id.startDate, -8);
        pickDate(params, R.id.endDate, -2);
        String pdf = report(params);
        assertTrue(pdf, pdf.contains("Salesperson commission: SP01"));
        assertTrue(pdf, pdf.contains("Order 0100006") && !pdf.contains("0100001"));
    }

    @Test
    public void officeUserOpensAProspectAndEditsItsUpcomingAction() {
        // CRM screens are reached through their own menu screen, not straight from the main menu.
        CRMMenuActivity crm = openMenu(R.id.btnCRM, CRMMenuActivity.class);
        click(crm.findViewById(R.id.btnProspects));
        ProspectSearchActivity search = search(next(ProspectSearchActivity.class), "bright");
        click(rows(search.findViewById(R.id.searchRecyclerView)).get(0));
        ProspectActivity prospect = next(ProspectActivity.class);
        assertTrue(screenText(prospect).contains("Bright Widgets"));
        assertEquals("SP01 : Sally Seller", ((TextView) prospect.findViewById(R.id.salesperson)).getText().toString());
        assertEquals("512-555-0301", ((TextView) prospect.findViewById(R.id.mainPhone)).getText().toString());
        assertEquals("sales : Sally Seller", ((TextView) prospect.findViewById(R.id.salesManager)).getText().toString());
        // a saved change keeps the sales manager, shown again when the prospect is reopened
        shadowOf(prospect).clickMenuItem(R.id.menu_edit);
        type(prospect.findViewById(R.id.website), "www.brightwidgets.com");
        shadowOf(prospect).clickMenuItem(R.id.menu_send);
        View name = prospect.findViewById(R.id.name);
        // The name field turning disabled again marks that the save finished.
        await("the saved prospect", () -> !name.isEnabled());
        // saved, the prospect shows its edit action again, not send and cancel
        Menu actions = ((Toolbar) prospect.findViewById(R.id.toolbar)).getMenu();
        assertTrue(actions.findItem(R.id.menu_edit).isVisible() && !actions.findItem(R.id.menu_send).isVisible());
        // Back returns to the search screen with its results still listed, so the same row reopens
        // the prospect. The reopened screen must show the saved website and keep the sales
        // manager.
        prospect.onBackPressed();
        click(rows(search.findViewById(R.id.searchRecyclerView)).get(0));
        prospect = next(ProspectActivity.class);
        assertEquals("www.brightwidgets.com", ((TextView) prospect.findViewById(R.id.website)).getText().toString());
        assertEquals("sales : Sally Seller", ((TextView) prospect.findViewById(R.id.salesManager)).getText().toString());
        // The upcoming activities list gets its adapter only once its fetch ends, hence the wait
        // before its rows are counted.
        shadowOf(prospect).clickMenuItem(R.id.upcoming_activities);
        UpcomingActionsListActivity upcoming = next(UpcomingActionsListActivity.class);
        RecyclerView list = upcoming.findViewById(R.id.recyclerView);
        await("the upcoming actions", () -> list.getAdapter() != null);
        assertEquals(1, rows(list).size());
        assertTrue(screenText(upcoming).contains("Call about weekly Austin freight"));
        click(rows(list).get(0));
        ProspectActionActivity action = next(ProspectActionActivity.class);
        assertEquals("Pending", ((Spinner) action.findViewById(R.id.status)).getSelectedItem());
        assertEquals("Update", ((Spinner) action.findViewById(R.id.nextAction)).getSelectedItem());
        // remarks typed in an edit that is cancelled are dropped
        shadowOf(action).clickMenuItem(R.id.menu_edit);
        type(action.findViewById(R.id.remarks), "Prefers email");
        shadowOf(action).clickMenuItem(R.id.menu_cancel);
        // The remarks field was empty before the edit, so an empty string shows the typed remark
        // was dropped.
        assertEquals("", ((TextView) action.findViewById(R.id.remarks)).getText().toString());
        shadowOf(action).clickMenuItem(R.id.menu_edit);
        type(action.findViewById(R.id.description), "Call about Austin and Waco freight");
        shadowOf(action).clickMenuItem(R.id.menu_send);
        await("the saved action", () -> !action.findViewById(R.id.description).isEnabled());
        assertEquals("Call about Austin and Waco freight", ((TextView) action.findViewById(R.id.description)).getText().toString());
        assertEquals("SP01 : Sally Seller", ((TextView) action.findViewById(R.id.salesperson)).getText().toString());

        // a new action starts from the prospect's defaults, not from the action viewed before
        shadowOf(upcoming).clickMenuItem(R.id.menu_add);
        ProspectActionActivity added = next(ProspectActionActivity.class);
        TextView prospectId = added.findViewById(R.id.prospectId);
        // The prospect id showing P100 marks that the new action's defaults loaded. The blank
        // description and Pending status then show that nothing carried over from the action
        // edited just before.
        await("the new action's defaults", () -> prospectId.getText().toString().equals("P100"));
        assertEquals("", ((TextView) added.findViewById(R.id.description)).getText().toString());
        assertEquals("Pending", ((Spinner) added.findViewById(R.id.status)).getSelectedItem());
    }

    @Test
    public void officeUserOpensTheCallListAndACall() {
        CRMMenuActivity crm = openMenu(R.id.btnCRM, CRMMenuActivity.class);
        click(crm.findViewById(R.id.btnCallList));
        CallListActivity calls = next(CallListActivity.class);
        RecyclerView list = calls.findViewById(R.id.recyclerView);
        // The call list's adapter is set only after its fetch, so rows are counted after this
        // wait.
        await("the call list", () -> list.getAdapter() != null);
        assertEquals(1, rows(list).size());
        String text = screenText(calls);
        assertTrue(text, text.contains("P100") && text.contains("Call about weekly Austin freight"));
        click(rows(list).get(0));
        ProspectActionActivity action = next(ProspectActionActivity.class);
        assertTrue(screenText(action).contains("Bright Widgets"));

        // a profile with activity days 3 adds the action due in two days
        click(calls.findViewById(R.id.btnProfile));
        CallListProfileActivity profile = next(CallListProfileActivity.class);
        // 3000000000 is larger than the int maximum of 2147483647, so it is an overflowing whole
        // number. The profile must refuse it with the toast and stay open instead of closing with
        // a bad value.
        type(profile.findViewById(R.id.actDays), "3000000000");
        shadowOf(profile).clickMenuItem(R.id.menu_report_send);
        assertTrue(ShadowToast.showedToast("Act days must be a whole number.") && !profile.isFinishing());
        type(profile.findViewById(R.id.actDays), "3");
        shadowOf(profile).clickMenuItem(R.id.menu_report_send);
        // returnResult hands the profile's result back to the call list, which then lists again.
        // Three activity days take in the action due in two days, so the list grows from one row
        // to two.
        returnResult(calls, profile);
        await("the longer call list", () -> rows(list).size() == 2);
        assertTrue(screenText(calls).contains("Email rate sheet"));
    }

    @Test
    public void officeUserSearchesALocationEditsItAndRunsItsTrailerPool() {
        LocationSearchActivity search = openSearch(R.id.btnLocation, LocationSearchActivity.class, "acme");
        click(rows(search.findViewById(R.id.searchRecyclerView)).get(0));
        LocationActivity location = next(LocationActivity.class);
        // The "acme" location search opens location SHIP01, whose title and street show on the
        // screen.
        assertEquals("Location SHIP01", location.getTitle().toString());
        assertTrue(screenText(location).contains("1200 Industrial Blvd"));
        shadowOf(location).clickMenuItem(R.id.menu_edit);
        type(location.findViewById(R.id.name), "Acme Plastics North Plant");
        shadowOf(location).clickMenuItem(R.id.menu_send);
        await("the saved location", () -> !location.findViewById(R.id.name).isEnabled());
        assertEquals("Acme Plastics North Plant", ((TextView) location.findViewById(R.id.name)).getText().toString());

        // The trailer pool report is opened from the location's menu. Its first run, with the
        // default parameters, lists TR200 but not TR201.
        shadowOf(location).clickMenuItem(R.id.menu_trailer_pool);
        Activity params = next(ParamTrailerPool.class);
        String pdf = report(params);
        assertTrue(pdf, pdf.contains("Trailer pool: SHIP01") && pdf.contains("Trailer TR200"));
        assertFalse(pdf, pdf.contains("TR201"));
        // TR200 was dropped yesterday, not two days ago
        next(ReportPDFActivity.class);
        // The days-dropped value is typed on the same parameter screen, so the other parameters of
        // the first run stay as they were.
        type(params.findViewById(R.id.daysDropped), "2");
        pdf = report(params);
        assertTrue(pdf, pdf.contains("No records."));
    }

    @Test
    public void officeUserFindsAMovementsWiresAndSendsALumperPayment() {
        WireSearchActivity wires = openSearch(R.id.btnWire, WireSearchActivity.class, "1005");
        RecyclerView list = wires.findViewById(R.id.searchRecyclerView);
        // the unposted wire and the posted one
        assertEquals(2, rows(list).size());
        assertTrue(screenText(wires).contains("150.00") && screenText(wires).contains("100.00"));

        shadowOf(wires).clickMenuItem(R.id.menu_add);
        WireActivity wire = next(WireActivity.class);
        Spinner codes = wire.findViewById(R.id.wireCode);
        // Three entries in the wire code spinner mark that the code fetch has ended, so the
        // selection made later picks from the full list.
        await("the wire codes", () -> codes.getCount() == 3);
        // enter gives the driver field focus and then takes it away so the driver lookup runs. The
        // lowercase drv01 must come back as payee DRV01.
        enter(wire.findViewById(R.id.driverId), "drv01");
        TextView payee = wire.findViewById(R.id.payeeId);
        await("the driver's payee", () -> payee.getText().toString().equals("DRV01"));
        // Entering the order id loads that order's movements into the move spinner, and position 1
        // becoming selected signals that they arrived.
        enter(wire.findViewById(R.id.orderIdEdit), "0100001");
        Spinner moves = wire.findViewById(R.id.moveIdSpinner);
        await("the order's movements", () -> moves.getSelectedItemPosition() == 1);
        // The third wire code is chosen, and idle lets the selection take effect before the amount
        // is typed.
        codes.setSelection(2);
        idle();
        type(wire.findViewById(R.id.amount), "75.00");
        shadowOf(wire).clickMenuItem(R.id.menu_send);
        // The wire screen finishes once the send succeeds. returnResult delivers its result to the
        // search screen, whose toast carries the wire number, check number and code from the
        // server's answer.
        await("the sent wire", () -> wire.isFinishing());
        returnResult(wires, wire);
        assertTrue(ShadowToast.showedToast("Wire 2 sent: check 70002, code A1B2."));
    }

    @Test
    public void officeUserSearchesOrders() {
        OrderSearchActivity search = openSearch(R.id.btnOrders, OrderSearchActivity.class, "0100001");
        assertEquals(1, rows(search.findViewById(R.id.searchRecyclerView)).size());
        String text = screenText(search);
        assertTrue(text, text.contains("0100001") && text.contains("CUST01") && text.contains("Acme Plastics Plant"));

        // the orders with a stop in Tulsa
        search(search, "tulsa");
        RecyclerView list = search.findViewById(R.id.searchRecyclerView);
        await("the orders through Tulsa", () -> rows(list).size() == 3);
        text = screenText(search);
        assertTrue(text, text.contains("0100001") && text.contains("0100006") && text.contains("0100007"));

        // a search that finds nothing leaves the earlier results on screen, and they still open
        type(search.findViewById(R.id.txtSearch), "nomatch");
        shadowOf(search).clickMenuItem(R.id.menu_search);
        await("the empty search", () -> ((TextView) search.findViewById(R.id.resultsBar)).getText().toString().equals("0 Orders"));
        click(rows(list).get(0));
        next(OrderActivity.class);
    }

    @Test
    public void orderMovementFetchEndingAfterTheScreenTurnsIsDropped() {
        OrderActivity order = openOrder("0100001");
        ((ViewPager) order.findViewById(R.id.view_pager)).setCurrentItem(3);
        idle();
        RecyclerView movements = tab(order, MovementsListFragment.class).getView().findViewById(R.id.recyclerView);
        // recreate() only queues the turn: the tap reaches the live screen and the movement fetch
        // ends at once, but the fetch's answer is queued behind the turn
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        order.recreate();
        rows(movements).get(0).performClick();
        // The override is cleared before idle, so only the tap's fetch ran inline. idle then
        // performs the recreate and delivers the fetch's answer. The test has no assertion: it
        // passes when that delivery throws nothing.
        ShadowPausedAsyncTask.overrideExecutor(null);
        idle();
    }

    @Test
    public void officeUserCreatesAnOrderAndChangesItsBillOfLading() {
        OrderSearchActivity search = openMenu(R.id.btnOrders, OrderSearchActivity.class);
        shadowOf(search).clickMenuItem(R.id.menu_add);
        OrderActivity added = next(OrderActivity.class);
        // awaitDefaults is called before the stops tab is read, so the new order's two blank stops
        // are listed with their types.
        awaitDefaults();
        // the new order's two blank stops show their types
        String types = shown(stops(added)).toString();
        assertTrue(types, types.contains("Pickup") && types.contains("Delivery"));
        // Each id goes in through enter so its focus-loss lookup fills in the name. The await on
        // each name confirms that lookup landed before the next field is entered.
        enter(added.findViewById(R.id.shipperId), "SHIP01");
        await("the shipper", () -> screenText(added).contains("Acme Plastics Plant"));
        enter(added.findViewById(R.id.consigneeId), "CONS01");
        await("the consignee", () -> screenText(added).contains("Tulsa Distribution Center"));
        enter(added.findViewById(R.id.scheduledShipEarly), "T+1 0800");
        enter(added.findViewById(R.id.scheduledDelEarly), "T+2 1400");
        enter(added.findViewById(R.id.blnum), "BOL900");
        ((ViewPager) added.findViewById(R.id.view_pager)).setCurrentItem(2);
        enter(added.findViewById(R.id.billTo), "CUST01");
        await("the bill-to customer", () -> screenText(added).contains("Acme Plastics"));
        ((Spinner) added.findViewById(R.id.billMethod)).setSelection(1);
        // a flat rate: the freight charge is the rate
        ((Spinner) added.findViewById(R.id.rateMethod)).setSelection(3);
        enter(added.findViewById(R.id.rate), "1612.75");
        shadowOf(added).clickMenuItem(R.id.menu_send);
        await("the saved order", () -> ShadowToast.showedToast("Order added successfully."));
        // The id the server assigned is read back from the screen and then used as the query for
        // the saved order.
        String id = ((TextView) added.findViewById(R.id.id)).getText().toString();

        // menuAgain reopens the orders search from the same main menu, so no second sign-in
        // happens.
        OrderActivity order = pickOrder(search(menuAgain(R.id.btnOrders, OrderSearchActivity.class), id));
        RecyclerView stops = stops(order);
        await("the order's two stops", () -> stops.getAdapter() != null && stops.getAdapter().getItemCount() == 2);
        TextView bol = order.findViewById(R.id.blnum);
        assertEquals("BOL900", bol.getText().toString());
        // the blank freight group the new order came with is saved with it
        assertEquals(id, OrderActivity.sRowOrders.getFreightGroup().getString("lme_order_id"));
        ((ViewPager) order.findViewById(R.id.view_pager)).setCurrentItem(2);
        idle();
        // With a flat rate of 1612.75 and no other charges, the freight charge, other-charges
        // total and total read $1,612.75, $0.00 and $1,612.75.
        assertEquals("$1,612.75", ((TextView) order.findViewById(R.id.freightCharge)).getText().toString());
        // no other charges: the total is the freight charge
        assertEquals("$0.00", ((TextView) order.findViewById(R.id.otherChargeTotal)).getText().toString());
        assertEquals("$1,612.75", ((TextView) order.findViewById(R.id.totalCharge)).getText().toString());
        shadowOf(order).clickMenuItem(R.id.menu_edit);
        enter(bol, "BOL901");
        shadowOf(order).clickMenuItem(R.id.menu_send);
        await("the saved order", () -> !bol.isEnabled());
        assertEquals("BOL901", bol.getText().toString());

        // a seeded order's changed rate is its freight charge when reopened
        OrderActivity flat = pickOrder(search(menuAgain(R.id.btnOrders, OrderSearchActivity.class), "0100004"));
        ((ViewPager) flat.findViewById(R.id.view_pager)).setCurrentItem(2);
        TextView charge = flat.findViewById(R.id.freightCharge);
        await("the seeded freight charge", () -> charge.getText().toString().equals("$1,400.00"));
        shadowOf(flat).clickMenuItem(R.id.menu_edit);
        enter(flat.findViewById(R.id.rate), "1538.60");
        // The freight charge follows the new rate as soon as the field loses focus, before any
        // send.
        assertEquals("$1,538.60", charge.getText().toString());
        shadowOf(flat).clickMenuItem(R.id.menu_send);
        // The rate method spinner turning disabled marks the end of edit mode after the save.
        await("the saved order", () -> !flat.findViewById(R.id.rateMethod).isEnabled());
        OrderActivity reopened = pickOrder(search(menuAgain(R.id.btnOrders, OrderSearchActivity.class), "0100004"));
        RecyclerView flatStops = stops(reopened);
        // Waiting for both stops means the reopened order finished loading before its billing page
        // is read.
        await("the order's two stops", () -> flatStops.getAdapter() != null && flatStops.getAdapter().getItemCount() == 2);
        ((ViewPager) reopened.findViewById(R.id.view_pager)).setCurrentItem(2);
        idle();
        assertEquals("$1,538.60", ((TextView) reopened.findViewById(R.id.freightCharge)).getText().toString());

        // the seeded order's fuel surcharge is in its other charges and total
        OrderActivity seededCharges = pickOrder(search(menuAgain(R.id.btnOrders, OrderSearchActivity.class), "0100001"));
        ((ViewPager) seededCharges.findViewById(R.id.view_pager)).setCurrentItem(2);
        idle();
        // For order 0100001, a freight charge of 1250.00 plus an 85.00 fuel surcharge gives
        // 1335.00. payGross at 1250.00 is the freight part alone.
        assertEquals("$85.00", ((TextView) seededCharges.findViewById(R.id.otherChargeTotal)).getText().toString());
        assertEquals("$1,335.00", ((TextView) seededCharges.findViewById(R.id.totalCharge)).getText().toString());
        assertEquals("$1,250.00", ((TextView) seededCharges.findViewById(R.id.payGross)).getText().toString());
        shadowOf(seededCharges).clickMenuItem(R.id.menu_edit);
        enter(seededCharges.findViewById(R.id.rate), "1300.00");
        // Raising the rate to 1300.00 while the surcharge stays at 85.00 makes the total 1385.00,
        // recomputed once the rate field loses focus.
        assertEquals("$1,385.00", ((TextView) seededCharges.findViewById(R.id.totalCharge)).getText().toString());
        // rated by the hundredweight, a changed weight changes the freight charge
        ((Spinner) seededCharges.findViewById(R.id.rateMethod)).setSelection(2);
        idle();
        enter(seededCharges.findViewById(R.id.rate), "5.00");
        // Rated per hundredweight at 5.00, 30000 lb is 300 cwt, so the freight charge is 300 ×
        // 5.00 = 1500.00.
        enter(seededCharges.findViewById(R.id.weight), "30000");
        assertEquals("$1,500.00", ((TextView) seededCharges.findViewById(R.id.freightCharge)).getText().toString());

        // the LTL company's seeded order has its freight group for the PRO number
        switchCompany(mainMenu, "TMS2");
        OrderActivity seeded = pickOrder(search(menuAgain(R.id.btnOrders, OrderSearchActivity.class), "0100003"));
        shadowOf(seeded).clickMenuItem(R.id.menu_edit);
        enter(seeded.findViewById(R.id.editProNumber), "200100");
        // The PRO number lands in the freight group's pro_nbr when the field loses focus, before
        // any send.
        assertEquals("200100", OrderActivity.sRowOrders.getFreightGroup().getString("pro_nbr"));
    }

    @Test
    public void officeUserAddsAnOtherChargeToAnOrder() {
        OrderActivity order = openOrder("0100001");
        shadowOf(order).clickMenuItem(R.id.menu_edit);
        shadowOf(order).clickMenuItem(R.id.menu_other_charges);
        OrderOtherChargeListActivity charges = next(OrderOtherChargeListActivity.class);
        RecyclerView list = charges.findViewById(R.id.recyclerView);
        // Order 0100001 starts with one other charge, the fuel surcharge counted in its totals.
        assertEquals(1, rows(list).size());
        shadowOf(charges).clickMenuItem(R.id.menu_add);
        OrderOtherChargeActivity charge = next(OrderOtherChargeActivity.class);
        // The charge code is looked up when the field loses focus. The amount showing 150.00 means
        // that code's rate arrived.
        enter(charge.findViewById(R.id.chargeId), "det");
        TextView amount = charge.findViewById(R.id.amount);
        await("the charge code's rate", () -> amount.getText().toString().contains("150.00"));
        shadowOf(charge).clickMenuItem(R.id.menu_send);
        // returnResult hands the new charge back to the list screen, which then has two rows. The
        // list's own send hands both rows back to the order, and the order's send saves them.
        returnResult(charges, charge);
        assertEquals(2, rows(list).size());
        shadowOf(charges).clickMenuItem(R.id.menu_send);
        returnResult(order, charges);
        shadowOf(order).clickMenuItem(R.id.menu_send);
        await("the saved order", () -> !order.findViewById(R.id.blnum).isEnabled());

        // After the save, reopening other charges must list both rows, the new one as DET
        // Detention.
        shadowOf(order).clickMenuItem(R.id.menu_other_charges);
        OrderOtherChargeListActivity saved = next(OrderOtherChargeListActivity.class);
        assertEquals(2, rows(saved.findViewById(R.id.recyclerView)).size());
        assertTrue(screenText(saved).contains("DET Detention"));
    }

    @Test
    public void officeUserDeletesAnOtherChargeOfAnOrder() {
        OrderActivity order = openOrder("0100001");
        shadowOf(order).clickMenuItem(R.id.menu_edit);
        shadowOf(order).clickMenuItem(R.id.menu_other_charges);
        OrderOtherChargeListActivity charges = next(OrderOtherChargeListActivity.class);
        RecyclerView list = charges.findViewById(R.id.recyclerView);
        click(rows(list).get(0));
        OrderOtherChargeActivity charge = next(OrderOtherChargeActivity.class);
        shadowOf(charge).clickMenuItem(R.id.menu_delete);
        // The delete asks for confirmation, and the positive button gives it. The list then shows
        // no rows.
        clickButton(awaitDialog(), DialogInterface.BUTTON_POSITIVE);
        returnResult(charges, charge);
        assertEquals(0, rows(list).size());
        shadowOf(charges).clickMenuItem(R.id.menu_send);
        returnResult(order, charges);
        ((ViewPager) order.findViewById(R.id.view_pager)).setCurrentItem(2);
        idle();
        // With its only charge deleted, the order's other-charges total reads $0.00 once its
        // billing page is shown.
        assertEquals("$0.00", ((TextView) order.findViewById(R.id.otherChargeTotal)).getText().toString());
    }

    @Test
    public void officeUserEditsAStopWithItsNotesAndReferenceNumbers() {
        OrderActivity order = openOrder("0100001");
        shadowOf(order).clickMenuItem(R.id.menu_edit);
        // openStop with index 1 opens the second stop, the Tulsa delivery.
        StopActivity stop = openStop(order, 1);
        assertTrue(screenText(stop).contains("Tulsa Distribution Center"));
        assertEquals("40000", ((TextView) stop.findViewById(R.id.stopWeight)).getText().toString());
        assertEquals("20", ((TextView) stop.findViewById(R.id.stopCases)).getText().toString());
        shadowOf(stop).clickMenuItem(R.id.menu_note);
        RecyclerView notes = next(StopNoteListActivity.class).findViewById(R.id.recyclerView);
        await("the stop notes", () -> notes.getAdapter() != null);
        // shown joins each row's visible text, so the single note reads as its type, a colon and
        // its text.
        assertEquals("[Dispatch comment : Dock 4, call 30 minutes out]", shown(notes).toString());
        // an edited note is not dropped by a second cancel after the user chose to keep editing
        click(rows(notes).get(0));
        StopNoteActivity note = next(StopNoteActivity.class);
        type(note.findViewById(R.id.stopNote), "Dock 5");
        // Each cancel on the edited note asks whether to discard the edit, and the negative answer
        // keeps editing. Doing this twice checks that a second cancel still asks instead of
        // dropping the text, so the note screen stays open.
        for (int i = 0; i < 2; i++) {
            shadowOf(note).clickMenuItem(R.id.menu_cancel);
            clickButton(awaitDialog(), DialogInterface.BUTTON_NEGATIVE);
        }
        assertFalse(note.isFinishing());
        shadowOf(stop).clickMenuItem(R.id.menu_refno);
        RecyclerView references = next(ReferenceNumberListActivity.class).findViewById(R.id.recyclerView);
        await("the reference numbers", () -> references.getAdapter() != null);
        assertEquals(1, shown(references).size());
        assertTrue(shown(references).get(0).contains("PO-7788"));
        click(rows(references).get(0));
        ReferenceNumberActivity reference = next(ReferenceNumberActivity.class);
        type(reference.findViewById(R.id.referenceNumber), "PO-7789");
        for (int i = 0; i < 2; i++) {
            shadowOf(reference).clickMenuItem(R.id.menu_cancel);
            clickButton(awaitDialog(), DialogInterface.BUTTON_NEGATIVE);
        }
        assertFalse(reference.isFinishing());
        // The weight goes from 40000 to 41000. The stop's send hands it to the order, the order's
        // send stores it, and reopening the same stop must show 41000.
        type(stop.findViewById(R.id.stopWeight), "41000");
        shadowOf(stop).clickMenuItem(R.id.menu_send);
        await("the saved stop", stop::isFinishing);
        returnResult(order, stop);
        shadowOf(order).clickMenuItem(R.id.menu_send);
        await("the saved order", () -> !order.findViewById(R.id.blnum).isEnabled());
        assertEquals("41000", ((TextView) openStop(order, 1).findViewById(R.id.stopWeight)).getText().toString());

        // a discarded edit shows the stop as it was, in view mode
        shadowOf(order).clickMenuItem(R.id.menu_edit);
        StopActivity edited = openStop(order, 1);
        type(edited.findViewById(R.id.stopWeight), "42000");
        shadowOf(edited).clickMenuItem(R.id.menu_cancel);
        // The positive answer discards the edit, so the weight falls back to the saved 41000.
        clickButton(awaitDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("41000", ((TextView) edited.findViewById(R.id.stopWeight)).getText().toString());
        // A RoboMenu filled through onCreateOptionsMenu shows which actions the stop screen now
        // offers. A hidden send action means the screen left edit mode.
        RoboMenu menu = new RoboMenu(edited);
        edited.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.menu_send).isVisible());
    }

    @Test
    public void officeUserKeepsAStopsReferenceNumbersAndNotesWhenTheyCannotBeFetched() {
        OrderActivity order = openOrder("0100001");
        shadowOf(order).clickMenuItem(R.id.menu_edit);
        StopActivity stop = openStop(order, 1);
        // commit() writes synchronously, so the url is in effect before the next tap. It points at
        // a local port where no server answers, so each list fetch fails.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("url", "http://127.0.0.1:1/ws").commit();
        shadowOf(stop).clickMenuItem(R.id.menu_refno);
        ReferenceNumberListActivity failed = next(ReferenceNumberListActivity.class);
        // the failure is told and the screen closes without handing back an empty list
        await("the failure toast", () -> ShadowToast.showedToast("Unable to get reference number list"));
        // returnResult hands back whatever the failed list screen set. The later fetches against
        // the real server show that the stop's reference numbers and notes were kept.
        returnResult(stop, failed);
        shadowOf(stop).clickMenuItem(R.id.menu_note);
        StopNoteListActivity failedNotes = next(StopNoteListActivity.class);
        await("the notes failure toast", () -> ShadowToast.showedToast("Unable to get stop note list"));
        returnResult(stop, failedNotes);
        // The url is pointed back at the test server so that the same two menus now load their
        // lists.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("url", server.baseUrl()).commit();
        shadowOf(stop).clickMenuItem(R.id.menu_refno);
        RecyclerView references = next(ReferenceNumberListActivity.class).findViewById(R.id.recyclerView);
        await("the reference numbers", () -> references.getAdapter() != null);
        assertTrue(shown(references).get(0).contains("PO-7788"));
        shadowOf(stop).clickMenuItem(R.id.menu_note);
        RecyclerView notes = next(StopNoteListActivity.class).findViewById(R.id.recyclerView);
        await("the stop notes", () -> notes.getAdapter() != null);
        assertEquals("[Dispatch comment : Dock 4, call 30 minutes out]", shown(notes).toString());
    }

    @Test
    public void officeUserTurnsThePhoneWhileAStopsReferenceNumbersLoad() {
        StopActivity stop = openStop(openOrder("0100001"), 1);
        shadowOf(stop).clickMenuItem(R.id.menu_refno);
        // Only create() is run on the reference list screen, so it exists with its loading dialog
        // up but is never started or resumed.
        ActivityController<ReferenceNumberListActivity> references =
                Robolectric.buildActivity(ReferenceNumberListActivity.class, shadowOf(app).getNextStartedActivity()).create();
        // The loading dialog shown during create is captured as the latest dialog before the
        // screen is destroyed.
        Dialog loading = ShadowDialog.getLatestDialog();
        // turned before the list comes: the screen is destroyed and the host removes the windows
        // it left, its loading dialog's among them
        references.destroy();
        // Removing the dialog's decor view does the window cleanup a device performs for a
        // destroyed screen. The fetch's answer must still set the list's adapter, and idle runs
        // whatever it posts. The test passes when nothing throws.
        references.get().getWindowManager().removeViewImmediate(loading.getWindow().getDecorView());
        RecyclerView list = references.get().findViewById(R.id.recyclerView);
        await("the reference numbers", () -> list.getAdapter() != null);
        idle();
    }

    @Test
    public void officeUserOpensAStopsServiceIncidentAndApprovesIt() {
        StopActivity stop = openStop(openOrder("0100006"), 1);
        // The second stop of order 0100006 shows status Cleared and has one service incident.
        assertEquals("Cleared", ((Spinner) stop.findViewById(R.id.status)).getSelectedItem());
        shadowOf(stop).clickMenuItem(R.id.menu_service_incident);
        ServiceIncidentListActivity incidents = next(ServiceIncidentListActivity.class);
        RecyclerView list = incidents.findViewById(R.id.recyclerView);
        await("the stop's incidents", () -> list.getAdapter() != null);
        assertEquals(1, rows(list).size());
        click(rows(list).get(0));
        ServiceIncidentActivity incident = next(ServiceIncidentActivity.class);
        await("the incident", () -> screenText(incident).contains("Arrived 90 minutes late"));
        shadowOf(incident).clickMenuItem(R.id.menu_approve);
        await("the approval", () -> ShadowToast.showedToast("Service Incident approved successfully."));

        shadowOf(incidents).clickMenuItem(R.id.menu_add);
        ServiceIncidentActivity added = next(ServiceIncidentActivity.class);
        Spinner causedBy = added.findViewById(R.id.causedBy);
        // The causedBy spinner being filled and enabled marks that the new incident's defaults
        // have loaded, so typing starts after them.
        await("the incident's defaults", () -> causedBy.getAdapter() != null && causedBy.isEnabled());
        type(added.findViewById(R.id.delayCode), "WTHR");
        type(added.findViewById(R.id.comment), "Ice on the interstate");
        type(added.findViewById(R.id.driverId), "DRV01");
        ((Spinner) added.findViewById(R.id.status)).setSelection(1);
        shadowOf(added).clickMenuItem(R.id.menu_send);
        await("the added incident", () -> ShadowToast.showedToast("Service Incident added successfully."));
        // Handing the added incident back makes the list fetch again, so it grows to two rows, the
        // new one showing its WTHR delay code.
        returnResult(incidents, added);
        await("the incidents listed again", () -> rows(list).size() == 2);
        assertTrue(screenText(incidents).contains("WTHR"));
    }

    @Test
    public void officeUserLocksAndUnlocksABrokerageMovement() {
        MovementSearchActivity search = openSearch(R.id.btnMovements, MovementSearchActivity.class, "1004");
        click(rows(search.findViewById(R.id.searchRecyclerView)).get(0));
        MovementActivity movement = next(MovementActivity.class);
        TextView lockedBy = movement.findViewById(R.id.lockedUserId);
        // Locking puts the signed-in user's id, office, into lockedUserId. An alarm for the lock's
        // expiry is then expected, seen through ShadowAlarmManager.
        shadowOf(movement).clickMenuItem(R.id.lockMovement);
        await("the lock", () -> "office".equals(lockedBy.getText().toString()));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        await("the lock's expiry alarm", () -> alarms.getNextScheduledAlarm() != null);

        shadowOf(movement).clickMenuItem(R.id.unlockMovement);
        // Unlocking must cancel that alarm and requery the movement, which empties lockedUserId.
        // Both waits use awaitDelayed, which moves the clock forward, because this work is posted
        // with a delay.
        awaitDelayed("the unlock", () -> alarms.getNextScheduledAlarm() == null);
        awaitDelayed("the requeried movement", () -> ((TextView) movement.findViewById(R.id.lockedUserId)).getText().length() == 0);
    }

    @Test
    public void movementOrderFetchEndingAfterTheScreenTurnsIsDropped() {
        MovementSearchActivity search = openSearch(R.id.btnMovements, MovementSearchActivity.class, "1001");
        click(rows(search.findViewById(R.id.searchRecyclerView)).get(0));
        MovementActivity movement = next(MovementActivity.class);
        ((ViewPager) movement.findViewById(R.id.view_pager)).setCurrentItem(3);
        idle();
        RecyclerView orders = tab(movement, OrdersListFragment.class).getView().findViewById(R.id.recyclerView);
        // recreate() only queues the turn: the tap reaches the live screen and the order fetch
        // ends at once, but the fetch's answer is queued behind the turn
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        movement.recreate();
        rows(orders).get(0).performClick();
        ShadowPausedAsyncTask.overrideExecutor(null);
        idle();
    }

    // ------------------------------------------------------------------ rules the jobs rest on

    @Test
    public void otherChargeUnitsFollowTheOrdersRatingMethod() {
        // Each assertCharge builds a fresh charge with a calc method and rate, then checks the
        // amount updateRate computes from this order's weight of 18200, distance of 412 and
        // freight charge of 1200.
        RowOrders order = new RowOrders();
        order.setString("weight", "18200");
        order.setString("bill_distance", "412");
        order.setString("freight_charge", "1200");
        assertCharge("1820", order, "C", "10.00"); // 18200 lb = 182.00 cwt
        assertCharge("91", order, "T", "10.00");   // 9.10 tons
        assertCharge("1030", order, "D", "2.50");  // 412 miles
        assertCharge("150", order, "F", "150.00"); // flat
        assertCharge("0", order, "X", "10.00");    // unknown method: no units
        // The percent method is checked on units rather than amount: a rate of 15 against a
        // freight charge of 1200 gives 180.
        RowOtherCharge percent = new RowOtherCharge();
        percent.setString("calc_method", "P");
        percent.setString("rate", "15");
        percent.updateRate(order);
        assertEquals(0, new BigDecimal("180").compareTo(percent.getDecimal("units"))); // 15% of 1200
        // With a minimum weight of 20000 above the actual 18200, the tons used become 10, and 10 ×
        // 10.00 = 100.
        order.setString("rate_min_weight", "20000");
        assertCharge("100", order, "T", "10.00");  // the minimum weight rates when higher
    }

    @Test
    public void orderStopsOutOfScheduleOrderAreReported() {
        RowOrders order = new RowOrders();
        List<RowStop> stops = new ArrayList<>();
        // Times are milliseconds since the epoch. Tulsa first at 200000000 and Dallas second at
        // 100000000 puts the first stop later than the second, which verifyStopSequence reports
        // with a message naming both places.
        stops.add(stop("TULSA", "OK", "74107", new Date(200000000L)));
        stops.add(stop("DALLAS", "TX", "75207", new Date(100000000L)));
        order.getChildRows().put("stops", stops);
        assertEquals("Scheduled arrival time at TULSA, OK 74107 is later than the scheduled arrival  time at DALLAS, TX 75207.",
                order.verifyStopSequence().get("message"));
        // With Dallas moved to 300000000 the stops are in time order, and the returned map is
        // empty.
        stops.set(1, stop("DALLAS", "TX", "75207", new Date(300000000L)));
        assertTrue(order.verifyStopSequence().isEmpty());
        // With the first stop's early arrival removed, the check gives the no-time message instead
        // of an empty map.
        stops.get(0).remove("sched_arrive_early");
        assertEquals("You must have a scheduled arrival time for all stops.", order.verifyStopSequence().get("message"));
    }

    @Test
    public void timesInTheTwelveOClockHourComeBeforeOneOClock() throws Exception {
        // On a twelve-hour clock 12:30P is half past noon and 12:30A is half past midnight, so
        // each must come before 1:00 of the same half of the day.
        assertTrue(LmeDate.convertStringToDateTime(app, "12:30P").before(LmeDate.convertStringToDateTime(app, "1:00P")));
        assertTrue(LmeDate.convertStringToDateTime(app, "12:30A").before(LmeDate.convertStringToDateTime(app, "1:00A")));
    }

    @Test
    public void wireListHoldsUnpostedAndPostedWiresInOrder() {
        // The dataset holds an unposted_wire element and then a posted_wire element. The parser
        // must keep both, in document order, with each element's attributes readable as fields.
        List<TableRow> wires = new WireParser().parseDataSet("<?xml version=\"1.0\"?><list>"
                + "<unposted_wire id=\"1\" movement_id=\"1005\" check_amount=\"150.00\"/>"
                + "<posted_wire id=\"2\" movement_id=\"1005\" check_amount=\"100.00\" check_number=\"70001\"/></list>");
        assertEquals(2, wires.size());
        assertEquals("150.00", wires.get(0).getString("check_amount"));
        assertEquals("70001", wires.get(1).getString("check_number"));
    }

    @Test
    public void wireWithoutAPositiveAmountIsNotSent() {
        WireSearchActivity wires = openMenu(R.id.btnWire, WireSearchActivity.class);
        shadowOf(wires).clickMenuItem(R.id.menu_add);
        WireActivity wire = next(WireActivity.class);
        Spinner codes = wire.findViewById(R.id.wireCode);
        await("the wire codes", () -> codes.getCount() == 3);
        // A zero amount makes the send show an error dialog instead of finishing the screen.
        type(wire.findViewById(R.id.amount), "0");
        shadowOf(wire).clickMenuItem(R.id.menu_send);
        // The dialog's text is read from the platform's android.R.id.message view of the dialog
        // awaitDialog returns.
        assertEquals("Amount must be greater than zero.", ((TextView) awaitDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(wire.isFinishing());
    }

    @Test
    public void prospectActionIsNotSavedWithoutASalesperson() {
        CRMMenuActivity crm = openMenu(R.id.btnCRM, CRMMenuActivity.class);
        click(crm.findViewById(R.id.btnCallList));
        RecyclerView list = next(CallListActivity.class).findViewById(R.id.recyclerView);
        await("the call list", () -> list.getAdapter() != null);
        click(rows(list).get(0));
        ProspectActionActivity action = next(ProspectActionActivity.class);
        shadowOf(action).clickMenuItem(R.id.menu_edit);
        // With the salesperson cleared, the send is refused with a toast, and the field stays
        // enabled because the screen is still in edit mode.
        type(action.findViewById(R.id.salesperson), "");
        shadowOf(action).clickMenuItem(R.id.menu_send);
        assertTrue(ShadowToast.showedToast("You must enter a salesperson to save this record."));
        assertTrue(action.findViewById(R.id.salesperson).isEnabled());
    }

    @Test
    public void newIncidentOnABrokerageMovementIsCausedByTheCarrier() {
        StopActivity stop = openStop(openOrder("0100004"), 1);
        shadowOf(stop).clickMenuItem(R.id.menu_service_incident);
        ServiceIncidentListActivity incidents = next(ServiceIncidentListActivity.class);
        shadowOf(incidents).clickMenuItem(R.id.menu_add);
        ServiceIncidentActivity incident = next(ServiceIncidentActivity.class);
        Spinner causedBy = incident.findViewById(R.id.causedBy);
        await("the incident's defaults", () -> causedBy.getAdapter() != null && causedBy.isEnabled());
        // On a stop of order 0100004 the new incident defaults to Carrier.
        assertEquals("Carrier", causedBy.getSelectedItem());
        List<Object> choices = new ArrayList<>();
        // getItemAtPosition reads the spinner's entries in order, so the comparison checks both
        // the choices and their order, blank first.
        for (int i = 0; i < causedBy.getCount(); i++) {
            choices.add(causedBy.getItemAtPosition(i));
        }
        assertEquals(List.of("", "Carrier", "Owner", "User", "Customer"), choices);
    }

    @Test
    public void locationIsNotSavedWithoutALoadUnloadRule() {
        // The Tulsa location is the one without a load/unload rule, so its save is refused.
        LocationSearchActivity search = openSearch(R.id.btnLocation, LocationSearchActivity.class, "tulsa");
        click(rows(search.findViewById(R.id.searchRecyclerView)).get(0));
        LocationActivity location = next(LocationActivity.class);
        shadowOf(location).clickMenuItem(R.id.menu_edit);
        type(location.findViewById(R.id.name), "Tulsa DC");
        shadowOf(location).clickMenuItem(R.id.menu_send);
        assertTrue(ShadowToast.showedToast("You must select a valid load/unload parameter."));
        // After the refused save, the name field must hold the stored name rather than the typed
        // one.
        assertEquals("Tulsa Distribution Center", ((TextView) location.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void locationMaxBalanceEditIsSaved() {
        LocationSearchActivity search = openSearch(R.id.btnLocation, LocationSearchActivity.class, "acme");
        click(rows(search.findViewById(R.id.searchRecyclerView)).get(0));
        LocationActivity location = next(LocationActivity.class);
        shadowOf(location).clickMenuItem(R.id.menu_edit);
        // Only the max balance changes here, so a save that keeps the other fields as loaded must
        // succeed.
        type(location.findViewById(R.id.maxBalance), "5000");
        shadowOf(location).clickMenuItem(R.id.menu_send);
        await("the saved location", () -> !location.findViewById(R.id.name).isEnabled());
        assertEquals("5000", ((TextView) location.findViewById(R.id.maxBalance)).getText().toString());
    }

    @Test
    public void locationEditWithoutALoadUnloadRuleCanBeCancelled() {
        LocationSearchActivity search = openSearch(R.id.btnLocation, LocationSearchActivity.class, "tulsa");
        click(rows(search.findViewById(R.id.searchRecyclerView)).get(0));
        LocationActivity location = next(LocationActivity.class);
        shadowOf(location).clickMenuItem(R.id.menu_edit);
        shadowOf(location).clickMenuItem(R.id.menu_cancel);
        // The positive answer to the cancel prompt leaves edit mode even though a save of this
        // record would be refused, so the name field turns disabled.
        clickButton(awaitDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(location.findViewById(R.id.name).isEnabled());
    }

    // ------------------------------------------------------------------ helpers

    private static void assertCharge(String amount, RowOrders order, String method, String rate) {
        RowOtherCharge charge = new RowOtherCharge();
        charge.setString("calc_method", method);
        charge.setString("rate", rate);
        charge.updateRate(order);
        // BigDecimal.compareTo ignores scale, so the expected "1820" matches a computed 1820.00.
        // The method code is the failure message, so a failure names the method that failed.
        assertEquals(method, 0, new BigDecimal(amount).compareTo(charge.getDecimal("amount")));
    }

    private static RowStop stop(String city, String state, String zip, Date scheduled) {
        RowStop stop = new RowStop();
        // __name is set to "stops", the same key the list is stored under in the order's
        // getChildRows.
        stop.setString("__name", "stops");
        stop.setString("city_name", city);
        stop.setString("state", state);
        stop.setString("zip_code", zip);
        stop.setDateTime("sched_arrive_early", scheduled);
        return stop;
    }

    /** Signs in, searches orders for the id and opens the order found. */
    private OrderActivity openOrder(String id) {
        return pickOrder(openSearch(R.id.btnOrders, OrderSearchActivity.class, id));
    }

    /** Opens the first order an order search found. */
    private OrderActivity pickOrder(OrderSearchActivity search) {
        click(rows(search.findViewById(R.id.searchRecyclerView)).get(0));
        return next(OrderActivity.class);
    }

    /** Opens the n-th stop of an order from the order's stops tab. */
    private StopActivity openStop(OrderActivity order, int n) {
        RecyclerView list = stops(order);
        // Waits until the adapter has more than n items so that index n exists. rows returns only
        // the rows that were laid out, so row n must fit on a 1920-pixel screen.
        await("the order's stops", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > n);
        click(rows(list).get(n));
        return next(StopActivity.class);
    }

    /** The list of the order's stops tab. */
    private RecyclerView stops(OrderActivity order) {
        return tab(order, StopsListFragment.class).getView().findViewById(R.id.recyclerView);
    }

    private static Fragment tab(FragmentActivity screen, Class<? extends Fragment> type) {
        // Searches the fragments held by the activity's support fragment manager and returns the
        // first one of the given type. A tab whose fragment has not been created is not found, and
        // the test fails with an AssertionError naming it.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " tab");
    }

    /** Types into a field and moves on, as a user does, so the field's focus-loss lookup runs. */
    private void enter(View field, String text) {
        // requestFocus followed by clearFocus gives the field a focus change each way, so
        // listeners that act on losing focus run. idle lets the main looper deliver what they
        // post.
        field.requestFocus();
        type(field, text);
        field.clearFocus();
        idle();
    }

    /** Signs in as the office user and taps a main menu button. */
    private <T extends Activity> T openMenu(int button, Class<T> type) {
        // Each call signs in again and replaces mainMenu, so later menuAgain calls use the newest
        // main menu.
        mainMenu = signIn("office", "office1");
        return menuAgain(button, type);
    }

    /** Taps a button of the main menu the office user signed in to. */
    private <T extends Activity> T menuAgain(int button, Class<T> type) {
        click(mainMenu.findViewById(button));
        return next(type);
    }

    /** Signs in as the office user, taps a main menu button and runs the search screen's query. */
    private <T extends Activity> T openSearch(int button, Class<T> type, String query) {
        return search(openMenu(button, type), query);
    }

    /** Types a query in a search screen and taps its search action; waits for the results. */
    private <T extends Activity> T search(T search, String query) {
        type(search.findViewById(R.id.txtSearch), query);
        shadowOf(search).clickMenuItem(R.id.menu_search);
        RecyclerView list = search.findViewById(R.id.searchRecyclerView);
        // The wait accepts any non-empty adapter, so a query that matches nothing would time out
        // here. Earlier rows of an adapter kept from a previous search also satisfy it.
        await("search results", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return search;
    }

    /** Searches customers and opens the first one found. */
    private CustomerActivity openCustomer(String query) {
        CustomerSearchActivity search = openSearch(R.id.btnCustomers, CustomerSearchActivity.class, query);
        click(rows(search.findViewById(R.id.searchRecyclerView)).get(0));
        return next(CustomerActivity.class);
    }

    /** Opens customer CUST01 and picks a report from its menu; returns the report's parameter screen. */
    private <T extends Activity> T customerReport(int item, Class<T> type) {
        CustomerActivity customer = openCustomer("acme");
        shadowOf(customer).clickMenuItem(item);
        return next(type);
    }

    /** Runs a report from its parameter screen; returns the text of the PDF the app opens in its viewer. */
    private String report(Activity params) {
        shadowOf(params).clickMenuItem(R.id.menu_report_send);
        // The clock is moved forward while waiting, for work the report screen posts with a delay.
        // Waiting stops at the first started activity.
        awaitDelayed("the PDF viewer", () -> shadowOf(app).peekNextStartedActivity() != null);
        // The host's renderer draws no text: read the file the viewer is given (left for next() to start).
        Intent viewer = shadowOf(app).peekNextStartedActivity();
        // The started activity must be the viewer, so that the uri extra read next comes from the
        // viewer's intent.
        assertEquals(ReportPDFActivity.class.getName(), viewer.getComponent().getClassName());
        Uri uri = Uri.parse(viewer.getStringExtra(ReportPDFActivity.PARAM_PDF_URI));
        // The content uri is resolved through the content resolver to the file path in its DATA
        // column. If no row comes back, the moveToFirst assertion fails.
        try (Cursor file = app.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            assertTrue(file.moveToFirst());
            // ISO-8859-1 maps every byte to one char, so the whole PDF decodes without error and
            // the plain text inside it can be matched with contains.
            return new String(Files.readAllBytes(Paths.get(file.getString(0))), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Sets a date button through its date picker to the day the given number of days from today. */
    private void pickDate(Activity activity, int button, int days) {
        click(activity.findViewById(button));
        // Tapping the date button shows a DatePickerDialog, which is taken as the latest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate day = LocalDate.now().plusDays(days);
        // DatePicker months count from 0, so LocalDate's month of 1 to 12 is lowered by one; a day
        // in March is passed as month 2.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        // The positive button commits the chosen date to the screen's date button.
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Waits until the progress dialog a screen shows while it loads has gone. */
    private void awaitProgressDone(String what) {
        // A dialog must have been shown and no longer be showing. Before the first dialog appears
        // getLatestDialog returns null, and the wait goes on.
        await(what, () -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Waits while the clock runs on, for work the app posts with a delay. */
    private void awaitDelayed(String what, java.util.function.BooleanSupplier condition) {
        await(what, () -> {
            // Before each check, the paused main looper's clock moves 100 ms ahead, running
            // whatever was posted with a delay up to then. A delay of several seconds is therefore
            // reached over several checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** The text of each row a list shows. */
    private List<String> shown(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (View row : rows(list)) {
            StringBuilder text = new StringBuilder();
            // Each row's text is gathered by collectText and trimmed, giving one string per row in
            // screen order.
            collectText(row, text);
            out.add(text.toString().trim());
        }
        return out;
    }

    /** The rows a list shows, laid out as on a phone screen. */
    private List<View> rows(RecyclerView list) {
        // RecyclerView creates row views only during layout, so the list is measured and laid out
        // at 1080 × 1920 first. Only rows that fit in that space are returned, in child order.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(list.getChildAt(i));
        }
        return out;
    }
}
