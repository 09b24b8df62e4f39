/*
 * Queues Android package downloads with the system DownloadManager through one shared instance
 * that is created on first request and kept in a static field.
 */
package com.brabemex.pat.update;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

public class UpdateVersionController {

    private static UpdateVersionController instance;
    private final Context context;

    private UpdateVersionController(Context context) {
        // Keeping the application context stops the long-lived static instance from holding on to
        // whichever activity first asked for it.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static UpdateVersionController getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateVersionController(context);
        }
        return instance;
    }

    /**
     * Saves under apkName in the public Downloads folder and shows a notification during and after
     * the download; the id returned by enqueue is dropped.
     */
    public void downloadApk(String apkurl, String apkName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkurl))
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkName)
                .setMimeType("application/vnd.android.package-archive")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
