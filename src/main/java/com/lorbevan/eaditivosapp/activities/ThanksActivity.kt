/*
 * Shows the thanks screen with the links and the auto-update setting. One button opens the app's
 * store page, another composes feedback mail, and two open legal pages under the href_root
 * resource. Every external page goes through ACTION_VIEW intents with the same three flags, and
 * when no app handles one the exception is only printed. The switch mirrors the "autoupdate"
 * preference and writes changes back through AutoUpdateListener.
 */
package com.lorbevan.eaditivosapp.activities

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.preference.PreferenceManager
import android.support.v7.widget.SwitchCompat
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.Button
import com.lorbevan.eaditivosapp.R

class ThanksActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_thanks)

        val toolbar = findViewById(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        try {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        supportActionBar!!.setHomeButtonEnabled(true)
        setTitle(getString(R.string.thanks_title))

        (findViewById(R.id.thanks_rate_button) as Button).setOnClickListener { openStorePage() }
        findViewById<View>(R.id.feedback_button).setOnClickListener { launchUri("mailto:feedback@mail.example") }
        findViewById<View>(R.id.legal_terms_button).setOnClickListener { launchUri(getString(R.string.href_root) + "/politica-privacidad.html") }
        findViewById<View>(R.id.legal_liability_button).setOnClickListener { launchUri(getString(R.string.href_root) + "/limitacion-responsabilidad.html") }

        val preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)

        val autoupdate = findViewById(R.id.setting_autoupdate) as SwitchCompat
        // Uses the same default of true as MainActivity, so both agree when the key has never been
        // written.
        autoupdate.isChecked = preferences.getBoolean("autoupdate", true)
        // The listener is attached after the initial state is set, so loading the stored value
        // does not write it back.
        autoupdate.setOnCheckedChangeListener(AutoUpdateListener(preferences))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val id = item.itemId

        if (id == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun launchUri(uri: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        // NO_HISTORY keeps the opened activity out of the back stack once the user leaves it;
        // NEW_DOCUMENT with MULTIPLE_TASK opens it as a separate task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * Tries the market: scheme first, so a store app opens when one is installed; otherwise it
     * falls back to the web store page, and if that also has no handler the error is printed.
     */
    private fun openStorePage() {
        try {
            startActivity(createViewIntent("market://details"))
        } catch (e: ActivityNotFoundException) {
            try {
                startActivity(createViewIntent("https://play.google.com/store/apps/details"))
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }

    }

    private fun createViewIntent(uri: String): Intent {
        val i = Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", uri, packageName)))
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        return i
    }
}
