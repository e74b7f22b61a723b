/*
 * Downloads an APK from the "url" extra and hands it to the installer. Each start shows a
 * notification, copies the file on a new thread into update/update.apk under the app's files
 * directory, then back on the main thread opens it through ApkDownload.startActionFile or toasts a
 * failure, and finally stops the service.
 */
package org.telvirio.earthquakewarn.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.telvirio.earthquakewarn.R;
import org.telvirio.earthquakewarn.util.Notifier;
import org.telvirio.earthquakewarn.util.ToastUtil;

/**
 * 后台下载新版本安装包，下载完成后打开安装
 */
public class UpdateService extends Service {

    /**
     * Main-thread handler: the toast and the install launch happen there after the worker thread
     * finishes.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Notifier(this).notifyPush(this, getString(R.string.update_downloading));
        final String url = intent.getStringExtra("url");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File apkFile = download(url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (apkFile != null) {
                            ApkDownload.startActionFile(UpdateService.this, apkFile, "application/vnd.android.package-archive");
                        } else {
                            ToastUtil.showToastShort(UpdateService.this, R.string.download_fail);
                        }
                        stopSelf();
                    }
                });
            }
        }).start();
        // Not sticky, so a download cut off by the system killing the service is not restarted.
        return START_NOT_STICKY;
    }

    /**
     * 下载到应用文件目录，失败时返回null
     */
    private File download(String url) {
        File dir = new File(getFilesDir(), "update");
        // The result of mkdirs is ignored; if the directory is missing, opening the output stream
        // throws and null is returned.
        dir.mkdirs();
        File apkFile = new File(dir, "update.apk");
        // FileOutputStream overwrites any earlier update.apk; try-with-resources closes both
        // streams on success or failure.
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(apkFile)) {
            byte[] buffer = new byte[10 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return apkFile;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, from a malformed URL to a broken read, ends here; a partly written file
            // may stay on disk.
            return null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
