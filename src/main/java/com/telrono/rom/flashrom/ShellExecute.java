/*
 * Runs shell commands on the device by starting an sh or su process, writing the command and then
 * exit to its stdin, waiting for it to end, and then reading its exit code or its buffered output.
 * Most public helpers build a command string, often through the busybox binary in the app's files
 * directory, and pass it to value, which turns exit code 0 into true. haveRoot uses su to remount
 * /system read-write and installs selectsu with mode 4755. cmdStream uses selectsu as its shell
 * when root is requested. The static root flag is set only after that su run exits with 0.
 */
package com.telrono.rom.flashrom;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

public class ShellExecute {
	/**
	 * Set to true by haveRoot once its su run exits with code 0, and never reset to false.
	 */
	private static boolean root = false;

	/**
	 * Linux命令 cat
	 */
	public static boolean cat(String path) {
		return cat(path, true);
	}

	/**
	 * Linux命令 cat
	 */
	public static boolean cat(String path, boolean stdReturn) {
		return value("/data/data/com.telrono.rom.activities/files/busybox cat " + shellQuote(path), stdReturn);
	}

	/**
	 * Linux命令 chmod
	 */
	public static boolean chmod(String path, String level) {
		return chmod(path, level, true);
	}

	/**
	 * Linux命令 chmod
	 */
	public static boolean chmod(String path, String level, boolean stdReturn) {
		// level is not quoted, so it reaches the shell exactly as given, such as "755" or "u+x".
		return value("chmod " + level + " " + shellQuote(path), stdReturn);
	}

	/**
	 * Wraps the argument in single quotes so sh treats it as one word with no expansion. Each
	 * embedded quote becomes '\'' (close, escaped quote, reopen), so it's.img turns into
	 * 'it'\''s.img'.
	 */
	static String shellQuote(String arg) {
		return "'" + arg.replace("'", "'\\''") + "'";
	}

	public static boolean value(String cmd, boolean stdReturn) {
		// True only when cmdValue yields exit code 0; any exception inside cmdValue maps to 1 and
		// therefore to false.
		if (cmdValue(cmd, stdReturn) != 0)
			return false;
		Log.v("cmdValue", "true");
		return true;
	}

	/**
	 * 这是一个不关心的命令，但是需要等待该命令执行完毕。
	 */
	public static int cmdValue(String cmd, boolean stdReturn) {
		// Uses a plain sh with working directory / and stderr merged into stdout. Because exit is
		// sent with no status, the shell's exit code is that of cmd, the last command before it.
		Log.v("cmdValue", cmd);
		String commandType = "sh";
		ProcessBuilder builder = new ProcessBuilder(new String[] { commandType });
		builder.directory(new File("/"));
		builder.redirectErrorStream(true);
		int exitValue;
		try {
			Process process = builder.start();
			// The watch thread drains the merged output line by line while the process runs, so
			// the child is not left blocked on a full pipe before waitFor returns.
			WatchThread watchThread = new WatchThread(process);
			watchThread.start(); // stream watch 启动
			DataOutputStream os = new DataOutputStream(process.getOutputStream());
			InputStream is = process.getInputStream();

			// The trailing exit ends sh after cmd so that waitFor can return. A cmd holding
			// several lines, as pm builds, runs one line at a time.
			os.writeBytes(cmd + "\n");
			os.writeBytes("exit\n");
			os.flush();
			process.waitFor();// 必须等待该命令执行完毕
			// 设置流线程的over为true（流线程读到输出结束即自行停止）。
			watchThread.setOver(true);
			// 获取返回值（is）
			byte[] returnBuf = new byte[is.available()];
			// Only bytes still buffered at this point are logged; lines the watch thread has
			// already read are not included.
			is.read(returnBuf);
			Log.v("EndMsg", new String(returnBuf));
			exitValue = process.exitValue();

			os.close();
		} catch (Exception e) {
			e.printStackTrace(); // 打印错误堆栈。
			// Any failure to start, write or wait is reported as exit code 1.
			exitValue = 1;
		}
		return exitValue;
	}

	/**
	 * Linux命令 chown
	 */
	public static boolean chown(String info) {
		// info is passed unquoted, so it can carry options, owner and path together, for example
		// "-R 1000:1000 /data/x".
		return value("/data/data/com.telrono.rom.activities/files/busybox chown " + info);
	}

