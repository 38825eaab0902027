/*
 * Shows one mobile communication message in two swipeable tabs and offers confirm, reply and
 * forward actions from the options menu. onCreate binds the views, hides the shared progress bar
 * and gives the tab layout a pager adapter that holds GeneralFragment and then FormFragment. Both
 * fragments and all three menu actions read the same RowMcMessage from the launching intent's
 * "mcMessage" extra. Network calls run on plain threads or an AsyncTask. Their results come back
 * to the UI through the static sUiHandler, which also hides the static sProgressBar when a call
 * ends.
 */
package com.tms.android.mc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.adapters.ViewPagerAdapter;
import com.tms.android.dsp.MovementActivity;
import com.tms.android.general.UserActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.Util;
import com.tms.android.mcleod2015.R;
import com.tms.android.models.RowMcMessage;
import com.tms.android.models.RowUsers;
import com.tms.android.parsers.McFormTranslationManager;
import com.tms.android.parsers.McUnitParser;
import com.tms.android.parsers.MovementParser;
import com.tms.android.parsers.UserParser;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class McMessageActivity extends LmeUserActivity {
	/**
	 * Passed to setContentView along with the layout; the superclass decides what it means.
	 */
	public final String functionalArea = "O";

	@BindView(R.id.view_pager)
	ViewPager mViewPager;

	/**
	 * Static so that the nested fragments and the worker threads can reach it. It refers to the
	 * view found in the most recent onCreate.
	 */
	static ProgressBar sProgressBar;
	/**
	 * Created when the class is initialized and tied to that thread's Looper. Worker threads post
	 * to it so that view changes and toasts run on that thread.
	 */
	static Handler sUiHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.tms.android.R.layout.activity_view_pager,Boolean.TRUE,functionalArea);
		ButterKnife.bind(this);

		// Hidden at start. Each network action shows it and posts a dismiss runnable when it is
		// done.
		sProgressBar = (ProgressBar)findViewById(R.id.progressBar);
		sProgressBar.setVisibility(View.GONE);

		setupViewPager(mViewPager);
		mTabLayout.setupWithViewPager(mViewPager);
	}

	private void setupViewPager(ViewPager viewPager) {
		ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

		// The tab order is General first, then Form details.
		adapter.addFragment(new GeneralFragment(), getString(com.tms.android.R.string.activity_mc_message_general_title));
		adapter.addFragment(new FormFragment(), getString(com.tms.android.R.string.activity_mc_message_form_details));

		viewPager.setAdapter(adapter);
	}

	/**
	 * Fills read-only fields from the message and turns the user and movement fields into links to
	 * their detail screens.
	 */
	public static class GeneralFragment extends Fragment {
		@BindView(com.tms.android.R.id.unitNumber)          CustomEdit editUnitNumber;
		@BindView(com.tms.android.R.id.userId)              CustomEdit editUserId;
		@BindView(com.tms.android.R.id.messageNumber)       CustomEdit editMessageNumber;
		@BindView(com.tms.android.R.id.type)                CustomEdit editType;
		@BindView(com.tms.android.R.id.formNumber)          CustomEdit editFormNumber;
		@BindView(com.tms.android.R.id.sendingStatus)       CustomEdit editSendingStatus;
		@BindView(com.tms.android.R.id.deliveryPriority)    CustomEdit editDeliveryPriority;
		@BindView(com.tms.android.R.id.requestReply)        CustomEdit editRequestReply;
		@BindView(com.tms.android.R.id.receiptConfirmation) CustomEdit editReceiptConfirm;
		@BindView(com.tms.android.R.id.sendDate)		    CustomDateEdit editSendDate;
		@BindView(com.tms.android.R.id.receiveDate)			CustomDateEdit editReceiveDate;
		@BindView(com.tms.android.R.id.movementId)			CustomEdit editMovement;

		private View                        mRootView;
		private Activity                    mParentActivity;
		private RowMcMessage                mRowMcMessage;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
			mRootView = inflater.inflate(com.tms.android.R.layout.fragment_mc_message_view_details, container, false);

			ButterKnife.bind(this, mRootView);

			mParentActivity = getActivity();
			// Throws if the intent carries no extras. If the extras lack "mcMessage", the result
			// is null and the fields stay empty.
			mRowMcMessage = (RowMcMessage) mParentActivity.getIntent().getExtras().getSerializable("mcMessage");

			if (mRowMcMessage != null) {
				editUnitNumber.setText(mRowMcMessage.getString("mc_unit_no"));
				editMessageNumber.setText(mRowMcMessage.getString("id"));

				// Maps the two known direction codes to words and shows any other code unchanged,
				// so an unknown type appears as its raw string.
				if (mRowMcMessage.getString("message_type").equals(McMessageUtil.MC_MESSAGE_INCOMING)) {
					editType.setText("Inbound");
				} else if (mRowMcMessage.getString("message_type").equals(McMessageUtil.MC_MESSAGE_OUTGOING)) {
					editType.setText("Outbound");
				} else {
					editType.setText(mRowMcMessage.getString("message_type"));
				}

				editFormNumber.setText(mRowMcMessage.getString("mc_form_number"));
				editSendingStatus.setText(mRowMcMessage.getString("msg_sending_status"));
				editDeliveryPriority.setText(mRowMcMessage.getString("delivery_priority"));
				// Boolean flags are shown as Yes or No.
				editRequestReply.setText(mRowMcMessage.getBoolean("request_reply") ? "Yes" : "No");
				editReceiptConfirm.setText(mRowMcMessage.getBoolean("confirm_receipt") ? "Yes" : "No");
				editSendDate.setText(mRowMcMessage.getDateTimeAsString("message_send_date"));
				editReceiveDate.setText(mRowMcMessage.getDateTimeAsString("message_recvd_date"));

				editMovement.setText(mRowMcMessage.getString("movement_id"));
			}

			// Display mode is set even when there is no message, so the fields are never editable.
			editUnitNumber.setDisplayMode();
			editUserId.setDisplayMode();
			editMessageNumber.setDisplayMode();
			editType.setDisplayMode();
			editFormNumber.setDisplayMode();
			editSendingStatus.setDisplayMode();
			editDeliveryPriority.setDisplayMode();
			editRequestReply.setDisplayMode();
			editReceiptConfirm.setDisplayMode();
			editSendDate.setDisplayMode();
			editReceiveDate.setDisplayMode();
			editMovement.setDisplayMode();

			// Without a message there is no user or movement to link, so no click handlers are
			// added.
			if (mRowMcMessage == null) {
				return mRootView;
			}

			// Uses the name from the attached user row when there is one. If the row is absent or
			// its name is empty, the raw mc_user_id is shown instead.
			final RowUsers user = (RowUsers) mRowMcMessage.getChildRows().get("user");
			if (user != null && !Util.isEmptyString(user.getString("name"))) {
				editUserId.setText(user.getString("name"));
			} else {
				editUserId.setText(mRowMcMessage.getString("mc_user_id"));
			}

			// The user link is added only if the user entry screen is allowed when the view is
			// created. Any exception from that check is logged, and the field stays plain.
			try {
				if (ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.general.EntryLMEUser")) {
					editUserId.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// If a user row is already loaded, UserActivity opens at once.
							// Otherwise GetUserTask first fetches the user by mc_user_id.
							if (user != null) {
								Intent intent = new Intent();
								intent.setClass(getActivity().getApplicationContext(), UserActivity.class);
								intent.putExtra("data", user);
								startActivity(intent);
							} else {
								new GetUserTask().execute(mRowMcMessage.getString("mc_user_id"));
							}
						}
					});
				}
			} catch(Exception e) {
				Log.e(Util.getTag(getActivity().getApplicationContext()), "Unable to launch user activity.", e);
			}

			// The movement link exists only for messages that have a movement id. Permission is
			// checked on each tap, and a refusal shows a toast.
			if (!Util.isEmptyString(mRowMcMessage.getString("movement_id"))) {
				editMovement.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryMovement")) {
							sProgressBar.setVisibility(View.VISIBLE);
							new Thread() {
								@Override
								public void run() {
									// Gives the worker thread a Looper, which Android requires
									// before a Handler or Toast is created on that thread.
									Looper.prepare();
									try {
										HashMap<String, String> parameters = new HashMap<String, String>();
										// Asks the server to include comments in the movement
										// detail.
										parameters.put("includeComments", "true");

										HttpRequest request = TmsHttpRequest.get(getActivity().getApplicationContext(),
												"/movements/" + mRowMcMessage.getString("movement_id"), parameters);
										// An empty body skips the launch; the dismiss posted below
										// still hides the progress bar.
										if (!request.isBodyEmpty()) {
											final List singleMovement = new MovementParser(MovementParser.MOVEMENT_DETAIL).parseDataSet(request.body());

											sUiHandler.post(new Runnable() {
												@Override
												public void run() {
													// A null or empty parse result returns without
													// opening anything.
													if (singleMovement == null || singleMovement.isEmpty()) {
														return;
													}
													Intent intent = new Intent();
													intent.setClass(getActivity().getApplicationContext(), MovementActivity.class);
													intent.putExtra("data", (Serializable) singleMovement.get(0));
													sUiHandler.post(new DismissProgressRunnable());
													startActivity(intent);
												}
											});
										}
									} catch (Exception e) {
										Log.e(Util.getTag(getActivity().getApplicationContext()), "Unable to get movement for MC message", e);
									}

									// Posted on every path, including after a caught exception, so
									// the progress bar is hidden even when no movement opens.
									sUiHandler.post(new DismissProgressRunnable());
								}
							}.start();
						} else {
							Toast.makeText(getActivity(), "You do not have permissions to access movement details.", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}

			return mRootView;
		}

		/**
		 * Shows the progress bar, fetches one user on a background thread, then opens UserActivity
		 * on the UI thread. mRowUsers carries the result between the two steps, and AsyncTask
		 * makes it visible to onPostExecute.
		 */
		private class GetUserTask extends AsyncTask<String, Void, Void> {
			List<RowUsers> mRowUsers;

			@Override
			protected void onPreExecute() {
				sProgressBar.setVisibility(View.VISIBLE);
			}

			@Override
			protected Void doInBackground(String... args) {
				try {
					// Encoding keeps the id inside one path segment; for example, "A B" becomes
					// "A+B" and a slash becomes "%2F".
					String id = URLEncoder.encode(args[0], "UTF-8");

					HttpRequest request = TmsHttpRequest.get(getActivity().getApplicationContext(),
							"/users/" + id, null);
					if (!request.isBodyEmpty()) {
						mRowUsers = new UserParser(UserParser.USER_DETAIL).parseDataSet(request.body());
					}
				} catch (Exception e) {
					Log.e(Util.getTag(getActivity().getApplicationContext()), "Unable to get user for MC form", e);
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void results) {
				sProgressBar.setVisibility(View.GONE);

				// A failed or empty fetch only hides the progress bar; no message is shown.
				if ((mRowUsers != null) && !mRowUsers.isEmpty()) {
					Intent intent = new Intent();
					intent.setClass(getActivity().getApplicationContext(), UserActivity.class);
					intent.putExtra("data", mRowUsers.get(0));
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Renders the message's form definition and text as a column of views that cannot be
	 * interacted with.
	 */
	public static class FormFragment extends Fragment {
        @BindView(com.tms.android.R.id.formLayout)
        LinearLayout mLinearLayout;

		private RowMcMessage     	mRowMcMessage;
		private View                 mRootView;
		private Activity             mParentActivity;
		/**
		 * Starts empty and is replaced by the list that createForm gets back.
		 */
		private List<View> 			 mFormViews = new ArrayList<View>();

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
			mRootView = inflater.inflate(com.tms.android.R.layout.fragment_mc_message_send_form, container, false);

			ButterKnife.bind(this, mRootView);

			mParentActivity = getActivity();
			mRowMcMessage = (RowMcMessage) mParentActivity.getIntent().getExtras().getSerializable("mcMessage");

			createForm();

			return mRootView;
		}

		private void createForm() {
			try {
				McFormTranslationManager translationManager = new McFormTranslationManager();
				// The form definition, the message text and the form number together decide which
				// views are built and what they show.
				mFormViews = translationManager.getDynamicViews(mRowMcMessage.getString("mc_form_definition"),
						mRowMcMessage.getString("message_text"), mRowMcMessage.getString("mc_form_number"),
						getActivity());

				for (View view : mFormViews) {
					// Each view is made non-clickable and not focusable by touch, so the form can
					// be read but not edited. Views are added in list order.
					view.setClickable(false);
					view.setFocusableInTouchMode(false);
					mLinearLayout.addView(view);
				}
			} catch(Exception e) {
				// Any failure shows an error dialog that names the form number. Views added before
				// the failure stay on screen.
				Util.showDialogError(getActivity(), "Unable to display Mobile Communication form " +
						mRowMcMessage.getString("mc_form_number"));
			}
		}
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(com.tms.android.R.menu.mc_message_view, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The message is read from the intent again on every selection, not taken from the
		// fragments.
		RowMcMessage rowMcMessage = (RowMcMessage)getIntent().getExtras().getSerializable("mcMessage");
		switch(item.getItemId()) {
			case com.tms.android.R.id.menu_mc_message_confirm:
				confirmMessage(rowMcMessage);
				break;
			case com.tms.android.R.id.menu_mc_message_reply:
				replyToMessage(rowMcMessage);
				break;
			case com.tms.android.R.id.menu_mc_message_forward:
				forwardMessage(rowMcMessage);
				break;
		}

		// Returns true even for ids not handled here, so such items are consumed with no action.
		return true;
	}

	/**
	 * Sends a PUT that confirms the message by its encoded id. A status below 400 shows a toast
	 * half a second later. Exceptions are only logged, and other statuses get no feedback. The
	 * finally block hides the progress bar in every case.
	 */
	private void confirmMessage(final RowMcMessage message) {
		sProgressBar.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				Looper.prepare();
				try {
					HttpRequest request = TmsHttpRequest.put(getApplicationContext(),
							"/mcmessages/confirm/" + URLEncoder.encode(message.getString("id"), "UTF-8"), null);
					if (request.code() < HttpURLConnection.HTTP_BAD_REQUEST) {
						sUiHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(),
										"Message confirmed.", Toast.LENGTH_SHORT).show();
							}
						}, 500);
					}
				} catch (Exception e) {
					Log.e(Util.getTag(getApplicationContext()), "Unable to confirm message. ", e);
				} finally {
					sUiHandler.post(new DissmissProgressRunnable());
				}
			}
		}.start();
	}

	/**
	 * Looks up the message's unit and opens McMessageSendActivity with the first unit found. The
	 * unit number goes into the path unencoded.
	 */
	private void replyToMessage(final RowMcMessage message) {
		sProgressBar.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				Looper.prepare();
				try {
					HttpRequest request = TmsHttpRequest.get(
							getApplicationContext(), "/mcmessages/units/" + message.getString("mc_unit_no"),  null);
					if (!request.isBodyEmpty()) {
						final List units = new McUnitParser(McUnitParser.MCUNIT_DETAIL).parseDataSet(request.body());
						sUiHandler.post(new Runnable() {
							@Override
							public void run() {
								try {
									// A null parse result leads to a toast saying trailer messages
									// cannot be replied to. An empty list makes get(0) throw, and
									// the catch below reports that as a failed reply.
									if (units != null) {
										Intent intent = new Intent();
										intent.setClass(getApplicationContext(), McMessageSendActivity.class);
										intent.putExtra("unit", (Serializable) units.get(0));
										startActivity(intent);
									} else {
										sUiHandler.post(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(getApplicationContext(), "Cannot reply to trailer messages.", Toast.LENGTH_SHORT).show();
											}
										});
									}
								} catch (Exception e) {
									Log.e(Util.getTag(), "Unable to reply to MC message", e);
									sUiHandler.post(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(getApplicationContext(), "Unable to reply to message.", Toast.LENGTH_SHORT).show();
										}
									});
								}
							}
						});
					}
				} catch (Exception e) {
					Log.e(Util.getTag(getApplicationContext()), "Unable to get unit information for MC reply", e);
				}
				// Hides the progress bar after the request, whether it succeeded, returned an
				// empty body or threw.
				sUiHandler.post(new DissmissProgressRunnable());
			}
		}.start();
	}

	/**
	 * Asks for a target user id in a dialog. On Ok, it PUTs to a path built from the message id
	 * and that input; Cancel does nothing.
	 */
	private void forwardMessage(final RowMcMessage message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, com.tms.android.R.style.McLeod_Dialogs);

		builder.setTitle("Forward MC Message");
		builder.setMessage("Enter the user id for whom you wish to forward this message:");

		final CustomEdit input = new CustomEdit(this);
		builder.setView(input);

		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String id;

				try {
					// Falls back to the raw id if encoding fails.
					id = URLEncoder.encode(message.getString("id"), "UTF-8");
				} catch (Exception e) {
					id = message.getString("id");
				}
				// The typed user id is appended unencoded; with message id "12" and input "U1",
				// the request path is /mcmessages/forward/12/U1.
				final String value = id + "/" + input.getText().toString();
				sProgressBar.setVisibility(View.VISIBLE);
				new Thread() {
					public void run() {
						Looper.prepare();
						boolean forwarded = false;
						try {
							// Any status under 400 counts as success; failures are logged and shown.
							HttpRequest request = TmsHttpRequest.put(getApplicationContext(), "/mcmessages/forward/" + value, null);
							forwarded = request.code() < HttpURLConnection.HTTP_BAD_REQUEST;
						} catch(Exception e) {
							Log.e(Util.getTag(getApplicationContext()), "Unable to forward message.", e);
						}
						// Copied to a final local so the posted runnable can read it. The dismiss
						// is posted before the toast, so the bar hides first.
						final boolean success = forwarded;
						sUiHandler.post(new DissmissProgressRunnable());
						sUiHandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(),
										success ? "Message forwarded." : "Unable to forward message.", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}.start();
			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Canceled.
			}
		});

		builder.show();
	}

	/**
	 * Hides the shared progress bar. The fragment's movement flow posts this one through
	 * sUiHandler.
	 */
	static class DismissProgressRunnable implements Runnable {
		@Override
		public void run() {
			sProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Has the same effect as DismissProgressRunnable; the activity's confirm, reply and forward
	 * actions post this one.
	 */
	static class DissmissProgressRunnable implements Runnable {
		@Override
		public void run() {
			sProgressBar.setVisibility(View.GONE);
		}
	}
}
