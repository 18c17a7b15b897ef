/*
 * Copies asset files into a directory under external storage and returns their absolute paths, for
 * code that needs real file paths. getFilePaths lists that directory, falling back to the assets
 * list and calling getFilePath for each name. getFilePath copies one asset unless its target
 * already exists. geCacheDir and mkDir make the directory chain first.
 */
package com.vellaVo.tool;

import android.content.Context;
import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /**
     * Creates missing ancestors by recursing up to the first existing parent, then makes each
     * level on the way back. Returns true only if every level ends up as a directory, including
     * one that already existed.
     */
    public static boolean mkDir(File file) {
        boolean bParentFile = false;
        if (file.getParentFile().exists()) {
            file.mkdir();
            return file.exists() && file.isDirectory();
        } else {
            bParentFile = mkDir(file.getParentFile());
            file.mkdir();
            return bParentFile && file.exists() && file.isDirectory();
        }
    }

    /**
     * Returns the absolute path of baseDir under external storage, creating it when absent, or an
     * empty string when it can't be made.
     */
    private static String geCacheDir(String baseDir) {
        File cacheDir = new File(Environment.getExternalStorageDirectory() + File.separator + baseDir);
        boolean isExist = false;

        if (cacheDir.exists() && cacheDir.isDirectory()) {
            isExist = true;
        }
        if (!isExist) {
            isExist = mkDir(cacheDir);
        }
        if (isExist) {
            return cacheDir.getAbsolutePath();
        } else {
            return "";
        }

    }

    // 将 assets 中的文件复制到外部存储缓存目录，返回其路径
    public static String getFilePath(Context context, String baseDir, String fileName) {
        File extDir = new File(geCacheDir(baseDir) + File.separator + fileName);

        // An existing file is reused without being compared to the asset, so a changed asset is
        // not copied again.
        if (!extDir.exists()) {
            InputStream ins = null;
            FileOutputStream fos = null;
            try {
                ins = context.getAssets().open(baseDir + File.separator + fileName);

                // The whole asset is read into one buffer sized by available().
                int size = ins.available();
                byte[] buffer = new byte[size];
                ins.read(buffer);
                ins.close();

                fos = new FileOutputStream(extDir);
                fos.write(buffer);
                fos.close();

            } catch (Exception e) {
                closeQuietly(ins);
                closeQuietly(fos);
                // fos is non-null only once the target file was opened, so a partly written copy
                // is removed before an empty string is returned.
                if (fos != null) {
                    extDir.delete();
                }
                return "";
            }
        }
        return extDir.getAbsolutePath();
    }

    /**
     * 获取 assets 目录下文件内容路径
     */
    public static String[] getFilePaths(Context context, String baseDir) {

        String baseDirPath = geCacheDir(baseDir);
        File baseDirPare = new File(baseDirPath);

        File[] files = baseDirPare.listFiles();
        // If the cache directory already holds any entries, their paths are returned and the
        // assets are not consulted; the list covers everything there, not just copied assets.
        if (null != files && files.length != 0) {
            String[] fileNames = new String[files.length];

            for (int i = 0; i < files.length; i++) {
                fileNames[i] = files[i].getAbsolutePath();
            }

            return fileNames;
        }

        String[] allFeatureNames = null;
        try {
            allFeatureNames = context.getAssets().list(baseDir);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // null when the assets can't be listed; otherwise one entry per asset name, empty where
        // that copy failed.
        if (null == allFeatureNames) {
            return null;
        }


        String[] featureNames = new String[allFeatureNames.length];

        for (int i = 0; i < allFeatureNames.length; i++) {
            featureNames[i] = FileUtils.getFilePath(context, baseDir, allFeatureNames[i]);
        }

        return featureNames;
    }

    /**
     * Close errors are ignored so cleanup in the catch block cannot throw.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

}
