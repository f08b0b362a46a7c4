/*
 * A grid album picker that takes preselected photos ("IMAGES") and a limit ("COUNT") from the
 * intent, checks external storage, then asks PhotoLoader to scan, which calls back through the
 * PhotoLoadView methods. onFoldersLoaded opens the first folder and builds the folder popup.
 * switchFolder loads that folder's photos and rebuilds the grid adapter, which reports count
 * changes back to update the preview label. Preview opens GalleryActivity for result, and its
 * result code decides whether to resync the selection or finish with the gallery's list. Back and
 * Finish end with RESULT_FIRST_USER and 2, and only Finish carries the chosen photos.
 */
package com.dalteto.zhdc_mobile.widget.photoAlbum.ui.activity;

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

import com.dalteto.mobile.ydzj.shop.R;
import com.dalteto.zhdc_mobile.base.BaseActivity;
import com.dalteto.zhdc_mobile.widget.photoAlbum.loader.PhotoLoader;
import com.dalteto.zhdc_mobile.widget.photoAlbum.view.PhotoLoadView;
import com.dalteto.zhdc_mobile.widget.photoAlbum.model.Photo;
import com.dalteto.zhdc_mobile.widget.photoAlbum.model.PhotoFolder;
import com.dalteto.zhdc_mobile.widget.photoAlbum.ui.adapter.AlbumGridAdapter;
import com.dalteto.zhdc_mobile.widget.photoAlbum.ui.widget.AlbumPopupWindow;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择Activity
 */
public class PhotosSelectActivity extends BaseActivity implements PhotoLoadView {
    View rootView;
    GridView        gridView;
    TextView        previewText, finishText, positionText, folderNameText;
    RelativeLayout  folderSelectLayout;

    List<Photo>         photos;
    List<PhotoFolder>   folders;
    List<Photo>         selectedPhotos;

    private PhotoFolder         currentFolder;
    private AlbumGridAdapter    photoAdapter;
    private AlbumPopupWindow    folderPopup;
    private PhotoLoader         photoLoader;
    /**
     * Overwritten in init by the "COUNT" extra, which is read as an Integer and unboxed.
     */
    private int                 maxCount = 5;//默认最多可选择的图片张数

    @Override
    protected int setLayout() {
        return R.layout.ac_album_photo;
    }

