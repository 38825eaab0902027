/*
 * Collects and sends a driver's confirmation for one stop in one of four modes, chosen by the
 * CONFIRMATION_TYPE argument: starting a delivery, completing a delivery, completing a pickup, or
 * reporting a service failure. onCreateView runs that mode's setup method, which reveals only the
 * sections the mode uses: accessorials, signature, OSD, payables, BOL fields, scanned pages, POD
 * pages and delay code. Dialogs and child activities report back through the listener methods,
 * which fill the views and the shared RowDriverStopReport. The send menu item validates the mode's
 * inputs, copies them into that report and hands it to LTLDispatchServices. Its answer arrives in
 * onDispatchServiceResult, which decides the next screen, and while a background task runs the
 * back key does nothing.
 */
package com.tms.android.ltldrivers;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;
import com.tms.android.R;
import com.tms.android.Utility;
import com.tms.android.drivers.LmeDriverActivity;
import com.tms.android.dsp.DelayCodeThumbListActivity_DPHE;
import com.tms.android.general.BarcodeScannerActivity;
import com.tms.android.imaging.SelectImageDialogFragment;
import com.tms.android.imaging.ThumbnailFilterableViewItem_DPHE;
import com.tms.android.imaging.ThumbnailGridViewAdapter_DPHE;
import com.tms.android.imaging.ThumbnailGridViewAdapter_POD;
import com.tms.android.imaging.ThumbnailViewItem;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ImageUtil_DPHE;
import com.tms.android.lib.Util;
import com.tms.android.ltldrivers.adapters.AccessorialAdapter;
import com.tms.android.models.RowDispatchControl;
import com.tms.android.models.RowDriverStopReport;
import com.tms.android.models.RowFreightGroup;
import com.tms.android.models.RowHandlingRequirement;
import com.tms.android.models.RowMovement;
import com.tms.android.models.RowOrders;
import com.tms.android.models.RowStop;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.OneRingParser;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.DividerItemDecoration;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.List;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

