/*
 * Settings screen that shows the current model and download directory from the "phone_info"
 * preferences and toggles the push-service and zip-check flags stored there. It also opens the
 * model dialog, the directory chooser, and the about, feedback, must-have-apps and activity
 * screens. The version check posts through PostThread with what code 16 and reports back to
 * mHandler: 16 carries an UpdateInfo, 1–4 mean a network error and 6 means a data error. Back uses
 * the same two-press isExist pattern as the other screens, driven by message −1.
 */
package com.telrono.rom.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.telrono.rom.activities.R;
import com.telrono.rom.customview.SetJixingDialog;
import com.telrono.rom.customview.UpdateDialog;
import com.telrono.rom.dao.UpdateInfo;
import com.telrono.rom.download.DownloadUtils;
import com.telrono.rom.net.PostThread;
import com.telrono.rom.shares.XSharedPreferences;
import com.telrono.rom.ts.Utils;
import com.telrono.rom.util.ROMConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserSettingActivity extends ROMActivity implements
		View.OnClickListener {

	RelativeLayout rl_setjixing;
	RelativeLayout rl_banben;
	RelativeLayout rl_guanyu;
	RelativeLayout rl_setdir;
	private LinearLayout llyjhd;

	Button bt_tuisong;
	Button bt_shuajibao;
	RelativeLayout rl_zhuangjibibei;
	TextView tv_update_apk_num;
	RelativeLayout rl_fankui;
	RelativeLayout rl_huodong;

	TextView tv_current_model;
	TextView tv_current_dir;

	UserSettingActivity mActivity;
	/**
	 * Preference store shared by onResume, onClick, the model dialog's dismiss listener and
	 * onActivityResult; it holds isPush, NotCheckZip, xinghao and dir.
	 */
	XSharedPreferences prefe;
	private XSharedPreferences updatePreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usersettings);
		mActivity = this;
		findViews();
	}

	private void findViews() {
		rl_setjixing = (RelativeLayout) findViewById(R.id.rl_setjixing);
		rl_banben = (RelativeLayout) findViewById(R.id.rl_banben);
		rl_guanyu = (RelativeLayout) findViewById(R.id.rl_guanyu);
		rl_setdir = (RelativeLayout) findViewById(R.id.rl_setdir);
		llyjhd = (LinearLayout) this.findViewById(R.id.llyjhd);
		
		bt_tuisong = (Button) findViewById(R.id.bt_tuisong);
		bt_shuajibao = (Button) findViewById(R.id.bt_shuajibao);
		rl_zhuangjibibei = (RelativeLayout) findViewById(R.id.rl_zhuangjibibei);
		tv_update_apk_num = (TextView) findViewById(R.id.tv_update_apk_num);
		rl_fankui = (RelativeLayout) findViewById(R.id.rl_fankui);
		rl_huodong = (RelativeLayout) findViewById(R.id.rl_huodong);

		tv_current_model = (TextView) findViewById(R.id.tv_current_model);
		tv_current_dir = (TextView) findViewById(R.id.tv_current_dir);

		rl_setjixing.setOnClickListener(this);
		rl_banben.setOnClickListener(this);
		rl_guanyu.setOnClickListener(this);
		bt_tuisong.setOnClickListener(this);
		bt_shuajibao.setOnClickListener(this);
		rl_zhuangjibibei.setOnClickListener(this);
		rl_fankui.setOnClickListener(this);
		rl_setdir.setOnClickListener(this);
		rl_huodong.setOnClickListener(this);

		prefe = new XSharedPreferences(mActivity, "phone_info");
		if (prefe.getBoolean("isPush")) {
			bt_tuisong.setBackgroundResource(R.drawable.user_open);
		} else {
			bt_tuisong.setBackgroundResource(R.drawable.user_close);
		}
		
		 // The "update" store is used only to decide whether llyjhd is shown, and the field is
		 // cleared right after.
		 updatePreferences = new XSharedPreferences(this, "update");
		if(updatePreferences.isHdShow()){
			showView(llyjhd);
		}
		updatePreferences = null;

	}

	@Override
	protected void onResume() {
		super.onResume();

		// The badge shows the sum of the two update counters and is hidden at zero; 2 and 1 show
		// "3".
		int num = ROMConfig.UpdateBibei + ROMConfig.UpdateTuijian;
		tv_update_apk_num.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
		tv_update_apk_num.setText(num + "");
		tv_current_model.setText(mActivity
				.getString(R.string.usersetting_dangqian)
				+ prefe.getString("xinghao") + ")");
		String currString = prefe.getString("dir");
		// When dir is exactly the storage root the label shows "/"; otherwise the root prefix is
		// stripped. With root "/mnt/sdcard", dir "/mnt/sdcard/rom" shows "/rom". replaceAll reads
		// the root path as a regular expression.
		if (currString.equals(DownloadUtils.getSdPath())) {
			tv_current_dir.setText(mActivity
					.getString(R.string.usersetting_dangqian)
					+ prefe.getString("dir").replaceAll(
							DownloadUtils.getSdPath(), "/") + ")");
		} else {
			tv_current_dir.setText(mActivity
					.getString(R.string.usersetting_dangqian)
					+ prefe.getString("dir").replaceAll(
							DownloadUtils.getSdPath(), "") + ")");
		}

		// The default is true when the key is absent, and writing it back stores that default so
		// onClick's lookup, which passes no default, sees the same value.
		if (prefe.getBoolean("NotCheckZip", true)) {
			bt_shuajibao.setBackgroundResource(R.drawable.user_open);
			prefe.putBoolen("NotCheckZip", true);
		} else {
			bt_shuajibao.setBackgroundResource(R.drawable.user_close);
			prefe.putBoolen("NotCheckZip", false);
		}
	}

	boolean isExist = true;
	/**
	 * False while a SetJixingDialog is open, so repeated taps open at most one dialog.
	 */
	boolean isOpened = true;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isExist) {
				showExist();
			} else {
				stopAllDownload(mActivity);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showExist() {
		isExist = false;
		mHandler.sendEmptyMessageDelayed(-1, 3000);
		showToast(this, R.string.exist);
	}

	@Override
	public void onClick(final View v) {
		Intent intent;
		switch (v.getId()) {
		
		case R.id.rl_setjixing :
			if(isOpened){
				isOpened = false;
				Dialog jixingDialog = new SetJixingDialog(mActivity, R.style.mydialog);
				jixingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						isOpened = true;
						// Re-reads xinghao when the dialog closes, so the label shows whatever
						// value is stored then.
						tv_current_model.setText(mActivity.getString(R.string.usersetting_dangqian)
								+ prefe.getString("xinghao") + ")");
					}
				});
			}
			break;
		case R.id.rl_setdir:
			// Request code 31 marks a directory choice. onActivityResult here ignores the code and
			// re-reads dir for any result.
			if (ROMConfig.isHaveSD()) {
				startActivityForResult((new Intent(mActivity,
						ChooseRomActivity.class).putExtra("whatIntent", 31)), 31);
			}else{
				showToast(mActivity, R.string.yijianshuaji_nosdcard);
			}
			break;
		case R.id.rl_guanyu:
			startActivity(new Intent(mActivity, AboutActivity.class));
			break;
			
		case R.id.bt_tuisong:
			// Turning push off always works; turning it on needs a network, and without one
			// nothing changes except a toast.
			if (prefe.getBoolean("isPush")) {
				v.setBackgroundResource(R.drawable.user_close);
				showToast(mActivity, R.string.usersetting_guanbituisong);
				prefe.putBoolen("isPush", false);
				// stopWork and startWork are called only when the push service's state differs
				// from the wanted one.
				if (PushManager.isPushEnabled(mActivity)) {
					PushManager.stopWork(mActivity);
				}
			} else {
				if(isHaveNet(mActivity)){
					showToast(mActivity, R.string.usersetting_kaiqituisong);
					prefe.putBoolen("isPush", true);
					v.setBackgroundResource(R.drawable.user_open);
					if (!PushManager.isPushEnabled(mActivity)) {
						PushManager.startWork(mActivity, 0, Utils.getMetaValue(
								mActivity, "api_key"));
					}
				}else{
					showToast(mActivity, R.string.checknet);
				}
			}

			break;
		case R.id.bt_shuajibao:
			// No default is given here, so this relies on onResume having already stored
			// NotCheckZip.
			if (prefe.getBoolean("NotCheckZip")) {
				v.setBackgroundResource(R.drawable.user_close);
				showToast(mActivity, R.string.usersetting_guanbijiance);
				prefe.putBoolen("NotCheckZip", false);
			} else {
				showToast(mActivity, R.string.usersetting_kaiqijiance);
				prefe.putBoolen("NotCheckZip", true);
				v.setBackgroundResource(R.drawable.user_open);
			}
			break;
		case R.id.rl_zhuangjibibei:
			// An empty recommendation list shows a toast instead: a data-failure message when the
			// network is up, or a check-network message when it is not.
			if (ROMConfig.aTuijians.size() == 0) {
				if (isHaveNet(mActivity)) {
					showToast(mActivity, R.string.getdatafail);
				} else {
					showToast(mActivity, R.string.checknet);
				}
			} else {
				intent = new Intent(mActivity, ZhuangjibibeiActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.rl_huodong:
			intent = new Intent(mActivity, YxhzhdsActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_fankui:
			if (ROMConfig.isHaveNet(mActivity)) {
				intent = new Intent(mActivity, YijianfankuiActivity.class);
				startActivity(intent);
			} else {
				showToast(mActivity, R.string.checknet);
			}

			break;
		case R.id.rl_banben:
			// The progress dialog stays up until mHandler receives 16, 1–4 or 6, and each of these
			// dismisses it.
			showProgress(mActivity, R.string.jiancenewversion);
             XSharedPreferences myphonePreferences = new XSharedPreferences(mActivity, "myphone");
			List<NameValuePair> params;
			params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("check", "only"));
			params.add(new BasicNameValuePair("ReqClientVersion", myphonePreferences.getMyPhoneInfoReqClientVersion()));
			params.add(new BasicNameValuePair("ReqClient", myphonePreferences.getMyPhoneInfoReqClient()));
			// 16 is the what code this thread's result comes back with to mHandler, where the
			// UpdateInfo is read from msg.obj.
			new PostThread(mActivity, 16,
					"http://www.api-host.example/api/CheckUpdate_rsa", mHandler, params).start();			
			break;
		default:
			break;
		}
	}

	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			UpdateInfo updateInfo = null;
			switch (msg.what) {
			case -1:	
				isExist = true;
				break;
			case 16:
				dismissProgress();
				XSharedPreferences myphonePreferences = new XSharedPreferences(mActivity, "myphone");
				updateInfo = (UpdateInfo) msg.obj;
				// A forced update opens the dialog at once, with no version comparison, and sets
				// isForced.
				if (updateInfo.isForced() ) {
					isForced = true;
					new UpdateDialog(mActivity, R.style.mydialog, updateInfo, updateInfo.isForced());
				}else{
					// Versions are compared part by part as numbers. Client "1.9" against server
					// "1.10" shows the dialog. A non-numeric part throws NumberFormatException.
					if (isNewer(updateInfo.getVersion(),
							myphonePreferences.getMyPhoneInfoReqClientVersion())) {
						new UpdateDialog(mActivity, R.style.mydialog, updateInfo, updateInfo.isForced());					
					}else{
						showToast(mActivity, R.string.usersetting_zuixinbanben);
					}
				}
				break;
				
			// Codes 1 to 4 share the network-error toast.
			case 1:
			case 2:
			case 3:
			case 4:
				dismissProgress();
				showToast(mActivity, R.string.net_error);
				break;
			case 6:
				dismissProgress();
				showToast(mActivity, R.string.data_error);
				break;
			}
		};
	};
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The directory label is refreshed for every result, whatever the request or result code,
		// using the same format as onResume.
		String currString = prefe.getString("dir");
		if (currString.equals(DownloadUtils.getSdPath())) {
			tv_current_dir.setText(mActivity
					.getString(R.string.usersetting_dangqian)
					+ prefe.getString("dir").replaceAll(
							DownloadUtils.getSdPath(), "/") + ")");
		} else {
			tv_current_dir.setText(mActivity
					.getString(R.string.usersetting_dangqian)
					+ prefe.getString("dir").replaceAll(
							DownloadUtils.getSdPath(), "") + ")");
		}
		
	}

}
