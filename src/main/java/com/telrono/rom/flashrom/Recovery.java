/*
 * Wraps one static Devices record that every Recovery instance shares and that is built from
 * whichever context first calls init. downPath, flashRecovery and getOfficially_supported call
 * init themselves when the record is absent. getVersionUpdate and newInstance only report its
 * absence.
 */
package com.telrono.rom.flashrom;

import android.content.Context;

/**
 * 用于检测是否需要更新recovery，以及获取recovery下载地址及刷recovery
 */
public class Recovery {

	private Context context;
	public static boolean downDevices = false;
	private static Devices devices;
	private static String lock = "lock";
	public Recovery(Context context){
		this.context = context;
	}

	/**
	 * 初始化
	 */
	public void init(String devicesurl) {
	}
	
	/**
	 * 初始化
	 * @param context
	 * 		Context
	 */
	public void init(Context context) {
		if (devices == null) {
			devices = new Devices(context);
		}
	}
	
	public boolean newInstance() {
		if (devices == null) {
			return false;
		}
		return true;
	}

	/**
	 * 获取版本信息
	 * @return
	 * 	需要更新时返回版本号，否则为null
	 */
	public String getVersionUpdate() {
		if (!downDevices) {
		}
		String version = null;
		if (devices != null) {
			// A version is reported only when the device is officially supported and its recovery
			// is not read-only.
			if (devices.getVersion() != null && devices.getOfficially_supported() && !devices.getReadonly_recovery() ) {
				version = devices.getVersion();
			}
		} 
		return version;
	}

	/**
	 *下载状态
	 * @return
	 */
	public boolean downDevices() {
		// Reads the static flag while holding the monitor of the interned string constant.
		synchronized (lock) {
			return downDevices;
		}
	}
	/**
	 * 获取下载的URL
	 * @return
	 */
	public String downPath() {
		String url = null;
		if (devices == null) {
			init(context);
		}
		// Fills recovery_url's format placeholders with the version and then the key; the result
		// stays null if either is missing.
		if (devices.getVersion() != null && devices.getKey() != null) {
			if (devices.getFlash_recovery() == null) {
				// 返回recovery的存储路径
				url = String.format(devices.getrecovery_url(),
						devices.getVersion(), devices.getKey());
			} else {
				// 直接刷recovery
				url = String.format(devices.getrecovery_url(),
						devices.getVersion(), devices.getKey());
			}
		}
		return url;
	}


	/**
	 * 刷recovery
	 * @param recoveryfilepath
	 * @return
	 */
	public boolean flashRecovery(String recoveryfilepath) {
		boolean root = false;
		if (devices == null) {
			init(context);
		}
		// When the device record names a flash_recovery value, that value is passed to the
		// two-argument command; otherwise only the file path is passed.
		if (devices.getVersion() != null
				&& (devices.getFlash_recovery() == null ? ShellExecute.flash_recoveryCmd(recoveryfilepath)
				: ShellExecute.flash_recoveryCmd(devices.getFlash_recovery(), recoveryfilepath))) {
			root = true;
		}
		return root;
	}

	/**
	 * 判断官方是否支持
	 * @return
	 */
	public boolean getOfficially_supported() {
		boolean officially_supported = false;
		if (devices == null) {
			init(context);
		} 
		officially_supported = devices.getOfficially_supported();
		return officially_supported;
	}
}
