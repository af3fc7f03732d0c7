/*
 * Speaks the game's TCP protocol for the tests. Each packet is a 4-byte body length, then the
 * body: an int packet id and a sequence of tagged values (null, int, long, UTF-8 string, list,
 * double). frame and write encode outgoing packets and readPacket and read decode incoming ones.
 * poll and expect keep a buffer of packets that arrived but were not asked for, so a test can wait
 * for one id without losing packets with other ids.
 */
package monopoly;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A game client speaking the server's TCP protocol, for the tests. */
public class TestClient implements AutoCloseable {

    public static class Packet {
        public final int id;
        public final List<Object> values;

        Packet(int id, List<Object> values) {
            this.id = id;
            this.values = values;
        }

        public Object get(int i) {
            return values.get(i);
        }

        @Override
        public String toString() {
            return id + " " + values;
        }
    }

    /**
     * The buffer of read but not yet requested packets that poll searches first.
     */
    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;
    private final List<Packet> received = new ArrayList<>();

    public TestClient(int port) throws IOException {
        socket = new Socket("localhost", port);
        in = new DataInputStream(socket.getInputStream());
        out = new DataOutputStream(socket.getOutputStream());
    }

    public void send(int id, Object... values) throws IOException {
        sendRaw(frame(id, values));
    }

    /** A whole packet as it goes on the wire. */
    public static byte[] frame(int id, Object... values) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(body);
        data.writeInt(id);
        for (Object value : values) {
            write(data, value);
        }
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        new DataOutputStream(frame).writeInt(body.size());
        frame.write(body.toByteArray());
        return frame.toByteArray();
    }

    /** Bytes written at once, as they are. */
    public void sendRaw(byte[] bytes) throws IOException {
        // Locking on the stream keeps two threads' packets from interleaving their bytes.
        synchronized (out) {
            out.write(bytes);
            out.flush();
        }
    }

    /**
     * Tags: 0 null, 1 Integer, 2 Long, 3 String with its UTF-8 byte count, 4 List with each item
     * recursively, 5 any other Number as double (so a Short goes out as 5). Any other type, such
     * as a Boolean, fails the Number cast.
     */
    private static void write(DataOutputStream data, Object value) throws IOException {
        if (value == null) {
            data.writeByte(0);
        } else if (value instanceof Integer) {
            data.writeByte(1);
            data.writeInt((Integer) value);
        } else if (value instanceof Long) {
            data.writeByte(2);
            data.writeLong((Long) value);
        } else if (value instanceof String) {
            byte[] bytes = ((String) value).getBytes(StandardCharsets.UTF_8);
            data.writeByte(3);
            data.writeInt(bytes.length);
            data.write(bytes);
        } else if (value instanceof List) {
            data.writeByte(4);
            data.writeInt(((List<?>) value).size());
            for (Object item : (List<?>) value) {
                write(data, item);
            }
        } else {
            data.writeByte(5);
            data.writeDouble(((Number) value).doubleValue());
        }
    }

    /**
     * Mirrors write tag by tag; an unknown tag stops decoding with an IOException.
     */
    private static Object read(DataInputStream data) throws IOException {
        int tag = data.readByte();
        switch (tag) {
            case 0: return null;
            case 1: return data.readInt();
            case 2: return data.readLong();
            case 3: {
                byte[] bytes = new byte[data.readInt()];
                data.readFully(bytes);
                return new String(bytes, StandardCharsets.UTF_8);
            }
            case 4: {
                int count = data.readInt();
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    list.add(read(data));
                }
                return list;
            }
            case 5: return data.readDouble();
            default: throw new IOException("unknown tag " + tag);
        }
    }

    /** The next packet off the wire, or null when none comes within timeoutMs. */
    private Packet readPacket(long timeoutMs) throws IOException {
        // A timeout of 0 would mean wait forever, so at least 1 ms is used. Only the wait for the
        // length may time out into null.
        socket.setSoTimeout((int) Math.max(1, timeoutMs));
        int length;
        try {
            length = in.readInt();
        } catch (SocketTimeoutException e) {
            return null;
        }
        // Once the length arrived the body follows; its read gets a fixed 5 seconds so a late body
        // fails instead of returning null halfway through a packet.
        socket.setSoTimeout(5000);
        byte[] body = new byte[length];
        in.readFully(body);
        DataInputStream data = new DataInputStream(new java.io.ByteArrayInputStream(body));
        int id = data.readInt();
        List<Object> values = new ArrayList<>();
        // Values are decoded until the body bytes run out, so the packet's value count comes from
        // the body itself.
        while (data.available() > 0) {
            values.add(read(data));
        }
        return new Packet(id, values);
    }

    /** Waits for a packet with one of these ids, keeping the others for later. */
    public Packet expect(int... ids) throws IOException {
        Packet packet = poll(10000, ids);
        if (packet == null) {
            throw new AssertionError("no packet " + Arrays.toString(ids) + " came; got " + received);
        }
        return packet;
    }

    /** A packet with one of these ids within timeoutMs, or null. */
    public Packet poll(long timeoutMs, int... ids) throws IOException {
        // Buffered packets are searched first, and packets with other ids that arrive while
        // waiting are added to the buffer for later calls.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            for (Packet packet : received) {
                if (Arrays.stream(ids).anyMatch(id -> id == packet.id)) {
                    // Removing inside the loop is only done right before returning, so the
                    // iteration never goes on after the change.
                    received.remove(packet);
                    return packet;
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            Packet packet = readPacket(left);
            if (packet != null) {
                received.add(packet);
            }
        }
    }

    /** Forgets what came so far (reading what is already waiting). */
    public void drain() throws IOException {
        // Integer.MIN_VALUE is used as an id that matches no packet, so each call just moves what
        // arrives into the buffer until 200 ms pass quietly, and then the buffer is emptied.
        while (poll(200, Integer.MIN_VALUE) != null) {
        }
        received.clear();
    }

    public boolean isClosedByServer() throws IOException {
        try {
            while (true) {
                // Packets read here are thrown away; 3 quiet seconds mean the link is still open,
                // and end of stream or a socket error means the server closed it.
                Packet packet = readPacket(3000);
                if (packet == null) {
                    return false;
                }
            }
        } catch (java.io.EOFException | java.net.SocketException e) {
            return true;
        }
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
