/*
 * Exercises the menu's lock-screen wallpaper entry against the Backend test server. The helpers
 * open the menu dialog from MainActivity, tap the lock entry and wait for a given toast, and
 * report which drawable the lock flag icon was created from. The main test taps three times.
 * Before a download the tap only toasts. After the download button stores a wallpaper path, the
 * tap sets a screen-sized system wallpaper and saves the earlier one as cachewall.png. The third
 * tap restores it. The second test uses a home screen whose gallery request gets no answer.
 */
package com.dorvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.graphics.Bitmap;

import com.dorvira.activity.MainActivity;
import com.dorvira.utils.RunTime;
import com.dorvira.utils.SharedPreferencesUtils;
import com.melnelix.gklz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;

/** Job 9: the menu's lock-screen wallpaper entry sets the downloaded gallery, then restores. */
@RunWith(RobolectricTestRunner.class)
public class LockWallpaperTest {

    /**
     * ShadowDialog.getLatestDialog returns the dialog shown last, so this relies on the menu
     * button showing its dialog during performClick.
     */
    static Dialog openMenu(MainActivity main) {
        main.findViewById(R.id.btnMainMenu).performClick();
        return ShadowDialog.getLatestDialog();
    }

    static void tapLock(Dialog menu, String toast) throws InterruptedException {
        menu.findViewById(R.id.layMenuSetLock).performClick();
        // The toast may be posted from background work, so it is polled for. Its exact text
        // identifies which branch of the lock entry ran.
        Backend.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    static int lockIcon(Dialog menu) {
        // getCreatedFromResId gives the resource id the background drawable was loaded from, which
        // tells the two icon states apart without comparing pixels.
        return shadowOf(menu.findViewById(R.id.btnMenuSetLockFlag).getBackground()).getCreatedFromResId();
    }

    @Test
    public void setsTheDownloadedGalleryThenRestoresTheBackup() throws Exception {
        MainActivity main = Backend.home();
        // The lock entry works on the current gallery, so the test waits until the home page has
        // loaded one.
        Backend.await(() -> main.getGallery() != null);
        Dialog menu = openMenu(main);
        assertEquals(R.drawable.setting_nolock, lockIcon(menu));
        tapLock(menu, "壁纸未下载到手机，请先到主页下载");

        main.findViewById(R.id.btnMainDownload).performClick();
        // The download counts as finished once a non-empty path is stored for the gallery's full
        // URL.
        Backend.await(() -> !SharedPreferencesUtils.GetWallpaperPath(main, main.getGallery().getFullUrl()).isEmpty());
        ShadowWallpaperManager wallpapers = Shadow.extract(WallpaperManager.getInstance(main));
        // The bitmap taken here may be null if no system wallpaper has been set in this
        // Robolectric environment.
        Bitmap before = wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM);

        tapLock(menu, "壁纸设置成功");
        assertTrue(SharedPreferencesUtils.GetIsSetWallpaper(main));
        assertEquals(R.drawable.setting_uselock, lockIcon(menu));
        Bitmap set = wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(main.getResources().getDisplayMetrics().widthPixels, set.getWidth());
        assertEquals(main.getResources().getDisplayMetrics().heightPixels, set.getHeight());
        // The earlier wallpaper is written to cachewall.png under the runtime cache path, and the
        // restore tap reads it from there.
        assertTrue(new File(RunTime.Get("gPathCache"), "cachewall.png").isFile());

        tapLock(menu, "壁纸恢复成功");
        assertFalse(SharedPreferencesUtils.GetIsSetWallpaper(main));
        assertEquals(R.drawable.setting_nolock, lockIcon(menu));
        Bitmap restored = wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertNotNull(restored);
        assertEquals(before == null ? 8 : before.getWidth(), restored.getWidth());
    }

    @Test
    public void withoutAGalleryItAsksToCheckTheNetwork() throws Exception {
        // With no gallery loaded, the lock tap takes the branch that asks the user to check the
        // network.
        MainActivity main = Backend.homeWithoutAnswer();
        tapLock(openMenu(main), "请检查网络连接");
    }
}
