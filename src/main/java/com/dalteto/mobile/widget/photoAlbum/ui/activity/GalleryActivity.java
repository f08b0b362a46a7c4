/*
 * Shows the photos passed in the "Photos" extra in a swipeable pager, lets the user toggle each
 * photo's selection and edit its remark, and returns the photos still selected. init reads the
 * extras, marks every index as selected in selectedMap, wires the views and then attaches the
 * adapter. The page listener keeps currentIndex, the position counter, the select icon and the
 * remark box in step with the visible page. selectedMap and currentIndex are the shared state
 * every handler reads. Back and Finish both end through finishWithResult and differ only in result
 * code 1 or 2.
 */
package com.dalteto.mobile.widget.photoAlbum.ui.activity;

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

import com.dalteto.mobile.base.BaseActivity;
import com.dalteto.mobile.base.BaseApplication;
import com.dalteto.mobile.util.InputUtil;
import com.dalteto.mobile.widget.photoAlbum.model.Photo;
import com.dalteto.mobile.widget.photoAlbum.ui.adapter.GalleryAdapter;
import com.dalteto.mobile.ydzj.shop.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片浏览
 */
public class GalleryActivity extends BaseActivity {

    ImageButton ib_select;
    ViewPager viewPager;
    TextView tv_picSize;
    /**
     * 当前的位置
     */
    TextView tv_selectlook_position;
    RelativeLayout rl_bottom;

    /**
     * Holds the remark of the current photo; its text is written back into the photo only by
     * finishRemark.
     */
    EditText et_remark;
    TextView ib_remarkok;

    /**
     * 图片列表
     */
    private List<Photo> photos;
    /**
     * 被选中图片列表
     */
    private Map<Integer, Boolean> selectedMap;

    /**
     * 当前选中的图片数量
     */
    private int selectedCount;

    /**
     * 当前的位置
     */
    private int currentIndex = 0;

    private GalleryAdapter adapter;

    /**
     * When false, the bottom bar is hidden; defaults to true when the "Selected" extra is absent.
     */
    private boolean showSelected;

    @Override
    protected int setLayout() {
        return R.layout.album_activity_gallery;
    }

    @Override
    protected void init() {
        initViews();
        // setupListeners reads photos.get(0), so this list must hold at least one element.
        photos = (List<Photo>) getIntent().getSerializableExtra("Photos");
        showSelected = getIntent().getBooleanExtra("Selected", true);
        // LinkedHashMap keeps insertion order, so finishWithResult walks the indices 0..n-1 and
        // returns photos in their original order.
        selectedMap = new LinkedHashMap<>();
        // Every photo starts selected: three photos give selectedCount 3 and the map {0:true,
        // 1:true, 2:true}.
        selectedCount = photos.size();
        for (int i = 0; i < photos.size(); i++) {
            selectedMap.put(i, true);
        }
        //如果图片跳转的浏览页而不是选择的，就隐藏底部tab
        setupListeners();
        adapter = new GalleryAdapter(getSupportFragmentManager(), photos);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // The first page's counter and remark are set in setupListeners; this handler updates
            // the icon, counter and remark on each later page change.
            @Override
            public void onPageSelected(int position) {
                //切换到当前的选中状态
                if (selectedMap.get(position)) {
                    ib_select.setImageResource(R.mipmap.album_icon_pic_select);
                } else {
                    ib_select.setImageResource(R.mipmap.album_icon_pic_unselect);
                }
                // position is zero-based and the counter adds one, so position 2 of 5 photos shows
                // "3/5".
                currentIndex = position;
                tv_selectlook_position.setText((currentIndex + 1) + "/" + photos.size());

                // Any edited but unconfirmed text is replaced here, because only finishRemark
                // stores it on the photo.
                setRemark(photos.get(currentIndex).remark);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initViews() {
        tv_selectlook_position = (TextView) findViewById(R.id.tv_selectlook_position);
        tv_picSize = (TextView) findViewById(R.id.tv_finish_size);
        ib_select = (ImageButton) findViewById(R.id.ib_gallery_select);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        et_remark = (EditText) findViewById(R.id.et_remark);

        ib_remarkok = (TextView) findViewById(R.id.ib_gallery_remarkok);
    }

    private void setupListeners() {
        if (!showSelected) {
            rl_bottom.setVisibility(View.GONE);
        }

        setRemark(photos.get(currentIndex).remark);

        et_remark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The confirm button is shown only while the box holds text.
                if (et_remark.getText().length() > 0) {
                    ib_remarkok.setVisibility(View.VISIBLE);
                } else {
                    ib_remarkok.setVisibility(View.GONE);
                }
            }
        });

        et_remark.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false lets the EditText still handle the touch itself after taking
                // focus.
                et_remark.requestFocus();
                return false;
            }
        });


        tv_selectlook_position.setText("1/" + photos.size());


        tv_picSize.setText("完成");

        ib_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选中/取消图片
                if (selectedMap.get(currentIndex)) {
                    deselectCurrent();
                } else {
                    selectCurrent();
                }
            }
        });
    }

    /**
     * 设置备注
     */
    private void setRemark(String text) {
        et_remark.setText(text);
        // setText fires afterTextChanged, which would show the button for any non-empty remark, so
        // hiding it afterwards keeps it hidden until the user edits.
        ib_remarkok.setVisibility(View.GONE);
    }

    /**
     * Stores the trimmed text as the current photo's remark; the photo object is changed in place,
     * so set puts back the same object.
     */
    public void finishRemark(View view) {
        et_remark.clearFocus();//失去焦点
        ib_remarkok.setVisibility(View.GONE);
        Photo photo = photos.get(currentIndex);
        photo.remark = et_remark.getText().toString().trim();
        photos.set(currentIndex, photo);


        InputUtil.hideKeyboard(BaseApplication.getInstance().getContext(), et_remark);
    }

    private void selectCurrent() {
        // Flips the flag instead of setting it; the click handler calls this only when the flag is
        // false, so it becomes true.
        selectedMap.put(currentIndex, !selectedMap.get(currentIndex));
        // The clamps here and in deselectCurrent keep selectedCount within 0..photos.size().
        if (selectedCount < photos.size()) {
            selectedCount++;
        }
        ib_select.setImageResource(R.mipmap.album_icon_pic_select);
        tv_picSize.setText("完成");
    }

    private void deselectCurrent() {
        selectedMap.put(currentIndex, !selectedMap.get(currentIndex));
        if (selectedCount > 0) {
            selectedCount--;
        }
        ib_select.setImageResource(R.mipmap.album_icon_pic_unselect);
        tv_picSize.setText("完成");
    }

    public void Back(View view) {
        finishWithResult(1);
    }

    public void Finish(View view) {
        finishWithResult(2);
    }

    /**
     * Collects photos whose flag is still true: with {0:true, 1:false, 2:true} the result holds
     * photos 0 and 2, sent under "UPDATE_IMAGES".
     */
    private void finishWithResult(int resultCode) {
        Intent data = new Intent();
        // This local list shadows the field; this.photos below is the full list received in init.
        List<Photo> photos = new ArrayList<>();
        for (int key : selectedMap.keySet()) {
            if (selectedMap.get(key)) {
                photos.add(this.photos.get(key));
            }
        }
        data.putExtra("UPDATE_IMAGES", (Serializable) photos);
        setResult(resultCode, data);
        finish();
    }
}
