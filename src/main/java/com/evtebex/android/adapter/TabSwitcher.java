package com.evtebex.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentActivity;
import android.widget.RadioGroup;

import java.util.List;

/**
 * 切换显示Fragment
 *
 */
public class TabSwitcher implements RadioGroup.OnCheckedChangeListener {

    private FragmentActivity activity;

    private RadioGroup radioGroup;//被监听的RadioGroup

    private List<Fragment> fragments;//Fragment集合

    private TabListener listener;//监听类

    private int currentIndex;//当前显示的fragment的索引

    private boolean loggedIn = false;//登录状态

    private int containerId;//Fragment显示区域的ID

    /**
     * currentIndex must be a valid index into fragments. The listener is registered only after the
     * first fragment is committed.
     */
    public TabSwitcher(FragmentActivity activity, List<Fragment> fragments, int containerId, RadioGroup radioGroup, int currentIndex){
        this.fragments = fragments;
        this.radioGroup = radioGroup;
        this.activity = activity;
        this.containerId = containerId;
        this.currentIndex = currentIndex;

        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(containerId, fragments.get(currentIndex));
        fragmentTransaction.commit();
        //设置监听
        radioGroup.setOnCheckedChangeListener(this);

    }

    /**
     * 返回当前显示的Fragment对象
     */
    private Fragment currentFragment(){
        return fragments.get(currentIndex);
    }

    /**
     * Uses one transaction per fragment: idx is shown and every other fragment is hidden. currentIndex
     * changes only after all of them are committed.
     */
    private void showTab(int idx){
        for (int i = 0; i < fragments.size(); i++){
            Fragment fragment = fragments.get(i);
            FragmentTransaction ft = beginTransaction(idx);
            if(idx == i){
                ft.show(fragment);
            }else{
                ft.hide(fragment);
            }
            ft.commit();
        }
        currentIndex = idx;
    }

    /**
     * idx is not used.
     */
    private FragmentTransaction beginTransaction(int idx){
        return activity.getSupportFragmentManager().beginTransaction();
    }

    /**
     * 设置监听类
     */
    public void setListener(TabListener listener){
        this.listener = listener;
    }

    /**
     * 设置Tab的Fragment集合
     */
    public void setFragments(List<Fragment> fragments){
        this.fragments = fragments;
        currentIndex = 0;
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        // The listener is detached so that the check of child 0 below does not run
        // onCheckedChanged. It is reattached at the end.
        radioGroup.setOnCheckedChangeListener(null);

        //第一步：判断需要显示的fragment是否已在FragmentManager中,没有重新添加
        if(!fragments.get(0).isAdded()){
            ft.replace(containerId, fragments.get(0));
            ft.commitAllowingStateLoss();
        }else{
            ft.replace(containerId, fragments.get(0));
            //重新打开时选择第一个fragment
            ft.show(fragments.get(0));
            ft.commitAllowingStateLoss();

            // loggedIn is reset only when the first fragment was already added.
            loggedIn = false;
        }
        radioGroup.check(radioGroup.getChildAt(0).getId());

       radioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * 设置登录状态
     */
    public void setLoggedIn(boolean loggedIn){
        this.loggedIn = loggedIn;
    }

    /**
     * 实现RadioGroup的切换事件
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Needs at least five children. While logged out, checking the fifth child sends the
        // selection back to child 0 and reports index 0. listener must be set here because it is
        // not null-checked. check() re-enters this method with child 0's id, and that inner call
        // does the switch.
        if(!loggedIn && checkedId == radioGroup.getChildAt(4).getId()){
            radioGroup.check(radioGroup.getChildAt(0).getId());
            listener.onTabSelected(radioGroup, checkedId, 0);
        }else{
            for (int index = 0; index < this.radioGroup.getChildCount(); index++) {
                // Child order must match the fragments order: child n shows fragments.get(n).
                if (this.radioGroup.getChildAt(index).getId() == checkedId){
                    if(listener != null){
                        listener.onTabSelected(radioGroup, checkedId, index);
                    }

                    Fragment toFragment = fragments.get(index);

                    FragmentTransaction ft = beginTransaction(index);//Fragment事务

                    // Read before showTab, which moves currentIndex to the new tab.
                    Fragment fromFragment = currentFragment();//将要隐藏的Fragment

                    //第二步：先隐藏前一个显示的Fragment
                    fromFragment.onPause();

                    //第三步：判断第二个fragment是否被添加过，然后相应显示
                    if(toFragment.isAdded()){
                        toFragment.onResume();
                    }else{
                        ft.add(containerId, toFragment);
                    }

                    showTab(index);

                    ft.commit();

                }
            }
        }
    }

    /**
     * 监听类
     */
    public static class TabListener {

        public void onTabSelected(RadioGroup radioGroup, int checkedId, int index){
        }

    }

}
