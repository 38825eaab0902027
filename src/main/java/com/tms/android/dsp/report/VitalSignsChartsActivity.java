/*
 * Downloads a chart image from the intent's "url" extra, shows it in a zoomable view and offers it
 * through a share action. The image load and the menu creation can finish in either order. Each
 * one checks whether the other has already happened, so whichever finishes second sets the share
 * intent. Building the share intent stores the bitmap in the device's media store and shares the
 * resulting content Uri.
 */
package com.tms.android.dsp.report;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tms.android.R;
import com.tms.android.imaging.ZoomableImageView;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.Util;

public class VitalSignsChartsActivity extends LmeUserActivity {

    @BindView(R.id.chart_view)
    ZoomableImageView mCharts;

    /**
     * Null until Picasso delivers the image; getDefaultIntent needs it to be set.
     */
    private Bitmap mBitmap;

    /**
     * Kept in a field because Picasso holds its Target only weakly; a Target held only in a local
     * variable could be collected before the image arrives, and its callbacks would never run.
     */
    private Target mTarget;

    private ShareActionProvider mShareActionProvider;
    public final String functionalArea = "R";
    
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_vital_signs_charts, false, this.functionalArea);
        ButterKnife.bind(this);

        String url = getIntent().getStringExtra("url");

        mTarget = new Target() {

            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                mCharts.setImageBitmap(bitmap);
                mBitmap = bitmap;
                if(mShareActionProvider != null) {
                    mShareActionProvider.setShareIntent(getDefaultIntent());
                }
            }

            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                // On failure nothing is shown and mBitmap stays null, so the share intent is never
                // set.
                Log.e(Util.getTag(), "VitalSignsChartsActivity: Unable to load image", e);
            }

            public void onPrepareLoad(Drawable placeHolderDrawable) {}
        };

        Picasso.get().load(url).into(mTarget);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.vital_signs, menu);
        MenuItem shareItem = menu.findItem(R.id.menu_share);
        // The provider exists only after the menu is inflated; if the image has already arrived,
        // the share intent is set here instead of in onBitmapLoaded.
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);
        if (mBitmap != null) {
       		mShareActionProvider.setShareIntent(getDefaultIntent());
        }
        return super.onCreateOptionsMenu(menu);
    }

    private Intent getDefaultIntent() {
        // Each call adds a new image with an empty title to the shared media store; a null path
        // means the insert failed, and the intent is then returned with no attached stream.
        String bitmapPath = MediaStore.Images.Media.insertImage(getContentResolver(), mBitmap, "", null);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        if (bitmapPath != null) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(bitmapPath));
        } else {
            Log.e(Util.getTag(), "VitalSignsChartsActivity: Unable to store image");
        }
        return intent;
    }
}
