/*
 * Robolectric tests that drive the app's start screens through helpers inherited from AppTest. The
 * tests follow the PIN path to the carrier-driver welcome screen, submit a wrong password and
 * check the error dialog's text, and check how RowMetaData ranks service revisions.
 */
package com.tms.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.tms.android.carrierdrivers.CarrierDriverWelcome;
import com.tms.android.models.RowMetaData;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StartChainTest extends AppTest {

    @Test
    public void loadPinReachesCarrierDriverWelcome() {
        Activity disclosure = launch();
        click(next(CredentialChoiceActivity.class).findViewById(R.id.buttonPin));
        // Picking PIN must close the screen that was launched first, not leave it on the back
        // stack.
        assertTrue(disclosure.isFinishing());
        next(AskPINActivity.class);
        Dialog dialog = awaitDialog();
        type(dialog.findViewById(R.id.editPIN), "123456");
        click(dialog.findViewById(R.id.btnOk));
        Activity welcome = next(CarrierDriverWelcome.class);
        assertShown(welcome, R.id.btnCurrentMovement);
    }

    @Test
    public void wrongPasswordShowsInvalidLoginMessage() {
        Activity signIn = signInScreen();
        type(signIn.findViewById(R.id.userName), "office");
        type(signIn.findViewById(R.id.password), "wrong");
        // The dialog shown before the click is kept so the wait below can tell when a new dialog
        // has appeared.
        Dialog before = ShadowDialog.getLatestDialog();
        click(signIn.findViewById(R.id.signInButton));
        await("the error dialog", () -> ShadowDialog.getLatestDialog() != before);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialogText(dialog).contains(app.getString(R.string.error_invalid)));
    }

    @Test
    public void serviceNumberRanksRevisionTwelveAboveTwo() {
        RowMetaData meta = new RowMetaData();
        meta.setString("serviceVersion", "6");
        meta.setString("serviceRevision", "2");
        double two = meta.getServiceNumber();
        meta.setString("serviceRevision", "12");
        // With version 6, revision 12 must rank above revision 2 and stay below 7; a plain decimal
        // join such as 6.12 would rank below 6.2 and fail.
        assertTrue(meta.getServiceNumber() > two && meta.getServiceNumber() < 7);
    }

    private Activity signInScreen() {
        Activity welcome = enterCompanyCode();
        // The button is clicked only once it is visible.
        await("the sign-in button", () -> welcome.findViewById(R.id.btnSignIn).getVisibility() == View.VISIBLE);
        click(welcome.findViewById(R.id.btnSignIn));
        return next(SignInActivity.class);
    }

    private static String dialogText(Dialog dialog) {
        StringBuilder text = new StringBuilder();
        // The text is gathered from the window's whole view tree.
        collectText(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void assertShown(Activity screen, int... buttons) {
        for (int id : buttons) {
            // The resource entry name is the failure message, so a failure names the hidden
            // button.
            assertEquals(screen.getResources().getResourceEntryName(id), View.VISIBLE, screen.findViewById(id).getVisibility());
        }
    }
}
