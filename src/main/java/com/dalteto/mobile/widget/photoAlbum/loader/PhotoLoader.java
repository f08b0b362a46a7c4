/*
 * Reads the device's photos for the album screen. loadFolders scans MediaStore off the main thread
 * and reports to the PhotoAlbumView an "all photos" entry followed by one folder per directory, each
 * with its newest photo as cover. loadAllPhotos (MediaStore, newest first) and loadPhotosFrom (the
 * image files of one directory, newest first) answer at once.
 */
package com.dalteto.mobile.widget.photoAlbum.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.dalteto.mobile.widget.photoAlbum.model.Photo;
import com.dalteto.mobile.widget.photoAlbum.model.PhotoFolder;
import com.dalteto.mobile.widget.photoAlbum.view.PhotoAlbumView;
import com.dalteto.mobile.ydzj.shop.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PhotoLoader {
    private PhotoAlbumView view;

    public PhotoLoader(PhotoAlbumView view) {
        this.view = view;
    }

    public void loadFolders(final Context context) {
        view.onLoadStart();
        final String allName = context.getString(R.string.album_all_photos);
        new AsyncTask<Void, Void, List<PhotoFolder>>() {
            @Override
            protected List<PhotoFolder> doInBackground(Void... params) {
                List<Photo> photos = loadAllPhotos(context);
                // Photos come newest first, so the first one seen in a directory is its cover.
                Map<String, PhotoFolder> dirs = new LinkedHashMap<>();
                for (Photo photo : photos) {
                    File dir = new File(photo.path).getParentFile();
                    if (dir != null && !dirs.containsKey(dir.getPath())) {
                        dirs.put(dir.getPath(), new PhotoFolder(dir.getName(), dir.getPath(), photo.path, false));
                    }
                }
                List<PhotoFolder> folders = new ArrayList<>();
                folders.add(new PhotoFolder(allName, null, photos.isEmpty() ? null : photos.get(0).path, true));
                folders.addAll(dirs.values());
                return folders;
            }

            @Override
            protected void onPostExecute(List<PhotoFolder> folders) {
                view.onFoldersLoaded(folders);
                view.onLoadFinish();
            }
        }.execute();
    }

    public List<Photo> loadAllPhotos(Context context) {
        List<Photo> photos = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                photos.add(new Photo(cursor.getString(0)));
            }
            cursor.close();
        }
        return photos;
    }

    public List<Photo> loadPhotosFrom(File dir) {
        List<File> files = new ArrayList<>();
        File[] list = dir.listFiles();
        if (list != null) {
            for (File file : list) {
                String name = file.getName().toLowerCase();
                if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                    files.add(file);
                }
            }
        }
        Collections.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        List<Photo> photos = new ArrayList<>();
        for (File file : files) {
            photos.add(new Photo(file.getPath()));
        }
        return photos;
    }
}
