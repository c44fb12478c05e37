/*
 * Shows a single row telling the user there are no results, with an optional custom message and an
 * optional transparent-border background. The one-element data list makes getItemCount return 1.
 * onCreateViewHolder inflates item_no_result, and MyViewHolder.setData applies message and isBlack
 * to that row.
 */
package com.taltenex.atomcoach.util

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.taltenex.atomcoach.R

class NoResultAdapter(private val context: Context, private val message: String?, private val isBlack: Boolean) :   RecyclerView.Adapter<NoResultAdapter.MyViewHolder>() {

    /**
     * One empty entry yields exactly one row; its text is not displayed.
     */
    var data = listOf<String>("")

    // Return Number of rows in the list
    override fun getItemCount(): Int {
        return data.size
    }

    // Create each view in the list
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_no_result, parent, false)
        return MyViewHolder(view)
    }

    // Bind data with the list view
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.setData(data[position])
    }

    // View holder for the single no-result row
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        fun setData(new: String) {
            // A null or empty message leaves the layout's own textViewNoResult text unchanged.
            if(!message.isNullOrEmpty()){
                itemView.findViewById<TextView>(R.id.textViewNoResult).apply {
                    text = message
                }
            }

            if(isBlack){
                // When isBlack is false, the layout's own item_result background stays.
                itemView.findViewById<ConstraintLayout>(R.id.item_result).background = context.getDrawable(R.drawable.border_transparent)
            }
        }
    }
}
