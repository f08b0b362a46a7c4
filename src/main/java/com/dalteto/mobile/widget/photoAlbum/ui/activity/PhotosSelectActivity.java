/*
 * Lets the user pick up to maxCount photos from a device folder in a grid, preview the picks in
 * GalleryActivity and return them to the caller. init reads the preselected "IMAGES" list and the
 * "COUNT" limit, checks external storage and asks PhotoLoader for folders; the loader reports back
 * through the PhotoAlbumView callbacks. selectFolder loads one folder's photos and refreshGrid
 * rebuilds the PhotosAdapter around photos, selectedPhotos and maxCount, whose listeners keep the
 * preview label current. Back returns code 1 without data; Finish, here or in the preview, returns
 * code 2 with the chosen photos under "IMAGES".
 */
package com.dalteto.mobile.widget.photoAlbum.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalteto.mobile.base.BaseActivity;
import com.dalteto.mobile.widget.photoAlbum.view.PhotoAlbumView;
import com.dalteto.mobile.widget.photoAlbum.model.Photo;
import com.dalteto.mobile.widget.photoAlbum.model.PhotoFolder;
import com.dalteto.mobile.widget.photoAlbum.ui.adapter.PhotosAdapter;
import com.dalteto.mobile.widget.photoAlbum.ui.widget.FolderPopupWindow;
import com.dalteto.mobile.widget.photoAlbum.loader.PhotoLoader;
import com.dalteto.mobile.ydzj.shop.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册图片选择
 */
public class PhotosSelectActivity extends BaseActivity implements PhotoAlbumView {
    /**
     * 跟控件
     */
    View rootView;

    TextView tv_selectlook_position;
    TextView tv_finish_size;
    GridView gv_photos;

    TextView tv_folder_name;
    TextView tv_folder_look;

    RelativeLayout rl_select_folder;

    /**
     * 图片列表
     */
    List<Photo> photos;
    /**
     * 文件夹列表
     */
    List<PhotoFolder> folders;
    /**
     * 选中的图片列表
     */
    List<Photo> selectedPhotos;
    /**
     * 适配器
     */
    private PhotosAdapter photoAdapter;
    /**
     * 文件夹弹出的控件
     */
    private FolderPopupWindow folderPopup;
    /**
     * 当前文件选中的文件夹
     */
    private PhotoFolder currentFolder;
    /**
     * 图片加载类
     */
    private PhotoLoader photoLoader;
    /**
     * 最大图片数量
     */
    private int maxCount = 5;

    @Override
    protected int setLayout() {
        return R.layout.ac_album_photo;
    }

