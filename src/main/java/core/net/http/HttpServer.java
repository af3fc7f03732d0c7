/*
 * Serves HTTP requests one at a time on the thread that calls listen. The server socket is bound
 * on the first call that needs it, and after a failure the bind is retried at most once a second.
 * Each accepted connection is parsed into an HttpRequestData from the request line, the
 * Content-Length and Expect headers, the query variables and the body. The request is passed to
 * the listener, and whatever the listener wrote into the shared answer buffer is sent back before
 * the socket closes. serve clears that buffer before and after each request, so writeOut text
 * reaches a response only when written from inside the listener.
 */
package core.net.http;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;

/**
 * A small HTTP server driven by its owner's loop: listen() answers the requests that are waiting and returns.
 * The listener writes the answer with writeOut().
 */
public class HttpServer {

    private static Logger log = Logger.getLogger(HttpServer.class.getName());

    /**
     * An accept timeout of 5 ms makes listen return almost at once when no connection is waiting.
     */
    private static final int ACCEPT_TIMEOUT = 5;
    /**
     * A read that waits more than 3000 ms throws, and the request is dropped without an answer.
     */
    private static final int READ_TIMEOUT = 3000;
    /**
     * 65536 bytes. Any request or header line longer than this throws and the request is dropped.
     */
    private static final int MAX_LINE_LENGTH = 64 * 1024;
    private static final long BIND_RETRY_DELAY = 1000;

    private final int port;
    private HttpDataListener listener;
    private ServerSocket serverSocket;
    /**
     * Starts at 0, so the first bind attempt always runs.
     */
    private long lastBindAttemptTime;
    private final StringBuilder answer = new StringBuilder();

    public HttpServer(int port) {
        this.port = port;
    }

    public void setListener(HttpDataListener listener) {
        this.listener = listener;
    }

    public void listen() {
        if (!bind()) {
            return;
        }
        // Serves every connection that is already queued, each one completely, before the accept
        // timeout ends the call.
        while (true) {
            Socket socket;
            try {
                socket = serverSocket.accept();
            } catch (SocketTimeoutException e) {
                return;
            } catch (IOException e) {
                log.error("accept failed on port " + port, e);
                return;
            }
            serve(socket);
        }
    }

    public void writeOut(String text) {
        answer.append(text);
    }

    private boolean bind() {
        if (serverSocket != null) {
            return true;
        }
        long now = System.currentTimeMillis();
        // For example, a failed attempt at 10000 ms makes calls up to 10999 return false, and the
        // call at 11000 tries again.
        if (now - lastBindAttemptTime < BIND_RETRY_DELAY) {
            return false;
        }
        lastBindAttemptTime = now;
        try {
            ServerSocket socket = new ServerSocket();
            // Lets the port be bound again while connections from an earlier process are still in
            // TIME_WAIT.
            socket.setReuseAddress(true);
            socket.setSoTimeout(ACCEPT_TIMEOUT);
            socket.bind(new InetSocketAddress(port));
            serverSocket = socket;
            log.info("http listening on port " + port);
            return true;
        } catch (IOException e) {
            log.error("http port " + port + " not available: " + e.getMessage());
            return false;
        }
    }

    private void serve(Socket socket) {
        // Closes the socket on every path, including the early returns and exceptions.
        try (socket) {
            socket.setSoTimeout(READ_TIMEOUT);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            HttpRequestData request = readRequest(in, out);
            if (request == null) {
                return;
            }
            // Each request starts from an empty buffer.
            answer.setLength(0);
            try {
                if (listener != null) {
                    listener.handleHttpRequest(this, request);
                }
            } catch (RuntimeException e) {
                log.error("http request " + request.url + " failed", e);
                // Drops any partial output, so the 500 answer has an empty body.
                answer.setLength(0);
                writeAnswer(out, "500 Internal Server Error");
                return;
            }
            writeAnswer(out, "200 OK");
        } catch (IOException e) {
            log.warn("http request from " + socket.getRemoteSocketAddress() + " failed: " + e.getMessage());
        } finally {
            // Runs even when reading or writing failed, so nothing is left over for the next
            // request.
            answer.setLength(0);
        }
    }

