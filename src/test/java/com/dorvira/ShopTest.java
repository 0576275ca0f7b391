/*
 * Tests the shop web page in YouzanActivity against the Backend server. open() makes sure the
 * server is running and then builds the activity, with an optional url extra. Without that extra
 * the page loads a default address. The tests cover four cases. Focus and blur on the WebView
 * write a user cookie and then a guest cookie for SHOP. A refused token, when shop_open is false,
 * shows the server's message as a toast. The file chooser hands the picked Uri back to the page's
 * callback. The back key steps through the page history before it finishes the activity.
 */
package com.dorvira;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorvira.activity.YouzanActivity;
import com.dorvira.utils.RunTime;
import com.google.gson.JsonObject;
import com.melnelix.gklz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Job 14: the shop page, its tokens, file picking and back navigation. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    /**
     * Points at the local test server, and the cookies the page sets are read back for this
     * address through CookieManager.
     */
    static final String SHOP = "http://127.0.0.1:18080/shop";

    static YouzanActivity open(String url) throws Exception {
        // Called only for its side effect, which is that the test server is running before the
        // activity sends its requests.
        Backend.server();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YouzanActivity.class);
        if (url != null) {
            intent.putExtra("url", url);
        }
        return Robolectric.buildActivity(YouzanActivity.class, intent).setup().get();
    }

    static String cookie() {
        // getCookie gives null while no cookie is stored, so the empty-string fallback lets the
        // polled contains checks run before the first cookie arrives.
        String cookie = CookieManager.getInstance().getCookie(SHOP);
        return cookie == null ? "" : cookie;
    }

    @Test
    public void focusSyncsTheUserTokenAndBlurTheDefaultOne() throws Exception {
        YouzanActivity shop = open(SHOP);
        WebView browser = shop.findViewById(R.id.webview);
        assertEquals(SHOP, shadowOf(browser).getLastLoadedUrl());
        assertEquals("小卖部", ((TextView) shop.findViewById(R.id.txtWebTitle)).getText().toString());

        // Robolectric does not move focus by itself, so the listener is called directly. Gaining
        // focus starts the user-token sync.
        browser.getOnFocusChangeListener().onFocusChange(browser, true);
        // The user cookie has to carry the clientid held in RunTime.
        Backend.await(() -> cookie().contains("yz_user=" + RunTime.Get("clientid")));
        browser.getOnFocusChangeListener().onFocusChange(browser, false);
        Backend.await(() -> cookie().contains("yz_guest=guest"));
    }

    @Test
    public void aRefusedTokenShowsTheServersMessage() throws Exception {
        YouzanActivity shop = open(SHOP);
        WebView browser = shop.findViewById(R.id.webview);
        JsonObject data = Backend.server().data;
        // With shop_open set to false the server refuses the token. The finally block restores it
        // because Backend.server() data is shared between tests.
        data.addProperty("shop_open", false);
        try {
            browser.getOnFocusChangeListener().onFocusChange(browser, true);
            Backend.await(() -> ShadowToast.getLatestToast() != null);
        } finally {
            data.addProperty("shop_open", true);
        }
        assertEquals("小卖部暂未开放", HistoryTest.toastText());
    }

    @Test
    public void aPickedFileGoesBackToThePage() throws Exception {
        YouzanActivity shop = open(null);
        WebView browser = shop.findViewById(R.id.webview);
        assertEquals("https://h5.youzan.com/v2/feature/example", shadowOf(browser).getLastLoadedUrl());
        // A one-element array lets the lambda store the result, since a local variable captured by
        // a lambda must be effectively final.
        Uri[][] picked = {null};
        ValueCallback<Uri[]> page = value -> picked[0] = value;
        // Returning true from onShowFileChooser means the client keeps the callback and will call
        // it later with the chosen files.
        assertTrue(shadowOf(browser).getWebChromeClient().onShowFileChooser(browser, page, null));

        ShadowActivity.IntentForResult chooser = shadowOf(shop).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        Uri file = Uri.parse("content://files/1");
        // receiveResult delivers the result to the activity as if the chooser had returned
        // RESULT_OK with this file.
        shadowOf(shop).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[] {file}, picked[0]);
    }

    @Test
    public void backWalksThePageHistoryThenCloses() throws Exception {
        YouzanActivity shop = open(SHOP);
        WebView browser = shop.findViewById(R.id.webview);
        // Two history entries make the first back press a page step rather than an exit.
        shadowOf(browser).pushEntryToHistory(SHOP);
        shadowOf(browser).pushEntryToHistory(SHOP + "/goods");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed and calls goBack once, and the activity keeps running.
        assertTrue(shop.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(browser).getGoBackInvocations());
        assertFalse(shop.isFinishing());
        // The second press must finish the activity.
        shop.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(shop.isFinishing());
    }
}
