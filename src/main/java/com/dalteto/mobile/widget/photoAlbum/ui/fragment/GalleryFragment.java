/*
 * One preview page: loads the photo at the "ONE_PATH" argument into a pinch-zoom image view.
 */
package com.dalteto.mobile.widget.photoAlbum.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.bumptech.glide.Glide;
import com.dalteto.mobile.ydzj.shop.R;
import com.dalteto.mobile.base.BaseFragment;
import com.dalteto.mobile.widget.ZoomImageView;

public class GalleryFragment extends BaseFragment{
    ZoomImageView zoomImage;
    /**
     * Filled from the arguments in onCreate and read later in initData.
     */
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
        // Relies on zoomImage having been found in initView first; Glide ties the load to this
        // fragment's lifecycle.
        Glide.with(this).load(path).into(zoomImage);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are set only by newInstance, so a fragment built with the bare constructor has
        // none and this line throws.
        path = getArguments().getString("ONE_PATH");
    }

    public static GalleryFragment newInstance(String path){
        GalleryFragment fragment = new GalleryFragment();
        Bundle bundle = new Bundle();
        // The path goes into arguments rather than a field so the system can rebuild the fragment
        // with it, and onCreate reads it back.
        bundle.putString("ONE_PATH",path);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int setLayout() {
        // This layout must hold the iv_zoom_gallery view that initView looks up.
        return R.layout.album_item_gallery;
    }
}
