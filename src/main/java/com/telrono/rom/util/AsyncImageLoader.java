/*
 * Loads bitmaps by URL through three tiers: a soft-reference memory cache, a file named after the
 * URL's last path segment in a fixed external-storage folder, and a network fetch on a new thread.
 * When isZoom is set, the fetch subsamples the image at decode time. loadDrawable returns the
 * bitmap at once on a memory or disk hit. On a miss it starts the fetch and returns null, and the
 * fetched bitmap reaches the caller's ImageCallback through a Handler. release recycles a cached
 * bitmap so that it is reloaded next time.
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

/**
 * 异步加载图片封装类
 */
public class AsyncImageLoader {
	/**
	 * Created on the first getInstance call and shared by every caller.
	 */
	private static AsyncImageLoader mInstance = null;
    /**
     * Soft references let the garbage collector reclaim bitmaps. The map is synchronized because
     * fetch threads write entries while the calling thread reads them.
     */
    private Map<String, SoftReference<Bitmap>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
    public Bitmap loadDrawable(final Context aContext, final String imageUrl, final ImageCallback imageCallback, boolean isZoom) {
        //如果缓存过就从缓存中取出数据  
    	Bitmap retbit = null;
        if (imageCache.containsKey(imageUrl)) {
            SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
            if (softReference != null) {
            	retbit = softReference.get();
            	// Only a live, unrecycled bitmap is returned from memory; a cleared or recycled
            	// one falls through to disk or network and is replaced by a later put.
            	if(retbit != null && !retbit.isRecycled()){
            		return retbit;
            	}
            } else {
				imageCache.remove(imageUrl);
			}
        }  
        // Bound to the calling thread's Looper, so loadDrawable needs a Looper thread, and
        // imageLoaded runs back on that thread.
        final Handler handler = new Handler() {  
            public void handleMessage(Message msg) {  
                imageCallback.imageLoaded(imageUrl, (Bitmap) msg.obj);
            }  
        };
        // 当图片在SD卡中不存在则根据URL访问网络下载图片  
        File file = new File(filePath(imageUrl));
        // The disk copy is decoded without subsampling, and neither cache key includes isZoom.
        // Whichever size was fetched first is what later calls for the same URL get, whatever
        // their isZoom.
        if (file.exists()) {
			retbit = getLoacalBitmap(file);
			if(retbit != null && !retbit.isRecycled()){
				imageCache.put(imageUrl, new SoftReference<Bitmap>(retbit));
			}
        } else {
        	// Returns null now; the result arrives later only through the callback, and only if
        	// the fetch succeeds.
        	LoadBitmap(aContext, imageUrl, handler,isZoom);
        }
        return retbit;  
    }
    private void LoadBitmap(final Context aContext, final String imageUrl, final Handler handler, final boolean isZoom) {
		new Thread() {  
		    @Override  
		    public void run() {  
		        Bitmap bitmap = getImage(imageUrl, aContext, isZoom);
		        if(bitmap != null && !bitmap.isRecycled()){
		        	imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));  
		        	handler.sendMessage(handler.obtainMessage(0, bitmap));  
		        }
		    }  
		}.start();
	}
	
	public static AsyncImageLoader getInstance() {
		if (mInstance == null) {
			mInstance = new AsyncImageLoader();
		}
		return mInstance;
	}
    public Bitmap getImage(String aurl, Context context, boolean isZoom) {
    	Bitmap bd = null;
    	InputStream is = null;
		try {
			URL url = new URL(aurl);  
			BitmapFactory.Options option = new BitmapFactory.Options();
			// Asks the decoder for a subsampled bitmap, smaller than a full decode in each
			// dimension, to save memory.
			if(isZoom){
				option.inSampleSize = 3;
			}
			is = url.openStream();
			bd = BitmapFactory.decodeStream(is, null, option);
			if(bd != null && !bd.isRecycled()){
				// 将上面下载下来的图片放到SD卡中，当然如果不想全部下载下来，可以根据bitmapFactory.Options的options取出图片的一部分  
				saveBitmap(aurl, bd);
			}
		} catch (MalformedURLException e) {
		} catch (IOException ex) {
		} finally {
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return bd;
	}
    
    /**
     * Returns null if the file is missing or undecodable.
     */
    public Bitmap getLoacalBitmap(File file) {
        FileInputStream fis = null; 
        Bitmap bitmap = null;
        try {  
            fis = new FileInputStream(file);  
            bitmap = BitmapFactory.decodeStream(fis); // /把流转化为Bitmap图片        
        } catch (FileNotFoundException e) {  
        } finally{
        	if(fis != null){
        		try {
					fis.close();
				} catch (IOException e) {
				}
        	}
        }  
        return bitmap;  
   }

    public void saveBitmap(String url,Bitmap bitmap) {
    	File file = new File(filePath(url));
		// no external storage: there is nowhere to save to
		if (file.getParentFile() == null) {
			return;
		}
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try {  
		    out = new FileOutputStream(file);  
		    // Written as lossless PNG; the quality value 70 does not change the output.
		    bitmap.compress(Bitmap.CompressFormat.PNG, 70, out);  
		} catch (FileNotFoundException e) {
			// Removes any existing file at the path when it cannot be opened for writing, so that
			// it is not taken for a valid disk copy.
			if(file.exists()){
				file.delete();
			}
		} finally{
			if(out != null){
				try {
					// Flushes the stream before closing it; a failure in either step is ignored.
					out.flush();
				} catch (IOException e) {
				}
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}  
	
	public boolean hasSDcard() {        
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
/**
 * Empty when storage is not mounted; otherwise the external storage directory, then the fixed
 * folder, then the URL's last segment.
 */
public String filePath(String urlString) {
		
		StringBuffer stringBuffer = new StringBuffer();
		if (hasSDcard()) {
			stringBuffer.append(Environment.getExternalStorageDirectory()).append(File.separator)
			.append("SHUAJIZHUSHOU").append(File.separator)
			.append(getFilename(urlString));
		}
		return stringBuffer.toString();
	}
    public String getFilename(String path){
		String pathString = path.substring(path.lastIndexOf("/") + 1,path.length());
		return pathString;
	}
    public interface ImageCallback {        
        public void imageLoaded(String imageUrl, Bitmap bitmap);
    }
    public void release(String urlString){
    	if(urlString == null){
    		return;
    	}
    	if(imageCache.containsKey(urlString)){
    		SoftReference<Bitmap> softReference = imageCache.get(urlString);
    		// Recycling keeps the entry, so the next loadDrawable treats it as stale and reloads
    		// it. A null reference entry is removed instead.
    		if(softReference != null){
    			Bitmap bitmap = softReference.get();
    			if(bitmap != null && !bitmap.isRecycled()){
    				bitmap.recycle();
    			}
    		}else {
				imageCache.remove(urlString);
			}
    	}
    }
}
