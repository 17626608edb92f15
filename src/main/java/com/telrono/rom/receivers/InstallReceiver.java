/*
 * Handles package-added broadcasts. It reports listed packages to the server, marks matching
 * entries in the shared ROMConfig lists as installed, and then notifies other components through
 * two custom broadcasts. The install report runs on a PostThread with id 37, and the plain Handler
 * passed to it leaves any reply unhandled.
 */
package com.telrono.rom.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.telrono.rom.dao.Tuijian;
import com.telrono.rom.net.PostThread;
import com.telrono.rom.rsa.RsaHelper;
import com.telrono.rom.shares.XSharedPreferences;
import com.telrono.rom.util.ROMConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class InstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            String Name = intent.getDataString();
            if (Name != null && Name.length() > 0) {// 安装成功
                // The data string has the form "package:<name>", so skipping the 8 characters of
                // "package:" leaves the package name.
                String packageName = Name.substring(8);
                postAppInstall(context, packageName);
                isBibeiInstall(packageName);
                isTuijianInstall(packageName);

                Intent toTab = new Intent("com.rom.project.receiver");
                // Other components receiving this action tell install events apart by type 24.
                toTab.putExtra("type", 24);
                context.sendBroadcast(toTab);

                Intent projectIntent = new Intent("com.rom.zhuangji.receiver");
                context.sendBroadcast(projectIntent);

            }
        }
    }

    /**
     * APP安装上报
     *
     * @param context
     * @param pkgString
     */
    private void postAppInstall(Context context, String pkgString) {
        // Sends one report per matching entry, so a package listed twice would be reported twice.
        for (String aString : ROMConfig.PRODUCTIDS) {
            if (aString.equals(pkgString)) {
                List<NameValuePair> params = new ArrayList<>();
                XSharedPreferences pref = new XSharedPreferences(context, "myphone");
                params.add(new BasicNameValuePair("XCheck", RsaHelper.encryptDataFromStr(pref.getDeviceid(), pref.getPbckey())));
                params.add(new BasicNameValuePair("ProductID", pkgString));
                new PostThread(context, 37, "http://api.service.example/Data.ashx?action=createappinstall", new Handler(), params).start();
            }
        }
    }

    private void isTuijianInstall(String packageName) {
        for (Tuijian tuijian : ROMConfig.aTuijians) {
            if (tuijian.getProductID().equals(packageName)) {
                // Only entries flagged as update lower the counter. Clearing the flag afterwards
                // stops a second added broadcast for the same package from lowering it again.
                if (tuijian.isUpdate()) {// 已下载的推荐应用
                    ROMConfig.UpdateTuijian--;
                }
                tuijian.setInstall(true);
                tuijian.setUpdate(false);
            }
        }

    }

    private void isBibeiInstall(String packageName) {
        for (Tuijian tuijian : ROMConfig.aBibeis) {
            if (tuijian.getProductID().equals(packageName)) {
                // Same accounting as isTuijianInstall, applied to aBibeis and UpdateBibei.
                if (tuijian.isUpdate()) {
                    ROMConfig.UpdateBibei--;
                }
                tuijian.setInstall(true);
                tuijian.setUpdate(false);
            }
        }

    }

}
