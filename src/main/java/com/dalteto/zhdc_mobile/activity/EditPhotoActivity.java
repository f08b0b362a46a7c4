/*
 * Shows a photo read from a file path so the user can draw on it or add text, then writes the
 * edited result back over the same file. The caller passes the path, a time-watermark flag and a
 * watermark text in a Bundle. After init, the image waits for the first layout pass that gives the
 * container a non-zero size, because the editor needs that size. The image is then decoded at
 * reduced size, turned upright from its EXIF rotation and placed in an EditPhotoView. Color
 * swatches set the pen color, text mode opens an input popup, and Complete saves at quality 100
 * and returns the path with result code 289.
 */
package com.dalteto.zhdc_mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.dalteto.mobile.ydzj.shop.R;
import com.dalteto.zhdc_mobile.base.BaseActivity;
import com.dalteto.zhdc_mobile.util.AppManager;
import com.dalteto.zhdc_mobile.util.BitmapUtils;
import com.dalteto.zhdc_mobile.util.FileUtils;
import com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool;
import com.dalteto.zhdc_mobile.widget.ColorSelectView;
import com.dalteto.zhdc_mobile.widget.EditPhotoView;
import com.dalteto.zhdc_mobile.widget.EditTextPopup;

import java.io.File;

/**
 * 编辑图片的Activity
 */

public class EditPhotoActivity extends BaseActivity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, EditPhotoView.OnModifyListener {

    @BindView(R.id.btn_edit_photo_complete)
    Button btnComplete;
    @BindView(R.id.linearlayout_edit_photo)
    LinearLayout layEditPhotoView;
    @BindView(R.id.color_view_red)
    ColorSelectView viewRedColor;
    @BindView(R.id.color_view_orange)
    ColorSelectView viewOrangeColor;
    @BindView(R.id.color_view_yellow)
    ColorSelectView viewYellowColor;
    @BindView(R.id.color_view_green)
    ColorSelectView viewGreenColor;
    @BindView(R.id.color_view_grey_blue)
    ColorSelectView viewGreyBlueColor;
    @BindView(R.id.color_view_blue)
    ColorSelectView viewBlueColor;
    @BindView(R.id.color_view_violet)
    ColorSelectView viewVioletColor;
    @BindView(R.id.color_view_white)
    ColorSelectView viewWhiteColor;
    @BindView(R.id.ray_edit_photo_color_tools)
    RelativeLayout rayColorTools;

    /**
     * Container size taken in onGlobalLayout; both stay 0 until the container has been measured
     * and are reused when a retaken photo is loaded.
     */
    private int layEditPhotoViewWidth = 0;
    private int layEditPhotoViewHeight = 0;

    private String filePath;//文件种路径
    /**
     * Last text entered in the popup; it is passed back in as the popup's starting text the next
     * time it opens.
     */
    private String strEdit;
    private boolean isTimeWaterMark;//是否显示时间戳
    private String waterText;//显示的水印
    /**
     * The decoded and possibly rotated photo; it is recycled after a successful save and again in
     * onDestroy if still live.
     */
    private Bitmap mBitmap = null;

    /**
     * Created only once the container has a size and the photo decodes; it stays null otherwise,
     * which is why every handler checks it before use.
     */
    private EditPhotoView editPhotoView;

    private EditTextPopup editTextPopupWindow;

    private Uri reTakePhotoUri;//重拍照片uri

    /**
     * Keys read from the launch Bundle; FILE_URL is also the extra that carries the saved path
     * back in the result.
     */
    public static final String FILE_URL = "File_Url";
    public static final String IS_TIME_WATER_MARK = "IS_WATER_MARK";//是否显示时间水印
    public static final String WATER_TEXT = "Water_text";
    public static final String EDITABLE = "editable";
    private boolean editable;

