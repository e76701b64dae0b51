/*
 * Runs uploads through LorneniaSync against a local HTTP server that records the last request's
 * method, headers and body. The server answers 500 for /fail and 200 otherwise. Each test writes a
 * five-byte file to the cache directory and builds a request map pointing at it. The tests check
 * the promise, which resolves with the upload id, and then wait for the uploadProgress and
 * uploadCompleted events that follow.
 */
package com.lornenia.mobile.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.lornenia.mobile.HostTestBase;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class LorneniaSyncModuleTest extends HostTestBase {
    private HttpServer server;
    private String method;
    private Headers headers;
    private byte[] body;
    private LorneniaSyncModule sync;
    private File file;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and request reads it back from the bound
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            method = exchange.getRequestMethod();
            headers = exchange.getRequestHeaders();
            body = exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200, -1);
            exchange.close();
        });
        server.start();
        sync = module("LorneniaSync");
        file = new File(context.getCacheDir(), "upload.bin");
        Files.write(file.toPath(), new byte[]{1, 2, 3, 4, 5});
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private WritableMap request(String path) {
        WritableMap data = Arguments.createMap();
        data.putString("url", "http://127.0.0.1:" + server.getAddress().getPort() + path);
        data.putString("path", file.getPath());
        return data;
    }

    private ReadableMap completed() {
        // Polls until an uploadCompleted event exists, then returns the data of the first one.
        waitFor(() -> events.stream().anyMatch(e -> e.name().equals("uploadCompleted")));
        return (ReadableMap) events.stream().filter(e -> e.name().equals("uploadCompleted")).findFirst().get().data();
    }

    @Test
    public void uploadSendsTheFileAndTellsJsOfProgressAndCompletion() {
        WritableMap data = request("/files");
        data.putString("method", "PUT");
        data.putString("uploadId", "upload-1");
        WritableMap requestHeaders = Arguments.createMap();
        requestHeaders.putString("X-Token", "secret");
        // An empty header value is expected to be left out of the request, as the containsKey
        // check below confirms.
        requestHeaders.putString("X-Empty", "");
        data.putMap("headers", requestHeaders);
        Result result = new Result();
        sync.upload(data, result);
        assertEquals("upload-1", result.await().value);

        ReadableMap completed = completed();
        assertEquals("upload-1", completed.getString("uploadId"));
        assertEquals(200, completed.getInt("statusCode"));
        // The first recorded event is expected to be progress at 100 percent for the five-byte
        // body.
        ReadableMap progress = (ReadableMap) events.get(0).data();
        assertEquals("uploadProgress", events.get(0).name());
        assertEquals(100, progress.getInt("percentage"));
        assertEquals("PUT", method);
        assertEquals("secret", headers.getFirst("X-Token"));
        assertFalse(headers.containsKey("X-Empty"));
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, body);
        // Waits for the worker thread named upload- plus the id to end, then idles once more, so
        // any late duplicate completion would be counted.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("upload-upload-1")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.stream().filter(e -> e.name().equals("uploadCompleted")).count());
    }

    @Test
    public void aServerErrorCompletesWithTheError() {
        Result result = new Result();
        sync.upload(request("/fail"), result);
        // A server error still resolves the promise; the failure shows only in the completion
        // event, as an error with no statusCode.
        assertNotNull(result.await().value);
        ReadableMap completed = completed();
        assertTrue(completed.hasKey("error"));
        assertFalse(completed.hasKey("statusCode"));
        // With no method in the map, the request goes out as POST.
        assertEquals("POST", method);
    }

    @Test
    public void uploadRejectsAMissingUrlPathOrFile() {
        for (String missing : new String[]{"url", "path"}) {
            WritableMap data = request("/files");
            // Putting null and omitting the key both count as missing; the omitted case is checked
            // for url below.
            data.putString(missing, null);
            Result result = new Result();
            sync.upload(data, result);
            assertTrue(result.await().message.contains("Missing " + missing));
        }
        WritableMap noUrl = Arguments.createMap();
        noUrl.putString("path", file.getPath());
        Result withoutUrl = new Result();
        sync.upload(noUrl, withoutUrl);
        assertTrue(withoutUrl.await().message.contains("Missing url"));
        WritableMap data = request("/files");
        data.putString("path", new File(context.getCacheDir(), "none.bin").getPath());
        Result result = new Result();
        sync.upload(data, result);
        // A missing file rejects instead of resolving, with the exception's text in the message.
        assertNull(result.await().value);
        assertTrue(result.message.contains("FileNotFoundException"));
    }
}
