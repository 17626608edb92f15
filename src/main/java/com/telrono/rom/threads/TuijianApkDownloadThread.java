/*
 * Runs the same GET-and-write flow as ApkDownloadThread for a Tuijian entry, but without
 * notifications or a Context, reporting through OnTuijianDownloadCallback. The Tuijian is the
 * shared state: its pause flag is read after each chunk, and this thread writes its total and
 * downloaded sizes. Progress is reported after every chunk rather than in 5% steps. Setup failures
 * or an unknown length end with onError.
 */
package com.telrono.rom.threads;

import com.telrono.rom.dao.Tuijian;
import com.telrono.rom.interfaces.OnTuijianDownloadCallback;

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

public class TuijianApkDownloadThread extends Thread {

	private OnTuijianDownloadCallback mOnTuijianDownloadCallback;
	private File downloadFile;
	private OutputStream outputStream;
	private Tuijian mTuijian;
	
	public TuijianApkDownloadThread(Tuijian tuijian,OnTuijianDownloadCallback mOnTuijianDownloadCallback) {
		
		this.mOnTuijianDownloadCallback = mOnTuijianDownloadCallback;
		this.mTuijian = tuijian;
		// The target file is read once here, so later changes to the entry's file do not affect
		// this download.
		this.downloadFile = this.mTuijian.getDownloadFile();
	}
	
	public void run(){
		URL sourceUrl = null;
		try {
			sourceUrl = new URL(this.mTuijian.getDownloadUrl().replace(" ", "%20"));
		} catch (MalformedURLException e) {
			mOnTuijianDownloadCallback.onError(mTuijian);
			return;
		}
		
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) sourceUrl.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(300000);
		} catch (IOException e) {
			mOnTuijianDownloadCallback.onError(mTuijian);
			return;
		}
		
		try {
			// Append is false, so a paused download restarts from scratch.
			outputStream = new FileOutputStream(downloadFile, false);
		} catch (FileNotFoundException e) {
			mOnTuijianDownloadCallback.onError(mTuijian);
			return;
		}
		
		// A missing or oversized length yields -1 and goes to onError.
		int filesize = conn.getContentLength();
		
		if(filesize>0){
			
			mTuijian.setTotalsize(filesize);
			
			try {
				byte[] buffer = new byte[1024*200];
				InputStream inputStream = conn.getInputStream();
				
				long progress = 0L;
				int len = 0,
					pResp = 0;
				
				while((len = inputStream.read(buffer)) != -1 && !mTuijian.isPause()){
					outputStream.write(buffer, 0, len);
					progress += len;
					mTuijian.setDownloadsize(progress);
					// Computed in long before the cast to avoid overflow; e.g. 300,000 of
					// 1,200,000 bytes gives 25, and since this runs on every read the same value
					// can be reported repeatedly.
					pResp = (int)((progress*100)/filesize);
					
					mOnTuijianDownloadCallback.onDownload(pResp);
				}
				
				// A pause set after the final chunk leaves progress equal to filesize, so
				// onComplete fires as well.
				if(mTuijian.isPause()){
					mOnTuijianDownloadCallback.onCancel(mTuijian);
				}
				
				if(progress == filesize){
					mTuijian.setComplete(true);
					mOnTuijianDownloadCallback.onComplete(mTuijian);
				}
				
				outputStream.close();
				inputStream.close();
			} catch (MalformedURLException e) {
				conn.disconnect();
				e.printStackTrace();
				mOnTuijianDownloadCallback.onError(mTuijian);
			} catch (ProtocolException e) {
				conn.disconnect();
				e.printStackTrace();
				mOnTuijianDownloadCallback.onError(mTuijian);
			} catch (IOException e) {
				conn.disconnect();
				e.printStackTrace();
				mOnTuijianDownloadCallback.onError(mTuijian);
			}
			
			conn.disconnect();
		}else{
			mOnTuijianDownloadCallback.onError(mTuijian);
		}
	}
}
