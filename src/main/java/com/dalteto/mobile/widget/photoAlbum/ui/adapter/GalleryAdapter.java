/*
 * Pager adapter of the photo preview: one GalleryFragment per photo path.
 */
package com.dalteto.mobile.widget.photoAlbum.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.dalteto.mobile.widget.photoAlbum.model.Photo;
import com.dalteto.mobile.widget.photoAlbum.ui.fragment.GalleryFragment;

import java.util.List;

/**
 * Pages are made on demand through getItem; since the base is FragmentStatePagerAdapter, pages
 * scrolled far off are destroyed and only their saved state is kept.
 */
public class GalleryAdapter extends FragmentStatePagerAdapter {
    /**
     * Held by reference, not copied, and read again on every getCount and getItem call.
     */
    public List<Photo> photos;

    public GalleryAdapter(FragmentManager fm, List<Photo> photos) {
        super(fm);
        this.photos = photos;
    }

    @Override
    public int getCount() {
        // A null list yields zero pages, so getItem is never asked for a position.
        return photos==null?0:photos.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Only the path string is handed to the page; position is always below getCount.
        return GalleryFragment.newInstance(photos.get(position).path);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Passes straight to the base; after a state restore it may return an existing fragment
        // without calling getItem.
        return super.instantiateItem(container, position);
    }
}
