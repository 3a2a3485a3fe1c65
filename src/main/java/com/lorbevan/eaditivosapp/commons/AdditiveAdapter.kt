/*
 * Shows a list of additives in a RecyclerView and narrows it by a text query. The full list lives
 * in sourceItems and the displayed rows in visibleItems. setItems replaces both lists, while the
 * filter always searches sourceItems and passes its result to updateItems, which changes only
 * visibleItems. Tapping a row opens AdditiveDetailActivity with that row's additive as a
 * Parcelable extra.
 */
package com.lorbevan.eaditivosapp.commons

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import com.lorbevan.eaditivosapp.R
import com.lorbevan.eaditivosapp.activities.AdditiveDetailActivity
import java.util.Locale

class AdditiveAdapter(context: Context, mDataSource: List<Additive>) :
    RecyclerView.Adapter<AdditiveAdapter.AdditiveViewHolder>(), Filterable {

    private var sourceItems = mDataSource
    /**
     * Starts as the same list reference as sourceItems, so nothing is hidden until a filter result
     * arrives.
     */
    private var visibleItems = sourceItems
    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    /**
     * Created on the first getFilter call and then reused, so every query goes through one filter
     * instance.
     */
    private val mFilter by lazy { AdditiveFilter() }

    override fun getItemCount(): Int {
        return visibleItems.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdditiveViewHolder {
        val itemView = inflater.inflate(R.layout.list_item, parent, false)
        return AdditiveViewHolder(itemView)
    }

    override fun onBindViewHolder(viewHolder: AdditiveViewHolder, position: Int) {
        val context = viewHolder.view.context
        val additive = visibleItems[position]
        // The title is the id and the first name joined by a space; an additive that came back
        // from a parcel has an empty first name here.
        viewHolder.titleView.text = String.format("%s %s", additive.id, additive.names[0])
        viewHolder.subtitleView.text = String.format(
            "%s %s %s %s", additive.type, additive.level, context.getString(R.string.from_source), additive.source
        )
        viewHolder.levelIcon.text = context.getString(additive.getLevelIcon())
        viewHolder.sourceIcon.text = context.getString(additive.getSourceIcon())
        // Stored on the holder because holders are recycled: the click listener, attached once at
        // creation, reads whichever additive was bound last.
        viewHolder.additive = additive
    }

    fun setItems(data: List<Additive>) {
        sourceItems = data
        visibleItems = data
        notifyDataSetChanged()
    }

    fun updateItems(data: List<Additive>) {
        visibleItems = data
        notifyDataSetChanged()
    }

    class AdditiveViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.additive_list_title) as TextView
        val subtitleView: TextView = view.findViewById(R.id.additive_list_subtitle) as TextView
        val levelIcon: FontIconView = view.findViewById(R.id.additive_list_level) as FontIconView
        val sourceIcon: FontIconView = view.findViewById(R.id.additive_list_source) as FontIconView
        var additive: Additive? = null

        init {
            view.setOnClickListener {
                val intent = Intent(view.context, AdditiveDetailActivity::class.java)
                intent.putExtra("additive", additive)
                view.context.startActivity(intent)
            }
        }
    }

    private inner class AdditiveFilter : Filter() {
        /**
         * Runs on the filter's worker thread, as android.widget.Filter does, so it only builds a
         * new list and leaves visibleItems alone.
         */
        public override fun performFiltering(constraint: CharSequence): FilterResults {
            val filterResults = FilterResults()
            val filteredList = filterItems(constraint)
            filterResults.values = filteredList
            filterResults.count = filteredList.size
            return filterResults
        }

        /**
         * Called on the UI thread; the cast holds because performFiltering always stores the
         * ArrayList built by filterItems.
         */
        override fun publishResults(constraint: CharSequence, filterResults: FilterResults) {
            @Suppress("UNCHECKED_CAST")
            updateItems(filterResults.values as List<Additive>)
        }

        private fun filterItems(sequence: CharSequence): List<Additive> {
            val filteredList = ArrayList<Additive>()
            // An empty query yields a copy of the whole source list, which brings back every item
            // once the query is cleared.
            if (sequence.isEmpty()) {
                filteredList.addAll(sourceItems)
            } else {
                val filterPattern = sequence.toString().lowercase(Locale.getDefault())
                // Searches sourceItems rather than the visible list, so widening a query brings
                // back items that a narrower one hid; for example "e10" matches any additive whose
                // lowercased id, name, type or level contains e10.
                for (additive in sourceItems) {
                    if (additive.getSearchText().contains(filterPattern)) {
                        filteredList.add(additive)
                    }
                }
            }

            return filteredList
        }
    }

    override fun getFilter(): Filter {
        return mFilter
    }
}
