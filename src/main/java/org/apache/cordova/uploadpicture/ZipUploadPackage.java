/*
 * Packs a business task for upload: the page's BizData JSON as the entry BizData.json and each
 * picture under its own name, all at the root of the zip file dir + fileName. The upload queue then
 * sends the zip in chunks.
 */
package org.apache.cordova.uploadpicture;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUploadPackage {

    private static final String DATA_ENTRY = "BizData.json";

    private static ZipUploadPackage instance;

    public static synchronized ZipUploadPackage getInstance() {
        if (instance == null) {
            instance = new ZipUploadPackage();
        }
        return instance;
    }

    /**
     * Writes the zip; true when it is complete, false (and no zip left behind) on a read or write
     * failure.
     */
    public boolean zipPackage(JSONObject json, List<UploadPhotoInfo> photos, String fileName, String dir) {
        new File(dir).mkdirs();
        File zip = new File(dir, fileName);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(DATA_ENTRY));
            out.write(json.toString().getBytes(Charset.forName("UTF-8")));
            out.closeEntry();
            byte[] buffer = new byte[8192];
            for (UploadPhotoInfo photo : photos) {
                out.putNextEntry(new ZipEntry(photo.name));
                try (InputStream in = new FileInputStream(photo.path)) {
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                }
                out.closeEntry();
            }
        } catch (IOException e) {
            e.printStackTrace();
            zip.delete();
            return false;
        }
        return true;
    }
}
