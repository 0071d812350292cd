// Stand-in for the PacificAdapter library's ListView/GridView adapter: inflates one item layout per
// row (reusing recycled rows), hands each row and its item to convert(), keeps its own copy of the list.
package com.pacific.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class Adapter<T> extends BaseAdapter {
    private final Context context;
    private final int layoutResId;
    private final ArrayList<T> data;
    private final Map<View, AdapterHelper> helpers = new WeakHashMap<>();

    public Adapter(Context context, int layoutResId, List<T> data) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<T>() : new ArrayList<>(data);
    }

    protected abstract void convert(AdapterHelper helper, T item);

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterHelper helper;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
            helper = new AdapterHelper(convertView);
            // kept here, not in the row's tag: rows may be image views an image loader tags
            helpers.put(convertView, helper);
        } else {
            helper = helpers.get(convertView);
        }
        helper.position = position;
        convert(helper, data.get(position));
        return convertView;
    }
}
