/*
 * Drives the customer and carrier menus of the app from sign-in onward under Robolectric, moving
 * through screens by clicks, menu items and typed text, and checking each result through screen
 * text, toasts, alert messages, PDF text or direct calls to the server. The private helpers wrap
 * gestures a user makes: entering text with focus changes, picking from a thumb's search dialog,
 * choosing spinner entries, reaching RecyclerView rows by scrolling, picking filter dates, and
 * reading the PDF handed to the viewer. Each test signs in again, so whatever one screen leaves
 * for the next reaches it through the server or the activities still open. Most waits go through
 * the base class's await with a described condition, because lookups finish after the gesture that
 * starts them. The last group checks that the validation rules stop a send and show their message.
 */
package com.tms.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.tms.android.ar.report.ParamAgedARActivity;
import com.tms.android.carrierdrivers.CarrierDriverMoveDetailsActivity;
import com.tms.android.carriers.AvailableLoadsDetailActivity;
import com.tms.android.carriers.AvailableLoadsDetailMapActivity;
import com.tms.android.carriers.AvailableLoadsListActivity;
import com.tms.android.carriers.AvailableLoadsMapActivity;
import com.tms.android.carriers.AvailableLoadsMenuActivity;
import com.tms.android.carriers.AvailableLoadsSearch;
import com.tms.android.carriers.AvailableTractorDetailsActivity;
import com.tms.android.carriers.AvailableTractorsListActivity;
import com.tms.android.carriers.CarrierDriverDetailsActivity;
import com.tms.android.carriers.CarrierDriverListActivity;
import com.tms.android.carriers.CarrierMenuActivity;
import com.tms.android.carriers.CarrierOsdActivity;
import com.tms.android.carriers.CarrierOsdDtlDetailsActivity;
import com.tms.android.carriers.CarrierOsdListActivity;
import com.tms.android.carriers.CarrierPayrollListActivity;
import com.tms.android.carriers.EquipmentPrefsDetailsActivity;
import com.tms.android.carriers.EquipmentPrefsListActivity;
import com.tms.android.carriers.LanePrefsDetailsActivity;
import com.tms.android.carriers.LanePrefsListActivity;
import com.tms.android.carriers.MovementsListActivity;
import com.tms.android.carriers.OfferedLoadDetailsActivity;
import com.tms.android.carriers.OfferedLoadsHistoryListActivity;
import com.tms.android.carriers.OfferedLoadsListActivity;
import com.tms.android.customers.CustomerMenuActivity;
import com.tms.android.customers.RateRequestActivity;
import com.tms.android.drs.PayrollListFilterActivity;
import com.tms.android.dsp.CallinListActivity;
import com.tms.android.dsp.CustomerOrderActivity;
import com.tms.android.dsp.OrderActivity;
import com.tms.android.dsp.OrderSearchActivity;
import com.tms.android.imaging.ImagesListActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.report.ReportPDFActivity;
import com.tms.android.thumb.Thumb;
import com.tms.android.views.CustomThumbEdit;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Calendar;
import java.util.Map;

/** The customer's jobs and the carrier's jobs, each from the app's start. */
public class CustomerCarrierJobsTest extends AppTest {

    /**
     * The cast fails with a ClassCastException if signing in as this user lands on any screen
     * other than the customer menu.
     */
    private CustomerMenuActivity customerMenu() {
        return (CustomerMenuActivity) signIn("customer", "customer1");
    }

    /**
     * The cast fails the same way if the carrier account does not open the carrier menu.
     */
    private CarrierMenuActivity carrierMenu() {
        return (CarrierMenuActivity) signIn("carrier", "carrier1");
    }

