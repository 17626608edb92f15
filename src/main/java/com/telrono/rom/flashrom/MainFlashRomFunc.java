/*
 * Checks a chosen ROM package and, if it passes, runs the root-shell flashing sequence; also
 * extracts bundled helper assets and reports storage and battery figures. mainthread rejects paths
 * with CJK characters or spaces, then needs ZipUtil.checkRomProp to return 1 and ZipUtil.RomReboot
 * to return false before doing anything else. After that it prints root and SD-card status, then
 * runs a fixed sequence of root commands plus the Rom and AppBackup helpers. copyFiles extracts
 * the helper binaries into the app's files directory with mode 700.
 */
package com.telrono.rom.flashrom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * 主要实现刷机功能和备份功能等。
 * 
 * */
public class MainFlashRomFunc {
	private Context context;
	private String m_rompath;
	private String stbusybox = "busybox";
	private String stReboot = "reboot";
	private String stRecovery = "recovery.zip";
	private String stselectsu = "selectsu";
	private String stv5te = "recovery_v5te";

	public MainFlashRomFunc(Context context) {
		this.context = context;
	}

	public MainFlashRomFunc(Context context, String path) {
		this.context = context;
		m_rompath = path;
	}

	/**
	 * Each asset is copied independently; a failure in one is only printed, so the rest are still
	 * attempted.
	 */
	public void copyFiles() {
		CopyAssertFile(context, stbusybox);
		CopyAssertFile(context, stReboot);
		CopyAssertFile(context, stRecovery);
		CopyAssertFile(context, stselectsu);
		CopyAssertFile(context, stv5te);
		CopyAssertFile(context, "flash_image");
	}

	public void mainthread() {
		boolean flag = false;

		if (haveChinese(m_rompath)) {
			System.out.println("包的路径名不能包含中文字符");
		} else if (haveSpace(m_rompath)) {
			System.out.println("包的路径名不能包含空格");
		} else {
			// Only result 1 can set flag; -1, 0 and any other value leave it false and end the
			// method.
			int index = ZipUtil.checkRomProp(m_rompath);
			switch (index) {
			case -1:
				flag = false;
				System.out.println("-1：此包不是刷机包，请重选。");
				break;
			case 0:
				flag = false;
				System.out.println("0：这个包不适应此机型，请重选。");
				break;
			case 1:
				// flag becomes true only when RomReboot returns false.
				flag = !ZipUtil.RomReboot(m_rompath);
				if (!flag) {
					System.out.println("这是个错误包，或者已经损坏，请重选。");
				}
				break;
			default:
				System.out.println("未知返回值");
				break;
			}
			if (!flag) {
				return;
			}
			boolean isRoot = RootCmd.haveRoot();
			if (isRoot) {
				System.out.println("已解锁");
			} else {
				System.out.println("未解锁");
			}
			Boolean isSdCardExist = isHaveSD();
			if (isSdCardExist) {
				long sizeAviable = getAvailaleSize();
				long sizeAll = getAllSize();
				// Example: 2147483648 bytes free gives 2048 MB, which exceeds 1024, so the first
				// branch prints 2GB.
				float sizeAviableMb = sizeAviable / (1024 * 1024);
				float sizeAllMb = sizeAll / (1024 * 1024);
				if (sizeAviableMb > 1024) {
					System.out.println(sizeAviable / (1024 * 1024 * 1024) + "GB"
							+ "/" + sizeAll / (1024 * 1024 * 1024) + "GB");
				} else if (sizeAllMb > 1024) {
					System.out.println(sizeAviableMb + "MB" + "/"
							+ sizeAll / (1024 * 1024 * 1024) + "GB");
				} else {
					System.out.println(sizeAviableMb + "MB" + "/" + sizeAllMb
							+ "MB");
				}
			} else {
				System.out.println("不存在SD卡或SD卡已拔出");
			}
			// The order matters: the recovery image is written first, then the ROM command, then
			// /cache/recovery is chowned to this app's uid before AppBackup is pointed at it, and
			// rommanager.sh runs last.
			RootCmd.execRootCmd("/data/data/com.telrono.rom.activities/files/flash_image recovery /mnt/sdcard/new.img");
			Rom rom = new Rom(context, m_rompath);
			rom.updateRomCommand(true);
			RootCmd.execRootCmd("/data/data/com.telrono.rom.activities/files/busybox chown "
					+ context.getApplicationInfo().uid + " /cache/recovery && chmod 700 /cache/recovery");
			AppBackup appback = new AppBackup(context, "/cache/recovery");
			appback.backup();
			ShellExecute.isMyRoot();
			RootCmd
					.execRootCmd("/data/data/com.telrono.rom.activities/files/rommanager.sh");
		}
	}

