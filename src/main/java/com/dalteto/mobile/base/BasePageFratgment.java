/*
 * Drives a paged list screen. It wires an XRecyclerView to an adapter from the subclass, and on
 * pull-to-refresh or load-more it builds a request from getObservable using the current pageNo,
 * pageSize and keyWord. Responses are turned into a list by HttpResponseParseList and passed to
 * getNextAction, which replaces the adapter data on page 1 and appends it on later pages;
 * getErrorAction steps pageNo back on failure. pageNo is shared mutable state: the listeners
 * change it before a request, and the callbacks read and correct it afterward. initView has to
 * have run before initData, because initData and the callbacks use the views it looks up.
 */
package com.dalteto.mobile.base;

import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.gson.JsonSyntaxException;
import com.dalteto.mobile.util.LogUtils;
import com.dalteto.mobile.entity.HttpResponse;
import com.dalteto.mobile.widget.xrecyclerview.BaseRecyclerAdapter;
import com.dalteto.mobile.widget.xrecyclerview.XRecyclerView;
import com.dalteto.mobile.ydzj.shop.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 下拉刷新加载的基类
 */
public abstract class BasePageFratgment<T> extends BaseFragment implements BaseRecyclerAdapter.OnItemClickListener<T>,XRecyclerView.LoadingListener
{
    protected XRecyclerView recycleView;
    FrameLayout includeHead;
    RelativeLayout view_no_data;
    protected int pageSize = 10;
    /**
     * 1-based page index: onRefresh resets it to 1 and onLoadMore raises it before requesting; the
     * next and error callbacks lower it again when a later page comes back empty or fails.
     */
    protected int pageNo = 1;
    /**
     * Sent as the search term with every request; it starts empty and is public, so it can be set
     * before a refresh.
     */
    public String keyWord = "";
    protected boolean no_more;
    protected BaseRecyclerAdapter<T> mAdapter;
    protected boolean useSearchBar = true;//是否使用搜索条

    @Override
    protected int setLayout() {
        return R.layout.fg_page;
    }

    @Override
    protected void initView(View view)
    {
        recycleView = (XRecyclerView) view.findViewById(R.id.xRecyclerView);
        view_no_data = (RelativeLayout) view.findViewById(R.id.rl_tip);
        includeHead = (FrameLayout) view.findViewById(R.id.include_head);
    }

    @Override
    protected void initData()
    {
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleView.setLayoutManager(manager);
        recycleView.setArrowImageView(R.mipmap.icon_arrow);
        recycleView.setLoadingListener(this);
        // getAdapter is called only once, here; the next action edits mAdapter.getDataList() in
        // place, so the adapter must expose a mutable list.
        mAdapter = getAdapter();
        mAdapter.setOnItemClickListener(this);
        recycleView.setAdapter(mAdapter);
        // This only sets the refreshing state; requests are sent only from the onRefresh and
        // onLoadMore callbacks registered above.
        refresh();
    }

    public void refresh() {
        recycleView.setRefreshing(true);
    }

    protected abstract List<T> HttpResponseParseList(String data) throws JSONException;

    protected abstract BaseRecyclerAdapter<T> getAdapter();

    /**
     * Returned raw, but each emitted item must be an HttpResponse, because the map step casts it
     * to that type.
     */
    protected abstract Observable getObservable(int pageNo, int pageSize, String keyWord);

    @Override
    public void onRefresh()
    {
        // Resetting to 1 makes the next action treat the reply as a fresh first page that clears
        // the current items.
        pageNo = 1;
        view_no_data.setVisibility(View.GONE);
        addSubscrebe(getReqestSubscription(pageNo,pageSize,keyWord));
    }

    protected Subscription getReqestSubscription(int pageNo, int pageSize, String keyWord)
    {
        // map comes after observeOn, so parsing and the next, error and complete actions all run
        // on the Android main thread; only subscription to the source is moved to the io
        // scheduler.
        return getObservable(pageNo,pageSize,keyWord)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map(getMapFunc1())
                .subscribe(getNextAction(), getErrorAction(), getCompleteAction());
    }

    @Override
    public void onLoadMore()
    {
        // Raised before the request, so the callbacks see the page being fetched; for example,
        // going from 2 to 3, an empty or failed reply brings it back to 2.
        pageNo++;
        addSubscrebe(getReqestSubscription(pageNo,pageSize,keyWord));
    }

    @Override
    public void onItemClick (View view, int position, T model){

    }

    public void onItemLongClick(View view, int position, T model) {

    }

    protected Func1<HttpResponse, List<T>> getMapFunc1() {
        return new Func1<HttpResponse, List<T>>() {
            @Override
            public List<T> call(HttpResponse response) {
                try {
                    // TextUtils.isEmpty is true for null as well as an empty string, so a missing
                    // data field becomes an empty list, which the next action treats as no data.
                    if (TextUtils.isEmpty(response.getData())) {
                        return new ArrayList<>();
                    } else {
                        return HttpResponseParseList(response.getData());
                    }
                } catch (JSONException e) {
                    // Rethrown as an unchecked exception so it can leave call(); RxJava then sends
                    // it to the error action instead of the next action.
                    throw new JsonSyntaxException("data error");
                }
            }
        };
    }

    protected Func1<List<T>,Boolean> getFilterFunc1(){

        return new Func1<List<T>, Boolean>() {
            @Override
            public Boolean call(List<T> list) {
                return true;
            }
        };
    }

    public Action1<List<T>> getNextAction()
    {
        return new Action1<List<T>>()
        {
            @Override
            public void call(final List<T> data)
            {
                // The update runs 1000 ms later and reads pageNo at that moment, not when the data
                // arrived.
                recycleView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pageNo == 1) {
                            // An empty first page shows the no-data view and leaves the current
                            // items untouched.
                            if (data.size() <= 0) {
                                view_no_data.setVisibility(View.VISIBLE);
                                recycleView.refreshComplete();
                                return;
                            } else {
                                mAdapter.getDataList().clear();
                            }
                        } else {
                            if (data.size() <= 0) {
                                // An empty later page undoes the increment from onLoadMore (for
                                // example 4 back to 3) and marks the list as having no more pages.
                                pageNo--;
                                recycleView.setNoMore(true);
                                return;
                            }
                        }
                        mAdapter.getDataList().addAll(data);
                        mAdapter.notifyDataSetChanged();
                        if (pageNo == 1) {
                            recycleView.refreshComplete();
                        } else {
                            recycleView.loadMoreComplete();
                        }
                    }
                },1000);
            }
        };
    }

    public Action1<Throwable> getErrorAction()
    {
        return new Action1<Throwable>() {
            @Override
            public void call(Throwable e)
            {
                view_no_data.setVisibility(View.GONE);
                // A page above 1 means a load-more failed, so step back one page and let the next
                // load-more ask for the same page again; a failed first page only ends the
                // refresh.
                if (pageNo > 1) {
                    pageNo -= 1;
                    recycleView.loadMoreComplete();
                } else {
                    recycleView.refreshComplete();
                }
                LogUtils.log(e.toString());
            }
        };
    }

    public Action0 getCompleteAction()
    {
        return new Action0() {
            @Override
            public void call()
            {
            }

        };
    }
}
