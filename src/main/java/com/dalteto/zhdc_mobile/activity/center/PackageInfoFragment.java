/*
 * Lists the downloaded packages recorded by AppMenuInfoTableOperation in a vertical RecyclerView.
 * initData runs the query and attaches a LinearLayoutManager and a PackageInfoAdapter only when
 * the list is non-null and non-empty. Otherwise the recycler gets neither, and nothing is shown.
 * initView adds nothing.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.dalteto.mobile.ydzj.shop.R;
import com.dalteto.zhdc_mobile.database.AppMenuInfoTableOperation;
import com.dalteto.zhdc_mobile.adapter.PackageInfoAdapter;
import com.dalteto.zhdc_mobile.base.BaseFragment;
import com.dalteto.zhdc_mobile.entity.AppMenuInfo;

import java.util.List;

public class PackageInfoFragment extends BaseFragment {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    public static PackageInfoFragment getInstance() {
        return new PackageInfoFragment();
    }

    @Override
    protected void initData() {
        List<AppMenuInfo> list = AppMenuInfoTableOperation.getInstance().getDownloadedPackage();
        if (list != null && list.size() > 0) {
            PackageInfoAdapter adapter = new PackageInfoAdapter(mContext, list);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            // VERTICAL is already LinearLayoutManager's default, so this line only states the
            // orientation explicitly.
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    protected void initView(View view) {

    }

    @Override
    protected int setLayout() {
        return R.layout.fg_package_info;
    }
}