	/**
	 * Linux cmd命令 该命令将向标准输出返回信息。
	 * 
	 * @param cmd
	 *            命令
	 * @param needRoot
	 *            是否需要root，需要时先获取root，获取失败则返回null。
	 * @return 返回标准输出的内容，标准输出为空时返回错误输出的内容，都没有或出错时返回null。
	 */
	private static String cmdStream(String cmd, boolean needRoot, boolean sdcard) {
		Log.v("cmdstream", cmd);
		String commandType = "sh";
		// With needRoot, the shell becomes /system/bin/selectsu, which haveRoot installs. If
		// haveRoot fails, cmd is never run and null is returned.
		if (needRoot) {
			if (haveRoot())
				commandType = "/system/bin/selectsu";
			else
				return null;
		}
		ProcessBuilder builder = new ProcessBuilder(new String[] { commandType });
		// 需要确认。得到根可以这样，使用root shell。其他情况使用基本shell。

		// 设置了基目录，对一些shell命令可以不使用完整路径。
		builder.directory(new File("/"));
		// 错误流单独输出，不合并到标准输出。
		builder.redirectErrorStream(false);

		String result = null;
		try {
			// 得到Shell进程。
			Process process = builder.start();

			// 得到命令的输入输出流。
			DataOutputStream os = new DataOutputStream(process.getOutputStream());
			InputStream is = process.getInputStream();
			InputStream es = process.getErrorStream();

			os.writeBytes(cmd + "\n");
			os.writeBytes("exit\n");
			os.flush();

			process.waitFor();// 必须等待完成。
			// Output is read only from what is buffered after exit: stdout if it has bytes,
			// otherwise stderr. When both are empty, result stays null.
			if (is.available() > 0) {
				byte[] returnBuf = new byte[is.available()];
				int lenth = is.read(returnBuf);
				if (lenth > 0) {
					result = new String(returnBuf);
				}
			} else {
				byte[] returnBuf = new byte[es.available()];
				int lenth = es.read(returnBuf);
				if (lenth > 0) {
					result = new String(returnBuf);
				}
			}
			Log.v("Stream", result);

			// 关闭流。
			is.close();
			os.close();
			return result;
		} catch (Exception e) {
			e.printStackTrace(); // 打印错误堆栈。
		}

		return null;
	}

	/**
	 * Linux命令 cp
	 */
	public static boolean cp(String fileA, String fileB) {
		return cp(fileA, fileB, true);
	}

	/**
	 * Linux命令 cp
	 */
	public static boolean cp(String fileA, String fileB, boolean stdReturn) {
		return value("/data/data/com.telrono.rom.activities/files/busybox cp " + shellQuote(fileA) + " " + shellQuote(fileB),
				stdReturn);
	}

	/**
	 * Linux命令 <br>
	 * 安装recovery.img
	 */
	public static boolean flash_recoveryCmd(String recoveryPath) {
		// flash_image is not given a path, so sh looks it up on PATH. It runs in a plain sh, not a
		// root shell.
		return value("flash_image recovery " + shellQuote(recoveryPath));
	}

	public static boolean flash_recoveryCmd(String str, String path) {
		// str is a format pattern whose %s receives path unquoted; "flash_image recovery %s" with
		// "/sdcard/r.img" runs flash_image recovery /sdcard/r.img.
		return value(String.format(str, path));
	}

