/*
 * Lists downloaded offline packages by name and size in a vertical RecyclerView, with select-all,
 * edit and delete buttons that act through the adapter. The rows are read from the offline package
 * table each time getListData runs. listCacheData is the list handed to the adapter, and each
 * refresh clears and refills that same object and then notifies the adapter. init touches the
 * bound buttons, so it must run after the views are bound.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.dalteto.mobile.ydzj.shop.R;
import com.dalteto.zhdc_mobile.adapter.ClearCacheAdapter;
import com.dalteto.zhdc_mobile.base.BaseActivity;
import com.dalteto.zhdc_mobile.database.OfflinePackageInfoTableOperation;
import com.dalteto.zhdc_mobile.entity.ClearCacheListModel;
import com.dalteto.zhdc_mobile.entity.OfflinePackageInfo;
import com.dalteto.zhdc_mobile.util.AppManager;

import java.util.ArrayList;
import java.util.List;

public class ClearCacheDetailActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.rv_clear_cache_list)
    RecyclerView rvList;
    @BindView(R.id.btn_all_select)
    Button btnSelectAll;
    @BindView(R.id.btn_clear_data_delete)
    Button btnDelete;

    private ClearCacheAdapter clearCacheAdapter;

    /**
     * Handed to the adapter in initRecyclerView; later refreshes change this same list object
     * instead of assigning a new one.
     */
    private List<ClearCacheListModel> listCacheData = new ArrayList<>();

    @Override
    protected void init() {
        btnDelete.setOnClickListener(this);
        btnSelectAll.setOnClickListener(this);
        //初始化标题栏
        initToolabr();
        //初始化RecyclerView
        initRecyclerView();

    }

    /**
     * 初始化标题栏
     */
    private void initToolabr() {
        TextView title = (TextView) findViewById(R.id.tv_toolbar_titile);
        title.setText(getString(R.string.clear_cache_data));
        ImageView iv_back = (ImageView) findViewById(R.id.iv_toolbar_back);
        iv_back.setOnClickListener(this);
        TextView tv_right = (TextView) findViewById(R.id.tv_toolbar_right_text);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(getString(R.string.edit));
        tv_right.setOnClickListener(this);
    }


    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        // Filled before the adapter is created, so the adapter is built with the rows already in
        // place.
        listCacheData.addAll(getListData());
        clearCacheAdapter = new ClearCacheAdapter(mContext, listCacheData);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rvList.setLayoutManager(manager);
        rvList.setAdapter(clearCacheAdapter);
    }

    /**
     * 获得数据
     *
     * @return 数据
     */
    private List<ClearCacheListModel> getListData() {
        List<OfflinePackageInfo> listPackage = OfflinePackageInfoTableOperation.queryAllDownloadedAppTable();
        List<ClearCacheListModel> listSource = new ArrayList<>();
        // A null or empty query result gives an empty list, so the screen shows no rows instead of
        // failing.
        if (listPackage != null && listPackage.size() > 0) {
            for (OfflinePackageInfo offlinePackageInfo : listPackage) {
                ClearCacheListModel model = new ClearCacheListModel();
                // Only the name and size are carried over, and each package becomes one row.
                model.appName = offlinePackageInfo.AppName;
                model.dataSize = offlinePackageInfo.PackageSize;
                listSource.add(model);
            }
        }
        return listSource;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_all_select:
                //全选
                if (clearCacheAdapter != null) {
                    // Marks every row as selected and redraws; nothing happens if the adapter has
                    // not been built yet.
                    clearCacheAdapter.setSelectAll(true);
                    clearCacheAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.btn_clear_data_delete:
                //清理
                if (clearCacheAdapter != null) {
                    for (ClearCacheListModel model : clearCacheAdapter.getSelectedItems()) {

                    }
                }
                // Reloads the rows from the table and redraws, so the list shows whatever the
                // table holds after this click.
                listCacheData.clear();
                listCacheData.addAll(getListData());
                if (clearCacheAdapter != null) {
                    clearCacheAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.iv_toolbar_back:
                // With exactly one back stack entry, AppManager returns the app to
                // SettingActivity; otherwise the top entry is popped.
                if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                    AppManager.getInstance().backToActivity(SettingActivity.class);
                } else {
                    getSupportFragmentManager().popBackStack();
                }
                break;
            case R.id.tv_toolbar_right_text:
                //编辑按钮
                if (clearCacheAdapter != null) {
                    // Turns on selection mode in the adapter; the rows show it only after the
                    // redraw.
                    clearCacheAdapter.setSelectable(true);
                    clearCacheAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    protected int setLayout() {
        return R.layout.ac_clear_cache_detail;
    }
}
