/*
 * Starts the game program as a separate JVM, waits until its HTTP panel on port 6789 reports the
 * acceptor, calls one action page, and checks the answer text and the exit status. Each action
 * gets a fresh process, and the process is always killed afterwards, so a server that never ends
 * cannot outlive the test.
 */
package monopoly;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** action.restart and action.shutdown end the program (a child process, as scripts/start.sh runs it). */
class RestartTest {

    /**
     * Shared by every request; the 2-second connect timeout lets awaitPanel retry quickly while
     * the child is still starting.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(2)).build();

    private static Process startServer() throws Exception {
        // The Surefire class path is preferred so the child sees test and main classes as the
        // plugin built them; a plain IDE run falls back to java.class.path.
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        ProcessBuilder builder = new ProcessBuilder(java, "-cp", classPath,
                "-Dgame.port=" + Integer.getInteger("test.restart.port", 5611), "monopoly.Main");
        builder.redirectErrorStream(true);
        // Output is appended, so the log keeps every run's lines, and stderr is merged into it.
        builder.redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/restart-test-server.log")));
        return builder.start();
    }

    private static String get(String page) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:6789/" + page))
                .timeout(Duration.ofSeconds(10)).build();
        return HTTP.send(request, HttpResponse.BodyHandlers.ofString()).body();
    }

    private static void awaitPanel(Process server) throws Exception {
        // The 60-second deadline only limits how long connection failures are retried.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            assertTrue(server.isAlive(), "the server ended early with status " + (server.isAlive() ? 0 : server.exitValue()));
            try {
                // the acceptor (-1) starts last: then every page and action is hooked
                if (get("info.server").contains("id=-1 clients=")) {
                    return;
                }
            } catch (java.io.IOException e) {
                // Connection errors mean the panel is not up yet; they are swallowed and retried
                // every 200 ms until the deadline, then rethrown.
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
            }
            Thread.sleep(200);
        }
    }

    private static int endsWith(String action, String answer) throws Exception {
        Process server = startServer();
        try {
            awaitPanel(server);
            String body = get(action);
            assertTrue(body.contains(answer), body);
            // The action answers first and ends the process afterwards, so the exit is awaited for
            // up to 20 seconds after the body is checked.
            assertTrue(server.waitFor(20, TimeUnit.SECONDS), action + ": the server did not end");
            return server.exitValue();
        } finally {
            // Runs even after a normal exit, so a failed assertion never leaves a running child
            // that holds the ports.
            server.destroyForcibly();
            server.waitFor(10, TimeUnit.SECONDS);
        }
    }

    @Test
    void restartAndShutdown() throws Exception {
        // A restart ends the process with status 3 and a shutdown with 0; each call starts its own
        // server.
        assertEquals(3, endsWith("action.restart", "Server is restarting"));
        assertEquals(0, endsWith("action.shutdown", "Server is shutting down"));
    }
}
