/*
 * Builds the carrier's main menu: once its views are bound, it gives each button a click handler
 * that opens a screen or runs an action, then hides the buttons that the user's screen permissions
 * do not allow. The permission metadata from ContextWrapper.getMeta is read twice. onCreate uses
 * it to decide which handlers to attach, and setButtonsVisible uses it to decide visibility. When
 * it is null, onCreate attaches every handler, but setButtonsVisible sends the user to the welcome
 * screen and finishes this activity. Creation ends by seeding default preferences, applying
 * branding and link buttons, and resending pending offline commands.
 */
package com.tms.android.carriers;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tms.android.AboutUsActivity;
import com.tms.android.BrandingHelper;
import com.tms.android.LinkButtonHelper;
import com.tms.android.OptionsMenuActivity;
import com.tms.android.R;
import com.tms.android.Utility;
import com.tms.android.WelcomeScreenActivity;
import com.tms.android.general.EditProfileActivity;
import com.tms.android.general.LmeActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.FirebaseUtil;
import com.tms.android.lib.Util;
import com.tms.android.models.RowMetaData;
import com.tms.android.services.AttemptResendBroadcastReceiver;

import java.lang.ref.WeakReference;

public class CarrierMenuActivity extends LmeActivity {

    @BindView(R.id.btnAvailableLoads)
    Button btnAvailableLoads;
    @BindView(R.id.btnMovements)
    Button btnMovements;
    @BindView(R.id.btnAvailableTractors)
    Button btnAvailableTractors;
    @BindView(R.id.btnOfferedLoads)
    Button btnOfferedLoads;
    @BindView(R.id.btnOfferedLoadsHistory)
    Button btnOfferedLoadsHistory;
    @BindView(R.id.btnManageCarrierDrivers)
    Button btnManageCarrierDrivers;
    @BindView(R.id.btnManagePreferredLanes)
    Button btnManagePreferredLanes;
    @BindView(R.id.btnManageEquipmentPreferences)
    Button btnManageEquipmentPreferences;
    @BindView(R.id.btnOSD)
    Button btnOSD;
    @BindView(R.id.btnSettlements)
    Button btnSettlements;
    @BindView(R.id.btnEditProfile)
    Button btnEditProfile;

    /**
     * Bound to the btn_sign_in view, yet the click handler attached in onCreate logs the user out.
     */
    @BindView(R.id.btn_sign_in)
    Button btnLogout;

    @BindView(R.id.btn_contact_us)
    Button btnContactUs;
    @BindView(R.id.btnOptions)
    Button btnOptions;
    @BindView(R.id.btn_about)
    Button btnAbout;
    @BindView(com.tms.android.mcleod2015.R.id.btnPrivacyPolicy)
    Button btnPrivacyPolicy;

    @BindView(R.id.custLogo)
    ImageView mCustLogo;
    @BindView(com.tms.android.mcleod2015.R.id.textLogo)
    TextView mTextLogo;
    /**
     * Created in onCreate. Several click handlers pass it a fixed event name just before or after
     * starting their screen.
     */
    private FirebaseUtil fireUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Build the layout views and create the content view.
        setContentView(R.layout.activity_carrier_menu, false);
        // Must run after setContentView so the annotated fields can find their views. Every
        // listener below depends on these fields being set.
        ButterKnife.bind(this);
        fireUtil = new FirebaseUtil(this);

        mToolbar.setVisibility(View.GONE);

        resetStatusBarColor();
        // May be null. In onCreate, null is treated as allow-all for the conditional buttons.
        // setButtonsVisible later treats null as having no session and leaves the screen.
        RowMetaData permissions = ContextWrapper.getMeta(this, true);

        /* Offered Loads button */
        btnOfferedLoads.setOnClickListener((View view) -> {
            Intent intent = new Intent(CarrierMenuActivity.this, OfferedLoadsListActivity.class);
            startActivity(intent);
        });

        /* Available Loads button */
        btnAvailableLoads.setOnClickListener((View view) -> {
            Intent intent = new Intent(CarrierMenuActivity.this, AvailableLoadsMenuActivity.class);
            startActivity(intent);
        });

        /* View Offered Loads History button */
        btnOfferedLoadsHistory.setOnClickListener((View view) -> {
            Intent intent = new Intent(CarrierMenuActivity.this, OfferedLoadsHistoryListActivity.class);
            startActivity(intent);
        });

        /* View My Loads button */
        btnMovements.setOnClickListener((View view) -> {
            Intent intent = new Intent(CarrierMenuActivity.this, MovementsListActivity.class);
            fireUtil.fireEvent("MyLoadsMenu");
            startActivity(intent);
        });

