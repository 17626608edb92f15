/*
 * Static string and path helpers for downloads: pulling the file name or extension out of a URL,
 * taking the embedded target out of an APK redirect URL, choosing and creating a save directory,
 * and turning byte counts into a percentage.
 */
package com.telrono.rom.activities.download.common;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.telrono.rom.flashrom.FileUtil;

import java.io.File;

/**
 * 字符串相关的处理类
 */
public class StringUtil {

    /**
     * 获取获取Url中的文件名 例如:http://xxxx/my.png return my.png
     */
    public static String getUrlFileName(String fileUrl) {
        if (!TextUtils.isEmpty(fileUrl)) {
            int start = fileUrl.lastIndexOf("/");
            if (start != -1) {
                String fileName;
                fileName = fileUrl.substring(start + 1);
                if (!TextUtils.isEmpty(fileName)) {
                    fileUrl = fileName;
                }
            }
        }
        return fileUrl;
    }

    public static String getDownLoadUri(String uri) {
        if (uri.endsWith(".apk") && uri.contains("&url=")) {
            String url = uri.substring(uri.lastIndexOf("&url=") + 5);
            return url;
        } else {
            return uri;
        }

    }

    public static String getSavePath(Context context, String dir) {
        boolean sdCardExist = StorageUtil.isExternalStorageAvailable();
        if (sdCardExist) {
            return getPath(Environment.getExternalStorageDirectory(), dir);
        } else {
            // Without external storage the app-private files directory is used instead.
            return getPath(context.getFilesDir(), dir);
        }
    }

    public static String getExtension(String uri) {
        String ext = "";
        if (!TextUtils.isEmpty(uri) && uri.contains(".")) {
            // Cuts from the last "." anywhere in the string and keeps the dot, so "f.apk" gives
            // ".apk".
            ext = uri.substring(uri.lastIndexOf("."));
        }

        return ext;
    }

    public static String getPath(File f, String dir) {
        // dir is appended with no separator, so it must start with one. For example, "/sdcard"
        // plus "/rom" gives "/sdcard/rom".
        File file = new File(f.getAbsolutePath() + dir);
        if (!file.exists()) {
            boolean isSuccess = file.mkdirs();
            System.out.println(isSuccess);
        }
        // Returned even when mkdirs failed; the result is only printed.
        return file.getAbsolutePath();
    }

    public static String getFilePath(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return Environment.getDownloadCacheDirectory() + File.separator;
        } else {
            return FileUtil.getDefaultPath() + getUrlFileName(fileName);
        }
    }
    
    public static int getProgressValue(long totalSize, long currentSize) {
        if (totalSize != -1 && totalSize != 0) {
            // The multiplication is done in long before the division, so large byte counts don't
            // overflow int. For example, 512 of 2048 bytes gives 25.
            return (int) (currentSize * 100/ totalSize);
        } else {
            return 0;
        }

    }


}
