/*
 * Shows members as list rows with an avatar, a name and a status badge, and passes a tapped member
 * to the callback. onBindViewHolder looks up the member at the row's position and hands it to the
 * holder's setData. addData appends a page of members to the same ArrayList the adapter was given,
 * so the caller's list changes too. It then notifies only the inserted range.
 */
package com.taltenex.atomcoach.partners

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.squareup.picasso.Picasso
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.model.user.Member
import kotlinx.android.synthetic.main.item_partner.view.*

class PartnerAdapter(
        private val context: Context,
        private var data:ArrayList<Member>,
        val callback: (Member) -> Unit
) : RecyclerView.Adapter<PartnerAdapter.MyViewHolder>() {

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setData(member: Member) {
            // A literal "null" file name counts as no avatar, just like null or empty, and gets
            // the gray placeholder.
            if(member.avatarFileName.isNullOrEmpty() || member.avatarFileName == "null"){
                itemView.imageViewAvatar.background = context.getDrawable(R.drawable.drawable_gray)
            }else{
                Picasso.get()
                    .load(Uri.parse("https://media.example/members/${member.avatarFileName}"))
                    .into(itemView.imageViewAvatar)
            }

            itemView.textViewName.text = member.name
            // Any state other than exactly "active", including null, shows the expired badge.
            if(member.state != "active"){
                itemView.imageViewStatus.text = context.getString(R.string.expired)
                itemView.imageViewStatus.background = context.getDrawable(R.drawable.border_expired)
            }else{
                itemView.imageViewStatus.text = context.getString(R.string.active)
                itemView.imageViewStatus.background = context.getDrawable(R.drawable.border_active)
            }

            // The listener is set again on each bind, so a recycled row reports the member it
            // currently shows.
            itemView.setOnClickListener {
                callback.invoke(member)
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_partner, parent, false)
        return MyViewHolder(v)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val dataElement = data[position]
        holder.setData(dataElement)
    }

    fun addData(listItems: List<Member>, snackbar: Snackbar) {
        // Example: with 20 rows, adding 10 notifies positions 20 to 29 and leaves the existing
        // rows untouched.
        val startPosition = data.size
        data.addAll(listItems)
        notifyItemRangeInserted(startPosition, listItems.size)
        // The snackbar is dismissed only after the new rows have been inserted.
        snackbar.dismiss()
    }
}
