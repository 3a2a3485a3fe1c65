package com.lorbevan.eaditivosapp.commons

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

/**
 * Shows the level and source icons, which are short symbols held as string resources.
 */
class FontIconView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs)
