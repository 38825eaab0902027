/*
 * Lets the user pick a new operational status for the movement passed in the "move" extra and
 * posts it to the server. The spinner starts at the index the movement reports for its status.
 * Save maps the selected position to a stored value, rejects an empty or unchanged value, and
 * otherwise runs UpdateOperationalStatusTask with the movement id and that value. On success the
 * task returns RESULT_OK with "result" true and finishes the activity. On failure it shows a toast
 * with the server's reply or a fixed message.
 */
package com.tms.android.dsp;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.Util;
import com.tms.android.models.RowMovement;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class OperationalStatusPickActivity extends Activity {

    @BindView(R.id.spinOperationalStatus)
    Spinner spinOperationalStatus;

    @BindView(R.id.save)
    Button saveButton;

    String mMovementID;
    String mOriginalOpStatus;
    RowMovement mMovement;

    /**
     * Posts the new operational status of a movement and closes the activity on success.
     */
    private static class UpdateOperationalStatusTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Used to build the request and, after it, to show the toast or set the result and finish.
         */
        private Activity mActivity;
        /**
         * Written in doInBackground and read in onPostExecute; it is the failure message, either
         * the response body or a fixed text.
         */
        private String mResultStr;

        UpdateOperationalStatusTask(final Activity activity) {
            super();
            mActivity = activity;
        }

        @Override
        protected Boolean doInBackground(final String... params) {
            try {
                final Map<String, String> attr = new HashMap<>();
                final String movementId = params[0];
                // Parameters arrive in the order movement id, then new status value.
                attr.put("operationalStatus", params[1]);
                final String uri = "/movements/" + movementId + "/updateOperationalStatus";
                final HttpRequest request = TmsHttpRequest.post(mActivity, uri, attr, null);
                final int code = request.code();

                // The body is read on every response; on failure it becomes the toast text unless
                // replaced below.
                mResultStr = request.body();
                Log.d(Util.getTag(), "code=" + code + ", message=" + request.message());
                Log.d(Util.getTag(), "body=" + mResultStr);
                // A 401 or 403 response replaces the server body with a sign-in hint.
                if (code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_FORBIDDEN) {
                    mResultStr = "Unauthorized action. Are you signed in?";
                }

                // Any status below 400 counts as success: 204 gives true, while 404 gives false
                // and shows the body.
                return (code < 400);

            } catch (HttpRequest.HttpRequestException hre) {
                Log.e(Util.getTag(), "Unable to update operational status", hre);
                // A transport failure reported by the HTTP library becomes a fixed message and a
                // false result.
                mResultStr = "Communications problem while updating operational status.";
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean saveSucceeded) {
            super.onPostExecute(saveSucceeded);
            if (!saveSucceeded) {
                Toast.makeText(mActivity, mResultStr, Toast.LENGTH_LONG).show();
            }

            if (saveSucceeded) {

                final Intent returnIntent = new Intent();
                // The caller receives RESULT_OK with "result" true and an empty "msg".
                returnIntent.putExtra("result", true);
                returnIntent.putExtra("msg", "");
                mActivity.setResult(Activity.RESULT_OK, returnIntent);
                mActivity.finish();
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operational_status_pick);
        ButterKnife.bind(this);

        final Intent intent = getIntent();
        // The id and the current status are kept for the unchanged-value check and for the
        // request.
        if (intent.hasExtra("move")) {
            mMovement = (RowMovement) intent.getSerializableExtra("move");
            mMovementID = mMovement.getId();
            // Defaults to an empty string, so any non-empty selection counts as a change.
            mOriginalOpStatus = mMovement.getString("operational_status", "");
        } else {
            Log.e(Util.getTag(),
                    "OperationalStatusPickActivity: Invoked without movement, cannot continue");
        }

        spinOperationalStatus.setSelection(mMovement.getOperationalStatusIndex(getResources()));

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final String operationalStatus;
                final Resources resources = getResources();

                // The spinner position indexes this array, which must list the stored values in
                // the spinner's order; position 2 picks the third stored value.
                operationalStatus =
                        resources.getStringArray(R.array.operational_status_db_values)
                                [spinOperationalStatus.getSelectedItemPosition()];

                // An empty value, or one equal to the current status, stops here before any
                // request is sent.
                if (operationalStatus == null || operationalStatus.isEmpty() ||
                        operationalStatus.equals(mOriginalOpStatus)) {
                    Util.showDialogError(OperationalStatusPickActivity.this,
                            "You must pick a new operational status value to proceed.");
                    return;
                }

                final UpdateOperationalStatusTask updateOperationalStatusTask =
                        new UpdateOperationalStatusTask(OperationalStatusPickActivity.this);
                // Arguments go in the order id, then status, to match params[0] and params[1].
                updateOperationalStatusTask.execute(mMovementID, operationalStatus);
            }
        });
    }

}
