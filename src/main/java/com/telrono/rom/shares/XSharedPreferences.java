/*
 * Wraps one private Android SharedPreferences file, opened once in the constructor, with typed
 * getters that fall back to "", 0 or false and setters that each write a single key with a
 * synchronous commit. The device-info methods map every field of a MyPhoneInfo to a fixed key
 * string, so getMyPhoneInfo and saveMyPhoneInfo must keep the same key names. The single-key
 * helpers read or overwrite entries of that same key set, so a PowerSource saved alone is what the
 * next getMyPhoneInfo returns.
 */
package com.telrono.rom.shares;

import android.content.Context;
import android.content.SharedPreferences;

import com.telrono.rom.dao.MyPhoneInfo;

/**
 * SharedPreferences文件操作
 */
public class XSharedPreferences {
	
	/**
	 * Name of the preferences file; two instances built with the same name read and write the same
	 * stored data.
	 */
	private String filename = "";
	private Context mContext;
	SharedPreferences	sp;
	
	public XSharedPreferences(Context context,String filename) {
		mContext = context;
		this.filename = filename;
		// MODE_PRIVATE keeps the file readable only by this app; the handle is fetched once here
		// and reused by every getter and setter.
		sp = mContext.getSharedPreferences(this.filename, Context.MODE_PRIVATE);
	}
	
	
	public String getString(String key) {
		// An absent key reads as an empty string rather than null, so a missing entry and a stored
		// empty value look the same to callers.
		return sp.getString(key, "");
	}
	
	public String getString(String key,String val) {
		return sp.getString(key, val);
	}
	public long getLong(String key) {
		return sp.getLong(key, 0);
	}
	public Boolean getBoolean(String key) {
		return sp.getBoolean(key, false);
	}
	
	public Boolean getBoolean(String key,Boolean value) {
		return sp.getBoolean(key,value);
	}
	
	public void putString(String key,String value){
		// Each put opens its own editor and commit() writes synchronously, so the calling thread
		// blocks until this one key is on disk.
		sp.edit().putString(key, value).commit();
	}
	
	public void putLong(String key,Long value){
		// The value is a boxed Long, so passing null fails when it is unboxed for putLong.
		sp.edit().putLong(key, value).commit();
	}
	
	public void putBoolen(String key,Boolean value){
		sp.edit().putBoolean(key, value).commit();
	}
	
	public void putInt(String key,int value){
		sp.edit().putInt(key, value).commit();
	}
	
	public int getInteger(String key, int value){
		return sp.getInt(key, value);
	}
	
	/**
	 * 读取设备信息
	 */
	public MyPhoneInfo getMyPhoneInfo(){
		// Keys never saved come back as "" or false, so a fresh file yields a MyPhoneInfo of empty
		// strings and false flags.
		MyPhoneInfo myPhoneInfo = new MyPhoneInfo();
		myPhoneInfo.setPhone(getString("Phone"));
		myPhoneInfo.setDeviceFirmwareVersion(getString("DeviceFirmwareVersion"));
		myPhoneInfo.setAnonymousUserId(getString("AnonymousUserId"));
		myPhoneInfo.setAppUri(getString("AppUri"));
		myPhoneInfo.setDeviceHardwareVersion(getString("DeviceHardwareVersion"));
		myPhoneInfo.setDeviceManufacturer(getString("DeviceManufacturer"));
		myPhoneInfo.setDeviceName(getString("DeviceName"));
		myPhoneInfo.setDeviceUniqueID(getString("DeviceUniqueID"));
		myPhoneInfo.setIsKeyboardDeployed(getBoolean("IsKeyboardDeployed"));
		myPhoneInfo.setPowerSource(getString("PowerSource"));
		myPhoneInfo.setIsKeyboardPresent(getBoolean("IsKeyboardPresent"));
		myPhoneInfo.setReqClient(getString("ReqClient"));
		myPhoneInfo.setReqClientVersion(getString("ReqClientVersion"));
		return myPhoneInfo;
	}
	
	
	public void saveMyPhoneInfo(MyPhoneInfo myPhoneInfo){
		// Thirteen separate commits follow, one per field, so the set is not written atomically
		// and a crash midway leaves some keys old and some new.
		putString("Phone", myPhoneInfo.getPhone());
		putString("DeviceManufacturer", myPhoneInfo.getDeviceManufacturer());
		putString("DeviceName", myPhoneInfo.getDeviceName());
		putString("DeviceFirmwareVersion", myPhoneInfo.getDeviceFirmwareVersion());
		putString("DeviceHardwareVersion", myPhoneInfo.getDeviceHardwareVersion());
		putString("PowerSource", myPhoneInfo.getPowerSource());
		putString("AnonymousUserId", myPhoneInfo.getAnonymousUserId());
		putString("DeviceUniqueID", myPhoneInfo.getDeviceUniqueID());
		putString("AppUri", myPhoneInfo.getAppUri());
		putBoolen("IsKeyboardPresent", myPhoneInfo.isIsKeyboardPresent());
		putBoolen("IsKeyboardDeployed", myPhoneInfo.isIsKeyboardDeployed());
		putString("ReqClient", myPhoneInfo.getReqClient());
		putString("ReqClientVersion", myPhoneInfo.getReqClientVersion());
	}
	
	/**
	 * 保存PowerSource
	 * @param powerSource
	 */
	public void saveMyPhoneInfoPowerSource(String powerSource){
		putString("PowerSource", powerSource);
	}
	
	/**
	 * 获取客户端版本号
	 */
	public String getMyPhoneInfoReqClientVersion(){
		return getString("ReqClientVersion");
	}
	
	/**
	 * 获取客户端类型
	 */
	public String getMyPhoneInfoReqClient(){
		 return getString("ReqClient");
	}
	
	/**
	 * 获取设备id
	 */
	public String getDeviceid(){
		return getString("DeviceUniqueID");
	}
	
	/**
	 * 加密key
	 */
	public String getPbckey(){
		// Stored under its own key outside the MyPhoneInfo set, so saveMyPhoneInfo never touches
		// it.
		return getString("pbckey", "");
	}
	
	/**
	 * 加密key
	 */
	public void putPbckey(String value){
		putString("pbckey", value);
	}
	
	/**
	 * 是否显示活动
	 */
	public boolean isHdShow(){
		// Defaults to false, so activities stay hidden until "EnableActivities" is stored as true.
		return getBoolean("EnableActivities",false);
	}
}
