/*
 * Dialog that shows the app's current client version, read from the "myphone" preferences, under a
 * title, with one button that closes it. The constructor inflates the layout, fills the version
 * text, wires the button and calls show(), so creating an instance is enough to display it;
 * tapping outside also cancels it.
 */
package com.telrono.rom.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telrono.rom.activities.R;
import com.telrono.rom.shares.XSharedPreferences;

/**
 * 关于界面dialog
 *
 */
public class AboutDialog extends Dialog implements View.OnClickListener{
	TextView tv_title, tv_delete_sure,tv_dialog_romname;
	Context mContext;
	Button bt_dialog_delete;

	public   AboutDialog(final Context context,int theme) {
		super(context, theme);
		mContext = context;
		View view = LayoutInflater.from(context).inflate(
				R.layout.about_dialog, null);
		//初始化控件
		tv_delete_sure = (TextView) view.findViewById(R.id.tv_delete_sure);
		tv_dialog_romname = (TextView) view.findViewById(R.id.tv_dialog_romname);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		bt_dialog_delete = (Button) view.findViewById(R.id.bt_dialog_delete);
		
		XSharedPreferences pref = new XSharedPreferences(context, "myphone");
		// The text is the localized prefix followed directly by the stored version, with no
		// separator added here.
		tv_dialog_romname.setText(context.getString(R.string.aboutdialog_dangqianbanben)+ pref.getMyPhoneInfoReqClientVersion());
		//设置监听器
		bt_dialog_delete.setOnClickListener(this);
		//点击外边可以取消
		setCanceledOnTouchOutside(true);
		//加载页面
		setContentView(view);
		show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only this button is handled, and it just closes the dialog.
		case R.id.bt_dialog_delete:						//确定按钮
			
			dismiss();
			break;
		}
		
	}

	
}
