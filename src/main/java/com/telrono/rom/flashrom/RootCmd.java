/*
 * Both public methods start a su process, write the optional command and then exit to its input,
 * and wait for it, so each call blocks until su finishes.
 */
package com.telrono.rom.flashrom;

import android.util.Log;

import java.io.DataOutputStream;

/**
 * 通过su执行root命令
 */
public class RootCmd {

	/**
	 * su能正常退出(返回0)即认为已root
	 */
	public static boolean haveRoot() {
		return su(null) == 0;
	}

	/**
	 * 以root身份执行一条命令，并等待它执行完毕
	 */
	public static void execRootCmd(String cmd) {
		su(cmd);
	}

	private static int su(String cmd) {
		Process process = null;
		DataOutputStream os = null;
		try {
			process = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(process.getOutputStream());
			if (cmd != null) {
				Log.v("execRootCmd", cmd);
				os.writeBytes(cmd + "\n");
			}
			os.writeBytes("exit\n");
			os.flush();
			os.close();
			return process.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure to start, write or wait reports -1, which haveRoot reads as no root.
			return -1;
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
	}
}
