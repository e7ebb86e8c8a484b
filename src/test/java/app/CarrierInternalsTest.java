/*
 * Runs the carrier SDK's internals under Robolectric with the application context. It covers SM4
 * round trips and the error codes its refusals carry, the SM3 digest, and an HTTP POST to a
 * loopback JDK HttpServer whose handler records what arrived. It also checks that the device id
 * persists, the report entry the DNS refresh leaves on the single-thread AsyncExecutor, and
 * ResourceDownloader's cache hit. Background work is awaited either by queuing a latch task behind
 * it or by draining the main looper in a timed loop. assertCode turns an expected SdkException
 * into an ErrorCode check.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.core.AppContext;
import app.core.HttpCallback;
import app.core.ResourceDownloader;
import app.crypto.CryptoUtils;
import app.error.ErrorCode;
import app.error.SdkException;
import app.net.AsyncExecutor;
import app.net.DnsResolver;
import app.net.HttpConnector;
import app.net.RequestConfig;
import app.report.DeviceUtils;
import app.report.ReportEntry;
import app.report.ReportManager;

/**
 * The carrier SDK internals: SM3/SM4, report entries, connections, device id and the DNS refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class CarrierInternalsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sm4EncryptsAndDecryptsBackInEcbAndCbc() {
        byte[] key = Hex.decode("0123456789abcdeffedcba9876543210");
        byte[] iv = Hex.decode("000102030405060708090a0b0c0d0e0f");
        byte[] plain = Hex.decode("0123456789abcdeffedcba9876543210");
        // The first pair of calls passes mode 1 and no IV; the second pair passes mode 2 and the
        // 16-byte IV.
        byte[] ecb = CryptoUtils.sm4Encrypt(plain, key, null, 1);
        // The standard SM4 test vector's cipher block, then one block of padding.
        assertEquals("681edf34d206965e86b3e94f536e4246", Hex.toHexString(ecb, 0, 16));
        assertArrayEquals(plain, CryptoUtils.sm4Decrypt(ecb, key, null, 1));
        byte[] cbc = CryptoUtils.sm4Encrypt(plain, key, iv, 2);
        // 16 plain bytes plus one full block of padding give 32 cipher bytes.
        assertEquals(32, cbc.length);
        assertArrayEquals(plain, CryptoUtils.sm4Decrypt(cbc, key, iv, 2));
    }

    @Test
    public void sm4RefusesABadKeyAndBrokenBlocks() {
        // A 15-byte key, one byte short of the 16 bytes an SM4 key has.
        assertCode(ErrorCode.E10410, () -> CryptoUtils.sm4Encrypt(new byte[4], new byte[15], null, 1));
        // 20 bytes are not a whole number of 16-byte blocks.
        assertCode(ErrorCode.E10409, () -> CryptoUtils.sm4Decrypt(new byte[20], new byte[16], new byte[16], 2));
        // A correctly sized single block that the mode-1 decrypt still refuses.
        assertCode(ErrorCode.E10205, () -> CryptoUtils.sm4Decrypt(new byte[16], new byte[16], null, 1));
    }

    @Test
    public void sm3GivesTheStandardDigestOfAbc() {
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0",
                Hex.toHexString(CryptoUtils.sm3Digest("abc".getBytes(StandardCharsets.US_ASCII))));
    }

    @Test
    public void httpConnectorOpensALoopbackConnectionWithItsHeaders() throws Exception {
        Map<String, String> seen = new ConcurrentHashMap<>();
        // Port 0 lets the OS pick a free port, which is read back through getAddress. The handler
        // records the method, two headers and the body for the asserts after the call.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen.put("method", exchange.getRequestMethod());
            seen.put("reqId", exchange.getRequestHeaders().getFirst("reqId"));
            seen.put("deviceId", exchange.getRequestHeaders().getFirst("deviceId"));
            seen.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 tells the JDK server there is no response body, so the exchange can
            // close at once.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            RequestConfig config = new RequestConfig.RequestConfigBuilder().setRequestId("req-9").build();
            // An empty anonymous subclass is enough to get an HttpConnector. The body "a=1" and
            // the config's request id must reach the server as the POST body and the reqId header.
            HttpURLConnection conn = new HttpConnector(context) { }.openHttp(
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/report", "a=1", 1, config);
            // getResponseCode forces the request to be sent and answered, so the handler has
            // filled seen before the asserts below run.
            assertEquals(200, conn.getResponseCode());
            assertEquals("POST", seen.get("method"));
            assertEquals("req-9", seen.get("reqId"));
            assertEquals(DeviceUtils.getDeviceId(context), seen.get("deviceId"));
            assertEquals("a=1", seen.get("body"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void deviceUtilsKeepsOneDeviceId() {
        // Clearing the in-memory copy first makes this call read or create the stored id instead
        // of reusing one from an earlier test.
        DeviceUtils.cachedDeviceId = "";
        String id = DeviceUtils.getDeviceId(context);
        assertEquals(32, id.length());
        // A second call, with the memory copy now set, returns the same 32-character id.
        assertEquals(id, DeviceUtils.getDeviceId(context));
        // A new process starts with no id in memory and reads the stored one.
        DeviceUtils.cachedDeviceId = "";
        assertEquals(id, DeviceUtils.getDeviceId(context));
    }

    @Test
    public void dnsResolverRecordsItsFailure() throws Exception {
        // The refresh is queued on AsyncExecutor; its effects are checked only after the latch
        // task queued behind it has run.
        DnsResolver.refreshAddress(context);
        CountDownLatch done = new CountDownLatch(1);
        // The executor has one thread: this runs after the refresh.
        AsyncExecutor.runTask(done::countDown);
        assertTrue(done.await(30, TimeUnit.SECONDS));
        ReportEntry entry = ReportManager.currentEntry;
        assertEquals("dns", entry.api);
        // Both attempts fail here: the entry's events hold the first and the retry exception, it
        // is counted once, and no address is cached.
        assertEquals(80011, entry.resultCode);
        assertTrue(entry.events.toString(), entry.events.toString().contains("first exception: "));
        assertTrue(entry.events.toString(), entry.events.toString().contains("retry exception: "));
        assertEquals(1, entry.recordCount);
        assertNull(DnsResolver.getCachedAddress());

        // An address found more than 30 minutes ago is looked up again.
        DnsResolver.setCachedAddress("10.0.0.1");
        // An expiry 1 ms in the past makes the cached address stale.
        DnsResolver.setCacheExpiry(System.currentTimeMillis() - 1);
        DnsResolver.refreshAddress(context);
        CountDownLatch again = new CountDownLatch(1);
        AsyncExecutor.runTask(again::countDown);
        assertTrue(again.await(30, TimeUnit.SECONDS));
        // A new ReportEntry replaces the first one, which shows the stale address led to another
        // lookup.
        assertNotSame(entry, ReportManager.currentEntry);
        assertEquals("dns", ReportManager.currentEntry.api);
    }

    @Test
    public void resourceDownloaderReportsACachedFileOnce() throws Exception {
        AppContext.context = context;
        List<String> requests = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            byte[] body = "new".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // This file has the same name as the URL's last path segment and already holds "old";
            // the download must be answered from it.
            File cached = new File(ResourceDownloader.getCacheDir(), "logo.png");
            Files.write(cached.toPath(), "old".getBytes(StandardCharsets.UTF_8));
            List<String> results = new CopyOnWriteArrayList<>();
            ResourceDownloader.download("http://127.0.0.1:" + server.getAddress().getPort() + "/img/logo.png",
                    new HttpCallback() {
                        @Override
                        public void onSuccess(String response) {
                            results.add(response);
                        }

                        @Override
                        public void onError(Exception e) {
                            results.add(e.toString());
                        }
                    });
            // About a second of wall clock with the main looper drained every 20 ms, long enough
            // for a late or second callback to show up.
            for (int i = 0; i < 50; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            // Exactly one onSuccess carrying the cached path, no request reached the server, and
            // the file was not overwritten.
            assertEquals(List.of(cached.getPath()), results);
            assertEquals(List.of(), requests);
            assertEquals("old", new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8));
        } finally {
            server.stop(0);
        }
    }

    /**
     * fail throws AssertionError, which is an Error and not an Exception, so a call that returns
     * normally fails the test instead of being caught below. Any other exception type or code
     * fails the asserts.
     */
    private static void assertCode(ErrorCode code, Runnable call) {
        try {
            call.run();
            fail("no " + code);
        } catch (Exception e) {
            assertTrue(e.toString(), e instanceof SdkException);
            assertEquals(code, ((SdkException) e).errorCode);
        }
    }
}
