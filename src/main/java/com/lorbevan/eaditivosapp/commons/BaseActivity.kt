package com.lorbevan.eaditivosapp.commons

import android.support.v7.app.AppCompatActivity
import io.reactivex.disposables.CompositeDisposable

/**
 * Holds the subscriptions of an activity and clears them when the activity is destroyed.
 */
open class BaseActivity : AppCompatActivity() {

    protected val disposables = CompositeDisposable()

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }
}
