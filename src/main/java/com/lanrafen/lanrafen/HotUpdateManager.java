package com.lanrafen.lanrafen;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class HotUpdateManager {
    private static final String VERSION_KEY = "www_version";
    private Context context;

    public HotUpdateManager(Context context) {
        this.context = context;
    }

    public void checkUpdate(String updateUrl) {
        String currentVersion = getLocalVersion();
        String newVersion = "1.0.0";

        if (!currentVersion.equals(newVersion)) {
            downloadAndApplyUpdate(updateUrl, newVersion);
        }
    }

    private void downloadAndApplyUpdate(String updateUrl, String newVersion) {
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
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = zis.read(buffer)) > 0) {
                            fos.write(buffer, 0, len);
                        }
                    }
                }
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

    private File downloadFile(String url) {
        // 实现下载逻辑
        return null;
    }

    private void restartApp() {
        // 重启应用逻辑
    }
}
