// Stand-in for EasyRecyclerView's RecyclerArrayAdapter (com.jude.easyrecyclerview), written from
// this app's calls: a list of items shown through the app's holders, item clicks, and a load-more
// footer whose "more", "no more" and "error" layouts the app gives. When the "more" footer gets
// bound (the list is scrolled to its end), OnMoreListener.onMoreShow asks for the next page; adding
// rows re-arms it, adding none shows "no more", pauseMore shows "error" and resumeMore re-arms it.
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnMoreListener {
        void onMoreShow();

        void onMoreClick();
    }

    public interface OnNoMoreListener {
        void onNoMoreShow();

        void onNoMoreClick();
    }

    public interface OnErrorListener {
        void onErrorShow();

        void onErrorClick();
    }

    private static final int FOOTER_TYPE = -4040;
    // Footer states: none, waiting to be shown, next page asked for, no more pages, load failed.
    private static final int NONE = 0, MORE = 1, LOADING = 2, NO_MORE = 3, ERROR = 4;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<T> items = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    private int footerState = NONE;
    private boolean footerShown;
    private int moreRes, noMoreRes, errorRes;
    private OnMoreListener moreListener;
    private OnNoMoreListener noMoreListener;
    private OnErrorListener errorListener;

    public RecyclerArrayAdapter(Context context) {
        this.context = context;
    }

    /** Creates the holder of a data row. */
    public abstract BaseViewHolder<?> OnCreateViewHolder(ViewGroup parent, int viewType);

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /** Turns load-more on: the footer shows this layout and, when shown, asks for the next page. */
    public void setMore(@LayoutRes int layoutRes, OnMoreListener listener) {
        moreRes = layoutRes;
        moreListener = listener;
        if (footerState == NONE) footerState = MORE;
        footerChanged();
    }

    public void setNoMore(@LayoutRes int layoutRes, OnNoMoreListener listener) {
        noMoreRes = layoutRes;
        noMoreListener = listener;
        footerChanged();
    }

    public void setError(@LayoutRes int layoutRes, OnErrorListener listener) {
        errorRes = layoutRes;
        errorListener = listener;
        footerChanged();
    }

    /** Shows the error footer and stops asking for pages until resumeMore. */
    public void pauseMore() {
        if (moreListener != null) setFooterState(ERROR);
        footerChanged();
    }

    /** Shows the "more" footer again, which asks for the next page once shown. */
    public void resumeMore() {
        if (moreListener != null) setFooterState(MORE);
        footerChanged();
    }

    /** Appends rows; with load-more on, an empty addition means there are no more pages. */
    public void addAll(Collection<? extends T> collection) {
        int added = collection == null ? 0 : collection.size();
        if (added > 0) items.addAll(collection);
        if (moreListener != null) setFooterState(added > 0 ? MORE : NO_MORE);
        notifyDataSetChanged();
    }

    /** Removes all rows; load-more, if on, starts over. */
    public void clear() {
        items.clear();
        if (moreListener != null) setFooterState(MORE);
        notifyDataSetChanged();
    }

    public int getCount() {
        return items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    private void setFooterState(int state) {
        footerState = state;
        footerShown = false;
    }

    /** Rebinds the footer; with no rows there is none, and the list's views stay as they are. */
    private void footerChanged() {
        if (!items.isEmpty()) notifyDataSetChanged();
    }

    private boolean hasFooter() {
        return footerState != NONE && !items.isEmpty();
    }

    @Override
    public int getItemCount() {
        return items.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position == items.size() ? FOOTER_TYPE : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == FOOTER_TYPE) {
            FrameLayout footer = new FrameLayout(parent.getContext());
            footer.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            footer.setOnClickListener(v -> onFooterClick());
            return new RecyclerView.ViewHolder(footer) {
            };
        }
        BaseViewHolder<?> holder = OnCreateViewHolder(parent, viewType);
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(v -> {
                int position = holder.getAdapterPosition();
                if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(position);
                }
            });
        }
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == FOOTER_TYPE) {
            bindFooter((FrameLayout) holder.itemView);
        } else {
            ((BaseViewHolder<T>) holder).setData(items.get(position));
        }
    }

    private void bindFooter(FrameLayout footer) {
        int state = footerState;
        int layoutRes = state == NO_MORE ? noMoreRes : state == ERROR ? errorRes : moreRes;
        footer.removeAllViews();
        if (layoutRes != 0) LayoutInflater.from(context).inflate(layoutRes, footer, true);
        if (footerShown) return;
        footerShown = true;
        if (state == MORE) footerState = LOADING;
        // Posted, as the listeners may change the data, which is not allowed while binding.
        main.post(() -> {
            if (state == MORE && moreListener != null) moreListener.onMoreShow();
            else if (state == NO_MORE && noMoreListener != null) noMoreListener.onNoMoreShow();
            else if (state == ERROR && errorListener != null) errorListener.onErrorShow();
        });
    }

    private void onFooterClick() {
        if ((footerState == MORE || footerState == LOADING) && moreListener != null) {
            moreListener.onMoreClick();
        } else if (footerState == NO_MORE && noMoreListener != null) {
            noMoreListener.onNoMoreClick();
        } else if (footerState == ERROR && errorListener != null) {
            errorListener.onErrorClick();
        }
    }
}
