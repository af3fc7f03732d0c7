/*
 * Tracks the running sessions by id, the thread each one runs on, and the packet handlers they
 * share. addSession starts a thread for each new session, and removeSession removes the session
 * from both maps and interrupts its thread. The handler map is swapped as a whole copy through a
 * volatile field, so reads need no lock. The player lookups scan every session's clients.
 * getPlayerByLogin and getSessionByListenerId fall back to a closed match when no open one exists,
 * while getPlayer returns only open connections.
 */
package core.threading;

import core.net.PlayerConnection;
import core.net.Session;
import core.net.events.BaseEventHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * The running sessions, each on a thread of its own, and the packet handlers every session uses.
 */
public class SessionManager {

    private static Logger log = Logger.getLogger(SessionManager.class.getName());

    private final ConcurrentHashMap<Integer, Session> sessions = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Session, Thread> threads = new ConcurrentHashMap<>();
    private volatile Map<Integer, BaseEventHandler> eventHandlers = new HashMap<>();

    public void setEventHandlers(Map<Integer, BaseEventHandler> eventHandlers) {
        // A copy, so later changes to the caller's map do not reach the handlers.
        this.eventHandlers = new HashMap<>(eventHandlers);
    }

    public BaseEventHandler getEventHandler(int packetId) {
        return eventHandlers.get(packetId);
    }

    public void addSession(Session session) {
        // A session object already running is refused. A different object with the same id goes on
        // and replaces the mapping.
        if (threads.containsKey(session)) {
            log.warn("session already running: " + session.getName() + " id=" + session.id);
            return;
        }
        // The replaced session keeps its entry in threads, and its thread is not interrupted here.
        Session replaced = sessions.put(session.id, session);
        if (replaced != null) {
            log.warn("session " + replaced.getName() + " replaced by " + session.getName() + " under id " + session.id);
        }
        Thread thread = new Thread(session, session.getName());
        threads.put(session, thread);
        thread.start();
    }

    public void removeSession(Session session) {
        // The two-argument remove deletes only when the id still maps to this session, so removing
        // a replaced session leaves its replacement in place.
        sessions.remove(session.id, session);
        Thread thread = threads.remove(session);
        if (thread != null) {
            // the loop ends at its next check; destroy() stays the owner's call
            thread.interrupt();
        }
    }

    public Session getSession(int id) {
        return sessions.get(id);
    }

    public HashMap<Integer, Session> getSessionsList() {
        // A snapshot copy, so callers can iterate it while sessions are being added or removed.
        return new HashMap<>(sessions);
    }

    public void transfer(PlayerConnection connection, int fromId, int toId) {
        Session from = sessions.get(fromId);
        Session to = sessions.get(toId);
        // The target is checked first, so a connection is never taken from its session when the
        // target is missing.
        if (to == null) {
            log.error("transfer of " + connection.getConnectionInfo() + ": no session " + toId);
            return;
        }
        if (from != null) {
            from.remove(connection);
        } else {
            log.warn("transfer of " + connection.getConnectionInfo() + ": no session " + fromId);
        }
        // Added to the target even when the source session was not found.
        to.add(connection);
    }

    public PlayerConnection getPlayer(int uid) {
        for (Session session : sessions.values()) {
            for (PlayerConnection connection : session.clients.values()) {
                if (connection.connectionId == uid && !connection.closed) {
                    return connection;
                }
            }
        }
        return null;
    }

    public PlayerConnection getPlayerByLogin(String login) {
        if (login == null) {
            return null;
        }
        // Holds the last closed match seen and is returned only when no open match exists.
        PlayerConnection closedOne = null;
        for (Session session : sessions.values()) {
            for (PlayerConnection connection : session.clients.values()) {
                if (!login.equals(connection.login)) {
                    continue;
                }
                if (!connection.closed) {
                    return connection;
                }
                closedOne = connection;
            }
        }
        return closedOne;
    }

    public Session getSessionByListenerId(int uid) {
        Session withClosedOne = null;
        for (Session session : sessions.values()) {
            for (PlayerConnection connection : session.clients.values()) {
                if (connection.connectionId != uid) {
                    continue;
                }
                if (!connection.closed) {
                    return session;
                }
                withClosedOne = session;
            }
        }
        return withClosedOne;
    }
}
