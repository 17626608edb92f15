/*
 * Base activity that keeps a static list of every live instance, so stopAllDownload can pause
 * running downloads and then finish every screen at once. It also offers shared helpers: toasts,
 * one tracked progress dialog, request URL building, the parameter list for the update check with
 * an RSA-encrypted device id, and a dotted version comparison. Subclasses rely on super.onCreate
 * to register them and set the swipe distances, and on super.onDestroy to drop them from the list.
 */
package com.telrono.rom.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.telrono.rom.activities.download.DownLoadItem;
import com.telrono.rom.activities.download.common.DownLoadThread;
import com.telrono.rom.activities.download.db.DownLoad;
import com.telrono.rom.activities.download.db.EnqueueManager;
import com.telrono.rom.application.CrashApplication;
import com.telrono.rom.dao.MyPhoneInfo;
import com.telrono.rom.dao.RomInfo;
import com.telrono.rom.download.DownloadLenthImpl;
import com.telrono.rom.rsa.RsaHelper;
import com.telrono.rom.util.ROMConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 所有界面的基类
 */
public class ROMActivity extends Activity {

	/**
	 * Base for every request URL; getUrlNoParam appends the endpoint name to it as is.
	 */
	private static final String API_URL = "http://www.store.example/api/";
	// 打开着的界面
	private static List<Activity> activities = new ArrayList<Activity>();

