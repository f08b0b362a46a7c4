package com.dalteto.zhdc_mobile.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dalteto.mobile.ydzj.shop.R;
import com.dalteto.zhdc_mobile.base.BaseApplication;
import com.dalteto.zhdc_mobile.base.UserBaseInfo;
import com.dalteto.zhdc_mobile.callback.JsonArrayCallback;
import com.dalteto.zhdc_mobile.util.BitmapUtils;
import com.dalteto.zhdc_mobile.util.DateUtils;
import com.dalteto.zhdc_mobile.util.FileUtils;
import com.dalteto.zhdc_mobile.util.LogUtils;
import com.dalteto.zhdc_mobile.util.WatermarkUtils;
import com.dalteto.zhdc_mobile.widget.photoAlbum.model.Photo;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BitmapAsyc extends AsyncTask {
    private List<Photo> photos;
    /**
     * Must be UploadTakePhoto, UploadSelectPhoto or UserHeaderPhoto; any other value does no work
     * and the callback is never called, and null throws in doInBackground.
     */
    private String bitmapFromType;  //从何处选择图片
    private JsonArrayCallback bitmapListener;
    private String strWaterMark;
    private boolean isTimeWaterMark = false;
    private boolean thumbnailbase64;
    private String srcPath;
    private Context context;

    /**
     * Leaves strWaterMark null and isTimeWaterMark false, so a taken photo built this way gets no
     * watermark.
     */
    public BitmapAsyc(String srcPath, String bitmapFromType, JsonArrayCallback bitmapListener) {
        this.srcPath = srcPath;
        this.bitmapListener = bitmapListener;
        this.bitmapFromType = bitmapFromType;
        context = BaseApplication.getInstance().getContext();
    }
    public BitmapAsyc(String srcPath,boolean isTimeWaterMark, String strWaterMark, String bitmapFromType, JsonArrayCallback bitmapListener) {

        this.bitmapListener = bitmapListener;
        this.strWaterMark = strWaterMark;
        this.isTimeWaterMark = isTimeWaterMark;
        this.srcPath = srcPath;
        this.bitmapFromType = bitmapFromType;
        context = BaseApplication.getInstance().getContext();
    }

    public BitmapAsyc(List<Photo> photos, boolean isTimeWaterMark, String strWaterMark, String bitmapFromType, boolean thumbnailbase64, JsonArrayCallback bitmapListener) {
        this.photos = photos;
        this.isTimeWaterMark = isTimeWaterMark;
        this.strWaterMark = strWaterMark;
        this.bitmapListener = bitmapListener;
        this.bitmapFromType = bitmapFromType;
        this.thumbnailbase64 = thumbnailbase64;
        context = BaseApplication.getInstance().getContext();
    }

    @Override
    protected String doInBackground(Object[] params) {
        if(bitmapFromType.equals("UploadTakePhoto")){
            takePhoto();
        } else if(bitmapFromType.equals("UploadSelectPhoto")){
            LogUtils.log("选择图片");
            editSelectPhoto();
        }else if(bitmapFromType.equals("UserHeaderPhoto")){
           userHeaderDeal();
        }
        return "";
    }

    //选择的图片处理
    private void editSelectPhoto() {
        LogUtils.log("编辑选择图片");
        JSONArray jsonArray = new JSONArray();
        Bitmap bitmap = null;
        for (Photo photo : photos){
            // Reset for each photo so a watermark drawn on the previous one is never saved over
            // this photo's copy.
            bitmap = null;
            String newImagePath = FileUtils.getUploadImageDir() + UUID.randomUUID() + ".jpg";
            // Works on a copy under a random UUID name so the chosen file is untouched; if the
            // copy fails the photo is skipped and gets no entry in the result.
            if(FileUtils.copyFile(photo.path,newImagePath)){
                File newImageFile = new File(newImagePath);
                Bitmap newImage = BitmapFactory.decodeFile(newImageFile.getPath());
                if(!TextUtils.isEmpty(strWaterMark)){
                    // A multi-line watermark is split at its last newline: the head, plus the time
                    // if requested, is drawn at offset 5, 20, and the trimmed tail is drawn over
                    // that at 5, 10. For example Site A\nRoom 3 gives Site A and Room 3, while
                    // a\nb\nc keeps a\nb together as the head.
                    if (strWaterMark.contains("\n")) {
                        String firstText ="";
                        if (isTimeWaterMark) {firstText = strWaterMark.substring(0, strWaterMark.lastIndexOf("\n")) + "  " + DateUtils.getCurrentTime();}
                        else{firstText = strWaterMark.substring(0, strWaterMark.lastIndexOf("\n"));}
                        Bitmap textAndTime = WatermarkUtils.drawTextToBitmap(context, newImage, firstText, 8, context.getResources().getColor(R.color.edit_photo_date_text_color), 5, 20);
                        bitmap = WatermarkUtils.drawTextToBitmap(context, textAndTime, strWaterMark.substring(strWaterMark.lastIndexOf("\n")).trim(), 8, context.getResources().getColor(R.color.edit_photo_date_text_color), 5, 10);
                    }
                    else{
                        String waterMarkText = isTimeWaterMark ? strWaterMark + "  " +  DateUtils.getCurrentTime() : strWaterMark;
                        if(bitmap ==null){
                            bitmap = WatermarkUtils.drawTextToBitmap(context, newImage, waterMarkText, 8, context.getResources().getColor(R.color.edit_photo_date_text_color), 5, 20);
                        }
                        else{
                            bitmap = WatermarkUtils.drawTextToBitmap(context, bitmap, waterMarkText, 8, context.getResources().getColor(R.color.edit_photo_date_text_color), 5, 20);
                        }
                    }
                }
                // The copy is rewritten at quality 90 only when a watermark was drawn; otherwise
                // its copied bytes stay as they are.
                if(bitmap !=null){
                    if(FileUtils.createFile(newImageFile))  BitmapUtils.saveBitmap(bitmap,newImageFile,90);

                }
                // The thumbnail is taken from the copy after any watermark, so it shows the
                // watermark too, and is saved at quality 80 under a second UUID name.
                Bitmap thumbnail = BitmapUtils.decodeSampledBitmap(newImagePath, 100, 100);
                File thumbnailFile = new File(FileUtils.getUploadImageDir() + UUID.randomUUID() + ".jpg");
                FileUtils.createFile(thumbnailFile);
                BitmapUtils.saveBitmap(thumbnail, thumbnailFile,80);

                try{
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("bigimageUrl", "ifcaimg://upload/" + newImageFile.getName());
                    jsonObject.put("imageUrl", "ifcaimg://upload/" + thumbnailFile.getName());

                    jsonObject.put("imageId", newImageFile.getName());

                    String base64String = BitmapUtils.encodeToBase64(BitmapFactory.decodeFile(thumbnailFile.getPath()));
                    jsonObject.put("thumbnailbase64Url", base64String);
                    jsonArray.put(jsonObject);
                } catch (JSONException e){
                    e.printStackTrace();
                    bitmapListener.onError("select image :" + e.toString());
                }
            }
        }
        // Always called, with an empty array when the list is empty or every copy failed.
        bitmapListener.onSuccess(jsonArray);
    }

    //拍照图片处理
    private void takePhoto() {
        try{
            File file = new File(srcPath);
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            // The timestamp goes on at 10, 10 and overwrites srcPath at quality 70; bitmap then
            // points to the stamped image so the text watermark below is drawn on top of it.
            if (isTimeWaterMark){
                String curTime = DateUtils.getCurrentTime();
                Bitmap newBitmap = WatermarkUtils.drawTextToBitmap(context, bitmap,curTime, 8, context.getResources().getColor(R.color.edit_photo_date_text_color), 10, 10);
                FileUtils.createFile(file);
                BitmapUtils.saveBitmap(newBitmap,file,70);
                bitmap = newBitmap;
            }
            if(!TextUtils.isEmpty(strWaterMark)){
                // Drawn at 10, 40, below the timestamp, and saved over srcPath again at quality
                // 100, so the source file keeps every watermark.
                Bitmap newWaterBitmap = WatermarkUtils.drawTextToBitmap(context,bitmap,strWaterMark,8,context.getResources().getColor(R.color.edit_photo_date_text_color),10,40);
                FileUtils.createFile(file);

                BitmapUtils.saveBitmap(newWaterBitmap,file,100);
            }
            //加水印后再压缩上传
            String newImagePath = FileUtils.getUploadImageDir() + UUID.randomUUID().toString() + ".jpg";
            // The copy only creates the thumbnail file: it is overwritten by the thumbnail at
            // quality 70, so imageUrl names the thumbnail while bigimageUrl and imageId name the
            // watermarked source file.
            FileUtils.copyFile(srcPath, newImagePath);
            File newFile = new File(newImagePath);
            Bitmap thumbnail = BitmapUtils.decodeSampledBitmap(newFile.getPath(), 100, 100);
            FileUtils.createFile(newFile);
            BitmapUtils.saveBitmap(thumbnail, newFile,70);
            if (thumbnail != null && !thumbnail.isRecycled()) thumbnail.recycle();
            if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("bigimageUrl", "ifcaimg://upload/" + file.getName());
            jsonObject.put("imageUrl", "ifcaimg://upload/" + newFile.getName());

            jsonObject.put("imageId", file.getName());

            String base64String = BitmapUtils.encodeToBase64(BitmapFactory.decodeFile(newFile.getPath()));
            jsonObject.put("thumbnailbase64Url", base64String);
            jsonArray.put(jsonObject);
            bitmapListener.onSuccess(jsonArray);
        } catch (JSONException e){
            e.printStackTrace();
            bitmapListener.onError("take image info:"+e.toString());
        }
    }

    public void userHeaderDeal(){
        Bitmap bitmap = BitmapUtils.decodeSampledBitmap(srcPath, 200, 200);
        int degree = BitmapUtils.readPictureDegree(srcPath);
        if (degree != 0) {
            // Rotates by the absolute value of the degree readPictureDegree returns, so -90 and 90
            // both pass 90 to rotateBitmap.
            bitmap = BitmapUtils.rotateBitmap(bitmap, Math.abs(degree));
        }
        // Saved at quality 70 as the user name followed by UserHeader.jpg in the user directory;
        // the source is then deleted and onSuccess gets null instead of an array.
        File newFile = new File(FileUtils.getUserDir() + UserBaseInfo.getInstance().getUserName() + "UserHeader.jpg");
        FileUtils.createFile(newFile);
        BitmapUtils.saveBitmap(bitmap, newFile,70);
        FileUtils.deleteFile(srcPath);
        bitmapListener.onSuccess(null);
    }
}
