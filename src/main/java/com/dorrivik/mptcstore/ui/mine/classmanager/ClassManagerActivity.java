/*
 * Shows the categories in a draggable list and lets the user rename, delete, add and reorder them
 * through server calls. Two lists hold the rows. The adapter shows list, and drags rearrange it.
 * noChageList keeps the order last loaded from the server, so requests take ids and sort numbers
 * from it. A drag records its start in onStartPosition, swaps rows live through the adapter, and
 * on release resetClass sends the move. Renames also go through resetClass, with -1 as the end
 * position. After a successful reorder or add, both lists are cleared and initData reloads them.
 */
package com.dorrivik.mptcstore.ui.mine.classmanager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.base.CTBaseActivity;
import com.dorrivik.mptcstore.been.ClassListItem;
import com.dorrivik.mptcstore.been.HttpBaseBean;
import com.dorrivik.mptcstore.http.AjaxParams;
import com.dorrivik.mptcstore.http.BaseCallback;
import com.dorrivik.mptcstore.http.RetrofitFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Call;

public class ClassManagerActivity extends CTBaseActivity {


    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.draglist)
    DragListView mListView;

    /**
     * Rows the adapter displays; the adapter holds this same list object and reorders it in place
     * while a drag passes over rows.
     */
    List<ClassListItem> list = new ArrayList<>();
    private ClassManagerAdapter adapter;
    private Context context;

    /**
     * Rows in server order as last loaded; drags never reorder it, so its indices map a drag's
     * start and end back to objId and sortNum, and a refused reorder restores list from it.
     */
    List<ClassListItem> noChageList = new ArrayList<>();
    /**
     * Rename dialog, kept in a field so resetClass can close it after a successful rename.
     */
    private AlertDialog dialog;

    /**
     * Row index where the current drag began, set by onStartPosition and read when the drag stops.
     */
    int mStartPosition;
    int mStopPosition;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_class_manager;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        context=this;
        tvTitle.setText("分类管理");
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("完成");
    }

    @Override
    protected void initEvent() {
        mListView.setDragItemListener(new DragListView.SimpleAnimationDragItemListener() {
            private Rect mFrame = new Rect();
            private boolean mIsSelected;

            @Override
            public boolean canDrag(View v, int x, int y) {
                final View dragger = v.findViewById(R.id.dl_plugin_move);
                boolean canDrag = false;
                if (dragger != null && dragger.getVisibility() == View.VISIBLE) {
                    x -= ViewUtil.getX(v);
                    y -= ViewUtil.getY(v);
                    dragger.getHitRect(mFrame);
                    //判断触摸点是否在目标view范围内
                    if (mFrame.contains(x, y)) {
                        canDrag = true;
                    }
                }
                return canDrag;
            }

            @Override
            public void beforeDrawingCache(View v) {
                mIsSelected = v.isSelected();
                final View dragger = v.findViewById(R.id.dl_plugin_move);
                v.setSelected(true);
                if (dragger != null) {
                    dragger.setSelected(true);
                }
            }

            @Override
            public Bitmap afterDrawingCache(View v, Bitmap bmp) {
                // Restores the row's earlier selected state; the handle is left unselected
                // whatever it was before, and the bitmap passes through unchanged.
                v.setSelected(mIsSelected);
                final View dragger = v.findViewById(R.id.dl_plugin_move);
                if (dragger != null) {
                    dragger.setSelected(false);
                }
                return bmp;
            }


            /**
             * 结束拖动监听
             * @param opoint 要交换的位置
             * @param dpoint 被交换的位置
             */
            @Override
            public void onStopPosition(int opoint, int dpoint) {

                Log.e("canExchange", "startPosition结束: " + opoint);
                Log.e("canExchange", "endPosition结束: " + dpoint);

                // Sends the move using the start recorded at press time rather than opoint.
                // Dragging the row at 0 down to 2 posts the objId of noChageList[0] with the
                // sortNum of noChageList[2]. The empty name marks this as a reorder, so success
                // reloads the list.
                resetClass(mStartPosition,dpoint,"");

            }

            @Override
            public void onStartPosition(int startPosition, int endPosition) {
                Log.e("canExchange", "startPosition按下: " + startPosition);
                Log.e("canExchange", "endPosition按下: " + endPosition);
                mStartPosition = startPosition;
            }

            @Override
            public boolean canExchange(final int position, final int dpoint) {

                // Swaps the two rows in list as the drag passes over them; the returned flag tells
                // the drag view whether the swap took place.
                return adapter.exchange(position, dpoint);
            }

        });

        // The adapter shares list, so later changes to it show after notifyDataSetChanged.
        adapter = new ClassManagerAdapter(this, list);
        mListView.setAdapter(adapter);
        adapter.setItemclickLisener(new ClassManagerAdapter.ItemclickLisener() {
            @Override
            public void delete(int position) {

                // Asks for confirmation because deleting a category also deletes its goods on the
                // server.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("提示").setMessage("删除分类将会删除该分类下的所有商品，确定删除？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {



                                Call<HttpBaseBean<Object>> call = RetrofitFactory.getInstance(context).deleteClass(list.get(position).getObjId());
                                new BaseCallback<Object>(call).handleResponse(new BaseCallback.ResponseListener() {
                                    @Override
                                    public void onSuccess(Object o, String info) {
                                        // The same position is removed from both lists, which
                                        // relies on them being in the same order, as they are
                                        // after each load.
                                        list.remove(position);
                                        noChageList.remove(position);
                                        adapter.notifyDataSetChanged();
                                        // This is the dialog handed to onClick, not the rename
                                        // dialog field.
                                        dialog.dismiss();
                                        showToast("删除成功");
                                    }

                                    @Override
                                    public void onFailure(String info) {
                                        showToast(info);
                                        dialog.dismiss();
                                    }
                                });

                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }

            @Override
            public void itemclick(int position) {
                resetClassDialog(position);
            }
        });

    }

    @Override
    protected void initData() {

        // Fetches all categories. Results are appended, so every caller that reloads clears both
        // lists first to avoid duplicate rows.
        Call<HttpBaseBean<List<ClassListItem>>> call = RetrofitFactory.getInstance(this).getClassList();
        new BaseCallback<List<ClassListItem>>(call).handleResponse(new BaseCallback.ResponseListener<List<ClassListItem>>() {
            @Override
            public void onSuccess(List<ClassListItem> classListItems, String info) {

                // A null body leaves both lists as they are, but the progress dialog is still
                // dismissed.
                if(classListItems!=null){
                    list.addAll(classListItems);
                    noChageList.addAll(classListItems);
                    adapter.notifyDataSetChanged();
                }
                dismissProgressDialog();

            }

            @Override
            public void onFailure(String info) {
                showToast(info);
                dismissProgressDialog();
            }
        });

    }
    /**
     * Id of the category last sent by resetClass.
     */
    int objId;

    /**
     * Edits one category on the server. startPosition picks the category from noChageList,
     * endPosition supplies the new sortNum (-1 sends none), and a non-empty name asks for a
     * rename. The name also chooses the success path: a rename patches the row in place, while a
     * reorder reloads everything.
     */
    private void resetClass(int startPosition,int endPosition,String name) {

        showProgressDialog();

        // Taken from noChageList because a drag may already have reordered list, where index
        // startPosition could name a different category.
        objId = noChageList.get(startPosition).getObjId();

        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("objId", objId);


        if (endPosition != -1) {
            ajaxParams.put("sortNum", noChageList.get(endPosition).getSortNum());
        }
        if (!name.equals("")) {
            ajaxParams.put("name", name);
        }
        ConcurrentHashMap<String, Object> paramsItem = ajaxParams.getUrlParams();

        Call<HttpBaseBean<Object>> call = RetrofitFactory.getInstance(context).editClass(paramsItem);

        new BaseCallback<Object>(call).handleResponse(new BaseCallback.ResponseListener() {
            @Override
            public void onSuccess(Object o, String info) {
                dismissProgressDialog();

                // A rename changes only the name of list's row at startPosition and closes the
                // rename dialog.
                if (!name.equals("")) {
                    list.get(startPosition).setName(name);
                    adapter.notifyDataSetChanged();
                    dialog.dismiss();
                }else {

                    // After a reorder, the new order is fetched from the server rather than
                    // patched locally, so both lists are emptied before initData appends.
                    list.clear();
                    noChageList.clear();
                    initData();
                }

            }

            @Override
            public void onFailure(String info) {
                dismissProgressDialog();
                showToast(info);
                // A refused reorder leaves the rows as the server holds them, as loaded.
                list.clear();
                list.addAll(noChageList);
                adapter.notifyDataSetChanged();
            }
        });
    }




    /**
     * Asks for a new category name in a dialog held only locally. Blank or whitespace-only input
     * is refused before any request, and a successful add reloads both lists.
     */
    private void addClassDialog() {

        LayoutInflater layoutInflater = LayoutInflater.from(this);//将xml文件转换为view对象
        final View dialogView = layoutInflater.inflate(R.layout.dialog_delete_address, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(dialogView);
        final AlertDialog dialog = builder.create();

        dialog.show();

        final EditText etName = dialogView.findViewById(R.id.et_msg);
        TextView tvCancel = dialogView.findViewById(R.id.tv_cancel);
        TextView tvOK = dialogView.findViewById(R.id.tv_ok);
        TextView tvTitle = dialogView.findViewById(R.id.tv_title);
        tvTitle.setText("添加分类");
        etName.setHint("请输入分类名称");

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String name = etName.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {

                    showToast("请输入分类名称");

                } else {

                    Call<HttpBaseBean<Object>> call=RetrofitFactory.getInstance(context).addClass(name);
                    new BaseCallback<Object>(call).handleResponse(new BaseCallback.ResponseListener() {
                        @Override
                        public void onSuccess(Object o, String info) {
                            showToast("添加成功");

                            // Cleared first because initData appends to both lists.
                            list.clear();
                            noChageList.clear();
                            dialog.dismiss();
                            initData();


                        }

                        @Override
                        public void onFailure(String info) {
                            // On failure the dialog stays open so the name can be corrected.
                            showToast(info);
                        }
                    });


                }
            }
        });

    }

    /**
     * Reuses the same dialog layout for renaming, filled with the row's current name and the
     * cursor at its end. Saving goes through resetClass with -1, so no sortNum is sent.
     */
    private void resetClassDialog(final int position) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);//将xml文件转换为view对象
        final View dialogView = layoutInflater.inflate(R.layout.dialog_delete_address, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(dialogView);
         // Stored in the field so resetClass's success path can close it.
         dialog = builder.create();

        dialog.show();

        final EditText etName = dialogView.findViewById(R.id.et_msg);
        TextView tvCancel = dialogView.findViewById(R.id.tv_cancel);
        TextView tvOK = dialogView.findViewById(R.id.tv_ok);

        TextView tvTitle = dialogView.findViewById(R.id.tv_title);
        tvTitle.setText("修改分类");

        etName.setHint("请输入分类名称");
        etName.setText(list.get(position).getName());

        etName.setSelection(etName.getText().toString().length());

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String name = etName.getText().toString().trim();

                if (TextUtils.isEmpty(name)) {

                    showToast("请输入分类名称");
                } else {
                    resetClass(position,-1,name);
                }

            }
        });

    }

    /**
     * Back and the 完成 button both finish with RESULT_OK, so the caller receives the same result
     * either way.
     */
    @OnClick({R.id.tv_back, R.id.iv_add_class,R.id.tv_right})
    public void onViewClicked(View view) {

        switch (view.getId()) {
            case R.id.tv_back:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.iv_add_class:
                addClassDialog();
                break;
            case R.id.tv_right:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

    }
}
