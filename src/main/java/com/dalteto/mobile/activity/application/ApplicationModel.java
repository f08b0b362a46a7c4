/*
 * Builds the menu data and fetches company and project data for the listener, which is the
 * fragment, and reports both back through onApplicationViewListener. getMenusInfo runs on the
 * caller's thread and calls the listener directly. getCompanyProjectInfo hands a callback to
 * BaseRequestDataThreadPool and forwards only non-empty company results.
 */
package com.dalteto.mobile.activity.application;

import com.dalteto.mobile.dao.AppMenuManager;
import com.dalteto.mobile.entity.AppMenuInfo;
import com.dalteto.mobile.entity.Company;
import com.dalteto.mobile.entity.PopProject;
import com.dalteto.mobile.service.BaseRequestDataThreadPool;

import java.util.ArrayList;
import java.util.List;

public class ApplicationModel {

    private onApplicationViewListener listener;

    public ApplicationModel(onApplicationViewListener listener) {
        this.listener = listener;
    }

    /**
     * 应用
     */
    public void getMenusInfo(boolean isOnLine) {
        // Holds one inner list per group, in the order getGroupInfos returns the groups, and the
        // online flag is passed to both lookups.
        List<List<AppMenuInfo>> datas = new ArrayList<>();
        List<AppMenuInfo> groupInfos = AppMenuManager.getInstance().getGroupInfos(isOnLine);
        for (AppMenuInfo info : groupInfos) {
            datas.add(AppMenuManager.getInstance().getMenusOfGroup(info.appGroupName, isOnLine));
        }
        if (datas != null)
            listener.onRefreshMenu(datas, isOnLine);
    }

    public void getCompanyProjectInfo() {
        BaseRequestDataThreadPool.getInstance().getCompanyProjectFormSQL(new BaseRequestDataThreadPool.OnCompanyInfoFormSQL() {
            @Override
            public void onResult(List<Company> listCompany, List<PopProject> listProject10) {
                // A null or empty company list is dropped, so the listener keeps the lists it
                // already had.
                if (listCompany != null && listCompany.size() > 0) {
                    listener.getProjectData(listCompany, listProject10);
                }
            }
        });
    }

    public interface onApplicationViewListener {

        //刷新菜单
        void onRefreshMenu(List<List<AppMenuInfo>> datas, boolean isOnLine);

        void getProjectData(List<Company> listCompany, List<PopProject> listProject10);
    }

}
