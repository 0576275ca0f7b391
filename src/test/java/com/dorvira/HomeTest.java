/*
 * Robolectric tests for the home screen started through Backend. They cover the countdown, date
 * and weekday texts, the gallery and ad images loaded from the stub server, the empty slogan when
 * there is no answer, the two-step first-boot overlay, and the double back press that exits. Image
 * checks compare the shown bitmap with the image loader's memory cache.
 */
package com.dorvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvira.activity.MainActivity;
import com.dorvira.utils.RunTime;
import com.melnelix.gklz.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.List;

/** Jobs 2, 3 and 4: the home screen's texts, gallery and ad 1, the first-boot overlay, the exit. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** Days from today to the exam date the home screen counts to. */
    static String daysToExam() {
        // Counts calendar days between local dates, so the result turns negative after the exam
        // date; the day after it gives -1.
        return String.valueOf(ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.of(2016, 6, 7)));
    }

    /** The view shows one of the bitmaps the image loader decoded from the address. */
    static boolean shows(ImageView view, String url) {
        // The memory cache may hold several bitmaps for one address, for example at different
        // sizes, so all of them are collected.
        List<Bitmap> cached = MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache());
        Drawable drawable = view.getDrawable();
        // A placeholder or any other non-bitmap drawable gives false, so Backend.await keeps
        // waiting through the loading image.
        return drawable instanceof BitmapDrawable && cached.contains(((BitmapDrawable) drawable).getBitmap());
    }

    @Test
    public void homeShowsCountdownAndTheGalleryForNow() throws Exception {
        MainActivity main = Backend.home();
        Date today = new Date();
        assertEquals(daysToExam(), ((TextView) main.findViewById(R.id.txtMainLeftDays)).getText().toString());
        // Both expected texts use the default locale, the same one the app formats with.
        assertEquals(new SimpleDateFormat("MM月dd日").format(today), ((TextView) main.findViewById(R.id.txtMainDate)).getText().toString());
        assertEquals(new SimpleDateFormat("E").format(today), ((TextView) main.findViewById(R.id.txtMainDay)).getText().toString());

        TextView slogan = main.findViewById(R.id.txtMainSlogan);
        Backend.await(() -> main.getGallery() != null);
        assertEquals("不忘初心，方得始终", slogan.getText().toString());
        String wallpaper = RunTime.Get("imgbase") + "gallery1.png";
        assertEquals(wallpaper, main.getGallery().getFullUrl());
        Backend.await(() -> shows(main.findViewById(R.id.imgMainWallpaper), wallpaper));
        Backend.await(() -> shows(main.findViewById(R.id.imgMainAd1), RunTime.Get("imgbase") + "ad1.png"));
    }

    @Test
    public void withoutAnAnswerTheHomeScreenAsksToCheckTheNetwork() throws Exception {
        MainActivity main = Backend.homeWithoutAnswer();
        // With no reply, the slogan is left empty.
        assertEquals("", ((TextView) main.findViewById(R.id.txtMainSlogan)).getText().toString());
    }

    @Test
    public void firstBootOverlayShowsTheSecondImageThenHides() throws Exception {
        MainActivity main = Backend.home();
        View mask = main.findViewById(R.id.layMainMask);
        View intro1 = main.findViewById(R.id.imgIntro1);
        View intro2 = main.findViewById(R.id.imgIntro2);
        // Each test starts with fresh preferences, so every launch is a first boot and the overlay
        // shows.
        assertEquals(View.VISIBLE, mask.getVisibility());
        assertEquals(View.VISIBLE, intro1.getVisibility());
        mask.performClick();
        assertEquals(View.GONE, intro1.getVisibility());
        assertEquals(View.VISIBLE, intro2.getVisibility());
        mask.performClick();
        assertEquals(View.GONE, mask.getVisibility());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        MainActivity main = Backend.home();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // Idling 2.1 seconds moves past the two-second window, so the next press counts as a first
        // press again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        ShadowToast.reset();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        SecurityManager before = System.getSecurityManager();
        // System.exit would end the test JVM, so this security manager turns it into an exception.
        // The empty checkPermission lets the test put the earlier manager back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("no exit");
        } catch (SecurityException exit) {
            // The app exits with status 0.
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // The activity is finishing, so finish ran before the exit call.
        assertTrue(main.isFinishing());
    }
}
