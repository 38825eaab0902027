/*
 * Screen that collects a tractor id and one or two driver ids and returns them to the activity
 * that started it. onCreate loads the layout, binds the toolbar and three edit fields through
 * ButterKnife, and installs the toolbar as the action bar. The send menu item calls setEquipment.
 * When the tractor and driver 1 fields are filled in, setEquipment puts all three values in a
 * result Intent with RESULT_OK and closes the screen. When either is empty, it shows a delayed
 * toast and the screen stays open.
 */
package com.tms.android.dsp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.general.LmeActivity;
import com.tms.android.lib.Util;
import com.tms.android.views.CustomThumbEdit;

public class SplitEquipmentSelectionActivity extends LmeActivity {
    public final String functionalArea = "D";
    @BindView(R.id.toolbar)         Toolbar      mToolbar;
    @BindView(com.tms.android.mcleod2015.R.id.tractorId)       CustomThumbEdit editTractorId;
    @BindView(R.id.driver1Id)       CustomThumbEdit editDriver1Id;
    @BindView(R.id.driver2Id)       CustomThumbEdit editDriver2Id;
    private Handler mUiHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_split_equipment_selection, false, "D");
        // Binding must follow setContentView, because the generated binder looks the views up in
        // the window's decor view and would not find them before the layout is set.
        ButterKnife.bind(this);
        // This runs after binding because mToolbar is still null until ButterKnife.bind has filled
        // it.
        setSupportActionBar(mToolbar);
    }

    public void setEquipment() {
        // Only the tractor and driver 1 are required; driver 2 may be blank and is still passed
        // back as it stands.
        if (Util.isEmptyString(editTractorId.getText().toString()) || Util.isEmptyString(editDriver1Id.getText().toString())) {
            showMessageToast("The Tractor and Driver 1 fields are required to continue.");
        } else {
            Intent intent = new Intent();
            intent.putExtra("tractorId", editTractorId.getText());
            intent.putExtra("driver1Id", editDriver1Id.getText());
            intent.putExtra("driver2Id", editDriver2Id.getText());

            // The result must be set before finish() so the caller receives RESULT_OK and these
            // extras.
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * The toast is posted 500 ms later through mUiHandler, a Handler made when the activity object
     * is constructed, so it shows on that thread's looper.
     */
    private void showMessageToast(final String message) {
        //delay this a little bit
        mUiHandler.postDelayed(() -> Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show(),
                500);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.report_send, menu);
        // Returning true lets the inflated send menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the send item triggers validation, and every item is reported as handled by
        // returning true.
        if (id == R.id.menu_report_send) {
            setEquipment();
        }

        return true;
    }
}