    private HttpRequestData readRequest(InputStream in, OutputStream out) throws IOException {
        String requestLine = readLine(in);
        // A connection that closes without sending, or sends a blank first line, gets no answer at
        // all.
        if (requestLine == null || requestLine.isEmpty()) {
            return null;
        }
        // "GET /info?id=5 HTTP/1.1" splits into method, target and version. Only the target,
        // parts[1], is used.
        String[] parts = requestLine.split(" ");
        if (parts.length < 2) {
            log.warn("bad http request line: " + requestLine);
            return null;
        }

        int contentLength = 0;
        boolean expectContinue = false;
        String header;
        // Headers are read until the blank line or the end of the stream. Headers other than
        // Content-Length and Expect are skipped.
        while ((header = readLine(in)) != null && !header.isEmpty()) {
            int colon = header.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String name = header.substring(0, colon).trim();
            String value = header.substring(colon + 1).trim();
            if (name.equalsIgnoreCase("Content-Length")) {
                try {
                    // An unparsable value leaves contentLength as it was, which is 0 unless an
                    // earlier header set it.
                    contentLength = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    log.warn("bad Content-Length: " + value);
                }
            } else if (name.equalsIgnoreCase("Expect") && value.equalsIgnoreCase("100-continue")) {
                expectContinue = true;
            }
        }

        HttpRequestData request = new HttpRequestData();
        request.url = parts[1];
        parseTarget(request, parts[1]);
        if (contentLength > 0) {
            // Sent before the body is read, because a client that sent Expect may hold the body
            // back until it gets this.
            if (expectContinue) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
            }
            // Blocks until contentLength bytes arrive or the stream ends. A short body is kept as
            // read.
            byte[] body = in.readNBytes(contentLength);
            if (body.length < contentLength) {
                log.warn("http body cut short: " + body.length + " of " + contentLength + " bytes");
            }
            request.rawContent = new String(body, StandardCharsets.UTF_8);
        }
        return request;
    }

    private void parseTarget(HttpRequestData request, String target) {
        String path = target;
        int questionMark = target.indexOf('?');
        if (questionMark >= 0) {
            path = target.substring(0, questionMark);
            // For example, "/info?id=5&flag&=x" gives path "info" and the variables id=5, flag=""
            // and ""="x". Values are not URL-decoded, and a repeated name keeps its last value.
            for (String variable : target.substring(questionMark + 1).split("&")) {
                if (variable.isEmpty()) {
                    continue;
                }
                int equals = variable.indexOf('=');
                if (equals < 0) {
                    request.urlVariables.put(variable, "");
                } else {
                    request.urlVariables.put(variable.substring(0, equals), variable.substring(equals + 1));
                }
            }
        }
        // Only one leading slash is removed.
        request.path = path.startsWith("/") ? path.substring(1) : path;
    }

    private String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        // Reads byte by byte up to LF. The CR of a CRLF is removed after decoding.
        while ((b = in.read()) != -1 && b != '\n') {
            if (line.size() >= MAX_LINE_LENGTH) {
                throw new IOException("http line too long");
            }
            line.write(b);
        }
        // Returns null only when the stream ends before any byte. A final line without LF is still
        // returned.
        if (b == -1 && line.size() == 0) {
            return null;
        }
        String text = line.toString(StandardCharsets.UTF_8);
        return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
    }

    private void writeAnswer(OutputStream out, String status) throws IOException {
        // Content-Length counts UTF-8 bytes, not chars, so "é" counts as 2.
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + status + "\r\n"
                + "Content-Type: text/html; charset=utf-8\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Connection: close\r\n"
                + "\r\n";
        // The head is written as ASCII; the status texts and header names here are plain ASCII.
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }
}
