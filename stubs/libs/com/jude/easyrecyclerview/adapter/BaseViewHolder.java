// Stand-in for EasyRecyclerView's BaseViewHolder (com.jude.easyrecyclerview), written from this
// app's holders: inflates the row layout into the list and hands out its views by id.
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder<M> extends RecyclerView.ViewHolder {

    public BaseViewHolder(ViewGroup parent, @LayoutRes int layoutRes) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
    }

    /** Binds one item; RecyclerArrayAdapter calls it for each row shown. */
    public void setData(M data) {
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(@IdRes int id) {
        return (V) itemView.findViewById(id);
    }

    protected Context getContext() {
        return itemView.getContext();
    }

    /** The bound item's index in the adapter's data. */
    protected int getDataPosition() {
        return getAdapterPosition();
    }
}
