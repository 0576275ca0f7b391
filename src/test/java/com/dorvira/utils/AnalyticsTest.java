/*
 * Checks the usage log from buffering to upload: Analytics holds actions until a service is set,
 * an AnalyticsList reports when it is due to send, an AnalyticsService keeps a batch on a failed
 * upload and deletes its saved file on success, and a new service queues batches left on disk. The
 * tests share the Analytics singleton, RunTime values and the running Backend server, so each test
 * resets or measures the state it relies on.
 */
package com.dorvira.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvira.Backend;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Buffering, batching, sending and re-queueing of the usage log. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * Builds a batch of three-field entries "action0", "action1" and so on; mLogID is
     * "log-<items>" so a queued batch can be told apart, for example batch(2) gives "log-2".
     */
    static AnalyticsList batch(int items) {
        AnalyticsList list = new AnalyticsList();
        list.mLogID = "log-" + items;
        for (int i = 0; i < items; i++) {
            list.add(new ArrayList<>(Arrays.asList("action" + i, "WIFI", "1")));
        }
        return list;
    }

    @Test
    public void actionsBeforeTheServiceAreBufferedAndHandedOverInOrder() {
        // Clears the singleton so no actions from earlier tests are buffered and the count of
        // three below holds.
        Analytics.gInstance = null;
        Analytics analytics = Analytics.Instance();
        analytics.sendAction("first", "id", 7);
        // A name without its value is expected to be left out, so only first, second and third
        // reach the service.
        analytics.sendAction("dropped", "key");
        NameValueList pairs = new NameValueList();
        pairs.add("p", "q");
        analytics.sendAction("second", pairs, "none", null);
        List<List<String>> got = new ArrayList<>();
        analytics.setAnalyticsService(got::add);
        // A second service must not replace the first; if "third" went to this lambda, the test
        // would fail.
        analytics.setAnalyticsService(action -> { throw new AssertionError("replaced"); });
        analytics.sendAction("third");

        assertEquals(3, got.size());
        // Field 0 is the action and field 1 the network type; the extra name-value pairs start at
        // index 3.
        assertEquals(Arrays.asList("id", "7"), got.get(0).subList(3, 5));
        assertEquals(Arrays.asList("second", RunTime.Get("network_type")), got.get(1).subList(0, 2));
        assertEquals(Arrays.asList("p", "q", "none", "null"), got.get(1).subList(3, 7));
        assertEquals("third", got.get(2).get(0));
    }

    @Test
    public void aBatchIsDueAfterElevenItemsOr120Seconds() {
        assertFalse(batch(10).isWillSend());
        assertTrue(batch(11).isWillSend());
        AnalyticsList idle = batch(1);
        // mLastTime is in seconds, so 121 seconds back is just past the 120-second limit, and even
        // one item is due.
        idle.mLastTime = System.currentTimeMillis() / 1000 - 121;
        assertTrue(idle.isWillSend());
    }

    @Test
    public void aFailedSendKeepsTheBatchAndASuccessDeletesIt() throws Exception {
        Analytics.AnalyticsService service = Analytics.Instance().new AnalyticsService();
        AnalyticsList list = batch(3);
        list.save(service.mLogDir);
        File saved = new File(service.mLogDir, list.mFileName);
        service.mSendQueue.add(list);

        // Nothing listens on port 1 of the loopback address, so this upload fails.
        RunTime.Set("analytics_log", "http://127.0.0.1:1/analytics/log");
        service.tryToSend();
        // mRequest returns to null once the request has ended, whether it succeeded or failed.
        Backend.await(() -> service.mRequest == null);
        assertEquals(1, service.mSendQueue.size());
        assertTrue(saved.exists());

        // Earlier tests may already have uploaded batches, so the new batch is looked up at this
        // index.
        int before = Backend.server().logs.size();
        // Builds the working upload address by swapping the path of the gallery address.
        RunTime.Set("analytics_log", RunTime.Get("gallery_index").replace("gallery/index", "analytics/log"));
        service.tryToSend();
        Backend.await(() -> service.mSendQueue.isEmpty());
        assertFalse(saved.exists());
        JsonArray sent = Backend.server().logs.get(before);
        assertEquals(3, sent.size());
        assertEquals("action2", sent.get(2).getAsJsonObject().get("action_code").getAsString());
    }

    @Test
    public void batchesLeftOnDiskAreQueuedAtTheNextStart() throws Exception {
        File logDir = new File(RunTime.Get("gPathLog"));
        AnalyticsList left = batch(2);
        left.mFileName = "left";
        left.save(logDir);
        // A zero-length file is expected to be deleted, not queued.
        File empty = new File(logDir, "empty");
        assertTrue(empty.createNewFile());

        Analytics.AnalyticsService service = Analytics.Instance().new AnalyticsService();
        assertEquals(1, service.mSendQueue.size());
        assertEquals("log-2", service.mSendQueue.get(0).mLogID);
        assertFalse(empty.exists());
    }
}
