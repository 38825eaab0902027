/*
 * Shows one matched load movement as read-only fields: origin and destination stops, distances,
 * optional estimated pay and prorated revenue, first-order details and stop comments. onCreateView
 * binds the views, finds the stop widgets inside each panel, reads the prorated-revenue flag and
 * starts GetMetaDataTask. That task fetches /metadata in the background and derives the
 * estimated-pay flags from the driver's payee record. Back on the UI thread it may start
 * GetEstimatedPay and then calls setupDisplay to fill the views. The static flags are shared by
 * every instance and keep their last values between fragments. onDestroyView unbinds the views,
 * and the tasks check mPay for null so they stop touching views that are gone.
 */
package com.tms.android.drivers;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.general.CircularTextView;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.mcleod2015.R;
import com.tms.android.models.RowDispatchControl;
import com.tms.android.models.RowMetaData;
import com.tms.android.models.RowMovement;
import com.tms.android.models.RowOrders;
import com.tms.android.models.RowStop;
import com.tms.android.models.RowUsers;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.OneRingParser;
import com.tms.android.views.CustomCurrencyEdit;
import com.tms.android.views.YesNoToggle;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the details of a matched load movement.
 */
public class MatchedLoadDetailsFragment extends Fragment {

  /**
   * Bundle key under which newInstance stores the movement and setupDisplay reads it back.
   */
  public static final String ARG_MOVEMENT = "movement";
  /**
   * Static, so shared by every instance: mShowEstPay and mIsPayMethod are written by
   * GetMetaDataTask, mAllowProratedRevenue by onCreateView, and setupDisplay reads them to decide
   * which pay fields stay visible.
   */
  public static boolean mShowEstPay       = false;
  public static boolean mIsPayMethod      = false;
  public static boolean mAllowProratedRevenue = false;

    /**
     * Returned by ButterKnife.bind in onCreateView; unbinding it in onDestroyView sets every bound
     * view field back to null.
     */
    Unbinder unbinder;
    @BindView(com.tms.android.R.id.originPanel)
    LinearLayout mOriginPanel;
    @BindView(com.tms.android.R.id.destinationPanel)
    LinearLayout mDestinationPanel;
    @BindView(com.tms.android.R.id.orderIdLabel)
    TextView mOrderIdLabel;
    @BindView(R.id.orderId)
    TextView mOrderId;
    @BindView(com.tms.android.R.id.txtEstPay)
    TextView mTxtEstPay;
    @BindView(com.tms.android.R.id.pay)
    CustomCurrencyEdit mPay;
    @BindView(com.tms.android.R.id.txtProRev)
    TextView mTxtProRev;
    @BindView(com.tms.android.R.id.revenue)
    CustomCurrencyEdit mRevenue;
    @BindView(com.tms.android.R.id.loaded)
    TextView mLoaded;
    @BindView(com.tms.android.R.id.empty)
    TextView mEmpty;
    @BindView(R.id.trailerType)
    TextView mTrailerType;
    @BindView(R.id.weight)
    TextView mWeight;
    @BindView(com.tms.android.R.id.isApptReq)
    YesNoToggle mIsApptReq;
    @BindView(com.tms.android.R.id.isNotApptReq)
    YesNoToggle mIsNotApptReq;
    @BindView(R.id.commodity)
    TextView mCommodity;
    @BindView(R.id.comments)
    TextView mComments;

  public RowUsers        mRowUsers;
  private RowMovement    mRowMovement;
  private RowOrders      mRowOrdersFirst;

    /**
     * Stop widgets are looked up inside each panel rather than in the root view, because both
     * panels hold children with the same ids and a root search could not tell them apart.
     */
    CircularTextView originSequence;
    TextView originType;
    TextView originLocationName;
    TextView originCityState;
    TextView originDate;
    TextView originLoadUnload;
    CircularTextView destinationSequence;
    TextView destType;
    TextView destLocationName;
    TextView destCityState;
    TextView destDate;
    TextView destLoadUnload;

  /**
   * Raw response body from the estimated-pay request; stays null until a non-empty response with a
   * code below 300 arrives.
   */
  public String mEstimatePay;

  /**
   * Kept so onDestroyView can dismiss its progress dialog if the view goes away while the request
   * runs.
   */
  private GetEstimatedPay mEstimatedPayTask;

