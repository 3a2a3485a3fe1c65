/*
 * Shows the additive list with a search box in the toolbar. onCreate reads the "autoupdate"
 * preference, subscribes responseObserver to additivesManager.additives through refreshAdditives,
 * and sets up the RecyclerView layout and divider. Each result is observed on the main thread and
 * passed to updateList, which creates the adapter on the first non-empty result and replaces its
 * items after that. Text typed into the SearchView goes to that adapter's filter, so the adapter
 * must exist before search has any effect. Any stream error shows a connection toast.
 */
package com.lorbevan.eaditivosapp

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.preference.PreferenceManager
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import com.lorbevan.eaditivosapp.activities.ThanksActivity
import com.lorbevan.eaditivosapp.commons.Additive
import com.lorbevan.eaditivosapp.commons.AdditiveAdapter
import com.lorbevan.eaditivosapp.commons.AdditivesManager
import com.lorbevan.eaditivosapp.commons.AdditivesResult
import com.lorbevan.eaditivosapp.commons.BaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver

class MainActivity
    : BaseActivity(), SearchView.OnQueryTextListener {

    private var searchView: SearchView? = null
    private var searchMenuItem: MenuItem? = null
    private var adapter: AdditiveAdapter? = null

    // Lazy, so AdditivesManager is built on first use inside onCreate rather than while the
    // activity's fields are initialized.
    private val additivesManager: AdditivesManager by lazy { AdditivesManager(this) }

    // Returning false leaves submit to the SearchView's default handling; the list is already
    // filtered on every text change.
    override fun onQueryTextSubmit(query: String): Boolean = false

    override fun onQueryTextChange(searchString: String): Boolean {
        // The adapter is null until the first non-empty result arrives, so text typed before then
        // filters nothing.
        adapter?.filter?.filter(searchString)
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val toolbar = findViewById(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)

        // Defaults to true when the key was never written; ThanksActivity's switch writes this
        // same key.
        val autoupdate = PreferenceManager.getDefaultSharedPreferences(applicationContext).getBoolean("autoupdate", true)
        refreshAdditives(autoupdate)

        val additiveListView = findViewById(R.id.additive_list_view) as RecyclerView
        val layoutManager = LinearLayoutManager(applicationContext)
        additiveListView.layoutManager = layoutManager
        val divider = DividerItemDecoration(additiveListView.context, layoutManager.orientation)

        additiveListView.addItemDecoration(divider)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        val searchManager = (getSystemService(Context.SEARCH_SERVICE) as SearchManager)
        // Keeps the item found on the first menu creation, so findItem runs only while
        // searchMenuItem is still null.
        searchMenuItem = searchMenuItem ?: menu.findItem(R.id.search_menu)
        searchMenuItem?.let {
            searchView = it.actionView as SearchView
            searchView?.let {
                it.setSearchableInfo(searchManager.getSearchableInfo(componentName))
                it.isSubmitButtonEnabled = false
                // Registering this activity routes every text change to onQueryTextChange.
                it.setOnQueryTextListener(this)
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The thanks item opens ThanksActivity; any other item goes to the superclass.
        return when(id){
            R.id.thanks_menu -> {
                val intent = Intent(this, ThanksActivity::class.java)
                startActivity(intent)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    // Both branches add their subscription to disposables. They differ only in the take(1L) step,
    // which is applied when autoupdate is off.
    private fun refreshAdditives(autoupdate: Boolean) {
        if (autoupdate) {
            disposables.add(additivesManager.additives
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(responseObserver))
        } else {
            disposables.add(additivesManager.additives
                    .take(1L)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(responseObserver))
        }
    }

    // Built when the activity is constructed, so it exists before onCreate calls refreshAdditives;
    // refreshAdditives is called only from onCreate, so this observer is subscribed once.
    private val responseObserver = object: DisposableObserver<AdditivesResult>() {
        override fun onNext(response: AdditivesResult) {
            // The list view is looked up again on each result instead of being kept in a field.
            updateList(findViewById(R.id.additive_list_view) as RecyclerView, response.additives)

            // The "updated" toast appears only for results whose source is
            // AdditivesResult.SOURCE_API: the store holds nothing new.
            if (response.source == AdditivesResult.SOURCE_API) {
                Toast.makeText(this@MainActivity, R.string.toast_updated, Toast.LENGTH_SHORT).show()
            }
        }

        override fun onError(e: Throwable) {
            // The list keeps whatever it showed before the error.
            Toast.makeText(this@MainActivity, R.string.toast_error_connection, Toast.LENGTH_SHORT).show()
        }

        override fun onComplete() {
        }
    }

    // An empty list hides the RecyclerView and shows the empty view. A non-empty list shows the
    // RecyclerView. Example: a first result of 3 items creates the adapter and shows the list; a
    // later empty result hides the list, but the adapter keeps its 3 items.
    private fun updateList(view: RecyclerView, list: List<Additive>) {
        val emptyView = findViewById<View>(R.id.additive_list_empty)

        if (list.isEmpty()) {
            view.visibility = View.GONE
            emptyView.visibility = View.VISIBLE

        } else {
            // Checks the view's adapter rather than the field, so a new adapter is made only when
            // the RecyclerView has none attached.
            if (view.adapter == null) {
                adapter = AdditiveAdapter(this, list)
                view.adapter = adapter
            }

            // Runs on the first result too, where it passes the same list the adapter was just
            // built with.
            adapter?.setItems(list)

            view.visibility = View.VISIBLE
            emptyView.visibility = View.GONE
        }
    }
}
