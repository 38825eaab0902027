/*
 * Shows the EDI status submenu with two buttons, one opening the status search screen and one
 * opening EdiTransmitActivity with status retransmission extras.
 */
package com.tms.android.edi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.general.LmeActivity;
import com.tms.android.views.SubMenuButton;

public class EdiStatusMenuActivity extends LmeActivity {
    /**
     * Passed to LmeActivity's setContentView together with the layout.
     */
    public final String functionalArea = "E";
    @BindView(R.id.btnSearchStatus) SubMenuButton btnSearchStatus;
    @BindView(R.id.btnRetransmitStatus) SubMenuButton btnRetransmitStatus;

     @Override
     public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);

         setContentView(R.layout.activity_edi_status_menu,false, functionalArea);
         // Binding must follow setContentView so that the button ids exist in the window.
         ButterKnife.bind(this);

         // Both listeners share this one Intent, so extras put on it by the retransmit button stay
         // on it for any later search launch.
         final Intent statusIntent = new Intent();

         btnSearchStatus.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 statusIntent.setClass(getApplicationContext(), EdiStatusSearchActivity.class);
                 startActivity(statusIntent);
             }
         });
         btnSearchStatus.setIcon(R.attr.menuIconSearch);

         btnRetransmitStatus.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 // Adds transmit_type "S" and the int mode 3 before the target class is switched
                 // to EdiTransmitActivity.
                 statusIntent.putExtra("transmit_type", "S");
                 statusIntent.putExtra("mode", 3);
                 statusIntent.setClass(getApplicationContext(), EdiTransmitActivity.class);
                 startActivity(statusIntent);
             }
         });
         btnRetransmitStatus.setIcon(R.attr.menuIconSend);
    }
}
