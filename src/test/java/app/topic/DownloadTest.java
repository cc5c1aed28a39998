/*
 * Exercises the drawer's download item against real HTTP endpoints and checks which toast ends it
 * and what stays in the database. One test starts the stub server as a separate Java process. The
 * others bind a JDK HttpServer, or a freed port, on loopback. Each sets the static
 * ServerConfig.url before launching the screen. The download helper fires the drawer item and
 * polls for a new toast. The last test drives HttpRequestManager on its own, with a blocking
 * provider, to count how many requests a restarted loop has open at once.
 */
package app.topic;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.soho.solvira.checkitems.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.network.ConnectionProvider;
import app.network.HttpRequestManager;
import app.util.ServerConfig;
import solvira.ci.view.AppStart;
import solvira.ci.view.TopicView;

import static org.junit.Assert.*;

/** Download of checklists from the server (job 6) and the import's checks on bad answers. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    // Job 6: the stub server's checklists of type 1 replace the local topics.
    @Test
    public void downloadReplacesChecklists() throws Exception {
        // Runs the stub with the current JVM's own java launcher in source-file mode. Port 0 asks
        // it for any free port, and merging stderr lets its first output line be read from one
        // stream.
        Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/CheckItemsServer.java", "0", "stubs/checkitems.json").redirectErrorStream(true).start();
        try {
            String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            assertNotNull("server did not start", line);
            ServerConfig.url = line.substring(line.indexOf("http://"));
            TopicView main = AppStart.launch().get();
            assertEquals(main.getString(R.string.DownloadOK), download(main));
            // The seeded topic is gone and only the downloaded type-1 topics remain, which shows
            // the download replaces the data rather than merging it.
            assertEquals(0, AppStart.count(main, "select * from topic where id='Topic01'"));
            assertEquals(2, AppStart.count(main, "select * from topic where id in ('FL01','FE01')"));
            assertEquals(12, AppStart.count(main, "select * from checkitem"));
            assertEquals(11, AppStart.count(main, "select * from checkitemlist"));
            assertEquals(2, ((RecyclerView) main.findViewById(R.id.rvList)).getAdapter().getItemCount());
        } finally {
            server.destroy();
        }
    }

    // An unreachable server shows ConnErr and keeps the data.
    @Test
    public void unreachableServerKeepsData() throws Exception {
        int port;
        // Binding port 0 yields a free loopback port. Closing the socket at once leaves nothing
        // listening there, so the download's connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        ServerConfig.url = "http://127.0.0.1:" + port + "/";
        TopicView main = AppStart.launch().get();
        assertEquals(main.getString(R.string.ConnErr), download(main));
        assertEquals(1, AppStart.count(main, "select * from topic where id='Topic01'"));
    }

    // Bad JSON, an empty answer or empty arrays give DownloadErr, an HTTP error ResponseErr; data kept.
    @Test
    public void badAnswersKeepData() throws Exception {
        // Shared between the test thread and the server's handler thread: slot 0 holds the status
        // code and slot 1 the body, and both are set before each download.
        final String[] answer = new String[2];
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/getCheckItems.php", exchange -> {
            byte[] body = answer[1].getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer to send no body at all, which the empty-answer case
            // needs; 0 would mean a chunked body.
            exchange.sendResponseHeaders(Integer.parseInt(answer[0]), body.length == 0 ? -1 : body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        try {
            ServerConfig.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            TopicView main = AppStart.launch().get();
            // Each row holds status, body and expected toast: truncated JSON, an empty body, a
            // topic with empty check arrays, and a server error.
            String[][] cases = {
                    {"200", "{\"topic\":[", "DownloadErr"},
                    {"200", "", "DownloadErr"},
                    {"200", "{\"topic\":[{\"id\":\"X\",\"title\":\"x\"}],\"checkMain\":[],\"checkItem\":[]}", "DownloadErr"},
                    {"500", "{}", "ResponseErr"}};
            for (String[] c : cases) {
                answer[0] = c[0];
                answer[1] = c[1];
                // Only the ResponseErr row maps to R.string.ResponseErr; every other row expects
                // DownloadErr.
                String expected = main.getString(c[2].equals("ResponseErr") ? R.string.ResponseErr : R.string.DownloadErr);
                // The body doubles as the assertion message, so a failure names its case.
                assertEquals(c[1], expected, download(main));
                assertEquals(c[1], 1, AppStart.count(main, "select * from topic"));
                // One topic and 27 check items are the seeded counts, and they must survive every
                // failed import.
                assertEquals(c[1], 27, AppStart.count(main, "select * from checkitem"));
            }
        } finally {
            server.stop(0);
        }
    }

    // Stopping the request loop and starting it at once leaves one loop: a second request waits
    // while the first is still open.
    @Test
    public void restartedLoopSendsOneAtATime() throws Exception {
        HttpRequestManager manager = new HttpRequestManager(new Handler(Looper.getMainLooper()), 0);
        CountDownLatch open = new CountDownLatch(1), release = new CountDownLatch(1);
        AtomicInteger calls = new AtomicInteger();
        // Counts each call, signals that a request is open, then blocks until released. A second
        // call while the first still blocks can only come from a second loop.
        ConnectionProvider slow = () -> {
            calls.incrementAndGet();
            open.countDown();
            try {
                release.await();
            } catch (InterruptedException ignored) {
            }
            return null;
        };
        manager.start();
        manager.stop();
        manager.start();
        Thread.sleep(200); // past the old loop's current tick
        manager.setProvider(slow);
        // Waits until the first request is actually inside the provider before queuing another.
        assertTrue(open.await(5, TimeUnit.SECONDS));
        // Queues a second request while the first still blocks. With a single loop it cannot be
        // sent until release, so the count stays at 1.
        manager.setProvider(slow);
        Thread.sleep(500);
        assertEquals(1, calls.get());
        // Releasing the blocked call lets the loop end cleanly on stop.
        release.countDown();
        manager.stop();
    }

    /** Starts the download from the drawer and waits (bounded) for the toast that ends it. */
    private static String download(Activity main) throws InterruptedException {
        int shown = ShadowToast.shownToastCount();
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.mSchedulerDownload, 0);
        // Bounded to 300 rounds of 100 ms, about 30 s, and idles the main looper each round so the
        // result's toast gets posted.
        for (int i = 0; i < 300 && ShadowToast.shownToastCount() == shown; i++) {
            Thread.sleep(100);
            AppStart.idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }
}
