/*
 * Opens a listening TCP socket and runs a daemon thread that accepts clients. Each socket is
 * wrapped in a PlayerConnection with a temporary negative id and added to this session before its
 * reader starts. The port and the session manager must be set before initialize(), which binds,
 * registers this session with the manager and then starts accepting. destroy() stops the session
 * loop and closes the server socket, which makes the blocked accept fail and ends the accept
 * thread.
 */
package core.net;

import core.threading.SessionManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

/**
 * Accepts the clients' TCP connections. A new connection gets a temporary negative id and stays here
 * until the login handler moves it on.
 */
public class ConnectionsSession extends Session {

    private static Logger log = Logger.getLogger(ConnectionsSession.class.getName());

    /**
     * Ids count down from here, so connections get -100, -101, -102 and so on, and getAndDecrement
     * hands out each value once.
     */
    private static final int FIRST_TEMPORARY_ID = -100;
    /**
     * Milliseconds the accept loop waits after a failed accept before trying again.
     */
    private static final long ACCEPT_RETRY_DELAY = 100;

    private int port;
    private SessionManager sessionManager;
    private ServerSocket serverSocket;
    private final AtomicInteger nextTemporaryId = new AtomicInteger(FIRST_TEMPORARY_ID);

    public ConnectionsSession() {
        super("ConnectionsSession", -1);
    }

    public void initialize() throws IOException {
        serverSocket = new ServerSocket();
        // Lets the port be bound again at once after a restart while old connections on it are
        // still closing.
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(port));
        log.info("listening on port " + port);

        // Registered only after the bind succeeded, so a port that cannot be opened throws before
        // the session thread is started.
        sessionManager.addSession(this);

        Thread acceptThread = new Thread(this::acceptConnections, "ConnectionsSession accept");
        // Daemon, so this thread alone does not keep the JVM running.
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    private void acceptConnections() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                socket.setTcpNoDelay(true);
                PlayerConnection connection = new PlayerConnection(socket, nextTemporaryId.getAndDecrement(), sessionManager);
                // Added before the reader starts, so every packet the reader queues and any close
                // it reports are picked up by this session's loop.
                add(connection);
                connection.startReading();
                log.info("new connection " + connection.getConnectionInfo());
            } catch (IOException e) {
                // A closed server socket means destroy() ran, so the exception is expected and the
                // loop condition ends the thread; otherwise the failure is logged and accepting
                // resumes after a short pause, which keeps a repeating error from spinning the
                // CPU.
                if (!serverSocket.isClosed()) {
                    log.error("accept failed on port " + port, e);
                    pauseAfterFailure();
                }
            }
        }
    }

    private void pauseAfterFailure() {
        try {
            Thread.sleep(ACCEPT_RETRY_DELAY);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that sleep cleared.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        try {
            // Null when initialize() was never called.
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            log.warn("closing port " + port + " failed", e);
        }
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setSessionManager(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }
}
