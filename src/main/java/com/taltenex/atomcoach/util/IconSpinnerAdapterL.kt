/*
 * RecyclerView adapter that supplies the dropdown rows of a PowerSpinnerView, and each row can
 * show an icon before its text. setItems replaces the list. Tapping a row calls notifyItemSelected
 * with its position, which updates the spinner's drawables and text, reports the old and new
 * selection to onSpinnerItemSelectedListener, stores the new index, and finally passes the chosen
 * item to callback. index starts at -1, meaning nothing is selected yet.
 */
package com.taltenex.atomcoach.util

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.skydoves.powerspinner.OnSpinnerItemSelectedListener
import com.skydoves.powerspinner.PowerSpinnerInterface
import com.skydoves.powerspinner.PowerSpinnerView
import com.skydoves.powerspinner.databinding.ItemDefaultPowerSpinnerLibraryBinding as ItemDefaultBinding
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.model.IconSpinnerItemL

class IconSpinnerAdapterL(powerSpinnerView: PowerSpinnerView, val callback: (IconSpinnerItemL) -> Unit) :
    RecyclerView.Adapter<IconSpinnerAdapterL.IconSpinnerViewHolder>(), PowerSpinnerInterface<IconSpinnerItemL> {

    /**
     * Set on the spinner once in init, and bind copies it into each row.
     */
    private val compoundPadding = 12
    private val spinnerItems: MutableList<IconSpinnerItemL> = mutableListOf()
    override val spinnerView: PowerSpinnerView = powerSpinnerView
    override var onSpinnerItemSelectedListener:
            OnSpinnerItemSelectedListener<IconSpinnerItemL>? = null
    /**
     * With -1, getOrNull gives the listener a null previous item.
     */
    override var index: Int = -1

    init {
        spinnerView.compoundDrawablePadding = compoundPadding
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IconSpinnerViewHolder {
        val binding =
            ItemDefaultBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return IconSpinnerViewHolder(binding)
    }
    override fun onBindViewHolder(holder: IconSpinnerViewHolder, position: Int) {
        holder.bind(spinnerItems[position], spinnerView)
        // Uses the position captured at bind time; setItems calls notifyDataSetChanged, so every
        // row is rebound when the list changes.
        holder.itemView.setOnClickListener { notifyItemSelected(position) }
    }
    override fun getItemCount(): Int {
        return spinnerItems.size
    }

    override fun setItems(itemList: List<IconSpinnerItemL>) {
        this.spinnerItems.clear()
        this.spinnerItems.addAll(itemList)
        notifyDataSetChanged()
    }

    /**
     * index must be inside spinnerItems, otherwise the lookups throw IndexOutOfBoundsException.
     */
    override fun notifyItemSelected(index: Int) {
        // The arrow is re-tinted before both branches put it back as the right compound drawable.
        spinnerView.arrowDrawable!!.setTint(spinnerView.arrowTint)
        if (spinnerItems[index].showIcon) spinnerView.setCompoundDrawablesWithIntrinsicBounds(
            spinnerItems[index].icon, null,
            spinnerView.arrowDrawable, null
        )
        else spinnerView.setCompoundDrawablesWithIntrinsicBounds(null, null,
            spinnerView.arrowDrawable, null)
        spinnerView.notifyItemSelected(index, spinnerItems[index].text)
        val listener = onSpinnerItemSelectedListener
        // Runs before this.index is overwritten, so the old selection is reported. For example, a
        // first pick of row 2 gives (-1, null, 2, item).
        listener?.onItemSelected(this.index, spinnerItems.getOrNull(this.index), index, spinnerItems[index])
        this.index = index

        // Runs after the listener, and also when the same row is picked again.
        callback(spinnerItems[index])
    }

    class IconSpinnerViewHolder(private val binding: ItemDefaultBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Copies the spinner's font, gravity, text size and color so each row looks like the
         * spinner's displayed value.
         */
        fun bind(item: IconSpinnerItemL, spinnerView: PowerSpinnerView) {
            with(itemView) {
                with(binding.itemDefaultText) {
                    text = item.text
                    typeface = spinnerView.typeface
                    gravity = spinnerView.gravity
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, spinnerView.textSize)
                    setTextColor(spinnerView.currentTextColor)
                    compoundDrawablePadding = spinnerView.compoundDrawablePadding
                    val arrowDrawable =
                        context.resources.getDrawable(R.drawable.arrow, null)
                    // A tint of 0 makes the arrow fully transparent. It keeps the same space as
                    // the spinner's arrow without showing, so row text lines up with the spinner
                    // text.
                    arrowDrawable!!.setTint(0)
                    if (item.showIcon) setCompoundDrawablesWithIntrinsicBounds(
                        item.icon,
                        null, arrowDrawable, null
                    )
                    else setCompoundDrawablesWithIntrinsicBounds(null, null,
                        arrowDrawable, null)
                    // Each row gets its own copy; one Drawable cannot serve several views.
                    background = spinnerView.background?.constantState?.newDrawable()
                }
                // Padding is copied from the spinner so row content sits where the spinner's own
                // content does.
                setPadding(spinnerView.paddingLeft, spinnerView.paddingTop,
                    spinnerView.paddingRight, spinnerView.paddingBottom)
            }
        }
    }
}
