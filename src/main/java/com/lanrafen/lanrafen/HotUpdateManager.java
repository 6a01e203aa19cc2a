/*
 * Downloads a zip from a URL into the cache directory, unpacks it under app_www in the files
 * directory, records the new version in the hot_update shared preferences, then relaunches the
 * app's launch activity. checkUpdate compares the stored version with a target version. On a
 * mismatch it runs download, unzip, save and restart, in that order, on a new background thread. A
 * failure in any step is logged and skips the later steps, so the version is saved only after the
 * whole archive has been unpacked.
 */
package com.lanrafen.lanrafen;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class HotUpdateManager {
    private static final String VERSION_KEY = "www_version";
    private Context context;

    public HotUpdateManager(Context context) {
        this.context = context;
    }

    /**
     * The stored default and the target are both "1.0.0", so this method does work only when a
     * different version was saved earlier.
     */
    public void checkUpdate(String updateUrl) {
        String currentVersion = getLocalVersion();
        String newVersion = "1.0.0";

        if (!currentVersion.equals(newVersion)) {
            downloadAndApplyUpdate(updateUrl, newVersion);
        }
    }

    private void downloadAndApplyUpdate(String updateUrl, String newVersion) {
        // Network and file work run off the caller's thread, so checkUpdate returns before any of
        // it finishes.
        new Thread(() -> {
            try {
                File wwwZip = downloadFile(updateUrl);
                unzip(wwwZip, context.getFilesDir() + "/app_www");
                saveLocalVersion(newVersion);
                restartApp();
            } catch (Exception e) {
                Log.e("HotUpdate", "Update failed", e);
            }
        }).start();
    }

    private void unzip(File zipFile, String targetDir) throws IOException {
        // The trailing separator makes the prefix test below match only paths inside the
        // directory, so a sibling such as app_www2 does not pass it.
        String targetPath = new File(targetDir).getCanonicalPath() + File.separator;
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File file = new File(targetDir, entry.getName());
                // Reject entries that would land outside the target directory
                if (!file.getCanonicalPath().startsWith(targetPath)) {
                    throw new IOException("Zip entry outside target dir: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // Parents are created for each file because a file entry can come before its
                    // directory entry, or have none at all.
                    file.getParentFile().mkdirs();
                    write(zis, file);
                }
            }
        }
    }

    private void write(InputStream in, File file) throws IOException {
        try (FileOutputStream fos = new FileOutputStream(file)) {
            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at the end of the stream, which stops the loop. When reading from a
            // ZipInputStream, that end is the end of the current entry, so each call writes
            // exactly one entry.
            while ((len = in.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
        }
    }

    private void saveLocalVersion(String version) {
        context.getSharedPreferences("hot_update", Context.MODE_PRIVATE)
                .edit().putString(VERSION_KEY, version).apply();
    }

    private String getLocalVersion() {
        return context.getSharedPreferences("hot_update", Context.MODE_PRIVATE)
                .getString(VERSION_KEY, "1.0.0");
    }

    private File downloadFile(String url) throws IOException {
        File file = new File(context.getCacheDir(), "www.zip");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            write(in, file);
        } finally {
            connection.disconnect();
        }
        return file;
    }

    private void restartApp() {
        // NEW_TASK together with CLEAR_TASK drops the existing activity stack, so the launch
        // activity starts fresh and loads the newly unpacked files.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
