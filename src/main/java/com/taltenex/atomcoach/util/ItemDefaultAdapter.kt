/*
 * Shows a fixed list of nine placeholder rows, each inflated from one of three layouts picked at
 * random and animated while on screen. onCreateViewHolder picks the layout for each new view, and
 * onBindViewHolder hands the row to MyViewHolder.setData. setData can swap the row background,
 * starts the frame animation on four image views through setAnimation, and sets a click listener
 * that calls callback with true. The animationDrawable field is shared by all rows and holds only
 * the drawable started most recently.
 */
package com.taltenex.atomcoach.util

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.taltenex.atomcoach.R
import kotlin.random.Random

class ItemDefaultAdapter(private val context: Context, val isBlack: Boolean, val callback: (Boolean)-> Unit) :   RecyclerView.Adapter<ItemDefaultAdapter.MyViewHolder>() {

    /**
     * Only the size matters here: nine entries make nine placeholder rows, and their text is never
     * shown.
     */
    var data = listOf<String>("","","","","","","","","")
    /**
     * Overwritten by every setAnimation call, so it points to the last image view's drawable, not
     * one per row.
     */
    private var animationDrawable: AnimationDrawable? = null

    // Return Number of rows in the list
    override fun getItemCount(): Int {
        return data.size
    }

    // Create each view in the list
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // until is exclusive, so this yields 1, 2 or 3, one per layout; because it runs only when
        // a view is created, a recycled row keeps the layout it was first given.
        val randomInteger = Random.nextInt(from = 1, until = 4)

        var view = when(randomInteger){
            1-> {
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_default_one, parent, false)
            }
            2 -> {
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_default_two, parent, false)
            }
            3 -> {
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_default_three, parent, false)
            }
            else -> {
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_default_two, parent, false)
            }
        }
        return MyViewHolder(view)
    }

    // Bind data with the list view
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.setData(data[position])
    }

    fun setAnimation(item: View){
        // The view's background must already be an AnimationDrawable, or this cast throws
        // ClassCastException.
        animationDrawable = item.background as AnimationDrawable
        // If you would like to change your default animation's fade durtaion, you would use the commands below
        animationDrawable!!.setEnterFadeDuration(500) // duration value is in milliseconds
        animationDrawable!!.setExitFadeDuration(500) // duration value is in milliseconds
        // Runs again on every bind, including when a recycled row is bound a second time.
        animationDrawable!!.start()
    }

    // View holder that animates the placeholder row
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        fun setData(new: String) {
            if(isBlack){
                // All three layouts need item_default and the four imageView ids, since the holder
                // looks them up whichever layout was picked.
                itemView.findViewById<ConstraintLayout>(R.id.item_default).background = context.getDrawable(R.drawable.border_transparent)
            }
            itemView.findViewById<ImageView>(R.id.imageView1).apply {
                setAnimation(this)
            }
            itemView.findViewById<ImageView>(R.id.imageView2).apply {
                setAnimation(this)
            }
            itemView.findViewById<ImageView>(R.id.imageView3).apply {
                setAnimation(this)
            }
            itemView.findViewById<ImageView>(R.id.imageView4).apply {
                setAnimation(this)
            }
            // Clicking the row notifies the callback
            itemView.setOnClickListener {
              // The listener is replaced on every bind and always reports true, whichever row was
              // tapped.
              callback(true)
            }
        }
    }
}
