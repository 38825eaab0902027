/*
 * Sets up the About screen. It applies runtime branding to the about image, the logo text and the
 * about text. A long press on the image opens MainAct, and the privacy-policy button hands off to
 * Util.
 */
package com.tms.android

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView

import com.tms.android.general.LmeActivity
import com.tms.android.lib.Util

import eett.android.game.MainAct

class AboutUsActivity : LmeActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us, false)

        BrandingHelper.performRuntimeBrandingAbout(this, findViewById(R.id.imageAbout), findViewById(R.id.textLogo), findViewById(R.id.textAbout))

        // Long-pressing the About image opens the hidden game screen
        findViewById<ImageView>(R.id.imageAbout)?.setOnLongClickListener { _ ->
            val gameIntent = Intent(this@AboutUsActivity, MainAct::class.java) // starting intent
            startActivity(gameIntent)

            // Returning false reports the long click as not consumed, so the view may go on to its
            // default long-press handling.
            return@setOnLongClickListener false
        }

        findViewById<Button>(R.id.btnPrivacyPolicy)?.setOnClickListener {
            Util.viewPrivacyPolicy(this@AboutUsActivity)
        }
    }
}
