/*
 * Builds Android views for a message form from a definition with one field per line and an answer
 * text separated by pipes. Each definition line is parsed into a McFieldDefinition. CAP lines
 * become caption TextViews and all other lines become editable CustomEdit fields. Form "0" is free
 * text: it shows the first caption and one field holding the whole message. Other forms fill one
 * field per answer element, in order. Any exception is logged and then rethrown to the caller.
 */
package com.tms.android.parsers

import android.app.Activity
import android.text.InputFilter
import android.view.View
import android.widget.TextView

import com.tms.android.R
import com.tms.android.mc.McFieldDefinition
import com.tms.android.views.CustomEdit

import org.slf4j.LoggerFactory

class McFormTranslationManager {

    private val mLog = LoggerFactory.getLogger(McFormTranslationManager::class.java)

    @Throws(Exception::class)
    fun getDynamicViews(
        formDef: String?,
        messageText: String?,
        formNumber: String,
        context: Activity
    ): ArrayList<View> {
        var s = messageText
        val fieldViews = ArrayList<View>()
        // A null definition gives an empty list, so other forms build no views and form 0 gets
        // only its answer field.
        val myTypes = formDef?.split("\n") ?: java.util.ArrayList()
        // A leading "||" is collapsed to a single "|", so after the split the first element is
        // blank and the field loop skips it. For example, "||A|B" becomes "|A|B", which splits to
        // ["", "A", "B"].
        if(s != null && s.startsWith("||")){
            s = s.replaceFirst("\\|\\|".toRegex(), "|")
        }
        // A null message is treated as a single blank element, which the loop skips, so every
        // field is left empty.
        val elements = s?.split("|")?.toTypedArray() ?: arrayOf(" ")
        try {
            when (formNumber) {
                "0" -> {
                    run {
                        // Only the first caption is shown, followed by a single answer field
                        for (type in myTypes) {
                            val definition = McFieldDefinition(type)
                            if ("CAP" == definition.type) {
                                val caption =
                                    context.layoutInflater.inflate(R.layout.textview_basic, null) as TextView
                                caption.text = definition.caption
                                // Captions for yes/no questions stay tight against their field,
                                // while other captions get extra space above them.
                                if (!definition.caption.contains("(Y/N)")) {
                                    caption.setPadding(0, 32, 0, 0)
                                }
                                fieldViews.add(caption)
                                break
                            }
                        }
                        val answer =
                            context.layoutInflater.inflate(R.layout.edittext_basic, null) as CustomEdit
                        answer.setMaxLines(100)
                        // The whole message goes into this field unsplit, pipes included.
                        answer.setText(s)
                        answer.setBackgroundResource(R.drawable.backtext)
                        fieldViews.add(answer)
                        return fieldViews
                    }

                }

                else -> {
                    var i = 0
                    for (type in myTypes) {
                        val definition = McFieldDefinition(type)
                        if ("CAP" == definition.type) {
                            val caption =
                                context.layoutInflater.inflate(R.layout.textview_basic, null) as TextView
                            caption.text = definition.caption
                            if (!definition.caption.contains("(Y/N)")) {
                                caption.setPadding(0, 32, 0, 0)
                            }
                            fieldViews.add(caption)
                        } else {
                            val answer =
                                context.layoutInflater.inflate(R.layout.edittext_basic, null) as CustomEdit
                            answer.setMaxLines(100)
                            if (elements.isNotEmpty()) {
                                // Skip a blank leading element left by the message separator
                                if (i == 0 && (elements[0] == " " || elements[0] == "")) {
                                    i++
                                }
                                // Fields beyond the number of answer elements stay empty instead
                                // of failing with an index error.
                                if (i < elements.size) {
                                    answer.setText(elements[i])
                                    i++
                                }
                            }
                            answer.setBackgroundResource(R.drawable.backtext)
                            // Adds the definition's length limit while keeping any filters the
                            // layout already set.
                            answer.filters = answer.filters + InputFilter.LengthFilter(definition.maxLength)
                            fieldViews.add(answer)
                        }
                    }
                }
            }
        } catch (ex: Exception) {

            mLog.error(
                "getDynamicViews(): Unable to parse definition for form $formNumber",
                ex
            )

            // The exception is rethrown after logging, so the caller must handle a failed form
            // build.
            throw ex
        }

        return fieldViews
    }
}
