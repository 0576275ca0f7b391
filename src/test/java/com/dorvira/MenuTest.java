/*
 * Covers the side menu, which is opened through LockWallpaperTest.openMenu: the ad slot 2 image,
 * the history entry and the update check. The update check is an asynchronous request, so the
 * tests wait until the latest dialog contains txtUpdateDesc. The server's version_code, 2 by
 * default, decides the dialog's content. A newer version shows the change log with OK and cancel,
 * and a version that is not newer shows a single message. The install test follows download
 * notification 12012 until the package installer intent appears.
 */
package com.dorvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorvira.activity.HistoryActivity;
import com.dorvira.activity.MainActivity;
import com.dorvira.utils.RunTime;
import com.google.gson.JsonObject;
import com.melnelix.gklz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 8 and 10: the side menu's ad and history entry, and the update check. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void menuShowsAd2AndOpensTheHistory() throws Exception {
        MainActivity main = Backend.home();
        Dialog menu = LockWallpaperTest.openMenu(main);
        // The ad image loads asynchronously from the imgbase URL, so HomeTest.shows is polled
        // rather than asserted once.
        Backend.await(() -> HomeTest.shows(menu.findViewById(R.id.imgMenuAd2), RunTime.Get("imgbase") + "ad2.png"));
        menu.findViewById(R.id.layMenuHistoryList).performClick();
        assertEquals(HistoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateShowsTheChangeLogThenDownloadsAndInstalls() throws Exception {
        MainActivity main = Backend.home();
        Application app = RuntimeEnvironment.getApplication();
        LockWallpaperTest.openMenu(main).findViewById(R.id.layMenuCheckUpdate).performClick();
        // Until the version reply arrives, the latest dialog is still the menu, which has no
        // txtUpdateDesc, so this poll waits for the update dialog.
        Backend.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txtUpdateDesc) != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("1. 新增往期回顾\n2. 修复已知问题", ((TextView) update.findViewById(R.id.txtUpdateDesc)).getText().toString());
        assertEquals(View.VISIBLE, update.findViewById(R.id.txtUpdateCancel).getVisibility());

        update.findViewById(R.id.txtUpdateOK).performClick();
        // Straight after OK, notification 12012 already exists with the download layout, before
        // the download completes.
        assertEquals(R.layout.notification_downloadapp, DownloadTest.notifications().getNotification(12012).contentView.getLayoutId());
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below can
        // still take it.
        Backend.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue(installer.getData().getPath().endsWith("/app.apk"));
        // By the time the installer has been started, the download notification has been
        // cancelled.
        assertEquals(null, DownloadTest.notifications().getNotification(12012));
    }

    @Test
    public void withoutANewerVersionItSaysSo() throws Exception {
        MainActivity main = Backend.home();
        JsonObject version = Backend.server().data.getAsJsonObject("version");
        // Lowering version_code to 1 makes the server's version no newer than the app's. The
        // finally block puts 2 back, because the server data is shared with the other tests.
        version.addProperty("version_code", 1);
        try {
            LockWallpaperTest.openMenu(main).findViewById(R.id.layMenuCheckUpdate).performClick();
            Backend.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txtUpdateDesc) != null);
        } finally {
            version.addProperty("version_code", 2);
        }
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("当前版本是最新版本，无需更新", ((TextView) update.findViewById(R.id.txtUpdateDesc)).getText().toString());
        update.findViewById(R.id.txtUpdateOK).performClick();
        // On the no-update dialog, OK only dismisses the dialog.
        assertTrue(!update.isShowing());
    }
}
