/*
 * Shows each membership of a member as one row of item_product_catalog, keeping the list order.
 * For each row, setData fills four text views: the description as the title, a details string with
 * {available} swapped for the class count, a validity label followed by the formatted end date,
 * and an expiry string with $ replaced by the day count taken from duration.
 */
package com.taltenex.atomcoach.profileuser.infomember

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.myapplication.util.getDays
import com.example.myapplication.util.simpleDateSmall
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.model.user.Memberships

class PlanAdapter(private val context: Context, private var data: List<Memberships>) : RecyclerView.Adapter<PlanAdapter.MyViewHolder>() {
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)  {
        fun setData(membership: Memberships) {
            itemView.findViewById<TextView>(R.id.textViewTitle).text =
                membership.membershipDescription
            itemView.findViewById<TextView>(R.id.textViewDetails).text =
                context.getString(R.string.product_item_details).replace(
                    "{available}",
                    membership.availableFitnessClasses.toString()
                )
            itemView.findViewById<TextView>(R.id.textViewDate).text =
                "${context.getString(R.string.sevice_validy_lbl)} ${membership.endAt.simpleDateSmall()}"
            // Every "$" in the expires_in text is replaced, so the resource should hold only the
            // one marker meant for the day count.
            itemView.findViewById<TextView>(R.id.textViewSubDetails).text = context.getString(R.string.expires_in).replace("$", membership.duration.getDays().toString())
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_product_catalog, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.setData(data[position])
    }

}
