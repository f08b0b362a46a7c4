/*
 * Describes one file download: URL, file name, target path and a caller-typed payload.
 */
package com.dalteto.zhdc_mobile.entity;

public class DownLoadFileModel<T> {

    public T data;

    public String fileUrl;

    public String fileName;

    public String writeToPath;
}
