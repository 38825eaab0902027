/*
 * Shows the stop list of one movement in an AssignmentListFragment and keeps that list up to date.
 * onCreate takes the movement from the ARG_SELECTED_MOVEMENT extra, or else the current movement
 * from Utility, passes it to the fragment only when it is not the current one, adds the fragment,
 * and can broadcast a refresh request. A broadcast receiver and onResume both replay the
 * transaction log, reload the current movement, push it into the fragment and refresh its adapter.
 * Choosing a stop opens GroupedStopsDetailActivity; the filter menu item opens
 * FilterDialogFragment, whose callback refreshes the list.
 */
package com.tms.android.ltldrivers;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tms.android.R;
import com.tms.android.Utility;
import com.tms.android.drivers.LmeDriverActivity;
import com.tms.android.lib.Util;
import com.tms.android.models.RowMovement;

public class LTLAssignmentActivity extends LmeDriverActivity implements
    FilterDialogFragment.FilterDialogListener,
    AssignmentListFragment.CallActivity {

  /**
   * Keys shared by intents and fragment arguments; ARG_CALLED_FROM_MYLOADS and
   * ARG_SELECTED_MOVEMENT are also forwarded to the detail activity in onStopSelected.
   */
  public static final String ARG_CALLED_FROM_MYLOADS = "calledFromMyLoads";
  public static final String ARG_SELECTED_MOVEMENT = "movement";
  public static final String ARG_REFRESH_DATA = "refreshData";

  /**
   * Null when neither the intent nor Utility supplies a movement; setTitle then shows "No Movement
   * Assigned".
   */
  private RowMovement mRowMovement;

  /**
   * Built along with the activity, so the receiver and onResume update this same instance, while
   * onDialogOptionSelected looks the fragment up by container id instead.
   */
  private final AssignmentListFragment mAssignmentListFragment =
      new AssignmentListFragment();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_current_assignment, Boolean.FALSE);
    Intent intent = getIntent();
    if (intent.hasExtra(ARG_SELECTED_MOVEMENT))
      mRowMovement = (RowMovement) getIntent().getSerializableExtra(ARG_SELECTED_MOVEMENT);
    else
      mRowMovement = Utility.getCurrentMovement(this);

    Log.d(com.tms.android.lib.Util.getTag(), "LTLAssignmentActivity.onCreate: mRowMovement=[" +
      mRowMovement + "]");

    setTitle();


    // Pass movement to Fragment.
    Bundle bundle = new Bundle();
    // The fragment gets no movement argument for the current movement; that one reaches it later
    // through setRowMovement in onResume and in the receiver.
    if ((mRowMovement != null) && (! mRowMovement.isCurrent()) )
      bundle.putSerializable(ARG_SELECTED_MOVEMENT, mRowMovement);
    // Copied only when the caller set it, so the key is missing from the bundle rather than false
    // when absent.
    if (intent.hasExtra(ARG_CALLED_FROM_MYLOADS))
      bundle.putBoolean(ARG_CALLED_FROM_MYLOADS, intent.getBooleanExtra(ARG_CALLED_FROM_MYLOADS, false));
    Log.d(com.tms.android.lib.Util.getTag(), "LTLAssignmentActivity.onCreate: ARG_CALLED_FROM_MYLOADS=[" +
        intent.getBooleanExtra(ARG_CALLED_FROM_MYLOADS, false) + "]");

    mAssignmentListFragment.setArguments(bundle);

    FragmentTransaction fragmentTx = getFragmentManager().beginTransaction();
    fragmentTx.replace(R.id.fragment_assignment_list, mAssignmentListFragment,
                       AssignmentListFragment.class.getSimpleName());
    fragmentTx.commit();

    // The transaction is already committed here, so a missing movement still leaves the list
    // fragment in place but skips the refresh broadcast and the receiver set up below.
    if (mRowMovement == null) {
      Log.e(com.tms.android.lib.Util.getTag(getApplicationContext()), "LTLAssignmentActivity: No selected movement information received.");
      Toast.makeText(this, "No movement information available.", Toast.LENGTH_LONG).show();
      return;
    }

    // onResume repeats this block, so a first launch with the flag sends the refresh broadcast
    // twice, and each later resume sends it again while the intent still carries the extra.
    if ( getIntent().getBooleanExtra(ARG_REFRESH_DATA, false) )  {
      Log.d(com.tms.android.lib.Util.getTag(), "LTLAssignmentActivity received ARG_REFRESH_DATA. Refreshing...");
      Utility.setRefreshMovement(this);
      Intent movementRefreshIntent = new Intent("com.tms.android.ltldrivers.services.CurrentMovementIntentService");
      movementRefreshIntent.putExtra("resultCode", Activity.RESULT_OK);
      LocalBroadcastManager.getInstance(this).sendBroadcast(movementRefreshIntent);
    }

    // Stored in the inherited mBroadcastReceiver field. The log is replayed before the current
    // movement is read, and the shown movement is replaced by the current one even if a different
    // movement was passed in.
    mBroadcastReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        Log.d(Util.getTag(), "LTLAssignmentActivity received broadcast of intent " + intent.getAction());
        Utility.replayTransactionLog(context);
        Log.d(Util.getTag(), "LTLAssignmentActivity.mBroadcastReceiver.onReceive: about to get current movement");
        mRowMovement = Utility.getCurrentMovement(context);
        setTitle();
        Log.d(Util.getTag(), "LTLAssignmentActivity.mBroadcastReceiver.onReceive: about to set movement to [" + mRowMovement + "]");
        mAssignmentListFragment.setRowMovement(mRowMovement);
        mAssignmentListFragment.refreshAdapter();
      }
    };
  }

  @Override
  protected void onResume() {
    super.onResume();
    Log.d(Util.getTag(), "LTLAssignmentActivity resuming with display refresh.");

    if ( getIntent().getBooleanExtra(ARG_REFRESH_DATA, false) )  {
      Log.d(Util.getTag(), "LTLAssignmentActivity received ARG_REFRESH_DATA. Refreshing...");
      Utility.setRefreshMovement(this);
      Intent movementRefreshIntent = new Intent("com.tms.android.ltldrivers.services.CurrentMovementIntentService");
      movementRefreshIntent.putExtra("resultCode", Activity.RESULT_OK);
      LocalBroadcastManager.getInstance(this).sendBroadcast(movementRefreshIntent);
    }

    // Only the current movement is reloaded; a movement passed through the intent is left as it
    // is.
    if ( (mRowMovement != null) && mRowMovement.isCurrent()) {
      Utility.replayTransactionLog(this);
      mRowMovement = Utility.getCurrentMovement(this);
      setTitle();
      mAssignmentListFragment.setRowMovement(mRowMovement);
      mAssignmentListFragment.refreshAdapter();
    }
  }

  /**
   * Title is the manifest id, or "No Movement Assigned" when there is no movement; nothing happens
   * without an action bar.
   */
  private void setTitle() {
    if ( (getSupportActionBar() != null) && (mRowMovement != null) )
      getSupportActionBar().setTitle(mRowMovement.getManifestId());
    else if (getSupportActionBar() != null)
      getSupportActionBar().setTitle("No Movement Assigned");
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_assignment_list, menu);
    return Boolean.TRUE;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    final int id = item.getItemId();

    //noinspection SimplifiableIfStatement
    if (id == R.id.action_filter) {
      FilterDialogFragment frag = new FilterDialogFragment();
      frag.show(getFragmentManager(), FilterDialogFragment.class.getSimpleName());
      return Boolean.TRUE;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onDialogOptionSelected() {
    // The lookup plus the instanceof check skip the refresh when the container is empty or holds
    // another fragment.
    Fragment frag = getFragmentManager().
      findFragmentById(R.id.fragment_assignment_list);
    if (frag instanceof AssignmentListFragment) {
      ((AssignmentListFragment) frag).refreshAdapter();
    }
  }

  @Override
  public void onStopSelected(RowMovement movement,
                             int stopPosition, boolean isShowingOffers) {
    Intent intent = new Intent(this, GroupedStopsDetailActivity.class);
    // The position goes under exactly one key: with offers showing and stopPosition 3 the intent
    // carries "position_offers"=3 and "is_offers"=true; otherwise it carries "position"=3.
    String arg = isShowingOffers ? "position_offers" : "position";
    intent.putExtra(arg, stopPosition);
    intent.putExtra("is_offers", isShowingOffers);
    // Forwards the flag, as false when this activity's own intent lacks it.
    intent.putExtra(ARG_CALLED_FROM_MYLOADS,
        getIntent().getBooleanExtra(ARG_CALLED_FROM_MYLOADS, false));
    // A null movement leaves the extra out entirely.
    if (movement != null)
      intent.putExtra(ARG_SELECTED_MOVEMENT, movement);
    Log.d(Util.getTag(), "onStopSelected: sending bundle:");
    Util.dumpIntent(intent);
    startActivity(intent);
  }
}
