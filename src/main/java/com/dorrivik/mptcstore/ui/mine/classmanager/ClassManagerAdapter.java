/*
 * Turns the activity's category list into rows with a name, a move handle and a remove button.
 * Taps on the name and the remove button go back to the activity through ItemclickLisener. The
 * adapter keeps no copy: it reads the list passed in and reorders it in place in exchange, so the
 * owner and the adapter always see the same rows.
 */
package com.dorrivik.mptcstore.ui.mine.classmanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.been.ClassListItem;

import java.util.Collections;
import java.util.List;

public class ClassManagerAdapter extends BaseAdapter {

    private final List<ClassListItem> list;


    private final Context context;


    public ClassManagerAdapter(Context context, List<ClassListItem> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a row's id changes whenever rows are swapped.
        return position;
    }

    /**
     * 交换位置
     *
     * @param src 源位置
     * @param dst 目标位置
     */
    public boolean exchange(int src, int dst) {
        // indexOf gives the first equal element's index, which is src and dst when items are
        // distinct. Collections.swap then exchanges them and the view is notified. For example,
        // exchange(1, 3) on A,B,C,D gives A,D,C,B. Out-of-range positions throw from list.get
        // before anything moves.
        boolean result = false;
        boolean swapped = false;
        ClassListItem srcItem = list.get(src);
        ClassListItem dstItem = list.get(dst);
        int srcindex = list.indexOf(srcItem);
        int dstindex = list.indexOf(dstItem);
        if (srcindex != -1 && dstindex != -1) {
            Collections.swap(list, srcindex, dstindex);
            swapped = true;
        }
        if (!swapped) {
            if (srcindex == -1 && dstindex != -1) {
                if (srcindex != -1 && dstindex != -1) {
                    list.remove(dstindex);
                    list.add(dstindex, srcItem);
                    swapped = true;
                }
            } else if (srcindex != -1 && dstindex == -1) {
                if (srcindex != -1 && dstindex != -1) {
                    list.remove(srcindex);
                    list.add(srcindex, dstItem);
                    swapped = true;
                }
            }
        }
        if (swapped) {
            result = true;
            notifyDataSetChanged();
        }
        return result;
    }

    private ItemclickLisener lisener;

    public void setItemclickLisener(ItemclickLisener lisener) {
        this.lisener = lisener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and looks up child views only for a new row; recycled rows reuse the holder
        // stored in their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.class_manager_item, null, false);
            holder.ivRemove = convertView
                    .findViewById(R.id.iv_remove);
            holder.mMoveIcon = convertView
                    .findViewById(R.id.dl_plugin_move);
            holder.tvName = convertView
                    .findViewById(R.id.dl_plugin_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvName.setText(list.get(position).getName());

        // Listeners are set on every bind, so a recycled row reports the position it now shows,
        // not the one it was created for.
        holder.ivRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lisener != null) lisener.delete(position);
            }
        });

        holder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lisener != null) lisener.itemclick(position);
            }
        });
        return convertView;
    }

    class ViewHolder {

        ImageView mMoveIcon;
        TextView tvName;
        ImageView ivRemove;

    }

    /**
     * Callbacks the activity implements: delete for the remove icon, itemclick for a tap on the
     * name.
     */
    public interface ItemclickLisener {
        void delete(int position);

        void itemclick(int position);
    }
}
