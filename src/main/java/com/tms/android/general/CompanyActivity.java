/*
 * Displays one company's details from the serialized RowCompany in the intent's company extra, and
 * wires the address, website and phone fields to map, browser and dialer actions. onCreate binds
 * the views and fills each field from the row's named values. The address tap uses stored
 * coordinates when they are present and otherwise starts the geocoding service. The LTL row is
 * hidden when the stored lmeVersion preference is below 11.
 */
package com.tms.android.general;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.mcleod2015.R;
import com.tms.android.models.GeocodedPosition;
import com.tms.android.models.RowCompany;

public class CompanyActivity extends LmeActivity {

    @BindView(com.tms.android.R.id.companyName) TextView tvCompanyName;
    @BindView(com.tms.android.R.id.companyAddress) TextView tvCompanyAddress;
    @BindView(com.tms.android.R.id.companyWebsite) TextView tvCompanyWebsite;
    @BindView(com.tms.android.R.id.companyPhone) TextView tvCompanyPhone;
    @BindView(com.tms.android.R.id.companyFax) TextView tvCompanyFax;
    @BindView(com.tms.android.R.id.companyType) TextView tvCompanyType;
    @BindView(com.tms.android.R.id.companyScac) TextView tvCompanyScac;
    @BindView(com.tms.android.R.id.companyIsLtl) TextView tvCompanyIsLTL;
    @BindView(R.id.mainLayout) RelativeLayout mRelativeLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.tms.android.R.layout.activity_company, false);
        ButterKnife.bind(this);

        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Get the intent that started this activity and get the serialized RowCompany object
        Intent i = getIntent();
        final RowCompany company = (RowCompany) i.getSerializableExtra("company");
        // Without a company the views keep their layout defaults and no click listeners are
        // attached.
        if (company == null) {
            return;
        }

        tvCompanyName.setText(company.getString("name"));

        // If formatting throws, the address text is left as laid out and only a log entry records
        // the failure.
        try {
            String address = DataFormatter.formatAddress(
                    company.getString("address1"),
                    company.getString("address2"),
                    company.getString("city"),
                    company.getString("state"),
                    company.getString("zip")
            );
            tvCompanyAddress.setText(address);
        } catch (Exception e) {
            Log.e(Util.getTag(getApplicationContext()),"Unable to get customer address.");
            tvCompanyAddress.setTextColor(Util.getTextColorSecondary(getApplicationContext()));
        }
        tvCompanyAddress.setTextColor(Util.getTextColorSecondary(getApplicationContext()));
        // With a latitude the map opens directly; without one, a toast announces the lookup and
        // callGeocodeService is started, and any exception it throws is shown as a toast instead
        // of ending the activity.
        tvCompanyAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launch map activity
                if (!Util.isEmptyString(company.getLatitude()))
                    GeocodedPosition.launchMap(CompanyActivity.this, company);
                else {
                Toast.makeText(getApplicationContext(), "Getting map position...", Toast.LENGTH_SHORT).show();
                try {
                    GeocodedPosition.callGeocodeService(CompanyActivity.this, company);
                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
                }

            }
        });

        tvCompanyWebsite.setTextColor(Util.getTextColorSecondary(getApplicationContext()));
        tvCompanyWebsite.setText(company.getString("website"));
        tvCompanyWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the displayed text at tap time; nothing happens when it is empty.
                if (!Util.isEmptyString(tvCompanyWebsite.getText().toString())) {
                    String url = tvCompanyWebsite.getText().toString();
                    if (Uri.parse(url).getScheme() == null)
                        url = "http://" + url;
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                }
            }
        });

        tvCompanyPhone.setTextColor(Util.getTextColorSecondary(getApplicationContext()));
        tvCompanyPhone.setText(company.getString("phone"));
        tvCompanyPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Util.isEmptyString(tvCompanyPhone.getText().toString())) {
                    // ACTION_DIAL only fills in the dialer with the number; the user still places
                    // the call.
                    Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tvCompanyPhone.getText().toString()));
                    startActivity(i);
                }
            }
        });

        tvCompanyFax.setText(company.getString("fax"));
        // The raw type code is shown as its description from RowCompany.getTypeDescription.
        tvCompanyType.setText(RowCompany.getTypeDescription(company.getString("type")));
        tvCompanyIsLTL.setText(company.getBoolean("isLtl") ? "Yes" : "No");
        tvCompanyScac.setText(company.getString("scac"));

        // A missing lmeVersion counts as 10, so the LTL row is hidden unless a version of 11 or
        // more is stored; the row is found by the text view's tag, which the layout must set.
        if (sharedPref.getInt("lmeVersion", 10) < 11) {
            LmeUtil.setRowHidden(mRelativeLayout, tvCompanyIsLTL.getTag().toString());
        }
    }
}
