package com.zalrivik.braveland.platform;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * Restarts the expansion file download when the downloader's alarm fires.
 */
public class ObbDownloaderAlarmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The download notification brings the user back to ObbActivity, as when ObbActivity starts it.
        Intent activity = new Intent(context, ObbActivity.class);
        activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pending = PendingIntent.getActivity(context, 0, activity, PendingIntent.FLAG_UPDATE_CURRENT);

        try
        {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, pending, ObbDownloaderService.class);
        }
        catch (PackageManager.NameNotFoundException ex)
        {
            Log.e("ObbDownloaderAlarmReceiver", "Unable to restart the download", ex);
        }
    }
}