	/**
	 * Sends a chmod 4777 line and then exit to su's stdin, waits for the shell to finish, and logs
	 * whatever output is already buffered. Stdout is preferred; stderr is used only when stdout
	 * has nothing. Returns false only if an exception is thrown, so a chmod refused by the shell
	 * still yields true.
	 */
	public static boolean upgradeRootPermission(String pkgCodePath) {
		Process process = null;
		DataOutputStream os = null;
		try {
			String cmd = "chmod 4777 " + shellQuote(pkgCodePath);
			process = Runtime.getRuntime().exec("su"); // 切换到root帐号
			os = new DataOutputStream(process.getOutputStream());
			InputStream InStream = process.getInputStream();
			InputStream ErrorStream = process.getErrorStream();
			os.writeBytes(cmd + "\n");
			os.writeBytes("exit\n");
			os.flush();
			process.waitFor();
			int readCount = 0;
			byte[] outStream;
			String strOut = null;
			if (InStream.available() > 0) {
				outStream = new byte[InStream.available()];
				readCount = InStream.read(outStream);
				if (readCount > 0) {
					strOut = new String(outStream);
				}

			} else {
				outStream = new byte[ErrorStream.available()];
				readCount = ErrorStream.read(outStream);
				if (readCount > 0) {
					strOut = new String(outStream);
				}
			}
			Log.v("chmod777", String.valueOf(strOut));
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				process.destroy();
			} catch (Exception e) {
			}
		}
		return true;
	}

	/**
	 * Wraps the argument in single quotes and turns each embedded quote into '\'' so the shell
	 * sees one literal word; for example, it's becomes 'it'\''s'.
	 */
	private static String shellQuote(String arg) {
		return "'" + arg.replace("'", "'\\''") + "'";
	}

	/**
	 * 判断sd卡是否被挂载
	 */
	public boolean isHaveSD() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		return sdCardExist;
	}

	/**
	 * 获取SD卡的路径
	 * 
	 * @return
	 */
	public String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();
		}
		return sdDir == null ? null : sdDir.toString();

	}

	/**
	 * 获取SD卡的可用空间大小
	 * 
	 * @return
	 */
	public long getAvailaleSize() {
		File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
		StatFs stat = new StatFs(path.getPath());
		// Free bytes are available blocks times block size; getAllSize uses the total block count
		// instead.
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	/**
	 * 获取SD卡的所有空间大小
	 * 
	 * @return
	 */
	public long getAllSize() {
		File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}

	/**
	 * 获取手机型号
	 */
	public static String getPhoneModel() {
		String brand = Build.BRAND;
		// Capitalises only the first letter of the brand; for example, brand samsung with model X1
		// gives "Samsung X1".
		String startString = brand.substring(0, 1);
		String endString = brand.substring(1);
		String strBrand = startString.toUpperCase() + endString;
		String model = Build.MODEL;
		return strBrand + " " + model;
	}

	/**
	 * 判断字符串是否包含中文字符
	 * 
	 * @param str
	 * @return
	 */
	public boolean haveChinese(String str) {
		// Matches any character in the CJK Unified Ideographs range U+4E00 to U+9FA5; find()
		// succeeds on the first match anywhere in the string.
		String chinese = "[\u4e00-\u9fa5]";
		Pattern pat = Pattern.compile(chinese);
		Matcher mat = pat.matcher(str);
		return mat.find();
	}

	/**
	 * 判断字符串是否包含空格
	 * 
	 * @param str
	 * @return
	 */
	public boolean haveSpace(String str) {
		boolean havespace = false;
		if (str.indexOf(" ") != -1) {
			havespace = true;
		}
		return havespace;
	}

	/**
	 * 电池状态处理
	 */

	public void onBatteryInfoReceiver(int rawlevel, int scale) {
		// Integer percentage computed before division so precision is kept, e.g. rawlevel 45 and
		// scale 50 give 90%.
		int level = (rawlevel * 100) / scale;
		System.out.println(level + "%");
	}

	/**
	 * 移动AssertFile到手机内部
	 * 
	 * @param fileName
	 */
	public void CopyAssertFile(Context context, String fileName) {
		try {
			AssetManager assmgr = context.getAssets();
			InputStream inStream = assmgr.open(fileName);
			File outFile = new File(context.getFilesDir(), fileName);
			FileOutputStream outStream = new FileOutputStream(outFile);
			// The buffer is sized from available() and filled by a single read, so the copy holds
			// only what that call returned.
			byte[] inOutb = new byte[inStream.available()];
			inStream.read(inOutb);
			outStream.write(inOutb);
			inStream.close();
			outStream.close();
			// Mode 700 lets the app's own uid execute the extracted helper.
			ShellExecute.chmod(outFile.getAbsolutePath(), "700", false);

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取手机电池信息
	 */
	private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				// Missing extras default to level 0 and scale 100, which prints 0%.
				int intLevel = intent.getIntExtra("level", 0);
				int intScale = intent.getIntExtra("scale", 100);
				onBatteryInfoReceiver(intLevel, intScale);
			}
		}
	};
}
