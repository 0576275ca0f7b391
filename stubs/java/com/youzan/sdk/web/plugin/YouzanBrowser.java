// Stand-in for the shop browser SDK's browser (outside code no registry serves): a plain WebView
// that raises the SDK's listeners, hands picked files to the page and applies the synced token as
// a cookie.
package com.youzan.sdk.web.plugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.youzan.sdk.a.a_2;
import com.youzan.sdk.a.b_2;
import com.youzan.sdk.d;

public class YouzanBrowser extends WebView {
    public static final int REQUEST_FILE = 0x1001;

    private b_2 fileChooser;
    private ValueCallback<Uri[]> fileCallback;

    public YouzanBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                if (fileChooser == null) {
                    return false;
                }
                fileCallback = callback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                fileChooser.a(view, intent, REQUEST_FILE);
                return true;
            }
        });
    }

    public void a(final a_2 listener) {
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                listener.a(v, hasFocus);
            }
        });
    }

    public void a(b_2 listener) {
        fileChooser = listener;
    }

    public void sync(d params) {
        String url = getUrl();
        if (url == null) {
            return;
        }
        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie(url, params.data.optString("cookie_key") + "=" + params.data.optString("cookie_value"));
        cookies.setCookie(url, "access_token=" + params.data.optString("access_token"));
    }

    public void receiveFile(int requestCode, Intent data) {
        if (requestCode != REQUEST_FILE || fileCallback == null) {
            return;
        }
        Uri uri = data == null ? null : data.getData();
        fileCallback.onReceiveValue(uri == null ? null : new Uri[] {uri});
        fileCallback = null;
    }

    public boolean pageGoBack() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }
}
