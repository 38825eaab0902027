/*
 * Shows the EDI billing submenu with two buttons. onCreate sets the layout, binds the buttons and
 * attaches click listeners. Each listener fires an analytics event through a lazily created
 * FirebaseUtil and then starts either EdiBillingSearchActivity or EdiTransmitActivity.
 */
package com.tms.android.edi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.general.LmeActivity;
import com.tms.android.lib.FirebaseUtil;
import com.tms.android.views.SubMenuButton;

public class EdiBillingMenuActivity extends LmeActivity {
    @BindView(R.id.btnSearchBilling)
    SubMenuButton btnSearchBilling;
    @BindView(R.id.btnRetransmitBilling)
    SubMenuButton btnRetransmitBilling;
    public final String functionalArea = "E";
    private FirebaseUtil fireUtil;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edi_billing_menu, false, functionalArea);
        setTitle(R.string.edi_billing_menu_title);
        // Binding must come after setContentView, because ButterKnife looks up the buttons among
        // the window's views. In the reverse order the lookup throws.
        ButterKnife.bind(this);

        // Both listeners share this one Intent. The transmit_type and mode extras added by the
        // retransmit button therefore stay on it and are also delivered if the search screen is
        // opened afterwards.
        final Intent billingIntent = new Intent();
        btnSearchBilling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFirebaseUtil().fireEvent("EDIBillingSearchScreen");
                billingIntent.setClass(getApplicationContext(), EdiBillingSearchActivity.class);
                startActivity(billingIntent);
            }
        });
        btnSearchBilling.setIcon(R.attr.menuIconSearch);
        btnRetransmitBilling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFirebaseUtil().fireEvent("EDIBillingTransmitScreen");
                billingIntent.putExtra("transmit_type", "B");
                billingIntent.putExtra("mode", 3);
                billingIntent.setClass(getApplicationContext(), EdiTransmitActivity.class);
                startActivity(billingIntent);
            }
        });
        btnRetransmitBilling.setIcon(R.attr.menuIconSend);
    }

    /**
     * Creates the FirebaseUtil on first use and returns that same instance on every later click.
     */
    private FirebaseUtil getFirebaseUtil(){
        if (fireUtil == null) fireUtil = new FirebaseUtil(this);
        return fireUtil;
    }
}
