/*
 * Shows one Additive, received as a parcelable extra under "additive", and offers to share it.
 * onCreate fills the text views and stores a share subject and text. onCreateOptionsMenu then
 * builds an ACTION_SEND intent from those two fields and hands it to the ShareActionProvider, so
 * the menu depends on onCreate having set them first. The Up button and the thanks item are
 * handled in onOptionsItemSelected.
 */
package com.lorbevan.eaditivosapp.activities

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.view.MenuItemCompat
import android.support.v7.app.ActionBar
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.ShareActionProvider
import android.support.v7.widget.Toolbar
import android.text.Html
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import com.lorbevan.eaditivosapp.R
import com.lorbevan.eaditivosapp.commons.Additive
import com.lorbevan.eaditivosapp.commons.FontIconView

class AdditiveDetailActivity : AppCompatActivity() {

    /**
     * Null until onCreateOptionsMenu finds the share item.
     */
    private var shareProvider : ShareActionProvider? = null

    private var shareSubject : String? = null
    private var shareText : String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_additive_detail)

        val toolbar = findViewById(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)

        // Show the Up button in the action bar.
        if (supportActionBar != null) {
            val actionBar = supportActionBar as ActionBar
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeButtonEnabled(true)
        }

        // Callers must put an Additive under the key "additive"; the lines below use it without a
        // null check.
        val additive = intent.getParcelableExtra<Additive>("additive")

        setTitle(additive.title)

        val idTV = findViewById(R.id.additive_detail_id) as TextView
        idTV.text = additive.id

        val nameTV = findViewById(R.id.additive_detail_name) as TextView
        nameTV.text = additive.name

        val levelSourceIV = findViewById(R.id.additive_detail_levelsource) as FontIconView
        // getLevelIcon and getSourceIcon give string resource ids, which resolve to two glyphs
        // (level, then source) joined by a space for the icon font view.
        levelSourceIV.text = String.format("%s %s",getString(additive.getLevelIcon()), getString(additive.getSourceIcon()))

        val explanationTV = findViewById(R.id.additive_detail_explanation) as TextView
        // Joins type, level, the localized "from source" text and source with single spaces.
        explanationTV.text = String.format("%s %s %s %s",additive.type, additive.level,
                getString(R.string.from_source), additive.source)

        val descriptionTV = findViewById(R.id.additive_detail_description) as TextView
        // From API 24 on, the two-argument fromHtml with compact mode is used; older versions only
        // have the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            descriptionTV.text = Html.fromHtml(additive.description, Html.FROM_HTML_MODE_COMPACT)
        } else {
            descriptionTV.text = Html.fromHtml(additive.description)
        }

        shareSubject = String.format("%s %s", additive.id, additive.name)
        // href_root and href are joined with no separator, so href must supply any leading slash
        // itself.
        shareText = (getString(R.string.href_root) +  additive.href)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_detail, menu)

        // menu_detail must contain share_menu with a ShareActionProvider, or this cast throws.
        shareProvider = MenuItemCompat.getActionProvider(menu.findItem(R.id.share_menu)) as ShareActionProvider
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

        updateShareIntent(shareIntent)

        // true makes the inflated menu visible.
        return true
    }

    private fun updateShareIntent(shareIntent: Intent) {
        if (shareProvider != null) {
            shareProvider!!.setShareIntent(shareIntent)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val id = item.itemId

        if (id == R.id.thanks_menu) {
            startActivity(Intent(this, ThanksActivity::class.java))
            return true
        } else if (id == android.R.id.home) {
            // Up closes this screen and returns to the activity below it instead of starting a new
            // parent.
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
