/*
 * Shows a list of workout sessions as rows of item_personal_record. onCreateViewHolder inflates a
 * row, and onBindViewHolder passes the session at that position to the holder's setData. setData
 * fills the icons and texts and sets up a tap that opens or closes the row's comment section. The
 * Rx and PR checkmarks go through setChecked, which picks the drawable.
 */
package com.taltenex.atomcoach.personalrecord

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.myapplication.util.simpleDate
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.model.personalrecord.WorkoutsSessions
import kotlinx.android.synthetic.main.item_personal_record.view.*
import java.util.concurrent.TimeUnit

class PersonalRecordAdapter(
    private val context: Context,
    private var data: List<WorkoutsSessions>,
    val callback: (WorkoutsSessions) -> Unit
) : RecyclerView.Adapter<PersonalRecordAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val inflatedView = LayoutInflater.from(parent.context).inflate(R.layout.item_personal_record, parent, false)
        return MyViewHolder(inflatedView)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.setData(data[position])

    }

    /**
     * Inner, so setData can use the adapter's context for strings and call its setChecked helper.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(workoutsSessions: WorkoutsSessions) {
            // Rows are recycled, so each bind starts collapsed; without this, a row reused from an
            // expanded item would open already showing another session's notes.
            itemView.linearComment.collapse()
            // private, workout, time, applicationDate, asPrescribed and personalRecord are
            // unwrapped with !!, so a session missing any of them throws while binding.
            if (workoutsSessions.private!!){
                itemView.imageViewType.setImageResource(R.drawable.ic_private_list)
            } else {
                itemView.imageViewType.setImageResource(R.drawable.ic_public_list)
            }
            itemView.textViewName.text = workoutsSessions.workout!!.description
            // time is in seconds and becomes "M m, S s" with uncapped minutes, e.g. 3725 becomes
            // "62 m, 5 s".
            val hms = (workoutsSessions.time!! * 1000).toLong().let { String.format("%d m, %d s",
                TimeUnit.MILLISECONDS.toMinutes(it), TimeUnit.MILLISECONDS.toSeconds(it) - TimeUnit.MINUTES.toSeconds(
                    TimeUnit.MILLISECONDS.toMinutes(it)
                )) }
            itemView.textViewTime.text = hms
            // If reps, rounds or max weight is missing, the label shows no value instead of
            // printing null.
            if (workoutsSessions.repetition!=null){
                itemView.textViewReps.text ="Reps: ${workoutsSessions.repetition}"
            } else {
                itemView.textViewReps.text ="Reps:"
            }
            if (workoutsSessions.round!=null){
                itemView.textViewRounds.text = "Rounds: ${workoutsSessions.round}"
            } else {
                itemView.textViewRounds.text = "Rounds:"
            }
            itemView.textViewDate.text = workoutsSessions.applicationDate!!.simpleDate()
            itemView.checkBoxRx.setImageResource(setChecked(workoutsSessions.asPrescribed!!))
            itemView.checkBoxPr.setImageResource(setChecked(workoutsSessions.personalRecord!!))
            if (workoutsSessions.maxWeight!=null){
                itemView.textViewMax.text = "Max ${context.getString(R.string.weigth)}: ${workoutsSessions.maxWeight}"
            } else {
                itemView.textViewMax.text = "Max ${context.getString(R.string.weigth)}:"
            }

            // calories has no null check, so a null value appears as the text "null" in this
            // template.
            itemView.textViewCalories.text = "${context.getString(R.string.label_calor_as)}: ${workoutsSessions.calories}"
            itemView.textViewComments.text = workoutsSessions.notes
            // Each bind replaces the previous listener. The listener opens or closes the comment
            // section based on its current state, so repeated taps alternate between open and
            // closed.
            itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    if (itemView.linearComment.isExpanded){
                        itemView.linearComment.collapse()
                    } else{
                        itemView.linearComment.expand()
                    }
                }
            })
        }
    }

    private fun setChecked(selected: Boolean): Int = if (selected) R.drawable.checkbox_checked else R.drawable.checkbox_unchecked
}
