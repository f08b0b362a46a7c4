/*
 * Two-tab screen for one app id, taken from the APP_ID extra. Tab 0 holds UploadingListFragment
 * and tab 1 holds UploadedListFragment, and both receive that id in their arguments. init must
 * read the id before the fragments are built, and must build them before the adapter and tabs are
 * set up. The toolbar's right text toggles select-all on the uploaded-list fragment; it is shown
 * only while tab 1 is selected, and selecting tab 1 also refreshes that list.
 */
package com.dalteto.mobile.activity.center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.dalteto.mobile.base.BaseActivity;
import com.dalteto.mobile.util.ActivityStack;
import com.dalteto.mobile.ydzj.shop.R;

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

    public static final String APP_ID = "appId";
    private String appId;
    /**
     * Starts false, so the first tap selects all; each tap flips the flag and swaps the label
     * between the two fixed texts.
     */
    private boolean isSelectAll = false;

    public static void launch(Activity activity, String appId) {
        Intent intent = new Intent(activity, TaskUploadListActivity.class);
        intent.putExtra(APP_ID, appId);
        activity.startActivity(intent);
    }

    @Override
    protected void init() {
        appId = getIntent().getStringExtra(APP_ID);
        initView();
        initFragmentsAndTitles();
        initAdapter();
    }

    private void initView() {
        ImageView ivToolbarBack = (ImageView) findViewById(R.id.iv_toolbar_back);
        TextView tvToolbarTitile = (TextView) findViewById(R.id.tv_toolbar_titile);
        tvToolbarTitile.setText(getString(R.string.upload_task_manager));

        ivToolbarBack.setOnClickListener(view -> ActivityStack.getInstance().finishActivity(TaskUploadListActivity.this));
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

    private void initFragmentsAndTitles() {

        uploadedListFragment = UploadedListFragment.getInstance();
        uploadingListFragment = UploadingListFragment.getInstance();
        // Both fragments receive the same Bundle object holding APP_ID.
        Bundle bundle = new Bundle();
        bundle.putString(APP_ID, appId);
        uploadingListFragment.setArguments(bundle);
        uploadedListFragment.setArguments(bundle);
        // Insertion order sets the page indexes, 0 for uploading and 1 for uploaded, which
        // onPageSelected and the tab labels rely on.
        listFragments.add(uploadingListFragment);
        listFragments.add(uploadedListFragment);
    }

    private void initAdapter() {

        // With only two pages, a limit of 2 keeps both fragments alive while the user switches
        // between them.
        viewPager.setOffscreenPageLimit(2);
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // onPageSelected fires on page changes but not for the page shown at start, so the
                // initial visibility of the right text comes from the layout.
                if (position == 0) {
                    tvToolbarRight.setVisibility(View.GONE);
                } else {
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
        // Tabs are created from the adapter's count, so getTabAt(0) and getTabAt(1) are non-null
        // only because two fragments were added first. The adapter does not override getPageTitle,
        // so the labels are set by hand after setup.
        tabLayout.setupWithViewPager(viewPager, true);
        tabLayout.getTabAt(0).setText("上传列表");
        tabLayout.getTabAt(1).setText("已上传");
    }

    @Override
    protected int setLayout() {
        return R.layout.ac_task_upload_list;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Serves the prebuilt fragments from listFragments rather than creating new ones in getItem.
     * instantiateItem records the instance actually shown, which after recreation may be one the
     * fragment manager restored, so the toolbar and page listener reference the ones shown.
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

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            listFragments.set(position, fragment);
            if (position == 0) {
                uploadingListFragment = (UploadingListFragment) fragment;
            } else {
                uploadedListFragment = (UploadedListFragment) fragment;
            }
            return fragment;
        }
    }
}
