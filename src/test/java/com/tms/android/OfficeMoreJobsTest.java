/*
 * Robolectric tests that act as a signed-in office user: each one opens a screen from the main
 * menu, drives it through its views, toolbar actions, dialogs and returned results, and checks
 * what the screens, toasts, dialogs and started intents then show. Screens are mostly taken with
 * next() right after the action that starts them, and earlier screens stay open, so a test can go
 * back to a list or menu and use it again after working in a child screen. Waiting is done by
 * polling with await(), which the helpers at the end combine with scrolling lists, advancing the
 * main looper's clock and gathering the text of view trees. Some tests repoint the stored server
 * address at a local port where nothing answers, to reach the failure paths. Others destroy a
 * screen while its loading dialog is still up.
 */
package com.tms.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.tms.android.ar.CustomerActivity;
import com.tms.android.ar.CustomerSearchActivity;
import com.tms.android.dsp.OrderActivity;
import com.tms.android.dsp.OrderSearchActivity;
import com.tms.android.dsp.report.BrokerageVitalSignsDataActivity;
import com.tms.android.dsp.report.DailyBrokProfileActivity;
import com.tms.android.dsp.report.DailySnapshotProfileActivity;
import com.tms.android.dsp.report.VitalSignsActivity;
import com.tms.android.dsp.report.VitalSignsChartsActivity;
import com.tms.android.dsp.report.VitalSignsDataActivity;
import com.tms.android.dsp.report.VitalSignsMenuActivity;
import com.tms.android.edi.EdiBillingActivity;
import com.tms.android.edi.EdiBillingMenuActivity;
import com.tms.android.edi.EdiBillingSearchActivity;
import com.tms.android.edi.EdiMapErrorListActivity;
import com.tms.android.edi.EdiMenuActivity;
import com.tms.android.edi.EdiOrderActivity;
import com.tms.android.edi.EdiOrderReplyActivity;
import com.tms.android.edi.EdiRawDataActivity;
import com.tms.android.edi.EdiSearchActivity;
import com.tms.android.edi.EdiStatusActivity;
import com.tms.android.edi.EdiStatusMapActivity;
import com.tms.android.edi.EdiStatusMenuActivity;
import com.tms.android.edi.EdiStatusSearchActivity;
import com.tms.android.edi.EdiTransmitActivity;
import com.tms.android.edi.OtherChargeEdiActivity;
import com.tms.android.edi.OtherChargeEdiListActivity;
import com.tms.android.equip.DriverActivity;
import com.tms.android.general.CommentActivity;
import com.tms.android.general.ContactActivity;
import com.tms.android.general.UserActivity;
import com.tms.android.general.UserSearchActivity;
import com.tms.android.imaging.CreateImageActivity_NewUI;
import com.tms.android.imaging.ImagePreviewActivity;
import com.tms.android.imaging.ImagesListActivity;
import com.tms.android.mc.McFilterMessageActivity;
import com.tms.android.mc.McMenuActivity;
import com.tms.android.mc.McMessageActivity;
import com.tms.android.mc.McMessageListActivity;
import com.tms.android.mc.McMessageSendActivity;
import com.tms.android.mc.McPositionListActivity;
import com.tms.android.mc.McPositionViewActivity;
import com.tms.android.mc.McPositionsMapActivity;
import com.tms.android.models.RowEdiBilling;
import com.tms.android.models.RowMcMessage;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.McMessageParser;
import com.tms.android.rapidalert.RapidAlertActivityK;
import com.tms.android.rapidalert.RapidAlertListActivity;
import com.tms.android.report.ReportPDFActivity;
import com.tms.android.safety.MotorAccidentsDetailActivity;
import com.tms.android.safety.MotorAccidentsListActivity;
import com.tms.android.sysadmin.LockManagerActivity;
import com.tms.android.sysadmin.UtilitiesMenuActivity;
import com.tms.android.views.YesNoToggle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Office-user jobs: users, alerts, EDI, accidents, mobile comm, vital signs, locks, images, comments and contacts. */
public class OfficeMoreJobsTest extends AppTest {

    /**
     * The phone number is awaited first, so editing starts only once the loaded record fills the
     * form. After Send the same screen must show the new fax number, so the test passes only when
     * the screen itself shows the value after sending.
     */
    @Test
    public void officeUserSearchesUsersAndEditsOne() {
        Activity menu = signIn("office", "office1");
        click(menu.findViewById(R.id.btnUsers));
        UserSearchActivity search = next(UserSearchActivity.class);
        search(search, "sally");
        tap(row(search, "Sally Seller"));
        UserActivity user = next(UserActivity.class);
        awaitText(user, "214-555-0160");
        clickMenu(user, R.id.menu_edit);
        type(user.findViewById(R.id.fax), "214-555-0199");
        clickMenu(user, R.id.menu_send);
        awaitText(user, "214-555-0199");
    }

