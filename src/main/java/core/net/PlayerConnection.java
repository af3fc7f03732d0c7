/*
 * Wraps one accepted socket. A daemon reader thread reads length-prefixed frames, decodes each
 * into a BytePacket and queues it, while send() writes encoded frames from any thread. The queue
 * is the hand-off between the reader thread and the session thread that drains it with
 * nextPacket(). Any read or write failure closes the socket and sets closed, which the session
 * notices on its next pass.
 */
package core.net;

import core.net.packets.BytePacket;
import core.threading.SessionManager;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.log4j.Logger;

/**
 * One client's TCP connection. Its reader thread puts the packets it receives into a queue;
 * the session that holds the connection runs them on its own thread.
 */
public class PlayerConnection {

    private static Logger log = Logger.getLogger(PlayerConnection.class.getName());

    /**
     * Largest frame body accepted, 16 MiB; a length outside 4 to this value ends the connection.
     */
    private static final int MAX_PACKET_LENGTH = 16 * 1024 * 1024;

    public int connectionId;
    /**
     * Volatile because the reader thread and send() set it while the session thread reads it.
     */
    public volatile boolean closed;
    public String login;
    /**
     * Cleared by the reader once the first packet decodes.
     */
    public boolean justConnected = true;
    /**
     * Time in milliseconds of the last bytes received, updated for every length header and every
     * chunk of a body.
     */
    public long lastDataTime;
    /**
     * While a body is being read, bufferLength counts the bytes already read and bytesNeeded those
     * still missing; bufferLength returns to 0 once the body is complete.
     */
    public int bufferLength;
    public int bytesNeeded;

    final SessionManager sessionManager;
    /**
     * Set by Session so that a closed connection's onClose runs only once.
     */
    boolean closeHandled;

    private final Socket socket;
    private final OutputStream out;
    private final String address;
    private final ConcurrentLinkedQueue<BytePacket> receivedPackets = new ConcurrentLinkedQueue<>();

    PlayerConnection(Socket socket, int connectionId, SessionManager sessionManager) throws IOException {
        this.socket = socket;
        this.connectionId = connectionId;
        this.sessionManager = sessionManager;
        this.out = socket.getOutputStream();
        // Host and port joined by a colon, kept as text for logs and getAddress().
        this.address = socket.getInetAddress().getHostAddress() + ":" + socket.getPort();
        this.lastDataTime = System.currentTimeMillis();
    }

    void startReading() {
        Thread reader = new Thread(this::readPackets, "PlayerConnection " + address);
        reader.setDaemon(true);
        reader.start();
    }

    BytePacket nextPacket() {
        return receivedPackets.poll();
    }

    /**
     * Synchronized so frames written from different threads never interleave on the stream; a
     * frame for a closed connection is dropped with a debug line.
     */
    public synchronized void send(BytePacket packet) {
        if (closed) {
            log.debug("packet " + packet.id + " not sent, connection closed: " + getConnectionInfo());
            return;
        }
        try {
            out.write(packet.encode());
            out.flush();
        } catch (IOException e) {
            log.warn("send failed, closing " + getConnectionInfo() + ": " + e.getMessage());
            // A failed write closes the socket, which also ends the reader thread's blocking read.
            internalClose();
        }
    }

    public void internalClose() {
        // closed is set before the socket closes, so the reader's resulting IOException is seen as
        // expected and not logged as a lost connection.
        closed = true;
        try {
            socket.close();
        } catch (IOException e) {
            log.debug("close failed " + getConnectionInfo(), e);
        }
    }

    public String getAddress() {
        return address;
    }

    public String getConnectionInfo() {
        return "connectionId=" + connectionId + " login=" + login + " address=" + address + (closed ? " closed" : "");
    }

    private void readPackets() {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            while (!closed) {
                BytePacket packet = readPacket(in);
                if (packet != null) {
                    receivedPackets.add(packet);
                    justConnected = false;
                }
            }
        } catch (EOFException e) {
            log.info("connection ended by the client: " + getConnectionInfo());
        } catch (IOException e) {
            if (!closed) {
                log.info("connection lost: " + getConnectionInfo() + ": " + e.getMessage());
            }
        } finally {
            // Runs on every exit path, so closed is set whenever reading stops.
            internalClose();
        }
    }

    private BytePacket readPacket(DataInputStream in) throws IOException {
        int length = in.readInt();
        lastDataTime = System.currentTimeMillis();
        // 4 is the least a body can hold, the packet id; a bad length cannot be skipped because
        // the frame boundary is lost, so the connection ends.
        if (length < 4 || length > MAX_PACKET_LENGTH) {
            throw new IOException("bad packet length " + length);
        }
        byte[] body = new byte[length];
        bufferLength = 0;
        bytesNeeded = length;
        while (bytesNeeded > 0) {
            // read may return fewer bytes than asked, so the body is filled chunk by chunk; e.g. a
            // 100-byte body read as 60 then 40 leaves bytesNeeded at 40, then 0.
            int read = in.read(body, bufferLength, bytesNeeded);
            if (read < 0) {
                throw new EOFException();
            }
            bufferLength += read;
            bytesNeeded -= read;
            lastDataTime = System.currentTimeMillis();
        }
        bufferLength = 0;
        try {
            return BytePacket.decode(body);
        } catch (IOException e) {
            log.warn("malformed packet skipped from " + getConnectionInfo() + ": " + e.getMessage());
            return null;
        }
    }
}
