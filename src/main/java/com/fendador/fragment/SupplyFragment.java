/*
 * Hosts two tabs, supply and buy, paged by a ViewPager with a TabPageIndicator above it. Each tab
 * is a SupplyListFragment that is given its tab key as type and its index as position.
 */
package com.fendador.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendador.app.R;
import com.viewpagerindicator.TabPageIndicator;

/**
 * 供应-首页
 */

public class SupplyFragment extends BaseFragment {

    // 设置分类
    private ViewPager viewPager;
    private TabPageIndicator indicator;
    /**
     * The tab keys: each is passed to its page as the type argument and mapped to a title in
     * getPageTitle, and the array length sets the page count.
     */
    private String[] names = {"gong", "qiu"};
    private boolean isPrepared;
    private boolean hasLoadOnce;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_pager_supply,null);
        initView(view);
        return view;
    }
    private void  initView(View view){

        viewPager = (ViewPager) view.findViewById(R.id.supply_layout_viewpager);
        indicator = (TabPageIndicator) view.findViewById(R.id.supply_tabPageIndicator);
        initViewPager();
        isPrepared = true;
        lazyLoad();

    }

    private void  initViewPager(){

        // getChildFragmentManager ties the page fragments to this fragment rather than to the
        // activity.
        FragmentPagerAdapter mAdapetr = new TabPageIndicatorAdapter(getChildFragmentManager());
        // A limit of names.length - 1, here 1, keeps both pages alive, so switching tabs does not
        // rebuild the other list.
        viewPager.setOffscreenPageLimit(names.length - 1);
        viewPager.setAdapter(mAdapetr);
        indicator.setViewPager(viewPager, 0);
        if (!indicator.isShown()) {
            indicator.setVisibility(View.VISIBLE);
        }
        // The indicator takes over as the pager's page listener and passes page changes on to this
        // fragment.
        indicator.setOnPageChangeListener(this);
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
    }

    @Override
    protected void lazyLoad() {
        if (!isPrepared || !isVisible || !hasLoadOnce) {
            return;
        }
    }

    class TabPageIndicatorAdapter extends FragmentPagerAdapter {
        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when it holds no fragment for that position,
            // so the arguments are set before the page is first added.
            Fragment fragment = new SupplyListFragment();
            Bundle args = new Bundle();
            args.putString("type", names[position]);
            args.putInt("position", position);
            fragment.setArguments(args);
            return fragment;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside the array; a key matching neither name would be
            // returned unchanged as the title.
            CharSequence title = names[position % names.length];
            if (title.equals(names[0])) {
                title = getResources().getString(R.string.supply_type_supply);
            } else if (title.equals(names[1])) {
                title = getResources().getString(R.string.supply_type_buy);
            }
            return title;
        }

        @Override
        public int getCount() {
            return names.length;
        }

    }
}
