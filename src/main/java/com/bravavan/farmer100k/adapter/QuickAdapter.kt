/*
 * Each row is inflated from getLayoutId for its view type, bound by passing the item at that
 * position to convert, and given a click handler that forwards to the single optional listener.
 * updateAllData replaces the list and redraws every row.
 */
package com.bravavan.farmer100k.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView adapter over a list: subclasses name the row layout and bind each row in convert.
 */
abstract class QuickAdapter<T>(list: List<T>) : RecyclerView.Adapter<QuickAdapter.VH>() {

    private var dataList: List<T> = list

    private var onItemClickListener: ((view: View, position: Int) -> Unit)? = null

    abstract fun getLayoutId(viewType: Int): Int

    abstract fun convert(holder: VH, data: T, position: Int)

    fun setOnItemClickListener(listener: (view: View, position: Int) -> Unit) {
        onItemClickListener = listener
    }

    fun updateAllData(list: List<T>) {
        dataList = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(LayoutInflater.from(parent.context).inflate(getLayoutId(viewType), parent, false))
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        convert(holder, dataList[position], position)
        // The position is read when the click happens, not captured at bind time, so it follows
        // later moves; it can be RecyclerView.NO_POSITION (-1) for a row being removed.
        holder.itemView.setOnClickListener { onItemClickListener?.invoke(it, holder.adapterPosition) }
    }

    override fun getItemCount(): Int = dataList.size

    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The !! throws if the row layout has no view with that id.
         */
        fun <V : View> getView(@IdRes id: Int): V = itemView.findViewById<V>(id)!!
    }
}
