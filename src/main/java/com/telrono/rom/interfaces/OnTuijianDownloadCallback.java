package com.telrono.rom.interfaces;

import com.telrono.rom.dao.Tuijian;

public interface OnTuijianDownloadCallback {

	/******
	 * 
	 * 立即下载，开始下载
	 */
	public void onDownload(int progress);

	/****
	 * 
	 * 下载完成
	 * 
	 * @param aRomDownInfo
	 */
	public void onComplete(Tuijian aRomDownInfo);

	/*****
	 * 
	 * 下载出错
	 *  @param aRomDownInfo
	 */
	public void onError(Tuijian aRomDownInfo);

	/*****
	 * 
	 * 下载取消，停止下载
	 * 
	 * @param aRomDownInfo
	 */
	public void onCancel(Tuijian aRomDownInfo);
}
