/*
 * Base for activities: onCreate inflates the subclass layout, binds views, creates a
 * non-cancelable progress dialog, then calls the subclass hooks initViews, initEvent and initData
 * in that order. replaceFragment swaps fragments within one container by adding each fragment
 * class once and afterwards only hiding and showing it, with a class-name-to-tag map remembering
 * where each was added. The progress helpers rely on the dialog made in onCreate.
 */
package com.dorrivik.core.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;

import butterknife.ButterKnife;

import com.dorrivik.core.widget.MyProgressDialog;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener{
    /**
     * main内容切换
     */
    private Map<String, String>fragmentMap = new HashMap<>();
    private FragmentManager fragmentManager;
    private BaseFragment showFragment;
    private FragmentTransaction transaction;
    private static final int REQUEST_CODE_PERMISSIONS = 1;
    MyProgressDialog progressDialog;
    private static int count = 1;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView; the framework rejects feature requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
        // Binding needs the content view in place, and runs before the hooks so subclasses see
        // bound fields.
        ButterKnife.bind(this);
        progressDialog = new MyProgressDialog(this);
        progressDialog.setCancelable(false);
        initViews(savedInstanceState);
        initEvent();
        initData();
    }

    /**
     * 获取布局id
     */
    protected abstract int getLayoutId();
    /**
     * 初始化View
     */
    protected abstract void initViews(Bundle savedInstanceState);
    /**
     * 初始化事件
     */
    protected abstract void initEvent();
    /**
     * 初始化数据
     */
    protected abstract void initData();


    /**
     * Empty by default; subclasses that register this activity as a click listener override it.
     */
    @Override
    public void onClick(View view) {

    }

    /**
     * 用add/show/hide切换fragment,每个fragment都只有一个实例对象
     *
     * @param resID 占位View id
     * @param clss  要替换的fragment对象
     * @param tag   fragment在fragmentManager中的tag,随意写
     */
    public void replaceFragment(int resID, Class clss, String tag) {
        if (fragmentManager == null){
            fragmentManager = getSupportFragmentManager();
        }
        transaction = fragmentManager.beginTransaction();
        // Example: A, then B, then A again; the third call finds A by its stored tag, hides B and
        // shows A without creating anything.
        if (fragmentMap.containsKey(clss.getName())) {
            BaseFragment fragment = (BaseFragment) fragmentManager.findFragmentByTag(fragmentMap.get(clss.getName()));
            if (showFragment!=null&& fragment.getClass() != showFragment.getClass()) {
                transaction.hide(showFragment);
            }
            transaction.show(fragment);
            showFragment = fragment;
        } else {
            //否则重新new对象
            BaseFragment baseFragment = BaseFragment.getInstance(clss);
            transaction.add(resID, baseFragment, tag);
            fragmentMap.put(clss.getName(), tag);
            if (showFragment != null && baseFragment.getClass() != showFragment.getClass()) {
                transaction.hide(showFragment);
            }
            showFragment = baseFragment;
        }
        transaction.commit();
    }

    public boolean isShowingProgressDialog() {
        return progressDialog.isShowing();
    }

    public void showProgressDialog() {
        progressDialog.showProgress();
    }

    public void dismissProgressDialog() {
        progressDialog.dismissProgress();
    }
}
