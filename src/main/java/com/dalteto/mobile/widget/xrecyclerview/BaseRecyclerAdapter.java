/*
 * Generic list adapter: a subclass names its row layout in getLayoutId and binds one item in
 * onBindItem; this class inflates the rows, keeps the context and the item list (the list given is
 * used as is, so getDataList returns the caller's own list) and reports taps and long presses on a
 * row to the OnItemClickListener with the row's position and item.
 */
package com.dalteto.mobile.widget.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerViewHolder> {

    protected Context context;
    protected List<T> data;
    private OnItemClickListener<T> onItemClickListener;

    public interface OnItemClickListener<T> {
        void onItemClick(View view, int position, T model);

        /**
         * Empty by default, for listeners that only handle taps.
         */
        default void onItemLongClick(View view, int position, T model) {
        }
    }

    public BaseRecyclerAdapter(Context context, List<T> data) {
        this.context = context;
        this.data = data;
    }

    protected abstract int getLayoutId();

    protected abstract void onBindItem(BaseRecyclerViewHolder holder, T item, int position);

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateItemViewHolder(parent, viewType);
    }

    /**
     * Inflates getLayoutId for every view type; subclasses with several row layouts override it.
     */
    public BaseRecyclerViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        return new BaseRecyclerViewHolder(parent.getContext(), itemView);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position) {
        T item = data.get(position);
        holder.itemView.setOnClickListener(view -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(view, position, item);
            }
        });
        holder.itemView.setOnLongClickListener(view -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemLongClick(view, position, item);
            }
            return true;
        });
        onBindItem(holder, item, position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public List<T> getDataList() {
        return data;
    }

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
