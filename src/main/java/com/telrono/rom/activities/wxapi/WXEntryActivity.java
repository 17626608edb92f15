/*
 * Activity that receives Weixin share callbacks and passes intent handling unchanged to the
 * inherited share activity.
 */
package com.telrono.rom.activities.wxapi;

import com.baidu.frontia.activity.share.FrontiaWeixinShareActivity;

public class WXEntryActivity extends FrontiaWeixinShareActivity {
  @Override
  protected boolean handleIntent() {
      return super.handleIntent();
  }
}
