/*
 * Provides a base activity that wraps each screen's layout inside a shared shell with a toolbar,
 * tabs, a floating button, a progress bar and, for drivers, a navigation drawer. onCreate stores
 * the shell layout id and the window, and sets the status and navigation bar styling. A subclass
 * then calls setContentView, which inflates the shell, nests the screen layout in its content
 * frame, and then sets up the toolbar, colors, drawer and offline indicator in that order. The
 * status bar methods share mWindow and toggle the light-status-bar flag so the icons stay readable
 * against the chosen color. A static task polls sign-in state and returns to the welcome screen
 * once the user is signed out.
 */
package com.tms.android.general;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.tms.android.R;
import com.tms.android.WelcomeScreenActivity;
import com.tms.android.drivers.DriverNavigationDrawer;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.FirebaseUtil;
import com.tms.android.lib.Util;
import com.tms.android.models.RowMetaData;
import com.tms.android.models.RowUsers;
import com.tms.android.views.LmeNavigationDrawer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses must let onCreate run before calling setContentView, because mRootResourceId and
 * mWindow are assigned there and both are read during layout setup.
 */
public class LmeActivity extends AppCompatActivity {

    /**
     * Single-letter functional area codes passed to setContentView and
     * setAppBarColorForFunctionalArea, where each one picks an app bar color.
     */
    public static final String FUNCTIONALAREA_CUSTOMER = "C";
    public static final String FUNCTIONALAREA_DISPATCH = "D";
    public static final String FUNCTIONALAREA_EDI = "E";
    public static final String FUNCTIONALAREA_MASTERFILE = "M";
    public static final String FUNCTIONALAREA_MOBILECOMM = "O";
    public static final String FUNCTIONALAREA_RAPIDALERTVITALSIGNS = "R";
    public static final String FUNCTIONALAREA_UTILITIES = "U";

    private static Logger mLog = LoggerFactory.getLogger(LmeActivity.class);

    /**
     * Stays null unless a navigation drawer was created, which is what showNavigationDrawer
     * checks.
     */
    private ActionBarDrawerToggle mActionBarDrawerToggle;
    /**
     * Created lazily by getFirebaseUtil on the first drawer open or close event.
     */
    private FirebaseUtil mFirebaseUtil;
    protected FloatingActionButton mFloatingActionButton;
    /**
     * Set from the active network on each updateOfflineIndicator call. Unlike mIsOffline, it
     * reflects the real network even when no root view exists yet.
     */
    public boolean mIsConnected;
    public ProgressBar mProgressBar;
    /**
     * The shell layout inflated by setContentView. Its root must be a DrawerLayout and must hold
     * the toolbar, tabs, progress bar and activity_content frame, since those are cast or
     * dereferenced without null checks.
     */
    protected int mRootResourceId;
    protected ViewGroup mRootView;
    protected TabLayout mTabLayout;
    protected Toolbar mToolbar;
    /**
     * Cached in onCreate. Every status bar method dereferences it, so none of them can run before
     * onCreate.
     */
    private Window mWindow;
    boolean mIsOffline = false;
    /**
     * The offline snackbar currently tracked, or null when online.
     */
    private Snackbar offLineIndicator = null;
    private Snackbar pushNotificationBanner = null;
    private Snackbar anywhereTrackingNotification = null;

    /**
     * Overrides the platform method so that even a plain layout call gets the shared shell, with
     * no tabs and the utilities color.
     */
    @Deprecated
    @Override
    public void setContentView(int layoutResID) {

        // We call the actual function, passing the defaults for parameters not provided if the
        // setContent() function is called without parameters.

        setContentView(layoutResID, false, FUNCTIONALAREA_UTILITIES);

    }

    @Deprecated
    public void setContentView(int layoutResID, boolean useTabLayout) {
        setContentView(layoutResID, useTabLayout, FUNCTIONALAREA_UTILITIES);
    }

