/*
 * Shows a full-screen splash image for three seconds, then opens MainTabActivity and finishes.
 * During that window onCreate does one-time setup gated by flags in the "phone_info" preferences:
 * copying files, saving a download path and adding a launcher shortcut. It also starts the push
 * and statistics services, and fills the download storage with phone records on a background
 * thread when it has none. Build and telephony details are gathered into a MyPhoneInfo saved to
 * the "myphone" preferences, and a battery receiver keeps the power source in that store current
 * until onDestroy unregisters it.
 */
package com.telrono.rom.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.telrono.rom.dao.MyPhoneInfo;
import com.telrono.rom.dao.PhoneInfo;
import com.telrono.rom.download.DownloadInfoStorage;
import com.telrono.rom.download.DownloadUtils;
import com.telrono.rom.flashrom.MainFlashRomFunc;
import com.telrono.rom.service.statistics.StatisticsService;
import com.telrono.rom.shares.XSharedPreferences;
import com.telrono.rom.ts.Utils;
import com.telrono.rom.util.PipeiJixing;
import com.telrono.rom.util.ROMConfig;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends Activity {
	/**
	 * Read from the "isFirst" preference in onCreate; it decides whether the handler forwards pid
	 * or MANUFACTURER and model to the next screen.
	 */
	private boolean isFirst;
	/**
	 * Loaded from the "pid" preference only when isFirst is true, so otherwise it stays 0.
	 */
	int pid;
	private HomeActivity mActivity;
	private ImageView imageView;
	private Bitmap bitmap;
	BroadcastReceiver receiver;
	private XSharedPreferences myphonePreferences;
	private SharedPreferences preferences;
	/**
	 * Handles the single delayed message 0 posted at the end of onCreate; finish() removes the
	 * splash so back from the tabs does not return to it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent(HomeActivity.this, MainTabActivity.class);
			// MainTabActivity reads pid when "isfirst" is true and model and MANUFACTURER
			// otherwise, so both sides depend on this one flag.
			if (isFirst) {
				intent.putExtra("pid", pid);
			} else {
				intent.putExtra("MANUFACTURER", MANUFACTURER);
				intent.putExtra("model", model);

			}
			intent.putExtra("isfirst", isFirst);
			HomeActivity.this.startActivity(intent);
			finish();
		};
	};
	/**
	 * Both this and MANUFACTURER are set from Build in onCreate before the delayed message is
	 * posted, so the handler sees them filled.
	 */
	private String model = null;
	private String MANUFACTURER = null;
	/**
	 * Last charging state seen by PowerConnectionReceiver: "external" while charging, otherwise
	 * "indoor".
	 */
	private String powersource = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mActivity = this;
		
		startService(new Intent(mActivity, StatisticsService.class));
		imageView = new ImageView(mActivity);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The decoded bitmap is kept in a field so onDestroy can recycle it; the stream is closed
		// right after decoding, and a failure to close is ignored.
		InputStream inputStream = getResources().openRawResource(R.drawable.home);
		bitmap = BitmapFactory.decodeStream(inputStream);
		try {
			inputStream.close();
		} catch (IOException e) {
		}
		imageView.setImageBitmap(bitmap);
		setContentView(imageView);

		ROMConfig.creatDir();
		myphonePreferences = new XSharedPreferences(this, "myphone");
		XSharedPreferences prefe = new XSharedPreferences(this, "phone_info");
		// A missing key counts as true, so push starts on a first launch; the flag is then written
		// back as true.
		if (prefe.getBoolean("isPush", true)) {
			PushManager.startWork(this, 0, Utils.getMetaValue(this, "api_key"));
			prefe.putBoolen("isPush", true);
		}

		// ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current battery state right
		// after registering and then each later change.
		receiver = new PowerConnectionReceiver();
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(receiver, ifilter);

		preferences = getSharedPreferences("phone_info", Activity.MODE_PRIVATE);
		isFirst = preferences.getBoolean("isFirst", false);
		// Runs only while "iscopy" is unset; the flag is committed right after copyFiles, so later
		// launches skip copying, path saving and the shortcut check.
		if (!preferences.getBoolean("iscopy", false)) {
			new MainFlashRomFunc(this).copyFiles();

			preferences.edit().putBoolean("iscopy", true).commit();
			preferences.edit().putString("dir", DownloadUtils.getInstance().getDefaultDownloadPath()).commit();
			// The shortcut broadcast is sent only when the launcher's favorites hold no entry
			// titled with the app name.
			if (!hasShortcut()) {
				addShortcut();
			}
		}
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		MyPhoneInfo myPhoneInfo = new MyPhoneInfo();
		// Import runs only when storage holds no phone records; ROMConfig.hasValue is true while
		// it runs and reset to false on success or on any exception.
		if (!DownloadInfoStorage.getInstance(mActivity).hasPhoneInfos()) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						ROMConfig.hasValue = true;
						savePhoneInfos(mActivity);
						ROMConfig.hasValue = false;
					} catch (Exception e) {
						e.printStackTrace();
						ROMConfig.hasValue = false;
					}

				}
			}).start();
		}

		// pid falls back to 0 when the preference is missing.
		if (isFirst)
			pid = preferences.getInt("pid", 0);
		// Stays null if the package lookup throws, and is then saved as null.
		String versionName = null;
		try {
			versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		model = Build.MODEL;
		String PhoneVersionRELEASE = Build.VERSION.RELEASE;
		MANUFACTURER = Build.MANUFACTURER;
		String DeviceHardwareVersion = Build.FINGERPRINT;
		String DeviceUniqueID = tm.getDeviceId();
		String Phone = null;
		String AnonymousUserId = tm.getSubscriberId();
		Phone = "unknown";
		// A missing subscriber id is saved as an empty string rather than null.
		if (AnonymousUserId == null) {
			AnonymousUserId = "";
		}
		String AppUri = "";
		String ReqClient = "baidu";

		myPhoneInfo.setPhone(Phone);
		myPhoneInfo.setAnonymousUserId(AnonymousUserId);
		myPhoneInfo.setAppUri(AppUri);
		myPhoneInfo.setDeviceFirmwareVersion(PhoneVersionRELEASE);
		myPhoneInfo.setDeviceHardwareVersion(DeviceHardwareVersion);
		myPhoneInfo.setDeviceManufacturer(MANUFACTURER);
		myPhoneInfo.setDeviceName(model);
		myPhoneInfo.setDeviceUniqueID(DeviceUniqueID);
		myPhoneInfo.setReqClient(ReqClient);
		// 键盘设备
		int key = this.getResources().getConfiguration().keyboard;
		// Both keyboard flags follow one test: any keyboard type other than KEYBOARD_NOKEYS, for
		// example KEYBOARD_QWERTY, sets them true.
		if (key == Configuration.KEYBOARD_NOKEYS){
			myPhoneInfo.setIsKeyboardDeployed(false);
			myPhoneInfo.setIsKeyboardPresent(false);
		}else {
			myPhoneInfo.setIsKeyboardDeployed(true);
			myPhoneInfo.setIsKeyboardPresent(true);
		}
		myPhoneInfo.setReqClientVersion(versionName);
		myphonePreferences.saveMyPhoneInfo(myPhoneInfo);
		// 3000 ms splash delay; message 0 is what onDestroy removes if the activity is destroyed
		// first.
		handler.sendEmptyMessageDelayed(0, 3000);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		handleIntent(intent);
	}

	/**
	 * Only the push bind response is handled: with errcode 0, appid, channel_id and user_id from
	 * content's response_params go to the default preferences, and any field not read before a
	 * JSONException stays an empty string.
	 */
	private void handleIntent(Intent intent) {
		String action = intent.getAction();
		if ("bccsclient.action.RESPONSE".equals(action)) {
			String method = intent.getStringExtra("method");
			if ("method_bind".equals(method)) {
				String toastStr = "";
				int errorCode = intent.getIntExtra("errcode", 0);
				if (errorCode == 0) {
					String content = intent.getStringExtra("content");
					String appid = "";
					String channelid = "";
					String userid = "";
					try {
						JSONObject jsonContent = new JSONObject(content);
						JSONObject params = jsonContent.getJSONObject("response_params");
						appid = params.getString("appid");
						channelid = params.getString("channel_id");
						userid = params.getString("user_id");
					} catch (JSONException e) {
					}
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("appid", appid);
					editor.putString("channel_id", channelid);
					editor.putString("user_id", userid);
					editor.commit();

				}
				Toast.makeText(this, toastStr, Toast.LENGTH_LONG).show();
			}
		}
	}

	// 为了接受推送消息
	@Override
	public void onStart() {
		super.onStart();
		// Same "isPush" default of true as in onCreate, so activityStarted runs unless the stored
		// flag is false.
		XSharedPreferences prefe = new XSharedPreferences(this, "phone_info");
		if (prefe.getBoolean("isPush", true)) {
			PushManager.activityStarted(this);
		}
	}

	@Override
	protected void onDestroy() {
		// Matches the registerReceiver call in onCreate; a splash message still pending (back
		// pressed within the 3 seconds) is dropped. bitmap is nulled after recycling, so the
		// check skips it on a repeat call.
		super.onDestroy();
		handler.removeMessages(0);
		unregisterReceiver(receiver);
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}

		imageView = null;
	}

	/**
	 * 添加快捷方式
	 */
	private void addShortcut() {
		// The launcher decides whether to create the icon; the "duplicate" extra set to false asks
		// it not to add a second copy.
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 快捷方式的标题
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));

		// 不允许重复创建
		shortcut.putExtra("duplicate", false);

		// Tapping the shortcut relaunches this splash activity, because the target class is
		// this.getClass().
		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		// 桌面的快捷方式点击后所要执行的程序的包名、类名
		shortcutIntent.setClassName(this, this.getClass().getName());

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		// 快捷方式的图标
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this, R.drawable.logo);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

		sendBroadcast(shortcut);
	}

	/**
	 * Returns true only when the query yields a cursor with at least one row; a null cursor, as
	 * returned when no such provider exists, counts as no shortcut.
	 */
	private boolean hasShortcut() {
		boolean isInstallShortcut = false;

		final ContentResolver cr = getContentResolver();
		final String AUTHORITY = "com.android.launcher.settings";
		final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites?notify=true");
		// Matches the title column against the trimmed app name.
		Cursor c = cr.query(CONTENT_URI, new String[] { "title", "iconResource" }, "title=?",
				new String[] { getString(R.string.app_name).trim() }, null);

		if (c != null && c.getCount() > 0) {
			isInstallShortcut = true;
		}
		if (c != null)
			c.close();

		return isInstallShortcut;
	}

	/**
	 * Runs on the main thread for each battery broadcast and rewrites the stored power source each
	 * time; a missing status (-1) or a full battery counts as "indoor".
	 */
	class PowerConnectionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
				powersource = "external";
			} else {
				powersource = "indoor";
			}

			myphonePreferences.saveMyPhoneInfoPowerSource(powersource);
		}
	}

	/**
	 * Replaces the stored phone records with those parsed from PipeiJixing's content: all existing
	 * rows are deleted first, then each record under "pd" is added. Any parse error propagates to
	 * the thread in onCreate and keeps the records added before it.
	 */
	private void savePhoneInfos(Context c) throws Exception {

		JSONObject jsonObject = new JSONObject(new PipeiJixing(c).getContent());
		JSONObject pdjJsonObject = jsonObject.getJSONObject("pd");
		DownloadInfoStorage.getInstance(c).deletePhoneinfos();
		// Keys are read as "1" up to the object's length, so with length 3 the keys "1", "2" and
		// "3" are looked up; a missing or null key is skipped.
		for (int i = 0; i < pdjJsonObject.length(); i++) {
			JSONArray jsonArray;
			if (pdjJsonObject.isNull((i + 1) + "")) {
				jsonArray = null;
			} else {
				jsonArray = pdjJsonObject.getJSONArray((i + 1) + "");
			}
			if (jsonArray != null) {
				for (int k = 0; k < jsonArray.length(); k++) {

					// Every field read here is required: getInt, getString and getBoolean throw
					// JSONException when a key is absent, which ends the whole import.
					JSONObject jObject = jsonArray.getJSONObject(k);
					int ManufacturerID = jObject.getInt("ManufacturerID");
					String NAME = jObject.getString("Name");
					int id = jObject.getInt("ID");
					PhoneInfo phoneInfo = new PhoneInfo();
					phoneInfo.setID(id);
					phoneInfo.setManufacturerID(ManufacturerID);
					phoneInfo.setName(NAME);

					String recoveryUrl = jObject.getString("RecoveryUrl");
					String recoveryVersion = jObject.getString("RecoveryVersion");
					boolean UpdateRecovery = jObject.getBoolean("UpdateRecovery");

					if (recoveryUrl == null) {
						recoveryUrl = "";
					}

					phoneInfo.setRecoveryUrl(recoveryUrl);
					phoneInfo.setRecoveryVersion(recoveryVersion);
					phoneInfo.setUpdateRecovery(UpdateRecovery);
					String RecoveryCMD = jObject.getString("RecoveryCMD");
					if (RecoveryCMD == null) {
						RecoveryCMD = "";
					}
					phoneInfo.setRecoveryCMD(RecoveryCMD);
					String RecoveryRebootCMD = jObject.getString("RecoveryRebootCMD");
					if (RecoveryRebootCMD == null) {
						RecoveryRebootCMD = "";
					}
					phoneInfo.setRecoveryRebootCMD(RecoveryRebootCMD);
					// Each record is stored as soon as it is parsed, not in one batch.
					DownloadInfoStorage.getInstance(c).addPhoneinfos(phoneInfo);
				}
			}
		}

	}

}
