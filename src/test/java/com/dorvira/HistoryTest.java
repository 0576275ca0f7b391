/*
 * Robolectric tests for the history screen and the review screen. openHistory starts the app
 * through Backend, taps the history entry in the menu, and builds HistoryActivity from the intent
 * that was captured. scrollToBottom drives the list's own scroll listener to load further pages.
 * The review test then follows a past gallery through sharing, returning to the running home
 * screen, and downloading from both screens.
 */
package com.dorvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvira.activity.HistoryActivity;
import com.dorvira.activity.MainActivity;
import com.dorvira.activity.ReviewActivity;
import com.dorvira.model.Gallery;
import com.dorvira.utils.RunTime;
import com.dorvira.utils.SharedPreferencesUtils;
import com.melnelix.gklz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Jobs 11 and 12: the history list's pages, and a past gallery's review screen and back to home. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Starts from a fresh home screen that has no step before home.
     */
    static HistoryActivity openHistory(Runnable beforeHistory) throws Exception {
        return openHistory(Backend.homeScreen(() -> { }).get(), beforeHistory);
    }

    static HistoryActivity openHistory(MainActivity main, Runnable beforeHistory) throws Exception {
        LockWallpaperTest.openMenu(main).findViewById(R.id.layMenuHistoryList).performClick();
        Intent history = shadowOf(main).getNextStartedActivity();
        // Runs after home is set up and before HistoryActivity is created, so RunTime changes made
        // here reach the screen's first list request.
        beforeHistory.run();
        return Robolectric.buildActivity(HistoryActivity.class, history).setup().get();
    }

    /** Scrolls the list to its bottom and lets it stop there. */
    static void scrollToBottom(ListView list) throws Exception {
        // ListView has no public getter for its scroll listener, so reflection reads AbsListView's
        // private field, and the test calls the listener as a real scroll would.
        Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
        field.setAccessible(true);
        AbsListView.OnScrollListener listener = (AbsListView.OnScrollListener) field.get(list);
        int count = list.getAdapter().getCount();
        // With the first visible item 0 and the visible count equal to the total, the last row
        // counts as on screen.
        listener.onScroll(list, 0, count, count);
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    static String toastText() {
        // The app's toasts use their own layout, so the text is read from txtToastNotice rather
        // than from getTextOfLatestToast.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txtToastNotice)).getText().toString();
    }

    /**
     * The stub returns pages of 3, 3 and 2 items. The short third page ends the list, so the
     * loading row becomes visible and shows the end text.
     */
    @Test
    public void historyPagesThreeAtATimeToTheEndMarker() throws Exception {
        HistoryActivity history = openHistory(() -> { });
        ListView list = history.findViewById(R.id.lvHistoryGalleryList);
        Backend.await(() -> list.getAdapter().getCount() == 3);
        // The loading row stays invisible while further pages may still come.
        assertEquals(View.INVISIBLE, history.findViewById(R.id.layHistoryLoading).getVisibility());
        scrollToBottom(list);
        Backend.await(() -> list.getAdapter().getCount() == 6);
        assertEquals(View.INVISIBLE, history.findViewById(R.id.layHistoryLoading).getVisibility());
        scrollToBottom(list);
        Backend.await(() -> list.getAdapter().getCount() == 8);
        assertEquals(View.VISIBLE, history.findViewById(R.id.layHistoryLoading).getVisibility());
        assertEquals("已经到底啦~", ((TextView) history.findViewById(R.id.txtHistoryLoading)).getText().toString());
        // Index 7 is the last of the 8 items, the only item on page three.
        assertEquals("少年易老学难成", ((Gallery) list.getAdapter().getItem(7)).getSlogan());
    }

    @Test
    public void aRefusedListShowsTheServersMessage() throws Exception {
        // Points the list at an address built from gallery_index plus "_none", and expects the
        // toast to show the reply's message.
        openHistory(() -> RunTime.Set("gallery_list", RunTime.Get("gallery_index") + "_none"));
        Backend.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("未知请求", toastText());
    }

    @Test
    public void noAnswerShowsNetworkError() throws Exception {
        // Nothing listens on port 1 of the local host, so the request fails at connect time and
        // the network-error toast appears.
        openHistory(() -> RunTime.Set("gallery_list", "http://127.0.0.1:1/gallery/list"));
        Backend.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("网络异常", toastText());
    }

    @Test
    public void aNextPageThatFailsIsAskedForAgain() throws Exception {
        HistoryActivity history = openHistory(() -> { });
        ListView list = history.findViewById(R.id.lvHistoryGalleryList);
        Backend.await(() -> list.getAdapter().getCount() == 3);
        // The address is saved and restored so that the retry reaches the stub server again.
        String address = RunTime.Get("gallery_list");
        RunTime.Set("gallery_list", "http://127.0.0.1:1/gallery/list");
        // Clears earlier toasts so that the await below waits for the toast from this failure.
        ShadowToast.reset();
        scrollToBottom(list);
        Backend.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("网络异常", toastText());
        RunTime.Set("gallery_list", address);
        scrollToBottom(list);
        // Reaching 6 items after the retry shows the failed page was requested again rather than
        // skipped.
        Backend.await(() -> list.getAdapter().getCount() == 6);
        // Index 3 is the first item of page two, which proves the retried page is the second one.
        assertEquals("书山有路勤为径", ((Gallery) list.getAdapter().getItem(3)).getSlogan());
    }

    @Test
    public void reviewShowsAPastGalleryWithItsActionsAndBackToHomeShowsIt() throws Exception {
        // The controller is kept so that Android's later new-intent call can be delivered to this
        // same home screen.
        ActivityController<MainActivity> homeScreen = Backend.homeScreen(() -> { });
        MainActivity main = homeScreen.get();
        Backend.await(() -> main.getGallery() != null);
        HistoryActivity history = openHistory(main, () -> { });
        // The menu dialog opened from home; it must be dismissed once the back-to-home intent
        // arrives.
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView list = history.findViewById(R.id.lvHistoryGalleryList);
        Backend.await(() -> list.getAdapter().getCount() == 3);
        Gallery second = (Gallery) list.getAdapter().getItem(1);
        // Builds row 1 through the adapter and clicks its item layout to open the review screen.
        list.getAdapter().getView(1, null, list).findViewById(R.id.layGalleryItem).performClick();
        Intent intent = shadowOf(history).getNextStartedActivity();
        ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class, intent).setup().get();

        assertEquals("宝剑锋从磨砺出，梅花香自苦寒来", ((TextView) review.findViewById(R.id.txtReviewSlogan)).getText().toString());
        Backend.await(() -> HomeTest.shows(review.findViewById(R.id.imgReviewWallpaper), second.getFullUrl()));

        review.findViewById(R.id.btnReviewShare).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layShareWechat).performClick();
        // Sharing to WeChat starts an activity whose EXTRA_TEXT carries the slogan of the gallery
        // under review.
        assertEquals(second.getSlogan(), shadowOf(review).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        // MainActivity is singleTask: the running home screen gets the back-to-home intent.
        review.findViewById(R.id.imgReviewBackMain).performClick();
        Intent home = shadowOf(review).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Delivers the intent to the existing home screen, which must switch to the gallery under
        // review.
        homeScreen.newIntent(home);
        assertEquals(second.getSlogan(), ((TextView) main.findViewById(R.id.txtMainSlogan)).getText().toString());
        Backend.await(() -> HomeTest.shows(main.findViewById(R.id.imgMainWallpaper), second.getFullUrl()));
        assertFalse(menu.isShowing());
        // A plain intent without a gallery must leave the shown gallery unchanged.
        homeScreen.newIntent(new Intent(main, MainActivity.class));
        assertEquals(second.getSlogan(), ((TextView) main.findViewById(R.id.txtMainSlogan)).getText().toString());
        main.findViewById(R.id.btnMainShare).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layShareWechat).performClick();
        assertEquals(second.getSlogan(), shadowOf(main).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        main.findViewById(R.id.btnMainDownload).performClick();
        // After download from home, the stored path for the second gallery's address becomes
        // non-empty.
        Backend.await(() -> !SharedPreferencesUtils.GetWallpaperPath(main, second.getFullUrl()).isEmpty());

        // Reset so that the await sees the review screen's own save toast, not an earlier one.
        ShadowToast.reset();
        review.findViewById(R.id.btnReviewDownload).performClick();
        Backend.await(() -> "已经保存到手机图库".equals(ShadowToast.getTextOfLatestToast()));

        review.findViewById(R.id.btnReviewBack).performClick();
        assertTrue(review.isFinishing());
    }

    @Test
    public void reviewWithoutAGalleryCannotDownloadOrShare() throws Exception {
        // Starts the app as usual first, so that it is set up before ReviewActivity is built on
        // its own.
        Backend.home();
        // The intent carries only an unrelated extra, so the review screen has no gallery.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ReviewActivity.class).putExtra("other", 1);
        ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class, intent).setup().get();
        review.findViewById(R.id.btnReviewDownload).performClick();
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        review.findViewById(R.id.btnReviewShare).performClick();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        review.findViewById(R.id.layReviewBack).performClick();
        assertTrue(review.isFinishing());
    }
}
