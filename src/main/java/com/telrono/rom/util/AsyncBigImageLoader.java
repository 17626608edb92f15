/*
 * Loads full-size bitmaps by URL through three tiers: a soft-reference memory cache, a file under
 * a fixed external-storage folder whose name gains "_big", and a network fetch on a new thread.
 * loadDrawable returns the bitmap at once on a memory or disk hit. On a miss it starts the fetch
 * and returns null. The fetch saves the bitmap to disk and caches it, then passes it to the
 * caller's ImageCallback through a Handler. release recycles a cached bitmap so that the next load
 * goes past the memory tier.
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

public class AsyncBigImageLoader {
    /**
     * Created on the first getInstance call and shared by every caller after that.
     */
    private static AsyncBigImageLoader mInstance = null;
    /**
     * Soft references let the garbage collector reclaim bitmaps under memory pressure. The map is
     * synchronized because fetch threads put entries while the calling thread reads them.
     */
    private Map<String, SoftReference<Bitmap>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
    public Bitmap loadDrawable(final Context aContext, final String imageUrl, final ImageCallback imageCallback) {
        //如果缓存过就从缓存中取出数据  
    	Bitmap retbit = null;
        // A cached entry is used only if its reference still holds a live, unrecycled bitmap;
        // otherwise the load falls through to disk or network and a later put replaces the entry.
        if (imageCache.containsKey(imageUrl)) {
            SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
            if (softReference != null) {
            	retbit = softReference.get();
            	if(retbit != null && !retbit.isRecycled()){
            		return retbit;
            	}
            } else {
				imageCache.remove(imageUrl);
			}
        }  
        // A no-argument Handler binds to the calling thread's Looper, so loadDrawable must run on
        // a thread with one; the callback is then delivered on that same thread.
        final Handler handler = new Handler() {  
            public void handleMessage(Message msg) {  
                imageCallback.imageLoaded(imageUrl, (Bitmap) msg.obj);
            }  
        };
        // 当图片在SD卡中不存在则根据URL访问网络下载图片  
        File file = new File(filePath(imageUrl));
        if (file.exists()) {
			retbit = getLoacalBitmap(file);
			// A file that fails to decode yields null, which is returned and not cached.
			if(retbit != null && !retbit.isRecycled()){
				imageCache.put(imageUrl, new SoftReference<Bitmap>(retbit));
			}
        } else {
        	// The network path returns null now; the bitmap arrives only through the callback.
        	LoadBitmap(aContext, imageUrl, handler);
        }
        return retbit;  
    }
    private void LoadBitmap(final Context aContext, final String imageUrl, final Handler handler) {
		new Thread() {  
		    @Override  
		    public void run() {  
		        Bitmap bit = getImage(imageUrl, aContext);
		        // The callback fires only on success; a failed fetch or decode ends silently with
		        // no callback.
		        if(bit != null && !bit.isRecycled()){
		        	imageCache.put(imageUrl, new SoftReference<Bitmap>(bit));  
		        	handler.sendMessage(handler.obtainMessage(0, bit));  
		        }
		    }  
		}.start();
	}
	
	public static AsyncBigImageLoader getInstance() {
		if (mInstance == null) {
			mInstance = new AsyncBigImageLoader();
		}
		return mInstance;
	}
    /**
     * Decodes the URL stream at full size with default options and saves any result to disk. It
     * returns null on a malformed URL or an I/O error.
     */
    public Bitmap getImage(String aurl,Context context) {
    	Bitmap bd = null;
    	InputStream is = null;
		try {
			URL url = new URL(aurl);  
			BitmapFactory.Options option = new BitmapFactory.Options();
			is = url.openStream();
			bd = BitmapFactory.decodeStream(is,null,option);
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
     * Returns null if the file is missing or cannot be decoded as an image.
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
		// Creates the storage folder on first use.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try {  
		    out = new FileOutputStream(file);  
		    // PNG is lossless, so the quality value 70 has no effect on the output.
		    bitmap.compress(Bitmap.CompressFormat.PNG, 70, out);  
		} catch (FileNotFoundException e) {
			// If opening the file for writing fails, any file already at that path is deleted so
			// that it is not read later as a disk hit.
			if(file.exists()){
				file.delete();
			}
		} finally{
			if(out != null){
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
 * Empty when external storage is not mounted; otherwise the external storage directory, then the
 * fixed folder, then getFilename(url).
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
		StringBuffer sb = new StringBuffer();
		// a last segment with no extension takes "_big" at its end
		int dot = path.lastIndexOf(".") > path.lastIndexOf("/") ? path.lastIndexOf(".") : path.length();
		sb.append(path.substring(path.lastIndexOf("/") + 1,dot))
		.append("_big")
		.append(path.substring(dot));
		String pathString = sb.toString();
		return pathString;
	}
    /**
     * Called only for network loads, on the thread that called loadDrawable.
     */
    public interface ImageCallback {        
        public void imageLoaded(String imageUrl, Bitmap bitmap);
    }
    /**
     * Recycles the cached bitmap but keeps its entry. The next loadDrawable sees it as recycled
     * and reloads it from disk or network. An entry holding a null reference is removed.
     */
    public void release(String urlString){
    	if(urlString == null){
    		return;
    	}
    	if(imageCache.containsKey(urlString)){
    		SoftReference<Bitmap> softReference = imageCache.get(urlString);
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
