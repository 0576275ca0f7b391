/*
 * Robolectric tests that start the app through Backend and check three downloads: the home
 * wallpaper, an ad's package after the confirm dialog, and a failing menu download. Each tap is
 * followed by a check of the progress notification. Backend.await then pumps the main looper until
 * the background work reports back. The tests then check the toast, the saved file, the media scan
 * or the installer intent, and that the notification is gone.
 */
package com.dorvira;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import com.dorvira.activity.MainActivity;
import com.dorvira.utils.RunTime;
import com.dorvira.utils.SharedPreferencesUtils;
import com.melnelix.gklz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Jobs 5 and 7: downloading the wallpaper, and an ad's app after the confirm dialog. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Shadow of the test application's notification manager, used to look up posted notifications
     * by id.
     */
    static ShadowNotificationManager notifications() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class));
    }

    @Test
    public void downloadSavesTheWallpaperAndScansIt() throws Exception {
        MainActivity main = Backend.home();
        Backend.await(() -> main.getGallery() != null);
        String url = main.getGallery().getFullUrl();
        main.findViewById(R.id.btnMainDownload).performClick();
        // The notification must exist right after the click, before the download finishes, and it
        // must use the download layout.
        assertEquals(R.layout.notification_downloadapp, notifications().getNotification(12011).contentView.getLayoutId());

        Backend.await(() -> "已经保存到手机图库".equals(ShadowToast.getTextOfLatestToast()));
        // The saved file is named after the last part of the address, gallery1.png, inside the
        // gPathCache directory.
        File saved = new File(RunTime.Get("gPathCache"), "gallery1.png");
        assertEquals(saved.getAbsolutePath(), SharedPreferencesUtils.GetWallpaperPath(main, url));
        // A byte-for-byte match with the stub server's file shows the whole body was written
        // unchanged.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/gallery1.png").toPath()), Files.readAllBytes(saved.toPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
        // Null after completion shows the progress notification was cancelled.
        assertEquals(null, notifications().getNotification(12011));
    }

    @Test
    public void withNothingToDownloadTheHomeScreenAsksForTheNetwork() throws Exception {
        // Without an answer the home screen has no gallery, so the download tap can only ask for
        // the network.
        MainActivity main = Backend.homeWithoutAnswer();
        main.findViewById(R.id.btnMainDownload).performClick();
        assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void confirmedAdDownloadsThePackageAndOpensTheInstaller() throws Exception {
        MainActivity main = Backend.home();
        Application app = RuntimeEnvironment.getApplication();
        // Waits until ad 1 shows the bitmap loaded from the stub server before tapping it.
        Backend.await(() -> HomeTest.shows(main.findViewById(R.id.imgMainAd1), RunTime.Get("imgbase") + "ad1.png"));
        main.findViewById(R.id.imgMainAd1).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.txtConfirmOK).performClick();
        // Like the wallpaper download, this notification is checked right after confirming, while
        // the download is still running.
        assertEquals(R.layout.notification_downloadapp, notifications().getNotification(0x2EEB).contentView.getLayoutId());

        Backend.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The installer intent points at app.apk in the cache directory, with the package-archive
        // MIME type.
        assertEquals(Uri.fromFile(new File(RunTime.Get("gPathCache"), "app.apk")), installer.getData());
        assertEquals(null, notifications().getNotification(0x2EEB));
    }

    @Test
    public void aFailedAppDownloadToasts() throws Exception {
        MainActivity main = Backend.home();
        // Opens the menu and confirms its download entry; this test checks only that the failure
        // toast appears.
        main.findViewById(R.id.btnMainMenu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layMenuDownBee).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtConfirmOK).performClick();
        Backend.await(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
