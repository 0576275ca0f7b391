/*
 * Tests the request client that the other tests rest on. makeSign sorts the parameters by name and
 * signs the raw values. request() must read both the Backend server's body and a plain body from
 * an ad-hoc HttpServer. The reply cache is keyed by request type plus parameters, written only
 * when the listener accepts the reply, and reused until it expires. The remaining checks cover
 * IsSuccess on resultCode and GetJsonObject on status.
 */
package com.dorvira.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvira.Backend;
import com.dorvira.task.GalleryTask;
import com.dorvira.utils.RunTime;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The signing, the bodies and the reply cache that every request rests on. */
@RunWith(RobolectricTestRunner.class)
public class RequestClientKVTest {

    @Test
    public void signSortsByNameAndCoversRawValues() {
        RequestClientKV kv = new RequestClientKV();
        // page is added before ddate, but the parameter string lists ddate first, which shows that
        // makeSign sorts by name. The space and colons in the date appear unescaped, so the sign
        // covers the raw values.
        kv.mParams.add("page", "2");
        kv.mParams.add("ddate", "2026-01-01 08:00:00");
        String sign = kv.makeSign();
        assertEquals("ddate=2026-01-01 08:00:00&page=2", kv.mParams.toString());
        assertEquals("f9422e5030ff4bb98f70a31aadb3e5a2", sign);
    }

    /**
     * Starts one request of the given type with a single position parameter and waits for the
     * first reply. String.valueOf turns a null reply into the text null, so a failure still ends
     * the wait.
     */
    static String request(String reqType) throws Exception {
        List<String> got = new ArrayList<>();
        RequestClientKV kv = new RequestClientKV();
        kv.init(reqType, 0, res -> got.add(String.valueOf(res)));
        kv.mParams.add("position", 3);
        kv.request();
        Backend.await(() -> !got.isEmpty());
        return got.get(0);
    }

    @Test
    public void gzipAndPlainBodiesAreBothRead() throws Exception {
        Backend.server();
        assertTrue(RequestClientKV.IsSuccess(request("ad_get")));

        // Port 0 lets the system choose a free port, which is then read back to build the URL.
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        plain.createContext("/", ex -> {
            byte[] body = "{\"resultCode\":\"0000\",\"msg\":\"明文\"}".getBytes(StandardCharsets.UTF_8);
            // The content length is the UTF-8 byte count rather than the character count, because
            // the message is multi-byte.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        plain.start();
        try {
            // Registering plain_get in RunTime points that request type at this server.
            RunTime.Set("plain_get", "http://127.0.0.1:" + plain.getAddress().getPort() + "/");
            assertEquals("{\"resultCode\":\"0000\",\"msg\":\"明文\"}", request("plain_get"));
        } finally {
            plain.stop(0);
        }
    }

    @Test
    public void repliesAreCachedOnlyWhenAcceptedAndReusedUntilTheyExpire() throws Exception {
        JsonObject today = Backend.server().data.getAsJsonArray("galleries").get(0).getAsJsonObject();
        String ddate = "2030-01-01 00:00:00";
        // The cache file is named after the String hashCode of the request type, followed by
        // ddate= and the date, matching the client's key. It is deleted first so the test starts
        // with no cached reply.
        File cached = FileCache.getInstance().getFile(String.valueOf(("gallery_index" + "ddate=" + ddate).hashCode()));
        cached.getParentFile().mkdirs();
        cached.delete();
        List<String> got = new ArrayList<>();

        // got.add always returns true, so appending false makes the listener refuse the reply, and
        // no cache file may then be written.
        GalleryTask.galleryindex(ddate, res -> got.add(res) && false);
        Backend.await(() -> got.size() == 1);
        assertFalse(cached.exists());
        GalleryTask.galleryindex(ddate, res -> got.add(res));
        Backend.await(() -> got.size() == 2);
        assertTrue(cached.exists());

        String slogan = today.get("slogan").getAsString();
        today.addProperty("slogan", "新的一句");
        try {
            // No await is needed because the cached reply is delivered during the call. It still
            // carries the old slogan even though the server's slogan has changed.
            GalleryTask.galleryindex(ddate, res -> got.add(res));
            assertEquals(3, got.size());
            assertTrue(got.get(2).contains(slogan));

            // Moving the file back 2 hours puts the entry past its timeout, so the next call goes
            // to the server and gets the new slogan.
            cached.setLastModified(System.currentTimeMillis() - 2 * 3600 * 1000L);
            GalleryTask.galleryindex(ddate, res -> got.add(res));
            Backend.await(() -> got.size() == 4);
            assertTrue(got.get(3).contains("新的一句"));

            // This reply is again served at once from the cache that call 4 refreshed. Because the
            // listener refuses it, the existing cache file is deleted.
            GalleryTask.galleryindex(ddate, res -> got.add(res) && false);
            assertEquals(5, got.size());
            assertFalse(cached.exists());
        } finally {
            today.addProperty("slogan", slogan);
        }
    }

    @Test
    public void successAndStatusChecks() {
        // IsSuccess requires resultCode 0000. Another code, a missing code or a null body all give
        // false.
        assertTrue(RequestClientKV.IsSuccess("{\"resultCode\":\"0000\"}"));
        assertFalse(RequestClientKV.IsSuccess("{\"resultCode\":\"1001\"}"));
        assertFalse(RequestClientKV.IsSuccess("{}"));
        assertFalse(RequestClientKV.IsSuccess(null));
        // GetJsonObject returns an object only for status 1. Any other status, and text that is
        // not JSON, give null.
        assertNotNull(RequestClientKV.GetJsonObject("{\"status\":\"1\"}"));
        assertNull(RequestClientKV.GetJsonObject("{\"status\":\"0\"}"));
        assertNull(RequestClientKV.GetJsonObject("{\"status\":\"x\"}"));
        assertNull(RequestClientKV.GetJsonObject("no json"));
    }
}
