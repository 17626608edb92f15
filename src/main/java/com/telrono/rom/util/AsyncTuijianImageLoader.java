/*
 * Loads bitmaps for image URLs through three tiers: an in-memory map of soft references keyed by
 * URL, a file under external storage named by the caller's filename, and finally a download on a
 * new thread. A download is decoded, written to that file, stored in the map and then handed back
 * through a Handler to the caller's ImageCallback. loadDrawable returns at once with a bitmap from
 * the map or the disk file; otherwise it returns null and the callback delivers the image later.
 * The synchronized map is shared between the calling thread and download threads.
 */
package com.telrono.rom.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsyncTuijianImageLoader {
	//AsyncTuijianImageLoader的引用
	private static AsyncTuijianImageLoader mInstance = null;
	/**
	 * Values are soft references, so the garbage collector may clear a bitmap under memory
	 * pressure; a cleared or recycled entry is treated as a miss.
	 */
	private Map<String, SoftReference<Bitmap>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	/**
	 * @param context 上下文对象
	 * @param imageUrl 图片的url地址 
	 * @param callback Activity传过来的一个图片回调
	 */
	  public Bitmap loadDrawable(final Context context, final String imageUrl,final ImageCallback callback,final boolean isZoom,String filename) {
		  
		    // A map hit whose bitmap is null or recycled falls through to disk or network. The
		    // entry is removed only when the mapped reference itself is null.
		    if (imageCache.containsKey(imageUrl)){
		    	//从缓存中取出对应的图片
		    	SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
		        if(softReference!=null){
		        	Bitmap retbit=softReference.get();
		        	//将这个图片返回
		        	if(retbit!=null&&!retbit.isRecycled()){
		        		 return retbit;
		        	}
		        }else{
		        	imageCache.remove(imageUrl);
		        }
		    }
		    
		    // The no-argument Handler binds to the Looper of the thread calling loadDrawable, so
		    // the callback runs on that thread, for example the UI thread. A thread without a
		    // Looper cannot build it.
		    final Handler handler = new Handler() {
		        //重写handleMessage这个方法
		        public void handleMessage(Message msg) {
		            //调用回调接口imageLoaded
		            callback.imageLoaded(imageUrl, (Bitmap) msg.obj);
		        }
		    };
		    Bitmap retbit=null;
		    //写图片的缓存的时候我没有用request作为为key，我用的是url地址，这样方便些
		    File file=new File(filePath(filename));
		    // A disk hit returns synchronously and never invokes the callback. If that file fails
		    // to decode, null is returned and no download is started.
		    if(file.exists()){
		    	retbit=getLoacalBitmap(file);
		    	if(retbit!=null&&!retbit.isRecycled()){
		    		//将图片放入缓存
		            imageCache.put(imageUrl, new SoftReference<Bitmap>(retbit));
		    	}
		    }else{
		    	//从网络异步加载图片
		        LoadBitmap(context,imageUrl, handler,isZoom,filename);
		    }
		    return retbit;
		}
	  //开启线程去做耗时的操作
	    private void LoadBitmap(final Context context,final String imageUrl, final Handler handler,final boolean isZoom,final String fileString) {
	        // Each map-and-disk miss starts its own thread, so repeated calls for the same URL
	        // before it finishes start several downloads.
	        new Thread() {
				@Override
	            public void run() {
	                //从网络加载图片的核心语句
	                Bitmap bit = getImage(imageUrl,context,fileString,isZoom);
	                // A failed or undecodable download sends no message, so the callback is not
	                // called for it.
	                if(bit!=null&&!bit.isRecycled()){
	                	//将图片放入缓存容器
	                	imageCache.put(imageUrl, new SoftReference<Bitmap>(bit));
	                	//将更新UI的消息对象发送出去
	                	handler.sendMessage(handler.obtainMessage(0, bit));
	                }
	            }
	        }.start();
	    }
	/**
	 * 图片加载回调接口
	 */
    public interface ImageCallback {  
        public void imageLoaded(String imageUrl, Bitmap bitmap);  
    }
    /**
     * 单例切入点
     */
	public static AsyncTuijianImageLoader getInstance() {
		if (mInstance == null) {
			mInstance = new AsyncTuijianImageLoader();
		}
		return mInstance;
	}
	/**
     * 从网络获取图片,解码后保存到SD卡
     * @param aurl 图片的URL
     * @param context上下文对象
     */
    public Bitmap getImage(String aurl,Context context,String filename,boolean isZoom) { 
    	Bitmap bd = null;
    	InputStream is= null;
        try {  
            URL url = new URL(aurl);
            BitmapFactory.Options option = new BitmapFactory.Options();
            // Sample size 3 asks the decoder for a reduced-resolution bitmap to save memory.
            if(isZoom==true){
            	option.inSampleSize=3;
            }
          
           is =  url.openStream();
           bd = BitmapFactory.decodeStream(is,null ,option);
           // The file is written before the bitmap is returned, so the next loadDrawable with the
           // same filename finds it on disk.
           if(bd!=null&&!bd.isRecycled()){
        	   saveBitmap(aurl, bd,filename);
           }
           
        } catch (MalformedURLException e1) {  
            
        }catch(IOException e){
        	
        }finally{
        	// Malformed URLs and I/O errors are swallowed above, leaving bd null; the stream is
        	// still closed here.
        	if(is!=null){
        		try {
					is.close();
					is=null;
				} catch (IOException e) {
				    
				}
        	}
        }
        return bd;
    } 
    /**
     * 读取本地SD卡图片到内存
     * @param file 本地图片文件
     */
    public Bitmap getLoacalBitmap(File file) {
    	FileInputStream fis=null;
    	Bitmap bitmap=null;
         try {
              fis = new FileInputStream(file);
              bitmap = BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片

         } catch (FileNotFoundException e) {
             
         }finally{
        	 if(fis!=null){
        		 try {
					fis.close();
				} catch (IOException e) {
				}
        	 }
         }
         return bitmap;
    }
    /**
     * 将泼给的bitmap保存SD卡形成一个sd卡的缓存文件
     * @param url
     * @param bitmap
     */
    public void saveBitmap(String url,Bitmap bitmap,String filename){
    	File file=new File(filePath(filename));
    	// no external storage: there is nowhere to save to
    	if(file.getParentFile()==null){
    		return;
    	}
    	if(!file.getParentFile().exists()){
    		file.getParentFile().mkdirs();
        }
    	FileOutputStream out=null;
    	try {
			try {
				out = new FileOutputStream(file);
				// PNG is lossless, so Bitmap.compress ignores the quality value 70.
				bitmap.compress(Bitmap.CompressFormat.PNG, 70, out);
			} catch (FileNotFoundException e) {
				if(file.exists()){
					file.delete();
				}
			}
    	}finally{
    		try {
				if(out!=null){
					out.close();
					out=null;
				}
			} catch (IOException e) {
				
			}
    	}
    }
    /**
     * 判断是否有SD卡
     */
    public boolean hasSDcard(){
    	String state = Environment.getExternalStorageState();
    	if(state.equals(Environment.MEDIA_MOUNTED)){
    		return true;
    	}else{
    		return false;
    	}
    }
    /**
     * 拼成缓存文件路径 
     * @param urlString
     */
    public String filePath(String urlString){
    	StringBuffer stringBuffer = new StringBuffer();
    	if(hasSDcard()){
    		// With storage mounted, a filename "a.png" becomes <external storage
    		// directory>/SHUAJIZHUSHOU/a.png; without it nothing is appended.
    		stringBuffer.append(Environment.getExternalStorageDirectory()).append(File.separator).append("SHUAJIZHUSHOU").append(File.separator).append(urlString);
    	}
    	return stringBuffer.toString();
    }
    /**
     * 释放指定的图片
     * @param urlString 图片的请求URL
     */
    public void release(String urlString){
    	if(urlString==null){
    		return;
    	}
    	if(imageCache.containsKey(urlString)){
    		//从缓存中取出对应的图片
    		SoftReference<Bitmap> softReference = imageCache.get(urlString);
    		if(softReference!=null){
    			Bitmap bitmap = softReference.get();
    			if(bitmap!=null&&!bitmap.isRecycled()){
    				// The bitmap is recycled but its entry stays in the map; a later loadDrawable
    				// sees it as recycled and reloads it from disk or network.
    				bitmap.recycle();
    			}
    		}else{
    			imageCache.remove(urlString);
    		}
    	}
    }
}
