/*
 * One picked or listed photo: its file path and the remark the user may add in the preview. Lists of
 * it travel between the album screens as Serializable extras.
 */
package com.dalteto.mobile.widget.photoAlbum.model;

import java.io.Serializable;

public class Photo implements Serializable {
    public String path;
    public String remark;

    public Photo(String path) {
        this.path = path;
    }
}
