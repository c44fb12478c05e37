/*
 * Shows a list of classes in a RecyclerView, one row per class with its title, start time and
 * reservation counts, and hands a tapped class to the callback. Filtering narrows the rows by
 * title. The first filter run copies the current list into tempData, and every later run filters
 * that copy. publishResults then swaps data for the result and redraws, so getItemCount and
 * onBindViewHolder always work on the list as last filtered.
 */
package com.taltenex.atomcoach.assistants

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.myapplication.util.timeFromDate
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.model.classes.Classe

import java.util.ArrayList
import java.util.Locale

class ClassesAdapter(
    private val context: Context,
    private var data: List<Classe>,
    val callback: (Classe) -> Unit
) :
    RecyclerView.Adapter<ClassesAdapter.MyViewHolder>(), Filterable {

    /**
     * Latest filter result, passed to publishResults through FilterResults.
     */
    private var localData: List<Classe>? = null
    /**
     * Unfiltered list captured on the first filter run; it is captured again from data whenever it
     * is still empty.
     */
    private var tempData: List<Classe>? = null

    /**
     * Inflated with attachToRoot false because the RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.item_classes_list, parent, false)
        return MyViewHolder(v)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ClassesAdapter.MyViewHolder, position: Int) {
        holder.setData(data[position])
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val charString = constraint.toString()
                try {
                    // Keep the full list so the filter can be widened again later
                    if (tempData.isNullOrEmpty()) {
                        tempData = data
                    }
                    // An empty query restores the full copy, e.g. all 5 classes when 5 were
                    // loaded.
                    if (charString.isEmpty()) {
                        localData = tempData!!
                    } else {
                        // E.g. query "Yo" against titles "Yoga", "Spin" and none keeps only
                        // "Yoga".
                        val filteredList = ArrayList<Classe>()
                        for (item in tempData!!) {
                            // Case-insensitive substring match; Locale.ROOT keeps results the same
                            // on every device locale. A class without a title never matches.
                            if (item.title?.lowercase(Locale.ROOT)
                                    ?.contains(charString.lowercase(Locale.ROOT)) == true
                            ) {
                                filteredList.add(item)
                            }
                        }
                        localData = filteredList
                    }
                    val filterResults = FilterResults()
                    filterResults.values = localData
                    return filterResults
                } catch (e: Exception) {
                    val filterResults = FilterResults()
                    filterResults.values = null
                    return filterResults
                }

            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // All rows are redrawn because filtering can drop or shift any position.
                data = results?.values as List<Classe>
                notifyDataSetChanged()
            }
        }
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The click listener is set again on every bind so a recycled row reports the class it
         * currently shows.
         */
        fun setData(classe: Classe) {
            itemView.findViewById<TextView>(R.id.textViewName).text = classe.title
            itemView.findViewById<TextView>(R.id.textViewDate).text = timeFromDate(classe.start)
            // E.g. capacity 20 with 5 still available gives 15 reservations.
            val reservations = classe.capacity - classe.availableCapacity
            // The {reservations} and {available} placeholders in dispose_class are replaced as
            // plain text, e.g. with "15" and "5".
            itemView.findViewById<TextView>(R.id.textViewInfo).text =
                context.getString(R.string.dispose_class).replace(
                    "{reservations}",
                    reservations.toString()
                ).replace("{available}", classe.availableCapacity.toString())
            itemView.setOnClickListener {
                callback(classe)
            }
        }
    }
}
