/*
 * Shows comments in a RecyclerView, one comment_listrow per RowComment: a type label, the comment
 * on one line, the entry date and user, and an optional attachment thumbnail. When a row has an
 * attachment file name, binding tags the image view with the comment id and starts a background
 * task that builds the thumbnail URL. The task loads that URL through Picasso with rounded
 * corners, but only if the view's tag still matches, because a recycled holder may have been
 * rebound in the meantime.
 */
package com.tms.android.general;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.tms.android.R;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.Util;
import com.tms.android.models.RowComment;

import java.net.URLEncoder;
import java.util.List;

/**
 * Adapter to bind a RowComment model to a comment_listrow view.
 *
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {

    /**
     * Used only to resolve the server base URL when building thumbnail URLs.
     */
    private Context mContext;
    /**
     * May be null, in which case getItemCount reports zero rows; the list passed in is held by
     * reference.
     */
    protected List<RowComment> mRowCommentList;

    public CommentAdapter(Context context, List<RowComment> commentList) {
        mContext = context;
        mRowCommentList = commentList;
    }

    @Override
    public int getItemCount() {
        return (mRowCommentList != null) ? mRowCommentList.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.comment_listrow, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        RowComment rowComment = mRowCommentList.get(i);

        StringBuilder labelBuilder = new StringBuilder();
        // The label joins type id and description; e.g. 'GEN' with 'General' gives 'GEN: General',
        // and a description alone gives ': General'.
        if (!Util.isEmptyString(rowComment.getString("comment_type_id"))) {
            labelBuilder.append(rowComment.getString("comment_type_id"));
        }
        if (!Util.isEmptyString(rowComment.getString("__commentTypeDescr"))) {
            labelBuilder.append(": ").append(rowComment.getString("__commentTypeDescr"));
        }
        // With no label, the view's text is cleared.
        if (!Util.isEmptyString(labelBuilder.toString())) {
            viewHolder.tvCommentType.setText(labelBuilder.toString());
            viewHolder.tvCommentType.setSingleLine();
            viewHolder.tvCommentType.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            viewHolder.tvCommentType.setText("");
        }

        viewHolder.tvComment.setSingleLine();
        viewHolder.tvComment.setEllipsize(TextUtils.TruncateAt.END);
        viewHolder.tvComment.setText(rowComment.getString("comments"));

        viewHolder.tvEnteredDate.setText(rowComment.getDateTimeAsString("entered_date"));
        viewHolder.tvEnteredBy.setText(rowComment.getString("entered_user_id"));

        // Any pending Picasso load is cancelled and the image and tag are cleared first, because a
        // recycled holder may still show or be loading the previous row's thumbnail.
        Picasso.get().cancelRequest(viewHolder.ivAttachment);
        viewHolder.ivAttachment.setImageDrawable(null);
        viewHolder.ivAttachment.setTag(null);
        // Only rows with an attachment file name get a thumbnail. The id tag set here is the value
        // GetThumbnailTask compares later.
        if (!rowComment.getString("attach_filename").isEmpty()) {
            viewHolder.ivAttachment.setTag(rowComment.getString("id"));
            new GetThumbnailTask(viewHolder).execute(rowComment.getString("id"));
        }
    }

    /**
     * View holder class for a comment.
     *
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.commentType) TextView tvCommentType;
        @BindView(R.id.comment) TextView tvComment;
        @BindView(R.id.enteredDate) TextView tvEnteredDate;
        @BindView(com.tms.android.mcleod2015.R.id.enteredBy) TextView tvEnteredBy;
        @BindView(R.id.imageView) ImageView ivAttachment;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Class to get thumbnail URL for a given comments row, used with Picasso.
     *
     */
    private class GetThumbnailTask extends AsyncTask<String, Void, String> {

        private ViewHolder mViewHolder;
        /**
         * Captured at construction, after onBindViewHolder has set the comment id as the tag;
         * onPostExecute compares it with the view's current tag.
         */
        private final Object mTag;

        GetThumbnailTask(ViewHolder viewHolder) {
            mViewHolder = viewHolder;
            mTag = viewHolder.ivAttachment.getTag();
        }

        @Override
        protected String doInBackground(String... comments) {
            String id = comments[0];
            try {
                // Encodes the id for use in the URL path, e.g. 'a b' becomes 'a+b'; if encoding
                // throws, the raw id is used.
                id = URLEncoder.encode(id, "UTF-8");
            } catch (Exception ignore) {  }
            String baseUrl = TmsHttpRequest.getBaseUrl(mContext);
            String result = "/comments/%s/thumbnail";
            result = String.format(result, id);
            return baseUrl + result;
        }

        @Override
        protected void onPostExecute(String thumbnailUrl) {
            // Loads only when the holder still shows the same comment; if the row was rebound or
            // cleared, the URL is dropped.
            if (thumbnailUrl != null && mTag != null && mTag.equals(mViewHolder.ivAttachment.getTag())) {
                Picasso.get().load(thumbnailUrl).transform(new RoundedCornersTransform()).into(mViewHolder.ivAttachment);
            }
        }
    }

    /**
     * Class to round the corners of the bitmap from thumbnail service.
     */
    public class RoundedCornersTransform implements Transformation {

        @Override
        public Bitmap transform(Bitmap source) {
            // The corner radius is one eighth of the shorter side; e.g. a 160x120 thumbnail gets a
            // radius of 120 / 8 = 15.
            final int size = Math.min(source.getWidth(), source.getHeight());
            Log.d(Util.getTag(), "transform: size=[" + size + "] pixels");
            // When createBitmap returns a separate bitmap, the source is recycled here so that
            // only the copy stays in use.
            Bitmap working = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight());
            if (working != source) {
                source.recycle();
            }

            // The output has the source's size and config; the shader paints the working copy into
            // a rounded rectangle covering it.
            Bitmap rounded = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());

            Canvas canvas = new Canvas(rounded);
            Paint paint = new Paint();

            BitmapShader shader = new BitmapShader(working, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);

            float r = size / 8f;
            canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), r, r, paint);

            // The working copy is recycled once drawn, since only the rounded bitmap is returned.
            working.recycle();

            return rounded;
        }

        @Override
        public String key() {
            // Picasso uses this key to tell transformations apart; it is constant because the
            // transform takes no parameters.
            return "rounded_corners";
        }
    }
}
