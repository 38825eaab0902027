/*
 * Screen for changing a password. Tapping the send menu item checks the three fields locally, then
 * posts them as a form to /users/changePassword on a background task. The activity and its inner
 * task share the progress dialog and the event helper created in onCreate, so the task can only
 * run once onCreate has set them. On success the screen logs a success event, shows a toast and
 * closes; on failure it logs an error event and shows the server's response body as a toast.
 */
package com.tms.android.general;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.FirebaseUtil;
import com.tms.android.lib.Util;
import com.tms.android.views.CustomEdit;

import java.util.HashMap;

public class ChangePasswordActivity extends LmeActivity {

    /**
     * Created in the task's onPreExecute and dismissed in its onPostExecute; the inner task
     * reaches it through the enclosing activity.
     */
    private ProgressDialog mProgressDialog;
    private FirebaseUtil fireUtil;

    @BindView(R.id.currentPassword) CustomEdit editCurrentPassword;
    @BindView(R.id.newPassword) CustomEdit editNewPassword;
    @BindView(R.id.verifyPassword) CustomEdit editVerifyPassword;
    @BindView(R.id.toolbar) Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // Binding must come after setContentView, because the generated binding looks the fields
        // up in the inflated view tree and fails if any required view is missing.
        ButterKnife.bind(this);

        fireUtil = new FirebaseUtil(this);

        setSupportActionBar(mToolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Only the send item of this menu is handled below; it is what starts the password change.
        inflater.inflate(R.menu.report_send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_report_send) {
            // Invalid input has already shown a toast inside areFieldsValid, so nothing is sent,
            // and the item still counts as handled.
            if (areFieldsValid()) {
                // Arguments go in a fixed order (current, new, verify), and doInBackground reads
                // them back by index.
                new ChangePasswordTask().execute(editCurrentPassword.getText().toString(),
                        editNewPassword.getText().toString(), editVerifyPassword.getText().toString());
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Method to validate fields before submitting.
     *
     * @return true if valid
     */
    private boolean areFieldsValid() {
        // The empty check runs first, so a partly blank form gets the 'all fields' message rather
        // than the mismatch message; e.g. new 'abc' with verify '' shows the first toast.
        boolean result = !(Util.isEmptyString(editCurrentPassword.getText().toString())
                || Util.isEmptyString(editNewPassword.getText().toString())
                || Util.isEmptyString(editVerifyPassword.getText().toString()));
        if (!result) {
            Toast.makeText(this, "All fields must be populated to change your password.", Toast.LENGTH_SHORT).show();
        } else if (!editNewPassword.getText().toString().equals(editVerifyPassword.getText().toString())) {
            result = false;
            Toast.makeText(this, "New passwords do not match.", Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    /**
     * Async task class to change password.
     *
     */
    private class ChangePasswordTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Set only on failure, to the server's body text, which onPostExecute shows as the error
         * toast.
         */
        private String mResponse;

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(ChangePasswordActivity.this, "", "Updating password...", true);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String current = params[0];
            String new1 = params[1];
            String new2 = params[2];
            HashMap<String, String> formData = new HashMap<>();
            formData.put("current", current);
            formData.put("password1", new1);
            formData.put("password2", new2);
            HttpRequest request = TmsHttpRequest.post(getApplicationContext(), "/users/changePassword", null, null).form(formData);
            // A response with an empty body fails even with a 2xx status, and any status of 400 or
            // above fails.
            if (request.isBodyEmpty() || request.code() >= 400) {
                mResponse = request.body();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // The dialog is dismissed before branching, so it closes on both outcomes.
            mProgressDialog.dismiss();
            if (aBoolean) {
                fireUtil.fireEvent("ProfileChangePasswordSuccess");
                Toast.makeText(ChangePasswordActivity.this, "Password successfully updated.", Toast.LENGTH_SHORT).show();
                // The screen closes only on success; after a failure the user stays with the
                // entered fields intact and can retry.
                finish();
            } else {
                fireUtil.fireEvent("ProfileChangePasswordError");
                Toast.makeText(ChangePasswordActivity.this, mResponse, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
