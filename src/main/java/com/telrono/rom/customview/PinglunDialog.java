/*
 * Dialog for posting a user comment with a one-to-five star rating. Star buttons set score and
 * recolor the stars. Submit checks that the name and text are not blank, then posts pid, username,
 * star and content on a PostThread and closes the dialog right away. The reply comes back through
 * mHandler. An "ok" reply inserts the new comment at the top of the hosting RomdetailsActivity's
 * COMMENTS list and refreshes the adapter; other replies only show toasts.
 */
package com.telrono.rom.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telrono.rom.activities.R;
import com.telrono.rom.activities.RomdetailsActivity;
import com.telrono.rom.adapter.CommentsAdapter;
import com.telrono.rom.dao.Comments;
import com.telrono.rom.flashrom.FileUtil;
import com.telrono.rom.net.PostThread;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 手机评论时用的dialog
 * 
 */
public class PinglunDialog extends Dialog implements View.OnClickListener {

	Context mContext;
	Button bt_dialog_cancel, bt_commit;
	EditText et_username, et_evaluate_content;
	Button button1;
	Button button2;
	Button button3;
	Button button4;
	Button button5;
	String productid;
	CommentsAdapter commentsAdapter;
	// 用户输入的用户名和评论
	String yonghuming, pinglun;
	/**
	 * Built only when the server accepts a submission.
	 */
	private Comments comments;
	/**
	 * 用户评价星级，默认是三星级
	 */
	int score = 3;

