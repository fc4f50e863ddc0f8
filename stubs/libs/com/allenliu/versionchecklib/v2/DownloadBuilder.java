// Stand-in for CheckVersionLib's download builder (returned by AllenVersionChecker.downloadOnly),
// written from this app's calls: shows the app's version dialog; its commit button
// (id versionchecklib_version_dialog_commit) downloads the apk over HTTP on a worker thread into the
// app's external files (or cache) dir while the app's downloading dialog shows the progress, then
// opens the installer on it. The download runs in the app's process, with no service or notification.
package com.allenliu.versionchecklib.v2;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.allenliu.versionchecklib.R;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.CustomDownloadingDialogListener;
import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadBuilder {
    private static OkHttpClient client;

    private final UIData uiData;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean showDownloadingDialog = true;
    private boolean forceRedownload;
    private CustomVersionDialogListener versionDialogListener;
    private CustomDownloadingDialogListener downloadingDialogListener;
    private Context context;
    private Dialog versionDialog;
    private Dialog downloadingDialog;
    private volatile Call call;
    private volatile boolean cancelled;

    DownloadBuilder(UIData uiData) {
        this.uiData = uiData;
    }

    // The download always runs on a worker thread of the app and shows no notification.
    public DownloadBuilder setRunOnForegroundService(boolean runOnForegroundService) {
        // The flag is ignored in this stub, unlike the library, where true runs the download in a
        // foreground service.
        return this;
    }

    /**
     * The flag is ignored in this stub, unlike the library, which shows a download notification
     * when it is true.
     */
    public DownloadBuilder setShowNotification(boolean showNotification) {
        return this;
    }

    public DownloadBuilder setShowDownloadingDialog(boolean showDownloadingDialog) {
        this.showDownloadingDialog = showDownloadingDialog;
        return this;
    }

    /** Downloads again even when the apk is already there. */
    public DownloadBuilder setForceRedownload(boolean forceRedownload) {
        this.forceRedownload = forceRedownload;
        return this;
    }

    public DownloadBuilder setCustomVersionDialogListener(CustomVersionDialogListener listener) {
        versionDialogListener = listener;
        return this;
    }

    public DownloadBuilder setCustomDownloadingDialogListener(CustomDownloadingDialogListener listener) {
        downloadingDialogListener = listener;
        return this;
    }

    /** Shows the version dialog (or, without one, starts the download). Main thread. */
    public void executeMission(Context context) {
        this.context = context;
        cancelled = false;
        AllenVersionChecker.getInstance().missions.add(this);
        if (versionDialogListener == null) {
            download();
            return;
        }
        versionDialog = versionDialogListener.getCustomVersionDialog(context, uiData);
        // Backing out of the dialog (or its cancel button) drops the mission.
        versionDialog.setOnCancelListener(d -> {
            cancel();
            AllenVersionChecker.getInstance().missions.remove(this);
        });
        versionDialog.show();
        View commit = versionDialog.findViewById(R.id.versionchecklib_version_dialog_commit);
        if (commit != null) {
            commit.setOnClickListener(v -> {
                versionDialog.dismiss();
                download();
            });
        }
        View cancel = versionDialog.findViewById(R.id.versionchecklib_version_dialog_cancel);
        if (cancel != null) cancel.setOnClickListener(v -> versionDialog.cancel());
    }

    void cancel() {
        cancelled = true;
        Call running = call;
        if (running != null) running.cancel();
        if (versionDialog != null) versionDialog.dismiss();
        if (downloadingDialog != null) downloadingDialog.dismiss();
    }

    private void download() {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) dir = context.getCacheDir();
        String name = Uri.parse(String.valueOf(uiData.getDownloadUrl())).getLastPathSegment();
        final File apk = new File(dir, name != null && name.endsWith(".apk") ? name : "update.apk");
        if (!forceRedownload && apk.exists()) {
            finished(apk);
            return;
        }
        if (showDownloadingDialog && downloadingDialogListener != null) {
            downloadingDialog = downloadingDialogListener.getCustomDownloadingDialog(context, 0, uiData);
            downloadingDialog.show();
        }
        new Thread(() -> {
            try {
                fetch(apk);
                main.post(() -> finished(apk));
            } catch (IOException | IllegalArgumentException e) {
                main.post(this::failed);
            }
        }, "versionchecklib-download").start();
    }

    /** Writes the response to a part file, reporting the percentage each time it grows. */
    private void fetch(File apk) throws IOException {
        synchronized (DownloadBuilder.class) {
            if (client == null) client = new OkHttpClient();
        }
        call = client.newCall(new Request.Builder().url(String.valueOf(uiData.getDownloadUrl())).build());
        if (cancelled) call.cancel();
        File part = new File(apk.getPath() + ".part");
        try (Response response = call.execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) throw new IOException("HTTP " + response.code());
            long total = body.contentLength();
            long done = 0;
            int shown = -1;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    if (progress != shown) {
                        shown = progress;
                        main.post(() -> progress(progress));
                    }
                }
            }
        }
        if (!part.renameTo(apk)) throw new IOException("Cannot move " + part + " to " + apk);
    }

    private void progress(int progress) {
        if (!cancelled && downloadingDialog != null && downloadingDialogListener != null) {
            downloadingDialogListener.updateUI(downloadingDialog, progress, uiData);
        }
    }

    private void finished(File apk) {
        AllenVersionChecker.getInstance().missions.remove(this);
        if (downloadingDialog != null) downloadingDialog.dismiss();
        if (cancelled) return;
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".versionProvider", apk)
                : Uri.fromFile(apk);
        Intent install = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(install);
    }

    private void failed() {
        AllenVersionChecker.getInstance().missions.remove(this);
        if (downloadingDialog != null) downloadingDialog.dismiss();
        if (!cancelled) Toast.makeText(context, R.string.versionchecklib_download_fail, Toast.LENGTH_SHORT).show();
    }
}
