/*
 * Lists installed packages when constructed and keeps only those whose package name equals one
 * fixed string; count records how many matched. backup then copies the first kept app's APK into
 * savePath with a busybox cat run through ShellExecute. Only when root is present and the copy
 * succeeded does it also archive that app's data folder with tar. Construct the object first, then
 * call backup.
 */
package com.telrono.rom.flashrom;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppBackup {
	Context mContext;
	PackageManager mPackageManager;

	private String savePath;
	private List<ApplicationInfo> appList = new ArrayList<ApplicationInfo>();
	private int count;

	/**
	 * @desc 备份文件
	 */
	public AppBackup(Context context, String savePath) {

		mContext = context;
		this.savePath = savePath;
		mPackageManager = context.getPackageManager();
		// Filled once here, so packages installed later are not seen by this instance.
		appList = getApp();
		count = appList.size();
	}

	/**
	 * @desc 包管理器获取指定的数据信息
	 */
	private List<ApplicationInfo> getApp() {

		List<PackageInfo> packageInfo = mPackageManager.getInstalledPackages(0);

		Iterator<PackageInfo> it = packageInfo.iterator();

		List<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();

		while (it.hasNext()) {
			PackageInfo info = it.next();
			try {
				ApplicationInfo ai = mPackageManager.getApplicationInfo(
						info.packageName, 0);
				// Exact string match, so at most the one package with that name is kept.
				if (ai.packageName.equals("com.telrono.rom.activities"))
					apps.add(ai);

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return apps;
	}

	/**
	 * If any argument is empty or longer than D, start and end both stay 0 and the result is an
	 * empty string.
	 */
	private static String packages(String A, String B, String C, String D) {// 从D中截取A前最后一个B起至A后的C止的部分
		int start = 0, end = 0;
		if (A != null && B != null && C != null && D != null && A.length() > 0
				&& B.length() > 0 && C.length() > 0 && D.length() > 0
				&& A.length() <= D.length() && B.length() <= D.length()
				&& C.length() <= D.length()) {
			int index1 = D.indexOf(A) + A.length();
			if (index1 > 0) {
				String DA = D.substring(0, index1);
				String DB = D.substring(index1 + 1);
				if (DA != null && DB != null && 0 < DA.length()
						&& 0 < DB.length()) {
					start = DA.lastIndexOf(B);
					end = DB.indexOf(C) + C.length() + DA.length();
				}
			}
		}
		return D.substring(start, end);
	}

	/** 备份用户应用程序 */
	public boolean backup() {
		// Root is checked first, but the APK copy runs whether or not root is present.
		boolean haveRoot = ShellExecute.haveRoot();
		Iterator<ApplicationInfo> it = appList.iterator();
		boolean b = false;

		// Only the first matching app is backed up.
		ApplicationInfo appInfo = it.next();
		
		String packagename = appInfo.packageName;
		boolean backupApp = ShellExecute.value("/data/data/com.telrono.rom.activities/files/busybox cat "
				+ ShellExecute.shellQuote(appInfo.publicSourceDir) + " > "
				+ ShellExecute.shellQuote(savePath + "/" + packagename + ".apk"), false);
		// The tar arguments become "-zcvf <savePath>/<pkg>.tar.gz data/data/<pkg>", with a
		// relative data path.
		if (haveRoot && backupApp)
			b = ShellExecute.tar("-zcvf " + savePath + "/" + packagename
					+ ".tar.gz data/data/" + packagename + "\n");

		return b;
	}
	
	/**
	 * Returns false and does nothing else.
	 */
	public boolean backupMyApp() {
		
		return false;
	}

	/**
	 * 备份的个数
	 */
	public int getCount() {
		return count;
	}
}
