/*
 * Callbacks a download reports through: start, pause, error and completion, plus changes carrying
 * an int and a string.
 */
package com.telrono.rom.download;

import android.content.Context;

import com.telrono.rom.dao.RomInfo;

public interface DownloadLenthChanged {
	void OnCompleted(RomInfo aRomInfo, Context mContext);
	void OnStart(RomInfo aRomInfo, Context context);
	void OnChanged(RomInfo aRomInfo, int progress, String downloadPercent);
	void OnErrorCaused(RomInfo aRomInfo, Context context);
	void OnPaused(RomInfo aRomInfo, Context context);
}
