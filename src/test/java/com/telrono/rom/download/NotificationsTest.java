/*
 * Renders the RemoteViews of two download notifications into a view tree and checks what they
 * show. The first is the single-apk notification from DownloadUtils, posted under its notify id.
 * The second is the ROM download notification built by DownLoadManager.
 */
package com.telrono.rom.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrono.rom.activities.R;
import com.telrono.rom.activities.download.common.DownLoadManager;
import com.telrono.rom.dao.DownloadInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

	@Test
	public void downloadNotificationsShowTheirViews() {
		Application app = RuntimeEnvironment.getApplication();
		DownloadInfo apk = new DownloadInfo();
		apk.setName("RootTool");
		apk.setDownloadUrl("http://down.romsite.example/apk/RootTool.apk");
		apk.setNotifyId(7);
		// With notify id 7 and progress 40, the notification must be posted under id 7, its label
		// must read RootTool.apk and its bar must read 40.
		DownloadUtils.getInstance().showNotification(apk, app, 40);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		View single = shown(shadowOf(nm).getNotification(7));
		assertEquals("RootTool.apk", ((TextView) single.findViewById(R.id.tv)).getText().toString());
		assertEquals(40, ((ProgressBar) single.findViewById(R.id.pb)).getProgress());

		// The ROM download's notification; DownLoadThread later sets its two content lines.
		View rom = shown(new DownLoadManager(app).getNotification(app, "A1 Stock ROM r1", 1001));
		TextView title = rom.findViewById(R.id.notification_progress_layout_tv_title);
		assertEquals("A1 Stock ROM r1", title.getText().toString());
		for (int id : new int[] {R.id.notification_progress_layout_pb, R.id.notification_progress_layout_tv_content,
				R.id.notification_progress_layout_tv_content2}) {
			assertNotNull(rom.findViewById(id));
		}
	}

	private static View shown(Notification notification) {
		Context context = RuntimeEnvironment.getApplication();
		// apply inflates the notification's content layout with the application context, so
		// findViewById works on the result as it would in the status bar.
		return notification.contentView.apply(context, new FrameLayout(context));
	}
}
