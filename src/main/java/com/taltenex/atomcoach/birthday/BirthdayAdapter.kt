/*
 * Shows a list of Birthday entries in a RecyclerView, one item_birthday_list row per entry with
 * the name and a short date from birthDateSmall. onCreateViewHolder inflates the row, and
 * onBindViewHolder passes the entry at that position to MyViewHolder.setData, which writes both
 * text views.
 */
package com.taltenex.atomcoach.birthday

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.myapplication.util.birthDateSmall
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.model.bithday.Birthday

class BirthdayAdapter(
    private val context: Context,
    private var data: List<Birthday>,
    val callback: (Birthday) -> Unit) :
    RecyclerView.Adapter<BirthdayAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_birthday_list, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.setData(data[position])
    }

    inner class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        /**
         * Both views are looked up with findViewById on every bind. A recycled row therefore has
         * its old name and date replaced by the new entry's.
         */
        fun setData(data: Birthday) {
            itemView.findViewById<TextView>(R.id.textViewName).text = data.name
            itemView.findViewById<TextView>(R.id.textViewDate).text = data.birthDate.birthDateSmall()
        }
    }
}
