/*
 * Grid adapter of the photo picker: shows each photo with a check button, keeps the selection (up
 * to maxCount) in a list shared by all instances, and reports count changes and photo taps.
 */
package com.dalteto.mobile.widget.photoAlbum.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dalteto.mobile.ydzj.shop.R;
import com.dalteto.mobile.widget.photoAlbum.model.Photo;
import com.dalteto.mobile.widget.photoAlbum.ui.widget.CheckImageButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds photo grid cells. The selection is a static list, so every instance and every caller of
 * getSelectedPhotos read and change the same list, and it outlives any one adapter.
 */
public class PhotosAdapter extends BaseAdapter{
    private Context context;
    private LayoutInflater inflater;
    /**
     * Entries are matched by path, not by object: a photo counts as selected when any entry has
     * its path.
     */
    private static List<Photo> selectedPhotos=new ArrayList<>();
    private OnSelectCountListener countListener;
    private List<Photo> photos;
    private int maxCount;
    private OnPhotoShowListener photoListener;

    /**
     * A non-empty selectedPhotos argument replaces the shared selection. A null or empty one
     * leaves in place whatever an earlier instance selected.
     */
    public PhotosAdapter(Context context, List<Photo> photos, List<Photo> selectedPhotos,int max) {
        this.context=context;
        this.inflater=LayoutInflater.from(context);
        maxCount=max;
        this.photos=photos;
        if(selectedPhotos!=null&&selectedPhotos.size()>0){
            // The copy is taken before clear, so passing in the shared list itself (for example,
            // what getSelectedPhotos returned) does not end up empty.
            List<Photo> current=new ArrayList<>(selectedPhotos);
            PhotosAdapter.selectedPhotos.clear();
            PhotosAdapter.selectedPhotos.addAll(current);
        }
    }

    /**
     * Returns the shared list itself, so a caller's changes show up in every grid.
     */
    public List<Photo> getSelectedPhotos(){
        return selectedPhotos;
    }

    public void setOnSelectCountChangedListener(OnSelectCountListener countListener) {
        this.countListener = countListener;
    }

    public void setOnPhotoShowListener(OnPhotoShowListener listener){
        this.photoListener = listener;
    }

    /**
     * Called after each accepted check or uncheck. It is not called when a check is refused at
     * maxCount.
     */
    private void notifySelectCountChanged(){
        if(countListener!=null){
            countListener.onCountChanged(selectedPhotos.size());
        }
    }

    @Override
    public int getCount() {
        return this.photos.size();
    }

    @Override
    public Object getItem(int position) {
        return this.photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AlbumGridViewHolder holder;
        if(convertView==null){
            convertView = inflater.inflate(R.layout.album_item_gridview,null);
            holder = new AlbumGridViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.album_item_iv);
            holder.checkButton = (CheckImageButton) convertView.findViewById(R.id.album_item_ib);
            convertView.setTag(holder);
        }
        else{
            holder = (AlbumGridViewHolder) convertView.getTag();
        }
        // A recycled cell still shows its previous photo's state. It is reset to unselected here,
        // and the loop below marks it again if needed.
        holder.checkButton.setImageResource(R.mipmap.album_icon_pic_unselect);
        holder.image.setColorFilter(null);
        holder.checkButton.setChecked(false);
        final Photo photo = this.photos.get(position);
        final String path=this.photos.get(position).path;

        Glide.with(context).load(path).into(holder.image);
        // The loop does not stop at a match, so a path listed twice just applies the same checked
        // look twice.
        for(int i=0;i<selectedPhotos.size();i++){
            if(path.equals(selectedPhotos.get(i).path)) {
                // A translucent black overlay with alpha 0x77 (119 of 255, about 47 percent)
                // darkens the thumbnail of a selected photo.
                holder.image.setColorFilter(Color.parseColor("#77000000"));
                holder.checkButton.setChecked(true);
                holder.checkButton.setImageResource(R.mipmap.album_icon_pic_select);
            }
        }

        holder.checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checked flag set during binding decides whether this tap removes the photo
                // or adds it.
                if(holder.checkButton.isChecked()){
                    // Removes every entry with this path. i steps back after each removal so the
                    // element that slides into its slot is not skipped.
                    for(int i=0;i<selectedPhotos.size();i++){
                        if(path.equals(selectedPhotos.get(i).path)) {
                            selectedPhotos.remove(i);
                            i--;
                        }
                    }
                    holder.image.setColorFilter(null);
                    holder.checkButton.setChecked(false);
                    holder.checkButton.setImageResource(R.mipmap.album_icon_pic_unselect);
                }
                else{
                    // With maxCount 9 and nine photos already chosen, a tenth tap shows the
                    // out_of_select toast and changes nothing else.
                    if(selectedPhotos.size()<maxCount){
                        selectedPhotos.add(photo);
                        holder.image.setColorFilter(Color.parseColor("#77000000"));
                        holder.checkButton.setChecked(true);
                        holder.checkButton.setImageResource(R.mipmap.album_icon_pic_select);
                    }
                    else{
                        Toast.makeText(context,context.getString(R.string.out_of_select),Toast.LENGTH_LONG)
                                .show();
                        holder.checkButton.setChecked(false);
                        holder.checkButton.setImageResource(R.mipmap.album_icon_pic_unselect);
                        // Returning here skips notifySelectCountChanged, since the selection did
                        // not change.
                        return;
                    }
                }
                notifySelectCountChanged();
            }
        });
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(photoListener!=null){
                    boolean selected=false;
                    // Tapping the image only reports the photo and whether its path is in the
                    // selection. It never changes the selection.
                    for(int i=0;i<selectedPhotos.size();i++){
                        if(path.equals(selectedPhotos.get(i).path)) {
                            selected=true;
                        }
                    }
                    photoListener.onPhotoShow(photo,selected);
                }
            }
        });
        return convertView;
    }

    /**
     * Kept in the cell's tag so that a recycled cell reuses its looked-up views.
     */
    public class AlbumGridViewHolder
    {
        public ImageView image;

        public CheckImageButton checkButton;
    }

    /**
     * 已选图片发变化时的回调接口
     */
    public interface OnSelectCountListener {
        /**
         * count is the size of the shared selection after the change.
         */
        void onCountChanged(int count);
    }

    /**
     * 显示大图时的回调接口
     */
    public interface OnPhotoShowListener {
        /**
         * checked tells whether the photo's path was in the shared selection at the moment of the
         * tap.
         */
        void onPhotoShow(Photo photo,boolean checked);
    }
}