public class ConfirmationFragment extends Fragment implements
    CollectDialogFragment.CollectDialogListener, OSDDialogFragment.OSDDialogListener, SignatureDialogFragment.SignatureDialogListener,
    LTLDispatchServices.ResultListener, SelectImageDialogFragment.SelectImageDialogListener,
    SelectImageDialogFragment.SelectPodImageDialogListener, View.OnKeyListener, ThumbnailGridViewAdapter_DPHE.ListAdapterListener,
    ThumbnailGridViewAdapter_POD.ListAdapterListener {

  private static final String LOG_TAG = ConfirmationFragment.class.getSimpleName();

  /**
   * Confirmation modes, read from the CONFIRMATION_TYPE argument in onCreateView. Any value other
   * than the first four leaves every optional section hidden, and the send item then does nothing
   * beyond the driver report check.
   */
  public static final int START_DELIVERY = 0;
  public static final int COMPLETE_DELIVERY = 1;
  public static final int COMPLETE_PICKUP = 2;
  public static final int SERVICE_FAILURE = 3;
  public static final int UNKNOWN_TYPE = 4;
  public static final String CONFIRMATION_TYPE = "confirm_type";

  /**
   * Read only in the service-failure send and passed through to
   * LTLDispatchServices.createServiceFailure; it defaults to false when absent.
   */
  public static final String ARG_IS_GROUPED = "is_grouped";

  /**
   * Lets lint check that ints stored in mConfirmationType are one of the five mode constants;
   * SOURCE retention means nothing of it remains at run time.
   */
  @Retention(RetentionPolicy.SOURCE)
  @IntDef({START_DELIVERY, COMPLETE_DELIVERY, COMPLETE_PICKUP, SERVICE_FAILURE, UNKNOWN_TYPE})
  @interface ConfirmationType {
  }

  @BindView(R.id.coordinatorLayout) CoordinatorLayout mLayout;
  @BindView(R.id.tvSignatureHeader) TextView mSignatureHeader;
  @BindView(R.id.signatureLayout) RelativeLayout mSignatureLayout;
  @BindView(R.id.btnSignatureAction) ImageButton mSignatureAction;
  @BindView(R.id.signView) ImageView mSignLayout;
  @BindView(R.id.tvAccessorialHeader) TextView mAccessorialHeader;
  @BindView(R.id.accessorialList) RecyclerView mRecyclerViewAccessoricals;
  @BindView(R.id.tvOSDLabel) TextView mOSDLabel;
  @BindView(R.id.tvOSD) TextView mOSD;
  @BindView(R.id.tvOSDHeader) TextView mOSDHeader;
  @BindView(R.id.btnOSDThumb) ImageButton mOSDThumb;
  @BindView(R.id.tvPayablesHeader) TextView mPayablesHeader;
  @BindView(R.id.tvCODLabel) TextView mCODLabel;
  @BindView(R.id.tvCOD) TextView mCOD;
  @BindView(R.id.btnCODThumb) ImageButton mCODThumb;
  @BindView(R.id.tvCollectFreightLabel) TextView mCollectFreightLabel;
  @BindView(R.id.tvCollectFreight) TextView mCollectFreight;
  @BindView(R.id.btnCollectFreightThumb) ImageButton mCollectFreightThumb;
  @BindView(R.id.editZIP) CustomEdit mZIP;
  @BindView(R.id.editPieces) CustomEdit mPieces;
  @BindView(R.id.editWeight) CustomEdit mWeight;
  @BindView(R.id.editSpots) CustomEdit mSpots;
  @BindView(R.id.editProNumber) CustomEdit mProNumber;
  @BindView(R.id.tvProNumberLabel) TextView mProNumberLabel;
  @BindView(R.id.tvProNumber) TextView mBOLProNumber;
  @BindView(R.id.btnScanBarcode) ImageButton mScanBarcode;
  @BindView(R.id.bolLayout) GridLayout bolLayout;
  @BindView(R.id.tvScannedPages) TextView mScannedPagesHeader;
  @BindView(R.id.btnScannedPagesAction) ImageButton btnAddScannedPage;
  @BindView(R.id.scannedPagesList) RecyclerView mScannedPagesList;
  /**
   * Adapter for scanned BOL pages. It is created in every mode in onCreateView, so
   * cleanUpBOLImageFiles can always walk it.
   */
  private ThumbnailGridViewAdapter_DPHE mThumbnailGridViewAdapter;
  /**
   * POD page adapter, created only by enablePOD. It stays null in every mode except complete
   * delivery with a POD choice of D or B, which is why the send path checks it for null.
   */
  private ThumbnailGridViewAdapter_POD mPodThumbnailGridViewAdapter;
  @BindView(R.id.btnPODPagesAction) ImageButton btnAddPODPage;
  @BindView(R.id.tvDelayCodeLabel) TextView mDelayCodeLabel;
  @BindView(R.id.btnDelayCodeThumb) ImageButton mDelayCodeThumb;
  @BindView(R.id.tvDelayCode) TextView mDelayCode;
  @BindView(R.id.tvCommentsLabel) TextView mCommentsLabel;
  @BindView(R.id.tvComments) CustomEdit mComments;
  @BindView(R.id.tvName) TextView mName;
  @BindView(R.id.podLayout) RelativeLayout mPodLayout;
  @BindView(R.id.podPagesList) RecyclerView mPODPagesList;
  /**
   * Last signature drawing saved by the signature dialog; on send it is encoded to base64 into the
   * stop report.
   */
  private Bitmap mBitmap;

  private RowMovement mRowMovement;
  private RowStop mRowStop;
  private RowOrders mRowOrders;
  /**
   * Built in onCreateView and refreshed with the stop id and GPS on each menu action. It is filled
   * by validation and by dialogs, and replaced outright by the report the OSD dialog returns.
   */
  private RowDriverStopReport mStopReport;

  @ConfirmationType private int mConfirmationType = UNKNOWN_TYPE;
  /**
   * Titles handed over by the accessorial adapter callback, later joined into the signer list for
   * the signature dialog.
   */
  private List<String> mTitleList;
  private LmeDriverActivity mActivity;
  /**
   * Set when a mode shows the signature section; together with mHasSignature it decides whether
   * validateSignature blocks sending.
   */
  private boolean mNeedsSignature;
  private boolean mHasSignature;
  private View mRootView;
  private AccessorialAdapter mAccessorialAdapter;
  /**
   * True while a progress-dialog task runs; onBackButtonPressed ignores back while it is set.
   */
  private boolean mIsUninterruptible = false;
  /**
   * Dispatch-control setting. When true, the PRO number field is display-only and the barcode
   * button is hidden.
   */
  private boolean mOrderIdEqualsProNumber = false;
  private Context mContext;
  public ThumbnailViewItem mItembitmap;
  /**
   * Position of the thumbnail last opened for preview. StartTapToPreviewTask sets it and the image
   * dialog callbacks read it to know which item to remove or replace.
   */
  int mCurrentlyPreviewingPosition;
  /**
   * Chooses which thumbnail adapter the preview task reads; the two click callbacks set it just
   * before starting the task.
   */
  private boolean mIsPodImage = false;

  public ConfirmationFragment() {
  }

  /**
   * Fails at attach time when the host is not an LmeDriverActivity, since onCreateView casts to it
   * and reads GPS values from it.
   */
  @Override public void onAttach(Context context) {
    super.onAttach(context);
    if (!(getActivity() instanceof LmeDriverActivity)) {
      throw new ClassCastException(getActivity().toString() + "must extend LmeDriverActivity");
    }
  }

  /**
   * Restores movement, stop and order from saved state when present, otherwise from the arguments.
   * The movement falls back to Utility's current movement when neither source supplies one.
   */
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(TRUE);
    mContext = getActivity();
    Bundle data = savedInstanceState;
    if (savedInstanceState == null) {
      data = getArguments();
    }
    if (data != null) {
      mRowMovement = (RowMovement) data.getSerializable(ARG_MOVEMENT);
      mRowStop = (RowStop) data.getSerializable(ARG_STOP);
      mRowOrders = (RowOrders) data.getSerializable(ARG_ORDER);
    }
    if (mRowMovement == null) {
      mRowMovement = Utility.getCurrentMovement(getActivity());
    }
    // The dispatch control singleton may be absent. The PRO flag then stays false and the PRO
    // number stays editable.
    if (RowDispatchControl.getInstance() != null) {
      mOrderIdEqualsProNumber = RowDispatchControl.getInstance().getBoolean("order_nbr_as_pro_nbr");
    }
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // onCreate reads these back in place of the arguments when the screen is recreated.
    outState.putSerializable(ARG_MOVEMENT, mRowMovement);
    outState.putSerializable(ARG_STOP, mRowStop);
    outState.putSerializable(ARG_ORDER, mRowOrders);
  }

  /**
   * Makes the root view take key events so onKey can intercept back. Initial focus goes to pieces
   * when the PRO number comes from the order, otherwise to the PRO number.
   */
  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    view.setFocusableInTouchMode(true);
    view.setOnKeyListener(this);

    if (mOrderIdEqualsProNumber) {
      mProNumber.setDisplayMode();
      mScanBarcode.setVisibility(View.INVISIBLE);
      mPieces.requestFocus();
    } else {
      mProNumber.setEditMode();
      mScanBarcode.setVisibility(View.VISIBLE);
      mProNumber.requestFocus();
    }
  }

  /**
   * Handles back on key release only, and consumes it so the default back action does not also
   * run; other keys return false and pass through.
   */
  @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
    if (event.getAction() == KeyEvent.ACTION_UP) {
      switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
          onBackButtonPressed();
          return true;
      }
    }
    return false;
  }

  // Back navigation is ignored while a background task is running.
  public void onBackButtonPressed() {
    if (mIsUninterruptible) return;
    getActivity().onBackPressed();
  }

  /**
   * Binds views and wires the scanned-page and POD add buttons. It then creates the stop report
   * from the stop id ("new" when there is no stop) and the activity's current GPS fix, and runs
   * the setup for the mode. The mode comes only from the arguments, not from saved state.
   */
  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mRootView = inflater.inflate(R.layout.fragment_confirmation, container, false);
    ButterKnife.bind(this, mRootView);

    mScannedPagesList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
    mScanBarcode.setOnClickListener(view -> startActivityForResult(
        new Intent(getActivity(), BarcodeScannerActivity.class), SCAN_BARCODE_REQUEST));
    mThumbnailGridViewAdapter = new ThumbnailGridViewAdapter_DPHE(getActivity(), this);
    mScannedPagesList.setAdapter(mThumbnailGridViewAdapter);
    // Both add buttons open the same image dialog with target request code 300; the POD button
    // differs only by calling setPodImage(true) on it.
    btnAddScannedPage.setOnClickListener(v -> {
      SelectImageDialogFragment dialog = SelectImageDialogFragment.newInstance(false);
      dialog.setTargetFragment(this, 300);
      dialog.show(getFragmentManager(), "select_image");
    });

    btnAddPODPage.setOnClickListener(v -> {
      SelectImageDialogFragment dialog = SelectImageDialogFragment.newInstance(false);
      dialog.setPodImage(true);
      dialog.setTargetFragment(this, 300);
      dialog.show(getFragmentManager(), "select_image");
    });

    mActivity = (LmeDriverActivity) getActivity();
    mStopReport = new RowDriverStopReport(mRowStop != null ? mRowStop.getId() : "new",
        mActivity.getLatitude(), mActivity.getLongitude(), mActivity.getGPSAccuracy());
    int confirmationType = getArguments().getInt(CONFIRMATION_TYPE, UNKNOWN_TYPE);
    mConfirmationType = confirmationType;
    switch (confirmationType) {
      case START_DELIVERY:
        setupStartDelivery();
        break;
      case COMPLETE_DELIVERY:
        setupCompleteDelivery();
        break;
      case COMPLETE_PICKUP:
        setupCompletePickup();
        break;
      case SERVICE_FAILURE:
        setupServiceFailure();
        break;
      default:
        break;
    }

    return mRootView;
  }

  public static final String ARG_STARTING_DELIVERY = "starting_delivery";
  public static final String ARG_MOVEMENT = "movement";
  public static final String ARG_ORDER = "order";
  public static final String ARG_STOP = "stop";
  /**
   * Only SCAN_BARCODE_REQUEST is compared in onActivityResult.
   */
  public static final int SCAN_BARCODE_REQUEST = 100;
  public static final int POD_IMAGE_PREVIEW = 200;

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_confirmation_fragment, menu);
  }

  /**
   * Re-enables every item each time the menu is prepared, which turns the send item back on after
   * the send branch has disabled it.
   */
  @Override public void onPrepareOptionsMenu(Menu menu) {
    for (int ix = 0; ix < menu.size(); ix++) {
      menu.getItem(ix).setEnabled(true);
    }
  }

  /**
   * Refreshes the report's stop id and GPS fix before handling either item, so a send carries the
   * position at tap time.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    mStopReport.update(mRowStop != null ? mRowStop.getId() : "new",
        mActivity.getLatitude(), mActivity.getLongitude(), mActivity.getGPSAccuracy());
    int id = item.getItemId();
    if (id == R.id.action_cancel) {
      // Cancel returns to the bill of lading screen for the same stop and movement and finishes
      // this activity. The order extra is added only when there is a stop to look the order up
      // from.
      Intent intent = new Intent(getActivity(), BillOfLadingActivity.class);
      intent.putExtra(ARG_STOP, mRowStop);
      intent.putExtra(ARG_MOVEMENT, mRowMovement);
      if (mRowStop != null) {
        intent.putExtra(ARG_ORDER, mRowStop.getStopOrder(mRowMovement));
      }
      startActivity(intent);
      getActivity().finish();
      return true;

    } else if (id == R.id.action_send) {
      // Disabled against a double send. Each validation failure path turns it back on, while a
      // request that is dispatched leaves it off.
      item.setEnabled(false);

      // When showDriverReportAlert returns true for the report's validity result, the send stops
      // here and the item is enabled again.
      if (mActivity.showDriverReportAlert(mStopReport.isValid(mActivity))) {
        item.setEnabled(true);
        return TRUE;
      }

      switch (mConfirmationType) {
        case START_DELIVERY:
          mStopReport.clearRequirements();
          // Validation short-circuits, so the signature is checked only after every active
          // accessorial row passes.
          if (validateHandlingRequirements(mStopReport) && validateSignature()) {
            mStopReport.setSignature(mName.getText().toString());
            mStopReport.setSignatureImage(ImageUtil_DPHE.encodeTobase64(mBitmap));
            LTLDispatchServices.startDelivery(getActivity(), mStopReport, this);
          } else {
            item.setEnabled(true);
          }
          break;
        case COMPLETE_DELIVERY:
          if (validateSignature()) {
            mStopReport.setSignature(mName.getText().toString());
            mStopReport.setSignatureImage(ImageUtil_DPHE.encodeTobase64(mBitmap));
            // All POD thumbnails are packed by Utility.encodeImage into one byte array and sent as
            // a single image/tiff entry, base64 without line breaks. When encoding yields null,
            // the stop completes without POD images.
            if (mPodThumbnailGridViewAdapter != null && mPodThumbnailGridViewAdapter.getItemCount() > 0) {
              byte[] images = Utility.encodeImage(getActivity(), mPodThumbnailGridViewAdapter);
              if (images != null) {
                mStopReport.addPODImage("image/tiff",
                    Base64.encodeToString(images, Base64.NO_WRAP));
              }
            }
            LTLDispatchServices.completeStop(getActivity(), mStopReport, this, null);
          } else {
            item.setEnabled(true);
          }
          break;
        case COMPLETE_PICKUP:
          // Requirements are rebuilt from the rows on every send attempt, so a retry after
          // a failed validation does not keep the earlier attempt's entries.
          mStopReport.clearRequirements();
          if (validateHandlingRequirements(mStopReport) && validateSignature()) {
            mStopReport.setSignature(mName.getText().toString());
            mStopReport.setSignatureImage(ImageUtil_DPHE.encodeTobase64(mBitmap));
            // The PRO number is checked last, so errors surface in the order requirements, then
            // signature, then PRO.
            if (validateProNumber()) {
              // The BOL needs the order id from mRowOrders. Without an order the send is refused
              // with an error dialog and nothing is sent.
              if (mRowOrders != null) {
                mStopReport.setBOL(mRowOrders.getString("id"), mWeight.getText().toString(),
                    mPieces.getText().toString(), mSpots.getText().toString(),
                    mZIP.getText().toString(), mProNumber.getText().toString());
                if (mThumbnailGridViewAdapter.getItemCount() > 0) {
                  byte[] images = Utility.encodeImage(getActivity(), mThumbnailGridViewAdapter);
                  if (images != null) {
                    mStopReport.addBOLImage("image/tiff",
                        Base64.encodeToString(images, Base64.NO_WRAP));
                  }
                }
                // Completion runs in CompletePickupTask, which shows a progress dialog and blocks
                // back while the report is sent.
                new CompletePickupTask().execute();
              } else {
                item.setEnabled(true);
                Util.showDialogError(getActivity(), "Unable to complete pickup due to data integrity issues. \n\nPlease back up and try again, or call support with this error.");
              }
            } else {
              item.setEnabled(true);
            }
          } else {
            item.setEnabled(true);
          }
          break;
        case SERVICE_FAILURE:
          if (validateServiceFailure()) {
            mStopReport.setFailure(mDelayCode.getText().toString(), mComments.getText().toString());
            // A failed delivery is changed to stop type RF. A failed pickup is reset to status A,
            // operational status N and no actual arrival. Each change is made both on mRowStop and
            // on the stop with the same id in mRowMovement, so the two objects agree.
            if (mRowStop.isDelivery()) {
              mRowStop.setString("stop_type", "RF");
              mRowMovement.getStopById(mRowStop.getId()).setString("stop_type", "RF");
            } else if (mRowStop.isPickup()) {
              mRowStop.setString("status", "A");
              mRowStop.setString("operational_status", "N");
              mRowStop.setString("actual_arrival", null);
              mRowMovement.getStopById(mRowStop.getId()).setString("status", "A");
              mRowMovement.getStopById(mRowStop.getId()).setString("operational_status", "N");
              mRowMovement.getStopById(mRowStop.getId()).setString("actual_arrival", null); // Remove the actual arrival date.
            }
            Log.d(LOG_TAG, mStopReport.getUpdateXml());
            LTLDispatchServices.createServiceFailure(getActivity(), mStopReport, this,
                getArguments().getBoolean(ARG_IS_GROUPED, false));
          } else {
            item.setEnabled(true);
          }
          break;
        default:
          break;
      }

      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Deletes captured BOL images before the view goes away, while the adapter still holds their
   * paths.
   */
  @Override public void onDestroyView() {
    cleanUpBOLImageFiles();
    super.onDestroyView();
  }

  /**
   * Walks every scanned thumbnail and deletes only items flagged as captured; images picked from
   * existing files are left on disk. A missing file, or one that cannot be deleted, is logged as
   * an error rather than thrown.
   */
  private void cleanUpBOLImageFiles() {
    Log.d(Util.getTag(), "cleanUpBOLImageFiles() called");
    for (int ix = 0; ix < mThumbnailGridViewAdapter.getItemCount(); ix++) {
      ThumbnailViewItem item = mThumbnailGridViewAdapter.getItem(ix);
      if (!item.getIsSelectedNotCapturedImage()) {
        // Delete the captured file and let the media scanner know it is gone.
        File fileToDelete = new File(item.getPath());
        Log.d(Util.getTag(), "cleanUpBOLImageFiles: about to delete ["+fileToDelete.getAbsolutePath()+"]...");
        boolean wasDeleted = fileToDelete.exists() ? fileToDelete.delete() : false;
        if (wasDeleted) {
          Log.d(Util.getTag(), "cleanUpBOLImageFiles: successfully deleted ["+fileToDelete.getAbsolutePath()+"]");
          // Tells the media scanner about the deleted path so media listings drop the file.
          getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fileToDelete)));
        } else {
          Log.e(Util.getTag(), "cleanUpBOLImageFiles: UNABLE to delete ["+fileToDelete.getAbsolutePath()+"]");
        }
      } else {
        Log.d(Util.getTag(), "cleanUpBOLImageFiles: file ["+item.getPath()+"] was selected, not captured, so won't be deleted.");
      }
    }
  }

  /**
   * On success it picks the next screen. A service failure that leaves no open stop in its group
   * returns to the refreshed assignment list. Any other non-start mode opens the grouped stops
   * detail for the movement, and a started delivery returns to the bill of lading screen.
   * CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target rather than stacking a new
   * one. On failure the service message shows in a dialog whose OK only closes it.
   */
  @Override public void onDispatchServiceResult(boolean result, String message) {
    Log.d(LOG_TAG, "onDispatchServiceResult(): result: ["+result+"]; message: ["+message+"]");
    if (result) {
      if (mConfirmationType == SERVICE_FAILURE && isLastOpenStopInGroup()) {
        Util.hideSoftKeyboard(getActivity());
        Utility.returnToAssignmentListWithRefresh(getActivity());
      } else if (mConfirmationType != START_DELIVERY) {
        Util.hideSoftKeyboard(getActivity());
        Intent intent = new Intent(getActivity(), GroupedStopsDetailActivity.class);
        intent.putExtra(ARG_MOVEMENT, mRowMovement);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
      } else {
        Intent intent = new Intent(getActivity(), BillOfLadingActivity.class);
        intent.putExtra(ARG_MOVEMENT, mRowMovement);
        intent.putExtra(ARG_STOP, mRowStop);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
      }
    } else {
      final AlertDialog dialog = new AlertDialog.Builder(
          getActivity(), R.style.McLeod_Dialogs)
          .setTitle("Error")
          .setMessage(message)
          .setPositiveButton("OK", (dialog1, which) -> {
          }).create();
      dialog.show();
    }
  }

  /**
   * A stop counts as open when it is a delivery or pickup, has not failed, and can still arrive or
   * depart. Example: in a group with one failed stop, one that can neither arrive nor depart, and
   * a delivery that can still arrive, the delivery makes the result false. A group of one counts
   * as last without checking that stop.
   */
  private boolean isLastOpenStopInGroup() {
    // Get all stops in the group
    List<RowStop> stops = mRowMovement.getStopsInSameGroupAs(mRowStop);
    if (stops.size() == 1) {
      // Only stop in group
      return true;
    }

    // Check whether any stop in the group is still open
    for (int ix = 0; ix < stops.size(); ix++) {
      RowStop stop = stops.get(ix);
      if ((stop.isDelivery() || stop.isPickup()) &&
          !stop.hasFailed() &&
          (stop.canDepart() || stop.canArrive())) {
        // This stop is still open
        return false;
      }
    }
    // No open stops remain in the group
    return true;
  }

  /**
   * Blocks only when the mode asked for a signature and neither a name nor a drawing was saved.
   * Modes that never call enableSignature always pass.
   */
  private boolean validateSignature() {
    if (!mHasSignature && mNeedsSignature) {													// Is a signature required and captured?
      Snackbar.make(mLayout, "A signature is required.", Snackbar.LENGTH_LONG).show();		// No; show an error.
      return FALSE;
    } else {
      return TRUE;
    }
  }

  /**
   * Checks the delay code, then the comment, then the signature name, and reports only the first
   * empty one. A service failure needs a typed name, but neither mHasSignature nor a drawing.
   */
  private boolean validateServiceFailure() {
    if (Util.isEmptyString(mDelayCode.getText().toString())) {
      Snackbar.make(mLayout, "A delay code is required.", Snackbar.LENGTH_LONG).show();
      return FALSE;
    } else if (Util.isEmptyString(mComments.getText().toString())) {
      Snackbar.make(mLayout, "A comment is required.", Snackbar.LENGTH_LONG).show();
      return FALSE;
    } else if (Util.isEmptyString(mName.getText().toString())) {
      Snackbar.make(mLayout, "A signature name is required.", Snackbar.LENGTH_LONG).show();
      return FALSE;
    }
    return TRUE;
  }

  /**
   * Considers each accessorial row whose switch is on and whose requirement reports
   * isCalledFromAPI. For such a row it checks every extra value field the requirement demands,
   * then adds the requirement under its unique id with those values. The first empty required
   * value shows a snackbar with that field's title and returns false, and rows processed before it
   * stay added to the report. Rows switched off or not flagged add nothing, and an empty adapter
   * passes.
   */
  private boolean validateHandlingRequirements(RowDriverStopReport stopReport) {
    Hashtable<String, String> fields = new Hashtable<>();
    if (mAccessorialAdapter != null && mAccessorialAdapter.getItemCount() > 0) {
      for (int ix = 0; ix < mAccessorialAdapter.getItemCount(); ix++) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so a row
        // scrolled out of view is bound to a holder of its own, from the switch state the adapter
        // keeps; its extra values come from the row, not from what was typed.
        RecyclerView.ViewHolder shown = mRecyclerViewAccessoricals.findViewHolderForAdapterPosition(ix);
        if (shown == null) {
          shown = mAccessorialAdapter.createViewHolder(mRecyclerViewAccessoricals, 0);
          mAccessorialAdapter.bindViewHolder((AccessorialAdapter.ViewHolder) shown, ix);
        }
        if (shown instanceof AccessorialAdapter.ViewHolder) {
          AccessorialAdapter.ViewHolder holder = (AccessorialAdapter.ViewHolder) shown;
          RowHandlingRequirement requirement = mAccessorialAdapter.getItemAt(ix);
          if (holder != null && holder.mIsActive.isChecked() && requirement.isCalledFromAPI()) {
            if (requirement.isExtraRequired()) {
              if (requirement.isTextRequired()) {
                if (Util.isEmptyString(holder.mTextEdit.getText().toString())) {
                  Snackbar.make(mLayout, requirement.getTextTitle() + " requires a value.",
                      Snackbar.LENGTH_LONG).show();
                  return FALSE;
                } else {
                  // Each value type has its own key. Example: a requirement needing text and an
                  // integer adds both textValue and integerValue in one call.
                  fields.put("textValue", holder.mTextEdit.getText().toString());
                }
              }
              if (requirement.isIntRequired()) {
                if (Util.isEmptyString(holder.mIntEdit.getText().toString())) {
                  Snackbar.make(mLayout, requirement.getIntTitle() + " requires a value.",
                      Snackbar.LENGTH_LONG).show();
                  return FALSE;
                } else {
                  fields.put("integerValue", holder.mIntEdit.getText().toString());
                }
              }
              if (requirement.isFloatRequired()) {
                if (Util.isEmptyString(holder.mFloatEdit.getText().toString())) {
                  Snackbar.make(mLayout, requirement.getFloatTitle() + " requires a value.",
                      Snackbar.LENGTH_LONG).show();
                  return FALSE;
                } else {
                  fields.put("floatValue", holder.mFloatEdit.getText().toString());
                }
              }
              if (requirement.isDateRequired()) {
                if (Util.isEmptyString(holder.mDateEdit.getText().toString())) {
                  Snackbar.make(mLayout, requirement.getDateTitle() + " requires a value.",
                      Snackbar.LENGTH_LONG).show();
                  return FALSE;
                } else {
                  fields.put("dateValue", holder.mDateEdit.getText().toString());
                }
              }
              if (requirement.isTimeRequired()) {
                if (Util.isEmptyString(holder.mTimeEdit.getText().toString())) {
                  Snackbar.make(mLayout, requirement.getTimeTitle() + " requires a value.",
                      Snackbar.LENGTH_LONG).show();
                  return FALSE;
                } else {
                  fields.put("timeValue", holder.mTimeEdit.getText().toString());
                }
              }
              if (requirement.isTimeStampRequired()) {
                if (Util.isEmptyString(holder.mTimeStampEdit.getText().toString())) {
                  Snackbar.make(mLayout, requirement.getTimeStampTitle() + " requires a value."
                      , Snackbar.LENGTH_LONG).show();
                  return FALSE;
                } else {
                  fields.put("timestampValue", holder.mTimeStampEdit.getText().toString());
                }
              }
            }
            stopReport.addRequirement(String.valueOf(requirement.getUniqueId()),
                fields);
            // The same table is reused, so it is emptied before the next row collects its values.
            fields.clear();
          }
        }
      }
    }
    return TRUE;
  }

  /**
   * Builds the accessorial list in two passes: the order's own handling requirements are added at
   * once with false, then GetHandlingRequirementsTask adds the server's list with true. The
   * adapter's callback decides whether the signature section shows, and keeps the signer titles
   * for the signature dialog. The read-only PRO number appears only when the order has a freight
   * group.
   */
  private void setupStartDelivery() {
    mAccessorialAdapter = new AccessorialAdapter((titleList, signatureRequired) -> {
      mTitleList = titleList;
      if (signatureRequired) {
        enableSignature();
      } else {
        hideSignature();
      }
    });

    RowOrders order = null;
    if (mRowStop != null && mRowMovement != null) {
      order = mRowStop.getStopOrder(mRowMovement);
    }

    if (order != null) {
      RowFreightGroup freightGroup = order.getFreightGroup();
      if (freightGroup != null) {
        mProNumberLabel.setVisibility(View.VISIBLE);
        mBOLProNumber.setVisibility(View.VISIBLE);
        mBOLProNumber.setText(freightGroup.getProNumber());
      }

      List<RowHandlingRequirement> requirements = order.getHandlingRequirements();
      if (requirements != null) {
        mAccessorialAdapter.addList(requirements, false);
      }
    }

    mAccessorialHeader.setVisibility(View.VISIBLE);
    mRecyclerViewAccessoricals.setVisibility(View.VISIBLE);
    mRecyclerViewAccessoricals.setLayoutManager(new LinearLayoutManager(getActivity()));
    DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
    mRecyclerViewAccessoricals.addItemDecoration(dividerItemDecoration);
    // Started before the adapter is attached; its rows are added in onPostExecute on the main
    // thread, after this method has returned.
    new GetHandlingRequirementsTask().execute();
    mRecyclerViewAccessoricals.setAdapter(mAccessorialAdapter);
  }

  /**
   * 16 and 21 are the codes the COD and collect freight buttons pass to CollectDialogFragment in
   * setupCompleteDelivery; any other code changes nothing.
   */
  @Override public void onSaveCollectDialog(int type, String value) {
    if (type == 16) {
      mCOD.setText(value);
    } else if (type == 21) {
      mCollectFreight.setText(value);
    }
  }

  /**
   * Adopts the dialog's report as the new shared report. A pickup, or a screen with no stop, shows
   * just the "d" unit count. Other stops show the "d", "s" and "o" counts, each parsed with 0 as
   * the fallback.
   */
  @Override public void onSaveOSDDialog(RowDriverStopReport stopReport) {
    mStopReport = stopReport;
    boolean isPickup = mRowStop == null || mRowStop.isPickup();
    if (mRowStop == null || isPickup) {
      mOSD.setText(getString(R.string.osd_units_pu,
          Utility.parseInt(mStopReport.getOSDUnits("d"), 0)));
    } else {
      mOSD.setText(getString(R.string.osd_units,
          Utility.parseInt(mStopReport.getOSDUnits("d"), 0),
          Utility.parseInt(mStopReport.getOSDUnits("s"), 0),
          Utility.parseInt(mStopReport.getOSDUnits("o"), 0)));
    }
  }

  /**
   * Returns early when the fragment is not attached, since the view and activity calls below need
   * it.
   */
  private void setupCompleteDelivery() {
    if (!this.isAdded()) return;

    RowOrders order = null;
    if (mRowStop != null && mRowMovement != null) {
      order = mRowStop.getStopOrder(mRowMovement);
    }

    if (order != null) {
      List<RowHandlingRequirement> requirements = order.getHandlingRequirements();
      if (requirements != null) {
        for (final RowHandlingRequirement requirement : requirements) {
          // A CD requirement reveals the COD row, and its dialog is prefilled with the
          // requirement's float and text values. A DC requirement reveals collect freight,
          // prefilled with the order's total_charge. Both share the payables header, and one list
          // may turn on both.
          if (requirement.getId().equals("CD")) {
            mPayablesHeader.setVisibility(View.VISIBLE);
            mCODLabel.setVisibility(View.VISIBLE);
            mCOD.setVisibility(View.VISIBLE);
            mCODThumb.setVisibility(View.VISIBLE);
            mCODThumb.setOnClickListener(v -> {
              CollectDialogFragment dialog = CollectDialogFragment.newInstance(mStopReport,
                  16,
                  requirement.getFloatValue(), requirement.getTextValue());
              dialog.setTargetFragment(this, 100);
              dialog.show(getFragmentManager(), CollectDialogFragment.class.getSimpleName());
            });
          }

          if (requirement.getId().equals("DC")) {
            mPayablesHeader.setVisibility(View.VISIBLE);
            mCollectFreightLabel.setVisibility(View.VISIBLE);
            mCollectFreight.setVisibility(View.VISIBLE);
            mCollectFreightThumb.setVisibility(View.VISIBLE);
            RowOrders finalOrder = order;
            mCollectFreightThumb.setOnClickListener(v -> {
              CollectDialogFragment dialog = CollectDialogFragment.newInstance(
                  mStopReport, 21,
                  finalOrder.getDouble("total_charge"), requirement.getTextValue());
              dialog.setTargetFragment(this, 200);
              dialog.show(getFragmentManager(), CollectDialogFragment.class.getSimpleName());
            });
          }
        }
      }
    }

    enableOSD();

    // Enable POD, signature, or both.
    String podChoice = RowDriverStopReport.getProofOfDeliveryChoice(new WeakReference<>(getActivity()));
    // B falls through to S, so it shows both the POD pages and the signature. D shows only POD, S
    // only the signature and N neither. Any other value also shows neither and leaves
    // mNeedsSignature false.
    switch (podChoice) {
      case "D": // POD only
        enablePOD();
        break;
      case "B": // Both POD and signature
        enablePOD();
        // Don't break! need also to enable signature.
      case "S": // Signature required
        enableSignature();
        break;
      case "N": // Neither required
        // display nothing
        break;
    }
  }

  /**
   * Delay codes come from a list activity started with request code 0 and read back in
   * onActivityResult. This mode always shows OSD and the signature.
   */
  private void setupServiceFailure() {
    mDelayCodeLabel.setVisibility(View.VISIBLE);
    mDelayCode.setVisibility(View.VISIBLE);
    mDelayCodeThumb.setVisibility(View.VISIBLE);
    mCommentsLabel.setVisibility(View.VISIBLE);
    mComments.setVisibility(View.VISIBLE);

    mDelayCodeThumb.setOnClickListener((v) -> {
      Intent intent = new Intent(getActivity(), DelayCodeThumbListActivity_DPHE.class);
      intent.putExtra("stop_type", mRowStop.getStopType());
      intent.putExtra("title", "Delay Codes");
      startActivityForResult(intent, 0);
    });

    enableOSD();
    enableSignature();
  }

  /**
   * The OSD dialog is told whether the stop counts as a pickup, treating a missing stop as one,
   * which matches the text onSaveOSDDialog chooses.
   */
  private void enableOSD() {
    mOSDHeader.setVisibility(View.VISIBLE);
    mOSDLabel.setVisibility(View.VISIBLE);
    mOSD.setVisibility(View.VISIBLE);
    mOSDThumb.setVisibility(View.VISIBLE);

    mOSDThumb.setOnClickListener(view -> {
      boolean isPickup = mRowStop == null || mRowStop.isPickup();
      OSDDialogFragment dialog = OSDDialogFragment.newInstance(mStopReport, isPickup);
      dialog.setTargetFragment(this, 300);
      dialog.show(getFragmentManager(), OSDDialogFragment.class.getSimpleName());
    });
  }

  /**
   * Marks the signature as required and shows the add icon; onSaveSignatureDialog swaps it to the
   * edit icon once something is saved.
   */
  private void enableSignature() {
    mNeedsSignature = TRUE;
    mSignatureLayout.setVisibility(View.VISIBLE);
    mSignatureHeader.setVisibility(View.VISIBLE);
    mSignatureAction.setVisibility(View.VISIBLE);
    mSignatureAction.setImageDrawable(ContextCompat.getDrawable(getActivity(),
        R.drawable.ic_add_white_active));

    mSignatureAction.setOnClickListener(v -> showSignatureFragment());
  }

  /**
   * Creates the POD adapter here, so POD thumbnails can be added only after this has run.
   */
  private void enablePOD() {
    mPodLayout.setVisibility(View.VISIBLE);
    mPODPagesList.setVisibility(View.VISIBLE);
    mPODPagesList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
    mPodThumbnailGridViewAdapter = new ThumbnailGridViewAdapter_POD(getActivity(), this);
    mPODPagesList.setAdapter(mPodThumbnailGridViewAdapter);
  }

  /**
   * Signer titles are joined with commas, e.g. Consignee and Driver give "Consignee, Driver"; with
   * no titles, null is passed. The second argument tells the dialog whether this is a service
   * failure.
   */
  private void showSignatureFragment() {
    String signers = null;
    if (mTitleList != null && mTitleList.size() > 0) {
      signers = TextUtils.join(", ", mTitleList);
    }

    SignatureDialogFragment fragment =
        SignatureDialogFragment.newInstance(signers, mConfirmationType == SERVICE_FAILURE);
    fragment.setTargetFragment(this, 300);
    fragment.show(getFragmentManager(), SignatureDialogFragment.class.getSimpleName());
  }

  /**
   * Clears the requirement and hides the header, the action button and the drawn image; the
   * signature layout itself keeps its visibility.
   */
  private void hideSignature() {
    mNeedsSignature = FALSE;
    mSignatureHeader.setVisibility(View.GONE);
    mSignatureAction.setVisibility(View.GONE);
    mSignLayout.setVisibility(View.GONE);
  }

  /**
   * A name alone, a drawing alone, or both count as a signature. Saving with neither clears
   * mHasSignature, but leaves any earlier name and drawing on screen and in mBitmap.
   */
  @Override public void onSaveSignatureDialog(String name, Bitmap bitmap) {
    if (!Util.isEmptyString(name)) {
      mName.setText(name);
      mName.setVisibility(View.VISIBLE);
    }
    if (bitmap != null) {
      mBitmap = bitmap;
      mSignLayout.setVisibility(View.VISIBLE);
      mSignLayout.setImageBitmap(bitmap);
    }
    if (bitmap == null && Util.isEmptyString(name)) {
      mHasSignature = FALSE;
    } else {
      mHasSignature = TRUE;
      mSignatureAction.setImageDrawable(ContextCompat.getDrawable(getActivity(),
          R.drawable.ic_edit_white_active));
    }
  }

  /**
   * Reuses the start-delivery setup for accessorials and signature, then shows the BOL fields and
   * scanned pages. Fields are prefilled from mRowOrders' freight group and the stop's destination
   * ZIP only when both stop and movement are present. The read-only PRO row is hidden, since the
   * editable PRO field takes its place.
   */
  private void setupCompletePickup() {
    setupStartDelivery();
    bolLayout.setVisibility(View.VISIBLE);
    mScannedPagesHeader.setVisibility(View.VISIBLE);
    btnAddScannedPage.setVisibility(View.VISIBLE);
    mScannedPagesList.setVisibility(View.VISIBLE);

    if (mRowStop != null && mRowMovement != null) {
      if (mRowOrders != null) {
        RowFreightGroup freightGroup = mRowOrders.getFreightGroup();
        if (freightGroup != null) {
          mProNumber.setText(freightGroup.getProNumber());
          mPieces.setText(String.valueOf(freightGroup.getPieces()));
          mWeight.setText(String.valueOf(freightGroup.getWeight()));
          mSpots.setText(String.valueOf(freightGroup.getSpots()));
        }
      }

      mZIP.setText(mRowStop.getDestinationZip());
    }
    mProNumberLabel.setVisibility(View.GONE);
    mBOLProNumber.setVisibility(View.GONE);

    enableOSD();
    Util.showSoftKeyboard(mRootView, getActivity());
  }

  /**
   * A scanned-page tap clears the POD flag, so the preview task reads the BOL adapter.
   */
  @Override public void onClickInRecyclerView(int position) {
    Log.d(Util.getTag(), "onClickInRecyclerView() called with: " + "position = [" + position + "]");
    mIsPodImage = false;
    new StartTapToPreviewTask().execute(position);
  }

  /**
   * A POD tap sets the flag and keeps the tapped item before starting the same preview task.
   */
  @Override public void onClickPodInRecyclerView(ThumbnailViewItem item, int position) {
    Log.d(Util.getTag(), "onClickPodInRecyclerView() called with: " + "position = [" + position + "]");
    mIsPodImage = true;
    mItembitmap = item;
    new StartTapToPreviewTask().execute(position);
  }

  /**
   * A replacement with no bitmap removes the previewed page, and a new bitmap without replacement
   * appends a page. A replacement that carries a bitmap changes nothing in this list.
   */
  @Override public void onDialogOptionSelected(Bitmap bitmap, String filePath, boolean replacing, boolean isCapture) {
    if (replacing && bitmap == null) {
      mThumbnailGridViewAdapter.removeItem(mCurrentlyPreviewingPosition);
    }
    if (!replacing && bitmap != null) {
      mThumbnailGridViewAdapter.addItem(new ThumbnailViewItem(bitmap, filePath, isCapture));
    }
  }

  /**
   * Like the BOL version, except that a replacement carrying a bitmap removes the previewed page
   * and appends the edited one, which moves it to the end of the list.
   */
  @Override
  public void onPodDialogOptionSelected(Bitmap bitmap, String filePath, boolean replacing, boolean isCapture) {
    if (replacing && bitmap == null) {
      mPodThumbnailGridViewAdapter.removeItem(mCurrentlyPreviewingPosition);
    }
    if (!replacing && bitmap != null) {
      mPodThumbnailGridViewAdapter.addItem(new ThumbnailViewItem(bitmap, filePath, isCapture));
    }
    if (replacing && bitmap != null) {
      // first remove the item that was replaced by the edited image.
      mPodThumbnailGridViewAdapter.removeItem(mCurrentlyPreviewingPosition);
      // then add the new edited image to the list.
      mPodThumbnailGridViewAdapter.addItem(new ThumbnailViewItem(bitmap, filePath, isCapture));
    }
  }

  /**
   * Records the processed file path on the previewed item, and removes that item when replacing.
   * It always appends a new filterable item for the processed file, and it casts the item at the
   * preview position to ThumbnailFilterableViewItem_DPHE.
   */
  public void onDialogOptionSelected_experimental(Bitmap bitmap, String filePath, boolean replacing) {
    ThumbnailFilterableViewItem_DPHE item = (ThumbnailFilterableViewItem_DPHE) mThumbnailGridViewAdapter.getItem(mCurrentlyPreviewingPosition);
    if (replacing) {
      mThumbnailGridViewAdapter.removeItem(mCurrentlyPreviewingPosition);
    }
    item.setPathToProcessedJPG(filePath);
    mThumbnailGridViewAdapter.addItem(new ThumbnailFilterableViewItem_DPHE(filePath));
  }

  /**
   * Reports an empty PRO first, then the first rule validatePro finds broken.
   */
  public boolean validateProNumber() {
    if (Util.isEmptyString(mProNumber.getText().toString())) {
      Snackbar.make(mLayout, "PRO # is required.", Snackbar.LENGTH_LONG).show();
      return FALSE;
    }
    String error = validatePro();
    if (error != null) {
      Snackbar.make(mLayout, error, Snackbar.LENGTH_LONG).show();
      return FALSE;
    }
    return TRUE;
  }

  /**
   * Reads the PRO rules from dispatch control on each call, and a length bound of -1 disables that
   * bound. It returns the first failure as text, or null when every enabled rule passes.
   */
  private String validatePro() {
    TableRow dispatchControlRow = RowDispatchControl.getInstance();
    int minLength = Integer.parseInt(dispatchControlRow.get("ltl_pro_min_length"));
    int maxLength = Integer.parseInt(dispatchControlRow.get("ltl_pro_max_length"));
    String doMod7Check = dispatchControlRow.get("ltl_pro_mod7_check");
    String doLuhnCheck = dispatchControlRow.get("ltl_pro_luhn_check");
    // Must be between (x and y), at most (y), at least (x) characters in length check.
    if ((minLength > -1 ? mProNumber.getText().length() < minLength : false) // No check / Check
        || (maxLength > -1 ? mProNumber.getText().length() > maxLength : false)) {			// No check / Check
      if (minLength != -1 && maxLength != -1)	// Check and check
        return "must be between "+minLength+" and "+maxLength+" characters in length.";
      else if (minLength == -1)				// No Check and Check
        return "must be less than "+maxLength+" characters in length.";
      else if (maxLength == -1)				// Check and no Check
        return "must be be at least "+minLength+" characters in length.";
    }	// endif character length check failed
    // Eight (8) digit LTL Pro MOD 7 check...
    if (mProNumber.getText().length() == 8 && doMod7Check != null ? doMod7Check.equalsIgnoreCase("Y") : false) {	// MOD 7?
      try {
        int firstSeven = Integer.parseInt(mProNumber.getText().toString().substring(0, 7));	// zero-based
        int eighth = Integer.parseInt(mProNumber.getText().toString().substring(7));
        if ((firstSeven % 7) != eighth) {
          return "did not pass MOD 7 check";
        }
      } catch (Exception e) {
        return "did not pass MOD 7 check";
      }
    }
    // The Luhn check runs on any length when its setting is Y, after the length and MOD 7 checks.
    if (doLuhnCheck != null ? doLuhnCheck.equalsIgnoreCase("Y") : false){			// Luhn Check is Valid
      if (!isValidLuhnNumber(mProNumber.getText().toString()))
        return "did not pass Luhn check";
    }
    return null;
  }

  /**
   * Luhn algorithm check.
   *
   * @param number - String of digits to check.
   * @return true if the number passes the Luhn check;otherwise false.
   */
  public static boolean isValidLuhnNumber(String number) {
    int len = number.length();
    int sum = 0;
    int ix = 0;
    boolean alt = false;
    for (ix = len - 1; ix >= 0; ix--) {
      int digit = Character.digit(number.charAt(ix), 10);
      if (digit < 0) {
        return false;
      }
      if (alt) {
        digit = (digit * 2);
        if (digit > 9) {
          digit = (digit % 10) + 1;
        }
      }
      sum += digit;
      alt = !alt;
    }
    return (sum % 10 == 0);
  }

  /**
   * A scan result fills the PRO field. The delay code line has no request-code test, so it runs
   * for every OK result and sets the delay code from that result's "result" extra.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == SCAN_BARCODE_REQUEST && resultCode == Activity.RESULT_OK) {
      mProNumber.setText(data.getStringExtra("text_result"));
    }

    if (resultCode == Activity.RESULT_OK) {
      mDelayCode.setText(data.getStringExtra("result"));
    }
  }

  /**
   * Opens a thumbnail in the image dialog for preview, with a progress dialog shown and back
   * blocked until the dialog is ready. The dialog is built in doInBackground and shown on the main
   * thread in onPostExecute.
   */
  class StartTapToPreviewTask extends AsyncTask<Integer, Void, Void> {

    private ProgressDialog progressDialog;
    private SelectImageDialogFragment mDialogFragment;

    @Override protected void onPreExecute() {
      progressDialog = ProgressDialog.show(ConfirmationFragment.this.getActivity(),
          "", "Opening preview...", TRUE);
      mIsUninterruptible = TRUE;
    }

    @Override protected Void doInBackground(Integer... args) {
      int position = args[0];
      // Stored before the dialog opens, so the dialog's callbacks know which position to remove or
      // replace.
      mCurrentlyPreviewingPosition = position;
      if (mIsPodImage) {
        ThumbnailViewItem item = mPodThumbnailGridViewAdapter.getItem(position);
        Uri uri = Uri.parse(item.getPath()); // accesses the images Uri through the image path.
        mDialogFragment = SelectImageDialogFragment.newInstance(true, uri, item.getPath(), mContext);
        mDialogFragment.setPodImage(true);
        mDialogFragment.setTargetFragment(ConfirmationFragment.this, 300);
      } else {
        ThumbnailViewItem item = mThumbnailGridViewAdapter.getItem(position);
        Uri uri = Uri.parse(item.getPath()); // accesses the images Uri through the image path.
        mDialogFragment = SelectImageDialogFragment.newInstance(true, uri, item.getPath(), mContext);
        mDialogFragment.setTargetFragment(ConfirmationFragment.this, 300);
      }
      return null;
    }

    @Override protected void onPostExecute(Void result) {
      progressDialog.dismiss();
      mIsUninterruptible = FALSE;
      Log.i(Util.getTag(), "StartTapToPreviewTask: about to show SelectImageDialogFragment");
      mDialogFragment.show(getFragmentManager(), "select_image");
    }
  }

  /**
   * Sends the completed pickup report off the main thread. Any stop the activity's intent carries
   * as the "prevStop" extra is passed along to completeStop, and the outcome still arrives through
   * onDispatchServiceResult.
   */
  private class CompletePickupTask extends AsyncTask<Void, Void, Void> {
    ProgressDialog progressDialog;
    @Override
    protected void onPreExecute() {
      // The progress dialog is shown only while the activity is alive. A failure to show it is
      // logged and the send still goes ahead.
      if (getActivity() != null && !getActivity().isFinishing()) {
        try {
          progressDialog = ProgressDialog.show(getActivity(), "", "Sending...", TRUE);
        } catch (Exception e) {
          Log.e(Util.getTag(), "Seriously? Unable to show progress dialog", e);
        }
      }
      mIsUninterruptible = TRUE;
    }

    @Override
    protected Void doInBackground(Void... voids) {
      if (getActivity() != null) {
        RowStop stopServicedBeforeAutoLogoff = (RowStop) getActivity().getIntent().getSerializableExtra("prevStop");
        LTLDispatchServices.completeStop(getActivity(), mStopReport, ConfirmationFragment.this, stopServicedBeforeAutoLogoff);
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      try {
        // Dismisses the dialog only when it is showing and the activity is alive, and clears the
        // back block in every case.
        if (progressDialog != null && progressDialog.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
          progressDialog.dismiss();
        }
      } catch (Exception e) {
        Log.e(Util.getTag(), "Unable to dismiss progress dialog.", e);
      }
      mIsUninterruptible = FALSE;
    }
  }

  /**
   * Fetches the handling requirements the server offers for mobile and appends them to the
   * accessorial list, with a progress dialog shown while it runs.
   */
  private class GetHandlingRequirementsTask extends AsyncTask<Void, Void, List<RowHandlingRequirement>> {

    private ProgressDialog mProgressDialog;
    private Handler mHandler = new Handler();
    /**
     * One day in milliseconds, 86,400,000, passed as the last argument of the caching request.
     */
    private final int millisInADay = 1000 * 60 * 60 * 24;

    @Override protected void onPreExecute() {
      mProgressDialog = ProgressDialog.show(getActivity(), "", "Getting Accessorials", true);
    }

    @Override protected List<RowHandlingRequirement> doInBackground(Void... voids) {
      String requestUrl = "";
      // The move type filter is a "not equal" test. A stop that is not a pickup gives
      // hdr_move_type=%3C%3EPICK, and a pickup or a missing stop gives %3C%3EDELV; hdr_order
      // encodes to %3E0.
      String operator = mRowStop != null && !mRowStop.isPickup() ? "PICK" : "DELV";
      StringBuilder sb = new StringBuilder();
      try {
        requestUrl = sb.append("/handling_requirement/search?include_mobile=Y&")
            .append("hdr_move_type=")
            .append(URLEncoder.encode("<>", "UTF-8"))
            .append(operator)
            .append("&")
            .append("hdr_order=")
            .append(URLEncoder.encode(">0", "UTF-8")).toString();
        Log.d(Util.getTag(), "GetHandlingRequirementsTask: encoded URL for handling requirements: ["+requestUrl+"]");
      } catch (UnsupportedEncodingException e) {
        Log.e(Util.getTag(), "Unable to encode URL for handling requirements", e);
      }
      // If encoding failed, the URL is still the empty string and is requested as is.
      String response = TmsHttpRequest.getWithCaching(getActivity(), mHandler, requestUrl, null, null, millisInADay);
      // Only a body starting with an XML declaration is parsed. A null, empty or other response is
      // logged and yields null, which leaves the list unchanged.
      if (response != null && !response.isEmpty() && response.startsWith("<?xml")) {
        return (List<RowHandlingRequirement>) new OneRingParser().parseDataSet(response, RowHandlingRequirement.class);
      } else {
        if (response == null)
          response = "(null)";
        Log.e(Util.getTag(), "Error getting handling requirements from network or cache: "+response);
      }
      return null;
    }

    /**
     * Closes the progress dialog, logging rather than throwing if that fails, then appends the
     * server rows with true.
     */
    @Override protected void onPostExecute(List<RowHandlingRequirement> rowHandlingRequirements) {
      try {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
          mProgressDialog.dismiss();
        }
      } catch (Exception e) {
        Log.e(Util.getTag(), "Unable to dismiss progress dialog", e);
      }
      if (rowHandlingRequirements != null) {
        mAccessorialAdapter.addList(rowHandlingRequirements, true);
      }
    }
  }
}