    /**
     * The steps run in this order because the color and drawer setup read mToolbar, mTabLayout and
     * mRootView, and the offline snackbar needs mRootView to attach to.
     */
    public void setContentView(int layoutResID, boolean useTabLayout, String functionalArea) {

        mRootView = (ViewGroup) getLayoutInflater().inflate(mRootResourceId, null);
        FrameLayout activityContainer = (FrameLayout) mRootView.findViewById(R.id.activity_content);
        getLayoutInflater().inflate(layoutResID, activityContainer, true);
        // The superclass installs the whole shell as the content view, with the screen layout
        // already nested inside it.
        super.setContentView(mRootView);

        // For functional areas that use a tab layout, we alter the layout XML by setting the scroll
        // flags on the base toolbar. Otherwise the tab layout is hidden.

        mTabLayout = (TabLayout) mRootView.findViewById(R.id.tabs);
        mToolbar = (Toolbar) mRootView.findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        if (useTabLayout) {
            // These flags make the toolbar slide away on scroll and come back on any upward
            // scroll, while the tabs stay pinned. The cast requires the toolbar to sit in an
            // AppBarLayout.
            AppBarLayout.LayoutParams mToolbarLayoutParams = (AppBarLayout.LayoutParams) mToolbar.getLayoutParams();
            mToolbarLayoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                    AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        } else {
            mTabLayout.setVisibility(View.GONE);
        }

        // Hide the floating action button and set the app bar color based on the functional area.

        mFloatingActionButton = (FloatingActionButton) mRootView.findViewById(R.id.fab);
        // The floating button is optional in the shell, so null is allowed here, unlike the
        // toolbar and tabs.
        if (mFloatingActionButton != null) {
            mFloatingActionButton.hide();
        }
        setAppBarColorForFunctionalArea(functionalArea);

        // Set up the navigation drawer.

        setNavigationDrawer();

        // Hide the common progress bar of the layout.

        mProgressBar = (ProgressBar) mRootView.findViewById(com.tms.android.mcleod2015.R.id.progressBar);
        mProgressBar.setVisibility(View.GONE);

        // Initialize the connection indicator

        updateOfflineIndicator();

    }

    /**
     * Only drivers get a drawer here. For other users navDrawer stays null, no toggle is built and
     * the toolbar shows no drawer indicator.
     */
    private void setNavigationDrawer() {

        DrawerLayout drawerLayout;

        // If the user has not yet provided valid login credentials, there is no need to create the
        // navigation drawer.

        drawerLayout = (DrawerLayout) mRootView;

        // With no current user the method returns early, so the root is cast but nothing is added
        // to it.
        if (RowUsers.getCurrentUser() == null) {
            mLog.debug("setNavigationDrawer: Skipping drawer creation due to unknown user type.");
            return;
        }

        RowUsers currentUser = RowUsers.getCurrentUser();
        LmeNavigationDrawer navDrawer = null;

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (currentUser.isDriver()) {
            navDrawer = (DriverNavigationDrawer) inflater.inflate(R.layout.drawer_driver, drawerLayout, false);
        }

        currentUser.isLMEUser();
        currentUser.isCarrier();

        if (navDrawer != null) {

            // Add the navigation drawer to the parent drawer layout.

            drawerLayout.addView(navDrawer, 0);
            navDrawer.setDrawerLayout(drawerLayout);
            // Adding at index 0 placed the drawer beneath the content in drawing order, so it is
            // raised here to draw above the content when opened.
            navDrawer.bringToFront();

            // The toggle ties the toolbar's drawer icon to the drawer and adds analytics events
            // for drivers on open and close.
            mActionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, mToolbar, R.string.openDrawer, R.string.closeDrawer) {

                @Override
                public void onDrawerOpened(View drawerView) {

                    // Hides the keyboard so it does not stay over the drawer when the drawer
                    // slides open from a focused field.
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);

                    super.onDrawerOpened(drawerView);

                    if (RowUsers.getCurrentUser() != null) {
                        RowUsers currentUser = RowUsers.getCurrentUser();
                        String analyticsEvent = null;
                        // Only drivers map to an event name. For other users the name stays null
                        // and no event is sent.
                        if (currentUser.isDriver ()) analyticsEvent = "DriverNavOpen";
                        if (!Util.isEmptyString(analyticsEvent)) {
                            getFirebaseUtil().fireEvent(analyticsEvent);
                        }
                    }

                }

                @Override
                public void onDrawerClosed(View view) {

                    super.onDrawerClosed(view);

                    if (RowUsers.getCurrentUser() != null) {
                        RowUsers currentUser = RowUsers.getCurrentUser();
                        String analyticsEvent = null;
                        if (currentUser.isDriver ()) analyticsEvent = "DriverNavClose";
                        if (!Util.isEmptyString(analyticsEvent)) {
                            getFirebaseUtil().fireEvent(analyticsEvent);
                        }
                    }

                }

            }; //END: mActionBarDrawerToggle = new ActionBarDrawerToggle()

