/*
 * An Android started service (onBind returns null) that takes one download per start intent. It
 * reads the id, URL, title, game id and saved byte counts from extras and hands them to a
 * DownLoadManager, which shows the notification and starts the transfer. While the service exists
 * it listens on LocalBroadcastManager for ACTION_AUTO_INSTALL. On each such broadcast it refreshes
 * the download count, and for APK-type items it launches the system installer on the saved file.
 * The receiver is registered in onCreate and unregistered in onDestroy, so install broadcasts are
 * only handled while the service exists.
 */
package com.telrono.rom.activities.download.common;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.telrono.rom.activities.download.DownLoadHelper;
import com.telrono.rom.activities.download.db.DownLoad;

import java.io.File;

/**
 * 
 * 用于启动及执行一个下载的服务
 * 
 */

public class DownloadService extends Service {
    /** 下载项ID */
    public static final String EXTRA_PARAMS_ID = "ID";
    /** 资源路径 */
    public static final String EXTRA_PARAMS_URL = "URL";
    /** 资源名称，通知栏中将显示此名称 */
    public static final String EXTRA_PARAMS_TITLE = "TITLE";
    /** 游戏　ID */
    public static final String EXTRA_PARAMS_GAME_ID = "GAME_ID";
    /** 当前下载进度(long类型) */
    public static final String EXTRA_PARAMS_PROGRESS = "CURRENT_PROGRESS";
    /** 下载总量(long类型) */
    public static final String EXTRA_PARAMS_TOTAL = "TOTAL_PROGRESS";
    /** 广播过滤器action,表示在下载完成时主动安装 */
    public static final String ACTION_AUTO_INSTALL = "com.yunyou.youxihezi.activities.download.common.Install";
    /** 安装请求码 */
    public static final int REQUEST_CODE_INSTALL = 2;
    /** 扩展名 */
    private String mEndWith;

    /**
     * Set to the service itself in onCreate before the receiver is registered, because the
     * receiver and autoInstall read it.
     */
    private Context mContext;
    private DownLoadManager mDownLoadManager;
    
    private String mPkgName;

    /**
     * 广播接收，接收下载完成后安装的广播
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only in-process broadcasts reach this receiver, since it is registered with
            // LocalBroadcastManager.
            if (ACTION_AUTO_INSTALL.equals(action)) {
                // 改变下载管理窗口里的下载项数
                DownLoadHelper.getInstance(mContext).notifyDownloadNumChanged();
                // The default -1 matches no DownLoad.Type value, so a broadcast without "type"
                // only refreshes the count.
                int type = intent.getIntExtra("type", -1);
                if (DownLoad.Type.TYPE_APK == type) {
                    String fileSavePath = intent.getStringExtra("filesavepath");
                    autoInstall(fileSavePath);
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        // Registration must precede any download start so completion broadcasts are not missed;
        // onDestroy must unregister the same receiver.
        IntentFilter filter = new IntentFilter(ACTION_AUTO_INSTALL);
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
        mDownLoadManager = new DownLoadManager(this);

    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system may pass a null intent when it restarts the service, in which case nothing is
        // started.
        if (intent != null) {
        	// Missing extras fall back to -1 for the id and 0 for the game id and both progress
        	// values.
        	int downLoadID =intent.getIntExtra(EXTRA_PARAMS_ID, -1);
        	String url = intent.getStringExtra(EXTRA_PARAMS_URL);
        	String title = intent.getStringExtra(EXTRA_PARAMS_TITLE);
        	int gameID = intent.getIntExtra(EXTRA_PARAMS_GAME_ID, 0);
        	long currentProgress = intent.getLongExtra(EXTRA_PARAMS_PROGRESS, 0);
        	long totalProgress = intent.getLongExtra(EXTRA_PARAMS_TOTAL, 0);

            mEndWith = url.substring(url.lastIndexOf("."));
            mPkgName = "";

            // 显示下载通知并开始下载
            mDownLoadManager.notifyPtogressNotification(url, title, gameID, downLoadID, currentProgress, totalProgress);
        }
        // Returns the base Service's default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    public void autoInstall(String apkPath) {
    	Intent intent = new Intent(Intent.ACTION_VIEW);  
    	// NEW_TASK is needed because startActivity is called from a Service context, not an
    	// Activity.
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");  
    	mContext.startActivity(intent);
    }

}
