package com.dalteto.zhdc_mobile.widget.photoAlbum.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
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

import com.dalteto.mobile.ydzj.shop.R;
import com.dalteto.zhdc_mobile.widget.photoAlbum.ImageLoader.ImageLoader;
import com.dalteto.zhdc_mobile.widget.photoAlbum.model.AlbumFolder;

import java.util.List;

public class AlbumPopupWindow extends PopupWindow {
    private View contentView;
    private ListView listView;

    public void setOnAlbumSelectListener(OnAlbumSelectListener listener) {
        this.listener = listener;
    }

    public OnAlbumSelectListener listener;
    private List<AlbumFolder> albums;
    private String currentName;

    private int popupWidth;
    private int popupHeight;
    private AlbumListAdapter listAdapter;

    public AlbumPopupWindow(Context context,List<AlbumFolder> albums,String name){
        this.albums = albums;
        this.currentName = name;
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
                    AlbumFolder folder = albums.get(position);
                    currentName = folder.getPath();
                    listener.onAlbumSelected(folder);
                }
            }
        });
    }

    public class AlbumListAdapter extends BaseAdapter{
        private LayoutInflater inflater;
        private List<AlbumFolder> albums;

        public AlbumListAdapter(Context context, List<AlbumFolder> albums){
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
            holder.image.setImageResource(R.mipmap.no_picture);
            holder.checkButton.setImageResource(R.color.white);
            AlbumFolder folder = this.albums.get(position);
            holder.name.setText(folder.getName());
            ImageLoader.getInstance().display(folder.getCoverPath(),holder.image);
            if(folder.getPath().equals(currentName)){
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
    public interface OnAlbumSelectListener {
        void onAlbumSelected(AlbumFolder album);
    }

}
