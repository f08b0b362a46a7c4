/*
 * A folder of photos in the album: its name, directory path and cover photo. The "all photos" entry
 * has no path and isAll() true.
 */
package com.dalteto.mobile.widget.photoAlbum.model;

public class PhotoFolder {
    private String name;
    private String path;
    private String coverPath;
    private boolean all;

    public PhotoFolder(String name, String path, String coverPath, boolean all) {
        this.name = name;
        this.path = path;
        this.coverPath = coverPath;
        this.all = all;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public boolean isAll() {
        return all;
    }
}
