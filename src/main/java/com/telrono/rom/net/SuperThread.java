/*
 * Runs one HTTP GET on a background thread and turns the JSON reply into model objects, with the
 * parse chosen by the request id given to the constructor. run() builds an HttpLogical and passes
 * it a callback. The callback forwards codes 1 to 4 straight to the Handler and sends any other
 * reply to parseJSon. A parse exception is reported as what 6, with the Context as obj. parseJSon
 * switches on aSendId, fills shared collections in ROMConfig or DownloadInfoStorage for some ids,
 * and posts a Message whose what equals aSendId so the receiving Handler can tell replies apart.
 */
package com.telrono.rom.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.telrono.rom.dao.Comments;
import com.telrono.rom.dao.Guanggao;
import com.telrono.rom.dao.HuoDongUser;
import com.telrono.rom.dao.Huodong;
import com.telrono.rom.dao.PageInfo;
import com.telrono.rom.dao.PhoneInfo;
import com.telrono.rom.dao.RomInfo;
import com.telrono.rom.dao.Tuijian;
import com.telrono.rom.dao.YijianFanKui;
import com.telrono.rom.dao.ZjUser;
import com.telrono.rom.download.DownloadInfoStorage;
import com.telrono.rom.util.ROMConfig;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends Thread so that start() does the network work off the calling thread; callers get results
 * only through mHandler and the static collections in ROMConfig and DownloadInfoStorage.
 */
public class SuperThread extends Thread {
	/**
	 * Serves both as the request id passed to HttpGet and as the selector in parseJSon, and is
	 * echoed as Message.what on success; the ids handled below all differ from the codes 1 to 4
	 * and 6 used for failures.
	 */
	int aSendId;
	/**
	 * Besides being fetched, case 7 uses the URL as the key under which the parsed ROM page is
	 * stored.
	 */
	String aUrl;
	Handler mHandler;
	/**
	 * Needed to reach DownloadInfoStorage, to open the private file in case 29, and is attached as
	 * obj to failure messages.
	 */
	Context c;
	Message msg = new Message();

	public SuperThread(Context c, int aSendId, String aUrl, Handler mHandler) {
		this.aSendId = aSendId;
		this.aUrl = aUrl;
		this.mHandler = mHandler;
		this.c = c;
	}

	/**
	 * Assigned in run rather than in the constructor, so the helper is created on the worker
	 * thread.
	 */
	HttpLogical httpLogical;