    /** Waits for an alert dialog other than the one given, still showing. */
    private AlertDialog alert(Dialog other) {
        // A one-element array lets the lambda store the dialog it found, since a lambda can only
        // capture effectively final locals. The value stored by the check that passed is the one
        // returned.
        AlertDialog[] dialog = new AlertDialog[1];
        // The dialog must be different from `other`, so a follow-up alert is not mistaken for the
        // one just answered. It must not be a ProgressDialog, which is itself an AlertDialog and
        // would match while a request runs. Passing null accepts any showing alert.
        await("an alert", () -> (dialog[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && dialog[0] != other
                && !(dialog[0] instanceof ProgressDialog) && dialog[0].isShowing());
        return dialog[0];
    }

    private static String message(AlertDialog dialog) {
        // Reads the message through the Robolectric shadow; a dialog built without a message makes
        // the toString call throw.
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * The text of the PDF the app hands to its viewer, which it starts after a delay. The viewer's
     * page rendering is native code the host doesn't have, so the file it is given is read.
     */
    private String pdfShown() throws Exception {
        // Each check moves the main looper's clock on by 100 ms, so a start posted with a delay
        // gets to run. The peek leaves the intent queued, so getNextStartedActivity below still
        // returns it.
        await("the PDF viewer", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        Intent viewer = shadowOf(app).getNextStartedActivity();
        // Fails if the next activity started is anything but the PDF viewer.
        assertEquals(ReportPDFActivity.class.getName(), viewer.getComponent().getClassName());
        // Resolves the content Uri the viewer was given to its DATA column, the file's path on
        // disk. Try-with-resources closes the cursor even when an assertion fails.
        try (Cursor file = app.getContentResolver().query(Uri.parse(viewer.getStringExtra(ReportPDFActivity.PARAM_PDF_URI)),
                new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            assertTrue(file.moveToFirst());
            // ISO-8859-1 maps every byte to exactly one char, so binary PDF content decodes
            // without replacement characters, and text such as "%PDF" or a report line can be
            // searched with contains.
            return new String(Files.readAllBytes(Paths.get(file.getString(0))), StandardCharsets.ISO_8859_1);
        }
    }

    /** Types into a field the way a user does: focus in, type, focus out. */
    private void enter(View field, String text) {
        // Some fields act on focus changes, for instance the shipper id, whose name
        // customerEntersAnOrder later waits for, so the focus events wrap the typing.
        View.OnFocusChangeListener focus = field.getOnFocusChangeListener();
        // Fields without a focus listener still take the text; only the focus events are skipped.
        if (focus != null) {
            focus.onFocusChange(field, true);
        }
        ((TextView) field).setText(text);
        if (focus != null) {
            // Focus is lost only after setText, so the listener sees the new text when it reacts.
            focus.onFocusChange(field, false);
        }
        // Runs whatever the listener posted to the main looper before the caller looks at the
        // screen.
        idle();
    }

    /** Picks a value with the field's thumb: taps it, searches when asked, taps the matching row. */
    private void pick(CustomThumbEdit field, String search, String rowText) {
        click(field.getThumb());
        // Waits for the dialog holding the search list; the thumb opens it in response to the
        // click.
        Dialog thumb = awaitDialog(R.id.searchListView);
        // A null search leaves the list as the dialog first fills it, as for equipment codes.
        if (search != null) {
            type(thumb.findViewById(R.id.txtSearch), search);
            click(thumb.findViewById(R.id.searchIcon));
        }
        ListView rows = thumb.findViewById(R.id.searchListView);
        // Stays -1 only if no row ever matches, in which case await fails before the click is
        // made.
        int[] at = {-1};
        await("thumb row " + rowText, () -> {
            for (int i = 0; i < rows.getCount(); i++) {
                Thumb.Row item = (Thumb.Row) rows.getItemAtPosition(i);
                // Primary and secondary text are joined with a space, so the text may be found in
                // either part; "DALLAS" matches a row whose primary text is "DALLAS, TX".
                if ((item.getPrimaryText() + " " + item.getSecondaryText()).contains(rowText)) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        // The item click is given no view, and the index serves as both position and row id.
        rows.performItemClick(null, at[0], at[0]);
        idle();
    }

    /** Chooses the spinner entry with the given text, as a user does from its drop-down. */
    private void choose(Spinner spinner, String entry) {
        await("spinner entry " + entry, () -> {
            // The adapter is null until the spinner is filled, so it is checked on every round; an
            // entry matches only on its exact toString.
            for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
                if (spinner.getAdapter().getItem(i).toString().equals(entry)) {
                    // setSelection notifies the spinner's listener once the main looper runs,
                    // which the idle below lets happen.
                    spinner.setSelection(i);
                    return true;
                }
            }
            return false;
        });
        idle();
    }

    /** The phone has the Google Maps app, which the app's map buttons look for. */
    private void installMapsApp() {
        // Only the package name and its application info are filled in; that is all this
        // registration with the shadow package manager sets.
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        maps.applicationInfo = new ApplicationInfo();
        maps.applicationInfo.packageName = maps.packageName;
        shadowOf(app.getPackageManager()).installPackage(maps);
    }

    /**
     * The list row at the position, scrolled into view as a user does. A list given a new adapter
     * or new rows shows them only once it is laid out again, so this waits for the row itself.
     */
    private View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder[] holder = new RecyclerView.ViewHolder[1];
        await("list row " + position, () -> {
            // The row cannot exist until the adapter holds more items than the position: position
            // 1 needs a count of at least 2.
            if (list.getAdapter() == null || list.getAdapter().getItemCount() <= position) {
                return false;
            }
            // Returns null while the row is not laid out or lies off screen.
            holder[0] = list.findViewHolderForAdapterPosition(position);
            if (holder[0] == null) {
                // Scrolling asks the layout to bring the row in, so a later check can find its
                // holder.
                list.scrollToPosition(position);
            }
            return holder[0] != null;
        });
        // The row's root view, which callers click or read text from.
        return holder[0].itemView;
    }

    /** Sets the date a filter's date button picks to the given number of days from today. */
    private void pickDate(View button, int days) {
        click(button);
        DatePickerDialog picker = (DatePickerDialog) awaitDialog();
        // Adding a negative count moves the date back, and Calendar carries the change across
        // month and year ends: -60 lands about two months before today.
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_YEAR, days);
        // Calendar's month is zero-based, as updateDate expects, so the fields pass across
        // unchanged.
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        // Only the positive button hands the chosen date to the filter.
        click(picker.getButton(DatePickerDialog.BUTTON_POSITIVE));
    }

    /** The text of every row the list holds, scrolling each into view. */
    private String rowsText(RecyclerView list) {
        StringBuilder text = new StringBuilder();
        // The count is read again on every round; a list with no adapter gives an empty string.
        // Each row is scrolled into view by row() before its text is collected.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            collectText(row(list, i), text);
        }
        return text.toString();
    }

    /** The text one list row shows. */
    private String rowText(RecyclerView list, int position) {
        StringBuilder text = new StringBuilder();
        collectText(row(list, position), text);
        return text.toString();
    }

    @Test
    public void customerEntersAnOrder() {
        // Customer order entry: the shipper and consignee are filled by id, their names are looked
        // up, and the saved order is checked.
        CustomerMenuActivity menu = customerMenu();
        click(menu.findViewById(R.id.btnEntryOrder));
        CustomerOrderActivity order = next(CustomerOrderActivity.class);
        // The static sRowOrders turns non-null once the default order is in; typing before then
        // could be lost.
        await("the default order", () -> CustomerOrderActivity.sRowOrders != null);
        enter(order.findViewById(R.id.shipperId), "SHIP01");
        await("the shipper", () -> screenText(order).contains("Acme Plastics Plant"));
        enter(order.findViewById(R.id.consigneeId), "CONS01");
        await("the consignee", () -> screenText(order).contains("Tulsa Distribution Center"));
        // Pickup is one day out and delivery two, so the stops are in order; the rule test below
        // reverses them.
        enter(order.findViewById(R.id.scheduledShipEarly), "T+1 0800");
        enter(order.findViewById(R.id.scheduledDelEarly), "T+2 1400");
        ((ViewPager) order.findViewById(R.id.view_pager)).setCurrentItem(2);
        idle();
        enter(order.findViewById(R.id.pieces), "12");
        enter(order.findViewById(R.id.weight), "30000");
        // Fires the screen's send menu item as if the user tapped it.
        shadowOf(order).clickMenuItem(R.id.menu_send);
        await("the saved order", () -> "Order added successfully.".equals(ShadowToast.getTextOfLatestToast()));
        String id = ((TextView) order.findViewById(R.id.id)).getText().toString();
        // The saved order gets a seven-digit id and the status text Available.
        assertTrue(id, id.matches("\\d{7}") && screenText(order).contains("Available"));
        assertEquals("12", ((TextView) order.findViewById(R.id.pieces)).getText().toString());
        // Only the leading digits are compared, so any formatting the screen adds after them does
        // not fail the check.
        assertTrue(((TextView) order.findViewById(R.id.weight)).getText().toString().startsWith("30000"));
    }

    @Test
    public void customerTracksOrdersWithCallinsImagesAndDeliveryReceipt() throws Exception {
        CustomerMenuActivity menu = customerMenu();
        click(menu.findViewById(R.id.btnTrackOrders));
        CustomerOrderActivity search = next(CustomerOrderActivity.class);
        // Searches by consignee, which is expected to give exactly two orders.
        enter(search.findViewById(R.id.consigneeId), "CONS01");
        shadowOf(search).clickMenuItem(R.id.menu_advanced_search);
        Activity results = next(OrderSearchActivity.class);
        RecyclerView list = results.findViewById(R.id.searchRecyclerView);
        // row(list, 1) waits until a second row exists; it never returns null, so the count is
        // always read, and it must be exactly 2.
        assertEquals(2, row(list, 1) == null ? 0 : list.getAdapter().getItemCount());

        // The first row opens the order that is still in transit, whose call-ins are checked.
        click(row(list, 0));
        Activity inTransit = next(OrderActivity.class);
        shadowOf(inTransit).clickMenuItem(R.id.menu_callins);
        Activity callins = next(CallinListActivity.class);
        await("the call-ins", () -> screenText(callins).contains("DENTON, TX"));

        // The results list stays open underneath, so its second row is clicked directly.
        click(row(list, 1));
        Activity delivered = next(OrderActivity.class);
        shadowOf(delivered).clickMenuItem(R.id.menu_images);
        Activity images = next(ImagesListActivity.class);
        await("the images", () -> screenText(images).contains("Proof of delivery"));
        // The delivery receipt comes from the same order screen whose images were opened.
        shadowOf(delivered).clickMenuItem(R.id.menu_del_receipt);
        String receipt = pdfShown();
        // The receipt must carry the PDF header and name the delivered order.
        assertTrue(receipt.startsWith("%PDF") && receipt.contains("Delivery receipt: order 0100006"));
    }

    @Test
    public void customerViewsItsAgedReceivables() throws Exception {
        CustomerMenuActivity menu = customerMenu();
        click(menu.findViewById(R.id.btnViewAged));
        Activity params = next(ParamAgedARActivity.class);
        // Sends the report with the parameter screen's defaults unchanged.
        shadowOf(params).clickMenuItem(R.id.menu_report_send);
        String report = pdfShown();
        // the billed order, aged by ship date, eight days ago; not the unbilled ones
        assertTrue(report, report.contains("Aged accounts receivable: CUST01") && report.contains("Order 0100006")
                && report.contains("days 8") && !report.contains("0100004"));
    }

    @Test
    public void customerRequestsARateQuote() {
        CustomerMenuActivity menu = customerMenu();
        click(menu.findViewById(R.id.btnRateReq));
        RateRequestActivity quote = next(RateRequestActivity.class);
        // The company name is filled from the signed-in account before anything is typed.
        assertEquals("Acme Plastics", ((TextView) quote.findViewById(R.id.companyName)).getText().toString());
        type(quote.findViewById(R.id.contactName), "Carl Customer");
        type(quote.findViewById(R.id.contactEmail), "customer@standin.example");
        // Each place is found by a search, then its row is matched by the city alone.
        pick(quote.findViewById(R.id.originCsz), "DALLAS, TX", "DALLAS");
        pick(quote.findViewById(R.id.destinationCsz), "TULSA, OK", "TULSA");
        pick(quote.findViewById(R.id.equipId1), null, "Dry van");
        shadowOf(quote).clickMenuItem(R.id.menu_send);
        await("the quote sent", () -> "Rate request created successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // the server keeps both cities of the quote
        String quotes = TmsHttpRequest.get(app, "/dispatch/quotes", null).body();
        assertTrue(quotes, quotes.contains("shipper_city_name=\"DALLAS\"") && quotes.contains("consignee_city_name=\"TULSA\""));
        // without a connection the quote is not sent, and the customer is told so
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("url", "http://127.0.0.1:1/ws").commit();
        shadowOf(quote).clickMenuItem(R.id.menu_send);
        await("the failure", () -> "Could not create rate request, please call for a quote.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void carrierAcceptsAnOfferedLoad() {
        CarrierMenuActivity menu = carrierMenu();
        click(menu.findViewById(R.id.btnOfferedLoads));
        Activity offers = next(OfferedLoadsListActivity.class);
        RecyclerView list = offers.findViewById(R.id.recyclerView);
        click(row(list, 0));
        OfferedLoadDetailsActivity offer = next(OfferedLoadDetailsActivity.class);
        // "Accept" appears once the offer's answer choices are loaded, so the screen text is read
        // only after that.
        await("the offer's answers", () -> screenText(offer).contains("Accept"));
        String shown = screenText(offer);
        assertTrue(shown, shown.contains("Load: 0100004") && shown.contains("Rate: $900.00") && shown.contains("Dallas Retail DC"));
        shadowOf(offer).clickMenuItem(R.id.menu_accept_offer);
        // The first alert, with null, may be any alert; the next one must differ from the
        // confirmation just answered.
        AlertDialog confirm = alert(null);
        assertEquals("Accept this load for $900.00?", message(confirm));
        click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        AlertDialog answer = alert(confirm);
        assertEquals("Offer 1 accepted; the broker will confirm the load.", message(answer));
        click(answer.getButton(AlertDialog.BUTTON_POSITIVE));
        // Hands the finished detail screen's result back to the list, which reloads.
        returnResult(offers, offer);
        await("the list reloaded", () -> list.getAdapter() != null);
        // The same offer is opened again, now answered.
        click(row(list, 0));
        // answered, the offer waits for the broker and can't be answered again
        String pending = screenText(next(OfferedLoadDetailsActivity.class));
        // An offer awaiting the broker shows Pending and offers neither answer again.
        assertTrue(pending, pending.contains("Status: Pending") && !pending.contains("Accept") && !pending.contains("Decline"));
    }

    @Test
    public void carrierViewsOfferedLoadHistory() {
        CarrierMenuActivity menu = carrierMenu();
        click(menu.findViewById(R.id.btnOfferedLoadsHistory));
        Activity history = next(OfferedLoadsHistoryListActivity.class);
        RecyclerView list = history.findViewById(R.id.recyclerView);
        // The second history row is the declined offer; row() waits until it exists.
        String declined = rowText(list, 1);
        assertTrue(declined, declined.contains("Declined/Equipment") && declined.contains("0100006"));
        // The header counts every offer in the history.
        assertTrue(screenText(history).contains("2 Offers"));
        click(row(list, 1));
        OfferedLoadDetailsActivity offer = next(OfferedLoadDetailsActivity.class);
        String shown = screenText(offer);
        // "Decline\n" is searched rather than "Decline" because "Declined/Equipment" itself
        // contains "Decline"; only a standalone Decline line ending in a newline would match.
        assertTrue(shown, shown.contains("Status: Declined/Equipment") && !shown.contains("Accept") && !shown.contains("Decline\n"));
    }

    @Test
    public void carrierDeclinesAnOfferForTheLaneAndHistoryShowsTheReason() {
        CarrierMenuActivity menu = carrierMenu();
        click(menu.findViewById(R.id.btnOfferedLoads));
        Activity offers = next(OfferedLoadsListActivity.class);
        click(row(offers.findViewById(R.id.recyclerView), 0));
        OfferedLoadDetailsActivity offer = next(OfferedLoadDetailsActivity.class);
        shadowOf(offer).clickMenuItem(R.id.menu_decline_offer);
        AlertDialog reasons = alert(null);
        // The second reason in the list, position 1, is the one history later shows as
        // Declined/Lane.
        shadowOf(reasons).clickOnItem(1);
        AlertDialog answer = alert(reasons);
        assertEquals("Offer 1 declined.", message(answer));
        click(answer.getButton(AlertDialog.BUTTON_POSITIVE));
        returnResult(offers, offer);
        // With its only offer answered, the list for today shows zero.
        await("today's list emptied", () -> screenText(offers).contains("0 Offered Loads"));
        // The carrier menu is still open under the list, so its history button can be clicked.
        click(menu.findViewById(R.id.btnOfferedLoadsHistory));
        Activity history = next(OfferedLoadsHistoryListActivity.class);
        String declined = rowText(history.findViewById(R.id.recyclerView), 0);
        assertTrue(declined, declined.contains("Declined/Lane") && declined.contains("0100004"));
    }

    @Test
    public void carrierSearchesAvailableLoadsByStateWithMapAndDetail() throws Exception {
        // The maps package is registered before sign-in, so it is present whenever the screens
        // check for it.
        installMapsApp();
        CarrierMenuActivity menu = carrierMenu();
        click(menu.findViewById(R.id.btnAvailableLoads));
        Activity loadsMenu = next(AvailableLoadsMenuActivity.class);
        click(loadsMenu.findViewById(R.id.btnStateSearch));
        Activity search = next(AvailableLoadsSearch.class);
        choose(search.findViewById(R.id.shipState), "Texas");
        choose(search.findViewById(R.id.destState), "Texas");
        shadowOf(search).clickMenuItem(R.id.menu_send);
        Activity loads = next(AvailableLoadsListActivity.class);
        RecyclerView list = loads.findViewById(R.id.recyclerView);
        String found = rowText(list, 0);
        // Exactly one load runs from Texas to Texas.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(found, found.contains("0100004") && found.contains("HOUSTON, TX"));

        // The list offers its Map menu item only when the maps app is there.
        assertTrue(screenText(loads).contains("Map"));
        shadowOf(loads).clickMenuItem(R.id.menu_mc_position_map);
        Activity map = next(AvailableLoadsMapActivity.class);
        // the map draws nothing here: the screen's marker-to-load table shows what it put on the map
        Field markers = AvailableLoadsMapActivity.class.getDeclaredField("mPositionMap");
        markers.setAccessible(true);
        await("the load's markers", () -> {
            try {
                return ((Map<?, ?>) markers.get(map)).size() == 2;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });

        // The list is still open under the map, so its row opens the load's detail.
        click(row(list, 0));
        Activity detail = next(AvailableLoadsDetailActivity.class);
        String shown = screenText(detail);
        assertTrue(shown, shown.contains("DALLAS, TX") && shown.contains("V: Van") && shown.contains("Olivia Office"));
        shadowOf(detail).clickMenuItem(R.id.menu_show_on_map);
        Activity detailMap = next(AvailableLoadsDetailMapActivity.class);
        // Compared within 0.0001; a missing extra gives the default 0 and fails.
        assertEquals(29.7352, detailMap.getIntent().getDoubleExtra("shipperLat", 0), 0.0001);
    }

    @Test
    public void carrierSearchesAvailableLoadsByShipRadius() {
        CarrierMenuActivity menu = carrierMenu();
        click(menu.findViewById(R.id.btnAvailableLoads));
        Activity loadsMenu = next(AvailableLoadsMenuActivity.class);
        click(loadsMenu.findViewById(R.id.btnShipRadius));
        Activity search = next(AvailableLoadsSearch.class);
        // The radius field starts at 100, which confirms the search screen is ready before it is
        // edited.
        await("the default radius", () -> "100".equals(((TextView) search.findViewById(R.id.radius)).getText().toString()));
        pick(search.findViewById(R.id.shipCityStateZip), "FORT WORTH, TX", "FORT WORTH");
        // A radius of 45 around Fort Worth finds nothing; a radius of 300 below reaches the load
        // shown as from Houston.
        type(search.findViewById(R.id.radius), "45");
        shadowOf(search).clickMenuItem(R.id.menu_send);
        Activity nearFortWorth = next(AvailableLoadsListActivity.class);
        await("the search", () -> screenText(nearFortWorth).contains("0 Available Loads"));

        // The search screen stays open under the result list, so it is edited and sent again,
        // opening a second list.
        type(search.findViewById(R.id.radius), "300");
        shadowOf(search).clickMenuItem(R.id.menu_send);
        Activity wider = next(AvailableLoadsListActivity.class);
        String found = rowText(wider.findViewById(R.id.recyclerView), 0);
        assertTrue(found, found.contains("0100004") && found.contains("HOUSTON, TX"));
    }

    @Test
    public void carrierPostsAnAvailableTruck() {
        CarrierMenuActivity menu = carrierMenu();
        click(menu.findViewById(R.id.btnAvailableTractors));
        Activity trucks = next(AvailableTractorsListActivity.class);
        RecyclerView list = trucks.findViewById(R.id.recyclerView);
        // One truck is listed before this one is posted.
        assertEquals(1, row(list, 0) == null ? 0 : list.getAdapter().getItemCount());
        shadowOf(trucks).clickMenuItem(R.id.menu_add);
        AvailableTractorDetailsActivity truck = next(AvailableTractorDetailsActivity.class);
        awaitDefaults();
        pick(truck.findViewById(R.id.trailer_type), null, "Reefer");
        pick(truck.findViewById(R.id.location), "DALLAS, TX", "DALLAS");
        type(truck.findViewById(R.id.load_to_state), "OK");
        enter(truck.findViewById(R.id.available_date), "T+1 0700");
        type(truck.findViewById(R.id.dispatcher), "office");
        shadowOf(truck).clickMenuItem(R.id.menu_send);
        // The details screen finishes only after the send has gone through.
        await("the truck posted", truck::isFinishing);
        returnResult(trucks, truck);
        // The new truck is the second row, after the one already listed.
        String posted = rowText(list, 1);
        assertTrue(posted, posted.contains("DALLAS") && posted.contains("OK"));
        // the dispatcher chosen is kept with the truck
        click(row(list, 1));
        Activity shown = next(AvailableTractorDetailsActivity.class);
        assertEquals("office", ((TextView) shown.findViewById(R.id.dispatcher)).getText().toString());
    }

    @Test
    public void carrierOpensMyLoads() {
        CarrierMenuActivity menu = carrierMenu();
        click(menu.findViewById(R.id.btnMovements));
        // The list opens the carrier's only load on its own, so a second screen follows straight
        // after the first.
        Activity loads = next(MovementsListActivity.class);
        // the carrier's only load, tracked through the carrier-driver app, opens at once over the list
        Activity load = next(CarrierDriverMoveDetailsActivity.class);
        assertTrue(screenText(loads).contains("1 Assignment"));
        String shown = screenText(load);
        assertTrue(shown, shown.contains("Load 0100005") && shown.contains("Acme Plastics Plant") && shown.contains("BOL654"));
    }

    @Test
    public void carrierViewsSettlementsFiltersEarlierChecksAndOpensACheck() throws Exception {
        CarrierMenuActivity menu = carrierMenu();
        click(menu.findViewById(R.id.btnSettlements));
        Activity payroll = next(CarrierPayrollListActivity.class);
        RecyclerView list = payroll.findViewById(R.id.recyclerView);
        // The adapter is set once the settlements load; rowsText before then would read nothing.
        await("the settlements", () -> list.getAdapter() != null);
        String shown = rowsText(list);
        // Each amount sits on the line after its order, as "0100005\n$1,100.00". Check 9001 is
        // older than the default range and shows only after the filter below.
        assertTrue(shown, shown.contains("0100005\n$1,100.00") && shown.contains("10001") && !shown.contains("$0.00")
                && !shown.contains("9001"));
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // The check row is found by its leading number rather than by position.
            if (rowText(list, i).startsWith("10001")) {
                click(row(list, i));
            }
        }
        // Opening a check hands its PDF to the viewer.
        assertTrue(pdfShown().contains("Check 10001"));

        shadowOf(payroll).clickMenuItem(R.id.menu_filter);
        Activity filter = next(PayrollListFilterActivity.class);
        // The filter window runs from 60 days ago to 30 days ago.
        pickDate(filter.findViewById(R.id.payrollFilterStartDate), -60);
        pickDate(filter.findViewById(R.id.payrollFilterEndDate), -30);
        shadowOf(filter).clickMenuItem(R.id.menu_report_send);
        // The filtered reload gives the list a new adapter, so a change of adapter object is what
        // signals it.
        RecyclerView.Adapter<?> unfiltered = list.getAdapter();
        returnResult(payroll, filter);
        await("the filtered checks", () -> list.getAdapter() != unfiltered);
        shown = rowsText(list);
        assertTrue(shown, shown.contains("9001") && !shown.contains("10001"));
    }

    @Test
    public void carrierFilesAnOsdReport() {
        CarrierMenuActivity menu = carrierMenu();
        click(menu.findViewById(R.id.btnOSD));
        Activity reports = next(CarrierOsdListActivity.class);
        RecyclerView list = reports.findViewById(R.id.recyclerView);
        assertEquals(1, row(list, 0) == null ? 0 : list.getAdapter().getItemCount());
        shadowOf(reports).clickMenuItem(R.id.menu_add);
        Activity report = next(CarrierOsdActivity.class);
        // The new report starts on the carrier's one load.
        await("the load to report on", () -> screenText(report).contains("0100005 : Acme Plastics Plant"));
        type(report.findViewById(R.id.casesShipped), "12");
        type(report.findViewById(R.id.casesReceived), "11");
        type(report.findViewById(R.id.problem), "One case short");
        shadowOf(report).clickMenuItem(R.id.menu_send);
        await("the report filed", report::isFinishing);
        // back on the list, which reloads as it resumes
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(reports);
        await("the new report listed", () -> list.getAdapter().getItemCount() == 2);
        // The new row shows its report number 2, then cases shipped 12 and cases received 11, one
        // per line.
        assertEquals("2\n12\n11\n", rowText(list, 1));
    }

    @Test
    public void carrierOsdReportOnItsSecondLoadNamesThatLoadsOrder() {
        CarrierMenuActivity menu = carrierMenu();
        // the broker gives the carrier a second load, 0100004 from Gulf Chemicals Terminal
        assertTrue(TmsHttpRequest.post(app, "/carrierDispatch/assign/1004?carrierId=CARR01", null).ok());
        click(menu.findViewById(R.id.btnOSD));
        Activity reports = next(CarrierOsdListActivity.class);
        shadowOf(reports).clickMenuItem(R.id.menu_add);
        Activity report = next(CarrierOsdActivity.class);
        await("both loads", () -> report.findViewById(R.id.orderId) != null
                && ((Spinner) report.findViewById(R.id.orderId)).getCount() == 3);
        Spinner loads = report.findViewById(R.id.orderId);
        // The two loads may come in either order, so the Acme load is found by its text.
        int acme = loads.getItemAtPosition(1).toString().contains("Acme Plastics Plant") ? 1 : 2;
        loads.setSelection(acme);
        type(report.findViewById(R.id.casesShipped), "12");
        type(report.findViewById(R.id.casesReceived), "11");
        shadowOf(report).clickMenuItem(R.id.menu_send);
        await("the report filed", report::isFinishing);
        // Reads the filed report back from the server by its number to check which order it names.
        String filed = TmsHttpRequest.get(app, "/osd/header/2", null).body();
        assertTrue(filed, filed.contains("order_id=\"0100005\""));
    }

    @Test
    public void carrierAddsADetailLineToAnOpenOsdReport() {
        CarrierMenuActivity menu = carrierMenu();
        click(menu.findViewById(R.id.btnOSD));
        Activity reports = next(CarrierOsdListActivity.class);
        click(row(reports.findViewById(R.id.recyclerView), 0));
        CarrierOsdActivity report = next(CarrierOsdActivity.class);
        TabLayout tabs = report.findViewById(R.id.tabs);
        // The report's three tabs exist once it is loaded; the detail lines are on the second tab.
        await("the report's tabs", () -> tabs.getTabCount() == 3);
        tabs.getTabAt(1).select();
        idle();
        // The detail list shows the report's existing line before the new one is added.
        await("its detail line", () -> screenText(report).contains("Cleaning supplies, 12 ct") && screenText(report).contains("Damaged"));
        shadowOf(report).clickMenuItem(R.id.menu_add);
        Activity line = next(CarrierOsdDtlDetailsActivity.class);
        awaitDefaults();
        type(line.findViewById(R.id.upc), "012345678912");
        type(line.findViewById(R.id.description), "Glass cleaner, 6 ct");
        type(line.findViewById(R.id.cases), "1");
        // The reason code is picked from the thumb's list without a search.
        pick(line.findViewById(R.id.osdReasonCode), null, "Short");
        shadowOf(line).clickMenuItem(R.id.menu_send);
        await("the line saved", line::isFinishing);
        returnResult(report, line);
        // the count shows at once, the new row once the list is laid out again
        await("the new line listed", () -> screenText(report).contains("2 Detail Records")
                && screenText(report).contains("Glass cleaner, 6 ct"));
    }

    @Test
    public void carrierOsdReportStillAddsADetailLineAfterTheScreenTurns() {
        CarrierMenuActivity menu = carrierMenu();
        click(menu.findViewById(R.id.btnOSD));
        Activity reports = next(CarrierOsdListActivity.class);
        click(row(reports.findViewById(R.id.recyclerView), 0));
        CarrierOsdActivity report = next(CarrierOsdActivity.class);
        await("the report's tabs", () -> ((TabLayout) report.findViewById(R.id.tabs)).getTabCount() == 3);
        // recreate destroys this activity and builds a new instance, as turning the screen does.
        report.recreate();
        Activity[] turned = new Activity[1];
        // The turned report is the resumed CarrierOsdActivity other than the old instance, and it
        // must have rebuilt its three tabs.
        await("the turned report", () -> (turned[0] = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)
                .stream().filter(a -> a instanceof CarrierOsdActivity && a != report).findFirst().orElse(null)) != null
                && ((TabLayout) turned[0].findViewById(R.id.tabs)).getTabCount() == 3);
        ((TabLayout) turned[0].findViewById(R.id.tabs)).getTabAt(1).select();
        await("its detail line", () -> screenText(turned[0]).contains("Cleaning supplies, 12 ct"));
        shadowOf(turned[0]).clickMenuItem(R.id.menu_add);
        // The detail screen opening shows the add item still works on the new instance.
        next(CarrierOsdDtlDetailsActivity.class);
    }

    @Test
    public void carrierOsdDetailLookupEndingAfterTheScreenTurnsIsDropped() throws InterruptedException {
        CarrierMenuActivity menu = carrierMenu();
        click(menu.findViewById(R.id.btnOSD));
        Activity reports = next(CarrierOsdListActivity.class);
        click(row(reports.findViewById(R.id.recyclerView), 0));
        CarrierOsdActivity report = next(CarrierOsdActivity.class);
        TabLayout tabs = report.findViewById(R.id.tabs);
        await("the report's tabs", () -> tabs.getTabCount() == 3);
        tabs.getTabAt(1).select();
        await("its detail line", () -> screenText(report).contains("Cleaning supplies, 12 ct"));
        // Holds the old fragment's adapter, which the lookup started below still fills after the
        // screen turns.
        RecyclerView.Adapter<?> lines = report.getOsdDetailListFragment().getOsdDetailListAdapter();
        shadowOf(report).clickMenuItem(R.id.menu_add);
        Activity line = next(CarrierOsdDtlDetailsActivity.class);
        // the line screen's answer starts the list's lookup again, and the screen turns before it ends
        Throwable[] crash = new Throwable[1];
        // Exceptions thrown on this thread, where Robolectric runs main-looper work, are stored
        // here; the old handler comes back in finally so later tests keep it.
        Thread.UncaughtExceptionHandler before = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            // Delivers the line screen's OK result to the old instance, which starts the list's
            // lookup again.
            shadowOf(report).receiveResult(line.getIntent(), Activity.RESULT_OK, null);
            report.recreate();
            // The lookup has ended when the old adapter holds its one line.
            await("the lookup's end", () -> lines.getItemCount() == 1);
            // the list's count line follows on the main thread once the lookup's thread hands back
            for (int i = 0; i < 10; i++) {
                Thread.sleep(20);
                idle();
            }
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(before);
        }
        // The stored exception's text becomes the failure message, or "null" when none was thrown.
        assertTrue(String.valueOf(crash[0]), crash[0] == null);
    }

    @Test
    public void carrierAddsADriver() {
        CarrierMenuActivity menu = carrierMenu();
        click(menu.findViewById(R.id.btnManageCarrierDrivers));
        Activity drivers = next(CarrierDriverListActivity.class);
        RecyclerView list = drivers.findViewById(R.id.recyclerView);
        // rowsText is rebuilt on each check, so the wait ends once the driver already on file is
        // listed.
        await("the drivers", () -> rowsText(list).contains("Mia Wheeler"));
        shadowOf(drivers).clickMenuItem(R.id.menu_add);
        Activity driver = next(CarrierDriverDetailsActivity.class);
        awaitDefaults();
        type(driver.findViewById(R.id.driverName), "Sam Trucker");
        type(driver.findViewById(R.id.cellPhoneNumber), "918-555-0190");
        shadowOf(driver).clickMenuItem(R.id.menu_send);
        await("the driver saved", driver::isFinishing);
        returnResult(drivers, driver);
        // The list reloads after the result, so the wait ends when the new name is found.
        await("the new driver listed", () -> rowsText(list).contains("Sam Trucker"));
        String listed = rowsText(list);
        // Each driver row reads name, phone and status, one per line.
        assertTrue(listed, listed.contains("Sam Trucker\n918-555-0190\nActive\n"));
        // The header counts the drivers, now three.
        assertTrue(screenText(drivers).contains("3 Carrier Drivers"));
    }

    @Test
    public void carrierAddsAPreferredLane() {
        CarrierMenuActivity menu = carrierMenu();
        click(menu.findViewById(R.id.btnManagePreferredLanes));
        Activity lanes = next(LanePrefsListActivity.class);
        RecyclerView list = lanes.findViewById(R.id.recyclerView);
        await("the lanes", () -> rowsText(list).contains("Lane 1"));
        String first = rowsText(list);
        // The first lane shows its origin type and its equipment name.
        assertTrue(first, first.contains("State:") && first.contains("Dry van"));
        shadowOf(lanes).clickMenuItem(R.id.menu_add);
        Activity lane = next(LanePrefsDetailsActivity.class);
        awaitDefaults();
        // The origin is a state and the destination a zip code, so the row added below shows
        // "Zip:".
        choose(lane.findViewById(R.id.originType), "State");
        choose(lane.findViewById(R.id.destinationType), "Zip");
        type(lane.findViewById(R.id.origin), "OK");
        type(lane.findViewById(R.id.destination), "72201");
        // The code "R" is typed, and the list shows the name Reefer for it.
        type(lane.findViewById(R.id.equipmentType), "R");
        shadowOf(lane).clickMenuItem(R.id.menu_send);
        await("the lane saved", lane::isFinishing);
        returnResult(lanes, lane);
        await("the new lane listed", () -> rowsText(list).contains("Lane 2"));
        String added = rowText(list, 1);
        // The new lane is the second row.
        assertTrue(added, added.contains("Zip:") && added.contains("72201") && added.contains("Reefer"));
    }

    @Test
    public void carrierAddsAnEquipmentPreference() {
        CarrierMenuActivity menu = carrierMenu();
        click(menu.findViewById(R.id.btnManageEquipmentPreferences));
        Activity prefs = next(EquipmentPrefsListActivity.class);
        RecyclerView list = prefs.findViewById(R.id.recyclerView);
        await("the preferences", () -> rowsText(list).contains("Dry van"));
        String first = rowsText(list);
        // The existing preference is shown as primary, with a count of 6.
        assertTrue(first, first.contains("Primary") && first.contains("6"));
        shadowOf(prefs).clickMenuItem(R.id.menu_add);
        Activity pref = next(EquipmentPrefsDetailsActivity.class);
        awaitDefaults();
        // The equipment type is picked from the thumb's full list without a search.
        pick(pref.findViewById(R.id.equipType), null, "Reefer");
        type(pref.findViewById(R.id.equipmentCount), "3");
        shadowOf(pref).clickMenuItem(R.id.menu_send);
        await("the preference saved", pref::isFinishing);
        returnResult(prefs, pref);
        await("the new preference listed", () -> rowsText(list).contains("Reefer"));
        // The new row reads the equipment name, then the count, one per line.
        assertEquals("Reefer\n3\n", rowText(list, 1));
    }

    // ---------------------------------------------------------------- the rules the jobs rest on

    @Test
    public void customerOrderIsNotSentWithoutDatesOrWithStopsOutOfOrder() {
        // The same order screen as above, but each send here must be refused.
        CustomerMenuActivity menu = customerMenu();
        click(menu.findViewById(R.id.btnEntryOrder));
        CustomerOrderActivity order = next(CustomerOrderActivity.class);
        await("the default order", () -> CustomerOrderActivity.sRowOrders != null);
        enter(order.findViewById(R.id.shipperId), "SHIP01");
        await("the shipper", () -> screenText(order).contains("Acme Plastics Plant"));
        enter(order.findViewById(R.id.consigneeId), "CONS01");
        await("the consignee", () -> screenText(order).contains("Tulsa Distribution Center"));
        // Only pickup has a time, so the first send is refused for the missing delivery time.
        enter(order.findViewById(R.id.scheduledShipEarly), "T+2 0800");
        shadowOf(order).clickMenuItem(R.id.menu_send);
        // The toast is read right after the click without waiting, so the refusal is shown before
        // the menu click returns.
        assertEquals("You must have a scheduled arrival time for all stops.", ShadowToast.getTextOfLatestToast());

        // Delivery one day out with pickup two days out puts the stops out of order.
        enter(order.findViewById(R.id.scheduledDelEarly), "T+1 1400");
        shadowOf(order).clickMenuItem(R.id.menu_send);
        // Names both stops by city, state and zip; the text is matched exactly.
        assertEquals("Scheduled arrival time at DALLAS, TX 75207 is later than the scheduled arrival  time at TULSA, OK 74107.",
                ShadowToast.getTextOfLatestToast());
        // An empty id shows that no order was saved.
        assertEquals("", ((TextView) order.findViewById(R.id.id)).getText().toString());
    }

    @Test
    public void rateRequestNeedsTheChosenReplyChannelAndBothPlaces() {
        CustomerMenuActivity menu = customerMenu();
        click(menu.findViewById(R.id.btnRateReq));
        RateRequestActivity quote = next(RateRequestActivity.class);
        type(quote.findViewById(R.id.contactName), "Carl Customer");
        type(quote.findViewById(R.id.contactEmail), "customer@standin.example");
        // The reply channel is Phone but no phone number was typed, so the send is refused.
        choose(quote.findViewById(R.id.status), "Phone");
        shadowOf(quote).clickMenuItem(R.id.menu_send);
        assertEquals("Phone number must be entered to request a quote.", ShadowToast.getTextOfLatestToast());

        // With Email chosen and an email typed, only the missing destination stops the send.
        choose(quote.findViewById(R.id.status), "Email");
        pick(quote.findViewById(R.id.originCsz), "DALLAS, TX", "DALLAS");
        shadowOf(quote).clickMenuItem(R.id.menu_send);
        assertEquals("Destination location must be entered to request a quote.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void carrierDriverAndLaneAreNotSavedWithoutTheirRequiredFields() {
        CarrierMenuActivity menu = carrierMenu();
        click(menu.findViewById(R.id.btnManageCarrierDrivers));
        Activity drivers = next(CarrierDriverListActivity.class);
        shadowOf(drivers).clickMenuItem(R.id.menu_add);
        Activity driver = next(CarrierDriverDetailsActivity.class);
        awaitDefaults();
        // A name without a cell phone number is refused, and the screen stays open.
        type(driver.findViewById(R.id.driverName), "Sam Trucker");
        shadowOf(driver).clickMenuItem(R.id.menu_send);
        assertEquals("Driver name and cell phone number are both required to save a driver.", ShadowToast.getTextOfLatestToast());
        assertFalse(driver.isFinishing());

        // The carrier menu is still open under the driver screen, so the lanes can be reached from
        // it.
        click(menu.findViewById(R.id.btnManagePreferredLanes));
        Activity lanes = next(LanePrefsListActivity.class);
        shadowOf(lanes).clickMenuItem(R.id.menu_add);
        Activity lane = next(LanePrefsDetailsActivity.class);
        awaitDefaults();
        // An origin without a destination is refused, and the screen stays open.
        type(lane.findViewById(R.id.origin), "OK");
        shadowOf(lane).clickMenuItem(R.id.menu_send);
        assertEquals("Origin and Destination are both required to save a lane.", ShadowToast.getTextOfLatestToast());
        assertFalse(lane.isFinishing());
    }
}
