/*
 * Shows commodity categories as the groups of an ExpandableListView and their commodities as the
 * children, and turns taps on a row's buttons into calls on an onChildItemClickListener. groupList
 * and childList run in parallel: the list at childList index i holds the commodities of
 * groupList's category i. The adapter keeps both lists by reference, so the owner changes them in
 * place and then calls notifyDataSetChanged. getGroupView and getChildView reuse or inflate a row
 * and pass it to bindGroupView or bindChildView, which fill the row and attach new click handlers
 * on every bind.
 */
package com.dorrivik.mptcstore.ui.mine.takeout;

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
import com.dorrivik.mptcstore.been.ClassListItem;
import com.dorrivik.mptcstore.been.Commodity;

import java.util.List;

public class MyExListViewAdapter extends BaseExpandableListAdapter {

    private final List<ClassListItem> groupList;
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Must have one entry per groupList entry, because getChildrenCount and getChild index it by
     * group position.
     */
    private final List<List<Commodity>> childList;
    /**
     * Receives add, shelf, delete and edit requests from the rows. It stays null until
     * setOnChildItemClickListener is called, and every button handler checks it before acting.
     */
    private onChildItemClickListener listener;

    public MyExListViewAdapter(Context context, List<List<Commodity>> childList, List<ClassListItem> groupList) {
        this.context = context;
        this.childList = childList;
        this.groupList = groupList;
        // The inflater is looked up once here and reused for every row that has to be created.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setOnChildItemClickListener(onChildItemClickListener listener){
        this.listener = listener;
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Throws if childList has fewer entries than groupList, so the owner must add one child
        // list per group before it notifies the list.
        return childList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // A group's id is its category's objId, so an expanded group stays with its category when
        // groups move. A child id is its position, unique only within its group.
        return groupList.get(groupPosition).getObjId();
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
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        View v;
        // Every group row uses the same layout, so any recycled convertView can be rebound in
        // place instead of inflating a new one.
        if (convertView == null) {
            v = mInflater.inflate(R.layout.item_carbag_layout, parent, false);
        } else {
            v = convertView;
        }
        bindGroupView(v, groupPosition, isExpanded); // bind the data with view
        return v;
    }

    private void bindGroupView(View view, final int groupPosition, boolean isExpanded) {
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvAdd = view.findViewById(R.id.tv_add_commodity);
        ImageView ivDownUp = view.findViewById(R.id.iv_isUpDown);

        tvTitle.setText(groupList.get(groupPosition).getName());
        // isExpanded is passed in on every redraw, so the arrow image follows expand and collapse
        // without extra state.
        if (isExpanded) {
            ivDownUp.setImageResource(R.mipmap.ic_more2);
        } else {
            ivDownUp.setImageResource(R.mipmap.ic_more1);
        }

        // The click listener is replaced on every bind because a recycled row may have shown
        // another group before. The captured groupPosition therefore matches what the row shows
        // now. The callback gets the category objId as well as the position, so the owner can both
        // open the add screen for that category and find the group again later.
        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.addCommodity(groupList.get(groupPosition).getObjId(), groupPosition);
                }
            }
        });
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        View v;
        if (convertView == null) {
            v = mInflater.inflate(R.layout.item_carbag_child_layout, parent, false);
        } else {
            v = convertView;
        }
        bindChildView(v, groupPosition, childPosition); // bind the data with view
        return v;
    }

    private void bindChildView(View view, final int groupPosition, final int childPosition) {
        ImageView ivHeadIcon = view.findViewById(R.id.iv_head_icon);
        TextView tvCommodityName = view.findViewById(R.id.tv_name);
        TextView tvIntrol = view.findViewById(R.id.tv_introl);
        TextView tvPrice = view.findViewById(R.id.tv_price);
        TextView tvStatus = view.findViewById(R.id.tv_status);
        TextView tvSelf = view.findViewById(R.id.tv_self);
        TextView tvDelete = view.findViewById(R.id.tv_delete);
        TextView tvReset = view.findViewById(R.id.tv_reset);

        // Loads the commodity's first image URL, so each commodity needs at least one entry in
        // getImgs or get(0) throws.
        Glide.with(context).load(childList.get(groupPosition).get(childPosition).getImgs().get(0)).into(ivHeadIcon);
        tvCommodityName.setText(childList.get(groupPosition).get(childPosition).getName());
        tvIntrol.setText(childList.get(groupPosition).get(childPosition).getIntroduce());
        tvPrice.setText("￥"+childList.get(groupPosition).get(childPosition).getPrice());

        // shelf is read at bind time and captured by the click handler, so the dialog text matches
        // the state shown when the row was last bound. After a toggle the owner must notify so the
        // row is bound again.
        final boolean shelf = childList.get(groupPosition).get(childPosition).isShelf();
        if(shelf){
            tvStatus.setText("已上架");
            tvSelf.setText("下架");
            Drawable drawableLeft = context.getResources().getDrawable(R.mipmap.ic_list1);
            tvSelf.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
        }else {
            tvStatus.setText("已下架");
            tvSelf.setText("上架");
            Drawable drawableLeft = context.getResources().getDrawable(R.mipmap.ic_list21);
            tvSelf.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
        }

        // Shows a confirmation dialog and reports flag 1101 only when the positive button is
        // pressed; the owner maps 1101 to a shelf toggle. The negative button does nothing beyond
        // closing the dialog.
        tvSelf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    AlertDialog.Builder normalDialog = new AlertDialog.Builder(context).setTitle("温馨提示").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.shelfDelete(groupPosition, childPosition, 1101);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                    if(shelf){
                        normalDialog.setMessage("确定下架？");
                     }else {
                        normalDialog.setMessage("确定上架？");
                     }
                    // 显示
                    normalDialog.show();
                }
            }
        });

        // Same confirmation flow as the shelf button, but it reports flag 1102, which the owner
        // maps to a delete.
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    AlertDialog.Builder normalDialog = new AlertDialog.Builder(context).setTitle("温馨提示").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.shelfDelete(groupPosition, childPosition, 1102);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    normalDialog.setMessage("确定删除该商品？");
                    // 显示
                    normalDialog.show();
                }
            }
        });

        // Reports flag 1103 at once, with no dialog; the owner maps it to opening the commodity
        // for editing.
        tvReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.shelfDelete(groupPosition, childPosition, 1103);
                }
            }
        });
    }

    /**
     *
     * 组视图复用
     */
    static class GroupViewHolder {
        TextView tvTitle;

        TextView tvAdd;

        ImageView ivDownUp;
    }
    /**
     *
     * 子视图复用
     */
    static class ChildViewHolder {
        ImageView ivHeadIcon;

        TextView tvCommodityName;

        TextView tvIntrol;

        TextView tvPrice;
    }

    /**
     * flag in shelfDelete is one of 1101, 1102 or 1103, as sent by the three row buttons above.
     */
    public interface onChildItemClickListener{
        void addCommodity(int categoryId, int groupPosition);
        void shelfDelete(int groupPosition, int childPosition, int flag);
    }
}
