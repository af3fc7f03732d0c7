/*
 * Keeps connections in a map keyed by connection id and processes them from one thread: handlers
 * run on that thread, while reader threads only fill each connection's queue. Subclasses hook in
 * through onClose(), afterRun() and start(). destroy() sets an exit flag and interrupts the
 * thread, so the loop stops at its next check or sleep.
 */
package core.net;

import core.IDestroyable;
import core.net.events.BaseEventHandler;
import core.net.packets.BytePacket;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * A group of connections with a thread of its own (started by SessionManager.addSession): each loop runs
 * the packets its clients have received, tells it about clients that closed, calls afterRun() and sleeps.
 */
public class Session implements Runnable, IDestroyable {

    private static Logger log = Logger.getLogger(Session.class.getName());

    public int id;
    /**
     * A ConcurrentHashMap lets other threads add or remove connections while the loop iterates
     * over it; an iteration in progress may or may not see such a change.
     */
    public ConcurrentHashMap<Integer, PlayerConnection> clients = new ConcurrentHashMap<>();
    /**
     * Milliseconds slept after each pass, 10 by default.
     */
    public long sleepTime = 10;

    private final String name;
    private volatile boolean isExit;
    /**
     * Set by causeException() and consumed by the next pass, which throws once and logs it like
     * any other error.
     */
    private volatile boolean exceptionRequested;
    private volatile Thread thread;

    public Session(String name, int id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public void run() {
        // Remembered so destroy() can interrupt this thread.
        thread = Thread.currentThread();
        log.info("session started: " + name + " id=" + id);
        while (!isExit && !Thread.currentThread().isInterrupted()) {
            try {
                if (exceptionRequested) {
                    exceptionRequested = false;
                    throw new IllegalStateException("exception caused in session " + name + " id=" + id);
                }
                runClients();
                afterRun();
            } catch (Exception e) {
                log.error("error in session " + name + " id=" + id, e);
            }
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                // An interrupt during sleep, as sent by destroy(), ends the loop at once.
                break;
            }
        }
        log.info("session ended: " + name + " id=" + id);
    }

    private void runClients() {
        for (PlayerConnection connection : clients.values()) {
            BytePacket packet;
            // Draining stops as soon as a handler moves the connection out of this session, so its
            // remaining packets are run by the session that now holds it.
            while (holds(connection) && (packet = connection.nextPacket()) != null) {
                BaseEventHandler handler = connection.sessionManager.getEventHandler(packet.id);
                // A packet with no registered handler is logged and skipped; later packets still
                // run.
                if (handler == null) {
                    log.warn("no handler for packet " + packet.id + " from " + connection.getConnectionInfo());
                    continue;
                }
                handler.handle(packet, connection);
            }
            // Checked after draining, so packets received before the close still run; closeHandled
            // makes onClose fire once, and only in the session holding the connection.
            if (connection.closed && !connection.closeHandled && holds(connection)) {
                connection.closeHandled = true;
                onClose(connection);
            }
        }
    }

    private boolean holds(PlayerConnection connection) {
        // Searches by value, not key, because connectionId can change while the connection is in
        // the map.
        return clients.containsValue(connection);
    }

    public String getName() {
        return name;
    }

    public boolean getIsExit() {
        return isExit;
    }

    public long getSleepTime() {
        return sleepTime;
    }

    public ConcurrentHashMap<Integer, PlayerConnection> getClients() {
        return clients;
    }

    public PlayerConnection get(int id) {
        return clients.get(id);
    }

    /**
     * Looks up by the current connectionId, so a connection whose id changed since add() reads as
     * absent here while holds() still finds it.
     */
    public boolean contains(PlayerConnection connection) {
        return clients.containsKey(connection.connectionId);
    }

    public void add(PlayerConnection connection) {
        clients.put(connection.connectionId, connection);
    }

    public void remove(PlayerConnection connection) {
        // Scans all entries and removes each one mapped to this very connection, whatever its key;
        // remove(key, value) leaves an entry that another connection has taken meanwhile.
        for (Map.Entry<Integer, PlayerConnection> entry : clients.entrySet()) {
            if (entry.getValue() == connection) {
                clients.remove(entry.getKey(), connection);
            }
        }
    }

    public void onClose(PlayerConnection connection) {
        remove(connection);
    }

    public void send(BytePacket packet, PlayerConnection to) {
        // A null receiver is logged and ignored.
        if (to == null) {
            log.warn("packet " + packet.id + " not sent: no receiver, session " + name);
            return;
        }
        to.send(packet);
    }

    public void broadcast(BytePacket packet, PlayerConnection except) {
        for (PlayerConnection connection : clients.values()) {
            // Skips only the given connection, compared by identity; a null except sends to all.
            if (connection != except) {
                connection.send(packet);
            }
        }
    }

    public void broadcastForAll(BytePacket packet) {
        for (PlayerConnection connection : clients.values()) {
            connection.send(packet);
        }
    }

    /**
     * Empty hooks for subclasses; afterRun() runs once per pass, after the clients.
     */
    public void start() {
    }

    public void afterRun() {
    }

    @Override
    public void destroy() {
        isExit = true;
        Thread current = thread;
        // When destroy() runs on the session thread itself, the interrupt is skipped and the loop
        // ends at its next isExit check.
        if (current != null && current != Thread.currentThread()) {
            current.interrupt();
        }
    }

    public void causeException() {
        exceptionRequested = true;
    }
}
