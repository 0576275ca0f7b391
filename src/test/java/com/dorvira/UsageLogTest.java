/*
 * Checks the usage log and the version lookup against the Backend server. adTaps counts the ad
 * actions for ad_id 1 in every batch the server has received, and asserts that each one carries
 * the current network_type. The first test taps ad slot 1 eleven times and waits until the count
 * rises above its starting value. The second test calls AppTask.version directly and checks the
 * parsed VersionResponse, including the full URL built from dlbase.
 */
package com.dorvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvira.activity.MainActivity;
import com.dorvira.network.RequestClientKV;
import com.dorvira.task.AppTask;
import com.dorvira.task.resp.VersionResponse;
import com.dorvira.utils.RunTime;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melnelix.gklz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 16 and 17: the screens' usage log reaches the server; the version lookup. */
@RunWith(RobolectricTestRunner.class)
public class UsageLogTest {

    /**
     * Counts across every batch received so far, including batches from earlier activity in the
     * same server. Callers therefore compare against a count taken first, not against a fixed
     * number.
     */
    static int adTaps() throws Exception {
        int taps = 0;
        for (JsonArray batch : Backend.server().logs) {
            for (JsonElement item : batch) {
                JsonObject action = item.getAsJsonObject();
                if (action.get("action_code").getAsString().equals("ad")
                        && action.getAsJsonObject("log_content").get("ad_id").getAsString().equals("1")) {
                    assertEquals(RunTime.Get("network_type"), action.get("network_type").getAsString());
                    taps++;
                }
            }
        }
        return taps;
    }

    @Test
    public void screenActionsAreBatchedAndSent() throws Exception {
        MainActivity main = Backend.home();
        // The baseline is taken before tapping, because the logs may already hold ad taps.
        int before = adTaps();
        // eleven actions make at least one batch due
        for (int i = 0; i < 11; i++) {
            main.findViewById(R.id.imgMainAd1).performClick();
        }
        // The await condition cannot throw checked exceptions, so the exception from adTaps is
        // wrapped in an unchecked one.
        Backend.await(() -> {
            try {
                return adTaps() > before;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void versionLookupGivesTheCurrentVersionWithItsFullAddress() throws Exception {
        Backend.home();
        VersionResponse[] got = {null};
        // The cast fixes the lambda's listener type. Returning true accepts the reply, which
        // RequestClientKVTest shows lets the reply be cached.
        AppTask.version(1, RunTime.Get("appid"), (RequestClientKV.RequestClientListener) res -> {
            got[0] = AppTask.versionResp(res);
            return true;
        });
        Backend.await(() -> got[0] != null);
        assertEquals("0000", got[0].getResultCode());
        assertEquals(2, got[0].getResponse().getVersionCode());
        assertEquals("1.1", got[0].getResponse().getVersionName());
        // The full URL is dlbase plus the relative app.apk. Because it starts with the local
        // address, the download goes to the test server.
        assertEquals(RunTime.Get("dlbase") + "app.apk", got[0].getResponse().getFullUrl());
        assertTrue(got[0].getResponse().getFullUrl().startsWith("http://127.0.0.1:"));
    }
}
