/*
 * Lists projects as rows labelled with company and project name, and marks one row as selected
 * according to the project id passed at construction.
 */
package com.dalteto.mobile.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.dalteto.mobile.entity.PopProject;
import com.dalteto.mobile.widget.xrecyclerview.BaseRecyclerAdapter;
import com.dalteto.mobile.widget.xrecyclerview.BaseRecyclerViewHolder;
import com.dalteto.mobile.ydzj.shop.R;

import java.util.List;

public class ProjectAdapter extends BaseRecyclerAdapter<PopProject> {

    String selectedProjectId;

    public ProjectAdapter(Context context, List<PopProject> data, String selectedProjectId) {
        super(context, data);
        this.selectedProjectId = selectedProjectId;
    }

    @Override
    protected void onBindItem(BaseRecyclerViewHolder holder, PopProject item, int position) {

        // e.g. company X and project Y render as X(Y).
        holder.setText(R.id.tv_projectName, item.getCompanyName() + "(" + item.getProjectName() + ")");
        // With no selected id the first row is marked; otherwise only rows whose project id equals
        // it are marked, so no row is marked when no id matches.
        if(TextUtils.isEmpty(selectedProjectId)) {
            if(position == 0){
                holder.setVisible(R.id.iv_project_select, true);
            }else{
                holder.setVisible(R.id.iv_project_select, false);
            }
        } else {
            if(item.getProjectID().equals(selectedProjectId)){
                holder.setVisible(R.id.iv_project_select, true);
            }else{
                holder.setVisible(R.id.iv_project_select, false);
            }
        }


    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_project_select;
    }
}
