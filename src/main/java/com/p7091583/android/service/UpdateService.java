/*
 * Downloads an APK on a worker thread while running as a foreground service, saves it in the app's
 * download folder on external storage, and passes it to the package installer through a
 * FileProvider content URI. onStartCommand shows the notification first, creating a low-importance
 * channel on Android O and later, and then starts the thread. The thread calls download, calls
 * install only when a file came back, and stops the service for its own start id. A failed
 * download only logs and stops the service.
 */
package com.p7091583.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.FileProvider;

import com.p7091583.android.R;
import com.p7091583.android.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Response;
import zf.tools.toolslibrary.connection.OKHttpConnection;
import zf.tools.toolslibrary.file.SDCardUtils;
import zf.tools.toolslibrary.log.FLog;
import zf.tools.toolslibrary.utils.AppUtils;

/**
 * Downloads the APK named by the "url" extra and opens the installer with it.
 */
public class UpdateService extends Service {
    /**
     * Used both to create the channel and to tag the notification, so the two must stay equal.
     */
    private static final String CHANNEL_ID = "update";

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding is refused.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        Notification.Builder builder = new Notification.Builder(this).setSmallIcon(R.drawable.ico_index_menu_map).setContentTitle("正在下载新版本");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(CHANNEL_ID, "update", NotificationManager.IMPORTANCE_LOW));
            builder.setChannelId(CHANNEL_ID);
        }
        // Must come after the channel setup above, because on Android O and later the notification
        // needs an existing channel.
        startForeground(1, builder.build());
        final String url = intent.getStringExtra(Constants.KEY_URL);
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = download(url);
                if (file != null) {
                    install(file);
                }
                // Stops only if no later start request has arrived, so a second download started
                // meanwhile keeps the service alive.
                stopSelf(startId);
            }
        }).start();
        // If the process is killed, the service is not restarted and the download is dropped.
        return START_NOT_STICKY;
    }

    private File download(String url) {
        File dir = new File(SDCardUtils.getSDCardRootPath().getPath() + "/" + AppUtils.getPackageName(this) + "/download");
        File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
        try (Response response = OKHttpConnection.get(url, null)) {
            // The folder is created only after the server has answered successfully.
            if (!response.isSuccessful() || (!dir.exists() && !dir.mkdirs())) {
                FLog.i("UpdateService download failed:" + response.code());
                return null;
            }
            try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void install(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", file), "application/vnd.android.package-archive");
        // NEW_TASK is needed to start an activity from a service context; the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }
}