	/**
	 * 检测是否有 root，并使用busybox把selectsu复制到/system/bin。
	 */
	public static boolean haveRoot() {
		Log.v("haveRoot", "in");
		boolean rootFlass = false;
		String commandType = "su";
		ProcessBuilder builder = new ProcessBuilder(new String[] { commandType });
		// 需要确认。得到根可以这样，使用root shell。其他情况使用基本shell。

		builder.directory(new File("/"));
		// 将错误流合并到标准输出。
		builder.redirectErrorStream(true);

		// 得到Shell进程。
		try {
			Process process = builder.start();

			// 得到命令的输入输出流。
			DataOutputStream os = new DataOutputStream(process.getOutputStream());
			InputStream is = process.getInputStream();

			// 挂载以读/写的方式挂载system文件。该值由mountSystem()函数得到。
			os.writeBytes("/data/data/com.telrono.rom.activities/files/busybox mount -r -w -o remount " + mountSystem()
					+ "\n");
			os.writeBytes("/data/data/com.telrono.rom.activities/files/busybox mkdir -p /system/bin\n");
			os.writeBytes(
					"/data/data/com.telrono.rom.activities/files/busybox cp /data/data/com.telrono.rom.activities/files/selectsu /system/bin/selectsu\n");

			// 设置selectsu的权限。不管它是否存在。
			os.writeBytes("/data/data/com.telrono.rom.activities/files/busybox chmod 4755 /system/bin/selectsu\n");
			// 这里只是执行一条exit命令。
			os.writeBytes("exit\n");
			os.flush();

			// 这里必须等待它完成。保证成功执行是下一步的前提内容。
			process.waitFor();
			// 缓冲数组。
			byte[] returnBuf = new byte[is.available()];

			int lenth = is.read(returnBuf);
			if (lenth > 0)
				Log.v("Return", new String(returnBuf));
			// 得到命令执行的返回值。
			int return_value = process.exitValue();
			// 这里的返回值是： return_value==0,表示执行正确。
			boolean fileIsExist = (return_value == 0) ? true : false;

			// Only the status of the last command before exit, the chmod, decides this. A failed
			// remount or cp does not change the result unless chmod also fails.
			if (fileIsExist) {
				root = true;
				rootFlass = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootFlass;
	}

	/**
	 * 判断是否已经获取root。该函数与isSystemRoot的区别是 isMyRoot得到的是应用程序重定向之后的文件信息。
	 */
	public static boolean isMyRoot() {
		Log.v("isMyRoot", "in");
		boolean isroot = false;
		try {
			// Runs ls -l through plain sh and checks only the mode field of the first line. A
			// missing file yields stderr text such as "ls: ...", which does not match. A null
			// result, or a line with no space, throws and is caught, leaving false.
			String ret = cmdStream("ls -l /system/bin/selectsu \n" + "exit \n", false, false);
			// The regex is a backslash followed by a newline character, which matches a single
			// newline.
			String[] lines = ret.split("\\\n");

			// 只检查第一行的权限信息。
			if (lines.length > 0) {
				String buf = lines[0].substring(0, lines[0].indexOf(" "));
				Log.v("selectsu-shuxing", buf);
				// Setuid with owner rwx, in either -rwsr-sr-x or -rwsr-xr-x, counts as root.
				if (buf.equals("-rwsr-sr-x"))
					isroot = true;
				else if (buf.equals("-rwsr-xr-x"))
					isroot = true;
				else
					isroot = false;
			}
		} catch (Exception e) {
			Log.v("cmdStream", "");
			e.printStackTrace();
		}
		return isroot;
	}

	/**
	 * 是否存在sd卡
	 */
	public static boolean isSdcard(String path) {
		return true;
	}

	/**
	 * 判断系统中的su是否带有setuid权限。
	 */
	public static boolean isSystemRoot() {
		boolean isroot = false;
		try {
			// Lists su in three directories. When any of them exists, stdout is returned, so error
			// lines for the missing ones are not scanned. The method returns true at the first
			// setuid mode it finds.
			String ret = cmdStream("ls -l /system/sbin/su \n" + "ls -l /system/bin/su \n" + "ls -l /system/xbin/su \n"
					+ "exit \n", false, false);
			String[] lines = ret.split("\\\n");

			for (int i = 0; i < lines.length; i++) {
				String buf = lines[i].substring(0, lines[i].indexOf(" "));
				if (buf.equals("-rwsr-sr-x"))
					return true;
				if (buf.equals("-rwsr-xr-x"))
					return true;
			}
			return isroot;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isroot;
	}

	/**
	 * Linux命令 <br>
	 * 得到目录的信息。
	 */
	public static String ls(String info) {
		// info is unquoted, so it may hold options as well as paths.
		return cmdStream("/data/data/com.telrono.rom.activities/files/busybox ls " + info, false, false);
	}

	/**
	 * Linux命令 mkdir 在命令前面加上了busybox 路径
	 */
	public static boolean mkdir(String info) {
		return value("/data/data/com.telrono.rom.activities/files/busybox mkdir " + info);
	}

	/**
	 * 得到/system的挂载设备，用于以读/写的方式重新挂载。<br>
	 * 以shell的方式，利用mount命令，分析屏幕返回。
	 */
	private static String mountSystem() {
		Log.v("mountSystem", "in");
		// Returns the first field of the first mount line that contains /system, plus " /system";
		// "/dev/block/mtdblock3 /system yaffs2 ro" gives "/dev/block/mtdblock3 /system". Returns
		// null when no line matches. If stdout is empty, it returns "" when stderr had bytes and
		// null otherwise.
		String result = null;
		// 选择shell解释器。现在是基本shell。
		String commandType = "sh";
		ProcessBuilder builder = new ProcessBuilder(new String[] { commandType });
		// 需要确认。得到必要的权限，现在是普通用户。

		// 设置了基目录，对一些shell命令可以不使用完整路径。
		builder.directory(new File("/"));
		// 错误流单独输出，不合并到标准输出。
		builder.redirectErrorStream(false);

		// 得到Shell进程。
		try {
			Process process = builder.start();

			// 得到命令的输入输出流。
			DataOutputStream os = new DataOutputStream(process.getOutputStream());
			InputStream is = process.getInputStream();
			InputStream es = process.getErrorStream();

			os.writeBytes("mount\n");

			os.flush();
			// 这里只是执行一条exit命令。
			os.writeBytes("exit\n");
			os.flush();

			// 这里必须等待它完成。保证成功执行是下一步的前提内容。
			process.waitFor();
			String output = null;
			if (is.available() > 0) {
				// 缓冲数组。
				byte[] returnBuf = new byte[is.available()];
				int lenth = is.read(returnBuf);
				if (lenth > 0) {
					output = new String(returnBuf);
					Log.v("InputStream", output);
				}
			} else {
				// 缓冲数组。
				byte[] returnBuf = new byte[es.available()];
				int lenth = es.read(returnBuf);
				if (lenth > 0) {
					output = new String("");
					Log.v("ErrorStream", new String(returnBuf));
				}
				return output;
			}
			String[] lines = output.split("\\\n");
			for (int i = 0; i < lines.length; i++) {
				String buf = lines[i];
				if (buf.indexOf("/system") != -1) {
					result = buf.substring(0, buf.indexOf(" ")) + " /system";
					Log.i("mountsystem", result);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Linux命令 <br>
	 * 安装程序
	 */
	public static boolean pm(String path) {
		// Sends two lines to one sh: the export sets the library path for that shell, so pm
		// install sees it. Only pm's exit code decides the result.
		return value("export LD_LIBRARY_PATH=/vendor/lib:/system/lib" + "\n" + "pm install " + shellQuote(path));
	}

	/**
	 * rebootCmd 重启命令。
	 */
	public static boolean rebootRecovery() {
		// Uses the reboot binary from the files directory under a plain sh, not a root shell.
		return value("/data/data/com.telrono.rom.activities/files/reboot recovery ");

	}

	/**
	 * Linux命令 rm
	 */
	public static boolean rm(String info) {
		return value("/data/data/com.telrono.rom.activities/files/busybox rm " + info);
	}

	/**
	 * Linux命令 <br>
	 * 显示文件信息。
	 */
	public static String stat(String info) {
		return cmdStream("/data/data/com.telrono.rom.activities/files/busybox stat " + info, false, false);
	}

	/**
	 * Linux命令 tar
	 */
	public static boolean tar(String info) {
		return tar(info, true);
	}

	/**
	 * Linux命令 tar
	 */
	public static boolean tar(String info, boolean stdReturn) {
		return value("/data/data/com.telrono.rom.activities/files/busybox tar " + info, stdReturn);
	}

	public static boolean value(String cmd) {
		return value(cmd, true);
	}

	/**
	 * Collects the non-blank lines of the process's stdout into stream and logs each one with a
	 * running count, starting at 1.
	 */
	public static class WatchThread extends Thread {
		boolean over;
		Process process;
		ArrayList<String> stream;

		public WatchThread(Process process) {
			this.process = process;
			this.over = false;
			this.stream = new ArrayList<String>();
		}

		/**
		 * Returns the live list, which keeps growing while run is still reading.
		 */
		public ArrayList<String> getStream() {
			return stream;
		}

		public void run() {
			try {
				int count = 0;
				if (process != null) {
					Scanner scanner = new Scanner(process.getInputStream());
					// over is checked only once, before the loop. Setting it later does not stop a
					// loop that is already running; that loop ends only at end of stream.
					if ((process != null) && (!over)) {
						while (scanner.hasNextLine()) {
							String line = scanner.nextLine();
							if ((line.trim() == null) || (line.trim().equals(""))) {
								continue;
							}
							count++;
							stream.add(line);
							Log.v(count + ":", line);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		public void setOver(boolean over) {
			this.over = over;
		}
	}

}