        /* View Settlements button */
        btnSettlements.setOnClickListener(view -> {
            fireUtil.fireEvent("SettlementsMenu");
            Intent intent = new Intent(CarrierMenuActivity.this, CarrierPayrollListActivity.class);
            startActivity(intent);
        });

        /* View OSD button */
        btnOSD.setOnClickListener((View view) -> {
            fireUtil.fireEvent("OSDMenu");
            Intent intent = new Intent(CarrierMenuActivity.this, CarrierOsdListActivity.class);
            startActivity(intent);
        });

        /* Manage preferred lanes button */
        if (permissions == null || permissions.canShowScreenWithItem("com.tms.client.loadmaster.brdsp.EntryCarrierPayee", "gridLanes")) {
            btnManagePreferredLanes.setOnClickListener((View view) -> {
                Intent intent = new Intent(CarrierMenuActivity.this, LanePrefsListActivity.class);
                startActivity(intent);
            });
        } else {
            btnManagePreferredLanes.setVisibility(View.GONE);
        }

        /* Manage Driver button */
        btnManageCarrierDrivers.setOnClickListener((View view) -> {
            Intent intent = new Intent(CarrierMenuActivity.this, CarrierDriverListActivity.class);
            startActivity(intent);
        });

        /* Available Trucks button */
        btnAvailableTractors.setOnClickListener((View view) -> {
            Intent intent = new Intent(CarrierMenuActivity.this, AvailableTractorsListActivity.class);
            startActivity(intent);
        });

        /* Manage Equipment Preferences button */
        if (permissions == null || permissions.canShowScreenWithItem("com.tms.client.loadmaster.brdsp.EntryCarrierPayee", "tPanelCarrierEquipment:equipmentGrid")) {
            SharedPreferences oPref = PreferenceManager.getDefaultSharedPreferences(this);
            // Missing keys read as 0, so a device that never stored a server version takes the
            // renaming branch below.
            int lmeVersion = oPref.getInt("lmeVersion", 0);
            int lmeRevision = oPref.getInt("lmeRevision", 0);

            // Worked cases: version 15, or version 16 with revision 1, renames the button to
            // Equipment. Version 16 with revision 2, or version 17, keeps the label from the
            // layout.
            if (lmeVersion < 16 || (lmeVersion == 16 && lmeRevision == 1)) {
                btnManageEquipmentPreferences.setText("Equipment");
            }

            btnManageEquipmentPreferences.setOnClickListener((View view) -> {
                Intent intent = new Intent(CarrierMenuActivity.this, EquipmentPrefsListActivity.class);
                startActivity(intent);
            });
        } else {
            btnManageEquipmentPreferences.setVisibility(View.GONE);
        }

        // Placed before setButtonsVisible, which may finish the activity, so the defaults are
        // written even when the user is sent back to the welcome screen.
        setPreferences();

        /* Profile button */
        if (permissions == null || permissions.canShowScreenWithItem("com.tms.client.loadmaster.general.EntryLMEUser", "toolbar:updateAction")) {
            btnEditProfile.setOnClickListener(view -> {
                fireUtil.fireEvent("ProfileMenu");
                Intent intent = new Intent(CarrierMenuActivity.this, EditProfileActivity.class);
                startActivity(intent);
            });
        } else {
            btnEditProfile.setVisibility(View.GONE);
        }

        /* Logout button */
        btnLogout.setOnClickListener((View view) -> {
            fireUtil.fireEvent("LogoutMenu");
            // Logout is requested first, and the wait task is then started with this activity.
            // Each click starts a new task.
            Utility.logout(CarrierMenuActivity.this);
            new WaitForLogoutTask(CarrierMenuActivity.this).execute();
        });

        btnContactUs.setOnClickListener(v -> {
            fireUtil.fireEvent("ContactUsMenu");
            BrandingHelper.sendContactUsEmail(CarrierMenuActivity.this);
        });

        btnOptions.setOnClickListener(v -> {
            fireUtil.fireEvent("TechnicalSupportMenu");
            Intent intent = new Intent(CarrierMenuActivity.this, OptionsMenuActivity.class);
            startActivity(intent);
        });

        btnAbout.setOnClickListener(v -> {
            Intent intent = new Intent(CarrierMenuActivity.this, AboutUsActivity.class);
            startActivity(intent);
        });

        btnPrivacyPolicy.setOnClickListener(view -> Util.viewPrivacyPolicy(this));

        // Must follow the handler setup because it can hide buttons. With no permission metadata
        // it also starts the welcome screen and finishes this activity. Even then, the steps below
        // still run, because it only returns from itself.
        setButtonsVisible();

