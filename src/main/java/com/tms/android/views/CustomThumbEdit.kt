/*
 * Extends CustomEdit with an attached ThumbBox whose visibility, enabled state and focusability
 * follow the field's own setters. It keeps a separate stored value and description:
 * setFormattedText shows them as "value : descr", setUpdateText cuts the shown text back to the
 * value part, and dBValue reads the stored value or falls back to the shown text. Query parameters
 * for the thumb are kept as a serializable map under "params" in an Intent the field owns. With
 * requireThumbUse set, edit mode keeps typing off but leaves the thumb enabled.
 */
package com.tms.android.views

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import com.tms.android.thumb.OnThumbClickListener
import com.tms.android.thumb.OnThumbValueSelectionListener
import com.tms.android.thumb.ThumbBox
import com.tms.android.thumb.ThumbCacheManager
import com.tms.android.thumb.ThumbEnum

/** [CustomEdit] with an associated [ThumbBox]. **/
open class CustomThumbEdit(
    context: Context,
    attrs: AttributeSet? = null,
) : CustomEdit(context, attrs) {
    var thumb: ThumbBox? = null
    /**
     * Holds only the "params" extra used by queryParams and addQueryParam.
     */
    val intent = Intent()
    var thumbValueSelectionListener: OnThumbValueSelectionListener? = null

    var isMultiSelect: Boolean = false

    var autoSelectFirstValue: Boolean = false
    var overrideThumbEnum: ThumbEnum? = null
        set(value) {
            // The cache manager is given the enum before it is stored, and only for a non-null
            // value.
            if (value != null) ThumbCacheManager.makeAvailable(context, value)
            field = value
        }

    /**
     * Reads never give null: an unset value reads as "".
     */
    private var value: String? = null
        get() = field ?: ""
    var descr: String? = null

    var requireThumbUse = false

    // Listener for thumb click
    var thumbClickListener: OnThumbClickListener? = null

    var queryParams: HashMap<String, String>?
        get() = intent.extras?.getSerializable("params") as HashMap<String, String>?
        set(value) {
            intent.putExtra("params", value)
        }

    /**
     * Puts an empty map under "params" when none exists, then adds the key to the map read back
     * from the extras; a repeated key replaces the older value.
     */
    fun addQueryParam(key: String, value: String) {
        if (this.intent.extras?.get("params") == null) this.intent.putExtra(
            "params",
            hashMapOf<String, String>()
        )
        (this.intent.extras?.get("params") as HashMap<String, String>)[key] = value
    }

    /** Replaces the displayed text with the part before the first occurrence of " : ". **/
    fun setUpdateText() {
        // Example: "12 : Dry van" becomes "12"; text with no " : " is set again unchanged.
        if (text == null || text?.length == 0) return
        setText(text.toString().split(" : ")[0])
    }

    fun setThumbVisible(visibleValue: Boolean) {
        if (thumb != null) thumb!!.visibility = if (visibleValue) View.VISIBLE else View.GONE
    }

    fun setThumbEnabled(enabledValue: Boolean) {
        if (thumb != null) thumb!!.isEnabled = enabledValue
    }

    @Deprecated("Deprecated in the java version of this class, but is widely used...")
    override fun setFocusable(focusableValue: Boolean) {
        super.setFocusable(focusableValue)
        if (thumb != null) {
            thumb!!.isFocusable = focusableValue
            thumb!!.isFocusableInTouchMode = focusableValue
        }
    }

    /**
     * With requireThumbUse, the field is put into display mode so it cannot be typed in, then the
     * flags are set back so it still reports edit mode. The thumb is enabled either way, so it is
     * the only way to enter a value.
     */
    override fun setEditMode() {
        if (requireThumbUse) {
            setDisplayMode() // Turn off edit text purposely
            mEditMode = true
            mDisplayMode = false
        } else
            super.setEditMode()
        thumb?.isEnabled = true
    }

    override fun setDisplayMode() {
        super.setDisplayMode()
        // The thumb is disabled in display mode, matching the text field.
        thumb?.isEnabled = false
    }

    override fun setEnabled(enabledValue: Boolean) {
        super.setEnabled(enabledValue)
        thumb?.isEnabled = enabledValue
    }

    override fun setVisibility(visibilityValue: Int) {
        super.setVisibility(visibilityValue)
        thumb?.visibility = visibilityValue
    }

        // Stored database value, falling back to the displayed text when it is empty
        var dBValue: String?
            get() {
                // The value getter turns null into "", so this one check covers both unset and
                // empty. Example: value unset and text "ABC" gives "ABC".
                return if (this.value.isNullOrEmpty()) {
                    if (this.text != null) this.text.toString() else ""
                } else this.value
            }
            set(value) {
                this.value = value
            }

        /**
         * Example: value "12" and descr "Dry van" show "12 : Dry van"; only value shows "12"; only
         * descr shows "Dry van".
         */
        fun setFormattedText(value: String?, descr: String?) {
            this.value = value
            this.descr = descr
            val displayText =  StringBuilder(); with(this) {
                if (!this.value.isNullOrEmpty() && this.descr != null && this.descr?.isNotEmpty() == true)
                    displayText.append("${this.value} : ${this.descr}") // if both not empty
                else if (!this.value.isNullOrEmpty())
                    displayText.append("${this.value}")
                else if (this.descr?.isNotEmpty() == true)
                    displayText.append(this.descr)
            }
            // When both parts are empty the text is left as it was, not cleared.
            if (displayText.toString().isNotEmpty())
                setText(displayText.toString())
        }

}
