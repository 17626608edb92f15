/*
 * Checks a ROM package at `path`, lets the user download a recovery image, and then runs a root
 * shell sequence that flashes recovery, prepares the ROM, backs up the app and reboots. The
 * constructor reads the phone_info preferences, inflates the layout and calls show(). onShow then
 * runs mainthread(), which sets isShuajibao, isRoot and isSdcard and may start a recovery download
 * on its own. Download callbacks reach doComplete, doError, doCancel and doDownload, which move to
 * the UI thread and set isWenjian. The flash button tests those flags in a fixed order before
 * starting a worker thread. `handler` dismisses the progress dialog when that thread ends, and a
 * separate RootTool download reports through roottoolHandler.
 */
package com.telrono.rom.customview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telrono.rom.activities.R;
import com.telrono.rom.dao.DownloadInfo;
import com.telrono.rom.download.DownloadInfoStorage;
import com.telrono.rom.download.DownloadUtils;
import com.telrono.rom.flashrom.AppBackup;
import com.telrono.rom.flashrom.Rom;
import com.telrono.rom.flashrom.RootCmd;
import com.telrono.rom.flashrom.ShellExecute;
import com.telrono.rom.flashrom.ZipUtil;
import com.telrono.rom.interfaces.OnDownloadCallback;
import com.telrono.rom.shares.XSharedPreferences;
import com.telrono.rom.threads.ApkDownloadThread;
import com.telrono.rom.util.ROMConfig;

import java.io.File;