    @Override
    protected void init() {
        rootView = findViewById(R.id.rl_album_rootview);
        tv_selectlook_position = (TextView) findViewById(R.id.tv_selectlook_position);
        tv_finish_size = (TextView) findViewById(R.id.tv_finish_size);
        gv_photos = (GridView) findViewById(R.id.gv_photos);
        tv_folder_name = (TextView) findViewById(R.id.tv_folder_name);
        tv_folder_look = (TextView) findViewById(R.id.tv_folder_look);
        rl_select_folder = (RelativeLayout) findViewById(R.id.rl_select_folder);

        //选中的图片
        selectedPhotos = (List<Photo>) getIntent().getSerializableExtra("IMAGES");
        //最多选中数量
        maxCount = (Integer) getIntent().getSerializableExtra("COUNT");

        // A missing "IMAGES" extra becomes an empty list, so later clear and size calls need no
        // null checks.
        if (selectedPhotos == null) {
            selectedPhotos = new ArrayList<>();
        }

        tv_selectlook_position.setText("图片");
        tv_finish_size.setText("完成");

        photoLoader = new PhotoLoader(this);

        // Preview starts disabled and is enabled once a selection count above zero is reported.
        setPreviewEnabled(false);

        // Without mounted storage the dialog only offers a way back; folders never load, so
        // folderPopup stays null and SelectFolder does nothing.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            new AlertDialog.Builder(this)
                    .setMessage("当前存储卡不可用！")
                    .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
        } else {
            //加载folder
            photoLoader.loadFolders((Context) this);
        }
    }

    /**
     * 开始加载图片
     */
    @Override
    public void onLoadStart() {
        showLoading(getResources().getString(R.string.tip_find_photos));
    }

    /**
     * 文件夹加载完成
     */
    @Override
    public void onLoadFinish() {
        closeDialog();
    }

    @Override
    public void onFoldersLoaded(List<PhotoFolder> folders) {
        // folders.get(0) below needs at least one folder; the first one is shown straight away.
        this.folders = folders;
        // A later reload keeps the current folder, selection and the popup already built.
        if (folderPopup != null) return;
        selectFolder(folders.get(0));
        // Must follow selectFolder, since showFolderPopup reads currentFolder's path; the popup is
        // only built here and appears when SelectFolder calls showAsDropDown.
        showFolderPopup();
    }

    private void showFolderPopup() {
        folderPopup = new FolderPopupWindow(this, folders, currentFolder.getPath());
        //对弹出的popup window 设置监听
        folderPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every dismissal, even re-picking the current folder, asks the loader for all
                // photos; the returned list is ignored here.
                photoLoader.loadAllPhotos(PhotosSelectActivity.this);
            }
        });

        //选择文件夹监听
        folderPopup.setOnFolderSelectListener(new FolderPopupWindow.OnFolderSelectListener() {
            @Override
            public void onFolderSelect(PhotoFolder folder) {
                // Folders are compared by name, so picking the same-named folder only closes the
                // popup without reloading the grid.
                if (currentFolder.getName().equals(folder.getName()))
                    folderPopup.dismiss();
                else {
                    selectFolder(folder);
                    folderPopup.dismiss();
                }
            }
        });
    }

    /**
     * 展示文件夹的图片
     */
    private void selectFolder(PhotoFolder folder) {
        currentFolder = folder;
        tv_folder_name.setText(currentFolder.getName());

        // A folder that is not "all" and has no path cannot be listed: a toast is shown and the
        // old grid stays, though the title already shows the new folder name.
        if (folder.getPath() == null && !folder.isAll()) {
            Toast.makeText(mContext, getResources().getString(R.string.cannot_find_photos), Toast.LENGTH_LONG).show();
            return;
        }

        if (folder.isAll())
            photos = photoLoader.loadAllPhotos((Context) this);
        else
            photos = photoLoader.loadPhotosFrom(new File(folder.getPath()));

        // refreshGrid builds the adapter with the current selectedPhotos list before it is
        // cleared, so on first load that list still holds the "IMAGES" extra's photos.
        refreshGrid();

        selectedPhotos.clear();
    }

    /**
     * 刷新GridView
     */
    private void refreshGrid() {
        // A fresh adapter is made on every refresh, so both listeners below are registered again
        // each time.
        photoAdapter = new PhotosAdapter(this, photos, selectedPhotos, maxCount);

        tv_finish_size.setText("完成");
        // With three photos selected the label reads "预览(3)"; preview is clickable only while the
        // count is above zero.
        if (selectedPhotos.size() > 0) {
            tv_folder_look.setText("预览(" + selectedPhotos.size() + ")");
            setPreviewEnabled(true);
        } else {
            tv_folder_look.setText("预览");
            setPreviewEnabled(false);
        }

        //对图片数量的改变设置监听
        photoAdapter.setOnSelectCountChangedListener(new PhotosAdapter.OnSelectCountListener() {
            @Override
            public void onCountChanged(int selectCount) {
                tv_finish_size.setText("完成");
                if (selectCount > 0) {
                    tv_folder_look.setText("预览(" + selectCount + ")");
                    setPreviewEnabled(true);
                } else {
                    tv_folder_look.setText("预览");
                    setPreviewEnabled(false);
                }
            }
        });

        //查看大图
        photoAdapter.setOnPhotoShowListener(new PhotosAdapter.OnPhotoShowListener() {
            @Override
            public void onPhotoShow(Photo photo, boolean isSelected) {
                // Opens a single-photo gallery; isSelected decides whether its bottom bar shows,
                // and no result is requested, so changes made there do not come back.
                Intent intent = new Intent(PhotosSelectActivity.this, GalleryActivity.class);
                List<Photo> photos = new ArrayList<>();
                photos.add(photo);
                intent.putExtra("Photos", (Serializable) photos);
                intent.putExtra("Selected", isSelected);
                startActivity(intent);
            }
        });
        gv_photos.setAdapter(photoAdapter);
    }

    /* 是否可点击预览 */
    private void setPreviewEnabled(boolean enabled) {
        if (enabled) {
            tv_folder_look.setTextColor(getResources().getColor(R.color.white));
            tv_folder_look.setClickable(true);
        } else {
            // The disabled state dims the label and makes it unclickable.
            tv_folder_look.setTextColor(getResources().getColor(R.color.material_white40));
            tv_folder_look.setClickable(false);
        }
    }

    public void SelectFolder(View view) {

        // folderPopup is null until folders have loaded.
        if (folderPopup == null) return;

        if (folderPopup.isShowing()) {
            folderPopup.dismiss();
        } else {
            folderPopup.showAsDropDown(rl_select_folder, 0, 0);
            // Opening the popup also reloads the folder list; the popup already shown keeps its list.
            photoLoader.loadFolders(this);
        }
    }

    public void SelectedPreview(View view) {

        // When the popup is open, the tap only closes it.
        if (folderPopup != null && folderPopup.isShowing()) {
            folderPopup.dismiss();
            return;
        }

        List<Photo> preImgs = photoAdapter.getSelectedPhotos();

        Intent intent = new Intent(PhotosSelectActivity.this, GalleryActivity.class);
        intent.putExtra("Photos", (Serializable) preImgs);
        // Request code 0 is the one onActivityResult matches for the preview's result.
        startActivityForResult(intent, 0);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 is the gallery's Back; a smaller list (three previewed, two returned) rebuilds
        // the selection and the grid, while an equal count only swaps the adapter's list contents.
        if (requestCode == 0 && resultCode == 1) {
            List<Photo> newPhotos = (List<Photo>) data.getSerializableExtra("UPDATE_IMAGES");
            if (newPhotos.size() != photoAdapter.getSelectedPhotos().size()) {
                photoAdapter.getSelectedPhotos().clear();
                selectedPhotos.clear();
                selectedPhotos.addAll(newPhotos);
                refreshGrid();
            } else {
                photoAdapter.getSelectedPhotos().clear();
                photoAdapter.getSelectedPhotos().addAll(newPhotos);
            }
        } else if (requestCode == 0 && resultCode == 2) {
            photoAdapter.getSelectedPhotos().clear();
            List<Photo> photos = (List<Photo>) data.getSerializableExtra("UPDATE_IMAGES");
            Intent intent = new Intent();
            intent.putExtra("IMAGES", (Serializable) photos);
            setResult(2, intent);
            finish();
        }
    }

    public void Back(final View view) {
        // The button is disabled for 2000 ms so repeated taps cannot run this again while
        // finishing.
        view.setClickable(false);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                view.setClickable(true);
            }
        }, 2000);

        if (folderPopup != null && folderPopup.isShowing()) {
            folderPopup.dismiss();
        }
        // The adapter's selection is cleared before leaving; result 1 carries no Intent.
        if (photoAdapter != null && photoAdapter.getSelectedPhotos() != null) {
            photoAdapter.getSelectedPhotos().clear();
        }
        setResult(1);
        finish();
    }


    public void Finish(final View view) {
        view.setClickable(false);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                view.setClickable(true);
            }
        }, 2000);

        if (folderPopup != null && folderPopup.isShowing()) {
            folderPopup.dismiss();
        }
        Intent intent = new Intent();
        List<Photo> photos = new ArrayList<>();
        // The selection is copied before clear so the returned list keeps the chosen photos.
        if (photoAdapter != null) {
            photos.addAll(photoAdapter.getSelectedPhotos());
            photoAdapter.getSelectedPhotos().clear();
        }
        intent.putExtra("IMAGES", (Serializable) photos);
        setResult(2, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first closes an open folder popup and consumes the event; otherwise default
        // handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (folderPopup != null && folderPopup.isShowing()) {
                folderPopup.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
