/*
 * Lists the app menu packages. initData takes the list from AppMenuManager and, when it has
 * entries, attaches a vertical LinearLayoutManager and a PackageInfoAdapter to the bound
 * RecyclerView.
 */
package com.dalteto.mobile.activity.center;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.dalteto.mobile.dao.AppMenuManager;
import com.dalteto.mobile.adapter.PackageInfoAdapter;
import com.dalteto.mobile.base.BaseFragment;
import com.dalteto.mobile.entity.AppMenuInfo;
import com.dalteto.mobile.ydzj.shop.R;

import java.util.List;

public class PackageInfoFragment extends BaseFragment {
    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;

    public static PackageInfoFragment getInstance() {
        return new PackageInfoFragment();
    }

    @Override
    protected void initView(View view) {

    }

    @Override
    protected void initData() {
        // Relies on recyclerView being bound before initData runs, since initView does nothing
        // here.
        List<AppMenuInfo> menuInfoList = AppMenuManager.getInstance().getDownloadedPackage();

        // A null or empty list leaves the RecyclerView with no layout manager or adapter, so the
        // screen stays blank.
        if (menuInfoList != null && menuInfoList.size() > 0) {
            PackageInfoAdapter adapter = new PackageInfoAdapter(mContext, menuInfoList);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    protected int setLayout() {
        return R.layout.fg_package_info;
    }
}
