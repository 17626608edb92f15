package com.telrono.rom.dao;

import java.io.Serializable;

/**
  * @ClassName: MyPhoneInfo
  * @Description: 手机信息
 */
public class MyPhoneInfo implements Serializable{

	/**
	 * Part of the serialized form. Changing this value makes instances written under the old value
	 * fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String Phone;							//The device's phone number.
	private String DeviceManufacturer;				//The device's manufacturer.
	private String DeviceName;						//The device's name.
	private String DeviceFirmwareVersion;			//The device's current firmware version.
	private String DeviceHardwareVersion;			//The device's current hardware version.
	private String PowerSource;						//The device's power source(External vs. Battery).
	private boolean IsKeyboardDeployed;				//A value indicating whether the device's keyboard slides out horizontally.
	private boolean IsKeyboardPresent;				//A value indicating whether the device has a hardware keyboard.
	private String AnonymousUserId;					//An anonymous user identifier based on the phone's publisher id that is the same for all of the app's users
	private String DeviceUniqueID;                  //The device's unique identifier.
	private String AppUri;							//The app's protocol URI.
	private String ReqClient;                       //使用什么操作系统
	private String ReqClientVersion;				//操作系统版本
	
	public String getReqClient() {
		return ReqClient;
	}
	public void setReqClient(String reqClient) {
		ReqClient = reqClient;
	}
	public String getReqClientVersion() {
		return ReqClientVersion;
	}
	public void setReqClientVersion(String reqClientVersion) {
		ReqClientVersion = reqClientVersion;
	}
	public String getPhone() {
		return Phone;
	}
	public void setPhone(String phone) {
		Phone = phone;
	}
	public String getDeviceManufacturer() {
		return DeviceManufacturer;
	}
	public void setDeviceManufacturer(String deviceManufacturer) {
		DeviceManufacturer = deviceManufacturer;
	}
	public String getDeviceName() {
		return DeviceName;
	}
	public void setDeviceName(String deviceName) {
		DeviceName = deviceName;
	}
	public String getDeviceFirmwareVersion() {
		return DeviceFirmwareVersion;
	}
	public void setDeviceFirmwareVersion(String deviceFirmwareVersion) {
		DeviceFirmwareVersion = deviceFirmwareVersion;
	}
	public String getDeviceHardwareVersion() {
		return DeviceHardwareVersion;
	}
	public void setDeviceHardwareVersion(String deviceHardwareVersion) {
		DeviceHardwareVersion = deviceHardwareVersion;
	}
	public String getPowerSource() {
		return PowerSource;
	}
	public void setPowerSource(String powerSource) {
		PowerSource = powerSource;
	}
	/**
	 * The bean property name comes from this accessor. With the "is" prefix stripped it reads as
	 * "isKeyboardDeployed", so renaming the method renames the property.
	 */
	public boolean isIsKeyboardDeployed() {
		return IsKeyboardDeployed;
	}
	public void setIsKeyboardDeployed(boolean isKeyboardDeployed) {
		IsKeyboardDeployed = isKeyboardDeployed;
	}
	public boolean isIsKeyboardPresent() {
		return IsKeyboardPresent;
	}
	public void setIsKeyboardPresent(boolean isKeyboardPresent) {
		IsKeyboardPresent = isKeyboardPresent;
	}
	public String getAnonymousUserId() {
		return AnonymousUserId;
	}
	public void setAnonymousUserId(String anonymousUserId) {
		AnonymousUserId = anonymousUserId;
	}
	public String getDeviceUniqueID() {
		return DeviceUniqueID;
	}
	public void setDeviceUniqueID(String deviceUniqueID) {
		DeviceUniqueID = deviceUniqueID;
	}
	public String getAppUri() {
		return AppUri;
	}
	public void setAppUri(String appUri) {
		AppUri = appUri;
	}
	/**
	 * Static, so it reports the class constant rather than anything stored per instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	/**
	 * Unset string fields print as "null" and unset booleans as false. The output includes Phone
	 * and DeviceUniqueID, so wherever this string is logged those values are written out too.
	 */
	@Override
	public String toString() {
		return "MyPhoneInfo [Phone=" + Phone + ", DeviceManufacturer="
				+ DeviceManufacturer + ", DeviceName=" + DeviceName
				+ ", DeviceFirmwareVersion=" + DeviceFirmwareVersion
				+ ", DeviceHardwareVersion=" + DeviceHardwareVersion
				+ ", PowerSource=" + PowerSource + ", IsKeyboardDeployed="
				+ IsKeyboardDeployed + ", IsKeyboardPresent="
				+ IsKeyboardPresent + ", AnonymousUserId=" + AnonymousUserId
				+ ", DeviceUniqueID=" + DeviceUniqueID + ", AppUri=" + AppUri
				+ ", ReqClient=" + ReqClient + ", ReqClientVersion="
				+ ReqClientVersion + "]";
	}
	
}
