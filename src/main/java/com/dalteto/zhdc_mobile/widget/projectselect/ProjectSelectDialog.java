package com.dalteto.zhdc_mobile.widget.projectselect;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalteto.mobile.ydzj.shop.R;
import com.dalteto.zhdc_mobile.adapter.ProjectAdapter;
import com.dalteto.zhdc_mobile.entity.PopProject;
import com.dalteto.zhdc_mobile.util.DensityUtils;
import com.dalteto.zhdc_mobile.util.KeyboardUtils;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerAdapter;

import java.util.List;

public class ProjectSelectDialog extends Dialog implements View.OnClickListener {
    ImageView closeButton;
    EditText searchEdit;
    RecyclerView recyclerView;
    TextView titleView, searchButton;
    ProjectSelectCallback listener;

    ProjectAdapter adapter;

    String keyword = "";

    public interface ProjectSelectCallback {
        void searchProject (String kw);
        void selectProjectInfo (PopProject project);
    }

    public ProjectSelectDialog(@NonNull Context context) {
        this(context, R.style.BottomDialogStyle);
    }

    public ProjectSelectDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }


    public void initView (Context context) {
        setContentView(R.layout.dialog_select_project);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = DensityUtils.dipToPx(context, 400.0F);
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);


        closeButton = findViewById(R.id.img_dialog_close);
        searchEdit = findViewById(R.id.edt_dialog_search);
        titleView = findViewById(R.id.tv_dialog_title);
        recyclerView = findViewById(R.id.rv_dialog_data);
        searchButton = findViewById(R.id.tv_dialog_search);

        closeButton.setOnClickListener(this::onClick);
        searchButton.setOnClickListener(this::onClick);

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
    }

    public void showProjects (List<PopProject> projectList, String kw, String searchText) {
        searchEdit.setText(searchText);
        adapter = new ProjectAdapter(getContext(), projectList, kw);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<PopProject>() {
            @Override
            public void onItemClick(View view, int position, PopProject data) {
                selectItem (view, position, data);
            }
            public void selectItem(View view, int position, PopProject data) {
                if(listener != null) {
                    listener.selectProjectInfo(data);
                }
            }
        });
        recyclerView.setAdapter(adapter);

    }

    public void setOnSelectListener (ProjectSelectCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.img_dialog_close:
                this.dismiss();
                break;
            case R.id.tv_dialog_search:
                keyword = searchEdit.getText().toString();
                KeyboardUtils.hideKeyboard(getContext(), getCurrentFocus());
                if(listener != null) {
                    listener.searchProject(keyword);
                }
                break;
            default:
                break;
        }
    }


    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
            KeyboardUtils.hideKeyboard(getContext(), getCurrentFocus());
            keyword = searchEdit.getText().toString();
            if(listener != null) {
                listener.searchProject(keyword);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
