/*
 * Sends a device statistics report once and records success in a preference so that later starts
 * skip it. onStartCommand posts the report through PostThread with id 41, and the reply returns to
 * mHandler on the main thread. A digits-only reply sets "ispush". Any other reply schedules
 * message 1001, which sends the report again after a delay and repeats the cycle.
 */
package com.telrono.rom.service.statistics;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.telrono.rom.net.PostThread;
import com.telrono.rom.util.Globals;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class StatisticsService extends Service {

    private Context mContext;
    private SharedPreferences mPref;

    /**
     * Messages 1 to 4 and 6 from PostThread match neither branch, so transport failures schedule
     * no retry.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 41) {
                    String result = msg.obj.toString();
                    if (!TextUtils.isEmpty(result) && TextUtils.isDigitsOnly(result)) {
                        mPref.edit().putBoolean("ispush", true).commit();
                        Globals.log("send statistics success...");
                    } else {
                        // 108,000,000 ms is 30 hours before message 1001 triggers the next
                        // attempt.
                        mHandler.sendEmptyMessageDelayed(1001, 108000000);
                        Globals.log("send statistics failure(code:" + result + ")");
                    }
                } else if (msg.what == 1001) {
                    sendStatistics();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate() {
        mContext = this;
        // The preference file is named after the package, so the "ispush" flag persists across
        // service restarts.
        mPref = getSharedPreferences(mContext.getPackageName(), MODE_PRIVATE);
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Relies on mPref from onCreate, which the system calls before onStartCommand.
        if (!mPref.getBoolean("ispush", false)) {
            sendStatistics();
        }
        return Service.START_STICKY;
    }

    /**
     * 发送统计信息
     */
    private void sendStatistics() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("action", "statflashrom"));
        params.add(new BasicNameValuePair("DeviceName", getDeviceName()));
        params.add(new BasicNameValuePair("DeviceID", tm.getDeviceId()));
        params.add(new BasicNameValuePair("Version", SystemProperties.get("romzhijia.rom.version")));
        params.add(new BasicNameValuePair("ProductID", SystemProperties.get("romzhijia.rom.productID")));
        new PostThread(mContext, 41, "http://api.service.example/Data.ashx?action=statflashrom", mHandler, params).start();
    }

    /***
     * 获取设备名称
     *
     * @return
     */
    public String getDeviceName() {
        // E.g. manufacturer "Acme" and model "X1" give "Acme X1", while model "Acme X1" is
        // returned unchanged; the containment check is case-sensitive.
        String name = android.os.Build.MODEL;
        String manufacturer = android.os.Build.MANUFACTURER;
        if (name.indexOf(manufacturer) < 0) {
            name = manufacturer + " " + name;
        }
        return name;
    }

}
