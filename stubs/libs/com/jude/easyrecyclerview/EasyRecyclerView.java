// Stand-in for the EasyRecyclerView library (com.jude.easyrecyclerview), written from this app's
// calls: a RecyclerView inside a SwipeRefreshLayout, with the empty, progress and error views given
// as layouts (app:layout_empty, app:layout_progress, app:layout_error).
package com.jude.easyrecyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class EasyRecyclerView extends FrameLayout {
    private final SwipeRefreshLayout swipe;
    private final RecyclerView recycler;
    private final View progressView;
    private final View emptyView;
    private final View errorView;

    /** Shows the list when the adapter holds rows, the empty view when it holds none. */
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            RecyclerView.Adapter<?> adapter = recycler.getAdapter();
            if (adapter != null && adapter.getItemCount() > 0) show(recycler);
            else showEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }
    };

    public EasyRecyclerView(Context context) {
        this(context, null);
    }

    public EasyRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EasyRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EasyRecyclerView);
        int progressRes = a.getResourceId(R.styleable.EasyRecyclerView_layout_progress, 0);
        int emptyRes = a.getResourceId(R.styleable.EasyRecyclerView_layout_empty, 0);
        int errorRes = a.getResourceId(R.styleable.EasyRecyclerView_layout_error, 0);
        a.recycle();

        swipe = new SwipeRefreshLayout(context);
        swipe.setEnabled(false);
        FrameLayout content = new FrameLayout(context);
        recycler = new RecyclerView(context);
        recycler.setLayoutManager(new LinearLayoutManager(context));
        content.addView(recycler, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressView = inflateState(content, progressRes);
        emptyView = inflateState(content, emptyRes);
        errorView = inflateState(content, errorRes);
        swipe.addView(content, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The pull only starts a refresh when the list is at its top (or not shown).
        swipe.setOnChildScrollUpCallback((parent, child) ->
                recycler.getVisibility() == VISIBLE && recycler.canScrollVertically(-1));
        addView(swipe, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private static View inflateState(ViewGroup content, int layoutRes) {
        if (layoutRes == 0) return null;
        View view = LayoutInflater.from(content.getContext()).inflate(layoutRes, content, false);
        view.setVisibility(GONE);
        content.addView(view);
        return view;
    }

    /** Makes one of the list, progress, empty and error views visible and hides the others. */
    private void show(View shown) {
        for (View view : new View[]{recycler, progressView, emptyView, errorView}) {
            if (view != null) view.setVisibility(view == shown ? VISIBLE : GONE);
        }
    }

    /** Sets the adapter and shows the progress view until the adapter's data first changes. */
    public void setAdapterWithProgress(RecyclerView.Adapter<?> adapter) {
        RecyclerView.Adapter<?> old = recycler.getAdapter();
        if (old != null) old.unregisterAdapterDataObserver(observer);
        recycler.setAdapter(adapter);
        adapter.registerAdapterDataObserver(observer);
        show(progressView != null ? progressView : recycler);
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return recycler.getLayoutManager();
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recycler.setLayoutManager(layoutManager);
    }

    /** Enables pull-to-refresh, which calls the listener. */
    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        swipe.setEnabled(true);
        swipe.setOnRefreshListener(listener);
    }

    public boolean isRefreshing() {
        return swipe.isRefreshing();
    }

    public void setRefreshing(boolean refreshing) {
        swipe.setRefreshing(refreshing);
    }

    /** The view inflated from app:layout_empty, or null when the layout sets none. */
    public View getEmptyView() {
        return emptyView;
    }

    /** Shows the empty view in place of the list (the list stays when there is no empty view). */
    public void showEmpty() {
        show(emptyView != null ? emptyView : recycler);
    }

    /** Shows the error view in place of the list (the list stays when there is no error view). */
    public void showError() {
        show(errorView != null ? errorView : recycler);
    }
}
