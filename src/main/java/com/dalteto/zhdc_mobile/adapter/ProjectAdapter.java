/*
 * Lists PopProject entries as "company (project)" rows and marks one row as selected with a check
 * icon, chosen by the project id given at construction.
 */
package com.dalteto.zhdc_mobile.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.dalteto.mobile.ydzj.shop.R;
import com.dalteto.zhdc_mobile.entity.PopProject;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerAdapter;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerViewHolder;

import java.util.List;

public class ProjectAdapter extends BaseRecyclerAdapter<PopProject> {

   /**
    * Id of the currently selected project; null or empty means no row has been chosen yet.
    */
   String projectId;
    public ProjectAdapter(Context c, List<PopProject> data, String projectId) {
        super(c, data);
        this.projectId=projectId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_project_select;
    }

    @Override
    protected void convert(BaseRecyclerViewHolder holder, PopProject item, int position) {
        holder.setText(R.id.tv_projectName, item.getCompanyName()+"("+item.getProjectName()+")");
        // With no selected id only the first row is marked, so projects A, B, C show the icon on
        // A; otherwise each row whose id equals projectId is marked. Visibility is set in both
        // branches so a reused row never keeps a stale icon.
        if (TextUtils.isEmpty(projectId)){
            if (position==0){
                holder.setVisible(R.id.iv_project_select, true);
            }else {
                holder.setVisible(R.id.iv_project_select, false);
            }
        }else {
            if (item.getProjectID().equals(projectId)){
                holder.setVisible(R.id.iv_project_select, true);
            }else {
                holder.setVisible(R.id.iv_project_select, false);
            }
        }


    }

}
