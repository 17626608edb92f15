/*
 * Lets the user pick a phone manufacturer and model from JSON data and saves the choice to the
 * "phone_info" preferences. The constructor loads the saved brand and model, then starts
 * GetValues. GetValues reads the JSON off the UI thread, parses it into manufacturer lists and
 * PhoneInfo entries, then fills both spinners and shows the dialog. Picking a manufacturer
 * rebuilds the model lists through getModel, and picking a model records its position. Confirm
 * saves the choice and may broadcast a change; both buttons then drop the lists and dismiss.
 */
package com.telrono.rom.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.telrono.rom.activities.R;
import com.telrono.rom.dao.PhoneInfo;
import com.telrono.rom.util.PipeiJixing;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetJixingDialog extends Dialog implements android.view.View.OnClickListener {

	List<String> manufat = null;
	List<Integer> manufatId = null;
	List<String> models = null;
	List<Integer> phoneIds = null;
	List<PhoneInfo> phoneInfos;
	Context mContext;
	Spinner sp_manufacturer;
	Spinner sp_model;
	Button bt_sure;
	Button bt_cancel;
	SharedPreferences preferences;
	/**
	 * A position in phoneIds for the current manufacturer, not a phone ID; onClick maps it through
	 * phoneIds.
	 */
	int pid = 0;
	/**
	 * pinpai and xinghao start as the saved values, are overwritten by spinner selections and
	 * drive preselection.
	 */
	String pinpai;
	String xinghao;

	public SetJixingDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_select_phone_model, null);
		sp_manufacturer = (Spinner) view.findViewById(R.id.sp_manufature);
		sp_model = (Spinner) view.findViewById(R.id.sp_model);
		bt_sure = (Button) view.findViewById(R.id.bt_dialog_delete);
		bt_cancel = (Button) view.findViewById(R.id.bt_dialog_cancel);
		bt_sure.setOnClickListener(this);
		bt_cancel.setOnClickListener(this);
		setContentView(view);

		preferences = mContext.getSharedPreferences("phone_info",
				Context.MODE_PRIVATE);
		pinpai = preferences.getString("pinpai", "");
		xinghao = preferences.getString("xinghao", "");
		// The dialog is not shown here; onPostExecute calls show(), so a failed parse means it
		// never appears.
		new GetValues().execute("");
	}

	/**
	 * Prefers AllMF_Json.txt in app-private storage; if it cannot be opened, PipeiJixing supplies
	 * the content. On a read error the bytes read so far are still returned, decoded with the
	 * platform default charset.
	 */
	private String getDataFromFile() {
		FileInputStream is = null;
		
		try {
			is=mContext.openFileInput("AllMF_Json.txt");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if(is!=null){
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			try {
				while ((len = is.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				is.close();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			byte[] data = out.toByteArray();
			return new String(data);
		}else{

			PipeiJixing gd = new PipeiJixing(mContext);
			return gd.getContentFromStream();
		}

	}

	/**
	 * Expects "mf" and "pd" objects keyed "1", "2", … up to their length. For example, an "mf" of
	 * length 3 with keys "1", "2", "4": key "3" is null and skipped, and "4" is never read. Any
	 * missing field throws, and the exception is caught in doInBackground.
	 */
	private void parseData(String data) throws Exception {
		JSONObject dataJson = new JSONObject(data);

		JSONObject manufactureJson = dataJson.getJSONObject("mf");
		manufat = new ArrayList<String>();
		manufatId = new ArrayList<Integer>();
		for (int i = 0; i < manufactureJson.length(); i++) {
			JSONObject manue = (!manufactureJson.isNull((i + 1) + "")) ? manufactureJson
					.getJSONObject((i + 1) + "") : null;
			if (manue != null) {
				String name = manue.getString("Name");
				int id = manue.getInt("ID");
				manufat.add(name);
				manufatId.add(id);
			}
		}

		// An exception before this line leaves phoneInfos null, which onPostExecute treats as a
		// failed parse.
		phoneInfos = new ArrayList<PhoneInfo>();
		JSONObject modelJson = dataJson.getJSONObject("pd");
		// Each "pd" value is an array of models; the link to a manufacturer comes from each
		// entry's ManufacturerID, not from the key.
		for (int i = 0; i < modelJson.length(); i++) {
			JSONArray arry = (!modelJson.isNull((i + 1) + "")) ? modelJson
					.getJSONArray((i + 1) + "") : null;

			if (arry != null) {
				for (int k = 0; k < arry.length(); k++) {
					JSONObject jObject = arry.getJSONObject(k);
					PhoneInfo phoneInfo = new PhoneInfo();
					int ManufacturerID = jObject.getInt("ManufacturerID");
					String NAME = jObject.getString("Name");
					int ID = jObject.getInt("ID");
					String RecoveryUrl = jObject.getString("RecoveryUrl");
					String RecoveryVersion = jObject
							.getString("RecoveryVersion");
					phoneInfo.setRecoveryUrl(RecoveryUrl);
					phoneInfo.setRecoveryVersion(RecoveryVersion);
					phoneInfo.setManufacturerID(ManufacturerID);
					phoneInfo.setID(ID);
					phoneInfo.setName(NAME);
					phoneInfos.add(phoneInfo);
				}

			}
		}

	}

	/**
	 * Parses on a worker thread and touches views only in onPostExecute on the main thread;
	 * exceptions are only printed.
	 */
	class GetValues extends AsyncTask<String, Integer, Object> {

		@Override
		protected Object doInBackground(String... arg0) {
			try {
				parseData(getDataFromFile());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (phoneInfos == null) // 机型数据解析失败
				return;

			ArrayAdapter<String> manufature_adapter = new ArrayAdapter<String>(
					mContext, android.R.layout.simple_spinner_item, manufat);
			manufature_adapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_manufacturer.setAdapter(manufature_adapter);

			// The loop has no break, so the last match wins; with no match the spinner stays at
			// position 0.
			for (int i = 0; i < manufat.size(); i++) {
				if (!pinpai.equals("") && pinpai.equals(manufat.get(i))) {
					sp_manufacturer.setSelection(i);
				}

			}

			sp_manufacturer
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							// manufatId is parallel to manufat, so the spinner position maps
							// directly to the manufacturer ID.
							getModel(manufatId.get(arg2), phoneInfos);

							ArrayAdapter<String> model_adapter = new ArrayAdapter<String>(
									mContext,
									android.R.layout.simple_spinner_item,
									models);
							model_adapter
									.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							sp_model.setAdapter(model_adapter);

							for (int i = 0; i < models.size(); i++) {
								if (!xinghao.equals("")
										&& xinghao.equals(models.get(i))) {
									sp_model.setSelection(i);
								}
							}
							pinpai = sp_manufacturer.getSelectedItem()
									.toString();

						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {

						}
					});

			sp_model.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int pos, long arg3) {

					pid = pos;
					xinghao = sp_model.getSelectedItem().toString();

				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});
			show();

		}
	}

	/**
	 * Replaces models and phoneIds with parallel lists for one manufacturer. For example, entries
	 * A (ID 10) and B (ID 11) give models [A, B] and phoneIds [10, 11], so a pid of 1 saves 11.
	 */
	void getModel(int manufatuID, List<PhoneInfo> aInfos) {
		models = new ArrayList<String>();
		phoneIds = new ArrayList<Integer>();
		for (PhoneInfo phoneInfo : aInfos) {
			if (phoneInfo.getManufacturerID() == manufatuID) {
				models.add(phoneInfo.getName());
				phoneIds.add(phoneInfo.getID());
			}
		}

	}

	@Override
	public void onClick(View arg0) {
		// bt_dialog_delete is the confirm button here; an empty phoneIds skips saving but still
		// dismisses.
		if (arg0.getId() == R.id.bt_dialog_delete && !phoneIds.isEmpty()) {
			SharedPreferences.Editor edit = preferences.edit();
			edit.putString("xinghao", xinghao);
			edit.putString("pinpai", pinpai);
			edit.putBoolean("isFirst", true);
			int pd = phoneIds.get(pid);
			// A value of -1 means no ID was saved yet; the type-22 broadcast goes out only when an
			// earlier, different ID is replaced.
			int pidd = preferences.getInt("pid", -1);
			if (pidd != -1 && pidd != pd) {
				Intent intent = new Intent("com.rom.rommarket.receiver");
				intent.putExtra("type", 22);
				intent.putExtra("pid", pd);
				mContext.sendBroadcast(intent);
			}
			edit.putInt("pid", pd);
			// commit writes synchronously before the dialog closes.
			edit.commit();
		}
		// Runs for both buttons, so the lists are released on cancel as well as on confirm.
		setNull();

		dismiss();

	}

	private void setNull() {
		phoneInfos.clear();
		phoneInfos = null;
		manufat = null;
		manufatId = null;
		preferences = null;
		models.clear();
		models = null;
		phoneIds.clear();
		phoneIds = null;
	}

}
