/*
 * Reads the olddevices.js asset into a string and finds the brace-delimited block that contains
 * this phone's model in quotes. Settings are pulled out of that block by plain substring searches,
 * not by a JSON parser. All work happens in the constructor, and the getters only return what it
 * found. When no block matches or reading fails, every string field stays null,
 * officially_supported stays true and readonly_recovery stays false.
 */
package com.telrono.rom.flashrom;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class Devices {
	private String deviceStr = null;
	private String devicesinfo = null;
	private String flash_recovery = null;
	private String key = null;
	private String result;
	private boolean officially_supported = true;
	private boolean readonly_recovery = false;
	private String reboot_recovery = null;
	private String recovery_url = "http://down.rom.hiapk.com/recoveries/recovery-clockwork-%s-%s.img";
	private String recovery_zip_url = null;
	private String version = null;

	public Devices(Context mContext) {
		try {
			InputStream inputStream = mContext.getAssets()
					.open("olddevices.js");

			// Uses available() as the whole asset size and reads it with one read call.
			int length = inputStream.available();
			byte[] buffer = new byte[length];
			inputStream.read(buffer, 0, buffer.length);
			inputStream.close();
			// Decodes the bytes with the platform default charset.
			result = new String(buffer);
			deviceStr = MainFlashRomFunc.getPhoneModel();
			devicesinfo = getdevicesinfo();
			if (devicesinfo == null) {
				officially_supported = true;
			} else {
				// index returns the text after the key up to the next quote, so "version": "1.2"
				// yields 1.2.
				recovery_zip_url = index(devicesinfo, "\"recovery_zip_url\": \"");
				version = index(devicesinfo, "\"version\": \"");
				key = index(devicesinfo, "\"key\": \"");
				flash_recovery = index(devicesinfo, "\"flash_recovery\": \"");
				reboot_recovery = index(devicesinfo,
						"\"reboot_recovery\": \"");
				// The key has no opening quote for the value, so the text runs to the next quote:
				// for "officially_supported": false, "key" it is " false, ", which contains
				// "false".
				String officially_supported_string = index(devicesinfo,
						"\"officially_supported\":");
				if (officially_supported_string != null) {
					if (officially_supported_string.indexOf("false") != -1) {
						officially_supported = false;
					} else {
						officially_supported = true;
					}
				} else {
					officially_supported = true;
				}
				String readonly_recovery_string = index(devicesinfo,
						"\"readonly_recovery\":");
				// When the key is absent, readonly_recovery keeps its default of false.
				if (readonly_recovery_string != null) {
					if (readonly_recovery_string.indexOf("true") != -1) {
						readonly_recovery = true;
					} else {
						readonly_recovery = false;
					}
				}
			}
		} catch (IOException e) {

			e.printStackTrace();

		}
	}

	/**
	 * @return the deviceInfo
	 */
	private String getdevicesinfo() {
		// Scans backward from the quoted model to the nearest '{' and forward to the first '}'
		// after it; the block is returned only when both are found, otherwise null.
		String str = null;
		int index_model = result.indexOf("\"" + deviceStr + "\"");
		if (index_model != -1) {
			Boolean found_start = false;
			int index_start = index_model;
			while (index_start > 0) {
				if (result.charAt(index_start) == '{') {
					found_start = true;
					break;
				}
				index_start--;
			}
			Boolean found_end = false;
			int index_end = result.indexOf("}", index_model);
			if (index_end != -1) {
				found_end = true;
			}
			if (found_start && found_end) {
				str = result.substring(index_start, (index_end + 1));
			}
			return str;
		} else {
			return str;
		}
	}

	/**
	 * Returns null when the key is missing, and returns the whole remainder when no closing quote
	 * follows it.
	 */
	private String index(String str, String index) {
		int index_pri = str.indexOf(index);
		String value = null;
		if (index_pri != -1) {
			String rest = str.substring(index_pri + index.length());
			int index_sub = rest.indexOf("\"");
			if (index_sub != -1) {
				value = rest.substring(0, index_sub);
			} else {
				value = rest;
			}
			return value;
		} else {
			return value;
		}
	}

	/**
	 * @return the flash_recovery
	 */
	public String getFlash_recovery() {
		return flash_recovery;
	}

	/**
	 * @return the key
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @return the officially_supported
	 */
	public boolean getOfficially_supported() {
		return officially_supported;
	}

	/**
	 * @return the readonly_recovery
	 */
	public boolean getReadonly_recovery() {
		return readonly_recovery;
	}

	/**
	 * @return the reboot_recovery
	 */
	public String getReboot_recovery() {
		return reboot_recovery;
	}

	/**
	 * @return the recovery_zip_url
	 */
	public String getRecovery_zip_url() {
		return recovery_zip_url;
	}

	/**
	 * @return the version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * @return the recovery_url
	 */
	public String getrecovery_url() {
		return recovery_url;
	}

}