    /**
     * Nests the caller's Bundle under the "Bundle" extra that initData reads, and starts with
     * request code 276; a successful save answers with result code 289.
     */
    public static void launch(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, EditPhotoActivity.class);
        intent.putExtra("Bundle", bundle);
        activity.startActivityForResult(intent, 276);
    }

    @Override
    protected int setLayout() {
        return R.layout.ac_edit_photo;
    }

    @Override
    protected void init() {
        initData();
        initView();
    }

    private void initData() {
        // If the activity is started without the "Bundle" extra, this is null and the next line
        // throws a NullPointerException.
        Bundle mBundle = getIntent().getBundleExtra("Bundle");
        filePath = mBundle.getString(FILE_URL);
        isTimeWaterMark = mBundle.getBoolean(IS_TIME_WATER_MARK, false);
        waterText = mBundle.getString(WATER_TEXT);
        editable = mBundle.getBoolean(EDITABLE);
    }

    private void initView() {
        // The back and date buttons are looked up here rather than bound, but both still route to
        // onClick.
        TextView btnBack = findViewById(R.id.tv_back);
        btnBack.setOnClickListener(this);
        Button btnEditPhotoDate = findViewById(R.id.btn_edit_photo_date);
        viewRedColor.setOnClickListener(this);
        viewOrangeColor.setOnClickListener(this);
        viewYellowColor.setOnClickListener(this);
        viewGreenColor.setOnClickListener(this);
        viewGreyBlueColor.setOnClickListener(this);
        viewBlueColor.setOnClickListener(this);
        viewVioletColor.setOnClickListener(this);
        viewWhiteColor.setOnClickListener(this);

        btnComplete.setOnClickListener(this);
        btnEditPhotoDate.setOnClickListener(this);
        // Image setup is deferred until the container has a measured size; see onGlobalLayout.
        layEditPhotoView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Builds the editor once the container is laid out. It decodes the photo, corrects rotation
     * and hands the bitmap and container size to EditPhotoView.
     */
    @Override
    public void onGlobalLayout() {
        //防止这个方法多次调用
        layEditPhotoViewWidth = layEditPhotoView.getWidth();
        layEditPhotoViewHeight = layEditPhotoView.getHeight();
        // Layout can report zero size before measuring finishes; returning early keeps the
        // listener registered so a later pass tries again.
        if (layEditPhotoViewWidth == 0 || layEditPhotoViewHeight == 0) {
            return;
        }
        // Removed only once the size is known, so later layout passes do not create and add a
        // second editor.
        layEditPhotoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        editPhotoView = new EditPhotoView(mContext);

        // 對圖片進行旋轉
        mBitmap = null;
        if (mBitmap == null) {
            // Decodes at a quarter of each side, so a 4000x3000 photo becomes 1000x750, with a
            // mutable result so it can be drawn on. inJustDecodeBounds is cleared again before
            // decoding so real pixels are loaded.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inSampleSize = 4;
            options.inMutable = true;
            options.inJustDecodeBounds = false;
            mBitmap = BitmapFactory.decodeFile(filePath, options);
            options.inBitmap = mBitmap;
        }
        // A missing or unreadable file gives no bitmap; the editor is discarded so all later
        // handlers skip their work.
        if (mBitmap == null) {
            editPhotoView = null;
            return;
        }
        // Rotation comes from the file's EXIF data and is applied as a positive angle.
        int rotation = BitmapUtils.readExifRotation(filePath);
        if (rotation != 0) {
            mBitmap = BitmapUtils.rotateBitmap(mBitmap, Math.abs(rotation));
        }

        editPhotoView.setAddDate(isTimeWaterMark);
        editPhotoView.setWaterText(waterText);
        // The editor gets the container width and height measured above along with the bitmap.
        editPhotoView.setImage(mBitmap, layEditPhotoViewWidth, layEditPhotoViewHeight);

        layEditPhotoView.addView(editPhotoView);
    }

    /**
     * Saves the edited image over the original file and closes with result 289 carrying the path.
     * If the editor returns no bitmap, the Complete button is made clickable again so the user can
     * retry. If the file cannot be created, only a log line is written and the screen stays open.
     */
    private void savePhoto() {
        showLoading(getString(R.string.tip_bitmap_create));
        if (editPhotoView != null) {
            mBitmap = editPhotoView.getEditBitmap();
            if (mBitmap == null) {
                btnComplete.setClickable(true);
                return;
            }
            File mPhoto = new File(filePath);
            if (FileUtils.createOrExistsFile(mPhoto)) {
                // The result path comes from the File returned by the compress call, not from
                // filePath directly.
                mPhoto = BitmapUtils.compressToFileWithQuality(mBitmap, mPhoto, 100);

                if (mBitmap != null && !mBitmap.isRecycled()) {
                    mBitmap.recycle();
                    mBitmap = null;
                }

                Intent intent = new Intent();
                intent.putExtra(FILE_URL, mPhoto.getPath());
                setResult(289, intent);
                AppManager.getInstance().finishActivity(this);
            } else {
                BaseRequestDataThreadPool.getInstance().writeLog("图片保存失败");
            }
            // The editor's bitmap is released whether or not the save succeeded.
            editPhotoView.recycleBitmap();
        }
    }

    /**
     * Restores the editor via reset; before the editor exists this does nothing.
     */
    public void resetPhoto(View view) {
        if (editPhotoView != null) {
            editPhotoView.reset();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id.
        switch (v.getId()) {
            case R.id.btn_edit_photo_date:
                EditPhotoView editPhotoView_date = this.editPhotoView;
                break;
            case R.id.btn_edit_photo_complete:
                // Disabled before saving so a second tap cannot start another save; savePhoto
                // makes it clickable again only when no edited bitmap is produced.
                btnComplete.setClickable(false);
                savePhoto();
                break;
            case R.id.tv_back:
                AppManager.getInstance().finishActivity(this);
                break;
            // Each color case passes a color resource id to the editor and checks only the tapped
            // swatch, unchecking the other seven; nothing changes before the editor exists.
            case R.id.color_view_red:
                if (editPhotoView != null) {
                    editPhotoView.setPaintColor(R.color.edit_photo_red);
                    viewOrangeColor.setCheck(false);
                    viewYellowColor.setCheck(false);
                    viewGreenColor.setCheck(false);
                    viewGreyBlueColor.setCheck(false);
                    viewBlueColor.setCheck(false);
                    viewVioletColor.setCheck(false);
                    viewRedColor.setCheck(true);
                    viewWhiteColor.setCheck(false);
                }
                break;
            case R.id.color_view_orange:
                if (editPhotoView != null) {
                    editPhotoView.setPaintColor(R.color.edit_photo_orange);
                    viewRedColor.setCheck(false);
                    viewOrangeColor.setCheck(true);
                    viewYellowColor.setCheck(false);
                    viewGreenColor.setCheck(false);
                    viewGreyBlueColor.setCheck(false);
                    viewBlueColor.setCheck(false);
                    viewVioletColor.setCheck(false);
                    viewWhiteColor.setCheck(false);
                }
                break;
            case R.id.color_view_yellow:
                if (editPhotoView != null) {
                    editPhotoView.setPaintColor(R.color.edit_photo_yellow);
                    viewRedColor.setCheck(false);
                    viewOrangeColor.setCheck(false);
                    viewYellowColor.setCheck(true);
                    viewGreenColor.setCheck(false);
                    viewGreyBlueColor.setCheck(false);
                    viewBlueColor.setCheck(false);
                    viewVioletColor.setCheck(false);
                    viewWhiteColor.setCheck(false);
                }
                break;
            case R.id.color_view_green:
                if (editPhotoView != null) {
                    editPhotoView.setPaintColor(R.color.edit_photo_green);
                    viewRedColor.setCheck(false);
                    viewOrangeColor.setCheck(false);
                    viewYellowColor.setCheck(false);
                    viewGreenColor.setCheck(true);
                    viewGreyBlueColor.setCheck(false);
                    viewBlueColor.setCheck(false);
                    viewVioletColor.setCheck(false);
                    viewWhiteColor.setCheck(false);
                }
                break;
            case R.id.color_view_grey_blue:
                if (editPhotoView != null) {
                    editPhotoView.setPaintColor(R.color.edit_photo_grey_blue);
                    viewRedColor.setCheck(false);
                    viewOrangeColor.setCheck(false);
                    viewYellowColor.setCheck(false);
                    viewGreenColor.setCheck(false);
                    viewGreyBlueColor.setCheck(true);
                    viewBlueColor.setCheck(false);
                    viewVioletColor.setCheck(false);
                    viewWhiteColor.setCheck(false);
                }
                break;
            case R.id.color_view_blue:
                if (editPhotoView != null) {
                    editPhotoView.setPaintColor(R.color.edit_photo_blue);
                    viewRedColor.setCheck(false);
                    viewOrangeColor.setCheck(false);
                    viewYellowColor.setCheck(false);
                    viewGreenColor.setCheck(false);
                    viewGreyBlueColor.setCheck(false);
                    viewBlueColor.setCheck(true);
                    viewVioletColor.setCheck(false);
                    viewWhiteColor.setCheck(false);
                }
                break;
            case R.id.color_view_violet:
                if (editPhotoView != null) {
                    editPhotoView.setPaintColor(R.color.edit_photo_violet);
                    viewRedColor.setCheck(false);
                    viewOrangeColor.setCheck(false);
                    viewYellowColor.setCheck(false);
                    viewGreenColor.setCheck(false);
                    viewGreyBlueColor.setCheck(false);
                    viewBlueColor.setCheck(false);
                    viewVioletColor.setCheck(true);
                    viewWhiteColor.setCheck(false);
                }
                break;
            case R.id.color_view_white:
                if (editPhotoView != null) {
                    editPhotoView.setPaintColor(R.color.white);
                    viewRedColor.setCheck(false);
                    viewOrangeColor.setCheck(false);
                    viewYellowColor.setCheck(false);
                    viewGreenColor.setCheck(false);
                    viewGreyBlueColor.setCheck(false);
                    viewBlueColor.setCheck(false);
                    viewVioletColor.setCheck(false);
                    viewWhiteColor.setCheck(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 重拍相片功能
     */
    private void reTakePhotoFunc() {
        // The camera is told to write into the same file, so a retake overwrites the original; the
        // file is created first so the Uri points at an existing file.
        File mPhoto = new File(filePath);
        FileUtils.createOrExistsFile(mPhoto);
        reTakePhotoUri = Uri.fromFile(mPhoto);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_QUICK_CAPTURE, true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, reTakePhotoUri);
        // Request code 273 is matched in onActivityResult.
        startActivityForResult(intent, 273);
    }

    /**
     * Handles only a successful camera result (273 with RESULT_OK); every other result goes
     * straight to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 273 && resultCode == RESULT_OK) {
            mBitmap = null;
            if (mBitmap == null) {
                // Same quarter-size mutable decode as in onGlobalLayout, e.g. 4000x3000 becomes
                // 1000x750.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                options.inSampleSize = 4;
                options.inMutable = true;
                options.inJustDecodeBounds = false;
                mBitmap = BitmapFactory.decodeFile(filePath, options);
                options.inBitmap = mBitmap;
            }
            // If the new file cannot be decoded, the editor keeps its current image.
            if (mBitmap == null) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            int rotation = BitmapUtils.readExifRotation(filePath);
            if (rotation != 0) {
                mBitmap = BitmapUtils.rotateBitmap(mBitmap, Math.abs(rotation));
            }
            if (layEditPhotoView != null) {
                // The old editor bitmap is released before the new one is set at the stored
                // container size.
                editPhotoView.recycleBitmap();
                editPhotoView.setImage(mBitmap, layEditPhotoViewWidth, layEditPhotoViewHeight);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 选择编画笔写字模式
     */
    public void editText(View v) {
        // Hides the color tools, switches the editor to text mode and opens the input popup.
        rayColorTools.setVisibility(View.GONE);
        if (editPhotoView != null) {
            editPhotoView.setEditModel("EDIT_TEXT");
            //弹出编辑的弹窗
            showPopupWindow();
        }
    }

    /**
     * 选择画笔编辑模式
     */
    public void editPen(View v) {
        // Shows the color tools again and switches the editor to pen mode.
        rayColorTools.setVisibility(View.VISIBLE);
        if (editPhotoView != null) {
            editPhotoView.setEditModel("EDIT_PEN");
        }
    }

    /**
     * @Title: showPopupWindow
     * @Description: 文字输入框显示功能
     * @Params: []
     * @Return: void
     */
    private void showPopupWindow() {
        // A new popup is built on each call, starting with the previous text. Its callback stores
        // the entered text and adds it to the editor with this activity as OnModifyListener, so
        // later edits of that text come back through onModify.
        editTextPopupWindow = new EditTextPopup(this, strEdit, strEdit -> {
            this.strEdit = strEdit;
            editPhotoView.addText(strEdit, this);
        });

        //显示窗口
        if (!editTextPopupWindow.isShowing()) {//editTextPopupWindow不在显示状态
            editTextPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);//设置layout在PopupWindow中显示的位置
        }
    }

    @Override
    public void onModify(String strEdit) {
        this.strEdit = strEdit;
        runOnUiThread(() -> {
            if (editPhotoView != null) {
                editPhotoView.setEditModel("EDIT_TEXT");
                rayColorTools.setVisibility(View.GONE);
                showPopupWindow();
            }
        });
    }

    @Override
    protected void onDestroy() {
        editPhotoView = null;
        layEditPhotoView = null;
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
        super.onDestroy();
    }
}
