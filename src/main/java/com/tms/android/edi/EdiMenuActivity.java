package com.tms.android.edi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.general.LmeActivity;
import com.tms.android.views.SubMenuButton;

/**
 * Menu for EDI load tenders. Both buttons open EdiSearchActivity: search waits for a query, and
 * express lists the load tender exchange for the signed-in user.
 */
public class EdiMenuActivity extends LmeActivity {
    public final String functionalArea = "E";

    @BindView(R.id.btnEdiSearchTenders)
    SubMenuButton btnSearchTenders;
    @BindView(R.id.btnEdiExpressTenders)
    SubMenuButton btnExpressTenders;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edi_menu, false, functionalArea);
        setTitle(R.string.edi_menu_title);
        ButterKnife.bind(this);

        // EdiSearchActivity reads its extras without a null check, so "isExpressSearch" is always
        // passed.
        btnSearchTenders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), EdiSearchActivity.class);
                intent.putExtra("isExpressSearch", false);
                startActivity(intent);
            }
        });
        btnSearchTenders.setIcon(R.attr.menuIconSearch);

        btnExpressTenders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), EdiSearchActivity.class);
                intent.putExtra("isExpressSearch", true);
                startActivity(intent);
            }
        });
        btnExpressTenders.setIcon(R.attr.menuIconSend);
    }
}
