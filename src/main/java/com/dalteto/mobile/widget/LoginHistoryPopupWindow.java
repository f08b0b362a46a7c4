/*
 * Drop-down list of past logins under the user-name box; a tap hands the chosen entry to the
 * listener given to bindSelectValue.
 */
package com.dalteto.mobile.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.dalteto.mobile.ydzj.shop.R;
import com.dalteto.mobile.adapter.LoginHistoryAdapter;
import com.dalteto.mobile.base.BasePopupWindow;
import com.dalteto.mobile.entity.LoginHistoryModel;
import com.dalteto.mobile.widget.xrecyclerview.BaseRecyclerAdapter;

import java.util.List;

/**
 * Description:    登录历史管理弹窗
 */
public class LoginHistoryPopupWindow extends BasePopupWindow implements BaseRecyclerAdapter.OnItemClickListener {
    Context context;
    RecyclerView recyclerView;
    OnSelectListener selectListener;
    List<LoginHistoryModel> history;
    public interface OnSelectListener {
        void onSelect(LoginHistoryModel selectedModel);
    }

    /**
     * The list is handed to the adapter as the same reference. The recycler view is set up here,
     * so only the select listener is left to bind afterwards.
     */
    public LoginHistoryPopupWindow(@NonNull Context context, @NonNull List<LoginHistoryModel> history) {
        super(context);
        this.context = context;
        this.history = history;
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_login_history, null, false);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.rv_login_history);
        // 设置宽高
        setFocusable(true);
        // Focusable lets it take key events. Outside-touchable lets touches outside its bounds
        // reach the popup.
        setOutsideTouchable(true);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setContentView(contentView);
        initRecyclerView();
    }

    /**
     * Must be called before any row is tapped, because notifySelect calls the listener with no
     * null check.
     */
    public void bindSelectValue(OnSelectListener listener) {
        selectListener = listener;
    }

    /**
     * Each call builds a fresh adapter over the same history list and sends its row taps to this
     * popup.
     */
    public void initRecyclerView() {
        LoginHistoryAdapter defaultAdapter = new LoginHistoryAdapter(context, history);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        defaultAdapter.setOnItemClickListener(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(defaultAdapter);
    }

    @Override
    public void onItemClick(View view, int pos, Object model) {
        // The adapter passes the row's model as Object and it is cast here, so the adapter's data
        // must be LoginHistoryModel entries.
        notifySelect(view,pos,(LoginHistoryModel)model);
    }
    public void notifySelect(View view, int pos, LoginHistoryModel model) {
        // The popup does not dismiss itself here. Closing after a choice is left to the listener.
        selectListener.onSelect(model);
    }
}
