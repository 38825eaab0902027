/*
 * Shows the customer home menu. It binds its views, hides the toolbar and the customer logo, then
 * gives each menu button a click listener that starts another screen, opens an email chooser or
 * logs the user out. Navigation uses explicit intents built on the application context, and the
 * order tracking and aged screens receive a "mode" extra of 3. Link buttons are loaded last, once
 * every view is bound. The only state kept between calls is a UI handler held in a static field.
 */
package com.tms.android.customers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.AboutUsActivity;
import com.tms.android.LinkButtonHelper;
import com.tms.android.R;
import com.tms.android.Utility;
import com.tms.android.ar.report.ParamAgedARActivity;
import com.tms.android.dsp.CustomerOrderActivity;
import com.tms.android.general.LmeActivity;

public class CustomerMenuActivity extends LmeActivity {

    @BindView(R.id.btnEntryOrder)
    Button btnEntryOrder;
    @BindView(R.id.btnTrackOrders)
    Button btnTrackOrder;
    @BindView(R.id.btnViewAged)
    Button btnViewAged;
    @BindView(R.id.btnGetQuotes)
    Button btnGetQuotes;
    @BindView(R.id.btnRateReq)
    Button btnRateReq;
    @BindView(R.id.btnSignIn)
    Button btnLogout;
    @BindView(R.id.btnContactUs)
    Button btnContactUs;
    @BindView(R.id.btnAbout)
    Button btnAbout;
    @BindView(R.id.custLogo)
    ImageView mCustLogo;
    @BindView(com.tms.android.mcleod2015.R.id.textLogo)
    TextView mTextLogo;

    /**
     * Static, so one Handler is shared by every instance of this screen; it is created by the
     * first onCreate that finds it null and reused after that.
     */
    private static Handler mUiHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_menu, false);

        // Must come after setContentView, because the lookups search the layout just inflated;
        // every listener below depends on these fields being set.
        ButterKnife.bind(this);

        // Hide the toolbar...
        mToolbar.setVisibility(View.GONE);

        if (mUiHandler == null) {
            mUiHandler = new Handler();
        }

        mCustLogo.setVisibility(View.GONE);

        // Setup onclick listeners...
        btnEntryOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the order screen with no extras; the tracking button below opens the same
                // screen and differs only by its mode extra of 3.
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), CustomerOrderActivity.class);
                startActivity(intent);
            }
        });
        
        btnTrackOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), CustomerOrderActivity.class);
                intent.putExtra("mode", 3);
                startActivity(intent);
            }
        });
        
        btnViewAged.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), ParamAgedARActivity.class);
                intent.putExtra("mode", 3);
                startActivity(intent);
            }
        });

        btnRateReq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), RateRequestActivity.class));
            }

        });

        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The logout call returns before the wait task is created and started, so the task
                // always runs after logout has been requested.
                Utility.logout(CustomerMenuActivity.this);

                new LmeActivity.WaitForLogoutTask(CustomerMenuActivity.this).execute();
            }
        });
        
        btnContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	String emailTo = getResources().getString(R.string.contact_us_email_to);
            	String subject = getResources().getString(R.string.contact_us_email_subject);
                // The address goes in the mailto URI itself and the subject in an extra;
                // ACTION_SENDTO with a mailto scheme limits matching apps to ones that handle that
                // scheme.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailTo, null));
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    // The chooser lets the user pick the mail app; if no activity can take the
                    // intent, the catch below shows a toast instead of letting the exception
                    // escape.
                    startActivity(Intent.createChooser(intent, "Send email..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(), "No email client installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });


        btnAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), AboutUsActivity.class));
            }
        });

        // Load the link buttons...
        new LinkButtonHelper(this).loadLinkButtons();
    }
}
