package com.dalteto.zhdc_mobile.widget.photoAlbum.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.dalteto.mobile.ydzj.shop.R;
import com.dalteto.zhdc_mobile.base.BaseFragment;
import com.dalteto.zhdc_mobile.widget.ZoomImageView;
import com.dalteto.zhdc_mobile.widget.photoAlbum.ImageLoader.ImageLoader;

public class GalleryFragment extends BaseFragment{
    ZoomImageView zoomImage;
    String path;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    protected void initView(View v) {
        zoomImage = (ZoomImageView) v.findViewById(R.id.iv_zoom_gallery);
    }

    @Override
    protected void initData() {
        ImageLoader.getInstance().display(path,zoomImage);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = getArguments().getString("ONE_PATH");
    }

    public static GalleryFragment newInstance(String path){
        GalleryFragment fragment = new GalleryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ONE_PATH",path);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int setLayout() {
        return R.layout.album_item_gallery;
    }
}
