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
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.Util;

import java.util.HashMap;

/**
 * Lets the office user pick the filter of the mobile comm message list (type, unread only, days
 * back). The last choices are kept in the default shared preferences, and the filter goes back to
 * McMessageListActivity as the "result" map of query parameters for /mcmessages.
 */
public class McFilterMessageActivity extends LmeUserActivity {
    private final String functionalArea = "O";

    @BindView(R.id.mcFilterMessageType)
    Spinner msgType;
    @BindView(R.id.mcFilterUnreadOnly)
    CheckBox isUnread;
    @BindView(R.id.mcFilterDaysBack)
    EditText daysToShow;
    SharedPreferences filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mc_filter_message, false, functionalArea);
        ButterKnife.bind(this);
        filter = PreferenceManager.getDefaultSharedPreferences(this);
        // The spinner entries are both, inbound and outbound, in that order.
        String mt = filter.getString("mc_msgtype", McMessageUtil.MC_MESSAGE_BOTH);
        if (McMessageUtil.MC_MESSAGE_INCOMING.equals(mt))
            msgType.setSelection(1);
        else if (McMessageUtil.MC_MESSAGE_OUTGOING.equals(mt))
            msgType.setSelection(2);
        else
            msgType.setSelection(0);
        isUnread.setChecked("Y".equalsIgnoreCase(filter.getString("mc_unreadonly", "N")));
        String daysBack = filter.getString("mc_daysback", "");
        if (!Util.isEmptyString(daysBack) && Util.isNumeric(daysBack))
            daysToShow.setText(daysBack);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.report_send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_report_send) {
            returnParameters();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void returnParameters() {
        SharedPreferences.Editor editor = filter.edit();
        HashMap<String, String> params = new HashMap<>();

        // Position 1 is incoming and 2 outgoing; anything else asks for both.
        String messageType = (msgType.getSelectedItemPosition() == 1) ? McMessageUtil.MC_MESSAGE_INCOMING
                : ((msgType.getSelectedItemPosition() == 2) ? McMessageUtil.MC_MESSAGE_OUTGOING : McMessageUtil.MC_MESSAGE_BOTH);
        params.put("messageType", messageType);
        editor.putString("mc_msgtype", messageType);

        params.put("unreadOnly", isUnread.isChecked() ? "Y" : "N");
        editor.putString("mc_unreadonly", isUnread.isChecked() ? "Y" : "N");

        // A blank or non-numeric days field is left out, so the list is not limited by age.
        String daysBack = daysToShow.getText().toString().trim();
        if (!Util.isEmptyString(daysBack) && Util.isNumeric(daysBack)) {
            params.put("daysToShow", daysBack);
            editor.putString("mc_daysback", daysBack);
        } else {
            editor.remove("mc_daysback");
        }
        editor.apply();
        Log.d(Util.getTag(), "McFilterMessageActivity: filter " + params);

        Intent sendBackIntent = new Intent();
        sendBackIntent.putExtra("result", params);
        setResult(Activity.RESULT_OK, sendBackIntent);
        Util.hideSoftKeyboard(this);
        finish();
    }
}
