/*
 * Compares a given version number with the installed versionCode and, when it is newer, asks the
 * user whether to update. On confirm, a worker thread streams the file at url into update.apk
 * while a modal progress dialog shows the percentage. Every dialog change, the toast and the
 * installer launch are posted through handler, so only the main thread touches the UI.
 */
package com.melsanex.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Offers a newer version of the app, downloads it with its progress shown and hands it to the
 * package installer.
 */
public class UpdateAppManager {

	private final Context context;

	/**
	 * Bound to the main looper so the download thread can post dialog updates and the installer
	 * launch onto the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public UpdateAppManager(Context context) {
		this.context = context;
	}

	/**
	 * Shows the update dialog only when version is greater than the installed versionCode.
	 */
	public void checkUpdateInfo(int version, final String url) {
		int current;
		try {
			current = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package can't be found, no dialog is shown.
			return;
		}
		// The dialog appears only for a strictly newer number: with 11 installed, 12 shows it,
		// while 11 or lower returns here.
		if (version <= current) {
			return;
		}
		new AlertDialog.Builder(context).setTitle("软件版本更新")
				.setMessage("发现新版本，是否下载更新？")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(url);
					}
				}).setNegativeButton("以后再说", null).show();
	}

	private void download(final String url) {
		final ProgressDialog progress = new ProgressDialog(context);
		progress.setTitle("正在下载");
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The user can't dismiss the dialog; it closes only when the worker posts the success or
		// failure step.
		progress.setCancelable(false);
		progress.show();
		// With external storage mounted the file goes under <external>/Android/data/<package>,
		// otherwise into the internal cache directory.
		File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? new File(Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/Android/data/" + context.getPackageName())
				: context.getCacheDir();
		dir.mkdirs();
		// The name is fixed, so each download overwrites the previous file.
		final File apk = new File(dir, "update.apk");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// This is -1 when the server sends no length; then no progress is posted and
					// the bar stays at 0.
					int length = conn.getContentLength();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(apk);
					byte[] buffer = new byte[8192];
					int count = 0;
					int read;
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
						count += read;
						if (length > 0) {
							// The 100L makes the product a long, so it can't overflow int on large
							// files; 3,000,000 of 6,000,000 bytes gives 50.
							final int percent = (int) (count * 100L / length);
							handler.post(new Runnable() {
								@Override
								public void run() {
									progress.setProgress(percent);
								}
							});
						}
					}
					out.close();
					in.close();
					// The installer starts only after the whole file is written. NEW_TASK lets it
					// start even when context is not an activity.
					handler.post(new Runnable() {
						@Override
						public void run() {
							progress.dismiss();
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(apk),
									"application/vnd.android.package-archive");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							progress.dismiss();
							Toast.makeText(context, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}
}
