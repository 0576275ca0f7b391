/*
 * Shows a web page in a YouzanBrowser under the title "小卖部", loading the "url" intent extra or a
 * fixed default page. A listener registered on the browser fetches a token through TokenLoader:
 * requestToken when its boolean argument is true, requestDefaultToken otherwise. On result code
 * "0000" it packs the access token and cookie pair into JSON and passes it to browser.sync on the
 * main thread. Activities the browser asks to start report back through onActivityResult to
 * receiveFile. The back key steps back through page history before closing.
 */
package com.dorvira.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvira.network.RequestClientKV;
import com.dorvira.task.TokenLoader;
import com.dorvira.task.resp.YouzanTokenResponse;
import com.dorvira.utils.CrashManager;
import com.dorvira.view.NoticeToast;
import com.google.gson.Gson;
import com.youzan.sdk.a.a_2;
import com.youzan.sdk.a.b_2;
import com.youzan.sdk.d;
import com.youzan.sdk.web.plugin.YouzanBrowser;
import com.melnelix.gklz.R;

import org.json.JSONException;
import org.json.JSONObject;

public class YouzanActivity extends BaseActivity {
    /**
     * Filled by parseIntentUrl and loaded at the end of initView, so onCreate must keep that call
     * order.
     */
    private String url;

    private ImageButton closeButton;
    private TextView titleText;
    /**
     * Assigned in initView; the token callbacks, onActivityResult and onKeyDown all use it, so
     * they rely on onCreate having run.
     */
    private YouzanBrowser browser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_webview);

        parseIntentUrl();

        initView();
	}
	
	private void parseIntentUrl() {
		try {
			this.url = this.getIntent().getStringExtra("url");
			// A missing extra falls back to the built-in default page, so the browser always gets
			// a URL when getIntent succeeds.
			if (this.url == null) {
	        	this.url = "https://h5.youzan.com/v2/feature/example";
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    private void initView() {
        this.closeButton = (ImageButton) findViewById(R.id.btnWebClose);
        this.titleText = (TextView) findViewById(R.id.txtWebTitle);
        browser = (YouzanBrowser) findViewById(R.id.webview);

        titleText.setText("小卖部");

        // The close button finishes at once, unlike the back key, which first tries to go back in
        // page history.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Fixes WebView text zoom at 100 percent so the page ignores the system font-size setting.
        browser.getSettings().setTextZoom(100);

        browser.a(new a_2() {
            @Override
            public void a(View v, boolean hasFocus) {
                //获取token后同步到浏览器
                if (hasFocus) {
                    // The true and false branches differ only in the loader call (requestToken
                    // versus requestDefaultToken); any change to the parsing or sync code has to
                    // be made in both.
                    TokenLoader.requestToken(new RequestClientKV.RequestClientListener() {
                        @Override
                        public boolean onResult(String resultString) {
                            try
                            {
                                if (resultString != null) {
                                    // Malformed JSON makes Gson throw, which lands in the outer
                                    // catch and shows the "网络异常" toast.
                                    YouzanTokenResponse resultResponse = new Gson().fromJson(resultString, YouzanTokenResponse.class);
                                    if (resultResponse != null)
                                    {
                                        // "0000" is the only success code; if getResultCode
                                        // returns null, the NullPointerException also goes to the
                                        // outer catch.
                                        if (resultResponse.getResultCode().equals("0000")) {
                                            if (resultResponse != null) {
                                                JSONObject syncDataObject = new JSONObject();
                                                try {
                                                    // org.json drops a key whose value is null, so a
                                                    // missing token field leaves that key out instead of
                                                    // storing null; a null getResponse throws into the
                                                    // outer catch.
                                                    syncDataObject.put("access_token", resultResponse.getResponse().getAccessToken());
                                                    syncDataObject.put("cookie_key",   resultResponse.getResponse().getCookieKey());
                                                    syncDataObject.put("cookie_value", resultResponse.getResponse().getCookieValue());

                                                    final d params = new d(syncDataObject);
                                                    // Posting to the main looper runs browser.sync on
                                                    // the UI thread, whichever thread delivers onResult.
                                                    final Handler handler = new Handler(Looper.getMainLooper());
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            browser.sync(params);
                                                        }
                                                    });
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            // Still returns true when a JSONException skipped the
                                            // sync, since the result code was "0000".
                                            return true;
                                        }
                                        else {
                                            // Any non-"0000" code shows the server's own message
                                            // as a long toast and reports failure.
                                            new NoticeToast(resultResponse.getMsg(), Toast.LENGTH_LONG, YouzanActivity.this).show();
                                            return false;
                                        }
                                    }
                                }
                            }
                            catch (Exception error)
                            {
                                // Catches every exception from parsing and token access, shows a
                                // short network-error toast and hands the error to CrashManager.
                                new NoticeToast("网络异常", Toast.LENGTH_SHORT, YouzanActivity.this).show();
                                CrashManager.getInstance().handleException(error);
                            }

                            // Reached when resultString is null, Gson returns null, or an
                            // exception was caught.
                            return false;
                        }
                    });
                } else {
                    // Same handling as the true branch, but with the default token request.
                    TokenLoader.requestDefaultToken(new RequestClientKV.RequestClientListener() {
                        @Override
                        public boolean onResult(String resultString) {
                            try
                            {
                                if (resultString != null) {
                                    YouzanTokenResponse resultResponse = new Gson().fromJson(resultString, YouzanTokenResponse.class);
                                    if (resultResponse != null)
                                    {
                                        if (resultResponse.getResultCode().equals("0000")) {
                                            if (resultResponse != null) {
                                                JSONObject syncDataObject = new JSONObject();
                                                try {
                                                    syncDataObject.put("access_token", resultResponse.getResponse().getAccessToken());
                                                    syncDataObject.put("cookie_key",   resultResponse.getResponse().getCookieKey());
                                                    syncDataObject.put("cookie_value", resultResponse.getResponse().getCookieValue());

                                                    final d params = new d(syncDataObject);
                                                    final Handler handler = new Handler(Looper.getMainLooper());
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            browser.sync(params);
                                                        }
                                                    });
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            return true;
                                        }
                                        else {
                                            new NoticeToast(resultResponse.getMsg(), Toast.LENGTH_LONG, YouzanActivity.this).show();
                                            return false;
                                        }
                                    }
                                }
                            }
                            catch (Exception error)
                            {
                                new NoticeToast("网络异常", Toast.LENGTH_SHORT, YouzanActivity.this).show();
                                CrashManager.getInstance().handleException(error);
                            }

                            return false;
                        }
                    });
                }
            }
        });

        // Starts whatever intent the browser supplies, using the browser's own requestCode so
        // onActivityResult can route the result back.
        browser.a(new b_2() {
            @Override
            public void a(View v, Intent intent, int requestCode) {
                // The picked file comes back through onActivityResult under requestCode.
                YouzanActivity.this.startActivityForResult(intent, requestCode);
            }
        });



        // Loaded last, so both listeners are registered before the page starts.
        browser.loadUrl(url);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are forwarded; cancelled or failed results never reach
        // receiveFile.
        if (resultCode == RESULT_OK) {
            browser.receiveFile(requestCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            // When pageGoBack returns false the activity closes; in both cases returning true
            // consumes the back key.
            if (!browser.pageGoBack()) {
                finish();
            }

            return true;
        } else {
            // Every other key keeps the default handling.
            return super.onKeyDown(keyCode, event);
        }
    }
}
