package com.tms.android.adapters

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.tms.android.R
import com.tms.android.adapters.DoctypeSectionListAdapter.Page
import com.tms.android.imaging.CreateImageActivity_NewUI
import com.tms.android.imaging.ImagePreviewActivity
import com.tms.android.lib.Util

import java.io.Serializable

/*
Adapter class for image thumbnail list (ImagePageListAdapter)
*/
class ImagePageListAdapter(parent: CreateImageActivity_NewUI, imageList: List<Page>?, uuid: String) :
    RecyclerView.Adapter<ImagePageListAdapter.ViewHolder>() {

    companion object {
        const val TYPE_ADDPAGE = 0
        const val TYPE_PAGE = 1
    }

    internal val mParent = parent
    // list of pages
    private var mImageList: MutableList<Page>? = imageList?.toMutableList()?: mutableListOf()
    // section UUID for which this adapter is filling thumbnails
    internal val mUUID = uuid

    /**
     * The list ends in exactly one placeholder, a Page with null metadata, which shows as the +
     * button. One is added when the list is empty or when its last page has metadata. A trailing
     * page with null metadata is already the placeholder, so none is added. For example, 2
     * captured pages give 3 items.
     */
    init {
        if (mImageList != null) {
            if (mImageList!!.size > 0) {
                if (mImageList!!.last().metadata != null) {
                    addAddPagePlaceholder()
                }
            } else {
                addAddPagePlaceholder()
            }
        } else {
            addAddPagePlaceholder()
        }
    }

    /**
     * Must append at the end, because getItemViewType treats only the last position as the +
     * button.
     */
    private fun addAddPagePlaceholder() {
        Log.d(Util.getTag(),"ImagePageListAdapter.addAddPagePlaceholder")
        mImageList?.add(Page(null)) // add an empty page at the end of list (to add new page)
    }
    /*
    ViewHolder.  Base class for ThumnbnailViewHolder and AddPageViewHolder (both below)
    */
    open class ViewHolder(convertView: View?) : RecyclerView.ViewHolder(convertView!!)
    /*
    Thumbnail ViewHolder (for showing a thumbnail image)
     */
    class ThumbnailViewHolder(itemView: View) : ViewHolder(itemView) {
        var imageView: ImageView
        var imageDeleteButton: ImageButton

        init {
            imageView = itemView.findViewById(R.id.imagePageView)
            imageDeleteButton = itemView.findViewById(R.id.deletePageXButton)
        }
    }
    /*
    AddPage ViewHolder (for showing the + button to add a page)
     */
    class AddPageViewHolder(itemView: View) : ViewHolder(itemView) {
        var imageAddButton: ImageButton

        init {
            imageAddButton = itemView.findViewById(R.id.addPagePlusButton)
        }
    }
    /*
    Create proper viewholder (either add page [+] or image thumbnail
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        Log.d(Util.getTag(), "ImagePageListAdapter.onCreateViewHolder")
        val inflater = LayoutInflater.from(parent.context)
        // Any viewType other than TYPE_ADDPAGE gets a thumbnail holder.
        return if (viewType == TYPE_ADDPAGE) {
            val addPageView = inflater.inflate(R.layout.image_page_addpage, parent, false)
            AddPageViewHolder(addPageView)
        } else { // TYPE_PAGE (thumbnail image)
            val thumbnailView = inflater.inflate(R.layout.image_page_thumbnail, parent, false)
            ThumbnailViewHolder(thumbnailView)
        }
    }
    /*
    Get item type (TYPE_ADDPAGE or TYPE_PAGE)
     */
    override fun getItemViewType(position: Int): Int {
        Log.d(Util.getTag(), "ImagePageListAdapter.getItemViewType")
        var type: Int = TYPE_PAGE
        // Only the last position is the add button, whatever its data. For example, with 4 items,
        // position 3 is the + button. A page with metadata placed after the placeholder would be
        // drawn as +.
        if (position == getItemCount() - 1) {
            type = TYPE_ADDPAGE
        }
        return type
    }
    /*
    Get total number of items in adapter (number of pages, plus 1.  If page count is 0, we
    still need the + button to add the first page)
     */
    override fun getItemCount(): Int {
        Log.d(Util.getTag(), "ImagePageListAdapter.getItemCount")
        // Includes the placeholder, so this is one more than the number of pages with metadata.
        return mImageList?.size ?: 0
    }
    /*
    Bind the view holder
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val pageInfo = if (mImageList != null)
                            mImageList!![position]
                       else 
                            null
        Log.d(Util.getTag(),"View Holder: " + if (pageInfo?.metadata?.uri != null) 
                                                 pageInfo.metadata!!.uri 
                                              else 
                                                 null)
        val viewType = getItemViewType(position)
        if (viewType == TYPE_PAGE) {
            // These casts hold because getItemViewType gives the same answer here as when the
            // holder was created for this position.
            val thumbnailHolder = holder as ThumbnailViewHolder
            if (pageInfo != null) {
                val metadata = pageInfo.metadata
                if (metadata != null) {
                    // load image
                    val imageUri = Uri.parse(metadata.uri)
                    // The thumbnail is decoded at 425x550, the same size MultiImageAdapter uses.
                    Picasso.get().load(imageUri).resize(425, 550).into(thumbnailHolder.imageView)
                    // set up image click handler to preview image
                    thumbnailHolder.imageView.setOnClickListener {
                        val context = thumbnailHolder.itemView.context
                        val intent = Intent(context, ImagePreviewActivity::class.java)
                        // The cast throws ClassCastException if the metadata type doesn't
                        // implement Serializable. The extra key and request code 1 must match what
                        // the receiving side reads.
                        intent.putExtra("singleImageMetadata", metadata as Serializable)
                        mParent.startActivityForResult(intent, 1)
                    }
                }

                // set up delete button (X) button click handler to delete page
                // note, this button is always visible, even if no page exists yet (occupies same space)
                thumbnailHolder.imageDeleteButton.setOnClickListener {
                    Log.d(Util.getTag(),"Page delete button pressed for uri " + pageInfo.metadata?.uri)
                    // The uri is read when the button is pressed, not at bind time. With no uri,
                    // the press does nothing and no dialog appears.
                    val pageUri = pageInfo.metadata?.uri
                    if (pageUri != null) {
                        // Removal happens only through the dialog's listener, using this adapter's
                        // section mUUID and the page uri.
                        Util.showDialogYesNo(
                            holder.itemView.context, "Delete image?",
                            DialogInterface.OnClickListener { _, _ -> mParent.removeImage(mUUID, pageUri) }, null
                        )
                    }
                }
            }
        } else { // TYPE_ADDPAGE
            val addPageHolder = holder as AddPageViewHolder
            addPageHolder.imageAddButton.setOnClickListener {
                Log.d(Util.getTag(),"Page add button pressed for section uuid " + mUUID)
                mParent.showCaptureOrSelectDialog(mUUID)
            }
        }
    }

}
