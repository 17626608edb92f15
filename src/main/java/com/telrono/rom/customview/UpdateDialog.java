/*
 * Shows an update prompt, downloads the new APK and offers to install it. The first confirm press
 * builds a DownloadInfo from the UpdateInfo URL and starts ApkDownloadThread. Its callbacks reach
 * the UI through runOnUiThread, which needs mContext to be an Activity. isUpdate turns the same
 * confirm button from "download" into "install". When isForced is set, declining by button or by
 * back key finishes the activity and exits the process.
 */
package com.telrono.rom.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telrono.rom.activities.R;
import com.telrono.rom.dao.DownloadInfo;
import com.telrono.rom.dao.UpdateInfo;
import com.telrono.rom.download.DownloadUtils;
import com.telrono.rom.interfaces.OnDownloadCallback;
import com.telrono.rom.threads.ApkDownloadThread;

public class UpdateDialog extends Dialog implements android.view.View.OnClickListener,DialogInterface.OnCancelListener{

	TextView tv_delete_sure;
	TextView tv_dialog_romname;
	TextView tv_title;
	Button bt_dialog_delete;
	Button bt_dialog_cancel;
	ProgressBar pb_update;

	Context mContext;
	UpdateInfo updateInfo;
	DownloadInfo downloadInfo;

	/**
	 * When true, cancelling exits the app, and touching outside the dialog is not enabled as a way
	 * to cancel it.
	 */
	boolean isForced;
	/**
	 * Becomes true once a download starts; after that, confirm installs instead of downloading and
	 * cancel sets the pause flag.
	 */
	boolean isUpdate=false;

	public UpdateDialog(Context context, int theme, UpdateInfo updateInfo,
			boolean isForced) {
		super(context, theme);
		this.mContext = context;
		this.isForced = isForced;
		this.updateInfo = updateInfo;
		View view = LayoutInflater.from(context).inflate(
				R.layout.delete_dialog, null);
		tv_delete_sure = (TextView) view.findViewById(R.id.tv_delete_sure);
		tv_dialog_romname = (TextView) view
				.findViewById(R.id.tv_dialog_romname);
		bt_dialog_delete = (Button) view.findViewById(R.id.bt_dialog_delete);
		bt_dialog_cancel = (Button) view.findViewById(R.id.bt_dialog_cancel);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		pb_update = (ProgressBar) view.findViewById(R.id.pb_update);
		// Reuses the delete_dialog layout, so the title, message and button labels are replaced
		// here.
		tv_title.setText("新版本升级");
		tv_dialog_romname.setText(" " + updateInfo.getUpdateInfo());
		tv_delete_sure.setVisibility(View.GONE);
		bt_dialog_delete.setText("立即升级");
		bt_dialog_cancel.setText("稍后升级");
		bt_dialog_delete.setOnClickListener(this);
		bt_dialog_cancel.setOnClickListener(this);
		if(!isForced){
			this.setCanceledOnTouchOutside(true);
		}
		
		setContentView(view);
		setOnCancelListener(this);
		

		// The constructor shows the dialog itself; callers only construct it.
		show();

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.bt_dialog_delete:
			if (!isUpdate) {
				downloadInfo = new DownloadInfo();
				downloadInfo.setShow(true);
				String urlString = updateInfo.getNewVerDownload();
				downloadInfo.setDownloadUrl(urlString);
				downloadInfo.setName(DownloadUtils.getInstance().getFilename(
						urlString));
				downloadInfo.setDownloadFile(DownloadUtils.getInstance()
						.getFile(urlString));
				bt_dialog_delete.setVisibility(View.GONE);
				bt_dialog_cancel.setText("取消下载");
				pb_update.setVisibility(View.VISIBLE);
				isUpdate = true;
				// Callbacks arrive from the download thread, so the error and complete handlers
				// post their view changes to the UI thread.
				new ApkDownloadThread(downloadInfo, new OnDownloadCallback() {

					@Override
					public void onError(final DownloadInfo aDownloadInfo) {

						((Activity) mContext).runOnUiThread(new Runnable() {

							@Override
							public void run() {

								dismiss();

								Toast.makeText(
										mContext,
										aDownloadInfo.getDownloadFile()
												.getName()
												+ "下载失败", Toast.LENGTH_SHORT)
										.show();

								DownloadUtils.getInstance().deleteNotification(
										aDownloadInfo.getNotifyId(), mContext);
							}
						});

					}

					@Override
					public void onComplete(final DownloadInfo aDownloadInfo) {

						((Activity) mContext).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(
										mContext,
										aDownloadInfo.getDownloadFile()
												.getName()
												+ "下载完成", Toast.LENGTH_SHORT)
										.show();

								// The confirm button reappears for installing; isUpdate is already
								// true, so the next press takes the install branch.
								bt_dialog_delete.setVisibility(View.VISIBLE);
								bt_dialog_cancel.setText("取消安装");
								bt_dialog_delete.setText("立即安装");

							}
						});

					}

					@Override
					public void onCancel(DownloadInfo aDownloadInfo) {

						dismiss();

					}

					@Override
					public void onDownload(int size) {

						pb_update.setProgress(size);
					}
				}, mContext).start();

			} else {
				// The APK path is rebuilt from the download URL with DownloadUtils.getFile, the
				// same call that set the download file; URLs not ending in ".apk" just dismiss.
				String apkMPath = downloadInfo.getDownloadUrl();
				if (apkMPath.endsWith(".apk")) {
					Intent i = new Intent();
					i.setAction(Intent.ACTION_VIEW);
					i.setDataAndType(
							Uri.fromFile(DownloadUtils.getInstance().getFile(
									apkMPath)),
							"application/vnd.android.package-archive");
					mContext.startActivity(i);
				}
				dismiss();
			}
			break;
		case R.id.bt_dialog_cancel:
			if(isForced){
				((Activity)mContext).finish();
				System.exit(0);
			}
			if(isUpdate){
				// Sets the pause flag on the DownloadInfo shared with the download thread.
				downloadInfo.setPause(true);
			}
			dismiss();
			break;
		default:
			break;
		}

	}

	@Override
	public void onCancel(DialogInterface arg0) {
		if(isForced){
			((Activity)mContext).finish();
			System.exit(0);
		}
		if(isUpdate){
			downloadInfo.setPause(true);
		}
	}

}
