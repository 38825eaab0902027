package com.tms.android.ar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;
import com.tms.android.adapters.ViewPagerAdapter;
import com.tms.android.ar.report.ParamSalespersonCommission;
import com.tms.android.general.ContactListFragment;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.mcleod2015.R;
import com.tms.android.models.RowSalesperson;
import com.tms.android.models.TableRow;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.GeocodedEdit;

/**
 * Salesperson activity has the following fragments:
 * 1. General: shows salesperson info
 * 2. Contacts: shows the contact list (not in search mode)
 */
public class SalespersonActivity extends LmeUserActivity
{
    /**
     * Passed both to setContentView and to the contacts fragment, so the screen and its contact
     * list use the same functional area.
     */
    public final String functionalArea = "C";

    @BindView(R.id.view_pager)
    ViewPager mViewPager;

    /** View pager adapter reference */
    private ViewPagerAdapter mViewPagerAdapter;

    /** Activity intent */
    private Intent mIntent;

    /** Salesperson */
    private TableRow mSalesperson;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(com.tms.android.R.layout.activity_view_pager, Boolean.TRUE, functionalArea);
        // Must follow setContentView: the generated binding looks up view_pager in the window's
        // decor view and throws if it is not there yet.
        ButterKnife.bind(this);
        
        /*-------------------
          Get Received Data 
         -------------------*/
        mIntent = getIntent();
        // Requires the launching intent to carry extras with a serialized row under "data"; the
        // search-mode flag is only tested for presence, never for its value.
        Bundle extras = mIntent.getExtras();
        mSalesperson = (TableRow) extras.getSerializable("data");

        // Does the intent indicate we're coming from a search list?
        boolean bSearchMode = getIntent().hasExtra("searchMode");

