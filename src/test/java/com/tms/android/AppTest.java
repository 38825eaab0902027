package com.tms.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.tms.android.general.ReleaseNotesActivity;
import com.tms.android.io.DBHelper;
import com.tms.android.io.DiskBasedCache;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.models.TableRow;
import com.tms.android.thumb.ThumbCacheManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubs.host.Host;
import stubs.host.ShadowGooglePlayServicesUtilLight;
import stubs.host.ShadowLocationServices;
import stubs.host.ShadowXml;
import stubs.server.StandInServer;

/**
 * Base of the job tests: starts the server stand-in, points the app's router setting at it, and
 * walks the app from its launcher the way a user does. Robolectric starts no activity by itself,
 * so {@link #next()} plays the host's part and creates the activity the app asked for.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = {ShadowXml.class, ShadowGooglePlayServicesUtilLight.class, ShadowLocationServices.class, stubs.host.ShadowPdfProcessor.class},
        instrumentedPackages = {"com.google.android.gms.common", "com.google.android.gms.location"})
public abstract class AppTest {

    protected static final String SCAC = "STANDIN";

    protected StandInServer server;
    protected Application app;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        freshSingletons();
        if (Boolean.getBoolean("logcat")) {
            ShadowLog.stream = System.out;
        }
        server = StandInServer.start(0);
        app = RuntimeEnvironment.getApplication();
        Host.startProviders(app);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ws_url", server.routerUrl()).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.CAMERA);
    }

    /**
     * Robolectric keeps the app's static singletons from one test to the next, where a phone
     * starts each run in a fresh process; these hold the previous test's application (its
     * settings and database), so they start afresh here.
     */
    private static void freshSingletons() throws ReflectiveOperationException {
        for (Class<?> type : new Class<?>[] {LocalBroadcastManager.class, DBHelper.class, DiskBasedCache.class, ImageLoader.class,
                Class.forName("com.google.android.material.snackbar.SnackbarManager")}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        ContextWrapper.CONTEXT = null;
        ThumbCacheManager.clearThumbCache();
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    @After
    public void stopServer() {
        settle();
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        server.stop();
    }

    /**
     * Lets the app's background tasks finish before the test ends, so that none of them calls back
     * into the next test.
     */
    protected void settle() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 5000;
        do {
            idle();
            if (tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty()) {
                idle();
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Starts the launcher activity, as the host does when the user taps the app's icon. */
    protected Activity launch() {
        return start(new Intent(app, ProminentDisclosureActivity.class));
    }

    protected Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.add(controller);
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the next activity the app starts and creates it. */
    protected Activity next() {
        Intent[] started = new Intent[1];
        await("an activity to start", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return start(started[0]);
    }

    /** Waits for the next activity the app starts, which must be of the given type. */
    protected <T extends Activity> T next(Class<T> type) {
        Activity activity = next();
        if (!type.isInstance(activity)) {
            fail("expected " + type.getSimpleName() + " but " + activity.getClass().getSimpleName() + " started");
        }
        return type.cast(activity);
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while background work (HTTP calls, tasks, coroutines) finishes. */
    protected void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected Dialog awaitDialog() {
        Dialog[] dialog = new Dialog[1];
        await("a dialog", () -> (dialog[0] = ShadowDialog.getLatestDialog()) != null && dialog[0].isShowing());
        return dialog[0];
    }

    /**
     * Waits for a new record's screen to load its defaults; it shows a progress dialog meanwhile,
     * and its fields are editable before, so what is typed earlier is overwritten.
     */
    protected void awaitDefaults() {
        Dialog loading = ShadowDialog.getLatestDialog();
        await("the new record's defaults", () -> loading instanceof ProgressDialog && !loading.isShowing());
    }

    /** Waits for the dialog that holds the given view, not one an earlier step left showing. */
    protected Dialog awaitDialog(int viewId) {
        Dialog[] dialog = new Dialog[1];
        await("a dialog", () -> {
            // a progress dialog may open over it while its rows load
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) {
                if (shown.get(i).isShowing() && shown.get(i).findViewById(viewId) != null) {
                    dialog[0] = shown.get(i);
                    return true;
                }
            }
            return false;
        });
        return dialog[0];
    }

    /** Clicks a view once the screen has given it its click listener and enabled it. */
    protected void click(View view) {
        assertNotNull(view);
        await("a click listener", () -> view.hasOnClickListeners() && view.isEnabled());
        view.performClick();
        idle();
    }

    protected void type(View view, String text) {
        ((EditText) view).setText(text);
    }

    /** From the launcher through the company code: ends on the welcome screen. */
    protected Activity enterCompanyCode() {
        launch();
        Activity choice = next(CredentialChoiceActivity.class);
        click(choice.findViewById(R.id.buttonUserNamePassword));
        next(AskSCACActivity.class);
        Dialog dialog = awaitDialog();
        type(dialog.findViewById(R.id.editSCAC), SCAC);
        click(dialog.findViewById(R.id.btnOk));
        return next(WelcomeScreenActivity.class);
    }

    /** Signs in with the given user from the welcome screen; returns the menu that follows. */
    protected Activity signIn(String user, String password) {
        Activity welcome = enterCompanyCode();
        await("the sign-in button", () -> welcome.findViewById(R.id.btnSignIn).getVisibility() == View.VISIBLE);
        click(welcome.findViewById(R.id.btnSignIn));
        Activity signIn = next(SignInActivity.class);
        type(signIn.findViewById(R.id.userName), user);
        type(signIn.findViewById(R.id.password), password);
        click(signIn.findViewById(R.id.signInButton));
        // signed in, the welcome screen opens again, shows the release notes and then the menu
        Activity screen = next();
        if (screen instanceof WelcomeScreenActivity) {
            Activity notes = next();
            if (!(notes instanceof ReleaseNotesActivity)) {
                return notes;
            }
            click(notes.findViewById(R.id.btnDismissNotes));
            returnResult(screen, notes);
            screen = next();
        }
        return screen;
    }

    /** Taps the logo of the welcome screen or a menu, picks the company and waits for its metadata. */
    protected void switchCompany(Activity screen, String id) {
        Dialog before = ShadowDialog.getLatestDialog();
        click(screen.findViewById(R.id.custLogo));
        await("the change-company dialog", () -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.company) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner company = dialog.findViewById(R.id.company);
        await("the companies", () -> company.getCount() > 1);
        for (int i = 0; i < company.getCount(); i++) {
            if (((TableRow) company.getItemAtPosition(i)).getString("id").equals(id)) {
                company.setSelection(i);
            }
        }
        clickButton(dialog, DialogInterface.BUTTON_POSITIVE);
        View progress = screen.findViewById(R.id.progressBar);
        await("the company's metadata", () -> progress.getVisibility() == View.GONE);
    }

    protected void clickButton(Dialog dialog, int which) {
        Button button = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(which);
        assertNotNull(button);
        button.performClick();
        idle();
    }

    /** Hands a finished activity's result to the activity that started it, as the host does. */
    protected void returnResult(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /** All text the screen shows, top to bottom, for assertions on what the user sees. */
    protected static String screenText(Activity activity) {
        StringBuilder text = new StringBuilder();
        collectText(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    protected static void collectText(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), text);
            }
        }
    }
}
