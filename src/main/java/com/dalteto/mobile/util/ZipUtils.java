/*
 * Unpacks a zip file into a folder (offline packages, menu icons, data packets) and packs one
 * file into a zip (the error log upload).
 */
package com.dalteto.mobile.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class ZipUtils {

    private ZipUtils() {
    }

    /**
     * Extracts every entry of the zip at zipPath below destDir; true when done.
     */
    public static boolean unzip(String zipPath, String destDir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            String base = new File(destDir).getCanonicalPath() + File.separator;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(destDir, entry.getName());
                if (!target.getCanonicalPath().startsWith(base)) {
                    throw new IOException("Entry outside destination: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    target.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(target)) {
                        FileUtils.copy(in, out);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Writes source as the single entry of the zip file zip; true when done.
     */
    public static boolean zipFile(File source, File zip) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
             InputStream in = new FileInputStream(source)) {
            out.putNextEntry(new ZipEntry(source.getName()));
            FileUtils.copy(in, out);
            out.closeEntry();
        }
        return true;
    }
}
