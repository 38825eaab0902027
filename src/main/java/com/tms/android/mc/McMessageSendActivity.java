/*
 * Hosts the screen for writing a message as two ViewPager tabs: a general fragment first and a
 * form fragment second. When a form type is picked in the general fragment, onFormSelected passes
 * it on to the form fragment, which builds the input fields. The send menu item reads the text
 * from the form fragment and hands it to the general fragment's sendMessage. The progress bar is
 * held in a static field that other code can reach without a reference to the activity.
 */
package com.tms.android.mc;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.tms.android.R;
import com.tms.android.adapters.ViewPagerAdapter;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.models.TableRow;

public class McMessageSendActivity extends LmeUserActivity implements McMessageSendGeneralFragment.OnFormSelectedListener {
    public final String functionalArea = "O";
    /**
     * Static, so it is shared by all instances and refers to the progress bar of the most recently
     * created one (null once that one is destroyed).
     */
    static ProgressBar sProgressBar;
    /**
     * Both fragments are created in setupViewPager and kept so the callbacks can reach them; they
     * are null before onCreate.
     */
    private McMessageSendGeneralFragment mMcMessageSendGeneralFragment;
    private McMessageSendFormFragment mMcMessageSendFormFragment;
    /**
     * The three annotated fields are filled by ButterKnife.bind through
     * McMessageSendActivity_ViewBinding.
     */
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(com.tms.android.mcleod2015.R.id.view_pager)
    ViewPager mViewPager;
    @BindView(R.id.tabs)
    TabLayout mTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager, Boolean.TRUE, functionalArea);
        ButterKnife.bind(this);
        // Looked up after binding and hidden until some work shows it.
        sProgressBar = (ProgressBar) findViewById(com.tms.android.mcleod2015.R.id.progressBar);
        sProgressBar.setVisibility(View.GONE);
        setupViewPager(mViewPager);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    protected void onDestroy() {
        // The static field is cleared only while it still holds this instance's bar; if a newer
        // instance has replaced it, it is left as it is.
        if (sProgressBar == findViewById(com.tms.android.mcleod2015.R.id.progressBar)) {
            sProgressBar = null;
        }
        super.onDestroy();
    }

    private void setupViewPager(ViewPager viewPager) {
        // Fragments are added in tab order: general first, form details second.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        mMcMessageSendGeneralFragment = new McMessageSendGeneralFragment();
        adapter.addFragment(mMcMessageSendGeneralFragment, getString(R.string.activity_mc_message_general_title));
        mMcMessageSendFormFragment = new McMessageSendFormFragment();
        adapter.addFragment(mMcMessageSendFormFragment, getString(R.string.activity_mc_message_form_details));
        viewPager.setAdapter(adapter);
    }

    /**
     * Called by the general fragment through the OnFormSelectedListener interface this activity
     * implements.
     */
    @Override
    public void onFormSelected(TableRow formType) {
        // User selected a form type from the general fragment
        // Tell the form fragment to create a form of that type
        mMcMessageSendFormFragment.createForm(formType);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.mc_message_send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Other items do nothing here but still return true.
        if (item.getItemId() == R.id.menu_mc_message_send) {
            String messageText;
            messageText = mMcMessageSendFormFragment.getMessageText();
            mMcMessageSendGeneralFragment.sendMessage(messageText);
        }
        return true;
    }
}
