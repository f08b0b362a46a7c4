package com.dalteto.mobile.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dalteto.mobile.base.BaseApplication;
import com.dalteto.mobile.base.UserBaseInfo;
import com.dalteto.mobile.listener.BitmapResultListener;
import com.dalteto.mobile.util.AccountUtils;
import com.dalteto.mobile.util.FileUtils;
import com.dalteto.mobile.util.ImageUtils;
import com.dalteto.mobile.util.WaterMarkUtils;
import com.dalteto.mobile.widget.photoAlbum.model.Photo;
import com.dalteto.mobile.ydzj.shop.R;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener methods are called from inside doInBackground, so they run on the background thread
 * rather than in onPostExecute.
 */
public class BitmapAsyc extends AsyncTask {
    /**
     * In the select-photo path, a newline splits this text into two lines that are drawn at
     * different vertical offsets.
     */
    private String strWaterMark;
    /**
     * Defaults to false, so the first constructor never adds a time stamp.
     */
    private boolean isTimeWaterMark = false;
    private BitmapResultListener bitmapListener;
    private String srcPath;
    /**
     * Must be "UploadTakePhoto", "UploadSelectPhoto" or "UserHeaderPhoto". Any other value makes
     * doInBackground do nothing and call neither listener method.
     */
    private String bitmapFromType;
    private Context context;
    private List<Photo> photos;
    private boolean thumbnailbase64;


    /**
     * Leaves strWaterMark null and isTimeWaterMark false, so a camera shot passed through here
     * gets no watermark.
     */
    public BitmapAsyc(String srcPath, String bitmapFromType, BitmapResultListener bitmapListener) {
        this.srcPath = srcPath;
        this.bitmapListener = bitmapListener;
        this.bitmapFromType = bitmapFromType;
        this.context = BaseApplication.getInstance().getContext();
    }

    public BitmapAsyc(String srcPath, boolean isTimeWaterMark, String strWaterMark, String bitmapFromType, BitmapResultListener bitmapListener) {
        this.bitmapListener = bitmapListener;
        this.strWaterMark = strWaterMark;
        this.isTimeWaterMark = isTimeWaterMark;
        this.srcPath = srcPath;
        this.bitmapFromType = bitmapFromType;
        this.context = BaseApplication.getInstance().getContext();
    }

    /**
     * This is the only constructor that sets photos, which the select-photo loop iterates.
     */
    public BitmapAsyc(List<Photo> photos, boolean isTimeWaterMark, String strWaterMark, String bitmapFromType, boolean thumbnailbase64, BitmapResultListener bitmapListener) {
        this.photos = photos;
        this.isTimeWaterMark = isTimeWaterMark;
        this.strWaterMark = strWaterMark;
        this.bitmapListener = bitmapListener;
        this.bitmapFromType = bitmapFromType;
        this.thumbnailbase64 = thumbnailbase64;
        this.context = BaseApplication.getInstance().getContext();
    }

    @Override
    protected String doInBackground(Object[] params) {
        // equals is called on bitmapFromType, so it must not be null.
        if (bitmapFromType.equals("UploadTakePhoto")) {
            takePhoto();
        } else if (bitmapFromType.equals("UploadSelectPhoto")) {
            editSelectPhoto();
        } else if (bitmapFromType.equals("UserHeaderPhoto")) {
            userHeaderDeal();
        }
        // The returned value carries nothing; results reach the caller only through
        // bitmapListener.
        return "";
    }

