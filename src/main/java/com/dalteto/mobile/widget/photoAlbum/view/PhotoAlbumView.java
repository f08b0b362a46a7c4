/*
 * The album screen as PhotoLoader sees it: told when a folder scan starts, what folders it found and
 * when it has finished.
 */
package com.dalteto.mobile.widget.photoAlbum.view;

import com.dalteto.mobile.widget.photoAlbum.model.PhotoFolder;

import java.util.List;

public interface PhotoAlbumView {
    void onLoadStart();

    void onFoldersLoaded(List<PhotoFolder> folders);

    void onLoadFinish();
}
