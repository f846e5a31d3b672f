package com.prinetro.fire233.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/** The rules of DownloadThread, run as DownloadService runs it, against a local server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadThreadTest {

    interface Answer {
        void answer(HttpExchange ex) throws Exception;
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final byte[] data = new byte[12800];
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer http;
    private volatile Answer answer;
    private File file;

    /** What the thread told its listener, in order. */
    static class Events implements DownloadListener {
        final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
        final List<Long> progress = Collections.synchronizedList(new ArrayList<Long>());
        DownloadThread.State paused;

        public void onProgress(long current, long totalLength) {
            progress.add(current);
        }

        public void onSuccess(DownloadBaseInfo downloadInfo) {
            seen.add("success");
        }

        public void onError(String errorMessage) {
            seen.add("error " + errorMessage);
        }

        public void onPause(DownloadThread.State state) {
            paused = state;
            seen.add("pause");
        }
    }

    @Before
    public void startServer() throws IOException {
        new Random(3).nextBytes(data);
        file = new File(folder.getRoot(), "core.apk");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            requests.add(ex.getRequestURI().getPath() + " If-Match=" + ex.getRequestHeaders().getFirst("If-Match")
                    + " Range=" + ex.getRequestHeaders().getFirst("Range"));
            try {
                answer.answer(ex);
            } catch (Exception e) {
                // a short body ends here
            } finally {
                ex.close();
            }
        });
        http.start();
    }

    @After
    public void stopServer() {
        http.stop(0);
    }

    private DownloadThread start(String path, String etag, String md5, Events events) {
        DownloadBaseInfo info = new DownloadBaseInfo();
        info.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + path;
        info.baseFilePath = folder.getRoot().getPath() + File.separator;
        info.baseFileName = file.getName();
        info.headerETag = etag;
        info.baseFileMD5 = md5;
        DownloadThread thread = new DownloadThread(info, events, RuntimeEnvironment.getApplication());
        thread.start();
        return thread;
    }

    private Events download(String path, String etag, String md5) throws InterruptedException {
        Events events = new Events();
        start(path, etag, md5, events).join(10000);
        return events;
    }

    private void send(HttpExchange ex, int status, byte[] body, int from, int length) throws IOException {
        ex.sendResponseHeaders(status, body.length - from);
        OutputStream out = ex.getResponseBody();
        out.write(body, from, length);
        out.flush();
    }

    @Test
    public void redirectsAreFollowedFiveTimesButNotSix() throws Exception {
        answer = ex -> {
            int left = Integer.parseInt(ex.getRequestURI().getPath().substring(3));
            if (left > 0) {
                ex.getResponseHeaders().set("Location", "/r/" + (left - 1));
                ex.sendResponseHeaders(302, -1);
            } else {
                send(ex, 200, data, 0, data.length);
            }
        };
        assertEquals(Arrays.asList("success"), download("/r/5", null, null).seen);
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        file.delete();
        assertEquals(Arrays.asList("error too many redirect"), download("/r/6", null, null).seen);
    }

    @Test
    public void serviceUnavailableWithRetryAfterWaitsToRetry() throws Exception {
        answer = ex -> {
            ex.getResponseHeaders().set("Retry-After", "10");
            ex.sendResponseHeaders(503, -1);
        };
        assertEquals(Arrays.asList("error got 503 Service Unavailable, will retry later"),
                download("/f", null, null).seen);
        assertFalse(file.exists());
    }

    @Test
    public void anEmptyFileStartsOverAndAPartFileResumesOnlyWithItsETag() throws Exception {
        Files.write(file.toPath(), new byte[0]);
        answer = ex -> send(ex, 200, data, 0, data.length);
        assertEquals(Arrays.asList("success"), download("/f", null, null).seen);
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        requests.clear();

        Files.write(file.toPath(), Arrays.copyOf(data, 5000));
        assertEquals(Arrays.asList("error unable to resume download"), download("/f", null, null).seen);
        assertFalse(file.exists());
        assertTrue(requests.isEmpty());

        Files.write(file.toPath(), Arrays.copyOf(data, 5000));
        answer = ex -> send(ex, 206, data, 5000, data.length - 5000);
        assertEquals(Arrays.asList("success"), download("/f", "\"v1\"", null).seen);
        assertEquals(Arrays.asList("/f If-Match=\"v1\" Range=bytes=5000-"), requests);
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aStickyRestartWithoutAnIntentStartsNothing() {
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        service.onStartCommand(null, android.app.Service.START_FLAG_RETRY, 1);
        service.onDestroy();
    }

    @Test
    public void md5MismatchDeletesTheFile() throws Exception {
        answer = ex -> send(ex, 200, data, 0, data.length);
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        assertEquals(Arrays.asList("error md5 mismatch"), download("/f", null, md5.replace(md5.charAt(0), 'x')).seen);
        assertFalse(file.exists());
        assertEquals(Arrays.asList("success"), download("/f", null, " " + md5.toUpperCase() + " ").seen);
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aBodyShorterThanItsContentLengthFailsAsResumableOnlyWithAnETag() throws Exception {
        answer = ex -> send(ex, 200, data, 0, 6000);
        List<String> seen = download("/f", null, null).seen;
        assertEquals(1, seen.size());
        assertTrue(seen.get(0), seen.get(0).endsWith("can't resume interrupted download with no ETag"));
        file.delete();

        answer = ex -> {
            ex.getResponseHeaders().set("ETag", "\"v1\"");
            send(ex, 200, data, 0, 6000);
        };
        seen = download("/f", null, null).seen;
        assertEquals(1, seen.size());
        assertTrue(seen.get(0), seen.get(0).startsWith("error while reading response: ")
                && !seen.get(0).contains("ETag"));
        assertEquals(6000, file.length());
    }

    @Test
    public void pauseReportsTheStateThenCancels() throws Exception {
        Semaphore more = new Semaphore(0);
        answer = ex -> {
            ex.getResponseHeaders().set("ETag", "\"v1\"");
            send(ex, 200, data, 0, 8192);
            more.tryAcquire(10, TimeUnit.SECONDS);
            ex.getResponseBody().write(data, 8192, data.length - 8192);
        };
        Events events = new Events();
        DownloadThread thread = start("/f", null, null, events);
        waitForFileLength(8192);
        thread.stopCurrentDownload();
        more.release();
        thread.join(10000);

        assertEquals(Arrays.asList("pause", "error stop downlaod"), events.seen);
        assertEquals("\"v1\"", events.paused.mHeaderETag);
        assertEquals(data.length, events.paused.mTotalBytes);
        assertEquals(file.length(), events.paused.mCurrentBytes);
        assertTrue(file.length() > 8192 && file.length() < data.length);
    }

    @Test
    public void progressIsReportedOnlyPastFourKilobytesAndOneAndAHalfSeconds() throws Exception {
        Semaphore more = new Semaphore(0);
        int[] ends = {8192, 8448, 8704, data.length};
        answer = ex -> {
            send(ex, 200, data, 0, ends[0]);
            for (int i = 1; i < ends.length; i++) {
                more.tryAcquire(10, TimeUnit.SECONDS);
                ex.getResponseBody().write(data, ends[i - 1], ends[i] - ends[i - 1]);
                ex.getResponseBody().flush();
            }
        };
        Events events = new Events();
        DownloadThread thread = start("/f", null, null, events);
        waitForFileLength(ends[0]);              // 8 KB, but too early
        assertEquals(0, events.progress.size());
        advanceClockAndSendUpTo(more, ends[1]);  // late enough: reported
        advanceClockAndSendUpTo(more, ends[2]);  // late enough, but only 256 new bytes
        more.release();                          // 4 KB more
        thread.join(10000);

        assertEquals(2, events.progress.size());
        assertTrue(events.progress.get(0) > 8192 && events.progress.get(0) <= ends[1]);
        assertTrue(events.progress.get(1) > events.progress.get(0) + 4096);
    }

    private void advanceClockAndSendUpTo(Semaphore more, int end) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        more.release();
        waitForFileLength(end);
    }

    private void waitForFileLength(long length) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (file.length() < length && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(length, file.length());
    }
}