        // Fills the bound text and image logo views, so it has to stay after ButterKnife.bind.
        BrandingHelper.performRuntimeBrandingMenu(this, mTextLogo, mCustLogo, R.id.mainFrame);

        // Populate the Link Buttons.
        new LinkButtonHelper(this).loadLinkButtons();

        // Resend any pending Offline web commands.
        AttemptResendBroadcastReceiver.startResendImmediately(new WeakReference<>(CarrierMenuActivity.this));

        // Any exception raised while reading the device id or setting the Crashlytics key is
        // logged and swallowed, so the menu still opens.
        try {
            FirebaseCrashlytics.getInstance().setCustomKey("deviceId", Util.getDeviceId(getApplicationContext()));
        } catch (Exception e) {
            Log.e(Util.getTag(), e.getMessage());
        }
    }

    /**
     * Writes a value only for keys that are absent, so values already stored are never
     * overwritten. apply() commits the whole batch asynchronously in one write. When every key is
     * already present, the batch is empty.
     */
    private void setPreferences() {
        // Set default values for preferences that are not stored yet
        SharedPreferences oPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor ed = oPref.edit();
        if (!oPref.contains("filter")) {
            ed.putString("filter", "Gray");
        }
        if (!oPref.contains("preview")) {
            ed.putBoolean("preview", true);
        }
        if (!oPref.contains("documentImagingTechChoice")) {
            ed.putString("documentImagingTechChoice", "A");
        }
        if (!oPref.contains("PdfChoiceKey")) {
            ed.putString("PdfChoiceKey", "I");
        }
        ed.apply();
    }

    /**
     * Does nothing beyond the base class, so button visibility is not recomputed when the user
     * returns to this menu.
     */
    protected void onResume() {
        super.onResume();
    }

    /**
     * Reads the permission metadata again and hides each button whose screen or item the user may
     * not show. Buttons are only ever hidden here, with two exceptions. The offered-loads history
     * button is made visible when its key exists. The About button's visibility is set both ways
     * by the branding check.
     */
    private void setButtonsVisible() {
        RowMetaData permissions = ContextWrapper.getMeta(this, true);

        // With no metadata, the user goes to the welcome screen and this menu closes. onCreate
        // still continues after this return.
        if (permissions == null) {
            startActivity(new Intent(this, WelcomeScreenActivity.class));
            this.finish();
            return;
        }

        if (!permissions.canShowScreen("com.tms.client.loadmaster.brdsp.EntryCarrierOffer")) {
            btnOfferedLoads.setVisibility(View.GONE);
        }

        // Only the key's presence counts, not its value. Without the key, the button keeps
        // whatever visibility the layout gives it.
        if(permissions.containsKey("hasCarrierOfferHistory")){
            btnOfferedLoadsHistory.setVisibility(View.VISIBLE);
        }

        if (!permissions.canShowScreen("com.tms.client.loadmaster.dsp.EntryMovement")) {
            btnMovements.setVisibility(View.GONE);
        }

        if (!permissions.canShowScreen("com.tms.client.loadmaster.drs.EntryDrsPayrollHist")) {
            btnSettlements.setVisibility(View.GONE);
        }

        if (!permissions.canShowScreen("com.tms.client.loadmaster.dsp.EntryOSD")) {
            btnOSD.setVisibility(View.GONE);
        }

        if (!permissions.canShowScreenWithItem("com.tms.client.loadmaster.brdsp.EntryCarrierPayee", "gridLanes")) {
            btnManagePreferredLanes.setVisibility(View.GONE);
        }

        if (!permissions.canShowScreen("com.tms.client.loadmaster.dsp.PanelAvailableTractorsDetail")) {
            btnAvailableTractors.setVisibility(View.GONE);
        }

        if (!permissions.canShowScreenWithItem("com.tms.client.loadmaster.brdsp.EntryCarrierPayee", "tPanelCarrierEquipment:equipmentGrid")) {
            btnManageEquipmentPreferences.setVisibility(View.GONE);
        }

        // allowed starts true and only the branding check can change it, so About is shown exactly
        // when the current company has runtime branding.
        boolean allowed = true;
        if (!permissions.canShowScreenWithItem("com.tms.client.loadmaster.general.EntryLMEUser", "Entire screen")) {
            btnEditProfile.setVisibility(View.GONE);
        }

        allowed = allowed & BrandingHelper.currentCompanyHasRuntimeBranding(permissions);
        if (!allowed) {
            btnAbout.setVisibility(View.GONE);
        } else {
            btnAbout.setVisibility(View.VISIBLE);
        }

        Log.i(Util.getTag(getApplicationContext()), "Service version: " + ContextWrapper.SERVICE_VERSION);

    }

}