    @Override
    protected void init() {
        rootView = findViewById(R.id.rl_album_rootview);
        positionText = (TextView) this.findViewById(R.id.tv_selectlook_position);
        finishText = (TextView) this.findViewById(R.id.tv_finish_size);
        gridView = (GridView) this.findViewById(R.id.gv_photos);
        folderNameText = (TextView) this.findViewById(R.id.tv_folder_name);
        previewText = (TextView) this.findViewById(R.id.tv_folder_look);
        folderSelectLayout = (RelativeLayout) this.findViewById(R.id.rl_select_folder);

        // A missing extra is replaced by an empty list just below.
        selectedPhotos = (List<Photo>) getIntent().getSerializableExtra("IMAGES");
        maxCount = (Integer) getIntent().getSerializableExtra("COUNT");

        if (selectedPhotos == null) {
            selectedPhotos = new ArrayList<Photo>();
        }

        positionText.setText("图片");
        finishText.setText("完成");
        photoLoader = new PhotoLoader(this);
        // Preview stays disabled until setupPhotoGrid or the count listener sees a selection.
        setPreviewEnabled(false);

        // Scans only when the state is MEDIA_MOUNTED; otherwise the dialog's only button closes
        // the activity.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            new AlertDialog.Builder(this)
                    .setMessage("当前存储卡不可用！")
                    .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            finish();
                        }
                    })
                    .show();
        }else{
            // Passes this activity as the PhotoLoadView, which receives showLoadingTip,
            // hideLoadingTip and onFoldersLoaded.
            photoLoader.loadPhotos(this);
        }
    }

    @Override
    public void showLoadingTip() {
        showLoading(getResources().getString(R.string.tip_find_photos));//显示对话框
    }

    @Override
    public void hideLoadingTip() {
        closeDialog();//隐藏对话框
    }


    @Override
    public void onFoldersLoaded(List<PhotoFolder> folderList) {
        folders = folderList;
        // Opens the first folder, so the loaded list must not be empty.
        switchFolder(folders.get(0));
        // The popup constructor reads folders and currentFolder.getPath(), both set by the two
        // lines above.
        setupFolderPopup();//设置文件夹弹窗，这个要放在加载完文件夹之后
    }

    /**
     * 设置文件夹弹窗
     */
    private void setupFolderPopup() {
        folderPopup = new AlbumPopupWindow(this, folders, currentFolder.getPath());
        folderPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Pairs with onPopupShown in SelectFolder, so the loader is told of each show and
                // dismiss.
                photoLoader.onPopupDismissed(PhotosSelectActivity.this);
            }
        });
        folderPopup.setOnAlbumSelectListener(new AlbumPopupWindow.OnAlbumSelectListener() {
            @Override
            public void onAlbumSelected(PhotoFolder folder) { // 点击文件夹Item
                // Folders are compared by name, so choosing the current one, or any folder with
                // the same name, just closes the popup without reloading.
                if (currentFolder.getName().equals(folder.getName())){//用名字比较
                    folderPopup.dismiss();
                    return;
                }

                switchFolder(folder);//切换文件夹
                folderPopup.dismiss();
            }
        });
    }

    /**
     * 选择文件夹
     * @param folder 需要被切换的文件夹
     */
    private void switchFolder(PhotoFolder folder) {//切换照片文件夹
        currentFolder = folder;
        folderNameText.setText(currentFolder.getName());

        // A folder with no path that is not the all-photos folder gets a toast; the name label is
        // already updated, but the grid and selection are left as they were.
        if (folder.getPath() == null && !folder.isAll()) {//没有扫描到图片文件夹
            Toast.makeText(mContext, getResources().getString(R.string.cannot_find_photos), Toast.LENGTH_LONG).show();
            return;
        }
        if (folder.isAll()) {//所有图片的文件夹（全部图片）
            photos = photoLoader.getAllPhotos(this);//获取扫描到的所有图片
        } else {
            photos = photoLoader.getPhotos(new File(folder.getPath()));//获取指定文件夹下的所有图片
        }
        setupPhotoGrid();//设置相册
        selectedPhotos.clear();//清除选中的图片
    }

    /**
     * 设置图片网格,匹配数据和监听器
     */
    private void setupPhotoGrid() {
        // A new adapter is built on each folder switch from the current photos, selectedPhotos and
        // maxCount.
        photoAdapter = new AlbumGridAdapter(this,photos,selectedPhotos,maxCount);
        finishText.setText("完成");

        // Two selected photos give the label "预览(2)" with preview enabled; none gives plain "预览",
        // disabled.
        if(selectedPhotos.size() > 0){
            previewText.setText("预览(" + selectedPhotos.size() + ")");
            setPreviewEnabled(true);
        }else{
            previewText.setText("预览");
            setPreviewEnabled(false);
        }

        photoAdapter.setOnSelectCountListener(new AlbumGridAdapter.OnSelectCountListener() {
            @Override
            public void onCountChanged(int count) {
                finishText.setText("完成");
                if (count > 0) {
                    previewText.setText("预览(" + count + ")");
                    setPreviewEnabled(true);
                } else {
                    previewText.setText("预览");
                    setPreviewEnabled(false);
                }
            }
        });

        // Opens GalleryActivity with only the tapped photo and its selection state; a false state
        // hides the gallery's bottom bar, and because it is started without a result, nothing done
        // there comes back.
        photoAdapter.setOnPhotoShowListener(new AlbumGridAdapter.OnPhotoSelectListener() {
            @Override
            public void onPhotoSelected(Photo imageInfo,boolean isSelected) {
                Intent intent = new Intent(PhotosSelectActivity.this, GalleryActivity.class);
                List<Photo> photoList = new ArrayList<>();
                photoList.add(imageInfo);
                intent.putExtra("Photos", (Serializable) photoList);
                intent.putExtra("Selected", isSelected);
                startActivity(intent);
            }
        });

        gridView.setAdapter(photoAdapter);
    }

    /**
     * 预览按钮是否可用
     * @param enable
     */
    private void setPreviewEnabled(boolean enable) {
        // Disabled means greyed out and not clickable, so SelectedPreview cannot be reached by a
        // click.
        if (enable) {
            previewText.setTextColor(getResources().getColor(R.color.white));
            previewText.setClickable(true);
        } else {
            previewText.setTextColor(getResources().getColor(R.color.material_white40));
            previewText.setClickable(false);
        }
    }


    /**
     * Click handler; folderPopup is null until folders load, so taps before then do nothing.
     */
    public void SelectFolder(View v){
        if (folderPopup == null) {
            return;
        }

        if (folderPopup.isShowing()) {
            folderPopup.dismiss();
            return;
        }

        folderPopup.showAsDropDown(folderSelectLayout, 0, 0);
        photoLoader.onPopupShown(this);
    }

    /**
     * While the popup is open, the first tap only closes it.
     */
    public void SelectedPreview(View v){
        if (folderPopup != null && folderPopup.isShowing()) {
            folderPopup.dismiss();
            return;
        }

        // GalleryActivity starts with every passed photo selected; request code 0 is matched in
        // onActivityResult.
        List<Photo> photoList = photoAdapter.getSelectedPhotos();//获取已经选择的图片
        Intent intent = new Intent(PhotosSelectActivity.this, GalleryActivity.class);
        intent.putExtra("Photos", (Serializable) photoList);
        startActivityForResult(intent, 0);//跳转到预览
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The gallery's Back: if it returns a different number of photos, the selection is
        // replaced and the grid rebuilt, so 3 sent and 2 returned rebuilds with 2; if the size is
        // equal, the adapter's list is refilled in place.
        if (requestCode == 0 && resultCode == RESULT_FIRST_USER) {//点击返回按钮
            List<Photo> updateImages = (List<Photo>) data.getSerializableExtra("UPDATE_IMAGES");
            if (updateImages.size() != photoAdapter.getSelectedPhotos().size()) {
                photoAdapter.getSelectedPhotos().clear();
                selectedPhotos.clear();
                selectedPhotos.addAll(updateImages);
                setupPhotoGrid();
            } else {
                photoAdapter.getSelectedPhotos().clear();
                photoAdapter.getSelectedPhotos().addAll(updateImages);
            }
        } else if (requestCode == 0 && resultCode == 2) { //点击完成按钮
            photoAdapter.getSelectedPhotos().clear();
            List<Photo> updateImages = (List<Photo>) data.getSerializableExtra("UPDATE_IMAGES");

            Intent intent = new Intent();
            intent.putExtra("IMAGES", (Serializable) updateImages);
            setResult(2, intent);
            finish();
        }
    }

    public void Back(final View view){
        // Blocks the button for 2000 ms so repeated taps are ignored while the activity closes.
        view.setClickable(false);
        new Handler().postDelayed(new Runnable(){
            public void run() {
                view.setClickable(true);
            }
        }, 2000);
        if(folderPopup != null && folderPopup.isShowing()){
            folderPopup.dismiss();
        }
        // The selection is cleared and no data is returned with RESULT_FIRST_USER.
        if(photoAdapter != null && photoAdapter.getSelectedPhotos() != null){
            photoAdapter.getSelectedPhotos().clear();
        }
        setResult(RESULT_FIRST_USER);
        finish();
    }

    public void Finish(final View view){
        view.setClickable(false);
        new Handler().postDelayed(new Runnable(){
            public void run() {
                view.setClickable(true);
            }
        }, 2000);

        if(folderPopup != null && folderPopup.isShowing()){
            folderPopup.dismiss();
        }

        // Copies into a new list before the adapter's list is cleared, so clearing does not empty
        // the result.
        Intent intent = new Intent();
        List<Photo> returnList = new ArrayList<>();
        if(photoAdapter != null){
            returnList.addAll(photoAdapter.getSelectedPhotos());
            photoAdapter.getSelectedPhotos().clear();
        }
        intent.putExtra("IMAGES", (Serializable) returnList);
        setResult(2, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key first closes an open popup and consumes the event; otherwise the default
        // handling runs.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if (folderPopup != null && folderPopup.isShowing()) {
                folderPopup.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode,event);
    }
}
