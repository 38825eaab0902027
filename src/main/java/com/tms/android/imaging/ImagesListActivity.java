/*
 * Lists the images for a record named by the intent extras type and id, optionally narrowed to one
 * document type, and opens an image when its row is tapped. onCreate reads the extras, sets the
 * click listener and starts GetImagesTask, which fetches and parses the list off the main thread
 * and then either installs an ImageAdapter or signals the empty-list handler. A tapped row runs
 * ShowImage, which downloads that image to a Uri and shows it through PdfUtil, or a toast on
 * failure. Both tasks show mProgressBar before starting and hide it when they finish. The options
 * menu opens CreateImageActivity_NewUI with this screen's extras forwarded.
 */
package com.tms.android.imaging;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.general.LmeActivity;
import com.tms.android.handlers.EmptyListHandler;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.models.Image;
import com.tms.android.parsers.ImageParser;
import com.tms.android.report.PdfUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class ImagesListActivity extends LmeActivity {

	@BindView(R.id.imagesList)
	ListView mListView;
	@BindView(com.tms.android.mcleod2015.R.id.resultsBar)
	TextView mResultsBar;
	private ImageAdapter mImageAdapter;
	private EmptyListHandler mEmptyListHandler = new EmptyListHandler();
	private String functionalArea;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_images_list, false);
		// Binding must come after setContentView so that mListView and mResultsBar can be found in
		// the inflated layout.
		ButterKnife.bind(this);

		String type = getIntent().getStringExtra("type");
		String id = getIntent().getStringExtra("id");
		String docType = getIntent().getStringExtra("documentFilter");
		// Kept in a field because onOptionsItemSelected forwards it to the create screen later.
		functionalArea = getIntent().getStringExtra("functionalArea");
		if (functionalArea != null) {
			setAppBarColorForFunctionalArea(functionalArea);
		}

		mListView.setOnItemClickListener((parent, view, position, rowId) -> {
			// The cast holds because ImageAdapter.getItem returns the Image stored at that
			// position.
			Image item = (Image) mListView.getItemAtPosition(position);
			new ShowImage().execute(item);
		});

		// docType may be null, in which case the task returns the list unfiltered.
		new GetImagesTask().execute(type, id, docType);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.images_list, menu);

		// The group is hidden for servers older than version 6. For example, version 5 with
		// revision 3 hides it.
		if (ContextWrapper.SERVICE_VERSION < 6) {
			menu.setGroupVisible(R.id.menuGroup_images_6, false);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = this.getIntent();
		// Any other item still returns true, so it is reported as handled with no action taken.
		if (item.getItemId() == R.id.menu_new_image) {
			Intent createImageIntent = new Intent();
			createImageIntent.setClass(getApplicationContext(), CreateImageActivity_NewUI.class);
			createImageIntent.putExtra("type", intent.getStringExtra("type"));
			// The id extra is renamed order_id here, and move_id is renamed movement_id below.
			createImageIntent.putExtra("order_id", intent.getStringExtra("id"));
			createImageIntent.putExtra("new_session", true);
			if (intent.hasExtra("move_id"))
				createImageIntent.putExtra("movement_id", intent.getStringExtra("move_id"));
			if (functionalArea != null) {
				createImageIntent.putExtra("functionalArea", functionalArea);
			}
			this.startActivity(createImageIntent);
		}
		return true;
	}

	static class ImageAdapter extends BaseAdapter {

		Context context;
		List<Image> images;

        public static class ViewHolder {
            @BindView(R.id.listText)
            TextView tvText;

            public ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }

		public ImageAdapter(Context context, List<Image> images) {
			super();
			this.context = context;
			this.images = images;
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they do not follow an image if the list changes.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Image image = images.get(position);
            ViewHolder viewHolder;
			// A fresh row is inflated only when no recycled view is offered; the holder kept in
			// the tag avoids looking up the TextView again on reuse.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.generic_listrow, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
			} else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The row text is whatever Image.toString returns.
            viewHolder.tvText.setText(image.toString());
			return convertView;
		}
	}

	class GetImagesTask extends AsyncTask<String, Void, List<Image>> {
		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<Image> doInBackground(String... params) {
			List<Image> images = null;
			String type = params[0];
			String id = params[1];
			// A missing third argument is treated the same as no filter.
			String docType = params.length > 2 ? params[2] : null;
			try {
				HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/images/" + type + "/" + id, null);
				int code = request.code();
				// The body is parsed only when it is non-empty, the status is below 400 and is not
				// 204, so for example a 404 or a 204 leaves images null.
				if (!request.isBodyEmpty() && code < 400 && code != HttpURLConnection.HTTP_NO_CONTENT) {
					images = new ImageParser().parseDataSet(request.body());
				}
			} catch (Exception e) {
				Log.e(Util.getTag(getApplicationContext()), "Unable to get list of images", e);
			}
			// Keep only images of the requested document type, if one was given
			if (images != null && !Util.isEmptyString(docType)) {
				List<Image> filteredImages = new ArrayList<Image>();
				for (Image image : images) {
					// Calling equals on docType means an image with a null document type is
					// skipped without throwing.
					if (docType.equals(image.getDocumentTypeID())) {
						filteredImages.add(image);
					}
				}
				// The filtered list can be empty, which onPostExecute handles like null.
				return filteredImages;
			}
			return images;
		}

		@Override
		protected void onPostExecute(List<Image> result) {
			super.onPostExecute(result);
			// A null or empty result keeps any existing adapter and triggers the empty-list
			// handler instead.
			if (result != null && result.size() > 0) {
				mImageAdapter = new ImageAdapter(ImagesListActivity.this, result);
				mListView.setAdapter(mImageAdapter);
				Util.updateSearchResultCount(mResultsBar, mImageAdapter.getCount());
			} else {
				mEmptyListHandler.sendEmptyMessage(0);
			}
			// The bar is hidden on both paths.
			mProgressBar.setVisibility(View.GONE);
		}
	}

	private class ShowImage extends AsyncTask<Image, Void, Uri> {
		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Uri doInBackground(Image... params) {
			// With no image given, null is returned, which leads to the failure toast.
			if (params != null && params.length > 0) {
				String path = "/images/" + params[0].getId();
				Log.i(Util.getTag(getApplicationContext()), "URL: " + path);
				try {
					// The image is fetched with a pdf argument, and the Uri returned is later
					// passed to PdfUtil.displayPDF.
					return TmsHttpRequest.getFileToUri(getApplicationContext(), path, null, "pdf");
				} catch (Exception e) {
					Log.e(Util.getTag(getApplicationContext()), "Unable to get image", e);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Uri result) {
			// The bar is hidden before the result is checked, so both success and failure clear
			// it.
			mProgressBar.setVisibility(View.GONE);
			if (result != null) {
				PdfUtil pdfUtil = new PdfUtil(ImagesListActivity.this);
				pdfUtil.displayPDF(result);
			} else {
				Toast.makeText(ImagesListActivity.this, "Could not get image at this time. Please try again later.", Toast.LENGTH_LONG).show();
			}
		}
	}

}
