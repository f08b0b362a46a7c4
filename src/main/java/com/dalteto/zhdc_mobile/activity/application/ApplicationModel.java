/*
 * Loads menu entries grouped by their group name, and loads company and project lists, then passes
 * each result to the one listener given at construction. getMenusInfo reads the menu table for the
 * chosen online or offline mode and calls onRefreshMenu before it returns. getCompanyProjectInfo
 * hands a callback to BaseRequestDataThreadPool and forwards its result to getProjectData only
 * when at least one company came back.
 */
package com.dalteto.zhdc_mobile.activity.application;

import com.dalteto.zhdc_mobile.database.AppMenuInfoTableOperation;
import com.dalteto.zhdc_mobile.entity.AppMenuInfo;
import com.dalteto.zhdc_mobile.entity.Company;
import com.dalteto.zhdc_mobile.entity.PopProject;
import com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool;

import java.util.ArrayList;
import java.util.List;

public class ApplicationModel {
    private onApplicationViewListener listener;

    public ApplicationModel(onApplicationViewListener listener){
        this.listener = listener;
    }

    public interface onApplicationViewListener {
        void onRefreshMenu(List<List<AppMenuInfo>> list,boolean isOnline);
        void getProjectData(List<Company> listCompany,List<PopProject> listProject10);
    }


    /**
     * 获取应用菜单，按分组整理
     */
    public void getMenusInfo(boolean isOnline){
        List<List<AppMenuInfo>> resultList = new ArrayList<>();
        List<AppMenuInfo> appMenuInfos = AppMenuInfoTableOperation.getInstance().getMenusByOfflineFlag(isOnline);
        for(AppMenuInfo info : appMenuInfos){
            // One group list is fetched for each row the first query returns, keyed by that row's
            // group name, so the outer list has exactly as many entries as appMenuInfos.
            resultList.add(AppMenuInfoTableOperation.getInstance().getMenusForGroupName(info.appGroupName, isOnline));
        }

        if(resultList != null)
            listener.onRefreshMenu(resultList,isOnline);
    }

    /**
     * 獲取公司、工程信息
     */
    public void getCompanyProjectInfo(){
        BaseRequestDataThreadPool.getInstance().getCompanyProjectFormSQL(
                new BaseRequestDataThreadPool.OnCompanyInfoFormSQL() {
            @Override
            public void onResult(List<Company> listCompany, List<PopProject> listProject10) {
                // An empty or null company list is dropped here, so the listener keeps whatever
                // lists it received last.
                if(listCompany != null && listCompany.size() > 0){
                    listener.getProjectData(listCompany,listProject10);
                }
            }
        });
    }


}
