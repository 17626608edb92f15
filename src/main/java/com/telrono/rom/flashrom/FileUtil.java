/*
 * Static helpers for storage paths, folder and zip content sizes, date strings and readable byte
 * counts, plus the instance method getFileSizes. CreateDataFiles writes bytes into the app's files
 * folder and sets their permissions through RootCmd. Folder sizes are found recursively by adding
 * up file lengths.
 */
package com.telrono.rom.flashrom;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtil {
	
	/**
	 * 判断当前手机是否有存储设备
	 */
	public static boolean isHasSdcard() {
		// 获取外部存储的状态
		String status = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts; storage mounted read-only returns false.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 创建文件夹
	 */
	public static String getDefaultPath() {
		String s_SdPath = Environment.getExternalStorageDirectory() + "/ROMZHIJIA/";
		File file = new File(s_SdPath);

		if (!file.exists()) {
			// mkdir creates only the last folder level.
			file.mkdir();
		}
		return file.getAbsolutePath();
	}

	/**
	 * Overwrites the file in the app's files folder, then runs chmod 700 on it as root. Any
	 * exception is printed and swallowed.
	 */
	public static void CreateDataFiles(Context context, String filename,
			byte[] data) {
		try {
			File filesDir = new File(context.getFilesDir(), filename);
			if (!filesDir.exists())
				filesDir.createNewFile();
			FileOutputStream fos = new FileOutputStream(filesDir);
			fos.write(data);
			fos.flush();
			fos.close();
			RootCmd.execRootCmd("chmod 700 " + filesDir.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 得到上一层文件夹路径 */
	public static String getParentPath(String path) {

		// "/a/b" becomes "/a", and "/a" becomes "" and then "/", but "/a/b/" only loses its
		// trailing slash; a path without any slash makes substring(0, -1) throw.
		if (!path.equals("/")) {
			if (path.endsWith("/")) {
				path = path.substring(0, path.length() - 1);
			} else {
				path = path.substring(0, path.lastIndexOf("/"));
			}

			if (path.equals("")) {
				path = "/";
			}
		}

		return path;
	}

	public static String getExtName(String filename) {
		String extName = null;
		// "a.txt" gives ".txt" with the dot; "a.", ".bashrc" and names without a dot give a single
		// space.
		int index = filename.lastIndexOf(".");
		int end = filename.length();
		if (index > 0) {
			if (index + 1 == end) {
				extName = " ";
			} else {
				extName = filename.substring(index, filename.length());
			}
		} else {
			extName = " ";
		}

		return extName;
	}

	/**
	 * 返回一个标准的日期
	 */
	public static String getStandardDateTime() {
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");

		return sdfDate.format(new Date()) + " " + sdfTime.format(new Date());
	}

	/**
	 * 返回文件名的时间数字
	 */
	public static String createDateTimeFile() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");

		return sdf.format(new Date());
	}

	public static String getStandardData(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");

		return sdf.format(new Date(time));
	}

	public static String getStandardTime(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

		return sdf.format(new Date(time));
	}

	/**
	 * 内存空间大小
	 */
	public static long getTotalStore(String path) {
		StatFs stat = new StatFs(path);
		// Casting before the multiply keeps the product from overflowing int on large volumes.
		return (long) stat.getBlockSize() * stat.getBlockCount();
	}

	/**
	 * 返回一个文件的大小，文件不存在时创建它
	 */
	public long getFileSizes(File file) throws Exception {
		// Takes the size from the stream's available(); a missing file is created and reported as
		// 0.
		long size = 0;

		if (file.exists()) {
			FileInputStream fis = null;
			fis = new FileInputStream(file);
			size = fis.available();
		} else {
			file.createNewFile();
			System.out.println("\ufffd\u013c\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		}
		return size;
	}

	public static long getFileSize(File file) throws Exception {
		long size = 0;
		// listFiles returns null for a plain file or an unreadable folder, so those give 0, not
		// the file's length.
		File flist[] = file.listFiles();
		if (flist == null)
			return size;
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFileSize(flist[i]);
			} else {
				size = size + flist[i].length();
			}
		}
		return size;
	}

	/**
	 * 获取当前目录的大小
	 */
	public static long getFileSize(String path) throws Exception {
		// A path that does not exist gives 0.
		File f = new File(path);
		long size = 0;
		if (f.exists()) {
			size = getFileSize(f);
		}
		return size;
	}

	/**
	 * 获取压缩指定文件夹的总大小
	 */

	public static long getZipFolderSize(String zipfilename, String foldername) {

		// Adds the uncompressed sizes of file entries whose names start with foldername, so "sys"
		// also matches "system/"; an IOException returns whatever sum was reached.
		long size = 0;
		try {
			ZipFile zip = new ZipFile(zipfilename);
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if (!entry.isDirectory()) {
					if (entry.getName().startsWith(foldername)) {
						size += entry.getSize();
					}
				}
			}
			zip.close();
		} catch (IOException e) {
		}
		return size;
	}

	/**
	 * 转换文件大小
	 */
	public static String FormetFileSize(long fileSize) {
		// "#.00" always prints two decimals: 500 gives "500.00B" and 1536 gives "1.50KB".
		DecimalFormat decimalFormat = new DecimalFormat("#.00");
		// 将0位补足2位
		String fileSizeString = "";
		// The thresholds are 1024, 1024² and 1024³, so each unit is used from 1 up to just below
		// 1024.
		if (fileSize == 0) {
			return "0B";
		} else if (fileSize < 1024) {
			fileSizeString = decimalFormat.format((double) fileSize) + "B";
		} else if (fileSize < 1048576) {
			fileSizeString = decimalFormat.format((double) fileSize / 1024)
					+ "KB";
		} else if (fileSize < 1073741824) {
			fileSizeString = decimalFormat.format((double) fileSize / 1048576)
					+ "MB";
		} else {
			fileSizeString = decimalFormat
					.format((double) fileSize / 1073741824)
					+ "GB";
		}

		return fileSizeString;
	}

}
