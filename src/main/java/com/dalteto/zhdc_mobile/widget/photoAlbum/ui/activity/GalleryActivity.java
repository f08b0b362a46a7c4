/*
 * Shows a swipeable preview of the photos passed in the "Photos" extra, lets the user toggle each
 * one in or out of the selection and edit its remark, then hands the kept photos back. init reads
 * the extras, marks every index selected in selectionMap, wires the listeners and then the pager.
 * The page-change listener keeps currentIndex, the position label, the select icon and the remark
 * field in step with the visible page. The select button and finishRemark act on whatever
 * currentIndex holds, and both exit buttons go through returnResult, which differs only in result
 * code.
 */
package com.dalteto.zhdc_mobile.widget.photoAlbum.ui.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalteto.mobile.ydzj.shop.R;
import com.dalteto.zhdc_mobile.base.BaseActivity;
import com.dalteto.zhdc_mobile.base.BaseApplication;
import com.dalteto.zhdc_mobile.util.KeyboardUtils;
import com.dalteto.zhdc_mobile.widget.photoAlbum.model.Photo;
import com.dalteto.zhdc_mobile.widget.photoAlbum.ui.adapter.GalleryAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GalleryActivity extends BaseActivity {

    ViewPager           viewPager;
    ImageButton         selectButton;
    TextView            tvPosition, tvSize, remarkOkButton;
    RelativeLayout      bottomLayout;
    EditText            remarkEdit;

    private List<Photo> photos;
    private boolean     showSelectButton;
    /**
     * Index of the page now shown; set by onPageSelected and read by every per-photo action.
     */
    private int         currentIndex = 0;   //当前图片的位置
    /**
     * Starts at photos.size() and is kept between 0 and that size by selectPhoto and
     * deselectPhoto.
     */
    private int         selectedCount;      //已选择图片的个数
    /**
     * Keys are positions 0 to photos.size()-1; the LinkedHashMap keeps insertion order, so
     * returnResult emits selected photos in their original order.
     */
    private Map<Integer, Boolean> selectionMap; //图片选择状态表
    private GalleryAdapter adapter;

    @Override
    protected int setLayout() {
        return R.layout.album_activity_gallery;
    }

    @Override
    protected void init() {
        initViews();
        // setupListeners reads element 0 straight away, so the list is expected to hold at least
        // one photo.
        photos           = (List<Photo>) getIntent().getSerializableExtra("Photos");
        // Defaults to true when the extra is absent; false hides the bottom bar in setupListeners.
        showSelectButton = getIntent().getBooleanExtra("Selected", true);

        selectionMap = new LinkedHashMap<>();
        // Every photo starts selected: 3 photos give a count of 3 and a map of {0:true, 1:true,
        // 2:true}.
        selectedCount = photos.size();
        for (int i = 0; i < photos.size(); i++) {
            selectionMap.put(i, true);
        }

        // Runs before the adapter is set so the position text and remark for page 0 are shown
        // without waiting for a page change.
        setupListeners();

        adapter = new GalleryAdapter(getSupportFragmentManager(), photos);

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int i) {
                // Every index the pager can report has an entry, because the map covers each
                // photo.
                if (selectionMap.get(i)) {
                    selectButton.setImageResource(R.mipmap.album_icon_pic_select);
                } else {
                    selectButton.setImageResource(R.mipmap.album_icon_pic_unselect);
                }
                currentIndex = i;
                // The label is 1-based: index 2 of 5 photos shows "3/5".
                tvPosition.setText((currentIndex + 1) + "/" + photos.size());

                // Loads the new page's remark into the field; unconfirmed edits are dropped, since
                // a photo's remark changes only in finishRemark.
                showRemark(photos.get(currentIndex).remark);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    private void initViews() {
        tvPosition = (TextView) this.findViewById(R.id.tv_selectlook_position);
        tvSize = (TextView) this.findViewById(R.id.tv_finish_size);
        selectButton = (ImageButton) this.findViewById(R.id.ib_gallery_select);
        viewPager = (ViewPager) this.findViewById(R.id.viewpager);
        bottomLayout = (RelativeLayout) this.findViewById(R.id.rl_bottom);
        remarkEdit = (EditText) this.findViewById(R.id.et_remark);
        remarkOkButton = (TextView) this.findViewById(R.id.ib_gallery_remarkok);
    }

    /**
     * 数据加载完毕，设置监听器
     */
    private void setupListeners() {
        if (!showSelectButton) {
            bottomLayout.setVisibility(View.GONE);
        }

        showRemark(photos.get(currentIndex).remark);

        remarkEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The confirm button shows only while the field holds text.
                if (remarkEdit.getText().length() > 0) {
                    remarkOkButton.setVisibility(View.VISIBLE);
                } else {
                    remarkOkButton.setVisibility(View.GONE);
                }
            }
        });

        remarkEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning false lets the EditText still handle the touch itself, such as cursor
                // placement.
                remarkEdit.requestFocus();
                return false;
            }
        });

        tvPosition.setText("1/" + photos.size());
        tvSize.setText("完成");

        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the state of the page now shown.
                if (selectionMap.get(currentIndex)) {
                    deselectPhoto();
                } else {
                    selectPhoto();
                }
            }
        });
    }

    // 显示图片备注
    private void showRemark(String remark) {
        // setText fires the TextWatcher, which may show the confirm button; the next line hides it
        // again so a freshly loaded remark is not offered for confirmation.
        remarkEdit.setText(remark);
        remarkOkButton.setVisibility(View.GONE);
    }

    // 完成备注
    public void finishRemark(View v){
        // Takes a View so it can serve as a click handler; the remark is saved trimmed, so "  note
        // " is stored as "note".
        remarkEdit.clearFocus();
        remarkOkButton.setVisibility(View.GONE);
        Photo photo = photos.get(currentIndex);
        photo.remark = remarkEdit.getText().toString().trim();
        photos.set(currentIndex,photo);

        // Hides the keyboard using the application context.
        KeyboardUtils.hideKeyboard(BaseApplication.getInstance().getContext(), remarkEdit);
    }

    private void selectPhoto() {
        // Flips the stored state; the click handler calls this only when it is false, so the
        // result is true.
        selectionMap.put(currentIndex, !selectionMap.get(currentIndex));
        // The count never rises above the number of photos.
        if (selectedCount < photos.size()) {
            selectedCount++;
        }

        selectButton.setImageResource(R.mipmap.album_icon_pic_select);
        tvSize.setText("完成");
    }


    private void deselectPhoto() {
        selectionMap.put(currentIndex, !selectionMap.get(currentIndex));
        // The count never drops below zero.
        if (selectedCount > 0) {
            selectedCount--;
        }

        selectButton.setImageResource(R.mipmap.album_icon_pic_unselect);
        tvSize.setText("完成");
    }

    /**
     * Back sends RESULT_FIRST_USER and Finish sends 2; PhotosSelectActivity's onActivityResult
     * tells the two apart by that code.
     */
    public void Back(View view) {
        returnResult(RESULT_FIRST_USER);
    }

    public void Finish(View view) {
        returnResult(2);
    }

    private void returnResult(int resultCode) {
        Intent intent = new Intent();
        List<Photo> returnList = new ArrayList<>();

        // For the map {0:true, 1:false, 2:true}, the result holds photos 0 and 2.
        for (int index : selectionMap.keySet()) {
            if (selectionMap.get(index)) {
                returnList.add(photos.get(index));
            }
        }
        // The cast is needed because putExtra takes a Serializable here.
        intent.putExtra("UPDATE_IMAGES", (Serializable) returnList);
        setResult(resultCode, intent);
        finish();
    }
}
