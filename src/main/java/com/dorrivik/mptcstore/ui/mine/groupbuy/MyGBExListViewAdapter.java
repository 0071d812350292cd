/*
 * Adapts the group-buy data held by GroupBuyManagerActivity to an ExpandableListView, with each
 * GBCommodityList as a group and each of its goods as a child. It keeps the caller's list
 * reference, so counts and rows are read from that list whenever the view asks. Group rows show
 * the name and an arrow for the expanded state. Child rows show image, name, price and shelf
 * state, and carry the shelf, delete and re-upload buttons. Shelf and delete ask for confirmation
 * in a dialog; then, like re-upload, they report the row's positions and an action flag to the
 * listener set through setOnChildItemClickListener.
 */
package com.dorrivik.mptcstore.ui.mine.groupbuy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.been.GBCommodityList;

import java.util.List;

public class MyGBExListViewAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Not copied: this is the same list object as the activity's, so any change there is seen on
     * the next redraw.
     */
    private final List<GBCommodityList> list;
    private LayoutInflater mInflater;
    /**
     * Null until setOnChildItemClickListener is called; while it is null the child buttons do
     * nothing.
     */
    private onChildItemClickListener listener;

    public MyGBExListViewAdapter(Context context, List<GBCommodityList> list) {
        this.context = context;
        this.list = list;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setOnChildItemClickListener(onChildItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose goods list is empty shows no children.
        return list.get(groupPosition).getGoods().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition).getGoods().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The id is the position itself, so group 3 has id 3; getChildId does the same for
        // children within a group.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View v;
        // A recycled row is reused, and a new one is inflated only when none is given;
        // bindGroupView then overwrites all of its content.
        if (convertView == null) {
            v = mInflater.inflate(R.layout.item_carbag_layout, parent, false);
        } else {
            v = convertView;
        }
        bindGroupView(v, groupPosition, isExpanded);
        return v;
    }

    private void bindGroupView(View view, int groupPosition, boolean isExpanded) {
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvAdd = view.findViewById(R.id.tv_add_commodity);
        ImageView ivDownUp = view.findViewById(R.id.iv_isUpDown);
        // This screen never shows the per-group add button.
        tvAdd.setVisibility(View.GONE);
        tvTitle.setText(list.get(groupPosition).getName());
        // ic_more2 marks an open group and ic_more1 a closed one.
        if (isExpanded) {
            ivDownUp.setImageResource(R.mipmap.ic_more2);
        } else {
            ivDownUp.setImageResource(R.mipmap.ic_more1);
        }
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View v;
        if (convertView == null) {
            v = mInflater.inflate(R.layout.item_carbag_child_layout, parent, false);
        } else {
            v = convertView;
        }
        bindChildView(v, groupPosition, childPosition);
        return v;
    }

    private void bindChildView(View view, final int groupPosition, final int childPosition) {
        ImageView ivHeadIcon = view.findViewById(R.id.iv_head_icon);
        TextView tvCommodityName = view.findViewById(R.id.tv_name);
        TextView tvIntrol = view.findViewById(R.id.tv_introl);
        TextView tvPrice = view.findViewById(R.id.tv_price);
        final TextView tvStatus = view.findViewById(R.id.tv_status);
        final TextView tvSelf = view.findViewById(R.id.tv_self);
        TextView tvDelete = view.findViewById(R.id.tv_delete);
        TextView tvReset = view.findViewById(R.id.tv_reset);
        // Only the first image of the item is loaded into the head icon.
        Glide.with(context)
                .load(list.get(groupPosition).getGoods().get(childPosition).getImgs().get(0))
                .into(ivHeadIcon);
        tvCommodityName.setText(list.get(groupPosition).getGoods().get(childPosition).getName());
        // The price is shown after a yen sign, as the getter returns it.
        tvPrice.setText("￥" + list.get(groupPosition).getGoods().get(childPosition).getPrice());
        // Read once at bind time, and the listeners below capture this value. The row is rebound
        // after notifyDataSetChanged, so the dialog text follows the latest state.
        final boolean shelf = list.get(groupPosition).getGoods().get(childPosition).isShelf();
        if (shelf) {
            tvStatus.setText("已上架");
            tvSelf.setText("下架");
            Drawable drawableLeft = context.getResources().getDrawable(R.mipmap.ic_list1);
            tvSelf.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
        } else {
            tvStatus.setText("已下架");
            tvSelf.setText("上架");
            Drawable drawableLeft = context.getResources().getDrawable(R.mipmap.ic_list21);
            tvSelf.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
        }
        // setOnClickListener replaces any listener left from the item this recycled row showed
        // before, so a click acts on the positions bound here.
        tvSelf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener is checked before the dialog is built, so with no listener no
                    // dialog appears.
                    AlertDialog.Builder normalDialog = new AlertDialog.Builder(MyGBExListViewAdapter.this.context)
                            .setTitle("温馨提示")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Flag 1101 asks the activity to toggle the shelf state of
                                    // this child.
                                    listener.shelfDelete(groupPosition, childPosition, 1101);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    if (shelf) {
                        normalDialog.setMessage("确定下架？");
                    } else {
                        normalDialog.setMessage("确定上架？");
                    }
                    normalDialog.show();
                }
            }
        });
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    AlertDialog.Builder normalDialog = new AlertDialog.Builder(MyGBExListViewAdapter.this.context)
                            .setTitle("温馨提示")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Flag 1102 asks the activity to delete this child.
                                    listener.shelfDelete(groupPosition, childPosition, 1102);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    normalDialog.setMessage("确定删除该商品？");
                    normalDialog.show();
                }
            }
        });
        // Re-upload skips the confirmation dialog and reports flag 1103 at once.
        tvReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.shelfDelete(groupPosition, childPosition, 1103);
                }
            }
        });
    }

    static class GroupViewHolder {
        public TextView tvTitle;
        public TextView tvAdd;
        public ImageView ivDownUp;
    }

    static class ChildViewHolder {
        public ImageView ivHeadIcon;
        public TextView tvCommodityName;
        public TextView tvIntrol;
        public TextView tvPrice;
    }

    public interface onChildItemClickListener {
        /**
         * tag is the action flag that bindChildView sends: 1101, 1102 or 1103.
         */
        void shelfDelete(int groupPosition, int childPosition, int tag);
    }
}
