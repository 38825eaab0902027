/*
 * Image button that opens a thumb dialog for the CustomThumbEdit placed just before it in the same
 * parent. When attached, it links itself to that field and resolves a ThumbEnum from the field's
 * override or its own content description. It then asks ThumbCacheManager to make that enum
 * available and becomes active. An inactive box stays GONE and ignores enable changes, because
 * setEnabled and setVisibility check isActive. Clicking focuses the field and lets its
 * thumbClickListener veto the dialog.
 */
package com.tms.android.thumb

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageButton
import com.tms.android.R
import com.tms.android.views.CustomThumbEdit
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class ThumbBox(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.imageButtonStyle) : AppCompatImageButton(context, attrs, defStyleAttr) {

    constructor(context: Context, attributeSet: AttributeSet) : this(context, attributeSet, R.attr.imageButtonStyle)

    var thumbField: CustomThumbEdit? = null
    var isActive = false

    // Thumb definition from the field's override enum, or else from this view's content description.
    private val thumbEnum: ThumbEnum?
        get() {
            val overrideThumbEnum = thumbField?.overrideThumbEnum
            if (overrideThumbEnum != null) {
                return overrideThumbEnum
            }
            contentDescription?.let {
                return ThumbEnum.getThumbEnum(it as String)
            }
            return null
        }

    override fun onAttachedToWindow() {
        val parent = parent as ViewGroup
        val index = parent.indexOfChild(this)
        // indexOfChild gives -1 when this view is not a child. At index 0, getChildAt(-1) yields
        // null, which fails the type check below.
        if (index >= 0) {
            // Should always be immediately preceded with the CustomThumbEdit field.
            val v = parent.getChildAt(index - 1)
            if (v is CustomThumbEdit) {
                thumbField = v
                thumbEnum?.let {
                    ThumbCacheManager.makeAvailable(context, it)
                    thumbField?.let {
                        it.thumb = this
                        setOnClickListener(onClickListener)
                        // This is set before the enabled and visibility changes below, because the
                        // overrides drop those changes while the box is inactive.
                        isActive = true
                        isEnabled = !it.isInDisplayMode
                        visibility = it.visibility
                    }
                }
                validateTags()
            } else {
                log.debug("The ThumbBox object's prior view is not a CustomThumbEdit. ThumbBox will be set to GONE.")
            }
        }

        if (!isActive) {
            visibility = View.GONE
        }

        super.onAttachedToWindow()
    }

    private val onClickListener: OnClickListener
        get() = object : OnClickListener {
            override fun onClick(v: View?) {
                val thumbBox = v as ThumbBox
                // The dialog is shown unless a registered thumbClickListener returns false.
                var displayThumb = true

                thumbBox.thumbField?.let {
                    it.requestFocus()
                    it.thumbClickListener?.let {
                        displayThumb = it.onClick(thumbBox.thumbField!!, thumbBox)
                    }
                }

                if (displayThumb) {
                    showThumb()
                }
            }
        }

    fun showThumb() {
        thumbField?.let {
            thumbEnum?.let {
                // Does nothing unless both the field and an enum are present.
                val dialog = ThumbDialog(context, thumbField as CustomThumbEdit, it)
                dialog.show()
            }
        }
    }

    override fun setEnabled(enabled: Boolean) {
        if (!isActive) return
        super.setEnabled(enabled)
    }

    override fun setVisibility(visibility: Int) {
        // While the box is inactive, any requested visibility is forced to GONE.
        if (!isActive) super.setVisibility(View.GONE)
        else super.setVisibility(visibility)
    }

    private fun validateTags() {
          thumbField?.let {
              val thumbTag = it.tag?.toString()
              val thumbBoxTag = this.tag?.toString()

              if (thumbTag == null) {
                  // getResourceName throws when the field id maps to no resource, such as a view
                  // without an id, and that failure is only logged.
                  try {
                      val editViewName = it.resources.getResourceName(it.id)
                      log.debug("CustomThumbEdit tag is null for view id: $editViewName")
                  }
                  catch (e: Exception){
                      log.debug("Caught error while validating thumb tags. Resource not found.")
                  }
              }
              else if (thumbBoxTag == null || thumbTag != thumbBoxTag) {
                  log.debug("CustomThumbEdit/ThumbBox tag mismatch for field: <$thumbTag>")
              }
          }
    }

    companion object {
        val log: Logger = LoggerFactory.getLogger(ThumbBox::class.java)
    }
}
