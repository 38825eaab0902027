/*
 * Shows the comments attached to a commentable record passed in the host activity's intent, loads
 * them off the main thread, and opens the comment screen to add or view one. onCreateView reads
 * the record and, when it is present, sets up the list and starts ReloadCommentsTask. The task
 * fills mRowComments in the background and then builds the adapter and updates the count. Adding
 * and row taps both launch CommentActivity with UPDATE_REQUEST, and any result for that code
 * reruns the task with a progress dialog. The host should call setFunctionalArea and a
 * setCanAddPermission overload, because the add menu item is shown only when the permission flag
 * is set.
 */
package com.tms.android.general;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.models.Commentable;
import com.tms.android.models.RowComment;
import com.tms.android.models.RowMetaData;
import com.tms.android.models.RowOsdHdr;
import com.tms.android.models.RowUsers;
import com.tms.android.models.TableRow;
import com.tms.android.views.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class CommentListFragment extends Fragment {

    // region Constants
    public static final int UPDATE_REQUEST = 11;
    // endregion

    // region Properties

    private CommentAdapter mCommentAdapter;

    @BindView(R.id.recyclerViewComments)
    RecyclerView mRecyclerViewComments;

    private ProgressDialog mProgressDialog;
    private View mRootView;
    private boolean mAddEnabled;

    /**
     * Each task run replaces this with a new list rather than clearing it in place, so the
     * adapter, the record's comment cache and the count all read the list from the latest run.
     */
    private List<RowComment> mRowComments; // List is data model for adapter
    private Commentable mCommentable;
    /**
     * When true, the task keeps only comments whose entered_user_id equals the current user's ID;
     * it must be set before a load starts to take effect.
     */
    private boolean mShowUserCommentsOnly = false;
    /**
     * Passed to CommentActivity for both add and view; it stays "U" unless setFunctionalArea
     * supplies a non-empty value.
     */
    String functionalArea = "U";
    private boolean canAddComment = false;

    // endregion

    // region Fragment Content

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_comment_list, container, false);
        ButterKnife.bind(this, mRootView);

        Intent i = getActivity().getIntent();
        mCommentable = (Commentable)i.getSerializableExtra("data"); // Get data for detail view
        // Defaults to true when the extra is absent; it is only forwarded to CommentActivity when
        // a row is opened and does not affect the add menu item here.
        mAddEnabled = i.getBooleanExtra("addCommentEnabled", true);

        // Without a data extra no layout manager is set and no load starts, so the list stays
        // empty and mCommentable is null.
        if (i.hasExtra("data")) {

            // LinearLayoutManager used here; can also use GridLayout or custom LayoutManager
            mRecyclerViewComments.setLayoutManager(new LinearLayoutManager(getActivity()));

            // Fixed size improves performance because adapter doesn't have to worry about
            // RC size changing dynamically
            mRecyclerViewComments.setHasFixedSize(true);

            // Add dividers between list items
            DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(
                    getActivity(),
                    LinearLayoutManager.VERTICAL);
            mRecyclerViewComments.addItemDecoration(mDividerItemDecoration);

            // Passing false means the first load shows no progress dialog.
            loadComments(false);
        }

        // Turn on fragment options menu
        setHasOptionsMenu(true);

        return mRootView;
    }

    public void setFunctionalArea(String newFunctionalArea) {

        Log.d(Util.getTag(), "CommentListFragment.setFunctionalArea() called with: newFunctionalArea = [" + newFunctionalArea + "]");

        // Null and empty both fall back to "U", so the field never holds either.
        if (newFunctionalArea != null && !newFunctionalArea.isEmpty()) {
            this.functionalArea = newFunctionalArea;
        } else {
            this.functionalArea = "U";
        }
    }

    public void setCanAddPermission(String functionalArea, String permission) {

        // A null metadata object denies the permission instead of failing.
        RowMetaData meta = ContextWrapper.getMeta(getContext(), false);

        canAddComment = meta != null && meta.isAllowed(functionalArea, permission);

        // invalidateOptionsMenu makes the host rebuild the menu so that onCreateOptionsMenu
        // re-reads canAddComment; when the fragment is detached, the new flag is used the next
        // time the menu is created.
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Only stores the flag; unlike the other overload it does not rebuild the menu, so the change
     * shows the next time onCreateOptionsMenu runs.
     */
    public void setCanAddPermission(boolean canIt) {
        canAddComment = canIt;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        // For an OSD header that is not open, the method returns before inflating, so the add item
        // does not exist at all; for any other record type, or none, the item exists and its
        // visibility follows canAddComment.
        if (mCommentable != null) {
            if (mCommentable instanceof  RowOsdHdr) {
                if (! ((RowOsdHdr)mCommentable).isOpenStatus()) {
                    return; // no add menu unless the record is open
                }
            }
        }

        // Add menu items
        inflater.inflate(R.menu.add_only, menu);
        MenuItem addMenuItem = menu.findItem(R.id.menu_add);
        addMenuItem.setVisible(canAddComment);
    }

    /**
     * Starts CommentActivity in mode 0 for the current record; the result comes back through
     * onActivityResult under UPDATE_REQUEST.
     */
    public void addComment() {

        Intent i = new Intent();
        i.setClass(getActivity().getApplicationContext(), CommentActivity.class);
        i.putExtra("commentableRowType", mCommentable.getCommentRowType());
        i.putExtra("commentableRowID", mCommentable.getId());
        i.putExtra("mode",0); // Add mode
        i.putExtra("functionalArea",functionalArea);
        startActivityForResult(i, UPDATE_REQUEST);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // To proper handle results from other activities they need to be forwarded up to base class
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(Util.getTag(getActivity().getApplicationContext()),"requestCode=" + String.valueOf(requestCode) + ", resultCode=" + String.valueOf(resultCode));

        // The list reloads, with a progress dialog, for any result code under UPDATE_REQUEST,
        // including a cancel.
        if (requestCode == UPDATE_REQUEST) {
            // Update list
            new ReloadCommentsTask(true).execute();
        }
    }

    public void setShowUserCommentsOnly(boolean showUserCommentsOnly) {mShowUserCommentsOnly = showUserCommentsOnly;}

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground runs on a worker
     * thread, so views are touched only before and after the load.
     */
    private class ReloadCommentsTask extends AsyncTask<Void, Void, Void> {

        boolean mIsReload;

        public ReloadCommentsTask(Boolean isReload) {
            mIsReload = isReload;
        }

        protected void onPreExecute() {
            // Only reloads show the dialog, and the mIsReload check in onPostExecute must match
            // this one, because mProgressDialog is not set by a first load.
            if (mIsReload)
                mProgressDialog = ProgressDialog.show(getActivity(), "",
                        "Updating comments list...", true);
        }

        protected Void doInBackground(Void... param) {

            try {

                // Allocate storage for data model (comment list) that backups adapter
                mRowComments = new ArrayList<>();

                List<RowComment> comments = RowComment.getCommentsForRecord(getActivity(), mCommentable.getCommentRowType(), mCommentable.getId());

                if (mShowUserCommentsOnly) {

                    // Get only comments created by the current user.
                    String userID = RowUsers.getCurrentUser() == null ? "" : RowUsers.getCurrentUser().getId();

                    // If there is no current user, userID gets a non-null fallback so equals
                    // cannot throw; comments whose entered_user_id is absent come back as null and
                    // never match.
                    for (RowComment comment: comments) {
                        if (userID.equals(comment.getString("entered_user_id", null)))
                            mRowComments.add(comment);
                    }
                } else {
                    // Show all comments
                    mRowComments.addAll(comments);
                }



            } catch (Exception ex) {
                // Any failure, including a null mCommentable, leaves an empty list, so
                // onPostExecute can always call size().
                Log.e(Util.getTag(), "ReloadCommentsTask: unable to get comments", ex);
                mRowComments = new ArrayList<>();
            }

            return null;
        }

        protected void onPostExecute(Void param) {

            if (mIsReload)
                mProgressDialog.dismiss();

            // An adapter is built and attached when at least one comment was loaded, or when an
            // earlier adapter exists and must be replaced.
            if (mRowComments.size() > 0 || mCommentAdapter != null) {

                // Example: a first load that returns zero comments leaves no adapter and the list
                // blank, while a later reload that returns zero with an adapter present installs
                // an empty adapter so the old rows disappear.
                mCommentAdapter = new CommentAdapter(getActivity(),mRowComments) {

                    @Override
                    public void onBindViewHolder(final ViewHolder viewHolder, final int listPosition) {

                        super.onBindViewHolder(viewHolder, listPosition);

                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // getAdapterPosition reads the row's position at tap time rather
                                // than the bind-time listPosition, so taps stay correct after the
                                // list shifts.
                                RowComment comment = mRowCommentList.get(viewHolder.getAdapterPosition());

                                Intent i = new Intent();
                                i.setClass(getActivity().getApplicationContext(), CommentActivity.class);
                                i.putExtra("commentableRowType", mCommentable.getCommentRowType());
                                i.putExtra("commentableRowID", mCommentable.getId());
                                // The cast requires the record to be a TableRow at runtime.
                                i.putExtra("data",(TableRow) mCommentable); // For comment detail
                                i.putExtra("comment", comment);
                                i.putExtra("addCommentEnabled", mAddEnabled);
                                i.putExtra("functionalArea",functionalArea);
                                startActivityForResult(i, UPDATE_REQUEST);
                            }
                        });
                    }
                };

                mRecyclerViewComments.setAdapter(mCommentAdapter);
                mCommentAdapter.notifyDataSetChanged();

                // The loaded list is stored on the record only in this branch, so a first load
                // with no comments leaves the record's comments untouched.
                mCommentable.setComments(mRowComments);
            }

            // Update the results bar with the comment count
            TextView resultsBarTextView = (TextView) mRootView.findViewById(com.tms.android.mcleod2015.R.id.resultsBar);
            // This runs on every load, so the count updates even when no adapter was built, for
            // example to 0 after an empty first load.
            Util.updateSearchResultCount(resultsBarTextView, mRowComments.size(),"Comment");
        }
    }

    /**
     * Public entry point for the host; passing true shows the progress dialog.
     */
    public void loadComments(boolean isReload) {
        // Call async task  to do the real work
        new ReloadCommentsTask(isReload).execute();
    }
    // endregion
}
