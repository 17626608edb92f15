// Stand-in for the Baidu Frontia SDK entry point: hands out the stand-in social share.
package com.baidu.frontia;

import com.baidu.frontia.api.FrontiaSocialShare;

public class Frontia {

	private static FrontiaSocialShare socialShare = new FrontiaSocialShare();

	public static FrontiaSocialShare getSocialShare() {
		return socialShare;
	}
}
