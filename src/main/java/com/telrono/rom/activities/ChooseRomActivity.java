/*
 * Browses folders on external storage, starting at its root, and the "whatIntent" extra decides
 * the purpose: picking a .zip package or saving the folder being viewed. Mode 30 lists .zip files
 * beside folders and returns the picked file's path and name. Mode 31 shows a button bar whose
 * save button stores the current folder under "dir" in the "phone_info" preferences. getFile
 * refills the one list the adapter holds, so each navigation step calls it and then
 * notifyDataSetChanged, keeping currentPath and currentFile in step.
 */
package com.telrono.rom.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.telrono.rom.flashrom.FileEntity;
import com.telrono.rom.flashrom.FileListAdapter;
import com.telrono.rom.flashrom.FileUtil;
import com.telrono.rom.shares.XSharedPreferences;

import java.io.File;
import java.util.ArrayList;

public class ChooseRomActivity extends ROMActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private ChooseRomActivity mActivity;
	private ArrayList<FileEntity> currentFiles;
	private File currentFile;
	private FileListAdapter fileListAdapter;
	private String sdPath, currentPath;
	/**
	 * 30 shows .zip files and 31 shows the button bar; other values list folders only.
	 */
	private int whatIntent;
	XSharedPreferences prefe;
	private LinearLayout ll_select;
	Button bt_dialog_delete, bt_dialog_cancel;
	String defaultPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chooserom);
		mActivity = this;
		ListView listView = (ListView) findViewById(R.id.listView1);
		ll_select = (LinearLayout) findViewById(R.id.ll_select);
		bt_dialog_delete = (Button) findViewById(R.id.bt_dialog_delete);
		bt_dialog_cancel = (Button) findViewById(R.id.bt_dialog_cancel);
		bt_dialog_delete.setOnClickListener(this);
		bt_dialog_cancel.setOnClickListener(this);
		prefe = new XSharedPreferences(mActivity, "phone_info");
		currentFiles = new ArrayList<FileEntity>();
		sdPath = Environment.getExternalStorageDirectory().toString(); // 获得SD 卡的路径
		currentPath = sdPath;
		whatIntent = getIntent().getIntExtra("whatIntent", 0);
		if (whatIntent == 31) {
			ll_select.setVisibility(View.VISIBLE);
		}
		getFile(sdPath); // 获取指定路径下的文件列表
		fileListAdapter = new FileListAdapter(this, currentFiles, listView);
		listView.setCacheColorHint(Color.TRANSPARENT); // 解决拖动背景是黑色的问题
		listView.setAdapter(fileListAdapter);
		listView.setOnItemClickListener(this);
	}

	public void getFile(String path) {
		// The list is cleared and refilled in place because the adapter keeps a reference to this
		// same list object.
		currentFiles.clear();
		File[] files;
		File file = new File(path);
		files = file.listFiles(); // 获取该目录下的所有文件和文件夹
		// listFiles returns null for an unreadable path or a non-directory, which leaves the list
		// empty.
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory() && !f.getName().startsWith(".")) { // 如果该文件是文件夹且不以"."开头，则添加到集合
					FileEntity oneEntity = new FileEntity(f.getName(), FileUtil.FormetFileSize(f.length()), f.getPath(), FileUtil.getStandardData(f.lastModified()), FileUtil.getStandardTime(f.lastModified()), true, R.drawable.folder);
					currentFiles.add(oneEntity);
				} else {
					// Outside mode 30, plain files are never listed.
					if (whatIntent == 30) {
						if (FileUtil.getExtName(f.getName()).equals(".zip")) { // 如果该文件扩展名为.zip，则添加到集合
							FileEntity oneEntity = new FileEntity(f.getName(), FileUtil.FormetFileSize(f.length()), f.getPath(), FileUtil.getStandardData(f.lastModified()), FileUtil.getStandardTime(f.lastModified()), false, R.drawable.zip);
							currentFiles.add(oneEntity);
						}
					}
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) { // 条目点击事件
		FileEntity oneEntity = currentFiles.get(position);
		// A zip entry returns result code 0 with "path" and "name" extras and finishes; a folder
		// entry is opened instead.
		if (!oneEntity.isDirectory() && oneEntity.getName().contains(".zip")) {
			Intent intent = new Intent();
			intent.putExtra("path", oneEntity.getPath());
			intent.putExtra("name", oneEntity.getName());
			setResult(0, intent);
			finish();
		}
		if (oneEntity.isDirectory()) {
			currentPath = oneEntity.getPath(); // 获取选中项目的路径
			currentFile = new File(currentPath);
			getFile(currentPath); // 刷新原列表
			fileListAdapter.notifyDataSetChanged();
			// Only mode 30 warns about an empty folder.
			if (currentFiles.size() == 0) { // 若选中文件夹中文件数目为0
				if (whatIntent == 30) {
					Toast.makeText(mActivity, "此目录下无任何刷机包", Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { // 监听手机的后退按键
		boolean result = false; // 默认返回按键不消费
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back climbs one level per press: from root/a/b it goes to root/a, then to root, and
			// a press at root closes the screen. currentFile is set whenever currentPath leaves
			// the root, so getParentFile has a file to work on.
			if (currentPath.equals(sdPath)) {
				finish();
			} else {
				String path = currentFile.getParentFile().getPath();
				getFile(path);
				currentPath = path;
				currentFile = new File(currentPath);
				fileListAdapter.notifyDataSetChanged();
			}
			result = true; // 返回键被消费

		} else {
			result = super.onKeyDown(keyCode, event);// 若非返回事件，返回父类对应的结果
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		// The save button replaces the stored "dir" with the folder now shown; either button then
		// closes the screen.
		if (v.getId() == R.id.bt_dialog_delete) {
			defaultPath = prefe.getString("dir");
			prefe.putString("dir", currentPath);
		}
		finish();
	}

}
