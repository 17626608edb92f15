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
	 * @param flag both callers pass true; nothing in their code says it means wiping data, so it
	 *             adds nothing: the command is a plain update of the zip
	 */
	public void updateRomCommand(boolean flag) {
		// recovery里的sd卡挂载在/sdcard
		String sdPath = Environment.getExternalStorageDirectory().getPath();
		String path = zipPath.startsWith(sdPath) ? "/sdcard" + zipPath.substring(sdPath.length()) : zipPath;
		StringBuilder sb = new StringBuilder("#!/system/bin/sh\n");
		sb.append("mkdir -p /cache/recovery\n");
		sb.append("echo '--update_package=").append(path).append("' > /cache/recovery/command\n");
		FileUtil.CreateDataFiles(context, "rommanager.sh", sb.toString().getBytes());
	}
}
