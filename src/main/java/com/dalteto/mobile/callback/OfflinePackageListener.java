/*
 * Receives the offline package groups and their packages read from the database.
 */
package com.dalteto.mobile.callback;

import android.util.SparseArray;

import com.dalteto.mobile.entity.OfflinePackageGroupInfo;
import com.dalteto.mobile.entity.OfflinePackageInfo;

import java.util.List;

// 离线包回调
public interface OfflinePackageListener {
   void onResult(boolean isSuccess, List<OfflinePackageGroupInfo> groupList, SparseArray<List<OfflinePackageInfo>> childList);
}
