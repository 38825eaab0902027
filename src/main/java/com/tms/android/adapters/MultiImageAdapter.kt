package com.tms.android.adapters

import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.tms.android.R

//RecyclerView adapter for previewing a list of images
open class MultiImageAdapter(private val imageList: List<Item>): RecyclerView.Adapter<MultiImageAdapter.ViewHolder>() {

    // implementation of RecyclerView.ViewHolder
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView
        init {
            imageView = itemView.findViewById(R.id.multiImageView)
        }
    }

    // View we inflate this class into, connect with item_image_preview.xml layout
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_image_preview, parent, false)
        return ViewHolder(itemView)
    }

    /**
     * One row per Uri, so an empty list shows nothing.
     */
    override fun getItemCount(): Int {
        return imageList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        //fill image section with image from specified list, load through Picasso
        Log.d("VIEW HOLDER!!!", imageList[position].image.path)
        // Each image is decoded at 425x550, the same size as the page thumbnails in
        // ImagePageListAdapter.
        Picasso.get().load(imageList[position].image).resize(425, 550).into(holder.imageView)
    }

    //item holding the uri of one image in imageList
    inner class Item (
        val image: Uri
    )
}
