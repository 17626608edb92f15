/*
 * Declares one callback that hands a RomInfo entry to its listener.
 */
package com.telrono.rom.interfaces;

import com.telrono.rom.dao.RomInfo;

public interface OnDelete {
    void onDelete(RomInfo romInfo);
}
