/*
 * Application subclass that, when the process starts, creates a shared static map of download
 * items keyed by integer and installs the default exception handler with this application as
 * context; other code reaches the map through the static getter.
 */
package com.telrono.rom.application;

import com.baidu.frontia.FrontiaApplication;
import com.telrono.rom.activities.download.DownLoadItem;
import com.telrono.rom.util.DefaultExceptionHandler;

import java.util.HashMap;
import java.util.Map;

public class CrashApplication extends FrontiaApplication {
	// 全局下载列表
	private static Map<Integer,DownLoadItem> downLoadItem;
	@Override
	public void onCreate() {
		super.onCreate();
		downLoadItem = new HashMap<Integer, DownLoadItem>();
		// 获取实例 
		DefaultExceptionHandler crashHandler = DefaultExceptionHandler.getInstance();
		// 初始化异常处理
		crashHandler.init(this);

	}

	/**
	 * Returns null until onCreate has run, because the map is only created there.
	 */
	public static Map<Integer, DownLoadItem> getDownLoadItem() {
		return downLoadItem;
	}

	

}
