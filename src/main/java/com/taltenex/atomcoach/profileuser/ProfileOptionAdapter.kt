package com.taltenex.atomcoach.profileuser

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.model.OptionProfile
import kotlinx.android.synthetic.main.item_profile_option.view.*

class ProfileOptionAdapter(
    private val context: Context,
    private var data: ArrayList<OptionProfile>,
    val callback: (OptionProfile) -> Unit
):RecyclerView.Adapter<ProfileOptionAdapter.MyViewHolder>(){

    // inflates the item layout and wraps it in a view holder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder{
        // Passing parent gives the item the parent's layout params; attachToRoot is false because
        // RecyclerView attaches the view itself.
        val view  = LayoutInflater.from(parent.context).inflate(R.layout.item_profile_option, parent, false)
        return MyViewHolder(view)
    }
    // it returns the size of array list
    override fun getItemCount(): Int {
        return data.size
    }

    // as we see in the recycler view we need to set data into the recycler view
    // that is  handled by the below function so, arguments will be passed
    // by the adapter only
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
//        getting the element, from the array list at the given position
        val option = data[position]
//        setting each and every data into the respective elements
        holder.setData(option)
    }

    // Inner so each holder can reach the adapter's callback.
    inner class MyViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        fun setData(optionProfile: OptionProfile) {
            // image is a drawable resource id, not a URL or bitmap.
            itemView.imageViewOption.setImageResource(optionProfile.image)
            itemView.textViewTitleOption.text = optionProfile.title
            itemView.textViewSubTitleOption.text = optionProfile.subTitle
            // The listener is set again on every bind, so a recycled holder reports the item it
            // currently shows rather than the one it was first bound to.
            itemView.setOnClickListener{
                callback.invoke(optionProfile)
            }

        }

    }

}
