/*
 * Holds one phone model's record: manufacturer and online IDs, its name, and what is needed to run
 * and refresh its recovery, namely two command strings plus recovery version, download URL and an
 * update flag. It is a plain mutable bean with no validation, so unset ints read 0, strings null
 * and the flag false, and unlike Tuijian it is not Serializable.
 */
package com.telrono.rom.dao;

/**
  * @ClassName: PhoneInfo
 */
public class PhoneInfo {
    private int ManufacturerID;                 //手机商 
	private String Name;                        //手机名
	private int ID;                             //手机在线ID
	private String RecoveryCMD;                 //recovery命令
	/**
	 * Kept apart from RecoveryCMD; nothing here builds one from the other.
	 */
	private String RecoveryRebootCMD;           //recovery和重启一块的命令
	private String code;
	private String RecoveryVersion;             //recovery的版本名
	private String RecoveryUrl;                 //recovery的下载路径
	private boolean UpdateRecovery;             //是否更新recovery
	
	public String getRecoveryVersion() {
		return RecoveryVersion;
	}
	public void setRecoveryVersion(String recoveryVersion) {
		RecoveryVersion = recoveryVersion;
	}
	public String getRecoveryUrl() {
		return RecoveryUrl;
	}
	public void setRecoveryUrl(String recoveryUrl) {
		RecoveryUrl = recoveryUrl;
	}
	public boolean isUpdateRecovery() {
		return UpdateRecovery;
	}
	public void setUpdateRecovery(boolean updateRecovery) {
		UpdateRecovery = updateRecovery;
	}
	public String getCode() {
		return code;
	}
	/**
	 * Needs this. because the parameter has the field's exact name; the other setters differ from
	 * their fields by case only, so they assign directly.
	 */
	public void setCode(String code) {
		this.code = code;
	}
	public int getManufacturerID() {
		return ManufacturerID;
	}
	public void setManufacturerID(int manufacturerID) {
		ManufacturerID = manufacturerID;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public String getRecoveryCMD() {
		return RecoveryCMD;
	}
	public void setRecoveryCMD(String recoveryCMD) {
		RecoveryCMD = recoveryCMD;
	}
	public String getRecoveryRebootCMD() {
		return RecoveryRebootCMD;
	}
	public void setRecoveryRebootCMD(String recoveryRebootCMD) {
		RecoveryRebootCMD = recoveryRebootCMD;
	}
}
