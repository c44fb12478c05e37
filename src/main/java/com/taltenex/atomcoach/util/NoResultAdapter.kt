package com.taltenex.atomcoach.util

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.taltenex.atomcoach.R
import kotlin.random.Random

class NoResultAdapter(private val context: Context, private val message: String?, private val isBlack: Boolean) :   RecyclerView.Adapter<NoResultAdapter.MyViewHolder>() {

    /**
     * A single empty entry yields exactly one row; its value is never displayed.
     */
    var data = listOf<String>("")

    // 1.1: Return Number of rows in the list
    override fun getItemCount(): Int {
        return data.size
    }

    // 1.2: Create each view in the list
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val randomInteger = Random.nextInt(from = 1, until = 4)
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_no_result, parent, false)
        return MyViewHolder(view)
    }

    // 1.3: Bind data with the list view
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.setData(data[position])
    }

    // 1.4: Bind data with the list view
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        fun setData(new: String) {
            // A null or empty message leaves the text defined in item_no_result.
            if(!message.isNullOrEmpty()){
                itemView.findViewById<TextView>(R.id.textViewNoResult).apply {
                    text = message
                }
            }

            if(isBlack){
                // When isBlack is false the layout's own background is kept.
                itemView.findViewById<ConstraintLayout>(R.id.item_result).background = context.getDrawable(R.drawable.border_transparent)
            }
        }
    }
}