public class ShuajiDialog extends Dialog implements View.OnClickListener,
		DialogInterface.OnShowListener {
	/**
	 * bt_roottool, pb_roottool and tv_rootrool form the RootTool row. The link is hidden while the
	 * bar and percent text are shown, and roottoolHandler hides those two again when the download
	 * ends.
	 */
	private TextView bt_roottool;
	private ProgressBar pb_roottool;
	private TextView tv_rootrool;
	/**
	 * Created in a field initializer, so it binds to the looper of the thread that builds the
	 * dialog. Message what 0 means failure. What 1 means success, with the DownloadInfo in obj.
	 * What 2 means progress, with the percent in obj.
	 */
	Handler roottoolHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				gonView(pb_roottool);
				gonView(tv_rootrool);
				Toast.makeText(mContext, "root工具下载失败", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				gonView(pb_roottool);
				gonView(tv_rootrool);
				// obj is the DownloadInfo that onComplete passed through obtainMessage(1,
				// aDownloadInfo).
				DownloadInfo downloadInfo = (DownloadInfo) msg.obj;
				Toast.makeText(mContext, downloadInfo.getName() + "下载成功", Toast.LENGTH_SHORT)
						.show();
				// Only a RootTool value ending in .apk opens the package installer on the file
				// that DownloadUtils maps the URL to. Any other file gets only the toast.
				if (RootTool.endsWith(".apk")) {
					Intent i = new Intent();
					i.setAction(android.content.Intent.ACTION_VIEW);
					i.setDataAndType(
							Uri.fromFile(DownloadUtils.getInstance().getFile(
									RootTool)),
							"application/vnd.android.package-archive");
					mContext.startActivity(i);
				}
				break;
			case 2:
				// obj is the boxed int from onDownload; a value of 42 shows "42%".
				tv_rootrool.setText(msg.obj + "%");
			default:
				break;
			}
		};
	};
	/**
	 * Looked up per pid in the constructor. When true, flashing waits for a completed recovery
	 * download, and the iv_gengxin switch refuses to be turned off.
	 */
	private boolean forceUpdate;
	private DownloadInfo roottoolDownloadInfo;
	/**
	 * isWenjian is true while a recovery download runs, and the flash gate and back key both test
	 * it. isGengxin is true when the switch shows close, so a tap should start a download. It
	 * starts false, so before any cancel the first tap takes the turn-off branch.
	 */
	boolean isShuajibao = false;
	boolean isRoot = false;
	boolean isSdcard = false;
	boolean isWenjian = false;
	boolean isGengxin = false;
	/**
	 * Package path given to the constructor. It is checked in mainthread and handed to Rom when
	 * flashing.
	 */
	String path;
	File recoveryFile;
	TextView tv_downloadTextView;
	Button bt_shuaji;
	ImageView iv_shuajibao, iv_root, iv_sdcard, iv_wenjian, iv_gengxin;
	ProgressBar pb_jiance, pb_gengxin;
	TextView tv_shuajibao, tv_root, tv_sdcard, tv_wenjian, tv_jianceshuajibao;
	LinearLayout ll_shuajibao, ll_downloading, ll_gengxin;

	/**
	 * 是否检查刷机包
	 */
	boolean NotCheckZip;
	/**
	 * root工具
	 */
	String RootTool;
	/**
	 * Recovery image URL looked up by pid. Where the lookup yields null, the download rows are
	 * hidden or the click handler returns early.
	 */
	String recoverUrl;
	Context mContext;
	/**
	 * Starts as an empty DownloadInfo, so the flash gate can call isComplete() without a null
	 * check. It is replaced with a new instance every time a recovery download begins, so an
	 * earlier pause or completion never carries over.
	 */
	DownloadInfo mDownloadInfo;
	ProgressDialog progressDialog;
	/**
	 * Phone id from phone_info, defaulting to 0. It is the key for every DownloadInfoStorage
	 * lookup in this dialog.
	 */
	int pid;

	/**
	 * The constructor shows the dialog itself, so callers only construct it. The checks in
	 * mainthread run afterwards from onShow.
	 */
	public ShuajiDialog(Context context, int theme, String path) {
		super(context, theme);
		this.path = path;
		mContext = context;
		XSharedPreferences prefe = new XSharedPreferences(mContext,
				"phone_info");
		// NotCheckZip defaults to true when the key is missing, so the package is validated.
		// Tapping tv_jianceshuajibao stores false, and every later dialog then skips the package
		// check.
		NotCheckZip = prefe.getBoolean("NotCheckZip", true);
		// RootTool is used both as a download URL and, through DownloadUtils.getFile, as a local
		// file. mainthread shows the link whenever this is not exactly "".
		RootTool = prefe.getString("RootTool");
		View view = LayoutInflater.from(context).inflate(R.layout.shuaji_dialog,
				null);
		bt_roottool = (TextView) view.findViewById(R.id.bt_roottool);
		// setFlags replaces the paint's flags with only the underline flag, which makes the text
		// look like a link.
		bt_roottool.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		pb_roottool = (ProgressBar) view.findViewById(R.id.pb_roottool);
		tv_rootrool = (TextView) view.findViewById(R.id.tv_roottool);
		bt_roottool.setOnClickListener(this);
		tv_downloadTextView = (TextView) view.findViewById(R.id.tv_download);
		bt_shuaji = (Button) view.findViewById(R.id.bt_dialog_delete);
		iv_shuajibao = (ImageView) view.findViewById(R.id.iv_shuajibao);
		iv_root = (ImageView) view.findViewById(R.id.iv_root);
		iv_sdcard = (ImageView) view.findViewById(R.id.iv_sdcard);
		iv_wenjian = (ImageView) view.findViewById(R.id.iv_wenjian);
		pb_gengxin = (ProgressBar) view.findViewById(R.id.pb_gengxin);
		iv_gengxin = (ImageView) view.findViewById(R.id.iv_gengxin);
		tv_shuajibao = (TextView) view.findViewById(R.id.tv_shuajibao);
		tv_root = (TextView) view.findViewById(R.id.tv_root);
		tv_sdcard = (TextView) view.findViewById(R.id.tv_sdcard);
		tv_wenjian = (TextView) view.findViewById(R.id.tv_wenjian);
		pb_jiance = (ProgressBar) view.findViewById(R.id.pb_jiance);
		tv_jianceshuajibao = (TextView) view
				.findViewById(R.id.tv_jianceshuajibao);
		ll_downloading = (LinearLayout) view.findViewById(R.id.ll_downloading);
		ll_gengxin = (LinearLayout) view.findViewById(R.id.ll_gengxin);
		ll_shuajibao = (LinearLayout) view.findViewById(R.id.ll_shuajibao);

		bt_shuaji.setOnClickListener(this);
		iv_gengxin.setOnClickListener(this);
		tv_jianceshuajibao.setOnClickListener(this);
		// Read through plain SharedPreferences on the same phone_info file that XSharedPreferences
		// opened above.
		pid = context.getSharedPreferences("phone_info", Context.MODE_PRIVATE).getInt("pid", 0);
		forceUpdate = DownloadInfoStorage
				.getInstance(mContext).getPhoneUpdateRecovery(pid);
		// Placeholder so the forced-update gate sees an incomplete download rather than null.
		mDownloadInfo = new DownloadInfo();

		setContentView(view);

		// The listener must be set before show(), because show() triggers onShow, and onShow runs
		// mainthread.
		setOnShowListener(this);
		show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Gate order is package, root, SD card, download in progress, then forced update. The
		// first failing check shows its tip and nothing runs. For example, with root present, no
		// SD card and isWenjian true, only the SD-card tip appears. With NotCheckZip false the
		// package test is skipped.
		case R.id.bt_dialog_delete:
			if (NotCheckZip && !isShuajibao) {
				showTip(R.string.shuajidialog_shuajibaobukeyong);
			} else if (!isRoot) {
				showTip(R.string.shuajidialog_qingroot);
			} else if (!isSdcard) {
				showTip(R.string.shuajidialog_meiyousdcard);
			} else if (isWenjian) {
				showTip(R.string.shuajidialog_zhengzaigengxinrecovery);
			} else if (forceUpdate && !mDownloadInfo.isComplete()) {
				// A forced update without a finished download gives one of two tips, chosen by
				// whether ROMConfig reports any network.
				if (!ROMConfig.isHaveNet(mContext)) {
					showTip(R.string.shuajidialog_qiangzhigengxinandwangluo);
				} else {
					showTip(R.string.shuajidialog_qiangzhigengxin);
				}
			} else {
				// The last two arguments make the dialog non-indeterminate and non-cancelable. It
				// stays up until the worker thread posts to `handler`.
				progressDialog = ProgressDialog.show(mContext, "",
						mContext.getString(R.string.shuajidialog_shuajikaishi), false,
						false);
				new Thread(new Runnable() {
					public void run() {
						// 刷recovery
						if (mDownloadInfo != null && mDownloadInfo.isComplete()) {
							String RecoveryCMD = DownloadInfoStorage
									.getInstance(mContext).getPhoneRecoveryCMD(
											pid);
							// A stored per-phone command is used with each "%s" replaced by the
							// downloaded file path. For example, "cmd %s" becomes "cmd
							// /path/to/file". An empty string falls back to the bundled
							// flash_image binary.
							if (!"".equals(RecoveryCMD)) {
								String result = RecoveryCMD.replace("%s",
										mDownloadInfo.getDownloadFile().getPath());
								RootCmd.execRootCmd(result);
							} else {
								RootCmd.execRootCmd("/data/data/com.telrono.rom.activities/files"
										+ "/flash_image recovery "
										+ mDownloadInfo.getDownloadFile()
												.getPath());
								Log.e("flashImage", "failed");
							}

						}

						// 写rom
						Rom rom = new Rom(mContext, path);
						// The ROM step uses the package path. It must come before the reboot
						// commands further down.
						rom.updateRomCommand(true);

						// 将recovery设置为仅本应用可写，为之后backups做准备
						RootCmd.execRootCmd("/data/data/com.telrono.rom.activities/files/busybox chown "
								+ mContext.getApplicationInfo().uid + " /cache/recovery && chmod 700 /cache/recovery");
						// 备份该app
						AppBackup appback = new AppBackup(mContext,
								"/cache/recovery");
						appback.backup();

						ShellExecute.isMyRoot();

						// 启动rommanager.sh
						RootCmd.execRootCmd("/data/data/com.telrono.rom.activities/files"
								+ "/rommanager.sh");

						// 有对应的重启命令就执行，否则用默认的reboot recovery
						String RecoveryRebootCMD = DownloadInfoStorage
								.getInstance(mContext).getPhoneRecoveryRebootCMD(
										pid);
						if (!"".equals(RecoveryRebootCMD)) {
							RootCmd.execRootCmd(RecoveryRebootCMD);
						} else {
							RootCmd.execRootCmd("/data/data/com.telrono.rom.activities/files"
									+ "/reboot recovery ;");
						}

						// Tells `handler` to dismiss the progress dialog. If the reboot above
						// takes the device down first, this message may never be handled.
						handler.sendEmptyMessage(0);
					}
				}).start();
			}

			break;
		// iv_gengxin toggles the recovery download. With isGengxin true, a tap starts a download
		// whose path depends on ROMConfig.whatNet. A result of -1 only shows a tip. A result of 1
		// asks for confirmation first. A result of 2 starts at once.
		case R.id.iv_gengxin:
			if (isGengxin) {
				int net = ROMConfig.whatNet(mContext);
				if (net == -1) {
					showTip(R.string.checknet);
				} else if (net == 1) {
					recoverUrl = DownloadInfoStorage
							.getInstance(mContext).getPhoneRecovery(pid);
					// Returning here skips the switch update below, so isGengxin stays true and
					// the next tap tries again.
					if (recoverUrl == null) {
						return;
					}
					// The download starts only from the positive button. The neutral button puts
					// the switch back to close, so it can be retried.
					new AlertDialog.Builder(mContext)
							.setMessage(
									R.string.shuajidialog_shiyongshoujiwangluo)
							.setPositiveButton(R.string.jixu,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											isWenjian = true;
											showView(pb_gengxin);
											showDownloadView();
											gonView(iv_wenjian);
											tv_wenjian
													.setText(R.string.shuajidialog_zhengzaixiazairecovery);
											tv_wenjian
													.setTextColor(mContext
															.getResources()
															.getColor(R.color.white));
											// Each callback forwards to a do* method, because
											// ApkDownloadThread calls back off the UI thread and
											// those methods move the view work onto it.
											mDownloadInfo = new DownloadInfo();
											mDownloadInfo.setShow(true);
											mDownloadInfo
													.setDownloadUrl(recoverUrl);
											mDownloadInfo
													.setName(DownloadUtils
															.getInstance()
															.getFilename(
																	recoverUrl));
											mDownloadInfo
													.setDownloadFile(DownloadUtils
															.getInstance()
															.getFile(
																	recoverUrl));
											new ApkDownloadThread(
													mDownloadInfo,
													new OnDownloadCallback() {

														@Override
														public void onError(
																DownloadInfo aDownloadInfo) {
															doError(aDownloadInfo);
														}

														@Override
														public void onComplete(
																DownloadInfo aDownloadInfo) {
															doComplete(aDownloadInfo);
														}

														@Override
														public void onCancel(
																DownloadInfo aDownloadInfo) {
															doCancel(aDownloadInfo);
														}

														@Override
														public void onDownload(
																int length) {
															doDownload(length);
														}
													}, mContext).start();
										}
									})
							.setNeutralButton(R.string.quxiao,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											iv_gengxin
													.setImageResource(R.drawable.close);
											showView(iv_wenjian);
											setImageWrong(iv_wenjian);
											tv_wenjian
													.setText(R.string.shuajidialog_yiquxiaoxiazairecovery);
											tv_wenjian
													.setTextColor(mContext
															.getResources()
															.getColor(
																	R.color.shuaji_red));
											gonView(pb_gengxin);
											invisibleView(tv_downloadTextView);
											isWenjian = false;
											isGengxin = true; // switch shown off (close): a tap offers the download again
										}
									}).create().show();
				} else if (net == 2) {
					recoverUrl = DownloadInfoStorage
							.getInstance(mContext).getPhoneRecovery(pid);
					if (recoverUrl == null) {
						gonView(ll_downloading);
						gonView(ll_gengxin);
						return;
					}
					showView(pb_gengxin);
					showDownloadView();
					gonView(iv_wenjian);
					tv_wenjian.setText(R.string.shuajidialog_zhengzaixiazairecovery);
					tv_wenjian.setTextColor(mContext.getResources().getColor(
							R.color.white));
					isWenjian = true;
					mDownloadInfo = new DownloadInfo();
					mDownloadInfo.setShow(true);
					mDownloadInfo.setDownloadUrl(recoverUrl);
					mDownloadInfo.setName(DownloadUtils.getInstance()
							.getFilename(recoverUrl));
					mDownloadInfo.setDownloadFile(DownloadUtils.getInstance()
							.getFile(recoverUrl));
					new ApkDownloadThread(mDownloadInfo,
							new OnDownloadCallback() {

								@Override
								public void onError(DownloadInfo aDownloadInfo) {
									doError(aDownloadInfo);
								}

								@Override
								public void onComplete(
										DownloadInfo aDownloadInfo) {
									doComplete(aDownloadInfo);
								}

								@Override
								public void onCancel(DownloadInfo aDownloadInfo) {
									doCancel(aDownloadInfo);
								}

								@Override
								public void onDownload(int length) {
									doDownload(length);
								}
							}, mContext).start();
				}

				// For any result but -1 the switch shows open and isGengxin becomes false. With
				// result 1 this happens before the user answers, and the dialog's cancel button
				// restores close.
				if (net != -1) {
					iv_gengxin.setImageResource(R.drawable.open);
					isGengxin = false;
				}
			} else if (forceUpdate) {
				showTip(R.string.shuajidialog_qiangzhigengxin);
			} else {
				// Turning the switch off pauses the current download and deletes its file through
				// doCancel, then clears the progress views.
				doCancel(mDownloadInfo);
				gonView(pb_gengxin);
				invisibleView(tv_downloadTextView);
				iv_gengxin.setImageResource(R.drawable.close);
				isGengxin = true;
			}
			break;
		// Lets the user override a failed package check. The row is hidden, isShuajibao becomes
		// true, and NotCheckZip is stored false so later dialogs skip the check. After that, the
		// same recovery download as the switch is offered.
		case R.id.tv_jianceshuajibao:
			gonView(ll_shuajibao);
			isShuajibao = true;
			// The button turns blue only if root and SD card already passed, undoing the gray set
			// in mainthread.
			if (isRoot && isSdcard) {
				bt_shuaji.setBackgroundColor(mContext.getResources().getColor(
						R.color.blue));
			}
			XSharedPreferences prefe = new XSharedPreferences(mContext,
					"phone_info");
			prefe.putBoolen("NotCheckZip", false);
			NotCheckZip = false;
			recoverUrl = DownloadInfoStorage.getInstance(mContext)
					.getPhoneRecovery(pid);
			// A null or empty URL ends the click here. The package override still sticks, but no
			// download is offered.
			if (recoverUrl == null || "".equals(recoverUrl)) {
				return;
			}
			int net = ROMConfig.whatNet(mContext);
			if (net == -1) {
				showTip(R.string.checknet);
			} else if (net == 1) {
				recoverUrl = DownloadInfoStorage
						.getInstance(mContext).getPhoneRecovery(pid);
				if (recoverUrl == null) {
					return;
				}
				// The rows are made visible before the confirmation dialog, so its cancel button
				// has visible views to mark.
				showView(ll_downloading);
				showView(ll_gengxin);
				new AlertDialog.Builder(mContext)
						.setMessage(R.string.shuajidialog_shiyongshoujiwangluo)
						.setPositiveButton(R.string.jixu,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										isWenjian = true;
										showView(pb_gengxin);
										showDownloadView();
										gonView(iv_wenjian);
										tv_wenjian
												.setText(R.string.shuajidialog_zhengzaixiazairecovery);
										tv_wenjian.setTextColor(mContext
												.getResources().getColor(
														R.color.white));
										mDownloadInfo = new DownloadInfo();
										mDownloadInfo.setShow(true);
										mDownloadInfo.setDownloadUrl(recoverUrl);
										mDownloadInfo.setName(DownloadUtils
												.getInstance().getFilename(
														recoverUrl));
										mDownloadInfo.setDownloadFile(DownloadUtils
												.getInstance().getFile(
														recoverUrl));
										new ApkDownloadThread(mDownloadInfo,
												new OnDownloadCallback() {

													@Override
													public void onError(
															DownloadInfo aDownloadInfo) {
														doError(aDownloadInfo);
													}

													@Override
													public void onComplete(
															DownloadInfo aDownloadInfo) {
														doComplete(aDownloadInfo);
													}

													@Override
													public void onCancel(
															DownloadInfo aDownloadInfo) {
														doCancel(aDownloadInfo);
													}

													@Override
													public void onDownload(
															int length) {
														doDownload(length);
													}
												}, mContext).start();
									}
								})
						.setNeutralButton(R.string.quxiao,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										iv_gengxin
												.setImageResource(R.drawable.close);
										showView(iv_wenjian);
										setImageWrong(iv_wenjian);
										tv_wenjian
												.setText(R.string.shuajidialog_yiquxiaoxiazairecovery);
										tv_wenjian
												.setTextColor(mContext
														.getResources()
														.getColor(
																R.color.shuaji_red));
										gonView(pb_gengxin);
										invisibleView(tv_downloadTextView);
										isWenjian = false;
										isGengxin = true; // switch shown off (close): a tap offers the download again
									}
								}).create().show();
			} else if (net == 2) {
				recoverUrl = DownloadInfoStorage
						.getInstance(mContext).getPhoneRecovery(pid);
				if (recoverUrl == null) {
					gonView(ll_downloading);
					gonView(ll_gengxin);
					return;
				}
				showView(pb_gengxin);
				showDownloadView();
				gonView(iv_wenjian);
				tv_wenjian.setText(R.string.shuajidialog_zhengzaixiazairecovery);
				tv_wenjian.setTextColor(mContext.getResources().getColor(
						R.color.white));
				isWenjian = true;
				mDownloadInfo = new DownloadInfo();
				mDownloadInfo.setShow(true);
				mDownloadInfo.setDownloadUrl(recoverUrl);
				mDownloadInfo.setName(DownloadUtils.getInstance().getFilename(
						recoverUrl));
				mDownloadInfo.setDownloadFile(DownloadUtils.getInstance()
						.getFile(recoverUrl));
				new ApkDownloadThread(mDownloadInfo, new OnDownloadCallback() {

					@Override
					public void onError(DownloadInfo aDownloadInfo) {
						doError(aDownloadInfo);
					}

					@Override
					public void onComplete(DownloadInfo aDownloadInfo) {
						doComplete(aDownloadInfo);
					}

					@Override
					public void onCancel(DownloadInfo aDownloadInfo) {
						doCancel(aDownloadInfo);
					}

					@Override
					public void onDownload(int length) {
						doDownload(length);
					}
				}, mContext).start();
				// With result 2 the rows are shown only after the thread starts; the order does
				// not matter, because both happen on the UI thread.
				showView(ll_downloading);
				showView(ll_gengxin);
			}

			// Unlike the iv_gengxin branch, isGengxin is not changed here.
			if (net != -1) {
				iv_gengxin.setImageResource(R.drawable.open);
			}
			break;
		// If the file for RootTool already exists it goes straight to the package installer.
		// Otherwise it is downloaded, with progress sent to roottoolHandler; onCancel is empty, so
		// a pause from the back key updates no views.
		case R.id.bt_roottool:
			File file = DownloadUtils.getInstance().getFile(RootTool);
			if (file.exists()) {
				Intent i = new Intent();
				i.setAction(android.content.Intent.ACTION_VIEW);
				i.setDataAndType(Uri.fromFile(file),
						"application/vnd.android.package-archive");
				mContext.startActivity(i);
			} else {
				gonView(bt_roottool);
				showView(pb_roottool);
				showView(tv_rootrool);
				tv_rootrool.setText("0%");
				// A separate DownloadInfo keeps this download apart from mDownloadInfo, so it
				// never affects the flash gate. onBackPressed can also pause it through this
				// field.
				roottoolDownloadInfo = new DownloadInfo();
				roottoolDownloadInfo.setShow(true);
				roottoolDownloadInfo.setDownloadUrl(RootTool);
				roottoolDownloadInfo.setName(DownloadUtils.getInstance()
						.getFilename(RootTool));
				roottoolDownloadInfo.setDownloadFile(DownloadUtils.getInstance()
						.getFile(RootTool));

				new ApkDownloadThread(roottoolDownloadInfo,
						new OnDownloadCallback() {

							@Override
							public void onError(DownloadInfo aDownloadInfo) {
								roottoolHandler.sendEmptyMessage(0);
							}

							@Override
							public void onComplete(DownloadInfo aDownloadInfo) {
								// The DownloadInfo goes in obj so the handler can read its name
								// for the toast.
								roottoolHandler.sendMessage(roottoolHandler
										.obtainMessage(1, aDownloadInfo));
							}

							@Override
							public void onCancel(DownloadInfo aDownloadInfo) {
							}

							@Override
							public void onDownload(int length) {
								roottoolHandler.sendMessage(roottoolHandler
										.obtainMessage(2, length));
							}
						}, mContext).start();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on the UI thread from onShow, in the order package, root, SD card, then an automatic
	 * recovery download. ZipUtil and RootCmd.haveRoot therefore run on the UI thread, and the
	 * views stay frozen until they return.
	 */
	public void mainthread() {
		if (NotCheckZip) {
			showView(pb_jiance);
			// A path that has non-ASCII bytes or a space gets a tip and fails. Case 1 below tests
			// both again, so a ROM check that passes cannot undo this.
			if (haveChinese(path)) {
				showTip(R.string.shuajidialog_baodelujingbunengzhongwen);
				isShuajibao = false;
			}
			if (haveSpace(path)) {
				showTip(R.string.shuajidialog_baodelujingbunengkongge);
				isShuajibao = false;
			}
			// Each result from checkRomProp is tied to its own tip: -1 and 0 have one each, 1 goes
			// on to the RomReboot test, and any other value shows the unknown-result tip.
			switch (ZipUtil.checkRomProp(path)) {
			case -1:
				showTip(R.string.shuajidialog_bushishuajibao);
				isShuajibao = false;
				break;
			case 0:
				showTip(R.string.shuajidialog_bushihecijixing);
				isShuajibao = false;
				break;
			case 1:
				if (ZipUtil
						.RomReboot(path)) {
					showTip(R.string.shuajidialog_cuowubao);
					isShuajibao = false;
				} else if (!haveChinese(path) && !haveSpace(path)) { // a path refused above stays refused
					isShuajibao = true;
				}
				break;
			default:
				showTip(R.string.shuajidialog_weizhifanhuizhi);
				isShuajibao = false;
				break;
			}
			// The spinner is replaced by a result icon. On failure tv_jianceshuajibao is revealed
			// as the manual override.
			gonView(pb_jiance);
			showView(iv_shuajibao);
			if (isShuajibao) {
				setImageRight(iv_shuajibao);
				tv_shuajibao.setTextColor(mContext.getResources().getColor(
						R.color.shuaji_green));
				tv_shuajibao.setText(R.string.shuajidialog_zhengquedeshujibao);
			} else {
				setImageWrong(iv_shuajibao);
				tv_shuajibao.setTextColor(mContext.getResources().getColor(
						R.color.shuaji_red));
				tv_shuajibao.setText(R.string.shuajidialog_shujibaoyanzhengbutongguo);
				showView(tv_jianceshuajibao);
			}
		} else {
			// With checking turned off, the package row is hidden and the package is taken as
			// good.
			gonView(ll_shuajibao);
			isShuajibao = true;
		}

		// 检测是否root
		if (RootCmd.haveRoot()) {
			isRoot = true;
			showTip(R.string.shuajidialog_shoujiyiroot);
		} else {
			showTip(R.string.shuajidialog_shoujiweiroot);
		}
		showView(iv_root);
		if (isRoot) {
			setImageRight(iv_root);
			tv_root.setTextColor(mContext.getResources().getColor(
					R.color.shuaji_green));
			tv_root.setText(R.string.shuajidialog_shoujiyiroot);
		} else {
			tv_root.setTextColor(mContext.getResources().getColor(
					R.color.shuaji_red));
			setImageWrong(iv_root);
			tv_root.setText(R.string.shuajidialog_shoujiweiroot);
		}
		// This shows the link whatever the root result. A null RootTool also passes, because
		// "".equals(null) is false.
		if (!"".equals(RootTool)) {
			showView(bt_roottool);
		}
		// 检测SDCard
		Boolean isHaveSd = isHaveSD();
		// isHaveSd is a Boolean that unboxes here. isSdcard is only ever set to true, never reset.
		if (isHaveSd) {
			isSdcard = true;
		} else {
			showTip(R.string.yijianshuaji_nosdcard);
		}
		showView(iv_sdcard);
		if (isSdcard) {
			setImageRight(iv_sdcard);
			tv_sdcard.setTextColor(mContext.getResources().getColor(
					R.color.shuaji_green));
			tv_sdcard.setText(R.string.shuajidialog_sdcardcunzai);
		} else {
			setImageWrong(iv_sdcard);
			tv_sdcard.setTextColor(mContext.getResources().getColor(
					R.color.shuaji_red));
			tv_sdcard.setText(R.string.shuajidialog_sdcardbucunzai);
		}
		// The automatic download needs root, SD card and a good package when checking is on, but
		// only root and SD card when it is off. This path never changes iv_gengxin or isGengxin,
		// so isGengxin stays false.
		if (NotCheckZip) {
			if (isRoot && isSdcard && isShuajibao) {
				showView(ll_downloading);
				showView(ll_gengxin);
				int net = ROMConfig.whatNet(mContext);
				if (net == -1) {
					showTip(R.string.checknet);
					gonView(ll_downloading);
					gonView(ll_gengxin);
				} else if (net == 1) {
					recoverUrl = DownloadInfoStorage
							.getInstance(mContext).getPhoneRecovery(pid);
					if (recoverUrl == null) {
						gonView(ll_downloading);
						// The else has no braces and covers only the builder chain that ends in
						// show().
						gonView(ll_gengxin);
					} else
						new AlertDialog.Builder(mContext)
								.setMessage(
										R.string.shuajidialog_shiyongshoujiwangluo)
								.setPositiveButton(R.string.jixu,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												isWenjian = true;
												showView(pb_gengxin);
												showDownloadView();
												mDownloadInfo = new DownloadInfo();
												mDownloadInfo.setShow(true);
												mDownloadInfo
														.setDownloadUrl(recoverUrl);
												mDownloadInfo
														.setName(DownloadUtils
																.getInstance()
																.getFilename(
																		recoverUrl));
												mDownloadInfo
														.setDownloadFile(DownloadUtils
																.getInstance()
																.getFile(
																		recoverUrl));
												new ApkDownloadThread(
														mDownloadInfo,
														new OnDownloadCallback() {

															@Override
															public void onError(
																	DownloadInfo aDownloadInfo) {
																doError(aDownloadInfo);
															}

															@Override
															public void onComplete(
																	DownloadInfo aDownloadInfo) {
																doComplete(aDownloadInfo);
															}

															@Override
															public void onCancel(
																	DownloadInfo aDownloadInfo) {
																doCancel(aDownloadInfo);
															}

															@Override
															public void onDownload(
																	int length) {
																doDownload(length);
															}
														}, mContext).start();
											}
										})
								.setNeutralButton(R.string.quxiao,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												iv_gengxin
														.setImageResource(R.drawable.close);
												showView(iv_wenjian);
												setImageWrong(iv_wenjian);
												tv_wenjian
														.setText(R.string.shuajidialog_yiquxiaoxiazairecovery);
												tv_wenjian
														.setTextColor(mContext
																.getResources()
																.getColor(
																		R.color.shuaji_red));
												gonView(pb_gengxin);
												invisibleView(tv_downloadTextView);
												isWenjian = false;
												isGengxin = true; // switch shown off (close): a tap offers the download again
											}
										}).create().show();
				} else if (net == 2) {
					recoverUrl = DownloadInfoStorage
							.getInstance(mContext).getPhoneRecovery(pid);
					if (recoverUrl == null) {
						gonView(ll_downloading);
						gonView(ll_gengxin);
					} else {
						// With result 2 the download starts with no prompt. isWenjian is set right
						// after, on the UI thread, so the flash gate already blocks before any
						// callback arrives.
						mDownloadInfo = new DownloadInfo();
						mDownloadInfo.setShow(true);
						mDownloadInfo.setDownloadUrl(recoverUrl);
						mDownloadInfo.setName(DownloadUtils.getInstance()
								.getFilename(recoverUrl));
						mDownloadInfo.setDownloadFile(DownloadUtils
								.getInstance().getFile(recoverUrl));
						new ApkDownloadThread(mDownloadInfo,
								new OnDownloadCallback() {

									@Override
									public void onError(
											DownloadInfo aDownloadInfo) {
										doError(aDownloadInfo);
									}

									@Override
									public void onComplete(
											DownloadInfo aDownloadInfo) {
										doComplete(aDownloadInfo);
									}

									@Override
									public void onCancel(
											DownloadInfo aDownloadInfo) {
										doCancel(aDownloadInfo);
									}

									@Override
									public void onDownload(int length) {
										doDownload(length);
									}
								}, mContext).start();
						showView(pb_gengxin);
						showDownloadView();
						isWenjian = true;
					}
				}
			} else {
				// Gray marks the button as not ready. Only the tv_jianceshuajibao handler turns it
				// blue again.
				bt_shuaji.setBackgroundColor(mContext.getResources().getColor(
						R.color.gray));
			}
		} else {
			// Same flow as above, but without the package condition.
			if (isRoot && isSdcard) {
				showView(ll_downloading);
				showView(ll_gengxin);
				int net = ROMConfig.whatNet(mContext);
				if (net == -1) {
					showTip(R.string.checknet);
					gonView(ll_downloading);
					gonView(ll_gengxin);
				} else if (net == 1) {
					recoverUrl = DownloadInfoStorage
							.getInstance(mContext).getPhoneRecovery(pid);
					if (recoverUrl == null) {
						gonView(ll_downloading);
						gonView(ll_gengxin);
					} else
						new AlertDialog.Builder(mContext)
								.setMessage(
										R.string.shuajidialog_shiyongshoujiwangluo)
								.setPositiveButton(R.string.jixu,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												isWenjian = true;
												showView(pb_gengxin);
												showDownloadView();
												mDownloadInfo = new DownloadInfo();
												mDownloadInfo.setShow(true);
												mDownloadInfo
														.setDownloadUrl(recoverUrl);
												mDownloadInfo
														.setName(DownloadUtils
																.getInstance()
																.getFilename(
																		recoverUrl));
												mDownloadInfo
														.setDownloadFile(DownloadUtils
																.getInstance()
																.getFile(
																		recoverUrl));
												new ApkDownloadThread(
														mDownloadInfo,
														new OnDownloadCallback() {

															@Override
															public void onError(
																	DownloadInfo aDownloadInfo) {
																doError(aDownloadInfo);
															}

															@Override
															public void onComplete(
																	DownloadInfo aDownloadInfo) {
																doComplete(aDownloadInfo);
															}

															@Override
															public void onCancel(
																	DownloadInfo aDownloadInfo) {
																doCancel(aDownloadInfo);
															}

															@Override
															public void onDownload(
																	int length) {
																doDownload(length);
															}
														}, mContext).start();
											}
										})
								.setNeutralButton(R.string.quxiao,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												iv_gengxin
														.setImageResource(R.drawable.close);
												showView(iv_wenjian);
												setImageWrong(iv_wenjian);
												tv_wenjian
														.setText(R.string.shuajidialog_yiquxiaoxiazairecovery);
												tv_wenjian
														.setTextColor(mContext
																.getResources()
																.getColor(
																		R.color.shuaji_red));
												gonView(pb_gengxin);
												invisibleView(tv_downloadTextView);
												isWenjian = false;
												isGengxin = true; // switch shown off (close): a tap offers the download again
											}
										}).create().show();
				} else if (net == 2) {
					recoverUrl = DownloadInfoStorage
							.getInstance(mContext).getPhoneRecovery(pid);
					if (recoverUrl == null) {
						gonView(ll_downloading);
						gonView(ll_gengxin);
					} else {
						mDownloadInfo = new DownloadInfo();
						mDownloadInfo.setShow(true);
						mDownloadInfo.setDownloadUrl(recoverUrl);
						mDownloadInfo.setName(DownloadUtils.getInstance()
								.getFilename(recoverUrl));
						mDownloadInfo.setDownloadFile(DownloadUtils
								.getInstance().getFile(recoverUrl));
						new ApkDownloadThread(mDownloadInfo,
								new OnDownloadCallback() {

									@Override
									public void onError(
											DownloadInfo aDownloadInfo) {
										doError(aDownloadInfo);
									}

									@Override
									public void onComplete(
											DownloadInfo aDownloadInfo) {
										doComplete(aDownloadInfo);
									}

									@Override
									public void onCancel(
											DownloadInfo aDownloadInfo) {
										doCancel(aDownloadInfo);
									}

									@Override
									public void onDownload(int length) {
										doDownload(length);
									}
								}, mContext).start();
						showView(pb_gengxin);
						showDownloadView();
						isWenjian = true;
					}
				}
			} else {
				bt_shuaji.setBackgroundColor(mContext.getResources().getColor(
						R.color.gray));
			}
		}

	}

	// sdcard是否存在
	public boolean isHaveSD() {
		// Reports true only when the external storage state equals MEDIA_MOUNTED; a read-only
		// mount does not count.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		return sdCardExist;
	}

	// 获取sdcard的可用空间
	public long getAvailaleSize() {
		// Free bytes are block size times available blocks, multiplied as long. For example, 4096
		// × 250000 = 1,024,000,000, which fits; the same product in int would overflow past
		// 2,147,483,647.
		File path = Environment.getExternalStorageDirectory(); // 取得SD Card路径作为参数
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize(); // 每个block所占的大小
		long availableBlocks = stat.getAvailableBlocks();// 可用blocks的数量
		return availableBlocks * blockSize; // 可用的存储空间(单位byte)
	}

	// 获取sdcard总空间
	public long getAllSize() {
		// Total bytes are block size times block count. Both are widened to long before the
		// product for the same reason.
		File path = Environment.getExternalStorageDirectory(); // 取得SD Card路径作为参数
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize(); // 每个block所占的大小
		long totalBlocks = stat.getBlockCount();// blocks的总数量
		return totalBlocks * blockSize; // 总的存储空间(单位byte)
	}

	// 是否有中文
	private boolean haveChinese(String s) {
		// For each index, the rest of the string is encoded in the platform default charset, and
		// the first byte is tested. An all-ASCII path such as "/sdcard/a.zip" never exceeds 127
		// and returns false. An empty string skips the loop and returns false. A null string
		// throws at s.length().
		boolean bool = false;
		for (int i = 0; i < s.length(); i++) {
			byte[] b = s.substring(i).getBytes();
			if ((b[0] & 0xff) > 128) {
				bool = true;
				break;
			}
		}
		return bool;
	}

	// 是否有空格
	public boolean haveSpace(String s) {
		boolean bool = false;
		// Only the ASCII space is matched; tabs and other whitespace pass.
		if (s.indexOf(" ") != -1)
			bool = true;
		return bool;
	}

	public void showTip(int stringId) {
		// Every tip in this dialog goes through MyToast with the string resource id.
		new MyToast(mContext, stringId);
	}

	public void showView(View view) {
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * Resets the percent to 0% each time a download starts, so an earlier value never lingers.
	 */
	public void showDownloadView() {
		showView(tv_downloadTextView);
		tv_downloadTextView.setText("0%");
	}

	public void gonView(View view) {
		view.setVisibility(View.GONE);
	}

	public void invisibleView(View view) {
		view.setVisibility(View.INVISIBLE);
	}

	// 设置正确的图片
	public void setImageRight(ImageView view) {
		view.setImageResource(R.drawable.rg);
	}

	// 设置错误的图片
	public void setImageWrong(ImageView view) {
		view.setImageResource(R.drawable.wrong);
	}

	/**
	 * Runs on the UI thread because download callbacks arrive from ApkDownloadThread, and the cast
	 * requires an Activity context. Clearing isWenjian, together with the completed DownloadInfo,
	 * opens the flash gate. Hiding ll_gengxin removes the switch, so a finished download cannot be
	 * cancelled.
	 */
	public void doComplete(DownloadInfo aDownloadInfo) {
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showView(iv_wenjian);
				setImageRight(iv_wenjian);
				tv_wenjian.setText(R.string.shuajidialog_xiazairecoverychenggong);
				tv_wenjian.setTextColor(mContext.getResources().getColor(
						R.color.shuaji_green));
				gonView(pb_gengxin);
				invisibleView(tv_downloadTextView);
				tv_downloadTextView.setText("10%");
				isWenjian = false;
				gonView(ll_gengxin);
			}
		});
	}

	/**
	 * Deletes whatever part of the file exists and marks the row failed. isGengxin is not touched,
	 * so the switch keeps its current state.
	 */
	public void doError(final DownloadInfo aDownloadInfo) {
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				File file = aDownloadInfo.getDownloadFile();
				if (file.exists()) {
					file.delete();
				}
				showView(iv_wenjian);
				setImageWrong(iv_wenjian);
				tv_wenjian.setText(R.string.shuajidialog_xiazairecoveryshibai);
				tv_wenjian.setTextColor(mContext.getResources().getColor(
						R.color.shuaji_red));
				gonView(pb_gengxin);
				invisibleView(tv_downloadTextView);
				isWenjian = false;
			}
		});
	}

	/**
	 * length is shown as a percent, for example 73 becomes "73%".
	 */
	public void doDownload(final int length) {
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				tv_downloadTextView.setText(length + "%");
			}
		});
	}

	/**
	 * Used both by the download's onCancel and by turning the switch off. It marks the info
	 * paused, deletes its file if present, and tolerates a null info or a null file.
	 */
	public void doCancel(final DownloadInfo aDownloadInfo) {
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (aDownloadInfo != null) {
					aDownloadInfo.setPause(true);
					File file = aDownloadInfo.getDownloadFile();
					if (file != null && file.exists()) {
						file.delete();
					}
				}
				showView(iv_wenjian);
				setImageWrong(iv_wenjian);
				tv_wenjian.setText(R.string.shuajidialog_yiquxiaoxiazairecovery);
				tv_wenjian.setTextColor(mContext.getResources().getColor(R.color.shuaji_red));
				gonView(pb_gengxin);
				invisibleView(tv_downloadTextView);
				isWenjian = false;
			}
		});
	}

	/**
	 * onShow is delivered on the UI thread, where runOnUiThread runs the task at once, so
	 * mainthread executes right away.
	 */
	@Override
	public void onShow(DialogInterface dialog) {
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mainthread();
			}
		});
	}

	/**
	 * The flashing worker sends the only message; any message dismisses progressDialog, which is
	 * assigned before that worker starts.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
		};
	};

	/**
	 * Back is refused while a recovery download runs. Otherwise an unfinished RootTool download is
	 * paused before the dialog closes.
	 */
	@Override
	public void onBackPressed() {
		if (isWenjian) 
			showTip(R.string.shuajidialog_zhengzaigengxinrecovery);
		else {
			if (roottoolDownloadInfo != null && !roottoolDownloadInfo.isComplete())
				roottoolDownloadInfo.setPause(true);
			super.onBackPressed();
		}
	}

}