	/**
	 * Example: on a 1080-pixel-wide screen finish_x is 360 and offset is 540, both computed in
	 * onCreate from the display width.
	 */
	public int finish_x;			// 右滑关闭界面的距离
	public int offset;				// 两个标签时光标的宽度
	public View nonetView;
	public boolean isForced;		// 强制更新
	/**
	 * Created per activity in onCreate over this activity's ContentResolver; stopAllDownload uses
	 * it to check and write download rows.
	 */
	public EnqueueManager mDownLoadEnqueue;
	/**
	 * At most one dialog is tracked; showProgress closes the previous one before opening another,
	 * and dismissProgress clears the reference.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any setContentView in a subclass, because requesting a window feature
		// after content is added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int width = getResources().getDisplayMetrics().widthPixels;
		finish_x = width / 3;
		offset = width / 2;
		mDownLoadEnqueue = new EnqueueManager(getContentResolver());
		// Registered here and removed in onDestroy, so finishActivities reaches every activity
		// that has been created and not yet destroyed.
		activities.add(this);
	}

	@Override
	protected void onDestroy() {
		activities.remove(this);
		super.onDestroy();
	}

	public void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public void showProgress(Context context, int resId) {
		showProgress(context, context.getString(resId));
	}

	public void showProgress(Context context, String message) {
		// Closing any earlier dialog first keeps the single tracked reference from losing a dialog
		// that is still showing.
		dismissProgress();
		mProgressDialog = ProgressDialog.show(context, "", message);
	}

	public void dismissProgress() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	public void showView(View view) {
		view.setVisibility(View.VISIBLE);
	}

	public void goneView(View view) {
		view.setVisibility(View.GONE);
	}

	public boolean isHaveNet(Context context) {
		return ROMConfig.isHaveNet(context);
	}

	public String getUrlNoParam(String name) {
		return API_URL + name;
	}

	public String getUrlHasParam(String name, Map<String, Object> params) {
		// Example: name "list" with params {page=1, q="a b"} gives API_URL +
		// "list?page=1&q=a%20b", with pair order following the map's iteration; only values are
		// escaped with Uri.encode, keys are appended as is.
		StringBuilder sb = new StringBuilder(getUrlNoParam(name)).append("?");
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			sb.append(entry.getKey()).append("=")
					.append(Uri.encode(String.valueOf(entry.getValue()))).append("&");
		}
		// Drops the last character, which is the trailing "&" after the last pair or, for an empty
		// map, the "?" itself, leaving the bare URL.
		return sb.substring(0, sb.length() - 1);
	}

	/**
	 * 检查更新(CheckUpdate_rsa)的参数: 设备信息和用公钥加密的设备id
	 */
	public List<NameValuePair> postUpdate(MyPhoneInfo info, String key) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Phone", info.getPhone()));
		params.add(new BasicNameValuePair("DeviceManufacturer", info.getDeviceManufacturer()));
		params.add(new BasicNameValuePair("DeviceName", info.getDeviceName()));
		params.add(new BasicNameValuePair("DeviceFirmwareVersion", info.getDeviceFirmwareVersion()));
		params.add(new BasicNameValuePair("DeviceHardwareVersion", info.getDeviceHardwareVersion()));
		params.add(new BasicNameValuePair("PowerSource", info.getPowerSource()));
		// Booleans are sent as the strings "true" or "false".
		params.add(new BasicNameValuePair("IsKeyboardDeployed", info.isIsKeyboardDeployed() + ""));
		params.add(new BasicNameValuePair("IsKeyboardPresent", info.isIsKeyboardPresent() + ""));
		params.add(new BasicNameValuePair("AnonymousUserId", info.getAnonymousUserId()));
		params.add(new BasicNameValuePair("DeviceUniqueID", info.getDeviceUniqueID()));
		params.add(new BasicNameValuePair("AppUri", info.getAppUri()));
		params.add(new BasicNameValuePair("ReqClient", info.getReqClient()));
		params.add(new BasicNameValuePair("ReqClientVersion", info.getReqClientVersion()));
		// If encryption fails RsaHelper returns an empty string, and the list still holds XCheck
		// with that empty value.
		params.add(new BasicNameValuePair("XCheck", RsaHelper.encryptDataFromStr(info.getDeviceUniqueID(), key)));
		return params;
	}

	/**
	 * 版本号逐段按数字比较: "1.10" 比 "1.9" 新, "1.2.1" 比 "1.2" 新
	 */
	public boolean isNewer(String netVersion, String clientVersion) {
		// Missing segments count as 0, so "2" and "2.0" compare equal and the result is false; a
		// segment that is not a plain integer makes Integer.parseInt throw NumberFormatException.
		String[] net = netVersion.split("\\."), client = clientVersion.split("\\.");
		for (int i = 0; i < Math.max(net.length, client.length); i++) {
			int n = i < net.length ? Integer.parseInt(net[i]) : 0;
			int c = i < client.length ? Integer.parseInt(client[i]) : 0;
			if (n != c) {
				// The first differing segment decides: for "1.2.1" against "1.3" the second
				// segment gives 2 < 3 and returns false before the third is read.
				return n > c;
			}
		}
		// All segments equal means the same version, which does not count as newer.
		return false;
	}

	public void addNonetView(FrameLayout frameLayout, View view) {
		frameLayout.addView(view);
	}

	public void removeNonetView(FrameLayout frameLayout, View view) {
		frameLayout.removeView(view);
	}

	/**
	 * 暂停所有正在下载的任务, 然后关闭所有界面
	 */
	public void stopAllDownload(Context context) {
		// First pauses the tasks held in DownloadListActivity_back.downRomInfos through
		// DownloadLenthImpl; the items kept by CrashApplication are handled next.
		for (RomInfo info : DownloadListActivity_back.downRomInfos) {
			DownloadLenthImpl.getInstance().pauseDownloadTask(info, context, true);
		}
		// keyed by download id; the queue row holds the status
		for (Map.Entry<Integer, DownLoadItem> entry : CrashApplication.getDownLoadItem().entrySet()) {
			int id = entry.getKey();
			// Only items whose stored row status is running are touched; items already paused or
			// finished keep their state.
			if (mDownLoadEnqueue.checkStatus(id, DownLoad.Status.STATUS_RUNNING)) {
				// The in-memory item, the database row and broadcast receivers all learn of the
				// pause: the status is set here, written to the row, then sent with the id under
				// RECEIVER_ACTION.
				entry.getValue().setStatus(DownLoad.Status.STATUS_PAUSED);
				ContentValues values = new ContentValues();
				values.put(DownLoad.COLUMN_STATUS, DownLoad.Status.STATUS_PAUSED);
				mDownLoadEnqueue.update(values, id);
				Intent intent = new Intent(DownLoadThread.RECEIVER_ACTION);
				intent.putExtra(DownLoadThread.PARAMS_RECEIVER_DOWNLOADID, id);
				intent.putExtra(DownLoadThread.PARAMS_RECEIVER_STATUS, DownLoad.Status.STATUS_PAUSED);
				context.sendBroadcast(intent);
			}
		}
		// Runs only after every pause has been written and broadcast, so screens close with the
		// paused state already stored.
		releaseResources();
		finishActivities();
	}

	public void releaseResources() {
		dismissProgress();
	}

	public void finishActivities() {
		// Iterates over a copy so the static list can change, for example through onDestroy,
		// without breaking the loop.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
	}
}
