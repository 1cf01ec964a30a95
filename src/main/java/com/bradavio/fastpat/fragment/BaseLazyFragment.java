/*
 * Calls the subclass's onUserVisible whenever the fragment has a view and its user-visible hint is
 * true, and onUserInvisible when the hint turns false after at least one visible call. Whichever
 * of onCreateView and setUserVisibleHint comes second triggers the call, and onDestroyView resets
 * both flags so a recreated view starts over.
 */
package com.bradavio.fastpat.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

public abstract class BaseLazyFragment extends Fragment {

    //视图是否已经初始化
    protected boolean viewCreated = false;
    //数据是否已经加载
     protected  boolean dataLoaded = false;

    private View rootView;

    protected final String TAG = "BaseFragment";

    protected abstract int getLayoutId();

    protected abstract void onUserVisible();

    protected void onUserInvisible() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        viewCreated = true;
        dispatchUserVisible();
      return  rootView;
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        dispatchUserVisible();
    }
    /**
     * A hint set before the view exists is ignored until onCreateView runs; after that, every true
     * hint calls onUserVisible again, not only the first.
     */
    private void dispatchUserVisible(){
        if (viewCreated) {
            if (getUserVisibleHint()) {
                onUserVisible();
                dataLoaded = true;
            } else {
                if (dataLoaded) {
                    onUserInvisible();
                }
            }
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        dataLoaded = false;
    }
    @SuppressLint("NewApi")
    protected void showToast(String msg){
        if(!TextUtils.isEmpty(msg)){
            Toast.makeText(getContext(),msg,Toast.LENGTH_SHORT).show();
        }

    }

    protected View getRootView() {
        return rootView;
    }

    /**
     * T is chosen by the caller's declared type and is not checked here, so a mismatch throws
     * ClassCastException at the caller; before onCreateView, rootView is still null.
     */
    protected <T extends View> T findView(int viewId) {
        return (T)getRootView().findViewById(viewId);
    }




}
