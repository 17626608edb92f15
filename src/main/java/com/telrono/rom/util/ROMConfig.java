/*
 * Holds process-wide shared state and helpers. It has mutable static lists and flags, sharing
 * keys, builders for image and download addresses, SD card, network and installed-package checks,
 * and converters for the server's date strings. The lists are plain static fields, so every caller
 * reads and changes the same instances.
 */
package com.telrono.rom.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.Html;

import com.telrono.rom.dao.Comments;
import com.telrono.rom.dao.PhoneInfo;
import com.telrono.rom.dao.Tuijian;
import com.telrono.rom.dao.YijianFanKui;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 全局配置与公用方法
 */
public class ROMConfig {

	public static ArrayList<Tuijian> aTuijians = new ArrayList<Tuijian>();
	public static ArrayList<Tuijian> aBibeis = new ArrayList<Tuijian>();
	public static List<Comments> COMMENTS = new ArrayList<Comments>();
	public static List<YijianFanKui> YIJIANFANKUIS = new ArrayList<YijianFanKui>();
	public static List<String> PRODUCTIDS = new ArrayList<String>();
	public static List<PhoneInfo> phoneInfos = new ArrayList<PhoneInfo>();

	public static int UpdateTuijian = 0;
	public static int UpdateBibei = 0;
	public static boolean hasValue = false;

	public static final String ROM_PICTURE = "http://img.romsite.example/ROMPic/";

	// 分享平台的应用 key
	public static final String OauthConsumerKey = "YOUR_TENCENT_WEIBO_APP_KEY";
	public static final String OauthConsumerKeySecret = "YOUR_TENCENT_WEIBO_APP_SECRET";
	public static final String QQzoneID = "YOUR_QQ_APP_ID";
	public static final String QQSCOPE = "get_user_info,add_share";

	/**
	 * 创建SD卡上的目录
	 */
	public static void creatDir() {
		// Folders are created only while external storage is mounted. mkdirs also creates the
		// missing SHUAJIZHUSHOU parent and has no effect on folders that already exist.
		if (isHaveSD()) {
			File sd = Environment.getExternalStorageDirectory();
			new File(sd, "ROMZHIJIA").mkdirs();
			new File(sd, "SHUAJIZHUSHOU/DOWNLOADS").mkdirs();
		}
	}

	public static String getTuijianImageUrl(int id) {
		return "http://img.romsite.example/AppIcon/" + id + ".png";
	}

	public static String getDownloadUrl(String url) {
		return "http://down.romsite.example/rom/" + url;
	}

	public static String getDownloadUrlWithDeviceid(String url, String deviceid) {
		return url + "?deviceid=" + deviceid;
	}

	public static String getNewDownloadUrl(String url) {
		// Only the rom download prefix is rewritten; an address that does not contain it is
		// returned unchanged.
		return url.replace("http://down.romsite.example/rom/", "http://down.romsite.example/romnew/");
	}

	public static String getFilename(String url) {
		// Returns the text after the last slash, so ".../p1/p1001.zip" gives "p1001.zip". With no
		// slash, lastIndexOf returns -1 and the whole string comes back.
		return url.substring(url.lastIndexOf("/") + 1);
	}

	/**
	 * html转为纯文本
	 */
	public static String Html2Text(String html) {
		return Html.fromHtml(html).toString();
	}

	public static boolean isHaveSD() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isHaveNet(Context context) {
		return whatNet(context) != -1;
	}

	/**
	 * 网络类型: -1 无网络, 1 移动网络, 2 wifi
	 */
	public static int whatNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Both a missing active network and one that is not yet connected give -1.
		if (info == null || !info.isConnected()) {
			return -1;
		}
		// Every connected type other than Wi-Fi is reported as 1.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
	}

	public static boolean isInstalled(Context context, String pkg) {
		try {
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * "2014-01-01T00:00:00" -> "2014年01月01日"
	 */
	public static String formateHuodongZhongwen(String date) {
		// Keeps the part before the first "T" or space and splits it on dashes into year, month
		// and day. Input with fewer than two dashes in that part throws
		// ArrayIndexOutOfBoundsException.
		String[] ymd = date.split("[T ]")[0].split("-");
		return ymd[0] + "年" + ymd[1] + "月" + ymd[2] + "日";
	}

	/**
	 * "/Date(1388505600000)/" -> "2014-01-01 00:00"; other text is returned as it is
	 */
	public static String getDate(String date) {
		if (!date.startsWith("/Date(")) {
			return date;
		}
		// The regex keeps the signed digits after "/Date(" and drops any suffix such as a zone
		// offset. The digits are read as epoch milliseconds and formatted in the default time
		// zone.
		long time = Long.parseLong(date.replaceAll("^/Date\\((-?\\d+).*$", "$1"));
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}
}
