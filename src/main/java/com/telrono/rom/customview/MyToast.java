/*
 * Builds a separate short toast from a string resource id, centers it and shows it at once; the
 * MyToast instance itself is not shown here.
 */
package com.telrono.rom.customview;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 
 * Toast  自定义类
 */
public class MyToast extends Toast {
	private Toast toast;
	/**
	 * 构造方法，创建后立即居中显示
	 * @param context
	 * @param msg
	 */
	public MyToast(Context context,int msg) {
		super(context);
		toast = Toast.makeText(context, msg,Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

}
