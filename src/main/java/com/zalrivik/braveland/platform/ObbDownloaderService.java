/*
 * Gives the expansion downloader service the licensing public key and salt from
 * ObbActivity.loadConfig, loading that configuration first, and names ObbDownloaderAlarmReceiver
 * as its alarm receiver.
 */
package com.zalrivik.braveland.platform;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class ObbDownloaderService extends DownloaderService
{
    @Override
    public String getPublicKey()
    {
        ObbActivity.loadConfig(this);
        return ObbActivity.s_googlePublicKey;
    }

    @Override
    public byte[] getSALT()
    {
        ObbActivity.loadConfig(this);
        return ObbActivity.s_googleSalt;
    }

    @Override
    public String getAlarmReceiverClassName()
    {
        return ObbDownloaderAlarmReceiver.class.getName();
    }
}