	public PinglunDialog(Context context, int theme, String pid,
			CommentsAdapter aCommentsAdapter) {
		super(context, theme);
		mContext = context;
		productid = pid;
		commentsAdapter = aCommentsAdapter;

		View view = LayoutInflater.from(context).inflate(R.layout.pinglun_dialog, null);
		// 初始化控件
		bt_dialog_cancel = (Button) view.findViewById(R.id.bt_dialog_cancel);
		et_username = (EditText) view.findViewById(R.id.et_username);
		et_evaluate_content = (EditText) view
				.findViewById(R.id.et_evaluate_content);
		button1 = (Button) view.findViewById(R.id.button1);
		button2 = (Button) view.findViewById(R.id.button2);
		button3 = (Button) view.findViewById(R.id.button3);
		button4 = (Button) view.findViewById(R.id.button4);
		button5 = (Button) view.findViewById(R.id.button5);
		// 设置监听器
		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		button3.setOnClickListener(this);
		button4.setOnClickListener(this);
		button5.setOnClickListener(this);
		bt_commit = (Button) view.findViewById(R.id.bt_commit);
		bt_commit.setOnClickListener(this);
		bt_dialog_cancel.setOnClickListener(this);
		// 点击外边可以取消
		setCanceledOnTouchOutside(true);
		// 加载页面
		setContentView(view);
		show();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {

		case R.id.bt_dialog_cancel: // 取消按钮
			dismiss();
			break;
		// 提交，联网，返回保存
		case R.id.bt_commit:
			// 获取评论内容
			yonghuming = et_username.getText().toString().trim();

			// Input is trimmed, so whitespace-only text counts as empty; the method returns before
			// sending anything and the dialog stays open.
			if ("".equals(yonghuming)) {
				showToast(R.string.username_empty);
				return;
			}
			pinglun = et_evaluate_content.getText().toString().trim();
			if ("".equals(pinglun)) {
				showToast(R.string.evaluate_content_empty);
				return;
			}
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("pid", productid));
			params.add(new BasicNameValuePair("username", yonghuming));
			// Sent as text: the current score, which is 3 unless a star was tapped.
			params.add(new BasicNameValuePair("star", score + ""));
			params.add(new BasicNameValuePair("content", pinglun));
			showToast(R.string.pinglundialog_fabiaopinglunzhong);
			// The 10 passed here is the code the handler's case 10 treats as the server reply. The
			// dialog closes at once, so the outcome is shown only as a toast.
			new PostThread(mContext, 10, "http://www.comments-host.example/api/Comment_Phone", mHandler, params)
					.start();
			dismiss();
			break;

		//用户点击最低星级
		case R.id.button1:
			// Each star button turns itself and every lower star yellow and the rest gray, and
			// sets score to its own position; for example, tapping button4 lights stars one to
			// four and sends star=4.
			button1.setBackgroundResource(R.drawable.start_yellow);
			button2.setBackgroundResource(R.drawable.start_gary);
			button3.setBackgroundResource(R.drawable.start_gary);
			button4.setBackgroundResource(R.drawable.start_gary);
			button5.setBackgroundResource(R.drawable.start_gary);
			score = 1;
			break;
		case R.id.button2:
			button1.setBackgroundResource(R.drawable.start_yellow);
			button2.setBackgroundResource(R.drawable.start_yellow);
			button3.setBackgroundResource(R.drawable.start_gary);
			button4.setBackgroundResource(R.drawable.start_gary);
			button5.setBackgroundResource(R.drawable.start_gary);
			score = 2;
			break;
		case R.id.button3:
			button1.setBackgroundResource(R.drawable.start_yellow);
			button2.setBackgroundResource(R.drawable.start_yellow);
			button3.setBackgroundResource(R.drawable.start_yellow);
			button4.setBackgroundResource(R.drawable.start_gary);
			button5.setBackgroundResource(R.drawable.start_gary);
			score = 3;
			break;
		case R.id.button4:
			button1.setBackgroundResource(R.drawable.start_yellow);
			button2.setBackgroundResource(R.drawable.start_yellow);
			button3.setBackgroundResource(R.drawable.start_yellow);
			button4.setBackgroundResource(R.drawable.start_yellow);
			button5.setBackgroundResource(R.drawable.start_gary);
			score = 4;
			break;
		case R.id.button5:
			button1.setBackgroundResource(R.drawable.start_yellow);
			button2.setBackgroundResource(R.drawable.start_yellow);
			button3.setBackgroundResource(R.drawable.start_yellow);
			button4.setBackgroundResource(R.drawable.start_yellow);
			button5.setBackgroundResource(R.drawable.start_yellow);
			score = 5;
			break;
		}
	}

	/**
	 * 提交评论时的handler
	 */
	Handler mHandler = new Handler() {

		// The handler is created with the dialog, on the thread that builds it, so replies from
		// the background thread are handled on that thread.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Code 6 means the reply could not be parsed.
			case 6:
				// 解析错误时
				showToast(R.string.data_error);
				break;
			// 评论提交成功后
			case 10:
				// 返回的结果
				String msgg = (String) msg.obj;
				// 成功提交数据
				if (msgg.equals("ok")) {
					// Uses the name and text saved at submit time. The comment goes in at index 0
					// of the activity's list so it appears first, which requires the dialog's
					// context to be a RomdetailsActivity.
					comments = new Comments();
					comments.setContent(pinglun);
					comments.setUserName(yonghuming);
					comments.setCreateDate(FileUtil.getStandardDateTime());
					// 更新数据
					((RomdetailsActivity) mContext).COMMENTS.add(0, comments);

					// The adapter must be notified after the screen's list changes.
					commentsAdapter.notifyDataSetChanged();
					showToast(R.string.pinglundialog_pinglunchenggong);
				} else
				// 参数错误
				if (msgg.equals("error_arge")) {
					showToast(R.string.pinglundialog_canshucuowu);
				} else
				// 星级超出范围
				if (msgg.equals("error_star")) {
					showToast(R.string.pinglundialog_xingjichaochufanwei);
				}
				// 重复提交数据
				else if (msgg.equals("error_add")) {
					showToast(R.string.pinglundialog_yijingtianjia);
				}
				// A reply matching none of the four strings shows nothing.
				break;
			// Codes 1 to 4 are all treated as a network failure.
			case 1:
			case 2:
			case 3:
			case 4:
				// 网络链接错误时
				showToast(R.string.net_error);
				break;
			}
		};
	};

	/**
	 * Uses the dialog's stored context, so toasts still show after the dialog has been dismissed.
	 */
	private void showToast(int message) {
		Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
	}
}
