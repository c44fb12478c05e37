/*
 * Shows a list of WodRoutine entries as rows with a title, a date, an elapsed time and an icon
 * that marks a WOD or a routine, and hands the tapped entry to callback. onCreateViewHolder
 * inflates the row layout, and onBindViewHolder passes the item at that position to
 * MyViewHolder.setData, which fills every view in the row. The list is read on each bind, so it
 * should not change unless the adapter is told.
 */
package com.taltenex.atomcoach.wod_routine

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.myapplication.util.simpleDateYYMMDD
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.model.wodroutine.WodRoutine

import java.util.concurrent.TimeUnit

class WodRoutineAdapter(private val context: Context, private var data: ArrayList<WodRoutine>, val callback: (WodRoutine) -> Unit) :
        RecyclerView.Adapter<WodRoutineAdapter.MyViewHolder>() {

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: WodRoutineAdapter.MyViewHolder, position: Int) {
        holder.setData(data.get(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WodRoutineAdapter.MyViewHolder =
            MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_wod_routine, parent, false))

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(item: WodRoutine) {
            itemView.findViewById<TextView>(R.id.textViewName).text = item.title
            itemView.findViewById<TextView>(R.id.textViewDate).text = item.applicationDate.simpleDateYYMMDD()
            // isWod picks one of two drawables, and both set the background of the same ImageView,
            // so a recycled row always has its old icon replaced.
            if (item.isWod) {
                itemView.findViewById<ImageView>(R.id.imageViewType)
                        .background = context.getDrawable(R.drawable.wod_history)
            } else {
                itemView.findViewById<ImageView>(R.id.imageViewType).background = context.getDrawable(R.drawable.ic_wods_list)
            }
            // myTime counts milliseconds for both kinds (the fragment turns a routine's seconds into
            // milliseconds): 123450 ms is 2 whole minutes and 123 − 120 = 3 seconds, shown as "2 m, 3 s".
            val hms = String.format("%d m, %d s",
                    TimeUnit.MILLISECONDS.toMinutes(item.myTime),
                    TimeUnit.MILLISECONDS.toSeconds(item.myTime) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(item.myTime))
            )
            itemView.findViewById<TextView>(R.id.textViewTime).text = hms
            // The listener is set again on each bind and replaces the old one, so a recycled row
            // reports the item it now shows.
            itemView.setOnClickListener { callback.invoke(item) }
        }
    }

}
