/*
 * Drop-down list of photo folders (cover, name, a mark on the current one); a tap reports the folder
 * through OnFolderSelectListener.
 */
package com.dalteto.mobile.widget.photoAlbum.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalteto.mobile.ydzj.shop.R;
import com.dalteto.mobile.widget.photoAlbum.model.PhotoFolder;

import java.util.List;

/**
 * The mark in the list follows currentName, which holds a folder path rather than a name. The
 * all-photos entry has a null path, so it is the one marked while currentName is null.
 */
public class FolderPopupWindow extends PopupWindow {
    private View contentView;
    private ListView listView;

    public void setOnFolderSelectListener(OnFolderSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Public as well as settable. Without a listener, a tap neither reports the folder nor moves
     * the mark.
     */
    public OnFolderSelectListener listener;
    private List<PhotoFolder> albums;
    /**
     * Compared with TextUtils.equals against each folder's path, where null matches only a null
     * path.
     */
    private String currentName;

    private int popupWidth;
    private int popupHeight;
    private AlbumListAdapter listAdapter;

    /**
     * name is matched against folder paths, not folder names, to decide which row gets the mark.
     */
    public FolderPopupWindow(Context context,List<PhotoFolder> albums,String name){
        this.albums = albums;
        this.currentName = name;
        // The screen is measured first because setWidth and setHeight below read popupWidth and
        // popupHeight.
        measureScreen(context);
        contentView = LayoutInflater.from(context).inflate(R.layout.album_popup_list,null);
        setContentView(contentView);
        setAnimationStyle(R.style.AlbumPopupwindowStyle);
        setWidth(popupWidth);
        setHeight(popupHeight);
        setBackgroundDrawable(new BitmapDrawable());
        setTouchable(true);
        initListView(context);
        initItemClickListener();

    }

    private void initListView(Context context){
        listView = (ListView) contentView.findViewById(R.id.lv_album);
        listAdapter = new AlbumListAdapter(context,albums);
        listView.setAdapter(listAdapter);
    }

    private void initItemClickListener(){
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(listener!=null) {
                    PhotoFolder folder = albums.get(position);
                    // Stores the tapped folder's path, so rows bound from now on carry the mark.
                    currentName = folder.getPath();
                    listener.onFolderSelect(folder);
                }
            }
        });
    }

    /**
     * Row adapter over the same folder list the popup was built with. It reads the outer
     * currentName each time a row is bound.
     */
    public class AlbumListAdapter extends BaseAdapter{
        private LayoutInflater inflater;
        private List<PhotoFolder> albums;

        public AlbumListAdapter(Context context, List<PhotoFolder> albums){
            this.inflater=LayoutInflater.from(context);
            this.albums = albums;
        }
        @Override
        public int getCount() {
            return this.albums.size();
        }

        @Override
        public Object getItem(int position) {
            return this.albums.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AlbumListViewHolder holder;
            if(convertView==null){
                convertView = inflater.inflate(R.layout.album_item_popup,null);
                holder=new AlbumListViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.iv_item_popup);
                holder.name = (TextView) convertView.findViewById(R.id.tv_item_popup);
                holder.checkButton = (ImageButton) convertView.findViewById(R.id.ib_item_popup);
                convertView.setTag(holder);
            }
            else{
                holder = (AlbumListViewHolder) convertView.getTag();
            }
            // A placeholder image and a plain white check are set first, so a recycled row keeps
            // neither the previous cover nor the previous mark.
            holder.image.setImageResource(R.mipmap.no_picture);
            holder.checkButton.setImageResource(R.color.white);
            PhotoFolder folder = this.albums.get(position);
            holder.name.setText(folder.getName());
            // Glide loads the folder's cover path into the row image in place of the placeholder.
            Glide.with(inflater.getContext()).load(folder.getCoverPath()).into(holder.image);
            // For the all-photos entry, folder.getPath() is null, so this matches when currentName
            // is null.
            if(TextUtils.equals(folder.getPath(), currentName)){
                holder.checkButton.setImageResource(R.mipmap.album_icon_popup_sel);
            }
            return convertView;
        }

        private class AlbumListViewHolder{
            public ImageView image;
            public TextView name;
            public ImageButton checkButton;
        }
    }

    /**
     * Full screen width and 70 percent of the height, truncated to an int. For example, a
     * 1080x1920 screen gives a 1080 by 1344 pixel popup.
     */
    private void measureScreen(Context context){
        WindowManager windowManager =(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        popupWidth = dm.widthPixels;
        popupHeight = (int)(dm.heightPixels*0.7);
    }

    /**
     * 选择相册时的回调接口
     */
    public interface OnFolderSelectListener {
        /**
         * Receives the tapped folder, whose path is null for the all-photos entry.
         */
        void onFolderSelect(PhotoFolder album);
    }

}
