/*
 * Shows vital signs in two swipeable tabs, a data list and a chart grid. The launching intent's
 * "type" extra chooses which data list is used. onCreate binds the pager, builds its adapter and
 * then attaches the tab strip.
 */
package com.tms.android.dsp.report;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.tms.android.adapters.ViewPagerAdapter;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.mcleod2015.R;

public class VitalSignsActivity extends LmeUserActivity {

    @BindView(R.id.view_pager)
    ViewPager mViewPager;

    private String mType;

    public final String functionalArea = "R";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.tms.android.R.layout.activity_view_pager, true, this.functionalArea);
        ButterKnife.bind(this);

        // The intent must carry a "type" extra; without it mType is null and the equals call in
        // setupViewPager throws.
        mType = getIntent().getStringExtra("type");

        setupViewPager(mViewPager);
        // Must follow setupViewPager, because the tab layout builds its tabs and titles from the
        // adapter already set on the pager.
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Only the exact value "broke" selects the brokerage data list; any other value gets the
        // standard one. Data is always the first tab and Charts the second.
        if (mType.equals("broke")) {
            adapter.addFragment(new BrokerageVitalSignsDataListActivity(), "Data");
        } else {
            adapter.addFragment(new VitalSignsDataListFragment(), "Data");
        }

        adapter.addFragment(new VitalSignsChartsGridFragment(), "Charts");
        viewPager.setAdapter(adapter);
    }
}
