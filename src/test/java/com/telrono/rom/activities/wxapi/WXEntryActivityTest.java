/*
 * Checks that WXEntryActivity, created with a WeChat answer intent whose _wxapi_command_type extra
 * is 2, handles it and is already finishing after create.
 */
package com.telrono.rom.activities.wxapi;

import static org.junit.Assert.*;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	@Test
	public void handlesTheWeChatAnswerAndFinishes() {
		Intent i = new Intent().putExtra("_wxapi_command_type", 2);
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, i).create().get().isFinishing());
	}
}
