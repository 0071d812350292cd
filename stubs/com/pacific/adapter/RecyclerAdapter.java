// Stand-in for the PacificAdapter library's RecyclerView adapter: inflates one item layout per row,
// hands each row and its item to convert(), and keeps its own copy of the list.
package com.pacific.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerAdapterHelper> {
    private final Context context;
    private final int layoutResId;
    private final ArrayList<T> data;

    public RecyclerAdapter(Context context, int layoutResId, List<T> data) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<T>() : new ArrayList<>(data);
    }

    protected abstract void convert(RecyclerAdapterHelper helper, T item);

    @Override
    public RecyclerAdapterHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerAdapterHelper(LayoutInflater.from(context).inflate(layoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerAdapterHelper helper, int position) {
        convert(helper, data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void add(T item) {
        data.add(item);
        notifyItemInserted(data.size() - 1);
    }

    public void addAll(List<T> items) {
        int start = data.size();
        data.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    public void clear() {
        int count = data.size();
        data.clear();
        notifyItemRangeRemoved(0, count);
    }

    public void removeAt(int index) {
        data.remove(index);
        notifyItemRemoved(index);
    }

    public void replaceAt(int index, T item) {
        data.set(index, item);
        notifyItemChanged(index);
    }

    public ArrayList<T> getAll() {
        return new ArrayList<>(data);
    }
}
