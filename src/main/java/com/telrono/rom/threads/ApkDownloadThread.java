/*
 * Downloads one file described by a DownloadInfo with an HTTP GET on its own thread, writes it to
 * the info's target file and reports through OnDownloadCallback. Progress, total size, pause and
 * completion live on the shared DownloadInfo: another thread sets the pause flag to stop the loop,
 * while this thread records the byte counts. Unless the info's show flag is set, a DownloadUtils
 * notification is shown, refreshed at 5% steps and removed on pause or completion. A bad URL,
 * connection or file failure, or a non-positive content length, ends with onError.
 */
package com.telrono.rom.threads;

import android.content.Context;

import com.telrono.rom.dao.DownloadInfo;
import com.telrono.rom.download.DownloadUtils;
import com.telrono.rom.interfaces.OnDownloadCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

/**
 * 文件下载线程
 */
public class ApkDownloadThread extends Thread {

	private OnDownloadCallback mOnDownloadCallback;
	private Context mContext;
	private File downloadFile;
	private OutputStream outputStream;
	private DownloadInfo mDownloadInfo;
	
	public ApkDownloadThread(DownloadInfo mDownloadInfo,OnDownloadCallback mOnDownloadCallback,Context mContext) {
		this.mOnDownloadCallback = mOnDownloadCallback;
		this.mContext = mContext;
		this.mDownloadInfo = mDownloadInfo;
		// The current time in milliseconds is cast to int, keeping its low 32 bits; the same id is
		// passed later to deleteNotification so the right notification is removed.
		this.mDownloadInfo.setNotifyId((int)System.currentTimeMillis());
		this.downloadFile = this.mDownloadInfo.getDownloadFile();
	}
	
	public void run(){
		URL sourceUrl = null;
		try {
			// Only spaces are escaped; every other character in the URL is passed through
			// unchanged.
			sourceUrl = new URL(this.mDownloadInfo.getDownloadUrl().replace(" ", "%20"));
		} catch (MalformedURLException e) {
			mOnDownloadCallback.onError(mDownloadInfo);
			return;
		}
		
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) sourceUrl.openConnection();
			conn.setRequestMethod("GET");
			// Connect timeout of 300000 ms, i.e. five minutes.
			conn.setConnectTimeout(300000);
		} catch (IOException e) {
			mOnDownloadCallback.onError(mDownloadInfo);
			return;
		}
		
		try {
			// Append is false, so any earlier partial file is truncated and the download always
			// restarts from byte zero.
			outputStream = new FileOutputStream(downloadFile, false);
		} catch (FileNotFoundException e) {
			mOnDownloadCallback.onError(mDownloadInfo);
			return;
		}
		
		// getContentLength returns -1 when the server sends no length or it exceeds int range,
		// which lands in the onError branch below.
		int filesize = conn.getContentLength();
		
		if(filesize>0){
			if(!mDownloadInfo.isShow()){
				DownloadUtils.getInstance().showNotification(mDownloadInfo,mContext,0);
			}
			
			mDownloadInfo.setTotalsize(filesize);
			
			try {
				// 200 KB buffer; one read may return fewer bytes than this.
				byte[] buffer = new byte[1024*200];
				InputStream inputStream = conn.getInputStream();
				
				long progress = 0L,
					 pResp = 0L;

				int len = 0;
				
				// Pause is checked after each read, so a pause stops the transfer within one
				// buffer.
				while((len = inputStream.read(buffer)) != -1 && !mDownloadInfo.isPause()){
					outputStream.write(buffer, 0, len);
					progress += len;
					mDownloadInfo.setDownloadsize(progress);
					
					if(!mDownloadInfo.isPause()){
						// Integer percentage; e.g. 51,200 of 1,000,000 bytes gives 5, which is a
						// nonzero multiple of 5 and triggers an update, while 40,000 gives 4 and
						// is skipped; several reads can land on the same multiple, so updates may
						// repeat.
						pResp = (progress*100)/filesize;
						int progressInt = (int)pResp;
						if(progressInt > 0 && progressInt%5 == 0){
							if(!mDownloadInfo.isShow()){
								DownloadUtils.getInstance().showNotification(mDownloadInfo,mContext,progressInt);
							}
							this.mOnDownloadCallback.onDownload(progressInt);
						}
					}else{
						// Pause was set between the read and this check, so the notification is
						// removed at once.
						if(!mDownloadInfo.isShow()){
							DownloadUtils.getInstance().deleteNotification(this.mDownloadInfo.getNotifyId(), mContext);
						}
					}
				}
				
				// A pause set after the last chunk was written can make both onCancel and
				// onComplete fire.
				if(mDownloadInfo.isPause()){
					mOnDownloadCallback.onCancel(mDownloadInfo);
					if(!mDownloadInfo.isShow()){
						DownloadUtils.getInstance().deleteNotification(this.mDownloadInfo.getNotifyId(), mContext);
					}
				}
				
				// Completion needs the byte count to equal the advertised length; a stream that
				// ends early gets neither onComplete nor onError.
				if(progress == mDownloadInfo.getTotalsize()){
					mDownloadInfo.setComplete(true);
					mOnDownloadCallback.onComplete(mDownloadInfo);
					if(!mDownloadInfo.isShow()){
						DownloadUtils.getInstance().deleteNotification(this.mDownloadInfo.getNotifyId(), mContext);
					}
				}
				
				outputStream.close();
				inputStream.close();
			} catch (MalformedURLException e) {
				conn.disconnect();
				e.printStackTrace();
				mOnDownloadCallback.onError(mDownloadInfo);
			} catch (ProtocolException e) {
				conn.disconnect();
				e.printStackTrace();
				mOnDownloadCallback.onError(mDownloadInfo);
			} catch (IOException e) {
				conn.disconnect();
				e.printStackTrace();
				mOnDownloadCallback.onError(mDownloadInfo);
			}
			// Reached after the success path and after each catch block alike.
			conn.disconnect();
		}else{
			mOnDownloadCallback.onError(mDownloadInfo);
		}
	}
}