    /**
     * Adding starts from the search screen's toolbar, not from an opened user. The id and name are
     * typed only after awaitDefaults returns. Success is judged solely by the latest toast's exact
     * text, so any change of wording fails the test.
     */
    @Test
    public void officeUserAddsAUser() {
        Activity menu = signIn("office", "office1");
        click(menu.findViewById(R.id.btnUsers));
        UserSearchActivity search = next(UserSearchActivity.class);
        clickMenu(search, R.id.menu_add);
        UserActivity user = next(UserActivity.class);
        awaitDefaults();
        type(user.findViewById(R.id.id), "NORA");
        type(user.findViewById(R.id.userName), "Nora Newhire");
        clickMenu(user, R.id.menu_send);
        await("the added toast", () -> "User added successfully.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The alert row is chosen by part of its message. Its parent-record action must open the order
     * screen with a serialized row whose id is the order named here. The list screen is still open
     * behind the alert, so its refresh can be asked for afterwards.
     */
    @Test
    public void officeUserReadsConfirmsAndFollowsRapidAlert() {
        Activity menu = signIn("office", "office1");
        click(menu.findViewById(R.id.btnRapidAlert));
        RapidAlertListActivity list = next(RapidAlertListActivity.class);
        tap(row(list, "may miss its delivery window"));
        RapidAlertActivityK alert = next(RapidAlertActivityK.class);
        assertTrue(screenText(alert).contains("Olivia Office"));
        clickMenu(alert, R.id.menu_rapid_alert_confirm);
        await("the confirmed toast", () -> "Alert Confirmed".equals(ShadowToast.getTextOfLatestToast()));
        // The toast alone is not enough: the confirmed toggle on the same alert screen must be
        // switched on as well.
        assertTrue(((YesNoToggle) alert.findViewById(R.id.isConfirmed)).isChecked());
        clickMenu(alert, R.id.menu_parent_record);
        OrderActivity order = next(OrderActivity.class);
        assertEquals("0100001", ((TableRow) order.getIntent().getSerializableExtra("data")).getString("id"));
        // the list asked again shows only alerts not yet confirmed
        clickMenu(list, R.id.menu_refresh);
        await("the confirmed alert to leave the list", () -> !screenText(list).contains("may miss its delivery window"));
        // The other alert, not confirmed, must still be listed, so the refresh did not simply
        // empty the list.
        assertTrue(screenText(list).contains("credit hold"));
    }

    /**
     * Uses the same alert row as the confirming test but only the read action, so the read and
     * confirmed flags are checked apart.
     */
    @Test
    public void officeUserMarksRapidAlertRead() {
        Activity menu = signIn("office", "office1");
        click(menu.findViewById(R.id.btnRapidAlert));
        RapidAlertListActivity list = next(RapidAlertListActivity.class);
        tap(row(list, "may miss its delivery window"));
        RapidAlertActivityK alert = next(RapidAlertActivityK.class);
        clickMenu(alert, R.id.menu_rapid_alert_read);
        await("the read toast", () -> "Marked Read".equals(ShadowToast.getTextOfLatestToast()));
        // marked read, the alert shows read and still not confirmed
        assertTrue(((YesNoToggle) alert.findViewById(R.id.isRead)).isChecked());
        assertFalse(((YesNoToggle) alert.findViewById(R.id.isConfirmed)).isChecked());
    }

    /**
     * The search screen is reused for every query: each search() replaces its rows, and tapping a
     * row starts a new tender screen while the search stays underneath. The reply is sent with the
     * screen's defaults, which the dialog text shows to be an acceptance. Pressing OK must finish
     * the reply screen.
     */
    @Test
    public void officeUserAcceptsLoadTenderThenMakesOrder() {
        Activity menu = signIn("office", "office1");
        click(menu.findViewById(R.id.btnEdi));
        Activity ediMenu = next(EdiMenuActivity.class);
        click(ediMenu.findViewById(R.id.btnEdiSearchTenders));
        EdiSearchActivity search = next(EdiSearchActivity.class);
        // a tender already made into an order shows where it ships from
        search(search, "GC-55488");
        tap(row(search, "EDI2"));
        awaitText(next(EdiOrderActivity.class), "Gulf Chemicals Terminal");
        search(search, "GC-55501");
        tap(row(search, "EDI1"));
        EdiOrderActivity tender = next(EdiOrderActivity.class);
        clickMenu(tender, R.id.menu_reply);
        EdiOrderReplyActivity reply = next(EdiOrderReplyActivity.class);
        // Sending waits until the reason spinner holds four codes, so the reply is built from a
        // loaded screen.
        await("the reason codes", () -> ((Spinner) reply.findViewById(R.id.reason)).getCount() == 4);
        clickMenu(reply, R.id.menu_report_send);
        Dialog sent = awaitDialogWith("Reply accepting tender EDI1 sent.");
        button(sent, DialogInterface.BUTTON_POSITIVE);
        assertTrue(reply.isFinishing());

        // found again, the accepted tender now offers to make the order
        search(search, "GC-55501");
        tap(row(search, "EDI1"));
        EdiOrderActivity accepted = next(EdiOrderActivity.class);
        clickMenu(accepted, R.id.menu_make_order);
        // The dialog's whole window text is gathered into one buffer because the new order number
        // is known only from that message.
        StringBuilder made = new StringBuilder();
        collectText(awaitDialogWith("created from tender EDI1").getWindow().getDecorView(), made);
        // the new order, found by its number, runs from the tender's shipper to its consignee
        String orderId = made.toString().replaceAll("(?s).*Order (\\d+) created.*", "$1");
        // The main menu screen is still open, so its Orders button is clicked directly instead of
        // navigating back to it.
        click(menu.findViewById(R.id.btnOrders));
        OrderSearchActivity orders = next(OrderSearchActivity.class);
        search(orders, orderId);
        tap(row(orders, orderId));
        OrderActivity order = next(OrderActivity.class);
        awaitText(order, "Gulf Chemicals Terminal");
        awaitText(order, "Little Rock Market");
        // like every order, it has its freight group for a PRO number
        assertNotNull(OrderActivity.sRowOrders.getFreightGroup());
    }

    @Test
    public void officeUserOpensMapErrorsOfLoadTender() {
        Activity menu = signIn("office", "office1");
        click(menu.findViewById(R.id.btnEdi));
        click(next(EdiMenuActivity.class).findViewById(R.id.btnEdiExpressTenders));
        EdiSearchActivity express = next(EdiSearchActivity.class);
        tap(row(express, "EDI1"));
        EdiOrderActivity tender = next(EdiOrderActivity.class);
        ((ViewPager) tender.findViewById(R.id.view_pager)).setCurrentItem(3);
        idle();
        View mapErrors = tender.findViewById(R.id.mapErrors);
        // The click waits until the field reads exactly Yes.
        await("map errors shown", () -> "Yes".equals(((TextView) mapErrors).getText().toString()));
        click(mapErrors);
        EdiMapErrorListActivity errors = next(EdiMapErrorListActivity.class);
        // The row lookup alone is the assertion: it fails unless the error message appears in the
        // list.
        row(errors, "Unknown equipment type VN mapped to V");
    }

    /**
     * One search feeds three checks. The map must hold exactly two markers. A single status's raw
     * data must show both a segment and an error text. The advanced search form must list a status
     * again.
     */
    @Test
    public void officeUserSearchesEdiStatusesAndViewsRawData() throws Exception {
        Activity menu = signIn("office", "office1");
        click(menu.findViewById(R.id.btnEdiStatus));
        click(next(EdiStatusMenuActivity.class).findViewById(R.id.btnSearchStatus));
        EdiStatusSearchActivity search = next(EdiStatusSearchActivity.class);
        search(search, "0100001");
        row(search, "Departed pickup");
        // The map screen is opened from the search screen's toolbar. The search screen stays open
        // for the row taps that follow.
        clickMenu(search, R.id.menu_map);
        awaitMarkers(next(EdiStatusMapActivity.class), "posMap", 2);
        tap(row(search, "En route"));
        EdiStatusActivity status = next(EdiStatusActivity.class);
        clickMenu(status, R.id.menu_rawdata);
        EdiRawDataActivity raw = next(EdiRawDataActivity.class);
        String shown = screenText(raw);
        // The assertion's message is the whole raw-data screen, so a failure shows what was on it.
        assertTrue(shown, shown.contains("AT7*X6") && shown.contains("Missing equipment number"));
        // the advanced search by order id lists the same statuses
        clickMenu(search, R.id.menu_advanced_search);
        EdiStatusActivity form = next(EdiStatusActivity.class);
        // The advanced form's order id field is found by its tag, through the window's view tree,
        // rather than by a resource id.
        type(form.getWindow().getDecorView().findViewWithTag("order_id"), "0100001");
        clickMenu(form, R.id.menu_search);
        row(next(EdiStatusSearchActivity.class), "En route");
    }

    @Test
    public void ediStatusShowsTheStateOfItsPlace() {
        Activity menu = signIn("office", "office1");
        click(menu.findViewById(R.id.btnEdiStatus));
        click(next(EdiStatusMenuActivity.class).findViewById(R.id.btnSearchStatus));
        EdiStatusSearchActivity search = next(EdiStatusSearchActivity.class);
        search(search, "0100001");
        tap(row(search, "En route"));
        // The expected text has city, state and postal code on consecutive lines, so all three
        // must be shown together, in that order.
        awaitText(next(EdiStatusActivity.class), "DENTON\nTX\n76201");
    }

    /**
     * The batch is chosen by its id in the partner's list. retransmit() then expects the
     * confirmation for one batch and one record.
     */
    @Test
    public void officeUserRetransmitsEdiStatusBatch() {
        Activity menu = signIn("office", "office1");
        click(menu.findViewById(R.id.btnEdiStatus));
        click(next(EdiStatusMenuActivity.class).findViewById(R.id.btnRetransmitStatus));
        retransmit("Acme Plastics EDI", "502");
    }

    /**
     * Editing needs the update action first. The shipment field is focused before typing, and
     * focus is then moved to another field before Send, as a user leaving the field would. The
     * field must keep the typed value once the save toast shows.
     */
    @Test
    public void officeUserEditsEdiInvoiceAndViewsItsCharges() {
        Activity menu = signIn("office", "office1");
        click(menu.findViewById(R.id.btnEdiBilling));
        click(next(EdiBillingMenuActivity.class).findViewById(R.id.btnSearchBilling));
        EdiBillingSearchActivity search = next(EdiBillingSearchActivity.class);
        search(search, "AC-9001");
        // The result row is picked by its Invoice: label, so the first invoice row found for the
        // shipment is opened.
        tap(row(search, "Invoice:"));
        EdiBillingActivity bill = next(EdiBillingActivity.class);
        awaitText(bill, "AC-9001");
        clickMenu(bill, R.id.menu_update);
        EditText shipment = bill.findViewById(R.id.ediBillingShipmentId);
        shipment.requestFocus();
        type(shipment, "AC-9001-R");
        bill.findViewById(R.id.ediBillingBlnum).requestFocus();
        clickMenu(bill, R.id.menu_send);
        await("the saved toast", () -> "EDI Bill updated successfully.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("AC-9001-R", shipment.getText().toString());

        // The charges action is taken on the same bill screen after the save. The charge row,
        // chosen by its description, must open with its amount.
        clickMenu(bill, R.id.menu_edibilling_oc);
        OtherChargeEdiListActivity charges = next(OtherChargeEdiListActivity.class);
        tap(row(charges, "Fuel surcharge"));
        OtherChargeEdiActivity charge = next(OtherChargeEdiActivity.class);
        awaitText(charge, "90.00");
    }

    /**
     * No value is typed into the bill itself: the update action only opens it for editing before
     * the charges list is reached. The code is typed into a focused field, and focus then moves to
     * the rate field. The filled amount is expected on screen before Send.
     */
    @Test
    public void ediInvoiceChargeAddedWithItsCodeKeepsItsAmount() {
        Activity menu = signIn("office", "office1");
        click(menu.findViewById(R.id.btnEdiBilling));
        click(next(EdiBillingMenuActivity.class).findViewById(R.id.btnSearchBilling));
        EdiBillingSearchActivity search = next(EdiBillingSearchActivity.class);
        search(search, "AC-9001");
        tap(row(search, "Invoice:"));
        EdiBillingActivity bill = next(EdiBillingActivity.class);
        awaitText(bill, "AC-9001");
        clickMenu(bill, R.id.menu_update);
        clickMenu(bill, R.id.menu_edibilling_oc);
        OtherChargeEdiListActivity charges = next(OtherChargeEdiListActivity.class);
        clickMenu(charges, R.id.menu_add);
        OtherChargeEdiActivity charge = next(OtherChargeEdiActivity.class);
        EditText code = charge.findViewById(R.id.chargeId);
        code.requestFocus();
        type(code, "FSC");
        charge.findViewById(com.tms.android.mcleod2015.R.id.rate).requestFocus();
        // the code's flat rate fills units, rate and amount
        awaitText(charge, "85.00");
        clickMenu(charge, R.id.menu_send);
        // The charge screen's result is handed back to the list screen, which must then show a row
        // with the amount the code filled in.
        returnResult(charges, charge);
        row(charges, "85.00");
    }

    @Test
    public void officeUserRetransmitsEdiInvoiceBatch() {
        Activity menu = signIn("office", "office1");
        click(menu.findViewById(R.id.btnEdiBilling));
        click(next(EdiBillingMenuActivity.class).findViewById(R.id.btnRetransmitBilling));
        retransmit("Acme Plastics EDI", "701");
    }

    /**
     * The first Send lacks an accident type. Its toast is read at once, without await, so the
     * required-field message must appear synchronously. After the second Send, the list, searched
     * by the new driver id, must show the report's type.
     */
    @Test
    public void officeUserFindsMotorAccidentAndReportsNewOne() {
        Activity menu = signIn("office", "office1");
        click(menu.findViewById(R.id.btnMotorAccidents));
        MotorAccidentsListActivity list = next(MotorAccidentsListActivity.class);
        search(list, "ACC-1001");
        tap(row(list, "Backing"));
        awaitText(next(MotorAccidentsDetailActivity.class), "Backed into a yard post at low speed");

        clickMenu(list, R.id.menu_add);
        MotorAccidentsDetailActivity report = next(MotorAccidentsDetailActivity.class);
        // The accident date is filled by the new report's defaults. Typing starts only once that
        // field is not empty.
        await("the default report", () -> ((TextView) report.findViewById(R.id.accidentDate)).length() > 0);
        type(report.findViewById(R.id.tractorId), "T100");
        type(report.findViewById(R.id.driverId), "DRV01");
        clickMenu(report, R.id.menu_send);
        assertEquals("The following required fields must be populated to submit this report: Accident type.",
                ShadowToast.getTextOfLatestToast());
        type(report.findViewById(R.id.accidentType), "RE");
        type(report.findViewById(R.id.description), "Rear-ended at a light");
        clickMenu(report, R.id.menu_send);
        await("the added toast", () -> "Motor Accident added successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // the list asked again shows the new report
        search(list, "DRV01");
        row(list, "Rear end");
    }

    /**
     * The filter screen's result reaches the list through returnResult. With the second message
     * type and the unread-only box set, the count line must read 1 Message. Confirming that
     * message in its own screen must then leave the refreshed unread list at 0 Messages.
     */
    @Test
    public void officeUserFiltersAndConfirmsMobileCommMessages() {
        McMessageListActivity list = mobileCommMessages();
        row(list, "Thanks, consignee notified");
        clickMenu(list, R.id.menu_filter);
        McFilterMessageActivity filter = next(McFilterMessageActivity.class);
        ((Spinner) filter.findViewById(R.id.mcFilterMessageType)).setSelection(1);
        ((CheckBox) filter.findViewById(R.id.mcFilterUnreadOnly)).setChecked(true);
        clickMenu(filter, R.id.menu_report_send);
        returnResult(list, filter);
        await("only the unread inbound message", () -> screenText(list).contains("1 Message"));
        tap(row(list, "Running 30 minutes late"));
        McMessageActivity message = next(McMessageActivity.class);
        clickMenu(message, R.id.menu_mc_message_confirm);
        // Each poll advances the main looper's clock by 100 ms, so work that the confirm action
        // posts for later can run before the toast is read.
        await("the confirmed toast", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return "Message confirmed.".equals(ShadowToast.getTextOfLatestToast());
        });
        // read now, the message leaves the unread list
        clickMenu(list, R.id.refresh);
        await("the empty unread list", () -> screenText(list).contains("0 Messages"));
    }

    @Test
    public void officeUserViewsTruckPositionAndItsDriver() throws Exception {
        Activity menu = signIn("office", "office1");
        click(menu.findViewById(R.id.btnMobileComm));
        // the phone has the maps app, which the list's map action needs
        PackageInfo mapsApp = new PackageInfo();
        mapsApp.packageName = "com.google.android.apps.maps";
        mapsApp.applicationInfo = new ApplicationInfo();
        mapsApp.applicationInfo.packageName = mapsApp.packageName;
        shadowOf(app.getPackageManager()).installPackage(mapsApp);
        // The positions list is opened only after the package is installed. The assertion below
        // then requires the list's map action to be visible before it is tapped.
        click(next(McMenuActivity.class).findViewById(R.id.btnMcPositions));
        McPositionListActivity positions = next(McPositionListActivity.class);
        row(positions, "FORT WORTH, TX");
        assertTrue(((Toolbar) positions.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_mc_position_map).isVisible());
        clickMenu(positions, R.id.menu_mc_position_map);
        awaitMarkers(next(McPositionsMapActivity.class), "mPositionMap", 2);
        // The list screen stays open under the map, so a second row can be tapped on it.
        tap(row(positions, "GAINESVILLE, TX"));
        McPositionViewActivity position = next(McPositionViewActivity.class);
        assertEquals("T100", ((TextView) position.findViewById(R.id.unitNumber)).getText().toString());
        click(position.findViewById(R.id.driver));
        DriverActivity driver = next(DriverActivity.class);
        // The driver button must start the driver screen with a serialized row whose id is the
        // driver of the truck shown.
        assertEquals("DRV01", ((TableRow) driver.getIntent().getSerializableExtra("data")).getString("id"));
    }

    @Test
    public void truckPositionWhoseMovementIsGoneSaysSo() throws Exception {
        signIn("office", "office1");
        // the list hands the map a position on movement 9999, which the server no longer has
        TableRow pos = new TableRow();
        pos.put("mc_unit_no", "T100");
        pos.put("movement_id", "9999");
        pos.put("latitude", "33.6357");
        pos.put("longitude", "-97.1331");
        // The row is written with Java serialization to an app-private file (mode 0 is
        // MODE_PRIVATE). The map screen is started with that file's name, so it gets exactly this
        // one position without the list.
        try (ObjectOutputStream out = new ObjectOutputStream(app.openFileOutput("positions", 0))) {
            out.writeObject(pos);
        }
        Activity map = start(new Intent(app, McPositionsMapActivity.class).putExtra("savedPositionFilename", "positions"));
        awaitMarkers(map, "mPositionMap", 1);
        // Both fields are private, so reflection reads the screen's marker table and the click
        // listener it installed. The table's only key is taken as the marker's id.
        Field markers = McPositionsMapActivity.class.getDeclaredField("mPositionMap");
        Field listener = McPositionsMapActivity.class.getDeclaredField("mapListener");
        markers.setAccessible(true);
        listener.setAccessible(true);
        Object id = ((Map<?, ?>) markers.get(map)).keySet().iterator().next();
        ((GoogleMap.OnMarkerClickListener) listener.get(map)).onMarkerClick(new Marker((zzt) Proxy.newProxyInstance(
                zzt.class.getClassLoader(), new Class<?>[] {zzt.class}, (proxy, method, args) -> id)));
        // The marker click must show a dialog holding the view-movement button. Clicking it must
        // be followed by the toast naming movement 9999.
        click(awaitDialog(R.id.btnViewMovement).findViewById(R.id.btnViewMovement));
        await("the missing movement reported", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return "Unable to load info for movement [9999].".equals(ShadowToast.getTextOfLatestToast());
        });
    }

    /**
     * The unit spinner holds three entries, the first blank, and Send with the blank unit must
     * refuse. Picking the third unit loads its forms, and its first form builds a layout of two
     * children whose second is the free-form text field.
     */
    @Test
    public void officeUserSendsFreeFormMessageToTruck() {
        McMessageListActivity list = mobileCommMessages();
        clickMenu(list, R.id.menu_new);
        McMessageSendActivity send = next(McMessageSendActivity.class);
        Spinner units = send.findViewById(R.id.unitNumber);
        await("the units", () -> units.getCount() == 3);
        // the blank unit first shown has no form: Send says so
        clickMenu(send, R.id.menu_mc_message_send);
        assertTrue(ShadowToast.showedToast("You must select a unit and form to send."));
        units.setSelection(2);
        Spinner forms = send.findViewById(R.id.formNumber);
        await("the forms of the unit", () -> forms.getCount() > 0);
        forms.setSelection(0);
        idle();
        // back to the blank unit, which has no forms: Send says so again and sends nothing
        units.setSelection(0);
        await("no forms", () -> forms.getCount() == 0);
        // ShadowToast keeps every toast shown. Without this reset, showedToast would still find
        // the refusal from the first Send and pass even if the second Send showed nothing.
        ShadowToast.reset();
        clickMenu(send, R.id.menu_mc_message_send);
        assertTrue(ShadowToast.showedToast("You must select a unit and form to send."));
        units.setSelection(2);
        await("the forms of the unit", () -> forms.getCount() > 0);
        forms.setSelection(0);
        idle();
        ViewGroup form = send.findViewById(R.id.formLayout);
        await("the free-form field", () -> form.getChildCount() == 2);
        type(form.getChildAt(1), "Please call dispatch at the next stop");
        clickMenu(send, R.id.menu_mc_message_send);
        await("the sent message", send::isFinishing);
        // listed after the driver's messages on movement 1001, the one sent to T200 has no movement and no received date
        clickMenu(list, R.id.refresh);
        tap(row(list, "Please call dispatch"));
        McMessageActivity sent = next(McMessageActivity.class);
        assertEquals("T200", ((TextView) sent.findViewById(R.id.unitNumber)).getText().toString());
        // Concatenating both texts makes one check: the result is empty only when the movement id
        // and the received date are both empty.
        assertEquals("", ((TextView) sent.findViewById(R.id.movementId)).getText() + "" + ((TextView) sent.findViewById(R.id.receiveDate)).getText());
        // only the outbound messages: the one sent, as typed, but not the driver's
        clickMenu(list, R.id.menu_filter);
        McFilterMessageActivity filter = next(McFilterMessageActivity.class);
        ((Spinner) filter.findViewById(R.id.mcFilterMessageType)).setSelection(2);
        clickMenu(filter, R.id.menu_report_send);
        returnResult(list, filter);
        await("the two outbound messages", () -> screenText(list).contains("2 Messages"));
        // The row joins the form's caption and the message as typed, and the driver's inbound
        // message must no longer be listed.
        row(list, "Free form message - Please call dispatch at the next stop");
        assertFalse(screenText(list).contains("Running 30 minutes late"));
    }

    /**
     * Takes the same steps as the free-form send, without the refusal checks. The typed text holds
     * an ampersand, and the refreshed list must still show it, with the words that follow it,
     * after sending and reloading.
     */
    @Test
    public void freeFormMessageWithAmpersandReachesTruckAsTyped() {
        McMessageListActivity list = mobileCommMessages();
        clickMenu(list, R.id.menu_new);
        McMessageSendActivity send = next(McMessageSendActivity.class);
        Spinner units = send.findViewById(R.id.unitNumber);
        await("the units", () -> units.getCount() == 3);
        units.setSelection(2);
        Spinner forms = send.findViewById(R.id.formNumber);
        await("the forms of the unit", () -> forms.getCount() > 0);
        forms.setSelection(0);
        idle();
        ViewGroup form = send.findViewById(R.id.formLayout);
        await("the free-form field", () -> form.getChildCount() == 2);
        type(form.getChildAt(1), "Deliver to Smith & Sons dock");
        clickMenu(send, R.id.menu_mc_message_send);
        await("the sent message", send::isFinishing);
        clickMenu(list, R.id.refresh);
        row(list, "Smith & Sons dock");
    }

    /**
     * The profile spinner must hold one profile before the report is asked for. The report's rows
     * are dated yyyyMMdd, and the row for the day before today opens that day's data screen.
     */
    @Test
    public void officeUserViewsAssetVitalSigns() {
        Activity vitalSigns = vitalSignsMenu();
        click(vitalSigns.findViewById(R.id.assetvitalSigns));
        DailySnapshotProfileActivity profile = next(DailySnapshotProfileActivity.class);
        await("the profiles", () -> ((Spinner) profile.findViewById(R.id.profile)).getCount() == 1);
        clickMenu(profile, R.id.menu_report_send);
        VitalSignsActivity report = next(VitalSignsActivity.class);
        // yesterday the current load of the Dallas tractor shipped, $1,250
        tap(row(report, day(-1)));
        VitalSignsDataActivity data = next(VitalSignsDataActivity.class);
        row(data, "1250.00");
        // its $85 fuel surcharge is 6.37% of the day's $1,335 gross revenue
        row(data, "6.37");
    }

    /**
     * Builds the profile screen by hand from the intent the menu started, and only creates it, so
     * its loading dialog is still showing. Destroying the screen and removing that dialog's window
     * stand for a turn of the phone. The late answer must still fill the destroyed screen's
     * spinner, and the final idle runs whatever is left queued.
     */
    @Test
    public void officeUserTurnsThePhoneWhileAssetProfilesLoad() {
        click(vitalSignsMenu().findViewById(R.id.assetvitalSigns));
        ActivityController<DailySnapshotProfileActivity> profile =
                Robolectric.buildActivity(DailySnapshotProfileActivity.class, shadowOf(app).getNextStartedActivity()).create();
        Dialog loading = ShadowDialog.getLatestDialog();
        profile.destroy();
        profile.get().getWindowManager().removeViewImmediate(loading.getWindow().getDecorView());
        Spinner spinner = profile.get().findViewById(R.id.profile);
        await("the profiles", () -> spinner.getCount() == 1);
        idle();
    }

    /**
     * The stored server address is changed before the screen opens, so its profile request fails.
     * Once the loading dialog is gone, the report action must start no screen.
     */
    @Test
    public void officeUserAsksForAssetReportWhenNoProfilesCame() {
        Activity vitalSigns = vitalSignsMenu();
        // commit() writes the preference synchronously, so the new address is in place before the
        // button is clicked.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("url", "http://127.0.0.1:1/ws").commit();
        click(vitalSigns.findViewById(R.id.assetvitalSigns));
        DailySnapshotProfileActivity profile = next(DailySnapshotProfileActivity.class);
        Dialog loading = ShadowDialog.getLatestDialog();
        await("the failed request", () -> !loading.isShowing());
        clickMenu(profile, R.id.menu_report_send);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * The row for today opens the brokerage data screen. The report's second pager page lists
     * charts, and the chart screen's url extra must name the revenue image of the profile with id
     * BROK. The image must then be loaded into the chart view.
     */
    @Test
    public void officeUserViewsBrokerageVitalSigns() {
        Activity vitalSigns = vitalSignsMenu();
        click(vitalSigns.findViewById(R.id.brokerageVitalSigns));
        DailyBrokProfileActivity profile = next(DailyBrokProfileActivity.class);
        await("the profiles", () -> ((Spinner) profile.findViewById(R.id.profile)).getCount() == 1);
        clickMenu(profile, R.id.menu_report_send);
        VitalSignsActivity report = next(VitalSignsActivity.class);
        // today the load brokered to Roadrunner ships, $1,600
        tap(row(report, day(0)));
        row(next(BrokerageVitalSignsDataActivity.class), "1600.00");
        ((ViewPager) report.findViewById(R.id.view_pager)).setCurrentItem(1);
        tap(row(report, "revenue"));
        VitalSignsChartsActivity chart = next(VitalSignsChartsActivity.class);
        assertTrue(chart.getIntent().getStringExtra("url").contains("/vitalSigns/brokerage/image?id=BROK&imageName=revenue.png"));
        await("the chart", () -> ((ImageView) chart.findViewById(R.id.chart_view)).getDrawable() != null);
    }

    /**
     * Mirrors the asset case for the brokerage profile screen. Its loading dialog is the latest
     * one shown when create() returns.
     */
    @Test
    public void officeUserTurnsThePhoneWhileBrokerageProfilesLoad() {
        click(vitalSignsMenu().findViewById(R.id.brokerageVitalSigns));
        ActivityController<DailyBrokProfileActivity> profile =
                Robolectric.buildActivity(DailyBrokProfileActivity.class, shadowOf(app).getNextStartedActivity()).create();
        Dialog loading = ShadowDialog.getLatestDialog();
        // turned before the profiles come: the screen is destroyed and the host removes the
        // windows it left, its loading dialog's among them
        profile.destroy();
        profile.get().getWindowManager().removeViewImmediate(loading.getWindow().getDecorView());
        Spinner spinner = profile.get().findViewById(R.id.profile);
        await("the profiles", () -> spinner.getCount() == 1);
        idle();
    }

    @Test
    public void officeUserAsksForBrokerageReportWhenNoProfilesCame() {
        Activity vitalSigns = vitalSignsMenu();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("url", "http://127.0.0.1:1/ws").commit();
        click(vitalSigns.findViewById(R.id.brokerageVitalSigns));
        DailyBrokProfileActivity profile = next(DailyBrokProfileActivity.class);
        Dialog loading = ShadowDialog.getLatestDialog();
        await("the failed request", () -> !loading.isShowing());
        // no report opens without a profile
        clickMenu(profile, R.id.menu_report_send);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Tapping the lock row asks for confirmation naming the record and its user. After OK, the
     * lock's row must disappear from the same screen.
     */
    @Test
    public void officeUserClearsApplicationLock() {
        Activity menu = signIn("office", "office1");
        click(menu.findViewById(R.id.btnUtilities));
        click(next(UtilitiesMenuActivity.class).findViewById(R.id.btnApplicationLocks));
        LockManagerActivity locks = next(LockManagerActivity.class);
        tap(row(locks, "Order 0100002"));
        Dialog confirm = awaitDialogWith("Clear Order 0100002 lock for user sales?");
        button(confirm, DialogInterface.BUTTON_POSITIVE);
        await("the cleared lock to leave the list", () -> !screenText(locks).contains("Order 0100002"));
    }

    /**
     * The address is switched after the list has loaded and the confirmation is up. Only the clear
     * and the reload that follows therefore reach nowhere. Both failures are reported by toasts,
     * and the lock row must stay listed.
     */
    @Test
    public void applicationLockStaysWithoutConnection() {
        Activity menu = signIn("office", "office1");
        click(menu.findViewById(R.id.btnUtilities));
        click(next(UtilitiesMenuActivity.class).findViewById(R.id.btnApplicationLocks));
        LockManagerActivity locks = next(LockManagerActivity.class);
        tap(row(locks, "Order 0100002"));
        Dialog confirm = awaitDialogWith("Clear Order 0100002 lock for user sales?");
        // the connection is lost: nothing answers at the server's address
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("url", "http://127.0.0.1:1/ws").commit();
        button(confirm, DialogInterface.BUTTON_POSITIVE);
        await("the clear's failure", () -> ShadowToast.showedToast("Unable to clear lock. Please try again later."));
        clickMenu(locks, R.id.menu_refresh);
        await("the reload's failure", () -> ShadowToast.showedToast("Unable to load locks. Please try again later."));
        assertTrue(screenText(locks).contains("Order 0100002"));
    }

    @Test
    public void officeUserViewsOrderImageAndScansAnother() throws Exception {
        Activity menu = signIn("office", "office1");
        click(menu.findViewById(R.id.btnOrders));
        OrderSearchActivity search = next(OrderSearchActivity.class);
        search(search, "0100006");
        tap(row(search, "0100006"));
        OrderActivity order = next(OrderActivity.class);
        clickMenu(order, R.id.menu_images);
        ImagesListActivity images = next(ImagesListActivity.class);
        tap(row(images, "Proof of delivery (1)"));
        // The test waits until a started activity is queued, then takes it and checks that it is
        // the PDF viewer.
        await("the PDF viewer", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(ReportPDFActivity.class.getName(), viewer.getComponent().getClassName());
        // the viewer's page rendering is native code the host lacks: the file it is given is read
        try (Cursor file = app.getContentResolver().query(Uri.parse(viewer.getStringExtra(ReportPDFActivity.PARAM_PDF_URI)),
                new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            assertTrue(file.moveToFirst());
            // The file's first bytes must read %PDF, the header a PDF file starts with.
            assertTrue(new String(Files.readAllBytes(Paths.get(file.getString(0))), StandardCharsets.US_ASCII).startsWith("%PDF"));
        }

        // The scan screen's picker is answered through the result of the activity it started for a
        // result, carrying a file Uri of the blank page made by page().
        clickMenu(images, R.id.menu_new_image);
        CreateImageActivity_NewUI scan = next(CreateImageActivity_NewUI.class);
        click(awaitDialogWith("Select Image").findViewById(R.id.btnSelectImage));
        ShadowActivity.IntentForResult pick = shadowOf(scan).getNextStartedActivityForResult();
        shadowOf(scan).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(page())));
        // the unlicensed scanning SDK cannot judge the page: the app says so and asks
        button(awaitDialogWith("The selected image is of marginal quality (License invalid)."), DialogInterface.BUTTON_POSITIVE);
        // Accepting the preview leads to a second instance of the scan screen, which lists the
        // page under a section.
        click(next(ImagePreviewActivity.class).findViewById(R.id.btnAccept));
        Activity pages = next(CreateImageActivity_NewUI.class);
        await("the page's section", () -> pages.findViewById(R.id.doctypeName) != null);
        click(pages.findViewById(R.id.doctypeName));
        Spinner types = pages.findViewById(R.id.sectionRecyclerView).findViewById(R.id.typeSpinner);
        await("the document types", () -> types.getCount() > 1 && types.getSelectedView() != null);
        // Every item whose text contains the type's name is selected in turn, so the last match
        // wins. setSelection with animate false sets it without an animation.
        for (int i = 0; i < types.getCount(); i++) {
            if (types.getItemAtPosition(i).toString().contains("Bill of lading")) {
                types.setSelection(i, false);
            }
        }
        await("the section's type", () -> "Bill of lading".equals(((TextView) pages.findViewById(R.id.doctypeName)).getText().toString()));
        clickMenu(pages, R.id.menuSend);
        awaitDialogWith("1 image file was sent.");
        // the order's image list, opened again, shows the new page
        clickMenu(order, R.id.menu_images);
        // The reopened list must count one page of the new type.
        row(next(ImagesListActivity.class), "Bill of lading (1)");
    }

    /**
     * The contacts are on the second page of the customer's pager, and idle lets that page build
     * its rows. The existing contact opens with its phone and email. A new contact sent with only
     * a phone is refused by a toast, then accepted once a name and email are typed.
     */
    @Test
    public void officeUserAddsContactToCustomer() {
        CustomerActivity customer = customer("acme");
        ViewPager tabs = customer.findViewById(R.id.view_pager);
        tabs.setCurrentItem(1);
        idle();
        tap(row(customer, "Pat Purchasing"));
        ContactActivity pat = next(ContactActivity.class);
        assertEquals("214-555-0211", ((TextView) pat.findViewById(R.id.contactPhone)).getText().toString());
        assertEquals("pat@acme.example", ((TextView) pat.findViewById(R.id.contactEmail)).getText().toString());

        clickMenu(customer, R.id.menu_add);
        ContactActivity contact = next(ContactActivity.class);
        type(contact.findViewById(R.id.contactPhone), "214-555-0299");
        clickMenu(contact, R.id.menu_send);
        // the name is required
        await("the name toast", () -> "Contact name is required to create/update this record.".equals(ShadowToast.getTextOfLatestToast()));
        type(contact.findViewById(R.id.contactName), "Ann Accounts");
        type(contact.findViewById(R.id.contactEmail), "ann@acme.example");
        clickMenu(contact, R.id.menu_send);
        await("the saved contact", contact::isFinishing);
        // returnResult delivers the contact screen's result to the customer screen, whose contact
        // list must then show the new name.
        returnResult(customer, contact);
        row(customer, "Ann Accounts");
    }

    /**
     * The comments are on the pager's third page. A new comment waits for its four comment types,
     * takes the second one, and once saved and returned must be listed with both its text and its
     * type's code and description.
     */
    @Test
    public void officeUserAddsCommentToCustomer() {
        CustomerActivity customer = customer("acme");
        ViewPager tabs = customer.findViewById(R.id.view_pager);
        tabs.setCurrentItem(2);
        idle();
        tap(row(customer, "Invoices by email only"));
        CommentActivity billing = next(CommentActivity.class);
        awaitText(billing, "Invoices by email only");

        clickMenu(customer, R.id.menu_add);
        CommentActivity comment = next(CommentActivity.class);
        Spinner types = comment.findViewById(R.id.commentType);
        await("the comment types", () -> types.getCount() == 4);
        // a new comment is open for entry already; Edit there would send it as an update of no comment
        assertFalse(((Toolbar) comment.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_edit).isVisible());
        types.setSelection(1);
        type(comment.findViewById(R.id.commentsText), "Dock closes at 3 PM on Fridays");
        clickMenu(comment, R.id.menu_send);
        await("the saved comment", comment::isFinishing);
        returnResult(customer, comment);
        row(customer, "Dock closes at 3 PM on Fridays");
        row(customer, "DC: Dispatch comment");
    }

    @Test
    public void officeUserTurnsThePhoneWhileACommentsTypesLoad() {
        CustomerActivity customer = customer("acme");
        ((ViewPager) customer.findViewById(R.id.view_pager)).setCurrentItem(2);
        idle();
        tap(row(customer, "Invoices by email only"));
        ActivityController<CommentActivity> comment =
                Robolectric.buildActivity(CommentActivity.class, shadowOf(app).getNextStartedActivity()).create();
        // Several dialogs can be open. Only progress dialogs are kept, and reduce keeps the last
        // one shown as the loading dialog. get() fails the test if none was shown.
        Dialog loading = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).reduce((a, b) -> b).get();
        // turned before the types come: the screen is destroyed and the host removes the windows
        // it left, its loading dialog's among them
        comment.destroy();
        comment.get().getWindowManager().removeViewImmediate(loading.getWindow().getDecorView());
        Spinner types = comment.get().findViewById(R.id.commentType);
        await("the comment types", () -> types.getCount() == 4);
        idle();
    }

    // ------------------------------------------------------------------ rules the jobs rest on

    @Test
    public void rapidAlertShowsWhoEnteredItAndNamesItsParentRecord() {
        // Opens a different alert than the earlier tests, tied to a customer. The parent-record
        // action's title must name the kind of record it opens.
        Activity menu = signIn("office", "office1");
        click(menu.findViewById(R.id.btnRapidAlert));
        RapidAlertListActivity list = next(RapidAlertListActivity.class);
        tap(row(list, "Customer CUST03 is on credit hold"));
        RapidAlertActivityK alert = next(RapidAlertActivityK.class);
        // each alert carries its own entering user, not the first one of the list
        assertEquals("Sally Seller", ((TextView) alert.findViewById(R.id.enteredBy)).getText().toString());
        Menu actions = ((Toolbar) alert.findViewById(R.id.toolbar)).getMenu();
        assertEquals("View Customer", actions.findItem(R.id.menu_parent_record).getTitle().toString());
    }

    @Test
    public void tenderDeclineNeedsReasonWhenPartnerAsksForOne() {
        // The reply screen must refuse a decline with no reason, which is checked at once by the
        // latest toast. With the third reason chosen, the reply is sent, and the refreshed express
        // list must count no tenders.
        Activity menu = signIn("office", "office1");
        click(menu.findViewById(R.id.btnEdi));
        click(next(EdiMenuActivity.class).findViewById(R.id.btnEdiExpressTenders));
        EdiSearchActivity express = next(EdiSearchActivity.class);
        tap(row(express, "EDI1"));
        clickMenu(next(EdiOrderActivity.class), R.id.menu_reply);
        EdiOrderReplyActivity reply = next(EdiOrderReplyActivity.class);
        Spinner reasons = reply.findViewById(R.id.reason);
        await("the reason codes", () -> reasons.getCount() == 4);
        ((Spinner) reply.findViewById(R.id.action)).setSelection(1);
        idle();
        clickMenu(reply, R.id.menu_report_send);
        assertEquals("A decline reason is required to reply to this record.", ShadowToast.getTextOfLatestToast());
        reasons.setSelection(2);
        idle();
        clickMenu(reply, R.id.menu_report_send);
        awaitDialogWith("Reply declining tender EDI1 sent.");
        // answered, the tender leaves the load tender exchange
        clickMenu(express, R.id.menu_refresh);
        await("the answered tender to leave the list", () -> screenText(express).contains("0 Load Tenders"));
    }

    @Test
    public void mobileCommRowCaptionComesFromItsFormAndExcerptOnlyFromFreeForm() {
        // Three messages are parsed straight from XML, with no screen. &#10; is the XML reference
        // for a line feed, so each form definition holds several lines. The caption comes from the
        // definition, and in the third row not from its first line. The expected excerpt is the
        // text cut to 50 characters: "Trailer door seal is broken, need a new seal at th" is 50
        // long. The row with form 1 has an empty excerpt.
        String xml = "<?xml version=\"1.0\"?><list>"
                + "<mc_message id=\"7\" mc_form_number=\"0\" mc_form_definition=\"0030CAPFree form message\" message_text=\""
                + "Trailer door seal is broken, need a new seal at the next stop please\"/>"
                + "<mc_message id=\"8\" mc_form_number=\"1\" mc_form_definition=\"0030CAPArrived at stop&#10;0130CAPStop&#10;0230ALP  30\""
                + " message_text=\"|CONS01  \"/>"
                + "<mc_message id=\"9\" mc_form_number=\"2\" mc_form_definition=\"0010ALP  30&#10;0030CAPLoaded at shipper\""
                + " message_text=\"|SHIP01  \"/></list>";
        List<RowMcMessage> rows = new McMessageParser(McMessageParser.MCMESSAGE_LIST).parseDataSet(xml);
        assertEquals("Free form message", rows.get(0).getMainCaption());
        assertEquals("Trailer door seal is broken, need a new seal at th", rows.get(0).getFreeformExcerpt());
        assertEquals("Arrived at stop", rows.get(1).getMainCaption());
        assertEquals("", rows.get(1).getFreeformExcerpt());
        assertEquals("Loaded at shipper", rows.get(2).getMainCaption());
    }

    @Test
    public void ediBillingSearchSendsCodesForLabelsAndCustomerFieldsOfTheCustomer() {
        // The form holds display values. buildSearchXml must turn the payment label into its code
        // and move the address fields under the customer. prefix. It must encode the bill of
        // lading number with + for its space while the address keeps its spaces, and it must not
        // send the plain address1 key as well.
        HashMap<String, String> form = new HashMap<>();
        form.put("payment_method", "Collect");
        form.put("address1", "1200 Industrial Blvd");
        form.put("city", "DALLAS");
        form.put("blnum", "BOL 111");
        HashMap<String, String> query = RowEdiBilling.buildSearchXml(form, app.getResources());
        assertEquals("C", query.get("payment_method"));
        assertEquals("1200 Industrial Blvd", query.get("customer.address1"));
        assertEquals("DALLAS", query.get("customer.city"));
        assertEquals("BOL+111", query.get("blnum"));
        assertFalse(query.containsKey("address1"));
    }

    // ------------------------------------------------------------------ helpers

    /** A map draws nothing here: the screen's table of what it put on the map must reach the size. */
    private void awaitMarkers(Activity map, String table, int size) throws ReflectiveOperationException {
        // getDeclaredField only finds fields declared on that exact class, so the table must be
        // declared on the map screen's own class, not on a superclass.
        Field field = map.getClass().getDeclaredField(table);
        field.setAccessible(true);
        await("the map's markers", () -> {
            try {
                // The size must equal the count exactly. A table holding more markers keeps the
                // wait going until it times out.
                return ((Map<?, ?>) field.get(map)).size() == size;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    /**
     * Signs in afresh and searches for the query. The row tapped always shows the same fixed
     * customer name, so the query must list that customer.
     */
    private CustomerActivity customer(String query) {
        Activity menu = signIn("office", "office1");
        click(menu.findViewById(R.id.btnCustomers));
        CustomerSearchActivity search = next(CustomerSearchActivity.class);
        search(search, query);
        tap(row(search, "Acme Plastics"));
        return next(CustomerActivity.class);
    }

    /** A blank white page saved as a picture, as the phone's gallery hands it over. */
    private File page() throws IOException {
        // The file sits in the app's cache dir under a fixed name, so each call overwrites the
        // page written before.
        File file = new File(app.getCacheDir(), "order-page.png");
        // Creates an 850 by 1100 pixel page, erased to white. PNG is lossless, so the quality
        // argument of 100 has no effect on it.
        Bitmap page = Bitmap.createBitmap(850, 1100, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            page.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Presses a button of an alert dialog (platform or AppCompat). */
    private void button(Dialog dialog, int which) {
        // The platform and AppCompat AlertDialog types share no base class with getButton, so the
        // dialog is cast to whichever it is. Any other Dialog fails with a ClassCastException.
        click(dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(which));
    }

    /** A day relative to today as the vital signs list shows it (yyyyMMdd). */
    private static String day(int offset) {
        // BASIC_ISO_DATE on a LocalDate gives eight digits with no separators and no offset. An
        // offset of -1 is yesterday, and 0 is today.
        return LocalDate.now().plusDays(offset).format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    /**
     * Signs in afresh on each call and returns the vital signs menu screen.
     */
    private Activity vitalSignsMenu() {
        Activity menu = signIn("office", "office1");
        click(menu.findViewById(R.id.btnVitalSigns));
        return next(VitalSignsMenuActivity.class);
    }

    /**
     * Signs in afresh, opens the Mobile Comm menu from the main menu, then opens its messages
     * list.
     */
    private McMessageListActivity mobileCommMessages() {
        Activity menu = signIn("office", "office1");
        click(menu.findViewById(R.id.btnMobileComm));
        click(next(McMenuActivity.class).findViewById(R.id.btnMcMessages));
        return next(McMessageListActivity.class);
    }

    /** On the retransmit screen: picks the partner, lists its batches and sends the one given. */
    private void retransmit(String partner, String batchId) {
        // The same activity class serves both steps: the first instance takes the partner, and its
        // search starts a second instance that lists the partner's batches.
        EdiTransmitActivity query = next(EdiTransmitActivity.class);
        click(query.findViewById(R.id.btnEdiStatusPartnerId));
        // The partner is picked from a dialog's list, so the row is searched in that dialog's
        // window and not in the screen.
        tap(row(awaitDialogWith(partner).getWindow().getDecorView(), partner));
        clickMenu(query, R.id.menu_search);
        EdiTransmitActivity batches = next(EdiTransmitActivity.class);
        ((CheckBox) row(batches, batchId).findViewById(R.id.checkTransmitEdiBatches)).setChecked(true);
        clickMenu(batches, R.id.menu_send);
        awaitDialogWith("1 batch(es) queued for transmission, 1 record(s).");
    }

    /** Lets the main looper's clock run on until a dialog shows the text (some screens post it later). */
    private Dialog awaitDialogWith(String text) {
        // A one-element array lets the lambda store the dialog it finds, since captured locals
        // must be effectively final.
        Dialog[] dialog = new Dialog[1];
        await("a dialog with '" + text + "'", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            // getShownDialogs keeps dialogs that have since closed, so isShowing is tested as
            // well. When several showing dialogs match, the last one in the list is kept.
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                StringBuilder words = new StringBuilder();
                collectText(shown.getWindow().getDecorView(), words);
                if (shown.isShowing() && words.toString().contains(text)) {
                    dialog[0] = shown;
                }
            }
            return dialog[0] != null;
        });
        return dialog[0];
    }

    /**
     * Works on any screen with a txtSearch field. onEditorAction with IME_ACTION_SEARCH acts as
     * the keyboard's search key.
     */
    private void search(Activity activity, String text) {
        TextView field = activity.findViewById(R.id.txtSearch);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // the new results, not the rows of an earlier search
        settle();
    }

    /** Taps an action of the screen's toolbar, which must be showing it. */
    private void clickMenu(Activity activity, int id) {
        // The item is null when the screen has no Toolbar under this id or its menu lacks the id.
        // The assertion then passes, and only an item that is found but hidden fails it.
        View toolbar = activity.findViewById(R.id.toolbar);
        MenuItem item = toolbar instanceof Toolbar ? ((Toolbar) toolbar).getMenu().findItem(id) : null;
        assertTrue("menu item shown", item == null || item.isVisible());
        shadowOf(activity).clickMenuItem(id);
        // idle runs the work the action posted to the main looper before the test goes on.
        idle();
    }

    /**
     * On timeout the failure is rethrown with the screen's whole text appended, keeping the
     * original error as its cause.
     */
    private void awaitText(Activity activity, String text) {
        try {
            await("'" + text + "' on " + activity.getClass().getSimpleName(), () -> screenText(activity).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; the screen shows:\n" + screenText(activity), e);
        }
    }

    /** The list row (or other view) showing the text, once the screen shows it; lists scroll on to find it. */
    private View row(Activity activity, String text) {
        return row(activity.getWindow().getDecorView(), text);
    }

    /**
     * Each poll first looks for a visible text view containing the text. When none is found, each
     * list under root is scrolled to the row after its last visible one, so rows further down are
     * reached on later polls.
     */
    private View row(View root, String text) {
        View[] found = new View[1];
        try {
            await("a row with '" + text + "'", () -> {
                found[0] = textView(root, text);
                if (found[0] == null) {
                    scrollLists(root);
                }
                return found[0] != null;
            });
        } catch (AssertionError e) {
            StringBuilder shown = new StringBuilder();
            collectText(root, shown);
            throw new AssertionError(e.getMessage() + "; the screen shows:\n" + shown, e);
        }
        // Walks up from the text view to the child of the nearest AdapterView or RecyclerView,
        // which is the row itself. The walk stops at the window's root, whose parent is not a
        // View, and the text view itself is returned when no list holds it.
        for (View v = found[0]; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof AdapterView || v.getParent() instanceof RecyclerView) {
                return v;
            }
        }
        return found[0];
    }

    /** Taps a row the way a user does: list items go through their list, other views are clicked. */
    private void tap(View row) {
        // Rows of an AdapterView go through performItemClick with their position and id, which
        // calls the list's item-click listener. RecyclerView rows and all other views are clicked
        // instead.
        if (row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
            idle();
        } else {
            click(clickable(row));
        }
    }

    /** The view itself when it has a click listener, else the first descendant that has one. */
    private static View clickable(View view) {
        // A view that is not a group is returned even without a listener, so the caller may click
        // a view that does nothing.
        if (view.hasOnClickListeners() || !(view instanceof ViewGroup)) {
            return view;
        }
        // Children are searched depth first. A child's subtree counts only if what it returns has
        // a listener, so a listener-less leaf does not end the search. If nothing in the tree has
        // one, the group itself is returned.
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View hit = clickable(((ViewGroup) view).getChildAt(i));
            if (hit.hasOnClickListeners()) {
                return hit;
            }
        }
        return view;
    }

    private static TextView textView(View view, String text) {
        // Views that are INVISIBLE or GONE are skipped together with all their children, so hidden
        // pages do not count as shown rows.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // the search field shows what was typed, not a row
        if (view instanceof TextView && view.getId() != R.id.txtSearch && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        // Matching uses contains, and the first match in depth-first order wins, so a short text
        // can hit an earlier view that merely includes it.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView hit = textView(group.getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /** Brings the next rows of each list into view (back to the top after the last). */
    private static void scrollLists(View view) {
        // Take a RecyclerView with a LinearLayoutManager and ten items. If the last visible
        // position is 4, it is scrolled to 5. If it is 9, then 10 is not below the count of 10, so
        // it goes back to 0. A missing adapter counts as no items and also leads to 0.
        if (view instanceof RecyclerView && ((RecyclerView) view).getLayoutManager() instanceof LinearLayoutManager) {
            RecyclerView list = (RecyclerView) view;
            int last = ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition();
            int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
            list.scrollToPosition(last + 1 < count ? last + 1 : 0);
        } else if (view instanceof ListView) {
            // A ListView is moved the same way, by selecting the position after its last visible
            // one and wrapping to the first.
            ListView list = (ListView) view;
            list.setSelection(list.getLastVisiblePosition() + 1 < list.getCount() ? list.getLastVisiblePosition() + 1 : 0);
        } else if (view instanceof ViewGroup) {
            // Other groups are searched for nested lists. The children of a list handled above are
            // not searched, while a RecyclerView with another kind of layout manager is not
            // scrolled but its children are searched.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scrollLists(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