    /**
     * Each photo is first copied to a new random-named file, so the source image is never changed.
     * A photo whose copy fails is skipped without a report. onSuccess is called once after the
     * loop, even when the array is empty or onError was already sent for one photo.
     */
    private void editSelectPhoto() {
        JSONArray jsonArray = new JSONArray();
        Bitmap bitmap = null;
        for (Photo photo : photos) {
            String width1920Url = FileUtils.getMediaRootPath() + UUID.randomUUID() + ".jpg";
            if (FileUtils.copyFile(photo.path, width1920Url)) {
                File width1920File = new File(width1920Url);
                Bitmap width1920Bitmap = BitmapFactory.decodeFile(width1920File.getPath());
                if (!TextUtils.isEmpty(strWaterMark)) {
                    if (strWaterMark.contains("\n")) {
                        String timeStr;
                        if (isTimeWaterMark) {
                            // For "Site A\nRoom 3" with the time flag set, the first call draws
                            // "Site A" plus two spaces and the current time at offset 20. Because
                            // lastIndexOf is used, all text before the last newline goes into this
                            // first line.
                            timeStr = strWaterMark.substring(0, strWaterMark.lastIndexOf("\n")) + "  " + AccountUtils.getCurrentTime();

                        } else {
                            timeStr = strWaterMark.substring(0, strWaterMark.lastIndexOf("\n"));
                        }
                        Bitmap timeBitmap = WaterMarkUtils.addWaterMark(context, width1920Bitmap, timeStr, 8, context.getResources().getColor(R.color.edit_photo_date_text_color), 5, 20);
                        // The substring starts at the newline itself, and trim strips it, leaving
                        // "Room 3". This text is drawn at offset 10 on the bitmap from the
                        // previous call.
                        Bitmap bitmapPlace = WaterMarkUtils.addWaterMark(context, timeBitmap, strWaterMark.substring(strWaterMark.lastIndexOf("\n")).trim(), 8, context.getResources().getColor(R.color.edit_photo_date_text_color), 5, 10);
                        bitmap = bitmapPlace;
                    } else {
                        // Each photo gets its own watermark drawn on its own bitmap
                        String waterMark = isTimeWaterMark ? strWaterMark + "  " + AccountUtils.getCurrentTime() : strWaterMark;
                        bitmap = WaterMarkUtils.addWaterMark(context, width1920Bitmap, waterMark, 8, context.getResources().getColor(R.color.edit_photo_date_text_color), 5, 20);
                    }
                }
                // When there is no watermark text, the copied file stays as it was. Otherwise it
                // is overwritten with the marked bitmap at quality 90.
                if (bitmap != null && FileUtils.createFile(width1920File)) {
                    ImageUtils.saveBitmap(bitmap, width1920File, 90);
                }
                // The thumbnail is sampled from the copy after the overwrite, so it carries the
                // watermark as well.
                Bitmap width480Bitmap = ImageUtils.decodeSampledBitmap(width1920Url, 100, 100);
                File width480File = new File(FileUtils.getMediaRootPath() + UUID.randomUUID() + ".jpg");
                FileUtils.createFile(width480File);
                ImageUtils.saveBitmap(width480Bitmap, width480File, 80);
                try {
                    JSONObject json = new JSONObject();
                    json.put("bigimageUrl", "ifcaimg://upload/" + width1920File.getName());
                    json.put("imageUrl", "ifcaimg://upload/" + width480File.getName());
                    json.put("imageId", width1920File.getName());
                    // The thumbnail is read back from disk and then base64-encoded for the inline
                    // preview.
                    json.put("thumbnailbase64Url", ImageUtils.bitmapToBase64(BitmapFactory.decodeFile(width480File.getPath())));
                    jsonArray.put(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                    bitmapListener.onError("select image :" + e.toString());
                }
            }
        }
        bitmapListener.onSuccess(jsonArray);
    }

    /**
     * Writes the watermark straight into the camera file at srcPath, so that file becomes the big
     * image.
     */
    private void takePhoto() {
        try {
            File file = new File(srcPath);
            Bitmap bitmapTake = BitmapFactory.decodeFile(file.getPath());
            Bitmap markBase = bitmapTake;
            if (isTimeWaterMark) {
                Bitmap timeBitmap = WaterMarkUtils.addWaterMark(context, bitmapTake, AccountUtils.getCurrentTime(), 8, context.getResources().getColor(R.color.edit_photo_date_text_color), 10, 10);
                FileUtils.createFile(file);
                ImageUtils.saveBitmap(timeBitmap, file, 70);
                markBase = timeBitmap;
            }
            if (!TextUtils.isEmpty(strWaterMark)) {
                Bitmap timeBitmap = WaterMarkUtils.addWaterMark(context, markBase, strWaterMark, 8, context.getResources().getColor(R.color.edit_photo_date_text_color), 10, 40);
                FileUtils.createFile(file);
                ImageUtils.saveBitmap(timeBitmap, file, 100);
            }
            String strWidth480ImagePath = FileUtils.getMediaRootPath() + UUID.randomUUID().toString() + ".jpg";
            // The copyFile result is ignored. The copy is decoded within 100x100 bounds and saved
            // again at quality 70.
            FileUtils.copyFile(srcPath, strWidth480ImagePath);
            File new480File = new File(strWidth480ImagePath);
            Bitmap new480ViewBitmap = ImageUtils.decodeSampledBitmap(new480File.getPath(), 100, 100);
            FileUtils.createFile(new480File);
            ImageUtils.saveBitmap(new480ViewBitmap, new480File, 70);
            // Both bitmaps are recycled only after every save that uses them has finished.
            if (new480ViewBitmap != null && !new480ViewBitmap.isRecycled()) {
                new480ViewBitmap.recycle();
            }
            if (bitmapTake != null && !bitmapTake.isRecycled()) {
                bitmapTake.recycle();
            }
            JSONArray jsonArray = new JSONArray();
            JSONObject json = new JSONObject();
            json.put("bigimageUrl", "ifcaimg://upload/" + file.getName());
            json.put("imageUrl", "ifcaimg://upload/" + new480File.getName());
            json.put("imageId", file.getName());
            json.put("thumbnailbase64Url", ImageUtils.bitmapToBase64(BitmapFactory.decodeFile(new480File.getPath())));
            jsonArray.put(json);
            // The array always holds exactly one object here.
            bitmapListener.onSuccess(jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
            bitmapListener.onError("take image info:" + e.toString());
        }
    }

    /**
     * Decodes the image within 200x200 bounds and rotates it by the absolute angle that
     * ImageUtils.readPictureDegree reports.
     */
    public void userHeaderDeal() {
        Bitmap bitmap = ImageUtils.decodeSampledBitmap(srcPath, 200, 200);
        int degree = ImageUtils.readPictureDegree(srcPath);
        if (degree != 0) {
            bitmap = ImageUtils.rotateBitmap(bitmap, Math.abs(degree));
        }
        // The name is the app directory, the user name and "UserHeader.jpg", so each user has a
        // single avatar file that is overwritten on each run.
        File newFile = new File(FileUtils.getRootPath() + UserBaseInfo.getInstance().getUserName() + "UserHeader.jpg");
        FileUtils.createFile(newFile);
        ImageUtils.saveBitmap(bitmap, newFile, 70);
        // The source is deleted only after the save. No JSON is built, so the listener receives
        // null.
        FileUtils.deleteFile(srcPath);
        bitmapListener.onSuccess(null);
    }

}
