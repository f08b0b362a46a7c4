/*
 * Lets the user draw or type text over a photo file, then writes the result back over that same
 * file. launch passes a bundle with the file path and watermark settings, and init reads it and
 * wires the click handlers. The photo is decoded only once the drawing container has a real size;
 * at that point an EditPhotoView is built and added to the container. The colour selectors and the
 * pen and text modes all act on that one EditPhotoView. The complete button saves its bitmap,
 * returns the path with result code 289 and hands the screen to ActivityStack. mBitmap holds the
 * current bitmap and is recycled on save or destroy.
 */
package com.dalteto.mobile.activity;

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

import com.dalteto.mobile.base.BaseActivity;
import com.dalteto.mobile.util.ActivityStack;
import com.dalteto.mobile.util.ImageUtils;
import com.dalteto.mobile.util.FileUtils;
import com.dalteto.mobile.service.FileOperationThreadPool;
import com.dalteto.mobile.widget.ColorSelectView;
import com.dalteto.mobile.widget.EditPhotoView;
import com.dalteto.mobile.widget.EditTextPopupWindow;
import com.dalteto.mobile.ydzj.shop.R;

import java.io.File;

/**
 * @describe 图片编辑
 * @className: EditPhotoActivity
 */
public class EditPhotoActivity extends BaseActivity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, EditPhotoView.TextModifyListener {

    /**
     * Bundle keys read by initData; callers build the bundle with these keys and hand it to
     * launch.
     */
    public static final String FILE_URL = "File_Url";
    public static final String IS_TIME_WATER_MARK = "IS_WATER_MARK";
    public static final String WATER_TEXT = "Water_text";
    public static final String EDITABLE = "editable";

    @BindView(R.id.linearlayout_edit_photo)
    LinearLayout layEditPhotoView;//绘图容器
    @BindView(R.id.btn_edit_photo_complete)
    Button btnComplete;//完成
    @BindView(R.id.color_view_red)
    ColorSelectView viewRedColor;//红色
    @BindView(R.id.color_view_orange)
    ColorSelectView viewOrangeColor;//橙色
    @BindView(R.id.color_view_yellow)
    ColorSelectView viewYellowColor;//黄色
    @BindView(R.id.color_view_green)
    ColorSelectView viewGreenColor;//绿色
    @BindView(R.id.color_view_grey_blue)
    ColorSelectView viewGreyBlueColor;//灰蓝色
    @BindView(R.id.color_view_blue)
    ColorSelectView viewBlueColor;//蓝色
    @BindView(R.id.color_view_violet)
    ColorSelectView viewVioletColor;//紫色
    @BindView(R.id.color_view_white)
    ColorSelectView viewWhiteColor;//白色
    @BindView(R.id.ray_edit_photo_color_tools)
    RelativeLayout rayColorTools;//画笔颜色

    private EditPhotoView editPhotoView;//绘图区域

    //文件
    private Uri reTakePhotoUri;//重拍图片Uri
    /**
     * Path of the photo that is decoded for editing and later overwritten with the edited image.
     * It is also the value returned under FILE_URL.
     */
    private String filePath;//原图路径
    private boolean isTimeWaterMark;
    private String waterText;
    private EditTextPopupWindow editTextPopupWindow;
    private String strEdit;
    private boolean editable;//控制是不是可编辑（true:允许编辑，false:不允许编辑）

    //绘图相关
    private int layEditPhotoViewWidth = 0;
    /**
     * This field and the width above hold the drawing container's size. Both are recorded in
     * onGlobalLayout and reused when a retaken photo is loaded into the editor.
     */
    private int layEditPhotoViewHeight = 0;
    private Bitmap mBitmap = null;

