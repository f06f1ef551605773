/*
 * Runs before the game starts: it checks the Google Play license, then checks the expansion file.
 * It either starts the game activity or guides the user through permission requests, a redownload
 * or a download via the expansion downloader service. Settings are static fields filled by
 * reflection in loadConfig, and ObbDownloaderService reads the same fields. Control runs onCreate,
 * then doCheckLicense, then doCheck, then check. doCheck runs again after permission results,
 * after a completed download and from the Download button. One text view and one button show every
 * state, and clear resets them before each step.
 */
package com.zalrivik.braveland.platform;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Messenger;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.google.licensingservicehelper.LicensingServiceCallback;
import com.google.licensingservicehelper.LicensingServiceHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ObbActivity extends Activity implements IDownloaderClient
{
    /**
     * Result codes returned by check and dispatched on in doCheck.
     */
    public static final int CHECK_OK = 0;
    public static final int CHECK_READ_PERMISSION = 1;
    public static final int CHECK_WRITE_PERMISSION = 2;
    public static final int CHECK_DOWNLOAD = 3;
    public static final int CHECK_BROKEN = 4;

    /**
     * Request codes passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int RC_REQUEST_READ = 1011;
    private static final int RC_REQUEST_WRITE = 1012;
    private static boolean s_configLoaded = false;
    /**
     * Filled from the package versionCode, or 0 if that lookup throws, and used as the version
     * when building the expansion file name.
     */
    public static int s_obbVersion;
    /**
     * Expected file length in bytes; 0, the default when the config field is absent, turns the
     * length check off.
     */
    private static long s_obbSize;
    /**
     * Expected lowercase hex MD5 of the file tail; null or empty skips the hash check.
     */
    private static String s_obbHash;
    /**
     * Read by ObbDownloaderService and by the licensing helper; both stay null if the config class
     * or field is missing.
     */
    public static String s_googlePublicKey = null;
    public static byte[] s_googleSalt = null;

    IStub m_downloaderStub;
    IDownloaderService m_downloaderService;
    LicensingServiceHelper m_licensingHelper;

    TextView m_text;
    Button m_button;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // A window feature must be requested before content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_obb);

        View decor = getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        // FULLSCREEN needs API 16 and IMMERSIVE_STICKY needs API 19; older devices only get the
        // hidden navigation bar.
        if (Build.VERSION.SDK_INT >= 16)
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= 19)
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        decor.setSystemUiVisibility(flags);

        ActionBar ab = getActionBar();

        if (ab != null)
            ab.hide();

        m_text = findViewById(R.id.obb_output);
        m_button = findViewById(R.id.obb_button);
        // Nothing else is checked until the license callback allows it.
        doCheckLicense();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Runs the full check again whether or not permission was granted, so a denial just brings
        // the same prompt back.
        if (requestCode == RC_REQUEST_READ || requestCode == RC_REQUEST_WRITE)
            doCheck();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Pairs with the disconnect in onStop so the stub only receives service messages while the
        // activity is shown.
        if (m_downloaderStub != null)
            m_downloaderStub.connect(this);
    }

    @Override
    protected void onStop()
    {
        if (m_downloaderStub != null)
            m_downloaderStub.disconnect(this);
        super.onStop();
    }

    /**
     * Finds a class named after the package plus ".GooglePlayObbConfig" by reflection and copies
     * its public static fields into the statics. Each field is read separately, so a missing one
     * keeps its previous value (0 or null) without stopping the others.
     */
    public static void loadConfig(Context context)
    {
        if (s_configLoaded)
            return;

        try
        {
            s_obbVersion = context.getApplicationContext().getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0).versionCode;
        }
        catch (Exception ex)
        {
            s_obbVersion = 0;
        }

        String className = context.getApplicationContext().getPackageName() + ".GooglePlayObbConfig";
        Class<?> clazz = null;

        try
        {
            clazz = Class.forName(className);
        }
        catch (ClassNotFoundException e) {}

        if (clazz != null)
        {
            try
            {
                s_obbSize = clazz.getField("OBB_SIZE").getLong(null);
            }
            catch (NoSuchFieldException | IllegalAccessException e) {}

            try
            {
                s_obbHash = (String)clazz.getField("OBB_HASH").get(null);
            }
            catch (NoSuchFieldException | IllegalAccessException e) {}

            try
            {
                s_googlePublicKey = (String)clazz.getField("BASE64_PUBLIC_KEY").get(null);
            }
            catch (NoSuchFieldException | IllegalAccessException e) {}

            try
            {
                s_googleSalt = (byte[])clazz.getField("SALT").get(null);
            }
            catch (NoSuchFieldException | IllegalAccessException e) {}
        }
     }

    private void doCheckLicense()
    {
        // Clears the view first because the callbacks below replace it.
        clear();
        loadConfig(this);

        if (m_licensingHelper == null)
            m_licensingHelper = new LicensingServiceHelper(this, s_googlePublicKey);

        // Every callback posts its work with runOnUiThread because each one touches views or the
        // activity.
        m_licensingHelper.checkLicense(new LicensingServiceCallback()
        {
            @Override
            public void allow(String message)
            {
                runOnUiThread(() -> doCheck());
            }

            @Override
            public void dontAllow(PendingIntent intent)
            {
                runOnUiThread(() ->
                {
                    try
                    {
                        m_licensingHelper.showPaywall(intent);
                    }
                    catch (IntentSender.SendIntentException ignored) {}
                    finally
                    {
                        // In finally, so the activity closes even when the paywall intent cannot
                        // be sent.
                        finish();
                    }
                });
            }

            @Override
            public void applicationError(String message)
            {
                runOnUiThread(() ->
                {
                    // Retry runs the whole license check again, not just the file check.
                    button(message, "Retry", (view) -> doCheckLicense());
                });
            }
        });
    }

    private void clear()
    {
        m_text.setText("");
        m_button.setOnClickListener(null);
        m_button.setVisibility(View.GONE);
    }

    private void button(String text, String buttonText, View.OnClickListener ev)
    {
        m_text.setText(text);
        m_button.setText(buttonText);
        m_button.setOnClickListener(ev);
        m_button.setVisibility(View.VISIBLE);
    }

    private boolean launchGame()
    {
        try
        {
            // The game activity is looked up by name at runtime; finish removes this screen so
            // Back does not return to it.
            Intent act = new Intent(this, Class.forName(getApplicationContext().getPackageName() + ".UnityPlayerActivity"));
            startActivity(act);
            finish();
        }
        catch (Exception ex)
        {
            // On failure the view is reset and false returned, leaving only the message on screen.
            clear();
            m_text.setText("Unable to launch game");
            return false;
        }

        return true;
    }

    private void doCheck()
    {
        clear();

        // check also runs loadConfig, so doCheck can be called without a prior license pass.
        int result = check(this);

        if (result == CHECK_OK)
        {
            launchGame();
        }
        else if (result == CHECK_READ_PERMISSION)
        {
            // Below API 23 there is no runtime permission to request, so only the message is
            // shown.
            if (Build.VERSION.SDK_INT < 23)
                m_text.setText("Unable to read expansion data file.");
            else
            {
                // If the permission is already granted the failure has another cause, so the
                // button retries launchGame instead of asking again.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                {
                    button
                        ("Unable to read expansion data file. Please try again.",
                        "Restart",
                        (view) -> launchGame());
                }
                else
                {
                    button
                        ("The game requires your permission \nto read its resources\nlocated in your device storage.",
                        "Continue",
                        (view) -> requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, RC_REQUEST_READ));
                }
            }
        }
        else if (result == CHECK_WRITE_PERMISSION)
        {
            if (Build.VERSION.SDK_INT < 23)
                m_text.setText("Unable to read expansion data file.");
            else
            {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                {
                    button
                        ("Unable to write expansion data file. Please try again.",
                        "Restart",
                        (view) -> launchGame());
                }
                else
                button
                        ("The game requires your permission\nto download and write its resources\n"+
                         "to your device storage.",
                        "Continue",
                        (view) -> requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, RC_REQUEST_WRITE));
            }
        }
        else
        {
            if (result == CHECK_BROKEN)
            {
                // The button deletes the saved expansion file and sends a media scan broadcast for
                // that path, then runs doCheck again. The scan is only sent when delete returns
                // true.
                button
                    ("Game resources are corrupted. Redownload is required.",
                    "Download",
                    (view) ->
                    {
                        String expFilePath = Helpers.getExpansionAPKFileName(this, true, s_obbVersion);
                        File f = new File(Helpers.generateSaveFileName(this, expFilePath));

                        if (f.delete() == true)
                        {
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent.setData(Uri.fromFile(f));
                            sendBroadcast(intent);
                        }

                        doCheck();
                    });
            }

            if (result == CHECK_DOWNLOAD)
            {
                try
                {
                    // The pending intent reopens this activity from the download notification;
                    // CLEAR_TOP reuses an existing instance instead of stacking a new one.
                    Intent intent = new Intent(this, ObbActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent pending = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    int downloadRequest = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pending, ObbDownloaderService.class);

                    // The downloader decided the file is already in place, so the game starts
                    // without a download.
                    if (downloadRequest == DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED)
                    {
                        launchGame();
                        return;
                    }
                }
                catch (Exception ex)
                {
                    clear();
                    m_text.setText("Unable download expansion data");
                    return;
                }

                // Any earlier stub is disconnected first so only one client stays connected when
                // doCheck runs again.
                if (m_downloaderStub != null)
                    m_downloaderStub.disconnect(this);

                m_downloaderStub = DownloaderClientMarshaller.CreateStub(ObbActivity.this, ObbDownloaderService.class);
                m_downloaderStub.connect(this);
            }
        }
    }

    @Override
    public void onServiceConnected(Messenger m)
    {
        // Sends the stub's messenger to the service so that progress and state changes come back
        // to this activity's callbacks. m_downloaderStub is always set before connect, so it is
        // non-null here.
        m_downloaderService = DownloaderServiceMarshaller.CreateProxy(m);
        m_downloaderService.onClientUpdated(m_downloaderStub.getMessenger());
    }

    @Override
    public void onDownloadStateChanged(int newState)
    {
        if (newState == IDownloaderClient.STATE_COMPLETED)
        {
            // Continue runs doCheck, which verifies the new file before launching.
            button
                (getString(Helpers.getDownloaderStringResourceIDFromState(newState)),
                "Continue",
                (view) -> doCheck());
        }
        else
        {
            // The int overload of setText resolves the string resource for the state.
            m_text.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
        }
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress)
    {
        // Example: progress 5 of 10 MB is formatted by Helpers and inserted with the time left and
        // speed as three lines under the heading.
        m_text.setText(String.format
        ("Downloading game resources...\n%s\nTime remaining: %s\nSpeed: %s KiB/s",
            Helpers.getDownloadProgressStringNotification(progress.mOverallProgress, progress.mOverallTotal),
            Helpers.getTimeRemaining(progress.mTimeRemaining),
            Helpers.getSpeedString(progress.mCurrentSpeed)));
    }

    /**
     * Maps the expansion file state to a CHECK_ code. getFileStatus 2 gives CHECK_READ_PERMISSION.
     * Status 1 gives CHECK_WRITE_PERMISSION if the OBB location is not writable, else
     * CHECK_DOWNLOAD. Any other status verifies the file: FileNotFoundException means
     * CHECK_DOWNLOAD, and SecurityException falls through to CHECK_READ_PERMISSION at the end.
     */
    public static int check(Context context)
    {
        loadConfig(context);

        String expFilePath = Helpers.getExpansionAPKFileName(context, true, s_obbVersion);
        int status = Helpers.getFileStatus(context, expFilePath);

        if (status == 2)
        {
            return CHECK_READ_PERMISSION;
        }
        else if (status == 1)
        {
            if (!Helpers.canWriteOBBFile(context))
            {
                return CHECK_WRITE_PERMISSION;
            }
            else
            {
                return CHECK_DOWNLOAD;
            }
        }
        else
        {
            try
            {
                File f = new File(Helpers.generateSaveFileName(context, expFilePath));

                if (verifyObb(f) == false)
                    return CHECK_BROKEN;

                return CHECK_OK;
            }
            catch (FileNotFoundException ex)
            {
                return CHECK_DOWNLOAD;
            }
            catch (SecurityException ex)
            {
                // No permission, exit through
            }
        }

        return CHECK_READ_PERMISSION;
    }

    /**
     * Returns false only on a size mismatch or a hash mismatch. Missing settings, an unavailable
     * MD5 or a read error all count as valid, while FileNotFoundException goes to the caller.
     */
    private static boolean verifyObb(File f) throws FileNotFoundException
    {
        if (s_obbSize > 0)
        {
            long len = f.length();
            if (len != s_obbSize)
                return false;
        }

        if (TextUtils.isEmpty(s_obbHash))
            return true;
        else
        {
            byte[] md5Bytes = null;
            FileInputStream fis = null;

            try
            {
                MessageDigest md5Digest = MessageDigest.getInstance("MD5");
                fis = new FileInputStream(f);
                long length = f.length();
                // Hash only the tail of the file
                fis.skip(length - Math.min(length, 65536 + 22));
                byte[] buff = new byte[1024];

                int size = 0;
                // size starts at 0, so the first update adds nothing; the loop ends when read
                // returns -1.
                while (size != -1)
                {
                    md5Digest.update(buff, 0, size);
                    size = fis.read(buff);
                }
                md5Bytes = md5Digest.digest();
            }
            catch (NoSuchAlgorithmException ex)
            {
            }
            catch (FileNotFoundException ex)
            {
                // Rethrown so check can answer CHECK_DOWNLOAD for a missing file.
                throw ex;
            }
            catch (IOException ex)
            {
                // Treat as valid
            }
            finally
            {
                if (fis != null)
                {
                    try
                    {
                        fis.close();
                    }
                    catch (IOException ex)
                    {
                    }
                }
            }

            // md5Bytes stays null when MD5 is unavailable or reading failed, and that path returns
            // true.
            if (md5Bytes != null)
            {
                StringBuilder sb = new StringBuilder(32);

                for (int i = 0; i < md5Bytes.length; i++)
                    sb.append(Integer.toString((md5Bytes[i] & 0xFF) + 0x100, 16).substring(1));

                String md5String = sb.toString();
                return s_obbHash.equals(md5String);
            }
            else
                return true;
        }
    }
}
