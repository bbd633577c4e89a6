/*
 * Checks a server for the latest app version and, when it is newer than the installed one, offers
 * to open the store listing. It also holds a path that downloads an APK to external storage and
 * hands it to the installer. checkUpdate and checkUpdatebegin each install a fresh myhandler and
 * then start the shared update runnable on a new thread; that runnable fills info and posts a
 * success or failure message back. The download runnable writes progress and posts DOWNLOAD or
 * DOWNLOAD_FINISH to handler, which moves progressBar and percent and then calls installApk. info,
 * progress and isInterceptDownload are shared between the worker threads and the main-thread
 * handlers.
 */
package com.o2o.hkday.helper;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.o2o.hkday.HttpServer.MyHttpClient;
import com.o2o.hkday.Jsonparse.JsonParseVersionMsg;
import com.o2o.hkday.R;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.Version;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateManager {

	/* 下载中 */
	private static final int DOWNLOAD = 1;
	/* 下载结束 */
	private static final int DOWNLOAD_FINISH = 0;

	/* 更新对象 */
	private Version info = null;

	/* 是否取消下载 */
	private boolean isInterceptDownload = false;

	/* 下载进度 */
	private int progress = 0;

	/* 显示下载进度的progressbar */
	private ProgressBar progressBar;

	/* 应用地址 */
	private String APPURL = "https://play.google.com/store/apps/details?id=com.o2o.hkday";

	/* 上下文 */
	private Context mContext;

	/** 显示百分比的 TextView */
	TextView percent;

	ProgressDialog progressDialog;

	/* 异步操作 */
	Handler myhandler;
	Message message;

	/**
	 * 构造方法
	 * @param context
	 */
	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/* 获取版本信息的线程 */
	Runnable update = new Runnable() {

		// Runs off the main thread. It fetches the version JSON, parses it into info and posts a
		// message whose obj marks success or failure; any exception from the request or the parse
		// yields "updatefailed". myhandler is read only when the run ends, so it must be assigned
		// before the thread starts.
		public void run() {
			MyHttpClient httpclient = new MyHttpClient();
			String json = null;
			try {
				json = httpclient.executeReadRequest((Url
						.getUpdateVersionUrl()));
				info = JsonParseVersionMsg.getverion(json);
				message = myhandler.obtainMessage();
				// 设置更新成功标志
				message.obj = "updatesuccess";
			} catch (Exception e) {
				e.printStackTrace();
				message = myhandler.obtainMessage();
				// 设置更新失败标志
				message.obj = "updatefailed";
			}
			myhandler.sendMessage(message);
		}
	};

	/**
	 * 检查更新
	 */
	public void checkUpdate() {
		// The handler dismisses this spinner on every message, whether success or failure.
		progressDialog = ProgressDialog.show(mContext, "",
				mContext.getString(R.string.checkupdating));
		// The handler is created on the calling thread, so checkUpdate must be called on a thread
		// with a Looper, normally the main thread, for the dialogs to be shown from handleMessage.
		myhandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				progressDialog.dismiss();
				if ("updatefailed".equals(msg.obj)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle(mContext.getString(R.string.hint));
					builder.setMessage(mContext.getString(R.string.networkfailed));
					builder.setPositiveButton(mContext.getString(R.string.commit), null);
					builder.show();
				} else if (info != null) {
					try {
						// Exceptions from getVersionName, or from a malformed version string in
						// isuptodate, are printed and no dialog appears.
						if (!isuptodate(info.getVersion(), getVersionName()))
							showUpdateDialog();
						else
							noneedupdatedialog();
					} catch (Exception e) {
						e.printStackTrace();

					}

				}
			}
		};
		new Thread(update).start();
	}

	/**
	 * 检查更新，仅在有新版本时提示
	 */
	public void checkUpdatebegin() {
		// Unlike checkUpdate, there is no spinner and a failure message is ignored; a dialog
		// appears only when info is set and the server version is newer.
		myhandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (info != null) {

					try {
						Log.d("appVersion",
								info.getVersion() + "VS" + getVersionName());
						if (!isuptodate(info.getVersion(), getVersionName())) {
							showUpdateDialog();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		};
		new Thread(update).start();
	}

	/**
	 * 不需要更新对话框
	 */
	protected void noneedupdatedialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(mContext.getString(R.string.noneedupdate));
		builder.setNegativeButton(mContext.getString(R.string.quit),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * 获取当前版本号
	 * 
	 * @return
	 * @throws Exception
	 */
	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = mContext.getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo = packageManager.getPackageInfo(
				mContext.getPackageName(), 0);
		// This is the installed package's versionName, which isuptodate splits on dots.
		String version = packInfo.versionName;
		return version;
	}

	/**
	 * 检查是否为最新版本
	 * 
	 * @return
	 */
	private Boolean isuptodate(String newversion, String myversion) {
		// 去掉版本号后的-debug
		String currentversion = myversion.replace("-debug", "");
		// Returns true when the installed version is at least the server version. The local string
		// has "-debug" removed, then both strings are compared part by part as integers, left to
		// right. Example: "2.1.0" against "2.0.9" has equal majors, then 1 > 0 on the minor, so
		// the result is false and an update is offered. "1.9.9" against "2.0.0" returns true at
		// the major. Any part that is reached must exist and be numeric; otherwise
		// ArrayIndexOutOfBoundsException or NumberFormatException is thrown. Parts after the third
		// are ignored.
		String[] newarray = newversion.split("\\.");
		String[] myarray = currentversion.split("\\.");
		if (Integer.parseInt(newarray[0]) > Integer.parseInt(myarray[0])) {
			return false;
		} else
			// 大版本号都相等，才会判断次版本号，以此类推
			if (Integer.parseInt(newarray[0]) == Integer.parseInt(myarray[0])) {
				if (Integer.parseInt(newarray[1]) > Integer.parseInt(myarray[1])) {
					return false;
				} else
					if (Integer.parseInt(newarray[1]) == Integer.parseInt(myarray[1])) {
						if (Integer.parseInt(newarray[2]) > Integer
								.parseInt(myarray[2])) {
							return false;
						} else {
							return true;
						}
					} else {
						return true;
					}
			} else {
				return true;
			}
	}

	/**
	 * 显示更新对话框
	 */
	private void showUpdateDialog() {
		// clicker1 and clicker2 are passed in the same order as the later and update labels; both
		// close the dialog held in AppApplication.dialog, and only clicker2 opens APPURL.
		View.OnClickListener clicker1 = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppApplication.dialog.dismiss();
			}
		};

		View.OnClickListener clicker2 = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppApplication.dialog.dismiss();
				gotoGoogleplay();
			}
		};

		AppApplication.dialogtwoChoose(mContext,
				mContext.getString(R.string.updateornot),
				mContext.getString(R.string.later),
				mContext.getString(R.string.update), clicker1, clicker2);

	}

	/**
	 * 用googleplay更新
	 */
	private void gotoGoogleplay() {
		AppApplication.goToUrl(APPURL, mContext);
	}

	/**
	 * 显示下载进度对话框
	 */
	private void showDownloadDialog() {
		// progressBar and percent are bound here, before downloadApk starts, because handler
		// writes to both on its first message.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext.getString(R.string.versionupdating));

		final LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.update_prgress, null);
		progressBar = (ProgressBar) v.findViewById(R.id.pb_update_progress);
		percent = (TextView) v.findViewById(R.id.percent);
		builder.setView(v);
		builder.setNegativeButton(mContext.getString(R.string.abort),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The dialog closes at once, but the loop stops only when it next checks
						// the flag after writing its current chunk.
						isInterceptDownload = true;
					}
				});
		builder.create().show();
		downloadApk();
	}

	/**
	 * 下载apk
	 */
	private void downloadApk() {
		Thread downLoadThread = new Thread(downApkRunnable);
		downLoadThread.start();
	}

	/**
	 * 下载文件线程
	 */
	private Runnable downApkRunnable = new Runnable() {
		@Override
		public void run() {
			// Without mounted external storage there is nowhere to write the APK, so a notice is
			// shown and the run returns.
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(mContext.getString(R.string.hint));
				builder.setMessage(mContext.getString(R.string.noSDcard));
				builder.setPositiveButton(mContext.getString(R.string.commit),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.show();
				return;
			}
			try {
				URL url = new URL(info.getDownloadurl());
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				// The folder and the file name built from info.getVersion() must match the path
				// that installApk rebuilds; otherwise installApk finds no file and does nothing.
				File file = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/updateApkFile/");
				if (!file.exists()) {
					file.mkdir();
				}
				String apkFile = Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ "/updateApkFile/"
						+ info.getVersion()
						+ ".apk";
				File ApkFile = new File(apkFile);
				FileOutputStream fos = new FileOutputStream(ApkFile);
				int count = 0;
				byte buf[] = new byte[1024];
				do {
					int numRead = is.read(buf);
					count += numRead;
					// Float division keeps the ratio from truncating to 0 before scaling; after
					// 512000 of 1024000 bytes, progress is (512000/1024000)*100 = 50.
					progress = (int) (((float) count / length) * 100);
					// 更新进度
					handler.sendEmptyMessage(DOWNLOAD);
					// read returns -1 at the end of the stream; the finish message is sent then,
					// and nothing is written for that read.
					if (numRead <= 0) {
						// 下载完成通知安装
						handler.sendEmptyMessage(DOWNLOAD_FINISH);
						break;
					}
					fos.write(buf, 0, numRead);
				} while (!isInterceptDownload);// 点击取消就停止下载.
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 安装apk
	 */
	private void installApk() {
		// Rebuilds the download path and returns quietly if no file is there.
		File apkfile = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/updateApkFile/"
				+ info.getVersion()
				+ ".apk");
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		// ACTION_VIEW with the package-archive MIME type hands the file to the system installer.
		i.setDataAndType(Uri.fromFile(new File(apkfile.getAbsolutePath())),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);
	}

	/**
	 * 更新进度
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread that constructed this UpdateManager, because handler is created
			// with the object. DOWNLOAD refreshes the bar and the label from the shared progress;
			// DOWNLOAD_FINISH hides the bar and installs.
			switch (msg.what) {
			// 下载完成
			case DOWNLOAD_FINISH:
				// 隐藏进度条
				progressBar.setVisibility(View.INVISIBLE);
				// 安装文件
				installApk();
				break;
			// 下载中
			case DOWNLOAD:
				// 设置进度条位置
				progressBar.setProgress(progress);
				// 显示百分比
				percent.setText(String.valueOf(progress) + "%");
				break;
			default:
				break;
			}
		}
	};

}
