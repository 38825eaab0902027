/*
 * Looks up the activity's image list and results bar by id, stores them in its fields, and sets
 * those fields back to null on unbind, which can run only once.
 */
package com.tms.android.imaging;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class ImagesListActivity_ViewBinding implements Unbinder {
  private ImagesListActivity target;

  public ImagesListActivity_ViewBinding(ImagesListActivity target) {
    // Searches from the window's decor view, so the activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public ImagesListActivity_ViewBinding(ImagesListActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.imagesList, "field 'mListView'", ListView.class);
    // This id comes from a different R class than the list's; a missing view throws at bind time.
    target.mResultsBar = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.resultsBar, "field 'mResultsBar'", TextView.class);
  }

  @Override
  public void unbind() {
    ImagesListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind call throw.
    this.target = null;

    target.mListView = null;
    target.mResultsBar = null;
  }
}
