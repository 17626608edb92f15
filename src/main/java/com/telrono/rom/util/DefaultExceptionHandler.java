/*
 * Installs a process-wide hook for uncaught exceptions. init makes the singleton the default
 * handler and remembers the handler it replaced. Each uncaught exception is logged with its thread
 * name and then passed on to that earlier handler.
 */
package com.telrono.rom.util;

import android.content.Context;
import android.util.Log;

/**
 * 全局未捕获异常处理：记录异常后交给原来的默认处理器
 */
public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static DefaultExceptionHandler instance = new DefaultExceptionHandler();

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private DefaultExceptionHandler() {
	}

	public static DefaultExceptionHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// init again must not make this handler its own previous one
		if (handler != this) {
			mDefaultHandler = handler;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("DefaultExceptionHandler", "uncaught exception in " + thread.getName(), ex);
		// If no handler was installed before init, the exception is only logged and nothing
		// further happens here.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
