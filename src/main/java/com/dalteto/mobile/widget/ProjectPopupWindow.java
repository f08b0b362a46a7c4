/*
 * Drop-down list of projects, paged 20 at a time with load-more; a tap dismisses it and reports the
 * project to OnSelectProjectListener, which also hears every dismissal. refreshData fills the list
 * once init has set the content view.
 */
package com.dalteto.mobile.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalteto.mobile.ydzj.shop.R;
import com.dalteto.mobile.adapter.ProjectAdapter;
import com.dalteto.mobile.base.BasePopupWindow;
import com.dalteto.mobile.listener.OnSelectProjectListener;
import com.dalteto.mobile.entity.PopProject;
import com.dalteto.mobile.widget.xrecyclerview.BaseRecyclerAdapter;
import com.dalteto.mobile.widget.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through a caller-supplied list of projects in memory. refreshData binds the XRecyclerView
 * and shows the first slice, and each load-more callback appends the next slice from loadPage and
 * notifies the adapter. The paging state lives in page and noMoreData; loadPage sets noMoreData
 * once an index runs past the list end, so onLoadMore can mark the list finished. The adapter is
 * given the projects list itself, so appending to that list is how new rows appear. The dismiss
 * callback calls the listener with no null check, so setOnSelectProjectListener must run before
 * the window can be dismissed.
 */
public class ProjectPopupWindow extends BasePopupWindow implements XRecyclerView.LoadingListener  {
    Context context;
    XRecyclerView recyclerView;
    OnSelectProjectListener listener;
    ProjectAdapter adapter;
    List<PopProject> allProjects;
    /**
     * List the adapter shows; it grows by one slice per load-more and is cleared in refreshData.
     */
    List<PopProject> projects = new ArrayList<>();
    String keyword;

    /**
     * Zero-based index of the last slice appended; only onLoadMore advances it.
     */
    int page = 0;
    int pageSize = 20;
    /**
     * Set by loadPage when a slice reaches the end of allProjects; nothing here clears it.
     */
    private boolean noMoreData = false;

    public ProjectPopupWindow(final Context context, List<PopProject> allProjects, String kw) {
        super (context);
        this.context = context;
        this.allProjects = allProjects;
        this.keyword = kw;
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        setFocusable(true);
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // This runs for every dismissal, including the one selectItem triggers, so the
                // listener hears dismiss before selectProject.
                listener.dismiss();
            }
        });

    }

    public void refreshData() {
        // contentView must already be set, because findViewById is called on it directly.
        recyclerView = contentView.findViewById(R.id.rv_expand_list);
        TextView tvPopup = contentView.findViewById(R.id.tv_popup);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setPullRefreshEnabled(false);
        // Load-more is offered only for more than one page, so 20 projects show at once with no
        // footer and 21 enable it.
        if(allProjects.size() > 20) {
            recyclerView.setLoadingMoreEnabled(true);
        } else {
            recyclerView.setLoadingMoreEnabled(false);
        }
        recyclerView.setLoadingListener(this);

        // Clearing first keeps a repeat call from stacking a second copy of the first page.
        projects.clear();
        projects.addAll(loadPage(0));

        adapter = new ProjectAdapter(context, projects, keyword);
        recyclerView.setAdapter(adapter);

        tvPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<PopProject>() {
            @Override
            public void onItemClick(View view, int position, PopProject data) {
                selectItem (view, position, data);
            }
            public void selectItem(View view, int position, PopProject data) {
                // With no listener the tap is ignored and the window stays open.
                if(listener != null) {
                    dismiss();
                    listener.selectProject(data, position);
                }
            }
        });
    }
    public void setOnSelectProjectListener(OnSelectProjectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // The page index advances before the slice is taken, so the first load-more reads indexes
        // 20 to 39.
        page +=1;
        projects.addAll(loadPage(page));
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
        // noMoreData may have been set by this load or an earlier one, including the first page.
        if(noMoreData){
            recyclerView.setNoMore(true);
        }
        recyclerView.loadMoreComplete();
    }
    /**
     * Copies at most pageSize entries starting at page * pageSize and stops early at the list end;
     * with 45 projects, page 2 yields indexes 40 to 44 and sets noMoreData.
     */
    private List<PopProject> loadPage(int page){
        List<PopProject> tempList = new ArrayList<>();
        for (int i = 0; i < pageSize; i++){
            if(page * pageSize + i >= allProjects.size()){
                noMoreData = true;
                break;
            }else {
                tempList.add(allProjects.get((page) * 20 +i));
            }
        }
        return tempList;
    }
}
