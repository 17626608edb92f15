package com.telrono.rom.flashrom;

import android.content.Context;
import android.os.Environment;

/**
 * 生成刷机脚本rommanager.sh：写入/cache/recovery/command，重启进recovery后安装刷机包
 */
public class Rom {

	private Context context;
	private String zipPath;

	public Rom(Context context, String zipPath) {
		this.context = context;
		this.zipPath = zipPath;
	}

	/**
	 * @param wipeData 是否同时清除数据(双清前已由AppBackup把本应用备份到/cache/recovery)
	 */
	public void updateRomCommand(boolean wipeData) {
		// recovery里的sd卡挂载在/sdcard
		String sdPath = Environment.getExternalStorageDirectory().getPath();
		String path = zipPath.startsWith(sdPath) ? "/sdcard" + zipPath.substring(sdPath.length()) : zipPath;
		StringBuilder sb = new StringBuilder("#!/system/bin/sh\n");
		sb.append("mkdir -p /cache/recovery\n");
		sb.append("echo '--update_package=").append(path).append("' > /cache/recovery/command\n");
		if (wipeData) {
			sb.append("echo '--wipe_data' >> /cache/recovery/command\n");
		}
		FileUtil.CreateDataFiles(context, "rommanager.sh", sb.toString().getBytes());
	}
}
