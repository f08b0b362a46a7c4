package com.dalteto.zhdc_mobile.callback;

import android.util.SparseArray;

import com.dalteto.zhdc_mobile.entity.OfflinePackageGroupInfo;
import com.dalteto.zhdc_mobile.entity.OfflinePackageInfo;

import java.util.List;

// 离线包回调
public interface OfflinePackageCallback {
   void onResult(boolean isSuccess, List<OfflinePackageGroupInfo> groupList, SparseArray<List<OfflinePackageInfo>> childList);
}
