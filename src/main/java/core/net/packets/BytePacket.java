/*
 * Converts between packets and frame bytes: encode() writes a complete frame, while decode() takes
 * a body whose length prefix PlayerConnection has already read and checked. Values are written and
 * read recursively, one type byte followed by the value, so lists can nest to any depth. A round
 * trip does not keep every Java type: Short and Byte come back as Integer, Float as Double,
 * Boolean as Integer 1 or 0, any Collection or Object[] as ArrayList, and other objects as their
 * toString() text.
 */
package core.net.packets;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * A packet on the wire: int32 N (bytes that follow), int32 id, then tagged values.
 * Values read from the wire land in output, values to send are taken from input.
 */
public class BytePacket {

    private static Logger log = Logger.getLogger(BytePacket.class.getName());

    /**
     * Type tags written before each value; readValue rejects any other tag.
     */
    private static final byte TYPE_NULL = 0;
    private static final byte TYPE_INT = 1;
    private static final byte TYPE_LONG = 2;
    private static final byte TYPE_STRING = 3;
    private static final byte TYPE_LIST = 4;
    private static final byte TYPE_DOUBLE = 5;

    public int id;
    public ArrayList<Object> input = new ArrayList<>();
    public ArrayList<Object> output = new ArrayList<>();

    public BytePacket() {
    }

    public BytePacket(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The whole frame of this packet with the values of input: N, id, values.
     */
    public byte[] encode() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            // Placeholder for N, overwritten below once the total size is known.
            out.writeInt(0);
            out.writeInt(id);
            // A null input list sends the id alone.
            if (input != null) {
                for (Object value : input) {
                    writeValue(out, value);
                }
            }
            out.flush();
        } catch (IOException e) {
            // Rethrown unchecked so encode() declares no checked exception.
            throw new UncheckedIOException(e);
        }
        byte[] frame = bytes.toByteArray();
        // N counts everything after itself and is stored big-endian. Example: id 7 with input [5]
        // gives 4 + 4 + 1 + 4 = 13 bytes, so N = 9.
        int length = frame.length - 4;
        frame[0] = (byte) (length >>> 24);
        frame[1] = (byte) (length >>> 16);
        frame[2] = (byte) (length >>> 8);
        frame[3] = (byte) length;
        return frame;
    }

    /**
     * A packet from the bytes that follow N in a frame: id, then values, which go into output.
     */
    public static BytePacket decode(byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        // A body shorter than 4 bytes ends here with an EOFException.
        BytePacket packet = new BytePacket(in.readInt());
        // available() is the exact remaining count of a ByteArrayInputStream, so values are read
        // until the body is used up; a value cut short throws.
        while (in.available() > 0) {
            packet.output.add(readValue(in));
        }
        return packet;
    }

    private static void writeValue(DataOutputStream out, Object value) throws IOException {
        if (value == null) {
            out.writeByte(TYPE_NULL);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            out.writeByte(TYPE_INT);
            out.writeInt(((Number) value).intValue());
        } else if (value instanceof Long) {
            out.writeByte(TYPE_LONG);
            out.writeLong((Long) value);
        } else if (value instanceof Double || value instanceof Float) {
            out.writeByte(TYPE_DOUBLE);
            out.writeDouble(((Number) value).doubleValue());
        } else if (value instanceof String) {
            writeString(out, (String) value);
        } else if (value instanceof Boolean) {
            // Booleans share the int tag and arrive as Integer 1 or 0.
            out.writeByte(TYPE_INT);
            out.writeInt((Boolean) value ? 1 : 0);
        } else if (value instanceof Collection) {
            Collection<?> list = (Collection<?>) value;
            out.writeByte(TYPE_LIST);
            out.writeInt(list.size());
            for (Object item : list) {
                writeValue(out, item);
            }
        } else if (value instanceof Object[]) {
            Object[] list = (Object[]) value;
            out.writeByte(TYPE_LIST);
            out.writeInt(list.length);
            for (Object item : list) {
                writeValue(out, item);
            }
        } else {
            // Anything else goes out as text, with a warning, so the receiver gets a String.
            log.warn("value of type " + value.getClass().getName() + " written as a string: " + value);
            writeString(out, value.toString());
        }
    }

    private static void writeString(DataOutputStream out, String value) throws IOException {
        // The length written is the UTF-8 byte count, not the char count; e.g. a 3-char string
        // with one 2-byte char writes 4.
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        out.writeByte(TYPE_STRING);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    /**
     * Reads one tag and its value, recursing into list items.
     */
    private static Object readValue(DataInputStream in) throws IOException {
        byte type = in.readByte();
        switch (type) {
            case TYPE_NULL:
                return null;
            case TYPE_INT:
                return in.readInt();
            case TYPE_LONG:
                return in.readLong();
            case TYPE_STRING:
                // Each string byte and each list item takes at least one byte, so a count larger
                // than what is left is rejected before the array or list is allocated.
                byte[] bytes = new byte[readCount(in, 1)];
                in.readFully(bytes);
                return new String(bytes, StandardCharsets.UTF_8);
            case TYPE_LIST:
                int count = readCount(in, 1);
                ArrayList<Object> list = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    list.add(readValue(in));
                }
                return list;
            case TYPE_DOUBLE:
                return in.readDouble();
            default:
                // An unknown tag fails the whole decode, and PlayerConnection then drops the
                // packet.
                throw new IOException("unknown value type " + type);
        }
    }

    private static int readCount(DataInputStream in, int minBytesEach) throws IOException {
        int count = in.readInt();
        // The product is taken as long so a huge count cannot overflow past the check. Example:
        // count 10 with 3 bytes left throws, and any negative count throws too.
        if (count < 0 || (long) count * minBytesEach > in.available()) {
            throw new IOException("bad length " + count + ", " + in.available() + " bytes left");
        }
        return count;
    }
}
