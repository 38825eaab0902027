/*
 * Lets the driver choose message filter settings (message type, unread only and days to show) and
 * returns them to the calling activity as a result map. onCreate restores the last saved choices
 * from the default SharedPreferences into the bound widgets. Choosing the send menu item runs
 * returnParameters, which wipes the three saved keys, writes the new values, puts the matching
 * codes in the result intent and finishes. The preferences keep the spinner's display text, while
 * the result map holds codes.
 */
package com.tms.android.mc;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.drivers.LmeDriverActivity;
import com.tms.android.lib.Util;

import java.util.HashMap;
import java.util.Map;

public class DriverFilterMessageActivity extends LmeDriverActivity {

    @BindView(R.id.message_type)
    Spinner msgType;
    @BindView(R.id.isUnread)
    CheckBox isUnread;
    @BindView(R.id.daysToShow)
    EditText daysToShow;
    /**
     * Default shared preferences; the three dvrmc_ keys keep the filter between visits and are
     * rewritten by returnParameters and clearParameters.
     */
    SharedPreferences filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.driver_mc_filter, false, functionalArea);
        // Binding must follow setContentView so the layout's views exist when msgType, isUnread
        // and daysToShow are filled.
        ButterKnife.bind(this);
        filter = PreferenceManager.getDefaultSharedPreferences(this);
        // The saved type is the spinner's display text, matched ignoring case: "Inbound" selects
        // position 1, "Outbound" position 2, anything else position 0; with nothing saved the
        // spinner keeps its default selection.
        String mt = filter.getString("dvrmc_msgtype", "");
        if (!Util.isEmptyString(mt)) {
            if (mt.equalsIgnoreCase("Inbound"))
                msgType.setSelection(1);
            else if (mt.equalsIgnoreCase("Outbound"))
                msgType.setSelection(2);
            else
                msgType.setSelection(0);
        }
        // The default "N" leaves the box unchecked on first use; only a saved "Y" (any case)
        // checks it.
        String unr = filter.getString("dvrmc_unreadonly", "N");
        if (unr.equalsIgnoreCase("Y"))
            isUnread.setChecked(true);
        // A saved value is shown only if Util.isNumeric accepts it; otherwise the field keeps its
        // layout text.
        String dbstr = filter.getString("dvrmc_daysback", "");
        if (!Util.isEmptyString(dbstr) && Util.isNumeric(dbstr))
            daysToShow.setText(dbstr);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.report_send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The send item ends this screen with a result; any other item goes to the superclass.
        if (item.getItemId() == R.id.menu_report_send) {
            returnParameters();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Example: position 2, box checked and days field "7" put messageType MC_MESSAGE_OUTGOING,
     * unreadOnly "Y" and daysToShow "7" in the map, while the preferences get the spinner's item
     * text, "Y" and "7".
     */
    private void returnParameters() {
        // first remove any other saved params
        // and reinsert any that are needed...
        clearParameters();
        SharedPreferences.Editor edr = filter.edit();
        Map<String, String> params = new HashMap<>();
        try {
            // Position 0, or any position other than 1 and 2, maps to "B"; the preference stores
            // the visible label instead because onCreate restores by label.
            params.put("messageType", (msgType.getSelectedItemPosition() == 1) ? McMessageUtil.MC_MESSAGE_INCOMING : ((msgType.getSelectedItemPosition() == 2) ? McMessageUtil.MC_MESSAGE_OUTGOING : "B"));
            edr.putString("dvrmc_msgtype", msgType.getSelectedItem().toString());
        } catch (Exception e) {
            Log.e(Util.getTag(getApplicationContext()), "Unable to set message type parameter");
        }
        try {
            params.put("unreadOnly", (isUnread.isChecked()) ? "Y" : "N");
            edr.putString("dvrmc_unreadonly", (isUnread.isChecked()) ? "Y" : "N");
        } catch (Exception e) {
            Log.e(Util.getTag(getApplicationContext()), "Unable to set read only parameter");
        }
        // An empty days field adds no daysToShow entry, and since clearParameters already removed
        // dvrmc_daysback, the saved value is dropped as well.
        if (!Util.isEmptyString(daysToShow.getText().toString())) {
            try {
                params.put("daysToShow", daysToShow.getText().toString());
                edr.putString("dvrmc_daysback", daysToShow.getText().toString());
            } catch (Exception e) {
                Log.e(Util.getTag(getApplicationContext()), "Unable to set days back parameter");
            }
        }
        edr.apply();
        // present data back to the caller
        Intent sendBackIntent = new Intent();
        // The map travels as a Serializable extra under "result"; the cast selects the
        // Serializable overload of putExtra.
        sendBackIntent.putExtra("result", (HashMap) params);
        setResult(Activity.RESULT_OK, sendBackIntent);
        Util.hideSoftKeyboard(this);
        finish();
    }

    /**
     * Passed to setContentView in onCreate together with the layout.
     */
    private static final String functionalArea = "O";

    /**
     * Removes all three saved keys in its own editor and applies it before returnParameters opens
     * a second editor, so any key not rewritten there stays removed.
     */
    private void clearParameters() {
        SharedPreferences.Editor edr = filter.edit();
        edr.remove("dvrmc_msgtype");
        edr.remove("dvrmc_unreadonly");
        edr.remove("dvrmc_daysback");
        edr.apply();
    }

}
