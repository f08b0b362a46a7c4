/*
 * Bottom dialog listing projects with a search box: setData shows a list and marks the selected id,
 * a row tap reports selectProjectInfo, and the search button or Enter reports searchProject.
 */
package com.dalteto.mobile.widget.dialog;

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
import com.dalteto.mobile.adapter.ProjectAdapter;
import com.dalteto.mobile.entity.PopProject;
import com.dalteto.mobile.util.DisplayUtils;
import com.dalteto.mobile.util.InputUtil;
import com.dalteto.mobile.widget.xrecyclerview.BaseRecyclerAdapter;

import java.util.List;

/**
 * Bottom sheet of projects with a search box. init must run once before setData, onClick or a key
 * press, because those use the views it looks up.
 */
public class SearchListDialog extends Dialog implements View.OnClickListener {
    ImageView closeButton;
    EditText searchEdit;
    RecyclerView recyclerView;
    TextView titleView, searchButton;
    ProjectSelectListener listener;

    ProjectAdapter adapter;

    /**
     * The last text passed to searchProject, from either the search button or the Enter/Search
     * key. It starts empty.
     */
    String keyword = "";

    public interface ProjectSelectListener {
        void searchProject (String kw);
        void selectProjectInfo (PopProject project);
    }

    public SearchListDialog(@NonNull Context context) {
        // Without a theme argument the dialog uses R.style.BottomDialogStyle.
        this(context, R.style.BottomDialogStyle);
    }

    public SearchListDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }


    /**
     * Sets the content, then sizes the window to full width and a fixed 400 dp height, anchored at
     * the bottom. It then finds the views, wires the two buttons and gives the list a vertical
     * layout manager.
     */
    public void init (Context context) {
        setContentView(R.layout.dialog_select_project);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = DisplayUtils.dp2px(context, 400.0F);
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);


        closeButton = findViewById(R.id.img_dialog_close);
        searchEdit = findViewById(R.id.edt_dialog_search);
        titleView = findViewById(R.id.tv_dialog_title);
        recyclerView = findViewById(R.id.rv_dialog_data);
        searchButton = findViewById(R.id.tv_dialog_search);

        // Both buttons go to onClick, which tells them apart by view id.
        closeButton.setOnClickListener(this::onClick);
        searchButton.setOnClickListener(this::onClick);

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
    }

    /**
     * searchText only fills the search box, while kw goes to ProjectAdapter with the list. Each
     * call builds a new adapter and click listener, replacing the previous ones.
     */
    public void setData (List<PopProject> projectList, String kw, String searchText) {
        searchEdit.setText(searchText);
        adapter = new ProjectAdapter(getContext(), projectList, kw);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<PopProject>() {
            @Override
            public void onItemClick(View view, int position, PopProject data) {
                // A row tap passes that row's project to selectProjectInfo. Without a listener the
                // tap does nothing.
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

    public void setOnSelectListener (ProjectSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {

        // The close icon dismisses without telling the listener. The search button reads the box,
        // hides the keyboard, then asks the listener to search.
        switch (view.getId()) {
            case R.id.img_dialog_close:
                this.dismiss();
                break;
            case R.id.tv_dialog_search:
                keyword = searchEdit.getText().toString();
                InputUtil.hideKeyboard(getContext(), getCurrentFocus());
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
        // Enter and the search key are consumed on both down and up, so neither goes on to super.
        // The search fires only on ACTION_UP, so one press gives one searchProject call.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                InputUtil.hideKeyboard(getContext(), getCurrentFocus());
                keyword = searchEdit.getText().toString();
                if(listener != null) {
                    listener.searchProject(keyword);
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