  /**
   * The movement travels in the arguments Bundle, so it must be serializable, and it is read back
   * only when setupDisplay runs.
   */
  public static MatchedLoadDetailsFragment newInstance(RowMovement rowMovement) {
    MatchedLoadDetailsFragment fragment = new MatchedLoadDetailsFragment();
    Bundle args = new Bundle();
    args.putSerializable(ARG_MOVEMENT, rowMovement);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = inflater.inflate(com.tms.android.R.layout.fragment_matched_load_details, container, false);

    // Binding must come first, because the panel lookups below use mOriginPanel and
    // mDestinationPanel, which are null until bound.
    unbinder = ButterKnife.bind(this, view);

    mRowUsers = RowUsers.getCurrentUser();

    originType         = (TextView) mOriginPanel.findViewById(com.tms.android.R.id.stopTypeDescr);
    originLocationName = (TextView) mOriginPanel.findViewById(com.tms.android.R.id.locationName);
    originCityState    = (TextView) mOriginPanel.findViewById(R.id.cityState);
    originDate         = (TextView) mOriginPanel.findViewById(com.tms.android.R.id.arrivalDateTimes);
    originLoadUnload   = (TextView) mOriginPanel.findViewById(com.tms.android.R.id.loadUnloadDescr);
    originSequence     = (CircularTextView) mOriginPanel.findViewById(com.tms.android.R.id.moveSequence);

    destType             = (TextView) mDestinationPanel.findViewById(com.tms.android.R.id.stopTypeDescr);
    destLocationName     = (TextView) mDestinationPanel.findViewById(com.tms.android.R.id.locationName);
    destCityState        = (TextView) mDestinationPanel.findViewById(R.id.cityState);
    destDate             = (TextView) mDestinationPanel.findViewById(com.tms.android.R.id.arrivalDateTimes);
    destLoadUnload       = (TextView) mDestinationPanel.findViewById(com.tms.android.R.id.loadUnloadDescr);
    destinationSequence  = (CircularTextView) mDestinationPanel.findViewById(com.tms.android.R.id.moveSequence);

    // Each toggle is registered as the other's companion, in both directions.
    mIsApptReq.addCompanionToggle(mIsNotApptReq);
    mIsNotApptReq.addCompanionToggle(mIsApptReq);

    // Parse Dispatch Control for 'Prorated Revenue' feature
    TableRow dispatchControl = RowDispatchControl.getInstance();
    // Recomputed on each view creation; a missing dispatch control row gives false, and false is
    // also passed as the default for the key.
    mAllowProratedRevenue = dispatchControl != null && dispatchControl.getBoolean("enable_prorated_revenue", false);

      // The metadata request uses getActivity(), so it is started only while the fragment is
      // attached.
      if (isAdded()) {
          new GetMetaDataTask().execute();
      }

    return view;
  }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
        // Dismisses a still-showing estimated-pay dialog so it does not outlive the fragment's
        // view.
        if (mEstimatedPayTask != null && mEstimatedPayTask.mProgressDialog != null && mEstimatedPayTask.mProgressDialog.isShowing()) {
            mEstimatedPayTask.mProgressDialog.dismiss();
        }
    }

    /**
     * Called when the async task that queries for metadata completes.
     */
    public void setupDisplay() {
        mRowMovement = (RowMovement) getArguments().getSerializable(ARG_MOVEMENT);
        // Without a movement, as when MatchedLoadActivity is opened without one, the fields keep
        // their layout values.
        if (mRowMovement == null) {
            return;
        }

        // Only the first order feeds the order fields; with a null or empty list mRowOrdersFirst
        // keeps its earlier value (null on the first run), and the order fields below are skipped.
        List<RowOrders> listOrders = mRowMovement.getOrders();

        if (listOrders != null && listOrders.size() > 0) {
            mRowOrdersFirst = listOrders.get(0);
        }

        // All fields are made non-editable before they are filled, since the screen only displays
        // the match.
        setFieldsEnabled(false);

        originType.setText(mRowMovement.getOriginStop().get("__typeDescr"));
        originSequence.setText(mRowMovement.getOriginStop().getString("movement_sequence"));
        // Opaque black outline in ARGB hex; the fill colour comes from
        // MatchedLoadActivity.getStopColor for this stop within the movement's stop list.
        originSequence.setStrokeColor("#FF000000");
        originSequence.setSolidColor(MatchedLoadActivity.getStopColor(mRowMovement.getStops(), mRowMovement.getOriginStop()));
        originLocationName.setText(mRowMovement.getOriginStop().get("location_name"));
        // For example, city_name Tulsa and state OK give Tulsa, OK.
        originCityState.setText(mRowMovement.getOriginStop().get("city_name") + ", " + mRowMovement.getOriginStop().get("state"));

        // With no late time, a single arrival time is shown; otherwise the range is shown as
        // "early - late". With no early time only the late time (if any) is shown.
        if (mRowMovement.getOriginStop().getSchedArriveEarly() == null) {
            originDate.setText(mRowMovement.getOriginStop().getSchedArriveLate() == null ? ""
                    : DataFormatter.DATETIME_MIL_OUT_BRIEF_FORMATTER.format(mRowMovement.getOriginStop().getSchedArriveLate()));
        }
        else if (mRowMovement.getOriginStop().getSchedArriveLate() != null) {
            originDate.setText(DataFormatter.DATETIME_MIL_OUT_BRIEF_FORMATTER.format(mRowMovement.getOriginStop().getSchedArriveEarly()) + " - " + DataFormatter.DATETIME_MIL_OUT_BRIEF_FORMATTER.format(mRowMovement.getOriginStop().getSchedArriveLate()));
        }
        else {
            originDate.setText(DataFormatter.DATETIME_MIL_OUT_BRIEF_FORMATTER.format(mRowMovement.getOriginStop().getSchedArriveEarly()));
        }

        // Display the load/unload data.
        originLoadUnload.setVisibility(View.VISIBLE);
        // Shown as the driver_load_unload code, a dash, then its description.
        originLoadUnload.setText(mRowMovement.getOriginStop().get("driver_load_unload") + " - " +
                mRowMovement.getOriginStop().get("__loadUnloadDescr"));

        // The destination panel is filled the same way as the origin, including the three-way date
        // rule.
        destType.setText(mRowMovement.getDestinationStop().get("__typeDescr"));
        destinationSequence.setText(mRowMovement.getDestinationStop().getString("movement_sequence"));

        destinationSequence.setStrokeColor("#FF000000");

        destinationSequence.setSolidColor(MatchedLoadActivity.getStopColor(mRowMovement.getStops(), mRowMovement.getDestinationStop()));

        destLocationName.setText(mRowMovement.getDestinationStop().get("location_name"));
        destCityState.setText(mRowMovement.getDestinationStop().get("city_name") + ", " + mRowMovement.getDestinationStop().get("state"));

        if (mRowMovement.getDestinationStop().getSchedArriveEarly() == null) {
            destDate.setText(mRowMovement.getDestinationStop().getSchedArriveLate() == null ? ""
                    : DataFormatter.DATETIME_MIL_OUT_BRIEF_FORMATTER.format(mRowMovement.getDestinationStop().getSchedArriveLate()));
        }
        else if (mRowMovement.getDestinationStop().getSchedArriveLate() != null) {
            destDate.setText(DataFormatter.DATETIME_MIL_OUT_BRIEF_FORMATTER.format(mRowMovement.getDestinationStop().getSchedArriveEarly()) + " - " + DataFormatter.DATETIME_MIL_OUT_BRIEF_FORMATTER.format(mRowMovement.getDestinationStop().getSchedArriveLate()));
        }
        else {
            destDate.setText(DataFormatter.DATETIME_MIL_OUT_BRIEF_FORMATTER.format(mRowMovement.getDestinationStop().getSchedArriveEarly()));
        }

        // Display the load/unload data.
        destLoadUnload.setVisibility(View.VISIBLE);
        destLoadUnload.setText(mRowMovement.getDestinationStop().get("driver_load_unload") + " - " +
                mRowMovement.getDestinationStop().get("__loadUnloadDescr"));

        // Loaded shows the movement's move_distance and empty shows __findNearDistance, both as
        // stored strings.
        mLoaded.setText(mRowMovement.getString("move_distance"));
        mEmpty.setText(mRowMovement.getString("__findNearDistance"));

        // mShowEstPay was set by GetMetaDataTask before this runs; when it is false, both the
        // label and the field are hidden, not just emptied.
        if (mShowEstPay) {
            mPay.setCurrency(mRowMovement.getCurrency("__estimatedPay"));
        }
        else {
            mTxtEstPay.setVisibility(View.GONE);
            mPay.setVisibility(View.GONE);
        }
        // The same show-or-hide rule applies to prorated revenue, driven by the flag read in
        // onCreateView.
        if ( mAllowProratedRevenue ) {
            mRevenue.setCurrency(mRowMovement.getCurrency("__proratedRevenue"));
        }
        else {
            mTxtProRev.setVisibility(View.GONE);
            mRevenue.setVisibility(View.GONE);
        }
        
        if ( null != mRowOrdersFirst ) {
            // The comparison ignores case, so a manifest id ab12 and an order id AB12 count as
            // equal and hide the order id row.
            if ( mRowMovement.getManifestOrOrderId().equalsIgnoreCase(mRowOrdersFirst.getString("id")) ) {
                // The Order ID matches the Manifest ID, so no need to display.
                mOrderIdLabel.setVisibility(View.GONE);
                mOrderId.setVisibility(View.GONE);
            }
            else {
                mOrderId.setText(mRowOrdersFirst.getString("id"));
            }

            mTrailerType.setText(mRowOrdersFirst.getString("__equipmentTypeDescr"));
            mWeight.setText(mRowOrdersFirst.getString("weight"));

            // Both toggles are set from the single appt_required flag with opposite values, so
            // exactly one reads checked.
            mIsApptReq.setChecked(mRowOrdersFirst.getBoolean("appt_required"));
            mIsNotApptReq.setChecked(!mRowOrdersFirst.getBoolean("appt_required"));

            mCommodity.setText(mRowOrdersFirst.getString("commodity"));
        }

        // Stop comments are filled even when there is no first order.
        mComments.setText(grabStopComments());
    }

  /**
   * Used to collect comments from the movement.
   */
  private String grabStopComments() {
    // Walks every stop in order; each stop's dispatch comment lines are joined with a blank line
    // between them and appended after a single space. Example: stop 1 with A and B and stop 2 with
    // C yield a space, A, a blank line, B, a space, then C. Stops whose list is null add nothing,
    // and no stops give an empty string.
    String stopComments = "";
    for (int i = 0; i < mRowMovement.getStops().size(); i++) {
      if ((mRowMovement.getStops() == null) || (mRowMovement.getStops().isEmpty())) {
        continue;
      }

      RowStop rowStop = mRowMovement.getStops().get(i);


      List<String> driverStopNoteComments = rowStop.getDriverStopNoteDispatchComments();
      if (driverStopNoteComments != null) {
        stopComments += " " + TextUtils.join("\n\n", driverStopNoteComments);
      }
    }
    return stopComments;
  }

  /**
   * Enables or disables certain UI Elements.
   *
   * @param enabled value that determines whether this element is enabled.
   */
  private void setFieldsEnabled(boolean enabled) {
    // Currency edits use their own setEnabledMode, while the plain text and toggle views use
    // setEnabled; setupDisplay calls this only with false.
    mPay.setEnabledMode(enabled);
    mRevenue.setEnabledMode(enabled);
    mLoaded.setEnabled(enabled);
    mEmpty.setEnabled(enabled);

    mOrderId.setEnabled(enabled);
    mTrailerType.setEnabled(enabled);
    mWeight.setEnabled(enabled);
    mIsApptReq.setEnabled(enabled);
    mIsNotApptReq.setEnabled(enabled);
    mCommodity.setEnabled(enabled);

    mComments.setEnabled(enabled);
  }

    /**
     * Inner, non-static class: it reads mRowMovement and mPay from the enclosing fragment and
     * writes mEstimatePay, which carries the result to onPostExecute and the UI.
     */
    class GetEstimatedPay extends AsyncTask<Void, Void, RowMovement> {

        private ProgressDialog mProgressDialog;
        private Context mContext;

        public GetEstimatedPay(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            // Indeterminate dialog with no title; it is dismissed in onPostExecute, or in
            // onDestroyView if the view is destroyed first.
            mProgressDialog = ProgressDialog.show(mContext, null, "Loading...", true);
        }

        @Override
        protected RowMovement doInBackground(Void... voidTempParam) {
            RowMovement returnRowMovement = null;

            try {
                // For example, movement id 123 gives /movements/123/estimatedPay, queried with the
                // current user's type master code as driverId.
                String resourcePath = "/movements/" + mRowMovement.getId() + "/estimatedPay";

                Map<String, Object> map = new HashMap<>();

                map.put("driverId", RowUsers.getCurrentUser().getTypeMasterCode());

                HttpRequest httpRequest;

                httpRequest = TmsHttpRequest.get(mContext, resourcePath, map);

                String responseString = httpRequest.body();

                int responseCode = httpRequest.code();

                // A body is kept only when it is non-empty and the code is below 300; a 204 with
                // no body or any error code leaves mEstimatePay as it was.
                if (!httpRequest.isBodyEmpty() && (responseCode < 300)) {
                    mEstimatePay = responseString;
                    Log.d(Util.getTag(), "GetEstimatedPay: mEstimatePay=[" + mEstimatePay + "]");
                }
            } catch (Exception ex) {
                // Any failure, including one from the request itself, is logged and ends the task
                // with null, leaving mEstimatePay unchanged.
                Log.e(Util.getTag(mContext), "Unable to parse results");
                return null;
            }

            // The result reaches the UI through mEstimatePay rather than this return value, which
            // stays null.
            return returnRowMovement;
        }

        @Override
        protected void onPostExecute(RowMovement httpRequestResult) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            // mPay is null after onDestroyView unbinds, so the text is set only while the view
            // exists; the response string is shown as received.
            if (mPay != null) {
                mPay.setText(mEstimatePay);
            }

            // If we have a valid estimated pay, update the RowMovement now
            if ( (null != mEstimatePay) && !mEstimatePay.isEmpty() ) {
                // Only a non-empty value that is not numerically zero is written back to
                // the movement as USD.
                BigDecimal bdPay = Util.formattedStringToDecimal(mEstimatePay);
                // compareTo is used rather than equals, so values such as 0.00 also count as zero
                // whatever their scale.
                if (bdPay.compareTo(BigDecimal.ZERO) != 0) {
                    mRowMovement.setCurrency("__estimatedPay", bdPay, "USD");
                }
            }
        }
    }

    /**
     * Performs the actual Tasks that check for the feature flags and metadata to set up the UI for the screen.
     */

    private class GetMetaDataTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Parsed metadata rows; only the first row is walked.
         */
        List<TableRow>    meta;
        private Handler   mUiHandler;


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {


            // Obtain the XML, convert it into a TableRow, and fetch a "pay_method", then return the result as a boolean
            try {
                // Fetches /metadata through the caching request helper with no parameters; a
                // response that does not start with an XML declaration is treated as no data.
                String responseString = TmsHttpRequest.getWithCaching(getActivity(),
                        mUiHandler,
                        "/metadata",
                        null);

                OneRingParser oneRingParser = new OneRingParser();

                if (responseString != null && responseString.startsWith("<?xml")) {
                    meta = (List<TableRow>) oneRingParser.parseDataSet(responseString, RowMetaData.class);

                    // The walk goes first row, currentUser, driver, payee, drsPayee, taking index
                    // 0 at each level; a missing child list throws NullPointerException and an
                    // empty one IndexOutOfBoundsException, and both are caught below and give
                    // false.
                    TableRow tableRowMetaData = meta.get(0);

                    Map<String, List<TableRow>> mapCurrentUser = tableRowMetaData.getChildRows();
                    List<TableRow> listCurrentUser = mapCurrentUser.get("currentUser");
                    TableRow tableRowCurrentUser = listCurrentUser.get(0);

                    Map<String, List<TableRow>> mapDriver = tableRowCurrentUser.getChildRows();
                    List<TableRow> listDriver = mapDriver.get("driver");
                    TableRow tableRowDriver = listDriver.get(0);

                    Map<String, List<TableRow>> mapPayee = tableRowDriver.getChildRows();
                    List<TableRow> listPayee = mapPayee.get("payee");
                    TableRow tableRowPayee = listPayee.get(0);

                    Map<String, List<TableRow>> mapDrsPayee = tableRowPayee.getChildRows();
                    List<TableRow> listDrsPayee = mapDrsPayee.get("drsPayee");
                    TableRow tableRowDrsPayee = listDrsPayee.get(0);

                    // pay_method H sets mIsPayMethod and suppresses estimated pay; any other code
                    // shows it when enable_estimated_pay is on. Example: flag on with H gives
                    // false, flag on with any other code gives true.
                    mIsPayMethod = tableRowDrsPayee.getString("pay_method").equals("H");
                    mShowEstPay  = RowDispatchControl.getInstance().getBoolean("enable_estimated_pay") && !mIsPayMethod;
                } else {
                    Log.e(Util.getTag(), "GetMetaDataTask: No XML returned!");
                    return false;
                }
            } catch (Exception ex) {
                // On failure the static flags keep whatever they held before, which is false on
                // first use.
                Log.e(Util.getTag(), "Unable to parse drs_payee from current user metadata", ex);
                return false;
            }


            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // mPay is null once the view has been unbound, so a task finishing after onDestroyView
            // does nothing.
            if (mPay == null) {
                return;
            }

            // The estimated-pay request runs only when the flag is on and the activity's static
            // mIsAdhocSearch is set; its progress dialog uses the fragment's context.
            if (mShowEstPay && MatchedLoadActivity.mIsAdhocSearch) {
              mEstimatedPayTask = new GetEstimatedPay(getContext());
              mEstimatedPayTask.execute();
            }

            // setupDisplay runs whether or not the metadata parse succeeded; the result value is
            // not checked.
            setupDisplay();

            Log.e(Util.getTag(), "GetMetaDataTask: XML returned!");
        }
    }

}
