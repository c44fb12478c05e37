/*
 * Shows a list of members, each with a name, an avatar and a checkbox, and keeps each member's
 * selection state on its Member.isSelected flag in the adapter's own data list. addData appends a
 * page of members and copies in any selection already held by a MemberClass with the same id;
 * changeSelected and changeSelectedMemberClass copy flags onto the existing rows by id and redraw.
 * Taps go out through callback, with true for a checkbox toggle and false for a tap on the row.
 */
package com.taltenex.atomcoach.assistants.searchpartner

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.example.myapplication.util.setDefaultAvatar
import com.google.android.material.snackbar.Snackbar
import com.squareup.picasso.Picasso
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.model.classes.MemberClass
import com.taltenex.atomcoach.model.user.Member

import kotlinx.android.synthetic.main.item_parther_selected_add_class.view.*

class AssistantAddAdapter(
    private val context: Context,
    private var data: ArrayList<Member>,
    val callback: (Member,Boolean) -> Unit
) : RecyclerView.Adapter<AssistantAddAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_parther_selected_add_class, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.setData(data[position])
    }

    @SuppressLint("NotifyDataSetChanged")
    fun addData(
        listItems: ArrayList<Member>,
        snackbar: Snackbar,
        listSelected: ArrayList<MemberClass>
    ) {
        // The old size is taken before addAll so that the inserted range starts at the old end:
        // with 10 rows and 5 new items this calls notifyItemRangeInserted(10, 5).
        val size = data.size
        // Items with no matching id keep their own flag, and setData applies !! to isSelected, so
        // every item must arrive with a non-null flag.
        listItems.forEach { item ->
            listSelected.forEach {
                if (item.id == it.id) {
                    item.isSelected = it.isSelected
                }
            }
        }
        data.addAll(listItems)
        notifyItemRangeInserted(size, listItems.size)
        snackbar.dismiss()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun changeSelected(listItems: ArrayList<Member>) {
        // Every row whose id matches is updated, and when listItems repeats an id, the last entry
        // wins.
        listItems.forEach { item ->
            data.forEach {
                if (item.id == it.id) {
                    it.isSelected = item.isSelected
                }
            }
        }
        // The changed positions are not tracked, so the whole list is redrawn.
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun changeSelectedMemberClass(listItems: ArrayList<MemberClass>) {
        listItems.forEach { memberClass ->
            data.forEach {
                if (memberClass.id == it.id) {
                    it.isSelected = memberClass.isSelected
                }
            }
        }
        notifyDataSetChanged()
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("NotifyDataSetChanged")
        fun setData(member: Member) = with(itemView) {
            textViewName.text = member.name
            // Holders are recycled, so the background is reset on every bind before the avatar is
            // loaded.
            imageViewAvatar.background = this@AssistantAddAdapter.context.getDrawable(R.drawable.drawable_gray)
            // The literal text "null" is treated the same as a missing file name.
            if (member.avatarFileName.isNullOrEmpty() || member.avatarFileName == "null") {
                imageViewAvatar.setDefaultAvatar()
            } else {
                Picasso.get().load(Uri.parse("https://images.example/members/" + member.avatarFileName))
                    .into(imageViewAvatar)
            }
            checkAssist.isChecked = member.isSelected!!
            checkAssist.setOnClickListener {
                // Every row with the bound member's id gets the opposite of that member's flag
                // before the list is redrawn.
                data.forEach {
                    if (it.id == member.id) {
                        it.isSelected = !member.isSelected!!
                    }
                }
                notifyDataSetChanged()
                // The callback runs after the flag has changed, so the receiver sees the new
                // value.
                callback.invoke(member,true)
            }

            // A tap on the row only reports the member and leaves its selection as it is.
            setOnClickListener {
                callback.invoke(member,false)
            }
        }
    }


}