        // Initialize UI components after bSearchMode is determined
        setupViewPager(mViewPager, bSearchMode);
        // The adapter must be set before this call, because the tabs take their titles from the
        // adapter's page titles.
        mTabLayout.setupWithViewPager(mViewPager);
        // This listener moves the pager itself, so page changes follow tab selection.
        setupTabChangeListener(mViewPager);
    }

    /**
     * General is always page 0; Contacts is added as page 1 only outside search mode, so search
     * mode shows a single tab.
     */
    private void setupViewPager(ViewPager viewPager, boolean bSearchMode)
    {
        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        mViewPagerAdapter.addFragment(new SalespersonGeneralFragment(),
                getString(com.tms.android.R.string.activity_general_general_title));

        if (bSearchMode == false)
        {
            // Create the fragment and set the functional area
            ContactListFragment fragment = new ContactListFragment();
            // The functional area is set before the fragment goes into the adapter.
            fragment.setFunctionalArea(functionalArea);

            mViewPagerAdapter.addFragment(fragment, getString(com.tms.android.R.string.activity_contacts_list_title));
        }

        viewPager.setAdapter(mViewPagerAdapter);
    }

    private void setupTabChangeListener(final ViewPager viewPager)
    {
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override public void onTabSelected(final TabLayout.Tab tab)
            {
                // A tab without text is ignored: the pager does not move and the floating button
                // keeps its last state.
                if (tab.getText() == null) return;
                viewPager.setCurrentItem(tab.getPosition());

                String name = tab.getText().toString();
                // The Contacts tab is recognised by its title text, so the title used in
                // setupViewPager and this lookup must stay the same string.
                final String contactsName = getString(com.tms.android.R.string.activity_contacts_list_title);

                if (name.equals(contactsName) && ContextWrapper.META.isAllowed(
                        "com.tms.client.loadmaster.crm.EntrySalespersonCRM", "gridContact:contactGrid:buttonAdd"))
                {
                    mFloatingActionButton.show();
                    // A new click listener replaces the old one on each selection. The cast holds
                    // only because the Contacts title belongs to the ContactListFragment page
                    // alone.
                    mFloatingActionButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override public void onClick(View v)
                        {
                            ((ContactListFragment) mViewPagerAdapter.getItem(tab.getPosition())).addContact();
                        }
                    });
                }
                else
                {
                    // Hidden on every other tab, General included, and when the add permission
                    // check fails.
                    mFloatingActionButton.hide();
                }
            }

            @Override public void onTabUnselected(TabLayout.Tab tab)
            {
            }

            @Override public void onTabReselected(TabLayout.Tab tab)
            {
            }
        });
    }

    /**
     * Inflate the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // We're only interested in adding the menu if we're fetching this through a detail view
        if (mIntent.hasExtra("searchMode") == false)
        {
            // Only the detail view gets a menu; returning false below keeps the menu from showing
            // in search mode.
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(com.tms.android.R.menu.salesperson, menu);

            // Hide the version 4 menu group on older services
            if(ContextWrapper.SERVICE_VERSION < 4)
                menu.setGroupVisible( com.tms.android.R.id.menuGroup_salesperson_4, false );
            
            // Don't show the salesperson report menu item if user isn't allowed
            for(int index = 0; index < menu.size(); index++)
            {
                // Every item is scanned, but only the commission report item is hidden, and only
                // when that screen is not allowed.
                if( ( menu.getItem( index ).getItemId() == com.tms.android.R.id.menu_salesperson_commission_report ) &&
                    ( ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.ar.ParamSalespersonCommission") == false ) )
                {
                    menu.getItem( index ).setVisible( false );
                }
            }
            
            return true;
        }

        return false;
    }


    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        /*-------------------------------------------------------------------
          We want to get the id of the salesperson so we can pass
          that through to the next report handler.
         ------------------------------------------------------------------*/
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Reads the row from the intent again rather than from mSalesperson; without a row no item
        // does anything.
        TableRow salespersonData = (TableRow) extras.getSerializable("data");
        
        /** Make sure that we have the salesperson data */
        if( salespersonData != null )
        {
            if( item.getItemId() == com.tms.android.R.id.menu_salesperson_commission_report )
            {
                Intent informationIntent= new Intent();
                informationIntent.setClass(getApplicationContext(), ParamSalespersonCommission.class);
                // Only the salesperson id goes to the report screen, under "id".
                informationIntent.putExtra("id", salespersonData.getString("id"));
                startActivity( informationIntent );
            }
        }
        // Every item is reported as handled, so none reaches the superclass.
        return true;
    }
    
    
    /** 
     * Saves TableRow Salesperson to a bundle that is restored to the
     * activity when the activity is returning to the foreground.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        if( this.mSalesperson != null )
        {
            // Stored under "salesperson", not the intent key "data".
            savedInstanceState.putSerializable("salesperson", this.mSalesperson);
        }
    }

    /** 
     * onRestoreInstanceState is called after onStart when the activity 
     * is returning to the foreground from the background.
     * 
     * Restores the TableRow Salesperson instance from the bundle.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        // onCreate has already loaded the field from the intent, so this restore applies only when
        // the intent had no row. The cast requires the saved object to be a RowSalesperson.
        if (this.mSalesperson == null && savedInstanceState.containsKey("salesperson"))
        {
            this.mSalesperson = (RowSalesperson) savedInstanceState.getSerializable("salesperson");
        }
    }

    //-----------------------
    // Salesperson's General Tab Fragment
    //-----------------------
    public static class SalespersonGeneralFragment extends Fragment
    {
        /** Unbinder */
        Unbinder unbinder;
        //-----------------------
        // Fields (Outlets)
        //-----------------------
        @BindView(com.tms.android.R.id.name)
        CustomEdit editName;

        @BindView(com.tms.android.R.id.commission)
        CustomEdit editCommission;

        /**
         * This id comes from the mcleod2015 R while the other fields use com.tms.android.R; the
         * binding class must use the same ids.
         */
        @BindView(R.id.address)
        GeocodedEdit editAddress;

        @BindView(com.tms.android.R.id.csz)
        GeocodedEdit editCsz;
        
        //-----------------------
        // Class Variables
        //-----------------------
        /** Activity intent */
        private Intent mFragmentIntent;
        /** Reference to Salesperson Activity */
        private Activity mParentActivity;
        /** Current salesperson for this activity */
        private RowSalesperson mRowSalesperson;
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View view = inflater.inflate(com.tms.android.R.layout.fragment_salesperson, container, false);
            // The unbinder is kept so onDestroyView can release the bound views.
            unbinder = ButterKnife.bind(this, view);

            //-----------------------
            // Get parent intent and data
            //-----------------------
            mFragmentIntent = getActivity().getIntent();

            //-----------------------
            // Business Object Deserialized
            //-----------------------
            mParentActivity = getActivity();
            
            // The fragment reads the row from the activity's intent directly, not from the
            // activity's restored field.
            mRowSalesperson = (RowSalesperson) mParentActivity.getIntent().getSerializableExtra("data");

            // Set up display depending on whether we're in search mode or detail mode
            if (mFragmentIntent.hasExtra("searchMode"))
            {
                // Search mode puts only the two geocoded fields into search mode and fills
                // nothing.
                editAddress.setSearchMode();
                editCsz.setSearchMode();
            }
            else
            {
                setupDisplay();
            }

            return view;
        }

        @Override
        public void onDestroyView()
        {
            super.onDestroyView();

            // Null when onCreateView never ran. Unbind may run only once, since a second call
            // throws, and afterwards the bound fields are null, so setFieldsEnabled and
            // setupDisplay must not run.
            if (unbinder != null)
            {
                unbinder.unbind();
            }
        }

        /**
         * Reset the display mode to edit or view
         * @param enabled true = edit
         */
        public void setFieldsEnabled(boolean enabled)
        {
            // Name
            editName.setEnabledMode(enabled);
            
            // Commission Percentage
            editCommission.setEnabledMode(enabled);

            // Address
            editAddress.setEnabledMode(enabled);

            // CSZ
            editCsz.setEnabledMode(enabled);
        }
        
        /**
         * Fills the fields with the salesperson's values in view mode
         */
        public void setupDisplay()
        {
            // Fields are disabled first, so the values appear read-only.
            setFieldsEnabled(false);

            // Name
            editName.setText(mRowSalesperson.getString("name"));
            
            // Commission Percentage
            editCommission.setText(mRowSalesperson.getString("percentage"));

            // Address
            editAddress.setText(mRowSalesperson.getString("address"));

            // CSZ
            editCsz.setText(mRowSalesperson.getCityStateZip());

            // Set objects for geocoding
            editAddress.setGeocodable(mRowSalesperson);
            // Both geocoded fields share the same row.
            editCsz.setGeocodable(mRowSalesperson);
        }
    }
}
