/*
 * Runs one form POST on a background thread and turns the result into Handler messages for the
 * thread that owns the Handler. run hands the request to HttpLogical. Failure codes 1 to 4 are
 * forwarded as empty messages whose what is that code, while a successful body goes to parseJSon,
 * which chooses its handling by the request id. Any exception while handling the body becomes a
 * message with what 6 and the Context as obj. For id 16 the parsed fields are also written to the
 * "phone_info" and "update" preference files before the message is sent.
 */
package com.telrono.rom.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.telrono.rom.dao.UpdateInfo;
import com.telrono.rom.shares.XSharedPreferences;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class PostThread extends Thread {
	Context c;
	int aSendId;
	String aUrl;
	List<NameValuePair> params;
	Handler mHandler;
	HttpLogical httpLogical;

	/**
	 * Only stores its arguments; the request begins when start() makes the thread call run().
	 */
	public PostThread(Context c, int aSendId, String aUrl, Handler mHandler,
			List<NameValuePair> params) {
		this.aSendId = aSendId;
		this.aUrl = aUrl;
		this.mHandler = mHandler;
		this.c = c;
		this.params = params;
	}

	@Override
	public void run() {
		httpLogical = new HttpLogical();
		httpLogical.HttpPost(aSendId, aUrl, params,
				new HttpLogical.HttpResponseCallBack() {
					@Override
					public void OnHttpResponse(int aSendId, int aConfig,
							String aData) {
						switch (aConfig) {
						case 1:
						case 2:
						case 3:
						case 4:
							// The code doubles as message.what, so receivers must not confuse 1 to
							// 4 with request ids.
							mHandler.sendEmptyMessage(aConfig);
							break;
						// Reached for code 5, where aData holds the response body.
						default:
							try {
								parseJSon(aData);
							} catch (Exception e) {
								Message message = new Message();
								message.obj = c;
								message.what = 6;
								mHandler.sendMessage(message);
							}
							break;
						}

					}
				});

	}

	/***
	 * 解析JSon
	 * 
	 * @param data
	 * @throws Exception
	 */
	public void parseJSon(String data) throws Exception {
		// Successful messages reuse aSendId as what; ids not listed here, such as 37, produce no
		// message at all.
		switch (aSendId) {
		case 10:
			Message message = new Message();
			message.what = aSendId;
			// Removes every double quote, e.g. the body "\"123\"" becomes the string 123.
			message.obj = data.replace("\"", "");
			mHandler.sendMessage(message);
			break;
		case 16:// 更新
			UpdateInfo mUpdateInfo = new UpdateInfo();
			// The regex matches a backslash followed by n, turning each escaped two-character
			// sequence into a real line break before parsing.
			JSONObject jsonObject = new JSONObject(data.replaceAll("\\\\n", "\n"));
			String Version = jsonObject.getString("Version");
			String UpdateInfo1 = jsonObject.getString("UpdateInfo");
			boolean Forced = jsonObject.getBoolean("Forced");
			boolean InstallYouxihezi = jsonObject
					.getBoolean("InstallYouxihezi");
			boolean EnableActivities = jsonObject
					.getBoolean("EnableActivities");
			String InstallYouxiheziTime = jsonObject
					.getString("InstallYouxiheziTime");
			String InstallYouxiheziUrl = jsonObject
					.getString("InstallYouxiheziUrl");
			String NewVerDownload = jsonObject.getString("NewVerDownload");
			String RootTool = jsonObject.getString("RootTool");
			int ManufacturerCount = jsonObject.getInt("ManufacturerCount");
			int PhoneCount = jsonObject.getInt("PhoneCount");

			mUpdateInfo.setVersion(Version);
			mUpdateInfo.setUpdateInfo(UpdateInfo1);
			mUpdateInfo.setForced(Forced);
			mUpdateInfo.setNewVerDownload(NewVerDownload);
			mUpdateInfo.setManfacturerCount(ManufacturerCount);
			mUpdateInfo.setPhoneCount(PhoneCount);

			XSharedPreferences prefe = new XSharedPreferences(c, "phone_info");
			prefe.putString("RootTool", RootTool);
			XSharedPreferences prefe1 = new XSharedPreferences(c, "update");
			prefe1.putBoolen("InstallYouxihezi", InstallYouxihezi);
			prefe1.putBoolen("EnableActivities", EnableActivities);
			// "8|22" gives begin 8 and end 22; a value without '|' or with non-numeric parts
			// throws here, which run reports as message 6, after RootTool and both booleans are
			// already stored.
			String[] time = InstallYouxiheziTime.trim().split("\\|");
			prefe1.putInt("begin", Integer.parseInt(time[0]));
			prefe1.putInt("end", Integer.parseInt(time[1]));
			prefe1.putString("InstallYouxiheziUrl", InstallYouxiheziUrl);

			// obtainMessage sets what to aSendId and obj to the filled UpdateInfo.
			mHandler.sendMessage(mHandler.obtainMessage(aSendId, mUpdateInfo));
			break;
		case 34:
			mHandler.sendMessage(mHandler.obtainMessage(aSendId, data));
			break;
		case 28:
			Message reMessage = new Message();
			reMessage.what = aSendId;
			reMessage.obj = data;
			mHandler.sendMessage(reMessage);
			break;
		case 41:
			mHandler.sendMessage(mHandler.obtainMessage(aSendId, data));
			break;
		}
	}
}
