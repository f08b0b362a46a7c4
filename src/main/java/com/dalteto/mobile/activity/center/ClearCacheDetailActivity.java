/*
 * Lists every offline package with its name and size. The user can switch the list into edit mode,
 * check every row, or press delete, which reloads the list. init wires the buttons, sets up the
 * toolbar, then fills listCacheData from OfflinePackageDao and hands it to ClearCacheAdapter. The
 * adapter and this activity share that list, so it is changed in place and each change is followed
 * by notifyDataSetChanged.
 */
package com.dalteto.mobile.activity.center;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.dalteto.mobile.dao.OfflinePackageDao;
import com.dalteto.mobile.adapter.ClearCacheAdapter;
import com.dalteto.mobile.base.BaseActivity;
import com.dalteto.mobile.util.ActivityStack;
import com.dalteto.mobile.entity.ClearCacheListModel;
import com.dalteto.mobile.entity.OfflinePackageInfo;
import com.dalteto.mobile.ydzj.shop.R;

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
     * Shared with the adapter. Replacing the reference instead of clearing and refilling it would
     * leave the adapter showing the old list.
     */
    private List<ClearCacheListModel> listCacheData = new ArrayList<>();

    @Override
    protected int  setLayout() {
        return R.layout.ac_clear_cache_detail;
    }

    @Override
    protected void init() {
        btnDelete.setOnClickListener(this);
        btnSelectAll.setOnClickListener(this);

        // Toolbar and list are set up after the click listeners; onClick therefore checks for a
        // null adapter before using it.
        initToolabr();
        initRecyclerView();
    }

    private void initToolabr() {
        TextView toolbarTitle = findViewById(R.id.tv_toolbar_titile);
        toolbarTitle.setText(getString(R.string.clear_cache_data));
        ImageView ivToolbarBack = findViewById(R.id.iv_toolbar_back);
        ivToolbarBack.setOnClickListener(this);
        TextView tvEdit = findViewById(R.id.tv_toolbar_right_text);
        tvEdit.setVisibility(View.VISIBLE);
        tvEdit.setText(getString(R.string.edit));

        tvEdit.setOnClickListener(this);
    }

    private void initRecyclerView() {
        // Called once from init, when the list is still empty, so the rows are not doubled.
        listCacheData.addAll(getListData());

        clearCacheAdapter = new ClearCacheAdapter(mContext, listCacheData);
        //创建并设置Adapter
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvList.setLayoutManager(layoutManager);
        rvList.setAdapter(clearCacheAdapter);
    }

    //获取离线包列表
    private List<ClearCacheListModel> getListData() {
        // A null or empty result from the DAO gives an empty list, never null, so callers can pass
        // it straight to addAll.
        List<OfflinePackageInfo> offlinePackageData = OfflinePackageDao.getAllPackages();
        List<ClearCacheListModel> listDatas = new ArrayList<ClearCacheListModel>();
        if (null != offlinePackageData && offlinePackageData.size() > 0) {
            ClearCacheListModel listModel = null;
            for (OfflinePackageInfo packageInfo : offlinePackageData) {
                listModel = new ClearCacheListModel();
                // Each package becomes one row holding only its AppName and PackageSize.
                listModel.appName = packageInfo.AppName;
                listModel.dataSize = packageInfo.PackageSize;
                listDatas.add(listModel);
            }
        }

        return listDatas;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_toolbar_right_text:
                if (clearCacheAdapter != null) {
                    // Edit mode is only switched on here; nothing in this class switches it off.
                    clearCacheAdapter.setEditable(true);
                    clearCacheAdapter.notifyDataSetChanged();
                }
                break;

            case R.id.iv_toolbar_back:
                // With at most one fragment on the back stack, returns to SettingActivity through
                // ActivityStack; otherwise it pops one fragment.
                if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                    ActivityStack.getInstance().finishTo(SettingActivity.class);
                } else {
                    getSupportFragmentManager().popBackStack();
                }
                break;

            case R.id.btn_all_select:
                if (clearCacheAdapter != null) {
                    // Every row is checked at once, then the whole list is redrawn.
                    clearCacheAdapter.setAllChecked(true);
                    clearCacheAdapter.notifyDataSetChanged();
                }
                break;

            case R.id.btn_clear_data_delete:
                if (clearCacheAdapter != null) {
                    List<ClearCacheListModel> listSelected = clearCacheAdapter.getSelectedModels();
                    for (ClearCacheListModel item : listSelected) {
                        //选中项暂未处理
                    }
                }

                // Reloads from the DAO into the same list, so the adapter shows the current
                // packages.
                listCacheData.clear();
                listCacheData.addAll(getListData());
                if (clearCacheAdapter != null) {
                    clearCacheAdapter.notifyDataSetChanged();
                }
                break;

            default:
                break;
        }
    }
}
