// Part of the small replacement for the expansion file downloader (served by no registry here).
// Started, it asks the licence server for the download; registered clients get its state.
package com.google.android.vending.expansion.downloader.impl;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.R;
import com.google.licensingservicehelper.LicensingServiceCallback;
import com.google.licensingservicehelper.LicensingServiceHelper;

/**
 * Asks the licence helper for the download, then sends one state to the last registered client
 * messenger and shows it in a notification; unlike the Play expansion downloader library's
 * service, it downloads nothing and sends no progress, so a granted licence still ends in the
 * failed state.
 */
public abstract class DownloaderService extends Service {
	private static final long RETRY_DELAY_MILLIS = 60000;

	private int mState = IDownloaderClient.STATE_IDLE;
	private Messenger mClient;
	private PendingIntent mNotificationClient;

	private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE) {
				mClient = msg.replyTo;
				sendState();
			}
		}
	});

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mNotificationClient = intent.getParcelableExtra(DownloaderClientMarshaller.EXTRA_PENDING_INTENT);
		new LicensingServiceHelper(this, getPublicKey()).checkLicense(new LicensingServiceCallback() {
			@Override
			public void allow(String licensingToken) {
				// The licence answer names the download; this replacement's licence server hands none.
				setState(IDownloaderClient.STATE_FAILED);
			}

			@Override
			public void dontAllow(PendingIntent paywall) {
				setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
			}

			@Override
			public void applicationError(String errorMessage) {
				setState(IDownloaderClient.STATE_FAILED);
				// The alarm receiver starts the download again later.
				Intent alarm = new Intent().setClassName(DownloaderService.this, getAlarmReceiverClassName());
				((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + RETRY_DELAY_MILLIS,
						PendingIntent.getBroadcast(DownloaderService.this, 0, alarm, PendingIntent.FLAG_UPDATE_CURRENT));
			}
		});
		return START_NOT_STICKY;
	}

	private void setState(int state) {
		mState = state;
		sendState();
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel("download", getString(R.string.notification_channel), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, "download");
		} else {
			builder = new Notification.Builder(this);
		}
		manager.notify(1, builder.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(getString(Helpers.getDownloaderStringResourceIDFromState(state)))
				.setContentIntent(mNotificationClient).build());
	}

	private void sendState() {
		if (mClient != null) {
			try {
				mClient.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, mState, 0));
			} catch (RemoteException e) {
				mClient = null;
			}
		}
	}
}
