package com.dorrivik.mptcstore.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorrivik.mptcstore.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo grid of the goods and shop forms. Each entry is a local path or a URL; the last
 * entry "" is the add tile. The callers keep the list at 10 photos at most (11 entries with the
 * add tile). A tap on the add tile reports ItmeonClickListener, a tap on a photo's "删除"
 * reports ItmeonDelete, both with the entry's position.
 */
public class PhotoGridviewAdapter extends BaseAdapter {

    private final Context context;
    private List<String> data = new ArrayList<>();
    private SetItmeOnClickListener listener;

    public PhotoGridviewAdapter(Context context) {
        this.context = context;
    }

    /**
     * Shows the given list itself (not a copy), so later changes show on the next refresh.
     */
    public void SetData(List<String> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void SetOnCLickItme(SetItmeOnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_photo_grid, parent, false);
        ImageView ivPhoto = view.findViewById(R.id.iv_photo);
        TextView tvAdd = view.findViewById(R.id.tv_photo_add);
        TextView tvDelete = view.findViewById(R.id.tv_photo_delete);
        String path = data.get(position);
        if (TextUtils.isEmpty(path)) {
            ivPhoto.setImageDrawable(null);
            tvAdd.setVisibility(View.VISIBLE);
            tvDelete.setVisibility(View.GONE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.ItmeonClickListener(position);
                    }
                }
            });
        } else {
            Glide.with(context).load(path).into(ivPhoto);
            tvAdd.setVisibility(View.GONE);
            tvDelete.setVisibility(View.VISIBLE);
            view.setOnClickListener(null);
            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.ItmeonDelete(position);
                    }
                }
            });
        }
        return view;
    }

    public interface SetItmeOnClickListener {
        void ItmeonClickListener(int position);

        void ItmeonDelete(int position);
    }
}
