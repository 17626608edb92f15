/*
 * Inspects flashable ROM zip files in place, without extracting them. RomReboot scans the updater
 * script for a line that mentions both reboot and run_program. checkRomProp reads build.prop text
 * from the zip and compares its device, product and board values with those of the running device.
 * Each method opens the zip itself, and no state is kept between calls.
 */
package com.telrono.rom.flashrom;

import android.os.Build;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

	private static final String BOARD = "ro.product.board=";
	private static final String DEVICE = "ro.product.device=";
	private static final String PRODUCT = "ro.build.product=";

	/**
	 * Returns true as soon as one script line contains both "reboot" and "run_program", as in
	 * run_program("/sbin/reboot"). A missing script, an unreadable zip or any read error gives
	 * false.
	 */
	public static boolean RomReboot(String path) {

		boolean reboot = false;
		try {
			ZipFile file = new ZipFile(path);
			ZipEntry entry = file.getEntry("META-INF/com/google/android/updater-script");
			if (entry != null) {
				BufferedReader br = new BufferedReader(new InputStreamReader(file.getInputStream(entry)));
				String buf = null;
				while (true) {
					buf = br.readLine();
					if (buf == null)
						break;
					// 只在含有reboot的行里查找run_program。
					if (buf.indexOf("reboot") != -1) {
						int index = buf.indexOf("run_program");
						if (index != -1)
							return true;
					}
				}
			}
		} catch (Exception e) {
		}
		return reboot;
	}

	/**
	 * 判断UFI ROM包是否属于该手机
	 * 
	 * @param path
	 *            UFI ROM包的位置
	 * @return 1 属于该手机，0 不属于，-1 不是有效的ROM包或读取出错
	 */
	public static int checkRomProp(String path) {
		int flag = 0;
		String buildDevice = Build.DEVICE;
		String buildProduct = Build.PRODUCT;
		String buildBoard = Build.BOARD;
		ZipFile zip = null;
		try {
			zip = new ZipFile(path);
			ZipEntry entry = zip.getEntry("META-INF/com/google/android/updater-script");
			// An updater-script is required, in lower or upper case; without either, the result is
			// -1. system/build.prop is preferred when present.
			if (entry != null
					|| (entry = zip.getEntry("META-INF/com/google/android/UPDATER-SCRIPT")) != null) {
				entry = zip.getEntry("system/build.prop");
				if (entry != null) {
					InputStream is = zip.getInputStream(entry);
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					byte[] b = new byte[2048];
					int len = is.read(b);
					if (len != -1) {
						for (; len != -1; len = is.read(b))
							os.write(b, 0, len);
						String buf = os.toString();
						String device = null, produce = null, board = null;
						// Each value starts right after its key and runs to the next newline, then
						// is trimmed. For "ro.product.device=abc\n", pos1 points just past '=' and
						// device becomes "abc".
						int pos1 = buf.indexOf(DEVICE) + DEVICE.length();
						int pos2 = buf.indexOf(PRODUCT) + PRODUCT.length();
						int pos3 = buf.indexOf(BOARD) + BOARD.length();

						int pos4 = buf.indexOf("\n", pos1);
						int pos5 = buf.indexOf("\n", pos2);
						int pos6 = buf.indexOf("\n", pos3);
						// A value stays null when no newline follows it or the span is empty.
						// Since equalsIgnoreCase(null) is false, that file then cannot match.
						if (pos1 >= 0 && pos4 <= buf.length() && pos1 < pos4)
							device = buf.substring(pos1, pos4).trim();
						if (pos2 >= 0 && pos5 <= buf.length() && pos2 < pos5)
							produce = buf.substring(pos2, pos5).trim();
						if (pos3 >= 0 && pos6 <= buf.length() && pos3 < pos6)
							board = buf.substring(pos3, pos6).trim();
						// All three values must match the running device, ignoring case. Any
						// mismatch leaves flag at 0.
						if (buildDevice.equalsIgnoreCase(device)
								&& buildProduct.equalsIgnoreCase(produce)
								&& buildBoard.equalsIgnoreCase(board))
							return 1;
						flag = 0;
					}
					is.close();
				} else {
					// With no system/build.prop, every entry whose name contains build.prop is
					// tried in zip order, and the first full match returns 1.
					ArrayList<ZipEntry> lists = new ArrayList<ZipEntry>();
					Enumeration<? extends ZipEntry> enumeration = zip.entries();
					while (enumeration.hasMoreElements()) {
						entry = enumeration.nextElement();
						if (entry.getName().indexOf("build.prop") != -1)
							lists.add(entry);
					}
					// No build.prop anywhere in the zip means the package is treated as invalid.
					if (lists.size() <= 0)
						return -1;
					for (int i = 0; i < lists.size(); i++) {
						entry = lists.get(i);
						InputStream is = zip.getInputStream(entry);
						ByteArrayOutputStream os = new ByteArrayOutputStream();
						byte[] b = new byte[2048];
						int len = is.read(b);
						if (len != -1) {
							for (; len != -1; len = is.read(b))
								os.write(b, 0, len);
							String buf = os.toString();
							String device = null, produce = null, board = null;
							int pos1 = buf.indexOf(DEVICE) + DEVICE.length();
							int pos2 = buf.indexOf(PRODUCT) + PRODUCT.length();
							int pos3 = buf.indexOf(BOARD) + BOARD.length();

							int pos4 = buf.indexOf("\n", pos1);
							int pos5 = buf.indexOf("\n", pos2);
							int pos6 = buf.indexOf("\n", pos3);
							if (pos1 >= 0 && pos4 <= buf.length() && pos1 < pos4)
								device = buf.substring(pos1, pos4).trim();
							if (pos2 >= 0 && pos5 <= buf.length() && pos2 < pos5)
								produce = buf.substring(pos2, pos5).trim();
							if (pos3 >= 0 && pos6 <= buf.length() && pos3 < pos6)
								board = buf.substring(pos3, pos6).trim();
							if (buildDevice.equalsIgnoreCase(device)
									&& buildProduct.equalsIgnoreCase(produce)
									&& buildBoard.equalsIgnoreCase(board))
								return 1;
							flag = 0;
						}
						is.close();
					}

				}
			} else
				return -1;
		} catch (Exception e) {
			// Any zip or read error gives -1, and finally still closes the zip.
			flag = -1;
		} finally {
			try {
				if (zip != null)
					zip.close();
			} catch (Exception e) {
			}
		}

		return flag;
	}

	public boolean ReWriteScript(String path) throws Exception {
		@SuppressWarnings("unused")
		boolean flag = false;
		new ZipOutputStream(new FileOutputStream(path));
		return flag;
	}

}