    /**
     * Starts the editor for a result with request code 276. The bundle is stored under the extra
     * name "Bundle", which is the name initData reads back.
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

        // 获取传入数据
        initData();
        // 视图初始化
        initView();
    }

    private void initData() {

        Intent intent = getIntent();
        // getBundleExtra gives null when the activity was not started through launch, and the
        // reads below would then fail.
        Bundle bundle = intent.getBundleExtra("Bundle");
        filePath = bundle.getString(FILE_URL);
        isTimeWaterMark = bundle.getBoolean(IS_TIME_WATER_MARK, false);
        waterText = bundle.getString(WATER_TEXT);
        // Flags that are absent default to false, so a bundle without these keys gives no time
        // watermark and no editing.
        editable = bundle.getBoolean(EDITABLE);
    }

    private void initView() {

        // 返回
        TextView tvBack = (TextView) findViewById(R.id.tv_back);
        tvBack.setOnClickListener(this);

        // 选择画笔颜色

        // 红色选取框
        viewRedColor.setOnClickListener(this);
        // 橙色选取框
        viewOrangeColor.setOnClickListener(this);
        // 黄色选取框
        viewYellowColor.setOnClickListener(this);
        // 绿色选取框
        viewGreenColor.setOnClickListener(this);
        // 灰蓝色选取框
        viewGreyBlueColor.setOnClickListener(this);
        // 蓝色选取框
        viewBlueColor.setOnClickListener(this);
        // 紫色选取框
        viewVioletColor.setOnClickListener(this);
        // 白色选取框
        viewWhiteColor.setOnClickListener(this);

        // 日期水印
        Button btnEditPhotoDate = (Button) findViewById(R.id.btn_edit_photo_date);

        // 完成
        btnComplete.setOnClickListener(this);
        btnEditPhotoDate.setOnClickListener(this);

        // The container has no size yet during init, so bitmap loading waits for a layout pass in
        // onGlobalLayout.
        layEditPhotoView.getViewTreeObserver().addOnGlobalLayoutListener(this);

    }

    @Override
    public void onGlobalLayout() {
        layEditPhotoViewWidth = layEditPhotoView.getWidth();
        layEditPhotoViewHeight = layEditPhotoView.getHeight();
        // Layout passes that still report a zero width or height are ignored and the listener
        // stays registered. Loading therefore runs on the first pass that reports a real size.
        if (layEditPhotoViewWidth == 0 || layEditPhotoViewHeight == 0) return;
        // Removing the listener here keeps later layout passes from building a second
        // EditPhotoView.
        layEditPhotoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        editPhotoView = new EditPhotoView(mContext);
        // 加载原图
        mBitmap = null;
        // Decodes at a quarter of each side, so a 4000 x 3000 photo becomes a 1000 x 750 mutable
        // bitmap. The decode runs once, and loading stops if decodeFile returns null.
        if (mBitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // 不下载图片获取图片大小
            options.inJustDecodeBounds = true;
            // 缩放
            options.inSampleSize = 4;
            options.inMutable = true;
            options.inJustDecodeBounds = false;
            // 获取原图
            mBitmap = BitmapFactory.decodeFile(filePath, options);
            options.inBitmap = mBitmap;
        }
        if (mBitmap == null) return;
        // The bitmap is turned by the absolute value of the angle ImageUtils reports for the file,
        // so 90 and -90 both give a 90 degree turn.
        int degree = ImageUtils.readPictureDegree(filePath);
        if (degree != 0) {
            mBitmap = ImageUtils.rotateBitmap(mBitmap, Math.abs(degree));
        }
        // The watermark settings reach the view before setImage, which receives the bitmap and the
        // container size recorded above.
        editPhotoView.setAddDate(isTimeWaterMark);
        editPhotoView.setWaterText(waterText);
        editPhotoView.setImage(mBitmap, layEditPhotoViewWidth, layEditPhotoViewHeight);
        layEditPhotoView.addView(editPhotoView);
    }

    /**
     * @describe 保存图片到本地相关
     */
    private void savePhoto() {

        // savePhoto is reached only from the complete button, which has already been made
        // unclickable. The button is made clickable again when no edited bitmap is available or
        // the file cannot be created or written.
        if (editPhotoView != null) {
            mBitmap = editPhotoView.getEditBitmap();//获取编辑好的图片
            if (mBitmap == null) {
                btnComplete.setClickable(true);
                return;
            }

            File imageFile = new File(filePath);
            // The edited bitmap is saved at quality 100 over the original file and then recycled.
            // The returned file's path goes back to the caller with result code 289.
            if (FileUtils.createFile(imageFile)) {
                showLoading(getString(R.string.tip_bitmap_create));
                imageFile = ImageUtils.saveBitmap(mBitmap, imageFile, 100);//覆盖原图
                if (imageFile == null) {
                    closeDialog();
                    FileOperationThreadPool.getInstance().writeLog("图片保存失败");
                    btnComplete.setClickable(true);
                    return;
                }
                if (mBitmap != null && !mBitmap.isRecycled()) {
                    mBitmap.recycle();
                    mBitmap = null;
                }
                Intent intent = new Intent();
                intent.putExtra(FILE_URL, imageFile.getPath());
                setResult(289, intent);
                // Makes the same ActivityStack call that the back button makes.
                ActivityStack.getInstance().finishActivity(this);
            } else {
                FileOperationThreadPool.getInstance().writeLog("图片保存失败");
                btnComplete.setClickable(true);
            }
        }
    }

