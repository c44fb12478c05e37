/*
 * Lists personal WODs in a RecyclerView, with each row showing the title and formatted start date
 * and passing its WOD to callback when tapped. Filtering narrows the list by title or date text.
 * The first filter run copies the current data into tempData as a backup, matches are stored in
 * localData, and publishResults replaces data, which getItemCount and onBindViewHolder read.
 */
package com.taltenex.atomcoach.wod.historywod

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable

import androidx.recyclerview.widget.RecyclerView

import com.example.myapplication.util.simpleDateYYMMDD
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.model.wod.PersonalWod

import kotlinx.android.synthetic.main.item_personal_wod.view.*

import java.util.Locale

class PersonalWodsAdapter(private val context: Context, private var data: List<PersonalWod>, val callback: (PersonalWod) -> Unit) : RecyclerView.Adapter<PersonalWodsAdapter.MyViewHolder>(),
    Filterable {

    private var localData: List<PersonalWod>? = null
    /**
     * Unfiltered snapshot that later queries search instead of data, so widening a query can bring
     * back rows that an earlier query removed.
     */
    private var tempData: List<PersonalWod>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            R.layout.item_personal_wod,
            parent, false
        )
        return MyViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(
        holder: MyViewHolder,
        position: Int
    ) {
        holder.setData(data[position])
    }

    override fun getFilter(): Filter {

        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults? {
                val query = constraint.toString()

                try{
                    // The backup is taken only while it is missing or empty, so a list that was
                    // empty at the first filter is copied again on the next call.
                    if (tempData == null || tempData!!.isEmpty()) {
                        tempData = data
                    }

                    // An empty query restores the whole backup without scanning it.
                    localData = if (query.isEmpty()) {
                        // Nothing typed, use the backup data
                        tempData!!
                    } else {
                        val filteredList = ArrayList<PersonalWod>()

                        // Match on title or on formatted start date
                        for (wod in tempData!!) {
                            // Both sides are lowercased with Locale.ROOT, so the query "FRAN"
                            // matches the title "Fran" on any device locale; a null title falls
                            // through to the date check.
                            if (wod.title?.toLowerCase(Locale.ROOT)?.contains(query.toLowerCase(Locale.ROOT)) == true) {
                                filteredList.add(wod)
                            } else if (wod.start.simpleDateYYMMDD().toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) {
                                filteredList.add(wod)
                            }
                        }

                        filteredList
                    }

                    val filterResult = FilterResults()
                    filterResult.values = localData
                    return filterResult

                }catch (e: Exception){
                    // Any exception during matching gives results with null values.
                    val filterResult = FilterResults()
                    filterResult.values = null
                    return filterResult
                }
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // The filtered list becomes the displayed list, and a full refresh rebinds every
                // visible row.
                data = results?.values as ArrayList<PersonalWod>
                notifyDataSetChanged()
            }
        }
    }

    inner class MyViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        fun setData(wod: PersonalWod){
            itemView.run {
                textViewName.text = wod.title
                textViewDate.text = wod.start.simpleDateYYMMDD()
                // The listener is set again on every bind, so a recycled row reports the WOD it
                // currently shows.
                setOnClickListener {
                    callback(wod)
                }
            }
        }
    }
}