            drawerLayout.addDrawerListener(mActionBarDrawerToggle);
            // syncState makes the toolbar icon match whether the drawer is open at this moment.
            mActionBarDrawerToggle.syncState();

        }

    }

    /**
     * Does nothing when no drawer was built, so it can be called for any user type.
     */
    public void showNavigationDrawer(boolean drawerEnabled) {
        if (mActionBarDrawerToggle != null) {
            mActionBarDrawerToggle.setDrawerIndicatorEnabled(drawerEnabled);
        }
    }

    private FirebaseUtil getFirebaseUtil() {
        if (mFirebaseUtil == null) {
            mFirebaseUtil = new FirebaseUtil(LmeActivity.this);
        }
        return mFirebaseUtil;
    }

    /**
     * Example: "R" picks appBarColorRapidAlertVitalSigns, while "Z" falls through to the utilities
     * color. The toolbar, tabs and window must already be set, so this is meant to run after
     * setContentView's view lookups.
     */
    public void setAppBarColorForFunctionalArea(String functionalArea) {
        mLog.debug(getLocalClassName() + ".setAppBarColorForFunctionalArea() called with: functionalArea = [" + functionalArea + "]");
        int mFunctionalAreaColor;

        switch (functionalArea) {

            case FUNCTIONALAREA_DISPATCH:
                mFunctionalAreaColor = getResources().getColor(R.color.appBarColorDispatch);
                break;

            case FUNCTIONALAREA_CUSTOMER:
                mFunctionalAreaColor = getResources().getColor(R.color.appBarColorCustomer);
                break;

            case FUNCTIONALAREA_MASTERFILE:
                mFunctionalAreaColor = getResources().getColor(R.color.appBarColorMasterFiles);
                break;

            case FUNCTIONALAREA_MOBILECOMM:
                mFunctionalAreaColor = getResources().getColor(R.color.appBarColorMobileComm);
                break;

            case FUNCTIONALAREA_RAPIDALERTVITALSIGNS:
                mFunctionalAreaColor = getResources().getColor(R.color.appBarColorRapidAlertVitalSigns);
                break;

            case FUNCTIONALAREA_EDI:
                mFunctionalAreaColor = getResources().getColor(R.color.appBarColorEDI);
                break;

            case FUNCTIONALAREA_UTILITIES:
            default:
                mFunctionalAreaColor = getResources().getColor(R.color.appBarColorUtilities);
                break;
        }

        // Set the app bar and tab layout background colors.

        mToolbar.setBackgroundColor(mFunctionalAreaColor);
        mTabLayout.setBackgroundColor(mFunctionalAreaColor);

        // The status bar is styled only on API 23 and up, where the light-status-bar flag exists.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            if (mToolbar.getVisibility() == View.GONE) {

                // Use a pale gray status bar when the toolbar is hidden.

                resetStatusBarColor();

            } else {

                // Clear the light status bar flag and match the status bar color to the toolbar.
                int flags = mWindow.getDecorView().getSystemUiVisibility();
                // Clearing the flag gives light icons on the coloured bar. Repeated calls on the
                // same window leave it cleared.
                mWindow.getDecorView().setSystemUiVisibility(flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                // The status bar takes the toolbar color so the two read as one band.
                mWindow.setStatusBarColor(mFunctionalAreaColor);
            }

        }

    }

    /**
     * Gives dark icons on a pale gray status bar and is used when the toolbar is hidden.
     */
    public void resetStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = mWindow.getDecorView().getSystemUiVisibility();
            // This only sets the flag when it is absent, so repeated calls keep
            // dark icons on the pale gray bar.
            boolean isLightStatusBar = ((flags & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) == View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            if (!isLightStatusBar) {
                // XOR sets the bit here because the check above proved it is clear.
                flags ^= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                mWindow.getDecorView().setSystemUiVisibility(flags);
            }
            mWindow.setStatusBarColor(getColor(R.color.statusBarPaleGray));
        }
    }

    /**
     * The reverse of resetStatusBarColor: it clears the light flag only when it is set, giving
     * light icons on a black bar.
     */
    public void setBrandedMenuStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = mWindow.getDecorView().getSystemUiVisibility();
            boolean isLightStatusBar = ((flags & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) == View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            if (isLightStatusBar) {
                flags ^= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                mWindow.getDecorView().setSystemUiVisibility(flags);
            }
            mWindow.setStatusBarColor(getColor(R.color.black));
        }
    }

    /**
     * Called from setContentView, onResume and the snackbar's Refresh action to recheck the
     * network and show or remove the indicator.
     */
    public void updateOfflineIndicator() {

        // First, determine the state of the connection.

        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as connected here.
        mIsConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();

        // Depending on the connection status. we will adjust the current offline indicator,
        // which can be null which will adjust accordingly.

        if (mIsConnected || mRootView == null) {

            // Close any offline indicator

            mIsOffline = false;
            if (offLineIndicator != null) {
                offLineIndicator.dismiss();
            }
            offLineIndicator = null;

        } else {

            // No connection: show an indefinite offline indicator with a refresh action.

            mIsOffline = true;
            // An indefinite length keeps the message on screen until connectivity is checked
            // again.
            offLineIndicator = Snackbar.make(mRootView, "Offline - check signal", Snackbar.LENGTH_INDEFINITE);
            // Tapping Refresh dismisses this snackbar and reruns the check, which puts up a new
            // snackbar if the device is still offline.
            offLineIndicator.setAction("Refresh", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateOfflineIndicator();
                }
            });
            offLineIndicator.show();

        }

    }

    /**
     * Calls made before setContentView are ignored. Each call replaces pushNotificationBanner with
     * a new snackbar.
     */
    public void showPushNotificationBanner(String notificationMessage) {

        // Only show the banner when the layout exists.

        if (mRootView != null) {

            // Put up a snack bar across the bottom of the screen. We keep the snack bar set
            // indefinitely so that it does not automatically disappear. Eight lines should allow
            // for most notification messages to be displayed.

            pushNotificationBanner = Snackbar.make(mRootView, notificationMessage, Snackbar.LENGTH_INDEFINITE);
            // Raising the line limit on the snackbar's own text view lets long messages wrap
            // instead of being cut short.
            TextView snackBarTextView = (TextView) pushNotificationBanner.getView().findViewById(R.id.snackbar_text);
            snackBarTextView.setMaxLines(8);
            pushNotificationBanner.setAction("Dismiss", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pushNotificationBanner.dismiss();
                }
            });
            pushNotificationBanner.show();

        }

    }

    /**
     * Can be called from any thread, because the dialog is posted to the UI thread. Only the yes
     * button has a listener, since null is passed for the no button.
     */
    public void showPushNotificationDialog(PendingIntent notificationIntent,
                                           String notificationTitle,
                                           String yesMessage,
                                           String noMessage,
                                           String notificationMessage) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                Util.showDialogYesNo(LmeActivity.this, notificationMessage, notificationTitle, yesMessage, noMessage,
                        (dialog, which) -> {
                    // Here, we just start the intent so that whatever handler is pushing the
                    // intent can determine where to go.
                    try {
                        // Sending the pending intent lets its creator decide which screen opens.
                        notificationIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        mLog.error("displayNotification: dialog: onClick: ", e);
                        // A cancelled intent is reported to the user along with the package that
                        // created it.
                        String errorMessage = "Unable to start activity for [" + notificationIntent.getCreatorPackage() + "] because it was canceled";
                        Util.showDialogError(LmeActivity.this, errorMessage);
                    }

                },
                        null);

            }

        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate so it is ready by the time a subclass calls setContentView.
        mRootResourceId = R.layout.activity_base;

        // Request a light status bar (dark status bar icons).

        mWindow = getWindow();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            View decorView = mWindow.getDecorView();
            // This replaces all system UI flags with only the light flag, which gives dark status
            // bar icons.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // Use black for the bottom navigation bar.

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for setNavigationBarColor and
            // setStatusBarColor to take effect.
            mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            mWindow.setNavigationBarColor(getResources().getColor(R.color.black));
        }

        super.onCreate(savedInstanceState);

     }

    @Override
    protected void onResume() {
        super.onResume();

        // Update the offline indicator to cover state changes since we were last active.

        updateOfflineIndicator();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // META is a static field, so it can be lost when the process is killed. Saving it in the
        // bundle lets onRestoreInstanceState bring it back.
        super.onSaveInstanceState(outState);
        if (ContextWrapper.META != null)
            outState.putSerializable("meta", ContextWrapper.META);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The saved copy is restored only when the static is empty, so a value still in memory
        // takes precedence.
        if (ContextWrapper.META == null && savedInstanceState.containsKey("meta")) {
            ContextWrapper.META = (RowMetaData) savedInstanceState.getSerializable("meta");
        }
    }

    /**
     * Compares against the version and revision stored in the default preferences. Example: with 5
     * and 2 stored, (5,1) gives true, (5,2) false, (4,9) true and (6,0) false. When nothing is
     * stored, both default to -1, so the result is false for any version of -1 or above.
     */
    public boolean isLmeVersionAfter(int lmeVersion, int lmeRevision) {
        int currentTmsVersion, currentTmsRevision;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(LmeActivity.this);
        currentTmsVersion = preferences.getInt("lmeVersion", -1);
        currentTmsRevision = preferences.getInt("lmeRevision", -1);
        return (currentTmsVersion > lmeVersion) || (currentTmsVersion == lmeVersion && currentTmsRevision > lmeRevision);
    }

    public void launchDriverUserGuide() {

        // Any failure, such as no app being able to view the link, is logged and shown in an error
        // dialog instead of propagating.
        try {

            // Launch the activity to show the driver guide.

            Uri uriHelpFile = Uri.parse(getString(R.string.driver_guide_url));
            Intent intent = new Intent(Intent.ACTION_VIEW, uriHelpFile);
            startActivity(intent);

        } catch (Exception e) {
            mLog.error("launchDriverUserGuide: unable to launch driver user guide", e);
            String message = "Unable to show user guide.\n\n" + //
                    "Error: " + ((e.getMessage() != null) ? e.getMessage() : e.toString());
            Util.showDialogError(LmeActivity.this, message);
        }

    }

    public FragmentPagerAdapter getPagerAdapter_2() {
        return null;
    }

    /**
     * Polls Util.isSignedIn every 250 ms on a background thread until it returns false, then opens
     * the welcome screen on the UI thread. If sign-in never clears, the loop never ends.
     */
    public static class WaitForLogoutTask extends AsyncTask<Void, Void, Void> {

        private Context mActivityOrContext;

        public WaitForLogoutTask(Context activityOrContext) {
            mActivityOrContext = activityOrContext;
        }
        @Override
        protected Void doInBackground(Void... params) {
            while (Util.isSignedIn(mActivityOrContext)) {
                try {
                    // An interrupt is ignored and polling continues.
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Return to the welcome screen once signed out.
            Intent intent = new Intent(mActivityOrContext, WelcomeScreenActivity.class);
            // Starting an activity from a context that is not an activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (!(mActivityOrContext instanceof Activity))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivityOrContext.startActivity(intent);
            // When the context is an activity it is finished, so Back does not return to it after
            // logout.
            if (mActivityOrContext instanceof Activity)
                ((Activity) mActivityOrContext).finish();
        }

    }

}
