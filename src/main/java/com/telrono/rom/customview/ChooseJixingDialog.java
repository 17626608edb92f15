/*
 * Dialog that makes the user pick a phone brand and model and saves the choice to the "phone_info"
 * preferences. The constructor builds a non-cancelable view and starts GetValues, which loads
 * brand names and ids off the UI thread. It then fills the brand spinner and shows the dialog.
 * Picking a brand filters ROMConfig.phoneInfos through getModel into the model spinner, and
 * picking a model records its position. The confirm button writes brand, model and phone id,
 * clears saved download info when the phone changed, and then empties ROMConfig.phoneInfos.
 */
package com.telrono.rom.customview;

import android.app.Dialog;
import android.content.Context;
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
import com.telrono.rom.download.DownloadInfoStorage;
import com.telrono.rom.util.PipeiJixing;
import com.telrono.rom.util.ROMConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ChooseJixingDialog extends Dialog implements View.OnClickListener {
	List<String> manufat = null;
	List<Integer> manufatId = null;
	List<String> models = null;
	List<Integer> phoneIds = null;
	List<PhoneInfo> phoneInfos;
	/**
	 * Position in the model spinner, not a phone id; it indexes phoneIds.
	 */
	int pid = 0;			//选中的手机型号位置
	String pinpai;			//手机品牌
	String xinghao;			//手机型号
	SharedPreferences preferences;
	Context mContext;
	Spinner sp_manufacturer, sp_model;
	Button bt_sure, bt_cancel;

	public ChooseJixingDialog(final Context context, int theme) {
		super(context, theme);
		mContext = context;
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_choose_phone_model, null);
		sp_manufacturer = (Spinner) view.findViewById(R.id.sp_manufature);
		sp_model = (Spinner) view.findViewById(R.id.sp_model);

		bt_sure = (Button) view.findViewById(R.id.bt_dialog_delete);
		bt_cancel = (Button) view.findViewById(R.id.bt_dialog_cancel);
		// The cancel button is hidden and the dialog cannot be cancelled, so confirming is the
		// only way to close it.
		bt_cancel.setVisibility(View.GONE);
		bt_sure.setOnClickListener(this);
		
		setContentView(view);
		setCancelable(false);
		preferences = mContext.getSharedPreferences("phone_info",
				Context.MODE_PRIVATE);
		
		// 加载数据
		new GetValues().execute("");

	}

	/**
	 * 获取品牌下所有的machine
	 * 
	 * @param manufatuID
	 *            品牌id
	 * @param aInfos
	 *            所有型号
	 */
	void getModel(int manufatuID, List<PhoneInfo> aInfos) {

		// Both lists are rebuilt together so they stay index-aligned: models.get(i) and
		// phoneIds.get(i) describe the same phone. A brand with no matching phones leaves both
		// empty.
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_dialog_delete: // 确定选择按钮
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("xinghao", xinghao);
			editor.putString("pinpai", pinpai);
			editor.putBoolean("isFirst",true);
			// Maps the spinner position to the real phone id; for example, if the brand's phones
			// have ids 17 and 42 and the second model is chosen, pid is 1 and pd is 42.
			int pd = phoneIds.get(pid);
			int pidd = preferences.getInt("pid", -1);
			// Saved download info is cleared only when an earlier, different phone was stored; a
			// first choice (-1) or the same phone keeps it.
			if (pidd != -1 && pidd != pd) {
				// 清空保存下载信息
				DownloadInfoStorage.getInstance(mContext).deletePageinfo();
			}
			editor.putInt("pid", pd);
			editor.commit();

			dismiss();
			// After confirming, the shared phone list is emptied, so later getModel calls on it
			// find nothing.
			ROMConfig.phoneInfos.clear();
			break;

		}

	}

	class GetValues extends AsyncTask<String, Integer, Object> {

		@Override
		protected Object doInBackground(String... arg0) {
			Map<String, Object> romMap = null;
			try {
				// On a JSONException the stack trace is printed and null is returned, so
				// onPostExecute never shows the dialog.
				romMap = new PipeiJixing(mContext).getAllJixing();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return romMap;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(final Object result) {

			super.onPostExecute(result);
			// With a null result nothing is filled and show() is never called.
			if (result != null) {

				// The map carries parallel lists: brand names under "manufat" and their ids under
				// "manufatId", with the same index for the same brand.
				manufat = (List<String>) ((Map<String, Object>) result)
						.get("manufat");
				manufatId = (List<Integer>) ((Map<String, Object>) result)
						.get("manufatId");
				ArrayAdapter<String> manufature_adapter = new ArrayAdapter<String>(
						mContext, android.R.layout.simple_spinner_item, manufat);
				// 设置下拉列表的风格
				manufature_adapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// 将adapter 添加到spinner中
				sp_manufacturer.setAdapter(manufature_adapter);
				// 添加事件Spinner事件监听
				sp_manufacturer
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(
									AdapterView<?> parent,
									View view, int position,
									long id) {
								// 型号
								getModel(manufatId.get(position), ROMConfig.phoneInfos);
								// The model list comes from the getModel call just above it, so
								// each brand change replaces the model spinner's contents.
								ArrayAdapter<String> model_adapter = new ArrayAdapter<String>(
										mContext,
										android.R.layout.simple_spinner_item,
										models);
								// 设置下拉列表的风格
								model_adapter
										.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								// 将adapter 添加到spinner中
								sp_model.setAdapter(model_adapter);

								// The brand name is stored here, while the model name and position
								// are stored by the model spinner's listener.
								pinpai = sp_manufacturer.getSelectedItem()
										.toString();
							}

							@Override
							public void onNothingSelected(
									AdapterView<?> parent) {

							}

						});
				sp_model.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						
							// Valid only for the model list currently in the spinner, because
							// phoneIds is rebuilt whenever the brand changes.
							pid = position;
						
						xinghao = sp_model.getSelectedItem().toString();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}

				});

				show();
			}

		}

	}
}
