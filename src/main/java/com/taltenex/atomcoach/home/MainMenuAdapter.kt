/*
 * Shows the home menu items as rows in the drawer and passes the tapped item to the callback.
 * onBindViewHolder gives each position's HomeMenu to the holder. The holder sets the click
 * listener, visibility, title and icon on a row inflated from item_menu.
 */
package com.taltenex.atomcoach.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.model.HomeMenu

/**
 * The list is read only by position and size, so changes to it appear only after the adapter is
 * notified.
 */
class MainMenuAdapter(
    private val data : MutableList<HomeMenu>,
    val callback : (HomeMenu) -> Unit )
    : RecyclerView.Adapter<MainMenuAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_menu, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.setData(data[position])
    }

    override fun getItemCount(): Int = data.size

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(data : HomeMenu) {

            // The listener is set again on every bind, so a recycled row reports the item it
            // currently shows.
            itemView.setOnClickListener {
                callback(data)
            }

            // visibility must be non-null here; false hides the row, and a reused row is shown again.
            itemView.visibility = if (!data.visibility!!) View.GONE else View.VISIBLE

            val textViewMenuTitle = itemView.findViewById<TextView>(R.id.textViewMenuTitle)
            textViewMenuTitle.text = data.text

            // Without an icon resource the image view is not touched and keeps whatever it showed
            // before.
            data.iconResource?.let {
                itemView.findViewById<ImageView>(R.id.imageViewIconMenu).setImageResource(it)
            }

        }
    }

}
