/*
 * Saves each switch change under the "autoupdate" preference, which MainActivity reads at startup
 * to decide between continuous and single-result loading.
 */
package com.lorbevan.eaditivosapp.activities

import android.content.SharedPreferences
import android.widget.CompoundButton

internal class AutoUpdateListener
(private val preferences: SharedPreferences) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        val editor = preferences.edit()
        editor.putBoolean("autoupdate", isChecked)
        editor.apply()
    }
}