	@Override
	public void run() {
		httpLogical = new HttpLogical();
		try {
			// The reply comes back through the callback rather than as a return value; aConfig
			// tells whether aData holds a body or the call failed.
			httpLogical.HttpGet(aSendId, aUrl,
					new HttpLogical.HttpResponseCallBack() {
						@Override
						public void OnHttpResponse(int aSendId, int aConfig,
								String aData) {
							switch (aConfig) {
							// HTTP error codes are passed on to the handler unchanged
							case 1:
							case 2:
							case 3:
							case 4:
								mHandler.sendEmptyMessage(aConfig);
								break;
							// Any aConfig outside 1 to 4 is taken to mean aData is a response
							// body.
							default:
								// A missing key, a malformed body or a failed cast in any branch
								// throws out of parseJSon; that branch's success message is then
								// never sent and the handler gets what 6 instead.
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
		} catch (Exception e) {
			// An exception escaping HttpGet itself is reported as what 2 with the Context as obj,
			// while code 2 from the callback arrives as an empty message with no obj.
			Message msg = new Message();
			msg.obj = c;
			msg.what = 2;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * getInt, getString, getBoolean and getJSONArray throw when a key is absent, so every field
	 * read without an isNull guard is required; only the paging fields fall back to 0 or null. Ids
	 * with no case send nothing to the handler.
	 */
	public void parseJSon(String str) throws Exception {
		switch (aSendId) {
		case 20: // recommended and must-have apps
			// Both counters are zeroed and both lists emptied before parsing, so if parsing throws
			// part way the lists hold only the entries added so far.
			ROMConfig.UpdateTuijian = 0;
			ROMConfig.UpdateBibei = 0;
			ROMConfig.aTuijians.clear();
			ROMConfig.aBibeis.clear();
			JSONObject object = new JSONObject(str);
			// Both the "tuijian" and "zhuangjibibei" arrays must be present or the whole reply
			// fails.
			JSONArray array1 = object.getJSONArray("tuijian");
			Tuijian tuijian;
			for (int i = 0; i < array1.length(); i++) {
				JSONObject o = array1.getJSONObject(i);
				if (o != null) {
					tuijian = new Tuijian();
					int ID = o.getInt("ID");
					String name = o.getString("Name");
					int star = o.getInt("Star");
					String editorsay = o.getString("EditorSay");
					String downlaodUrl = o.getString("DownloadUrl");
					String Version = o.getString("Version");
					String productID = o.getString("ProductID");
					String NamePinYin = o.getString("NamePinYin");
					tuijian.setNamePinYin(NamePinYin);
					tuijian.setProductID(productID);
					tuijian.setNewVersion(Version);
					tuijian.setID(ID);
					tuijian.setName(name);
					tuijian.setEditorSay(editorsay);
					tuijian.setDownloadUrl(downlaodUrl);
					tuijian.setStar(star);
					// The image address is built from the ID by ROMConfig rather than read from
					// the reply.
					tuijian.setImageUrl(ROMConfig.getTuijianImageUrl(ID));
					ROMConfig.aTuijians.add(tuijian);
				}
			}
			// Parsed field for field like the first array, but the entries go to aBibeis.
			JSONArray array2 = object.getJSONArray("zhuangjibibei");
			for (int i = 0; i < array2.length(); i++) {
				JSONObject o = array2.getJSONObject(i);
				if (o != null) {
					tuijian = new Tuijian();
					int ID = o.getInt("ID");
					String name = o.getString("Name");
					int star = o.getInt("Star");
					String editorsay = o.getString("EditorSay");
					String downlaodUrl = o.getString("DownloadUrl");
					String Version = o.getString("Version");
					String productID = o.getString("ProductID");
					String NamePinYin = o.getString("NamePinYin");
					tuijian.setNamePinYin(NamePinYin);
					tuijian.setProductID(productID);
					tuijian.setNewVersion(Version);
					tuijian.setID(ID);
					tuijian.setName(name);
					tuijian.setEditorSay(editorsay);
					tuijian.setDownloadUrl(downlaodUrl);
					tuijian.setStar(star);
					tuijian.setImageUrl(ROMConfig.getTuijianImageUrl(ID));
					ROMConfig.aBibeis.add(tuijian);
				}
			}
			// The message carries no data; the receiver reads the two lists from ROMConfig.
			mHandler.sendEmptyMessage(aSendId);
			break;
		case 7: // ROM list
			List<RomInfo> romInfos = new ArrayList<RomInfo>();
			JSONObject romlisJsonObject = new JSONObject(str);
			// Paging data is stored only while DownloadInfoStorage holds none, so the first page's
			// values are kept and later pages do not replace them.
			if (DownloadInfoStorage.getInstance(c).getPageinfo() == null) {
				PageInfo mPageInfo = new PageInfo();
				// isNull is true for an absent key and for an explicit JSON null, so
				// {"PageIndex":null} and {} both give 0.
				mPageInfo
						.setPageIndex(romlisJsonObject.isNull("PageIndex") ? 0
								: romlisJsonObject.getInt("PageIndex"));
				mPageInfo.setPageSize(romlisJsonObject.isNull("PageSize") ? 0
						: romlisJsonObject.getInt("PageSize"));
				mPageInfo.setPageCount(romlisJsonObject.isNull("PageCount") ? 0
						: romlisJsonObject.getInt("PageCount"));
				mPageInfo.setTotalCount(romlisJsonObject.isNull("TotalCount") ? 0
						: romlisJsonObject.getInt("TotalCount"));
				mPageInfo.setPageUrl(romlisJsonObject.isNull("PageUrl") ? null
						: romlisJsonObject.getString("PageUrl"));
				mPageInfo.setPhoneID(romlisJsonObject.isNull("PhoneID") ? 0
						: romlisJsonObject.getInt("PhoneID"));
				mPageInfo.setVerID(romlisJsonObject.isNull("VerID") ? 0
						: romlisJsonObject.getInt("VerID"));
				mPageInfo.setVerName(romlisJsonObject.isNull("VerName") ? null
						: romlisJsonObject.getString("VerName"));
				mPageInfo
						.setUITypeID(romlisJsonObject.isNull("UITypeID") ? 0
								: romlisJsonObject.getInt("UITypeID"));
				mPageInfo
						.setUITypeName(romlisJsonObject.isNull("UITypeName") ? null
								: romlisJsonObject.getString("UITypeName"));
				mPageInfo.setKeyWord(romlisJsonObject.isNull("KeyWord") ? null
						: romlisJsonObject.getString("KeyWord"));
				mPageInfo.setOrder(romlisJsonObject.isNull("Order") ? 0
						: romlisJsonObject.getInt("Order"));
				DownloadInfoStorage.getInstance(c).addPageinfos(mPageInfo);
			}
			JSONArray array = romlisJsonObject.getJSONArray("List");
			int size = array.length();

			for (int i = 0; i < size; i++) {
				// Null slots in the array are skipped; testing isNull first avoids the exception
				// getJSONObject would throw on them.
				JSONObject jObject = array.isNull(i) ? null : array
						.getJSONObject(i);
				if (jObject != null) {
					RomInfo romInfo = new RomInfo();

					int id = jObject.getInt("ID");
					romInfo.setId(id);

					String name = jObject.getString("Name");
					romInfo.setName(name);

					String productId = jObject.getString("ProductID");
					romInfo.setProductId(productId);

					// The raw DownloadUrl goes through ROMConfig.getDownloadUrl before it is
					// stored.
					romInfo.setDownloadUrl(ROMConfig.getDownloadUrl(jObject
							.getString("DownloadUrl")));
					romInfo.setPhoneId(jObject.getInt("PhoneID"));

					romInfo.setUiType(jObject.getString("UIType"));

					romInfo.setUiTypeId(jObject.getInt("UITypeID"));

					romInfo.setRomVersionId(jObject.getInt("ROMVersionID"));

					romInfo.setTags(jObject.getString("Tags"));

					romInfo.setStar(jObject.getInt("Star"));

					// The file size is kept as trimmed text; the numeric total size starts at 0.
					String romsize = jObject.getString("ROMFileSize").trim();
					romInfo.setTotal_size(0L);
					romInfo.setRomFileSize(romsize);

					romInfo.setEditorSay(jObject.getString("EditorSay"));

					romInfo.setViewNums(jObject.getInt("ViewNums"));

					romInfo.setDownloadNums(jObject.getInt("DownloadNums"));

					romInfo.setVersion(jObject.getString("Version"));

					romInfo.setLanguage(jObject.getString("Language"));

					romInfo.setCreateDate(jObject.getString("CreateDate"));
					romInfo.setImageUrl(jObject.getString("ImagesUrl"));
					romInfo.setPhoneName(jObject.getString("PhoneName"));
					// A download id of 0 and pause false give each freshly parsed ROM an empty
					// download state.
					romInfo.setDownload_id(0);
					romInfo.setPause(false);
					String description = jObject.getString("Description");
					romInfo.setDescription(description);
					romInfos.add(romInfo);
				}

			}
			// The page is stored under aUrl before the same list object is sent as obj.
			DownloadInfoStorage.getInstance(c).addRominfos(romInfos, aUrl);
			Message romMessage = mHandler.obtainMessage(aSendId, romInfos);
			mHandler.sendMessage(romMessage);
			break;
		case 17: // single ROM details
			// Reads mostly the same fields as a list entry, but skips the counts, language, editor
			// text and phone name, and cleans up the description.
			JSONObject jsonObject = new JSONObject(str);
			RomInfo romInfo = new RomInfo();
			int id = jsonObject.getInt("ID");
			romInfo.setId(id);

			String name = jsonObject.getString("Name");
			romInfo.setName(name);

			String productId = jsonObject.getString("ProductID");
			romInfo.setProductId(productId);

			romInfo.setDownloadUrl(ROMConfig.getDownloadUrl(jsonObject
					.getString("DownloadUrl")));
			romInfo.setPhoneId(jsonObject.getInt("PhoneID"));

			romInfo.setUiType(jsonObject.getString("UIType"));

			romInfo.setUiTypeId(jsonObject.getInt("UITypeID"));

			romInfo.setRomVersionId(jsonObject.getInt("ROMVersionID"));

			romInfo.setTags(jsonObject.getString("Tags"));

			romInfo.setStar(jsonObject.getInt("Star"));
			// Unlike case 7, total size and download state are left as RomInfo's defaults here.
			String romsize = jsonObject.getString("ROMFileSize").trim();
			romInfo.setRomFileSize(romsize);

			String description = jsonObject.getString("Description");

			romInfo.setCreateDate(jsonObject.getString("CreateDate"));
			romInfo.setImageUrl(jsonObject.getString("ImagesUrl"));

			// The HTML description is converted to text and &nbsp; entities are dropped before
			// newline runs are collapsed.
			String result = ROMConfig.Html2Text(description);
			// Order matters: the longest run is collapsed first, so two to ten newlines become one.
			result = result.replaceAll("&nbsp;", "").replaceAll("\n\n\n\n", "\n")
					.replaceAll("\n\n\n", "\n")
					.replaceAll("\n\n", "\n");
			// Traced for six newlines: the four-newline pass leaves three, the three-newline pass
			// turns those into one, and the text is stored with a single break.
			romInfo.setDescription(result);
			romInfo.setVersion(jsonObject.getString("Version"));
			// The receiver gets the single RomInfo as obj.
			mHandler.sendMessage(mHandler.obtainMessage(aSendId, romInfo));
			break;
		case 9: // comment list
			// Paging data is parsed fresh on every reply, unlike case 7, and is sent as obj.
			JSONObject commentsJsonObject = new JSONObject(str);
			PageInfo mPageInfo = new PageInfo();
			mPageInfo.setPageIndex(commentsJsonObject.isNull("PageIndex") ? 0
					: commentsJsonObject.getInt("PageIndex"));
			mPageInfo.setPageSize(commentsJsonObject.isNull("PageSize") ? 0
					: commentsJsonObject.getInt("PageSize"));
			mPageInfo.setPageCount(commentsJsonObject.isNull("PageCount") ? 0
					: commentsJsonObject.getInt("PageCount"));
			mPageInfo.setTotalCount(commentsJsonObject.isNull("TotalCount") ? 0
					: commentsJsonObject.getInt("TotalCount"));
			mPageInfo.setPageUrl(commentsJsonObject.isNull("PageUrl") ? null
					: commentsJsonObject.getString("PageUrl"));
			mPageInfo.setPhoneID(commentsJsonObject.isNull("PhoneID") ? 0
					: commentsJsonObject.getInt("PhoneID"));
			mPageInfo.setVerID(commentsJsonObject.isNull("VerID") ? 0
					: commentsJsonObject.getInt("VerID"));
			mPageInfo.setVerName(commentsJsonObject.isNull("VerName") ? null
					: commentsJsonObject.getString("VerName"));
			mPageInfo
					.setUITypeID(commentsJsonObject.isNull("UITypeID") ? 0
							: commentsJsonObject.getInt("UITypeID"));
			mPageInfo
					.setUITypeName(commentsJsonObject.isNull("UITypeName") ? null
							: commentsJsonObject.getString("UITypeName"));
			mPageInfo.setKeyWord(commentsJsonObject.isNull("KeyWord") ? null
					: commentsJsonObject.getString("KeyWord"));
			mPageInfo.setOrder(commentsJsonObject.isNull("Order") ? 0
					: commentsJsonObject.getInt("Order"));

			JSONArray commentArray = commentsJsonObject.getJSONArray("List");
			int size1 = commentArray.length();

			for (int i = 0; i < size1; i++) {
				JSONObject jObject = commentArray.isNull(i) ? null
						: commentArray.getJSONObject(i);
				if (jObject != null) {
					Comments comments = new Comments();
					comments.setID(jObject.getInt("ID"));
					comments.setProductID(jObject.getString("ProductID"));
					comments.setStar(jObject.getInt("Star"));
					comments.setUserID(jObject.getInt("UserID"));
					comments.setUserName(jObject.getString("UserName"));
					comments.setDeviceID(jObject.getString("DeviceID"));
					comments.setContent(jObject.getString("Content"));
					comments.setCreateDate(jObject.getString("CreateDate"));
					// COMMENTS is not cleared in this case, so each page's entries are appended
					// after those already held.
					ROMConfig.COMMENTS.add(comments);
				}
			}
			Message message = new Message();
			message.what = aSendId;
			message.obj = mPageInfo;
			mHandler.sendMessage(message);
			break;
		case 26: // feedback list
			// Cleared first, so the list holds only the latest page, unlike COMMENTS.
			ROMConfig.YIJIANFANKUIS.clear();
			JSONObject CommentsJsonObject = new JSONObject(str);
			PageInfo PageInfo = new PageInfo();
			PageInfo.setPageIndex(CommentsJsonObject.isNull("PageIndex") ? 0
					: CommentsJsonObject.getInt("PageIndex"));
			PageInfo.setPageSize(CommentsJsonObject.isNull("PageSize") ? 0
					: CommentsJsonObject.getInt("PageSize"));
			PageInfo.setPageCount(CommentsJsonObject.isNull("PageCount") ? 0
					: CommentsJsonObject.getInt("PageCount"));
			PageInfo.setTotalCount(CommentsJsonObject.isNull("TotalCount") ? 0
					: CommentsJsonObject.getInt("TotalCount"));
			PageInfo.setPageUrl(CommentsJsonObject.isNull("PageUrl") ? null
					: CommentsJsonObject.getString("PageUrl"));
			PageInfo.setPhoneID(CommentsJsonObject.isNull("PhoneID") ? 0
					: CommentsJsonObject.getInt("PhoneID"));
			PageInfo.setVerID(CommentsJsonObject.isNull("VerID") ? 0
					: CommentsJsonObject.getInt("VerID"));
			PageInfo.setVerName(CommentsJsonObject.isNull("VerName") ? null
					: CommentsJsonObject.getString("VerName"));
			PageInfo
					.setUITypeID(CommentsJsonObject.isNull("UITypeID") ? 0
							: CommentsJsonObject.getInt("UITypeID"));
			PageInfo
					.setUITypeName(CommentsJsonObject.isNull("UITypeName") ? null
							: CommentsJsonObject.getString("UITypeName"));
			PageInfo.setKeyWord(CommentsJsonObject.isNull("KeyWord") ? null
					: CommentsJsonObject.getString("KeyWord"));
			PageInfo.setOrder(CommentsJsonObject.isNull("Order") ? 0
					: CommentsJsonObject.getInt("Order"));

			JSONArray CommentsArray = CommentsJsonObject.getJSONArray("List");
			int CommentsSize = CommentsArray.length();

			for (int i = 0; i < CommentsSize; i++) {
				JSONObject jObject = CommentsArray.isNull(i) ? null
						: CommentsArray.getJSONObject(i);
				if (jObject != null) {
					YijianFanKui yijianFanKui = new YijianFanKui();
					yijianFanKui.setID(jObject.getInt("ID"));
					yijianFanKui.setContent(jObject.getString("Content"));
					yijianFanKui.setCreateDate(jObject.getString("CreateDate"));
					yijianFanKui.setContact(jObject.getString("Contact"));
					String reply = jObject.getString("Reply");
					// Only the reply text is converted from HTML; Content is stored as received.
					reply = ROMConfig.Html2Text(reply);
					yijianFanKui.setReply(reply);
					yijianFanKui.setName(jObject.getString("Name"));
					yijianFanKui.setFlag(jObject.getBoolean("Flag"));
					yijianFanKui.setType(jObject.getInt("Type"));
					// Both CreateDate and CreateDate_Json are read; either one missing fails the
					// whole reply.
					yijianFanKui.setCreateDate_Json(jObject
							.getString("CreateDate_Json"));
					ROMConfig.YIJIANFANKUIS.add(yijianFanKui);
				}
			}
			Message Yijianmessage = new Message();
			Yijianmessage.what = aSendId;
			Yijianmessage.obj = PageInfo;
			mHandler.sendMessage(Yijianmessage);
			break;
		case 32: // event list
			JSONObject oJsonObject = new JSONObject(str);
			// TotalCount is required here with no default, and it goes out as arg1 (arg2 is 0)
			// with the event list as obj.
			int TotalCount = oJsonObject.getInt("TotalCount");
			JSONArray jsonArray = oJsonObject.getJSONArray("List");
			List<Huodong> list = new ArrayList<Huodong>();
			Huodong huodong;
			// PRODUCTIDS is rebuilt from this reply alone, so ids from an earlier list do not
			// survive.
			ROMConfig.PRODUCTIDS.clear();
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					// An element that is not a JSON object fails the cast, and the
					// ClassCastException is caught in run like a parse error.
					JSONObject jObject = (JSONObject) jsonArray.get(i);
					if (jObject != null) {
						huodong = new Huodong();
						huodong.setID(jObject.getInt("ID"));
						huodong.setStatus(jObject.getInt("Status"));
						huodong.setType(jObject.getInt("Type"));
						huodong.setSiteID(jObject.getInt("SiteID"));
						huodong.setID(jObject.getInt("ID"));
						huodong.setPeople(jObject.getInt("People"));
						huodong.setName(jObject.getString("Name"));
						huodong.setContent(jObject.getString("Content"));
						huodong.setUrl(jObject.getString("Url"));
						huodong.setStartDate(jObject.getString("StartDate"));
						huodong.setEndDate(jObject.getString("EndDate"));
						huodong.setCreateDate(jObject.getString("CreateDate"));
						huodong.setImageUrl(jObject.getString("ImageUrl"));
						String productid = jObject.getString("ProductID");
						huodong.setProductID(productid);
						list.add(huodong);
						// Events with an empty ProductID still go into the list but add nothing to
						// PRODUCTIDS.
						if (!productid.equals("")) {
							ROMConfig.PRODUCTIDS.add(productid);
						}
					}
				}
			}
			mHandler.sendMessage(mHandler.obtainMessage(aSendId, TotalCount,
					0, list));
			break;
		case 33: // single event
			Huodong huodong1 = null;
			// Same fields as a list entry, plus JoinThis, which only this reply carries.
			JSONObject jObject = new JSONObject(str);
			if (jObject != null) {
				huodong1 = new Huodong();
				huodong1.setID(jObject.getInt("ID"));
				huodong1.setStatus(jObject.getInt("Status"));
				huodong1.setType(jObject.getInt("Type"));
				huodong1.setSiteID(jObject.getInt("SiteID"));
				huodong1.setID(jObject.getInt("ID"));
				huodong1.setPeople(jObject.getInt("People"));
				huodong1.setName(jObject.getString("Name"));
				huodong1.setContent(jObject.getString("Content"));
				huodong1.setUrl(jObject.getString("Url"));
				huodong1.setStartDate(jObject.getString("StartDate"));
				huodong1.setEndDate(jObject.getString("EndDate"));
				huodong1.setCreateDate(jObject.getString("CreateDate"));
				huodong1.setImageUrl(jObject.getString("ImageUrl"));
				huodong1.setJoinThis(jObject.getBoolean("JoinThis"));
				huodong1.setProductID(jObject.getString("ProductID"));
			}
			mHandler.sendMessage(mHandler.obtainMessage(aSendId, huodong1));
			break;
		case 35: // user registration, raw response passed on
			// No parsing takes place, so this case cannot produce the what 6 failure; the receiver
			// gets the body as a String.
			mHandler.sendMessage(mHandler.obtainMessage(aSendId, str));
			break;
		case 36: // event participant
			HuoDongUser huoDongUser = null;
			// The single participant object is built from required fields and sent as obj.
			JSONObject jObject2 = new JSONObject(str);
			if (jObject2 != null) {
				huoDongUser = new HuoDongUser();
				huoDongUser.setID(jObject2.getInt("ID"));
				huoDongUser.setSiteID(jObject2.getInt("SiteID"));
				huoDongUser.setHuoDongID(jObject2.getInt("HuoDongID"));
				huoDongUser.setZhongJiang(jObject2.getInt("ZhongJiang"));
				huoDongUser.setCreateDate(jObject2.getString("CreateDate"));
				huoDongUser.setProductID(jObject2.getString("ProductID"));
				huoDongUser.setUserName(jObject2.getString("UserName"));
				huoDongUser.setPhone(jObject2.getString("Phone"));
				huoDongUser.setDeviceID(jObject2.getString("DeviceID"));
				huoDongUser.setDescription(jObject2.getString("Description"));
			}
			mHandler.sendMessage(mHandler.obtainMessage(aSendId, huoDongUser));
			break;
		case 39: // prize winners
			JSONObject oJsonObject1 = new JSONObject(str);
			// Sent in the same shape as case 32: total as arg1, 0 as arg2, the list as obj.
			int TotalCount1 = oJsonObject1.getInt("TotalCount");
			JSONArray jsonArray1 = oJsonObject1.getJSONArray("List");
			List<ZjUser> zjUsers = new ArrayList<ZjUser>();
			ZjUser zjUser;
			if (jsonArray1 != null) {
				for (int i = 0; i < jsonArray1.length(); i++) {
					JSONObject jObject3 = (JSONObject) jsonArray1.get(i);
					if (jObject3 != null) {
						zjUser = new ZjUser();
						zjUser.setID(jObject3.getInt("ID"));
						zjUser.setHuodongID(jObject3.getInt("HuodongID"));
						zjUser.setHudongUserID(jObject3.getInt("HudongUserID"));
						zjUser.setContent(jObject3.getString("Content"));
						zjUser.setCreateDate(jObject3.getString("CreateDate"));
						zjUsers.add(zjUser);
					}
				}
			}
			mHandler.sendMessage(mHandler.obtainMessage(aSendId, TotalCount1,
					0, zjUsers));
			break;
		case 40: // advertisement
			// The receiver gets one Guanggao built from four required fields.
			JSONObject jObject3 = new JSONObject(str);
			Guanggao guanggao;
			if (jObject3 != null) {
				guanggao = new Guanggao();
				guanggao.setImageUrl(jObject3.getString("ImageUrl"));
				guanggao.setUrl(jObject3.getString("Url"));
				guanggao.setIsShow(jObject3.getBoolean("IsShow"));
				guanggao.setType(jObject3.getInt("Type"));
				mHandler.sendMessage(mHandler.obtainMessage(aSendId, guanggao));
			}
			break;
		case 29: // all manufacturers and phones
			// The phone table is rebuilt only while hasValue is false; this case never sets it.
			// Otherwise parsing is skipped, but the file is still written and the empty message
			// still sent.
			if (ROMConfig.hasValue == false) {
				JSONObject jsonObject1 = new JSONObject(str);
				JSONObject pdjJsonObject = jsonObject1.getJSONObject("pd");
				// Existing rows are deleted before inserting, so the table then holds exactly the
				// phones in this reply.
				DownloadInfoStorage.getInstance(c).deletePhoneinfos();
				// manufacturer groups are keyed "1", "2", ...
				for (int i = 0; i < pdjJsonObject.length(); i++) {
					// Keys are probed as "1" up to the number of keys. With keys "1", "2" and "4",
					// the loop checks "1", "2" and "3": "3" is null and skipped, and "4" is never
					// read.
					JSONArray jsonArray2 = pdjJsonObject
							.isNull(""+ (i + 1)) ? null : pdjJsonObject
							.getJSONArray((i + 1) + "");
					if (jsonArray2 != null) {
						for (int j = 0; j < jsonArray2.length(); j++) {
							JSONObject jsonObject2 = jsonArray2
									.getJSONObject(j);
							int ManufacturerID = jsonObject2
									.getInt("ManufacturerID");
							String NAME = jsonObject2.getString("Name");
							int PhoneID = jsonObject2.getInt("ID");
							PhoneInfo phoneInfo = new PhoneInfo();
							phoneInfo.setID(PhoneID);
							phoneInfo.setManufacturerID(ManufacturerID);
							phoneInfo.setName(NAME);
							String strRomUrl = jsonObject2
									.getString("RecoveryUrl");
							String RecorveryVersion = jsonObject2
									.getString("RecoveryVersion");
							// UpdateRecovery is a required boolean; a missing value fails the
							// whole reply after some phones may already be stored.
							boolean needUpdateRecovery = jsonObject2
									.getBoolean("UpdateRecovery");
							strRomUrl = strRomUrl == null ? "" : strRomUrl;
							phoneInfo.setRecoveryUrl(strRomUrl);
							phoneInfo.setRecoveryVersion(RecorveryVersion);
							phoneInfo.setUpdateRecovery(needUpdateRecovery);

							String RecoveryCMD = jsonObject2
									.getString("RecoveryCMD");
							RecoveryCMD = RecoveryCMD == null ? ""
									: RecoveryCMD;
							phoneInfo.setRecoveryCMD(RecoveryCMD);

							String RecoveryRebootCMD = jsonObject2
									.getString("RecoveryRebootCMD");
							RecoveryRebootCMD = RecoveryRebootCMD == null ? ""
									: RecoveryRebootCMD;
							phoneInfo.setRecoveryRebootCMD(RecoveryRebootCMD);
							// Each phone is written to storage as soon as it is parsed rather than
							// in one batch.
							DownloadInfoStorage.getInstance(c)
									.addPhoneinfos(phoneInfo);
						}
					}
				}
			}

			// The raw reply is saved to a private app file that MODE_PRIVATE replaces on each
			// write; a failed write throws and yields what 6 instead of the success message.
			FileOutputStream outStream = c.openFileOutput("AllMF_Json.txt",
					Context.MODE_PRIVATE);
			outStream.write(str.getBytes());
			outStream.close();

			// An empty message; the receiver reads phones from DownloadInfoStorage or the saved
			// file.
			mHandler.sendEmptyMessage(aSendId);
			break;
		// Unknown ids are ignored, so no message at all reaches the handler.
		default:
			break;
		}
	}
}
