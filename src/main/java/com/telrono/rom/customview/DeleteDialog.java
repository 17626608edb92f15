/*
 * Confirmation dialog for deleting a ROM. The constructor builds and shows it immediately;
 * setDialogMsg can then put the item name into the question. The confirm button passes the stored
 * RomInfo to the supplied OnDelete callback, and any button closes the dialog.
 */
package com.telrono.rom.customview;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telrono.rom.activities.R;
import com.telrono.rom.dao.RomInfo;
import com.telrono.rom.interfaces.OnDelete;

/**
 * 自定义dialog,点击删除按钮时使用
 * 
 */
public class DeleteDialog extends Dialog implements View.OnClickListener {

	TextView tv_title, tv_dialog_romname; // 提醒删除
	Context mContext;
	OnDelete mOnDelete;
	RomInfo mRomInfo;
	Button  bt_dialog_delete,bt_dialog_cancel;

	public   DeleteDialog(final Context context,int theme, RomInfo aRomInfo,
			OnDelete aOnDelete) {
		super(context, theme);
		mContext = context;
		mRomInfo=aRomInfo;
		mOnDelete=aOnDelete;
		View view = LayoutInflater.from(context).inflate(
				R.layout.delete_dialog, null);
		//初始化控件
		tv_dialog_romname = (TextView) view.findViewById(R.id.tv_dialog_romname);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		bt_dialog_delete = (Button) view.findViewById(R.id.bt_dialog_delete);
		bt_dialog_cancel = (Button) view.findViewById(R.id.bt_dialog_cancel);
		tv_title.setText(R.string.queren);
		//设置监听器
		bt_dialog_delete.setOnClickListener(this);
		bt_dialog_cancel.setOnClickListener(this);
		//加载页面
		setContentView(view);
		show();
	}

	public DeleteDialog setDialogMsg(String msg) {

		if (!TextUtils.isEmpty(msg)) {
			// A null or empty msg keeps the layout's default text; otherwise a name such as
			// "a.zip" is wrapped into a confirm-delete question with a blank line above and below.
			tv_dialog_romname.setText("\n确认删除"+msg+"?\n");
		}

		// Returns this so the call can be chained onto the constructor.
		return this;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_dialog_delete:						//确定按钮
			mOnDelete.onDelete(mRomInfo);
			break;

		}
		// Runs after every click, so cancel only closes the dialog, and confirm closes it after
		// the callback has run.
		dismiss();
	}

}
