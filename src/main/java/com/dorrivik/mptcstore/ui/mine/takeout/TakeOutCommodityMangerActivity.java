/*
 * Screen that lists takeout commodity categories as expandable groups and lets the user add, edit,
 * shelve, unshelve and delete the commodities in them. All loading goes through the handler.
 * Message what 2 fetches the category list and rebuilds groupList with one empty child list per
 * category. Message what 1 fetches one category's commodities into its child list and then expands
 * that group. Group taps and results from the add, edit and category screens all end in one of
 * these messages, while adapter callbacks lead to a shelf or delete request or to the add and edit
 * screens. groupPosition and childPosition keep the row acted on last, so onActivityResult knows
 * which group to reload.
 */
package com.dorrivik.mptcstore.ui.mine.takeout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.base.CTBaseActivity;
import com.dorrivik.mptcstore.been.ClassListItem;
import com.dorrivik.mptcstore.been.Commodity;
import com.dorrivik.mptcstore.been.HttpBaseBean;
import com.dorrivik.mptcstore.http.BaseCallback;
import com.dorrivik.mptcstore.http.RetrofitFactory;
import com.dorrivik.mptcstore.ui.mine.classmanager.ClassManagerActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class TakeOutCommodityMangerActivity extends CTBaseActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.mExListView)
    ExpandableListView mExListView;
    private Context context;
    private MyExListViewAdapter adapter;
    /**
     * groupList and childList are given to the adapter by reference and are only changed in place
     * through clear, addAll and remove, never reassigned. That way the adapter always reads the
     * current data.
     */
    private List<ClassListItem> groupList = new ArrayList<>();
    private List<List<Commodity>> childList = new ArrayList<>();
    private boolean use_default_indicator = false;
    public int groupPosition;
    public int childPosition;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_take_out_commodity_manger;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        context=this;
        tvTitle.setText("外卖商品管理");
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("分类管理");

        adapter = new MyExListViewAdapter(this, childList, groupList);

        if (!use_default_indicator)
            //不使用默认的箭头，使用自定义的箭头
            mExListView.setGroupIndicator(null);
        mExListView.setAdapter(adapter);

        // Consumes child clicks, so tapping the body of a commodity row does nothing; actions come
        // only from the row's own buttons.
        mExListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
                return true;//点击子类条目时不做响应
            }
        });

        adapter.setOnChildItemClickListener(new MyExListViewAdapter.onChildItemClickListener() {
            @Override
            public void addCommodity(int categoryId, int gPosition) {
                // Saves the group so that the result of the add screen, request code 1, reloads
                // this category.
                groupPosition = gPosition;
                Intent intent = new Intent(context, AddCommodityActivity.class);
                intent.putExtra("categoryId", categoryId);
                startActivityForResult(intent, 1);
            }

            @Override
            public void shelfDelete(int gPosition, int cPosition, int flag) {
                groupPosition = gPosition;
                childPosition = cPosition;
                // 1101 toggles the shelf state, 1102 deletes, and 1103 opens the edit screen; any
                // other flag is ignored.
                switch (flag){
                    case 1101:
                        requestShelfOrDelete(groupPosition,childPosition, false);
                        break;
                    case 1102:
                        requestShelfOrDelete(groupPosition, childPosition, true);
                        break;
                    case 1103:
                        requestReset(groupPosition, childPosition);
                        break;
                }
            }
        });
    }

    private void requestReset(int groupPosition, int childPosition) {
        // Opens the add screen with the existing commodity and its category under request code 2.
        // On RESULT_OK, onActivityResult reloads the group saved in groupPosition.
        Commodity commodity = childList.get(groupPosition).get(childPosition);
        Intent intent = new Intent(context, AddCommodityActivity.class);
        intent.putExtra("commodity", commodity);
        intent.putExtra("categoryId", commodity.getCategoryId());
        startActivityForResult(intent,2);
    }

    /**
     * flag true deletes the commodity; false toggles its shelf state. The answer acts on that
     * commodity, not on its position, which an earlier delete's answer may have shifted.
     */
    private void requestShelfOrDelete(final int groupPosition, final int childPosition, final boolean flag) {
        final Commodity commodity = childList.get(groupPosition).get(childPosition);
        int objId = commodity.getObjId();
        Call<HttpBaseBean<Object>> call = RetrofitFactory.getInstance(context).shelfOrDelete(objId, flag);
        new BaseCallback<Object>(call).handleResponse(new BaseCallback.ResponseListener<Object>() {
            @Override
            public void onSuccess(Object list, String info) {
                if (flag) {
                    childList.get(groupPosition).remove(commodity);
                    adapter.notifyDataSetChanged();
                    showToast("删除成功");
                }else {
                    // The toast reports the new state, read before setShelf flips it: a commodity
                    // that was on the shelf gets the unshelved message, and then shelf becomes
                    // false.
                    boolean shelf = commodity.isShelf();
                    if(shelf) {
                        showToast("已下架");
                    }else {
                        showToast("已上架");
                    }
                    commodity.setShelf(!shelf);
                    // Notifying rebinds the row, so its status text, button label, icon and the
                    // captured shelf value in the adapter all follow the new state.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String info) {
                showToast(info);
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {
        // Requests the category list as soon as the events are set up; the groups stay empty until
        // a tap loads their commodities.
        Message message = handler.obtainMessage();
        message.what = 2;
        handler.sendMessage(message);

        //分组条目点击事件
        mExListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true below stops the list's own expand handling. A collapse happens at
                // once, but an expand waits for message 1 to load the group's commodities and call
                // expandGroup.
                if (mExListView.isGroupExpanded(groupPosition)) {
                    //如果展开了
                    mExListView.collapseGroup(groupPosition);
                } else {
                    Message message = handler.obtainMessage();
                    message.what = 1;
                    message.arg1 = groupPosition;
                    // arg2 carries the category objId, which message 1 passes to getCommodityList;
                    // arg1 carries the group index to fill and expand.
                    message.arg2 = groupList.get(groupPosition).getObjId();
                    handler.sendMessage(message);
                }
                return true;
            }
        });
    }

    @OnClick({R.id.tv_back, R.id.tv_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_right:
                // Request code 0: on RESULT_OK the whole category list is fetched again through
                // message 2.
                startActivityForResult(new Intent(this, ClassManagerActivity.class), 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, and so are request codes other than 0, 1 and
        // 2.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    Message message1 = handler.obtainMessage();
                    message1.what = 2;
                    handler.sendMessage(message1);
                    break;
                case 1:
                    // Collapsing first and then sending message 1 empties and refetches the group
                    // that groupPosition last pointed to, then expands it again with the new data.
                    // groupPosition must still be a valid group index at this point.
                    mExListView.collapseGroup(groupPosition);
                    Message message = new Message();
                    message.what = 1;
                    message.arg1 = groupPosition;
                    message.arg2 = groupList.get(groupPosition).getObjId();
                    handler.sendMessage(message);
                    break;
                case 2:
                    mExListView.collapseGroup(groupPosition);
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.arg1 = groupPosition;
                    msg.arg2 = groupList.get(groupPosition).getObjId();
                    handler.sendMessage(msg);
                    break;
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                showProgressDialog();
                final int arg1 = msg.arg1;
                // childModels is the same list object as childList.get(arg1), so clearing it
                // empties the group at once, and the later addAll fills that same list in place.
                // The adapter sees the new items when expandGroup redraws the list.
                final List<Commodity> childModels = childList.get(arg1);
                childList.get(arg1).clear();
                int categoryId = msg.arg2;
                Call<HttpBaseBean<List<Commodity>>> call = RetrofitFactory.getInstance(context).getCommodityList(categoryId);
                new BaseCallback<List<Commodity>>(call).handleResponse(new BaseCallback.ResponseListener<List<Commodity>>() {
                    @Override
                    public void onSuccess(List<Commodity> list, String info) {
                        childModels.addAll(list);
                        // expandGroup is posted to the UI thread with runOnUiThread because it
                        // changes the view.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mExListView.expandGroup(arg1, true);
                            }
                        });
                        dismissProgressDialog();
                    }

                    @Override
                    public void onFailure(String info) {
                        showToast(info);
                        dismissProgressDialog();
                    }
                });
            } else {
                Call<HttpBaseBean<List<ClassListItem>>> call = RetrofitFactory.getInstance(context).getClassList();
                new BaseCallback<List<ClassListItem>>(call).handleResponse(new BaseCallback.ResponseListener<List<ClassListItem>>() {
                    @Override
                    public void onSuccess(List<ClassListItem> list, String info) {
                        // A null list leaves the current groups and children as they were. Only a
                        // non-null list clears and rebuilds both lists.
                        if(list!=null) {
                            groupList.clear();
                            groupList.addAll(list);
                            // One new empty child list per group, so that getChildrenCount
                            // finds an entry for each index.
                            childList.clear();
                            for (int i = 0; i < groupList.size(); i++) {
                                List<Commodity> tempArray = new ArrayList<>();
                                //创建Child
                                childList.add(tempArray);
                            }
                            // Notifying after both lists are rebuilt keeps getGroupCount and
                            // getChildrenCount in step, because each group index now has a child
                            // list.
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(String info) {

                    }
                });
            }
        }
    };

}
