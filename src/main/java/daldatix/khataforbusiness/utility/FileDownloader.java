package daldatix.khataforbusiness.utility;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies what a URL serves into a file, on the calling thread. A failure is logged and returns false.
 */
public class FileDownloader {

    public static boolean downloadFile(String fileUrl, File file) {
        try (InputStream inputStream = new URL(fileUrl).openStream();
             OutputStream outputStream = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = inputStream.read(buffer)) > 0; ) {
                outputStream.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            Log.d("FileDownloader", "download failed " + fileUrl, e);
            return false;
        }
    }
}
