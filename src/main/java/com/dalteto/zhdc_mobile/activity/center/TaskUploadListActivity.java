/*
 * Hosts two pages for one app id, which arrives in the intent under APP_ID: the uploading list and
 * the uploaded list, shown in a ViewPager with a TabLayout. Both fragments receive the same
 * argument bundle. Selecting the second page shows the select-all text and reloads the uploaded
 * list. Tapping that text flips isSelectAll and forwards the new state to the uploaded fragment.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.dalteto.mobile.ydzj.shop.R;
import com.dalteto.zhdc_mobile.base.BaseActivity;
import com.dalteto.zhdc_mobile.util.AppManager;

import java.util.ArrayList;
import java.util.List;

public class TaskUploadListActivity extends BaseActivity {

    @BindView(R.id.viewpager_task_upload)
    ViewPager viewPager;
    @BindView(R.id.tablayout_upload_list)
    TabLayout tabLayout;
    @BindView(R.id.tv_toolbar_right_text)
    TextView tvToolbarRight;
    private List<Fragment> listFragments = new ArrayList<>();
    private UploadingListFragment uploadingListFragment;
    private UploadedListFragment uploadedListFragment;
    /**
     * 当前应用ID
     */
    private String appId;
    /**
     * Key for both the intent extra and the fragments' argument bundle.
     */
    public static final String APP_ID = "appId";

    /**
     * Flipped on each tap of the toolbar text. The label then shows the action the next tap will
     * perform.
     */
    private boolean isSelectAll = false;    //是否全选

    public static void launch(Activity activity, String id) {
        Intent intent = new Intent(activity,TaskUploadListActivity.class);
        intent.putExtra(APP_ID,id);
        activity.startActivity(intent);
    }

    @Override
    protected int setLayout() {
        return R.layout.ac_task_upload_list;
    }

    @Override
    protected void init() {
        // Read before the fragments are created, because initFragmentsAndTitles puts it into their
        // bundle.
        appId = getIntent().getStringExtra(APP_ID);
        initView();
        initFragmentsAndTitles();
        initAdapter();
    }

    private void initView() {
        ImageView ivBack = (ImageView) findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = (TextView) findViewById(R.id.tv_toolbar_titile);
        tvTitle.setText(getString(R.string.upload_task_manager));
        ivBack.setOnClickListener(v -> AppManager.getInstance().removeActivity(this));
        tvToolbarRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSelectAll = !isSelectAll;
                tvToolbarRight.setText(isSelectAll ? "全不选" : "全选");
                if (uploadedListFragment != null) {
                    uploadedListFragment.setListSelectAll(isSelectAll);
                }
            }
        });
    }

    /**
     * The order defines the pages: 0 is uploading and 1 is uploaded. The tab titles and
     * onPageSelected rely on this order.
     */
    private void initFragmentsAndTitles() {
        uploadedListFragment = UploadedListFragment.getInstance();
        uploadingListFragment = UploadingListFragment.getInstance();
        Bundle bundle = new Bundle();
        bundle.putString(APP_ID, appId);
        uploadingListFragment.setArguments(bundle);
        uploadedListFragment.setArguments(bundle);
        listFragments.add(uploadingListFragment);
        listFragments.add(uploadedListFragment);
    }

    private void initAdapter() {
        // A limit of 2 keeps the other page's fragment attached while switching between the two
        // pages.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 hides the select-all text. Page 1 shows it and reloads the uploaded list,
                // which also drops any checks.
                if (position == 0) tvToolbarRight.setVisibility(View.GONE);
                else {
                    tvToolbarRight.setVisibility(View.VISIBLE);
                    if (uploadedListFragment != null) {
                        uploadedListFragment.refreshListView();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //绑定ViewPager
        tabLayout.setupWithViewPager(viewPager,true);
        // The tabs exist only after setupWithViewPager, which builds them from the adapter's two
        // pages.
        tabLayout.getTabAt(0).setText("上传列表");
        tabLayout.getTabAt(1).setText("已上传");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Serves the fragments from listFragments by position.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return listFragments.get(position);
        }

        @Override
        public int getCount() {
            return listFragments.size();
        }
    }
}
