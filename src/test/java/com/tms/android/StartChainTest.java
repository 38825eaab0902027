package com.tms.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;

import com.tms.android.carrierdrivers.CarrierDriverWelcome;
import com.tms.android.carriers.CarrierMenuActivity;
import com.tms.android.customers.CustomerMenuActivity;
import com.tms.android.drivers.DriverMenuActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StartChainTest extends AppTest {

    @Test
    public void officeUserReachesMainMenu() {
        Activity menu = signIn("office", "office1");
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btnCustomers).getVisibility());
    }

    @Test
    public void customerUserReachesCustomerMenu() {
        Activity menu = signIn("customer", "customer1");
        assertTrue(menu instanceof CustomerMenuActivity);
        assertShown(menu, R.id.btnEntryOrder, R.id.btnTrackOrders, R.id.btnRateReq);
    }

    @Test
    public void carrierUserReachesCarrierMenu() {
        Activity menu = signIn("carrier", "carrier1");
        assertTrue(menu instanceof CarrierMenuActivity);
        assertShown(menu, R.id.btnOfferedLoads, R.id.btnAvailableLoads, R.id.btnMovements, R.id.btnSettlements);
    }

    @Test
    public void companyDriverReachesDriverMenu() {
        // the phone's location setting is on
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        Activity menu = signIn("driver", "driver1");
        assertTrue(menu instanceof DriverMenuActivity);
        await("the driver menu", () -> menu.findViewById(R.id.btnCurrentMovement).getVisibility() == View.VISIBLE);
        assertShown(menu, R.id.btnMyAssignments, R.id.btnEditProfile);
    }

    @Test
    public void loadPinReachesCarrierDriverWelcome() {
        launch();
        click(next(CredentialChoiceActivity.class).findViewById(R.id.buttonPin));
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
        Dialog before = ShadowDialog.getLatestDialog();
        click(signIn.findViewById(R.id.signInButton));
        await("the error dialog", () -> ShadowDialog.getLatestDialog() != before);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialogText(dialog).contains(app.getString(R.string.error_invalid)));
    }

    private Activity signInScreen() {
        Activity welcome = enterCompanyCode();
        await("the sign-in button", () -> welcome.findViewById(R.id.btnSignIn).getVisibility() == View.VISIBLE);
        click(welcome.findViewById(R.id.btnSignIn));
        return next(SignInActivity.class);
    }

    private static String dialogText(Dialog dialog) {
        StringBuilder text = new StringBuilder();
        collectText(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void assertShown(Activity screen, int... buttons) {
        for (int id : buttons) {
            assertEquals(screen.getResources().getResourceEntryName(id), View.VISIBLE, screen.findViewById(id).getVisibility());
        }
    }
}
