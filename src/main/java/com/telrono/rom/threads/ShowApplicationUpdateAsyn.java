/*
 * Compares installed packages with two shared ROMConfig lists, marking each matching entry
 * installed and, when versions differ, flagged for update while counting those into ROMConfig
 * counters. The run resets the counters, scans every package, reorders both lists so update
 * entries come first, then sends two broadcasts so receivers can reread the lists. All of this
 * state is static and shared, and it is mutated from this separate thread.
 */
package com.telrono.rom.threads;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.telrono.rom.dao.Tuijian;
import com.telrono.rom.util.ROMConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 计算是否需要更新
 */
public class ShowApplicationUpdateAsyn extends Thread {
	
	private Context context;

	public ShowApplicationUpdateAsyn(Context ct) {
		this.context = ct;
	}
	
	@Override
	public void run() {
		
		// Counters restart at zero on each run, but the install and update flags on the entries
		// are never cleared, so a flag set by an earlier run stays set.
		ROMConfig.UpdateTuijian = 0;
		ROMConfig.UpdateBibei = 0;
		
		//查询已安装程序
		PackageManager pckMan = this.context.getPackageManager();  
		// Flags of 0 ask for basic package info, which is enough for packageName and versionName.
		List<PackageInfo> packs = pckMan.getInstalledPackages(0);
		
	    for (PackageInfo p : packs) {
	    	String packageName = p.packageName;
	    	String versionName = p.versionName;
	        //是否已安装精品推荐中的程序
	        isTuijianInstall(packageName,versionName);
	        //是否已经安装必备应用中的程序
	        isBibeiInstall(packageName,versionName);
	    }
	    
	    // The lists are replaced by new objects; code still holding the old reference keeps the
	    // old order.
	    ROMConfig.aTuijians = sortArrayList(ROMConfig.aTuijians);
	    ROMConfig.aBibeis = sortArrayList(ROMConfig.aBibeis);
	    
	    //通知精品推荐
        Intent intent = new Intent("com.rom.project.receiver");
        intent.putExtra("type", 24);
        this.context.sendBroadcast(intent);
        
        Intent intent2 = new Intent("com.rom.zhuangji.receiver");
        this.context.sendBroadcast(intent2);
	}
	
	
	private void isTuijianInstall(String packageName, String versionName){
		
		Iterator<Tuijian> iterator = ROMConfig.aTuijians.iterator(); 
		while(iterator.hasNext()){
		    Tuijian mTuijian = iterator.next();
		    // Matched by product id equal to package name; the version test is exact string
		    // inequality, so "1.2" against "1.2.0" counts as an update, as does a package whose
		    // versionName is null.
		    if(mTuijian.getProductID().equals(packageName)){
		    	mTuijian.setInstall(true);
		    	if(!mTuijian.getNewVersion().equals(versionName)){
		    		mTuijian.setUpdate(true);
		    		// Counts one per matching entry, so duplicate entries with the same product id
		    		// are each counted.
		    		ROMConfig.UpdateTuijian++;
		    	}
		    }
		}
	}
	
	private void isBibeiInstall(String packageName, String versionName){
		
		Iterator<Tuijian> iterator = ROMConfig.aBibeis.iterator(); 
		while(iterator.hasNext()){
		    Tuijian mTuijian = iterator.next();
		    if(mTuijian.getProductID().equals(packageName)){
		    	mTuijian.setInstall(true);
		    	if(!mTuijian.getNewVersion().equals(versionName)){
		    		mTuijian.setUpdate(true);
		    		ROMConfig.UpdateBibei++;
		    	}
		    }
		}
	}
	
	/**
	 * 
	 * 将集合中需要更新的数据排序
	 */
	private ArrayList sortArrayList(ArrayList<Tuijian> array){
		// Stable partition rather than a sort: e.g. [A, B*, C, D*] with * marking update becomes
		// [B*, D*, A, C], with order kept inside each group.
		ArrayList<Tuijian> nArray = new ArrayList<Tuijian>();
		ArrayList<Tuijian> falseArray = new ArrayList<Tuijian>();
		ArrayList<Tuijian> trueArray = new ArrayList<Tuijian>();
		
		Iterator<Tuijian> iterator = array.iterator(); 
		while(iterator.hasNext()){
		    Tuijian mTuijian = iterator.next();
		    if(mTuijian.isUpdate()){
		    	trueArray.add(mTuijian);
		    }else{
		    	falseArray.add(mTuijian);
		    }
		}
		
		nArray.addAll(trueArray);
		nArray.addAll(falseArray);
		
		// Clearing the temporary lists leaves nArray intact, since addAll copied the references
		// into it.
		trueArray.clear();
		falseArray.clear();
		
		return nArray;
	}
}
