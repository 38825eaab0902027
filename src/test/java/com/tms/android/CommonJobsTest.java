/*
 * Robolectric tests that drive the app's screens end to end against a test server whose address is
 * `server.baseUrl()`, following each user's path from launch or a deep link through the company
 * code, sign-in and menus. Each test steps through screens with the inherited helpers, then checks
 * what the app leaves behind: the default shared preferences, toasts, dialog text, started intents
 * and log lines. The helpers at the bottom build on one another: `signInScreen` and `signInFrom`
 * lead to `signInOn`, which ends in `throughReleaseNotes`. Dialog checks depend on
 * `ShadowDialog.getLatestDialog()`, so a test captures the current dialog before an action that
 * opens a new one.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tms.android.carrierdrivers.CarrierDriverWelcome;
import com.tms.android.drivers.DriverApplicationActivity;
import com.tms.android.drivers.DriverMenuActivity;
import com.tms.android.drivers.SupportRequestActivity;
import com.tms.android.general.ChangePasswordActivity;
import com.tms.android.general.EditProfileActivity;
import com.tms.android.general.LaneExclusionActivity;
import com.tms.android.general.PinOrPasswordURLActivity;
import com.tms.android.general.ReleaseNotesActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.services.SendQueueActivity;

import eett.android.game.MainAct;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class CommonJobsTest extends AppTest {

    // ------------------------------------------------------------------ jobs

    @Test
    public void userEntersCompanyCodeAfterAnUnknownOne() {
        launch();
        // The user name and password choice leads to the company code screen, which asks for the
        // code in a dialog.
        click(next(CredentialChoiceActivity.class).findViewById(R.id.buttonUserNamePassword));
        next(AskSCACActivity.class);
        Dialog ask = awaitDialog();
        // Pressing OK with the field still empty must mark the field red instead of sending a
        // lookup. `assertRed` checks this through the hint colour.
        click(ask.findViewById(R.id.btnOk));
        assertRed(ask.findViewById(R.id.editSCAC));
        type(ask.findViewById(R.id.editSCAC), "NOSUCH");
        click(ask.findViewById(R.id.btnOk));
        // `newDialog(ask)` waits for a dialog other than the code dialog, so it returns the
        // server's "not found" reply.
        Dialog error = newDialog(ask);
        assertTrue(dialogText(error).contains("SCAC [NOSUCH] was not found"));
        assertFalse("the code's dialog closed", ask.isShowing());
        // Dismissing the error reopens a fresh code dialog, so the next lookup is made through
        // `again`, not `ask`.
        clickButton(error, DialogInterface.BUTTON_POSITIVE);
        Dialog again = newDialog(error);
        type(again.findViewById(R.id.editSCAC), SCAC);
        click(again.findViewById(R.id.btnOk));
        Activity welcome = next(WelcomeScreenActivity.class);
        // A successful lookup stores the server's address under "url", which every later request
        // uses.
        assertEquals(server.baseUrl(), pref("url"));
        awaitMetadata(welcome);
        // The title comes from the company's metadata, so it is read only after `awaitMetadata`.
        assertEquals("Stand-in Trucking", welcome.getTitle().toString());
    }

    @Test
    public void officeUserSignsInAndOut() {
        Activity menu = signIn("office", "office1");
        // The regex checks only length and characters: 36 characters of hex digits and hyphens,
        // the size of a UUID string (32 hex digits plus 4 hyphens). It does not check the
        // grouping.
        assertTrue(pref("deviceId").matches("[0-9a-f-]{36}"));
        // Once signed in, the button with the sign-in id acts as sign out and leads back to the
        // welcome screen.
        click(menu.findViewById(R.id.btnSignIn));
        Activity welcome = next(WelcomeScreenActivity.class);
        // Sign-out finishes after the screen appears, so the test polls until the button's caption
        // is back to the sign-in title.
        await("signed out", () -> ((Button) welcome.findViewById(R.id.btnSignIn)).getText().toString().equals(app.getString(R.string.title_sign_in)));
        // `pref` returns "" for a missing key, so this passes whether the device id was removed or
        // emptied.
        assertEquals("", pref("deviceId"));
    }

    @Test
    public void customerResetsForgottenPasswordFromTheEmailedLink() {
        Activity signIn = signInScreen();
        click(signIn.findViewById(R.id.textPasswordReset));
        Dialog ask = awaitDialog();
        type(ask.findViewById(R.id.editEmailAddress), "customer@standin.example");
        click(ask.findViewById(R.id.btnOkResetPassword));
        assertTrue(dialogText(newDialog(ask)).contains("Password reset instructions were sent to customer@standin.example."));

        // the link in the email (the stand-in's seeded reset token)
        Dialog before = ShadowDialog.getLatestDialog();
        // `before` holds the reset reply dialog, which is still the latest one. The link carries
        // the reset token and the company code. `setClass` sends the VIEW intent straight to the
        // link-handling screen.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://resetpassword.tmsapp.example/?token=reset-customer-1&scac=" + SCAC))
                .setClass(app, PinOrPasswordURLActivity.class));
        next(SignInActivity.class);
        // Following the link ends on the sign-in screen, which opens the new-password dialog.
        Dialog newPassword = newDialog(before);
        type(newPassword.findViewById(R.id.editNewPasswordOne), "customer2");
        type(newPassword.findViewById(R.id.editNewPasswordTwo), "customer3");
        click(newPassword.findViewById(R.id.btnOkResetPassword));
        // Mismatched entries are refused with a toast and the dialog stays open, so only the
        // second field is retyped.
        assertEquals("Passwords do not match.", ShadowToast.getTextOfLatestToast());
        type(newPassword.findViewById(R.id.editNewPasswordTwo), "customer2");
        click(newPassword.findViewById(R.id.btnOkResetPassword));
        Dialog done = newDialog(newPassword);
        assertTrue(dialogText(done).contains("Your password has been changed."));
        // The new password must not appear in any log message.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("customer2")));
        clickButton(done, DialogInterface.BUTTON_POSITIVE);
        // Signing in with the new password proves the change reached the server.
        Activity menu = signInFrom(next(WelcomeScreenActivity.class), "customer", "customer2");
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btnEntryOrder).getVisibility());
    }

    @Test
    public void driverSignsInThroughVendorLink() {
        // Each test in this class that reaches a driver's menu turns location on before signing
        // in.
        locationOn();
        ComponentName choice = new ComponentName(app, CredentialChoiceActivity.class);
        // The scheme is taken from the first data scheme of the first intent filter the manifest
        // gives the credential choice screen. The test therefore follows whatever scheme the app
        // declares.
        String scheme = shadowOf(app.getPackageManager()).getIntentFiltersForActivity(choice).get(0).getDataScheme(0);
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://login?vendor=GEOTAB&database=standin"
                + "&sessionId=standin-session-1&userName=driver&scac=" + SCAC)).setComponent(choice));
        // The company code arrives in the link, so the code screen passes on without anything
        // being typed.
        next(AskSCACActivity.class);
        Activity menu = throughReleaseNotes(next(WelcomeScreenActivity.class));
        assertTrue(menu instanceof DriverMenuActivity);
        // The vendor's session id is stored under a key prefixed with the vendor name.
        assertEquals("standin-session-1", pref("GEOTAB.sessionId"));
    }

    @Test
    public void carrierDriverRedeemsLoadPinFromLink() {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.tmsapp.example/?pin=123456")).setClass(app, PinOrPasswordURLActivity.class));
        // The PIN in the link is redeemed without typing, going straight on to the carrier
        // driver's welcome screen.
        next(AskPINActivity.class);
        Activity welcome = next(CarrierDriverWelcome.class);
        // Carrier-driver settings are stored per PIN, under keys prefixed with the PIN
        // ("123456.url", "123456.auth_token").
        assertEquals(server.baseUrl(), pref("123456.url"));
        assertTrue(pref("123456.auth_token").matches("[0-9a-f-]{36}"));
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.btnCurrentMovement).getVisibility());
        // Registration of the push token happens in the background, so the test polls the log for
        // its success line.
        await("the push token sent", () -> ShadowLog.getLogs().stream()
                .anyMatch(log -> log.msg.equals("Successfully sent push token to application server.")));
    }

    @Test
    public void carrierDriverRedeemsLoadPinFromLinkWithMoreParameters() {
        // An extra query parameter after the PIN must not disturb how the PIN is read: the result
        // is the same as with the bare link.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.tmsapp.example/?pin=123456&source=email")).setClass(app, PinOrPasswordURLActivity.class));
        next(AskPINActivity.class);
        next(CarrierDriverWelcome.class);
        assertEquals(server.baseUrl(), pref("123456.url"));
    }

    @Test
    public void userSwitchesCompanyFromTheLogo() {
        Activity welcome = enterCompanyCode();
        awaitMetadata(welcome);
        // After switching, three places must agree: the stored company id, the window title from
        // the new company's metadata, and the static `ContextWrapper.CURRENT_COMPANY`.
        switchCompany(welcome, "TMS2");
        assertEquals("TMS2", pref("companyId"));
        assertEquals("Stand-in Freight Lines", welcome.getTitle().toString());
        assertEquals("TMS2", ContextWrapper.CURRENT_COMPANY.getString("id"));
    }

    @Test
    public void driverOpensCompanyLinkButton() {
        locationOn();
        Activity menu = signIn("driver", "driver1");
        ViewGroup links = menu.findViewById(R.id.link_button_area);
        // A one-element array lets the lambda below store the button it finds, because a lambda
        // can only capture effectively final locals.
        Button[] fuel = new Button[1];
        // The company's link buttons appear only after they are loaded. `linkButton` returns null
        // until one has the caption, which keeps `await` polling.
        await("the link buttons", () -> (fuel[0] = linkButton(links, "Fuel Network")) != null);
        fuel[0].performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The link's address carries the signed-in driver's code as a query parameter.
        assertEquals("https://standin.example/fuel?driver=DRV01", web.getDataString());
    }

    @Test
    public void driverEditsProfileSeesLanesAndChangesPassword() {
        locationOn();
        Activity menu = signIn("driver", "driver1");
        click(menu.findViewById(R.id.btnEditProfile));
        EditProfileActivity profile = next(EditProfileActivity.class);
        // The edit menu item switches the profile to edit mode. `idle()` lets that take effect
        // before the phone field is typed into.
        shadowOf(profile).clickMenuItem(R.id.menu_edit);
        idle();
        type(profile.findViewById(R.id.phone), "918-555-0199");
        shadowOf(profile).clickMenuItem(R.id.menu_send);
        // The profile screen finishes only after the server accepts the update.
        await("the profile saved", profile::isFinishing);
        assertEquals("Profile successfully updated", ShadowToast.getTextOfLatestToast());

        click(menu.findViewById(R.id.btnEditProfile));
        profile = next(EditProfileActivity.class);
        assertEquals("918-555-0199", ((TextView) profile.findViewById(R.id.phone)).getText().toString());
        // The lane text shown here is the driver's existing lane before any edit in this test.
        assertTrue(screenText(profile).contains("Origin: TX\nDestination: OK"));
        shadowOf(profile).clickMenuItem(R.id.change_password);
        ChangePasswordActivity change = next(ChangePasswordActivity.class);
        type(change.findViewById(R.id.currentPassword), "driver1");
        type(change.findViewById(R.id.newPassword), "driver2");
        type(change.findViewById(R.id.verifyPassword), "driver2");
        shadowOf(change).clickMenuItem(R.id.menu_report_send);
        await("the password changed", change::isFinishing);
        assertEquals("Password successfully updated.", ShadowToast.getTextOfLatestToast());
        // As with the reset, the new password must never reach the logs.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("driver2")));

        // a Zone lane added and the Texas lane deleted stay so once the driver signs in again
        shadowOf(profile).clickMenuItem(R.id.menu_edit);
        click(profile.findViewById(R.id.btnLaneAdd));
        LaneExclusionActivity lane = next(LaneExclusionActivity.class);
        Spinner originType = lane.findViewById(R.id.lane_origin_type);
        // The spinner is set by the index of "Zone" in the lane type array. `idle()` lets the
        // selection listener update the origin label before the label is read.
        originType.setSelection(Arrays.asList(app.getResources().getStringArray(R.array.entries_lane_type)).indexOf("Zone"));
        idle();
        assertEquals("Zone", ((TextView) lane.findViewById(R.id.lane_origin_txt)).getText().toString());
        type(lane.findViewById(R.id.lane_origin_value), "NTX");
        shadowOf(lane).clickMenuItem(R.id.menu_send);
        // Hands the lane screen's result back to the profile, which adds the new lane to its list.
        returnResult(profile, lane);
        RecyclerView lanes = profile.findViewById(R.id.laneExclusionRecView);
        // Position 0 must hold the Texas lane: the final check needs "Origin: TX" gone while
        // "Origin: NTX" remains. The positive button of the confirm dialog deletes it.
        lanes.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        clickButton(awaitDialog(), DialogInterface.BUTTON_POSITIVE);
        shadowOf(profile).clickMenuItem(R.id.menu_send);
        await("the lanes saved", profile::isFinishing);
        // Signing out and back in with "driver2", the changed password, shows that both the
        // password and the lanes were saved on the server.
        click(menu.findViewById(R.id.btnSignIn));
        Activity welcome = next(WelcomeScreenActivity.class);
        await("signed out", () -> ((Button) welcome.findViewById(R.id.btnSignIn)).getText().toString().equals(app.getString(R.string.title_sign_in)));
        click(signInFrom(welcome, "driver", "driver2").findViewById(R.id.btnEditProfile));
        String shown = screenText(next(EditProfileActivity.class));
        // "Origin: NTX" does not contain "Origin: TX" as a substring, so the two checks can tell
        // the new lane from the deleted one.
        assertTrue(shown.contains("Origin: NTX") && !shown.contains("Origin: TX"));
    }

    @Test
    public void driverSendingProfileWithoutConnectionIsToldToTryAgain() {
        locationOn();
        Activity menu = signIn("driver", "driver1");
        click(menu.findViewById(R.id.btnEditProfile));
        EditProfileActivity profile = next(EditProfileActivity.class);
        shadowOf(profile).clickMenuItem(R.id.menu_edit);
        idle();
        type(profile.findViewById(R.id.phone), "918-555-0199");
        // the connection is lost: nothing answers at the server's address
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("url", "http://127.0.0.1:1/ws").commit();
        shadowOf(profile).clickMenuItem(R.id.menu_send);
        await("the failure toast", () -> "Could not update profile. Please try again later.".equals(ShadowToast.getTextOfLatestToast()));
        // A failed send keeps the profile open with the user's edits so they can try again.
        assertFalse(profile.isFinishing());
    }

    @Test
    public void ltlDriverOpensTechSupportOptions() throws IOException {
        locationOn();
        Activity welcome = enterCompanyCode();
        awaitMetadata(welcome);
        // The LTL driver belongs to the second company, so the company is switched before signing
        // in.
        switchCompany(welcome, "TMS2");
        Activity menu = signInFrom(welcome, "ltldriver", "ltldriver1");
        click(menu.findViewById(R.id.btnOptions));
        Activity options = next(OptionsMenuActivity.class);
        click(options.findViewById(R.id.btnSysInfo));
        // The system info screen shows the server address the app is using.
        assertTrue(screenText(next(AboutActivity.class)).contains(server.baseUrl()));
        click(options.findViewById(R.id.btnPreferences));
        assertTrue(screenText(next(Preferences.class)).contains(app.getString(R.string.label_pref_url)));
        // Storage read permission is granted before the email-log button is clicked.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(options.findViewById(R.id.btnEmailLog));
        // The button starts a chooser, and the email intent itself is in the chooser's
        // `EXTRA_INTENT`.
        Intent email = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The attached log files include a "URL=" line with the server address.
        assertTrue(attachedText(email).contains("URL=" + server.baseUrl()));
        // The send queue button is visible for this driver, and its screen reports an empty queue.
        assertEquals(View.VISIBLE, options.findViewById(R.id.btnViewSendQueue).getVisibility());
        click(options.findViewById(R.id.btnViewSendQueue));
        assertTrue(screenText(next(SendQueueActivity.class)).contains("0 Send Queue Requests"));
    }

    @Test
    public void driverSendsSupportRequest() {
        locationOn();
        Activity menu = signIn("driver", "driver1");
        click(menu.findViewById(R.id.btnOptions));
        Activity options = next(OptionsMenuActivity.class);
        click(options.findViewById(R.id.btnSupportRequest));
        SupportRequestActivity request = next(SupportRequestActivity.class);
        // The support form is prefilled with the signed-in driver's email address.
        assertEquals("driver@standin.example", ((TextView) request.findViewById(R.id.emailAddress)).getText().toString());
        type(request.findViewById(R.id.supportComment), "The app stops updating my load after I arrive at the shipper's dock.");
        // The latest dialog is captured so `newDialog` can tell the send result from any earlier
        // dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(request).clickMenuItem(R.id.menuSend);
        assertTrue(dialogText(newDialog(before)).contains("Support request sent successfully."));
    }

    @Test
    public void applicantSubmitsDriverApplication() {
        Activity welcome = enterCompanyCode();
        awaitMetadata(welcome);
        // The application button shows only once the company's metadata has loaded.
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.btnDriverApplication).getVisibility());
        click(welcome.findViewById(R.id.btnDriverApplication));
        Activity application = next(DriverApplicationActivity.class);
        type(application.findViewById(R.id.firstName), "Pat");
        type(application.findViewById(R.id.lastName), "Applicant");
        type(application.findViewById(R.id.address), "12 Elm St");
        type(application.findViewById(R.id.email), "pat@applicant.example");
        type(application.findViewById(R.id.mobilePhone), "214-555-0177");
        // The city field is filled through the search dialog, not by typing into the field.
        pickCity(application, "DALLAS");
        shadowOf(application).clickMenuItem(R.id.menu_mc_message_send);
        // Sending asks for confirmation first. The screen finishes with a toast once the server
        // accepts the application.
        Dialog confirm = awaitDialog();
        clickButton(confirm, DialogInterface.BUTTON_POSITIVE);
        await("the application sent", application::isFinishing);
        assertEquals("Application successfully submitted.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userOpensAboutContactAndPrivacyAndTheHiddenGame() {
        Activity welcome = enterCompanyCode();
        awaitMetadata(welcome);
        click(welcome.findViewById(R.id.btnContactUs));
        Intent email = shadowOf(app).getNextStartedActivity();
        // Contact Us starts a chooser wrapping a mailto intent. The scheme-specific part of a
        // mailto URI is the address itself.
        Intent mail = email.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@standin.example", mail.getData().getSchemeSpecificPart());
        click(welcome.findViewById(R.id.btnPrivacyPolicy));
        Intent privacy = shadowOf(app).getNextStartedActivity();
        // The privacy policy screen receives its address in the "url" extra, taken from a string
        // resource.
        assertEquals(app.getString(R.string.privacy_policy_url), privacy.getStringExtra("url"));
        click(welcome.findViewById(R.id.btnAbout));
        Activity about = next(AboutUsActivity.class);
        assertTrue(screenText(about).contains("Stand-in Trucking hauls freight across Texas and Oklahoma."));
        // A long press on the About image opens the game screen.
        about.findViewById(R.id.imageAbout).performLongClick();
        next(MainAct.class);
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void unknownLoadPinIsRefusedAndTheLetterIReadsAsOne() {
        launch();
        click(next(CredentialChoiceActivity.class).findViewById(R.id.buttonPin));
        next(AskPINActivity.class);
        Dialog ask = awaitDialog();
        // As with the company code, OK on an empty field only marks the field red.
        click(ask.findViewById(R.id.btnOk));
        assertRed(ask.findViewById(R.id.editPIN));
        type(ask.findViewById(R.id.editPIN), "999999");
        click(ask.findViewById(R.id.btnOk));
        Dialog error = newDialog(ask);
        assertTrue(dialogText(error).contains("PIN [999999] was not found."));
        assertFalse("the PIN's dialog closed", ask.isShowing());
        clickButton(error, DialogInterface.BUTTON_POSITIVE);
        Dialog again = newDialog(error);
        // The PIN field turns a typed letter "i" into the digit "1", so "i23456" reads as "123456"
        // and is accepted.
        type(again.findViewById(R.id.editPIN), "i23456");
        assertEquals("123456", ((TextView) again.findViewById(R.id.editPIN)).getText().toString());
        click(again.findViewById(R.id.btnOk));
        next(CarrierDriverWelcome.class);
        // A redeemed PIN is remembered as the current one under "carrierdriver.current_pin".
        assertEquals("123456", pref("carrierdriver.current_pin"));
    }

    @Test
    public void passwordErrorsShowWhatIsWrong() {
        Activity signIn = signInScreen();
        click(signIn.findViewById(R.id.textPasswordReset));
        Dialog ask = awaitDialog();
        type(ask.findViewById(R.id.editEmailAddress), "nobody@standin.example");
        click(ask.findViewById(R.id.btnOkResetPassword));
        // An address that no user has gets a named reply, unlike a successful reset.
        assertTrue(dialogText(newDialog(ask)).contains("No user has the email address nobody@standin.example."));

        // The sign-in screen is still showing beneath the dialogs, so sign-in happens on it
        // directly.
        Activity menu = signInOn(signIn, "carrier", "carrier1");
        click(menu.findViewById(R.id.btnEditProfile));
        EditProfileActivity profile = next(EditProfileActivity.class);
        // Sending with nothing changed is refused with a toast before any request is made.
        shadowOf(profile).clickMenuItem(R.id.menu_send);
        assertEquals("No values have changed.", ShadowToast.getTextOfLatestToast());
        shadowOf(profile).clickMenuItem(R.id.change_password);
        ChangePasswordActivity change = next(ChangePasswordActivity.class);
        type(change.findViewById(R.id.currentPassword), "carrier1");
        type(change.findViewById(R.id.newPassword), "carrier2");
        // The mismatch between the new and verify fields is caught on the device, with its own
        // toast.
        type(change.findViewById(R.id.verifyPassword), "carrier3");
        shadowOf(change).clickMenuItem(R.id.menu_report_send);
        assertEquals("New passwords do not match.", ShadowToast.getTextOfLatestToast());
        // With the verify field fixed and the current password wrong, the local check passes and
        // the request reaches the server.
        type(change.findViewById(R.id.currentPassword), "wrong");
        type(change.findViewById(R.id.verifyPassword), "carrier2");
        shadowOf(change).clickMenuItem(R.id.menu_report_send);
        // The server's reply comes asynchronously, so the test waits until the toast differs from
        // the local mismatch message.
        await("the server's answer", () -> !"New passwords do not match.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("The current password is not correct.", ShadowToast.getTextOfLatestToast());
        // After a wrong current password the screen stays open.
        assertTrue(!change.isFinishing());
    }

    @Test
    public void vendorLinkWithUnknownSessionIsRefused() {
        ComponentName choice = new ComponentName(app, CredentialChoiceActivity.class);
        String scheme = shadowOf(app.getPackageManager()).getIntentFiltersForActivity(choice).get(0).getDataScheme(0);
        // The link has the same form as the working vendor link, except that the server does not
        // know this session id.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://login?vendor=GEOTAB&database=standin"
                + "&sessionId=expired-session&userName=driver&scac=" + SCAC)).setComponent(choice));
        next(AskSCACActivity.class);
        Activity welcome = next(WelcomeScreenActivity.class);
        await("the vendor's answer", () -> "Authentication with GEOTAB failed.".equals(ShadowToast.getTextOfLatestToast()));
        // A refused vendor login leaves no device id, and the welcome button still offers sign-in.
        assertEquals("", pref("deviceId"));
        assertEquals(app.getString(R.string.title_sign_in), ((Button) welcome.findViewById(R.id.btnSignIn)).getText().toString());
    }

    @Test
    public void incompleteSupportRequestAndDriverApplicationAreNotSent() {
        Activity welcome = enterCompanyCode();
        awaitMetadata(welcome);
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.btnDriverApplication).getVisibility());
        click(welcome.findViewById(R.id.btnDriverApplication));
        Activity application = next(DriverApplicationActivity.class);
        type(application.findViewById(R.id.firstName), "Pat");
        type(application.findViewById(R.id.email), "pat@applicant.example");
        // The toast lists every empty required field, in this order. Only first name and email
        // were filled here.
        shadowOf(application).clickMenuItem(R.id.menu_mc_message_send);
        assertEquals("The following required fields must be populated to submit this application:\n\n"
                + "Last Name, Address, City/State/Zip, Mobile Phone.", ShadowToast.getTextOfLatestToast());

        locationOn();
        // The welcome screen is still below the application screen, so the driver signs in from
        // it.
        Activity menu = signInFrom(welcome, "driver", "driver1");
        click(menu.findViewById(R.id.btnOptions));
        click(next(OptionsMenuActivity.class).findViewById(R.id.btnSupportRequest));
        SupportRequestActivity request = next(SupportRequestActivity.class);
        type(request.findViewById(R.id.supportComment), "It stopped working.");
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(request).clickMenuItem(R.id.menuSend);
        // The comment "It stopped working." has 19 characters, under the 50-character minimum, so
        // the request is not sent.
        assertTrue(dialogText(newDialog(before)).contains("Please provide additional comments. (50 character minimum)"));
    }

    // ------------------------------------------------------------------ helpers

    private void locationOn() {
        // Enables location in the shadow `LocationManager`, so location services report as on.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
    }

    private String pref(String key) {
        // Missing keys read as "", so callers cannot tell an absent key from an empty one.
        return PreferenceManager.getDefaultSharedPreferences(app).getString(key, "");
    }

    private Activity signInScreen() {
        // Leads from the company code to the sign-in screen. `awaitMetadata` comes first because
        // the sign-in button stays disabled until the metadata arrives.
        Activity welcome = enterCompanyCode();
        awaitMetadata(welcome);
        click(welcome.findViewById(R.id.btnSignIn));
        return next(SignInActivity.class);
    }

    /** Waits until the welcome screen has the company's metadata (it enables its buttons then). */
    private void awaitMetadata(Activity welcome) {
        await("the company's metadata", () -> welcome.findViewById(R.id.btnSignIn).isEnabled());
    }

    /** Signs in from a welcome screen that already knows the company. */
    private Activity signInFrom(Activity welcome, String user, String password) {
        // Waiting here too makes the helper usable right after a company switch or sign-out.
        awaitMetadata(welcome);
        click(welcome.findViewById(R.id.btnSignIn));
        return signInOn(next(SignInActivity.class), user, password);
    }

    /** Signs in on the sign-in screen; returns the menu that follows. */
    private Activity signInOn(Activity signIn, String user, String password) {
        type(signIn.findViewById(R.id.userName), user);
        type(signIn.findViewById(R.id.password), password);
        click(signIn.findViewById(R.id.signInButton));
        // A successful sign-in returns to the welcome screen, which then opens either the release
        // notes or the menu.
        return throughReleaseNotes(next(WelcomeScreenActivity.class));
    }

    /** From the signed-in welcome screen past the release notes to the menu. */
    private Activity throughReleaseNotes(Activity welcome) {
        Activity notes = next();
        // Anything other than the release notes is already the menu and is returned as it is.
        if (!(notes instanceof ReleaseNotesActivity)) {
            return notes;
        }
        click(notes.findViewById(R.id.btnDismissNotes));
        // The dismissed notes' result is handed back to the welcome screen, which then starts the
        // menu.
        returnResult(welcome, notes);
        return next();
    }

    /** Waits for a dialog other than the given one to show. */
    private Dialog newDialog(Dialog before) {
        // All three conditions must hold. If `before` is null, any dialog that is showing counts
        // as new.
        await("a new dialog", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String dialogText(Dialog dialog) {
        StringBuilder text = new StringBuilder();
        // Gathers the text of every view under the dialog's decor view, so a caller can match a
        // message wherever the layout puts it.
        collectText(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    private void assertRed(TextView field) {
        // The hint text colour, not the text colour, is what turns red on an empty required field.
        assertEquals(app.getColor(R.color.redHighlightColor), field.getCurrentHintTextColor());
    }

    /** All text of the files the email attaches. */
    private String attachedText(Intent email) throws IOException {
        StringBuilder text = new StringBuilder();
        // If the email carries no `EXTRA_STREAM` list, the loop throws `NullPointerException`.
        for (Uri file : email.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
            try (InputStream in = app.getContentResolver().openInputStream(file)) {
                // Each attachment is read whole and decoded as UTF-8. Try-with-resources closes
                // each stream.
                text.append(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return text.toString();
    }

    private static Button linkButton(ViewGroup links, String caption) {
        // Only direct children of the area are searched. Null is returned when no button has the
        // exact caption.
        for (int i = 0; i < links.getChildCount(); i++) {
            View child = links.getChildAt(i);
            if (child instanceof Button && ((Button) child).getText().toString().equals(caption)) {
                return (Button) child;
            }
        }
        return null;
    }

    /** Picks a city in the city thumb next to the screen's city field. */
    private void pickCity(Activity screen, String city) {
        click(screen.findViewById(R.id.cszThumb));
        // The thumb's search dialog is awaited by the list view it contains.
        Dialog thumb = awaitDialog(R.id.searchListView);
        type(thumb.findViewById(R.id.txtSearch), city);
        click(thumb.findViewById(R.id.searchIcon));
        ListView rows = thumb.findViewById(R.id.searchListView);
        // Search results load asynchronously, so the test waits for at least one row before
        // clicking the first one.
        await("the cities", () -> rows.getAdapter().getCount() > 0);
        shadowOf(rows).performItemClick(0);
        // Lets the item click fill in the screen's city, state and zip before the caller
        // continues.
        idle();
    }
}
