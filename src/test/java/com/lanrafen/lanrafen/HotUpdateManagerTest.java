/*
 * Drives HotUpdateManager against a local HTTP server that returns an in-memory zip. It checks
 * that an update unpacks into files/app_www, records a new version and relaunches the app, that an
 * entry escaping that folder is refused, and that nothing is fetched when no version is stored.
 * The tests treat checkUpdate as finishing later, so each one polls or sleeps before asserting.
 */
package com.lanrafen.lanrafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HotUpdateManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is MODE_PRIVATE; the tests seed and read back www_version in this store.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("hot_update", 0);
    /**
     * Counts the requests that every server from serveZip receives, which is how the no-version
     * test proves nothing was fetched.
     */
    private final AtomicInteger requests = new AtomicInteger();

    /** Serves a zip of name, content, ... and returns its URL. */
    private String serveZip(String... entries) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            // Arguments alternate name and content, so an odd count fails on the missing content.
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes());
            }
        }
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(200, zip.size());
            exchange.getResponseBody().write(zip.toByteArray());
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/www.zip";
    }

    private static void await(BooleanSupplier done) throws Exception {
        // Polls at most 100 times, 50 ms apart, so about five seconds before the final check fails
        // the test.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void appliesTheUpdateAndRelaunches() throws Exception {
        // commit writes synchronously, so the old version is stored before checkUpdate reads it.
        prefs.edit().putString("www_version", "0.9.0").commit();
        new HotUpdateManager(app).checkUpdate(serveZip("index.html", "<p>new</p>", "js/app.js", "app()"));

        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getPackageName(), relaunch.getComponent().getPackageName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, relaunch.getFlags());
        assertEquals("app()", Files.readString(new File(app.getFilesDir(), "app_www/js/app.js").toPath()));
        assertTrue(new File(app.getFilesDir(), "app_www/index.html").exists());
        assertEquals("1.0.0", prefs.getString("www_version", null));
    }

    @Test
    public void rejectsAnEntryOutsideAppWww() throws Exception {
        prefs.edit().putString("www_version", "0.9.0").commit();
        // The entry ../x would resolve to files/x, one level above app_www; a HotUpdate log line
        // is the signal that the update ended.
        new HotUpdateManager(app).checkUpdate(serveZip("../x", "outside"));

        await(() -> !ShadowLog.getLogsForTag("HotUpdate").isEmpty());
        assertFalse(new File(app.getFilesDir(), "x").exists());
        assertEquals("0.9.0", prefs.getString("www_version", null));
    }

    @Test
    public void skipsTheUpdateWithoutAStoredVersion() throws Exception {
        new HotUpdateManager(app).checkUpdate(serveZip("index.html", "<p>new</p>"));

        // No event is expected here, so a fixed wait takes the place of polling before checking
        // that no request arrived.
        Thread.sleep(300);
        assertEquals(0, requests.get());
    }
}
