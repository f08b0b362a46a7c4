/*
 * One picture of a business task package: its file name (the imageId the page sent, which is also
 * its entry name in the zip) and the full path of the file in the media folder.
 */
package org.apache.cordova.uploadpicture;

public class UploadPhotoInfo {

    public String name;

    public String path;
}
