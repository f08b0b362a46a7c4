/*
 * Base64 text of file chunks for the JSON upload bodies (ContentOfBase64). The encoding is the
 * standard alphabet with padding and no line breaks, done by android.util.Base64.
 */
package org.apache.cordova.uploadpicture;

public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