    /**
     * 重置
     *
     * @param view
     */
    public void resetPhoto(View view) {

        if (editPhotoView != null) {
            editPhotoView.undo();
        }
    }

    @Override
    public void onClick(View v) {
        // Each colour case does nothing until the EditPhotoView exists. Otherwise it passes a
        // colour resource id to the editor and checks exactly that one selector, unchecking the
        // other seven.
        switch (v.getId()) {

            case R.id.tv_back:

                // 返回
                ActivityStack.getInstance().finishActivity(this);
                break;

            case R.id.color_view_red:

                if (editPhotoView != null) {
                    // 设置画笔红色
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
                    // 设置画笔橙色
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
                    // 设置画笔黄色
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
                    // 设置画笔绿色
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
                    // 设置画笔灰蓝色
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
                    // 设置画笔蓝色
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
                    // 设置画笔紫色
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
                    // 设置画笔白色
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

            case R.id.btn_edit_photo_complete:
                // Disabling the button before saving stops a second tap from starting another save
                // while this one runs.
                btnComplete.setClickable(false);
                savePhoto();
                break;

            case R.id.btn_edit_photo_date:
                break;
        }
    }

    /**
     * @describe 重拍图片相关
     */
    private void reTakePhotoFunc() {

        File file = new File(filePath);
        FileUtils.createFile(file);
        reTakePhotoUri = Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //开启相机自带的相机模式
        intent.putExtra("android.intent.extra.quickCapture", true);
        //开启相机后直接拍照自动保存，不用点击拍照按钮
        intent.putExtra(MediaStore.EXTRA_OUTPUT, reTakePhotoUri);
        //Uri 是刚才的图片保存至SD卡的路径。
        startActivityForResult(intent, 273);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // After a successful retake the file at filePath holds the new photo. It is decoded,
        // sampled and rotated the same way as in onGlobalLayout. recycle is called on the existing
        // editor, which is then given the new bitmap with the stored container size.
        if (requestCode == 273) {
            if (resultCode == Activity.RESULT_OK) {
                mBitmap = null;
                if (mBitmap == null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // 不下载图片获取图片大小
                    options.inJustDecodeBounds = true;
                    // 缩放
                    options.inSampleSize = 4;
                    options.inMutable = true;
                    options.inJustDecodeBounds = false;
                    // 获取原图
                    mBitmap = BitmapFactory.decodeFile(filePath, options);
                    options.inBitmap = mBitmap;
                }
                if (mBitmap == null) {
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
                }
                int degree = ImageUtils.readPictureDegree(filePath);
                if (degree != 0) {
                    mBitmap = ImageUtils.rotateBitmap(mBitmap, Math.abs(degree));
                }
                if (layEditPhotoView != null) {
                    editPhotoView.recycle();
                    editPhotoView.setImage(mBitmap, layEditPhotoViewWidth, layEditPhotoViewHeight);
                }
            }
        }
        // The superclass sees every result, including those for request code 273.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 文字编辑
     *
     * @param view
     */
    public void editText(View view) {
        rayColorTools.setVisibility(View.GONE);
        if (editPhotoView != null) {
            editPhotoView.setEditModel("EDIT_TEXT");
            showPopupWindow();
        }

    }

    /**
     * 涂鸦编辑
     *
     * @param view
     */
    public void editPen(View view) {

        // Pen mode shows the colour tools again so that a pen colour can be picked while drawing.
        rayColorTools.setVisibility(View.VISIBLE);
        if (editPhotoView != null) {
            editPhotoView.setEditModel("EDIT_PEN");
        }
    }

    /**
     * @describe 显示输入文字dialog
     */
    private void showPopupWindow() {

        // A new popup is built on each call and prefilled with the last text in strEdit. When the
        // popup reports text through the callback, the text is kept in strEdit and passed to the
        // editor together with this activity.
        editTextPopupWindow = new EditTextPopupWindow(this, strEdit, str -> {
            this.strEdit = str;
            editPhotoView.setText(str, EditPhotoActivity.this);
        });
        if (!editTextPopupWindow.isShowing()) {
            editTextPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }

    }

    @Override
    public void onModify(String text) {

        // Receives text from EditPhotoView's modify listener. The UI work is posted with
        // runOnUiThread, so it happens on the main thread whichever thread calls onModify. The
        // popup then opens prefilled with this text.
        strEdit = text;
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
        // The editor and container references are dropped. The current bitmap is recycled unless
        // the save path has already recycled it and set it to null.
        editPhotoView = null;
        layEditPhotoView = null;
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
        super.onDestroy();
    }

}
