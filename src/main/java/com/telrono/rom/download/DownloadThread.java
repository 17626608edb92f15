/*
 * Downloads one ROM file on its own thread, resuming at the byte count stored in
 * DownloadInfoStorage. When the total size is not yet known, a first GET to the device-id address
 * reads Content-Length and stores it. A ranged GET then streams chunks into the temporary file,
 * storing the new length and reporting the percent to DownloadLenthImpl after each chunk. Writing
 * stops on stopThread, an interrupt or the RomInfo pause flag. The run ends with OnCompleted when
 * the length equals the total, or OnErrorCaused on overrun or an I/O failure.
 */
package com.telrono.rom.download;

import android.content.Context;

import com.telrono.rom.dao.RomInfo;
import com.telrono.rom.shares.XSharedPreferences;
import com.telrono.rom.util.ROMConfig;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class DownloadThread extends Thread {
	private  boolean isStop = false;
	private  DownloadLenthImpl mOnDownLenthChanged;
	private  RomInfo mRomInfo;
	private  Context mContext;
	/**
	 * The last percent reported; it starts at zero, so an unchanged 0% is not reported. stopThread
	 * sets it to null, which blocks any further progress callbacks.
	 */
	private  BigDecimal temp=new BigDecimal(0);
	
	private String downloadUrl;

	public DownloadThread(DownloadLenthImpl mOnDownLenthChanged, Context context,
			RomInfo mRomInfo) {
		this.mOnDownLenthChanged = mOnDownLenthChanged;
		this.mRomInfo = mRomInfo;
		this.mContext = context;
	}

	public  void stopThread() {
		this.isStop = true;
		temp=null;
		}

	// 根据URL参数下载
	@Override
	public void run() {
		RandomAccessFile downloadFile = null;
		InputStream in = null;
		HttpURLConnection connection=null;
		
		try {
			downloadUrl = mRomInfo.getDownloadUrl();
			// the request addresses escape a space; the stored address keeps it
			String requestUrl = downloadUrl.replace(" ", "%20");
			int filesize=0;
			mOnDownLenthChanged.OnStart(mRomInfo,mContext);
																															
			// A known size is only written back to storage; no size request is made.
			if (mRomInfo.getTotal_size()>0) {
				DownloadInfoStorage.getInstance(mContext).updateDownloadInfoTotalLenth(downloadUrl, mRomInfo.getTotal_size());//更新文件大小
			}else{
				XSharedPreferences pref=new XSharedPreferences(mContext, "myphone");
				//获取文件总大小的URLConnection
				String singledownloadurl=ROMConfig.getDownloadUrlWithDeviceid(requestUrl,pref.getDeviceid());
				connection = (HttpURLConnection) new URL(singledownloadurl).openConnection();
				 
				connection.setConnectTimeout(5000);
				 connection.setRequestMethod("GET");
				int responseCode=connection.getResponseCode();
				 // A response other than 200 leaves the total size as it was.
				 if(responseCode==HttpURLConnection.HTTP_OK){
					 // getContentLength returns -1 when the length header is absent, and that
					 // value is stored as the total.
					 filesize=connection.getContentLength();
					 mRomInfo.setTotal_size(filesize);
					 DownloadInfoStorage.getInstance(mContext).updateDownloadInfoTotalLenth(downloadUrl,filesize);
					 DownloadLenthImpl.getInstance().notifyDownloadAdapterChanged(mContext);
				 }
				 connection.disconnect();
				 
			}
			
			long downLength  = DownloadInfoStorage.getInstance(mContext).getDownLength(downloadUrl);
			// A stored length beyond the total ends the thread without any callback.
			if(downLength>mRomInfo.getTotal_size()){//已下载长度超过文件大小时不再下载
			   return;
			}
			
			String newurl=ROMConfig.getNewDownloadUrl(requestUrl);
			connection = (HttpURLConnection) new URL(newurl).openConnection();
			connection.setConnectTimeout(5000);
			connection.setRequestMethod("GET");
			//set the range of requested file to download	
			connection.setRequestProperty("Range", "bytes=" + downLength+ "-" + mRomInfo.getTotal_size());
     		
			byte[] buf = new byte[200*1024];
			in = connection.getInputStream();
			// In "rwd" mode, each write of file content is pushed synchronously to storage, so the
			// file keeps pace with the stored length.
			downloadFile = new RandomAccessFile(DownloadUtils.getInstance().getRomTempFile(mRomInfo, mContext), "rwd");
			int len = -1;
		
				downloadFile.seek(downLength);
				while ((len = in.read(buf)) != -1) {
					// Once the thread is stopped, interrupted or paused, the loop still reads to
					// the end of the stream but discards each chunk, leaving downLength unchanged.
					if(!isStop&& !Thread.currentThread().isInterrupted()&&!mRomInfo.isPause()){
					
					downLength = downLength + len;
					
					// The overrun is checked before writing, so the temporary file never receives
					// bytes past the total.
					if(downLength>mRomInfo.getTotal_size()){
						 mOnDownLenthChanged.OnErrorCaused(mRomInfo, mContext);
				    	 break;
				     }
					downloadFile.write(buf, 0, len);
					DownloadInfoStorage.getInstance(mContext).updateDownloadInfoDownLenth(downloadUrl, downLength);//最后更新文件下载进度的长度
					
					// intValue drops the fraction; a decimal of 42.5 gives progress 42 and the
					// text "42.5%".
					BigDecimal decimal=DownloadUtils.getInstance().getProgress(downLength, mRomInfo.getTotal_size());
					int progress=decimal.intValue();
					
					BigDecimal last=temp;
					if (last!=null&&last.compareTo(decimal)!=0&&progress<=100) {//进度有变化时才通知
					 mOnDownLenthChanged.OnChanged(mRomInfo, progress,decimal+"%");
					 temp=decimal;
					}
					
					}
					
				}
				
				
				
				// A pause flag set during the loop ends here in OnPaused, which DownloadLenthImpl
				// leaves empty.
				if(mRomInfo.isPause()){
					 mOnDownLenthChanged.OnPaused(mRomInfo,mContext);
				}
				
				// Only an exact match counts as done; after an overrun break or a pause, the
				// length differs and no completion is reported.
				if(downLength==mRomInfo.getTotal_size()){
					 mOnDownLenthChanged.OnCompleted(mRomInfo,mContext);
				}

		} catch (MalformedURLException e) {
			// Failures after stopThread are not reported, so a stopped task keeps the status its
			// stopper gave it.
			if(!isStop)mOnDownLenthChanged.OnErrorCaused(mRomInfo, mContext);
		} catch (ProtocolException e) {
			if(!isStop)mOnDownLenthChanged.OnErrorCaused(mRomInfo, mContext);
		} catch (FileNotFoundException e) {
			if(!isStop)mOnDownLenthChanged.OnErrorCaused(mRomInfo, mContext);
		} catch (IOException e) {
			if(!isStop)mOnDownLenthChanged.OnErrorCaused(mRomInfo, mContext);
		} finally {
			// The file, the stream and the connection are each closed here whatever the outcome,
			// and errors while closing are ignored.
			if (downloadFile != null) {
				try {
					downloadFile.close();
				} catch (IOException e) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (connection != null) {
				connection.disconnect();
			}

		}
	}

}
