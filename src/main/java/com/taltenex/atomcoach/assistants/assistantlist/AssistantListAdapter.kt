/*
 * Shows a list of class members as rows with a name, an avatar and a check box, and reports taps
 * to the owner through callback. Rows are bound from the shared, mutable data list. addData
 * appends to that list and changeSelected merges selection flags into it, while each row's check
 * box flips a flag in it directly. Both kinds of tap hand callback the tapped member and the whole
 * list, and the flag is true for a check box tap and false for a row tap.
 */
package com.taltenex.atomcoach.assistants.assistantlist

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.model.classes.MemberClass
import kotlinx.android.synthetic.main.item_fitens_classes_list.view.*

class AssistantListAdapter(
    private val context: Context,
    var data: ArrayList<MemberClass>,
    val callback: (data: MemberClass, memberList: ArrayList<MemberClass>, isCheck:Boolean) -> Unit
) : RecyclerView.Adapter<AssistantListAdapter.MyViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

        val view = LayoutInflater.from(parent.context)
            .inflate(
                R.layout.item_fitens_classes_list,
                parent,
                false
            )
        return MyViewHolder(view)
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val currentItem = data[position]
        holder.setData(currentItem)
    }

    // Announces only the new range: with 3 rows and 2 new items, data grows to 5 and rows 3 and 4
    // are reported as inserted.
    fun addData(listItems: ArrayList<MemberClass>) {
        val size = data.size
        data.addAll(listItems)
        val sizeNew = data.size
        notifyItemRangeInserted(size, sizeNew - size)
    }

    // Copies isSelected from each given item onto every data item with the same id. Given items
    // with no match in data are ignored, and then every row is redrawn.
    fun changeSelected(listItems: ArrayList<MemberClass>){
        for (item in listItems){
           for (itemData in data){
               if(itemData.id==item.id)
                   itemData.isSelected=item.isSelected
           }
        }
        notifyDataSetChanged()
    }


    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * memberEnd and isSelected must be non-null or binding throws. An avatar name that is
         * empty or is the text "null" counts as no photo.
         */
        fun setData(member: MemberClass) {
            itemView.textViewName.text = member.memberEnd!!.name
            if (!member.memberEnd!!.avatarFileName.isNullOrEmpty() && member.memberEnd!!.avatarFileName!="null") {
                Picasso.get()
                    .load(Uri.parse("https://s3.amazonaws.com/example-images/members/" + member.memberEnd!!.avatarFileName))
                    .into(itemView.imageViewAvatar)

            } else {
                // A recycled row may still show, or still be loading, another member's photo.
                Picasso.get().cancelRequest(itemView.imageViewAvatar)
                itemView.imageViewAvatar.setImageDrawable(null)
                itemView.imageViewAvatar.background =
                    context.getDrawable(R.drawable.drawable_gray)

            }
            itemView.checkBoxAssist.isChecked = member.isSelected!!
            // Listeners are set again on every bind, so a recycled row reports its current member.
            // The tap flips the stored flag of every item with this id, redraws all rows, then
            // calls back with true.
            itemView.checkBoxAssist.setOnClickListener(object : View.OnClickListener{
                override fun onClick(p0: View?) {
                    for(item  in data){
                        if (item.id==member.id)
                            item.isSelected=!member.isSelected!!
                    }
                    notifyDataSetChanged()
                    callback(member,data,true)
                }
            })

            itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(p0: View?) {
                    callback(member,data,false)

                }
            })

        }


    }


}
