// Stand-in replacement of the BI server, for tests and tries of the app: the front door of the JDK HTTP server.
package stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Relays each connection to the JDK server on a local port, percent-encoding what the app sends raw in request
 * lines (spaces, non-ASCII) and the JDK server would cut or refuse (e.g. /api/maps/markers?content=a path with spaces).
 */
final class Front {

    /**
     * The listening socket the app connects to; back is the local port of the JDK server that each
     * connection is relayed to.
     */
    private final ServerSocket server;
    private final int back;

    /**
     * Address reuse lets a new server bind the same port right after a stop; port 0 binds a free
     * port, which port() then reports. The accept loop runs on its own daemon thread and gives
     * each accepted socket another daemon thread for its relay.
     */
    Front(int port, int back) throws IOException {
        this.server = new ServerSocket();
        this.server.setReuseAddress(true);
        this.server.bind(new InetSocketAddress(port));
        this.back = back;
        daemon(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    daemon(() -> relay(s));
                } catch (IOException e) {
                    // accept throws once close() has closed the socket, and that ends the loop.
                    return;
                }
            }
        });
    }

    int port() {
        return server.getLocalPort();
    }

    void close() throws IOException {
        server.close();
    }

    /**
     * Every helper thread is a daemon, so open relays never keep the JVM running.
     */
    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "stubserver-front");
        t.setDaemon(true);
        t.start();
    }

    /**
     * Two directions run at once. A daemon thread copies the JDK server's answers back to the
     * client until the back socket ends, then closes the client socket. This thread reads the
     * client's requests one by one, rewrites only each request line, and passes headers and body
     * through unchanged.
     */
    private void relay(Socket in) {
        // try-with-resources closes both sockets once the request loop has ended and the answer
        // thread has closed the client side.
        try (Socket s = in; Socket out = new Socket("127.0.0.1", back)) {
            daemon(() -> {
                try {
                    copy(out.getInputStream(), s.getOutputStream(), Long.MAX_VALUE);
                } catch (IOException ignored) {
                }
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            });
            InputStream is = new BufferedInputStream(s.getInputStream());
            OutputStream os = out.getOutputStream();
            // One pass per request on a keep-alive connection; line() gives null at end of stream.
            for (byte[] line; (line = line(is)) != null; ) {
                os.write(requestLine(line));
                long length = 0;
                boolean chunked = false;
                // Headers are written byte for byte, and the blank line that ends them is written
                // before the break. Only content-length and a chunked transfer-encoding are read,
                // in lower case, to know how much body follows.
                for (byte[] h; (h = line(is)) != null; ) {
                    os.write(h);
                    String t = new String(h, StandardCharsets.ISO_8859_1).trim().toLowerCase();
                    if (t.isEmpty()) break;
                    if (t.startsWith("content-length:")) length = Long.parseLong(t.substring(15).trim());
                    if (t.startsWith("transfer-encoding:") && t.contains("chunked")) chunked = true;
                }
                // With a chunked body the rest of the stream is copied unparsed, so any later
                // request on that connection goes through with its request line as sent. Otherwise
                // exactly length bytes are copied (none without content-length) before the next
                // request line is read.
                copy(is, os, chunked ? Long.MAX_VALUE : length);
                os.flush();
            }
            // Tells the JDK server that no more requests come, then waits until the answer thread
            // has closed the client socket, so the answer is not cut off by the try block closing
            // it.
            out.shutdownOutput();
            while (!s.isClosed()) Thread.sleep(20);
        } catch (IOException | InterruptedException ignored) {
        }
    }

    /** "GET /x?content=a b HTTP/1.1" becomes "GET /x?content=a%20b HTTP/1.1"; bytes over 0x7e become %XX. */
    private static byte[] requestLine(byte[] line) {
        // ISO-8859-1 maps each byte to one char, so each byte of a UTF-8 character above ASCII
        // becomes its own char above '~' and is escaped on its own: "é" goes out as %C3%A9, which
        // the server decodes back to the same two bytes.
        String l = new String(line, StandardCharsets.ISO_8859_1).trim();
        // The target lies between the first and the last space, so spaces inside it stay part of
        // it; a line with fewer than two spaces is passed on unchanged.
        int a = l.indexOf(' '), b = l.lastIndexOf(' ');
        if (a < 0 || b <= a) return line;
        StringBuilder t = new StringBuilder(l.substring(0, a + 1));
        for (char c : l.substring(a + 1, b).toCharArray()) {
            // Control characters, space, bytes above '~' and the listed characters become %XX with
            // upper-case hex; '%' itself is kept, so escapes already in the target survive.
            if (c <= ' ' || c > '~' || "\"<>\\^`{|}".indexOf(c) >= 0) t.append(String.format("%%%02X", (int) c));
            else t.append(c);
        }
        // trim() removed the line ending, so CRLF is put back whichever ending the client used.
        return (t + l.substring(b) + "\r\n").getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * Reads one byte at a time so nothing past the line is taken from the stream; the line keeps
     * its '\n'. A last line without '\n' is still returned, and null comes only when nothing at
     * all was read.
     */
    private static byte[] line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) >= 0; ) {
            b.write(c);
            if (c == '\n') return b.toByteArray();
        }
        return b.size() == 0 ? null : b.toByteArray();
    }

    /**
     * Stops after n bytes or at end of stream; each chunk is flushed so the peer gets it at once.
     * The cast is bounded by the 8192-byte buffer.
     */
    private static void copy(InputStream in, OutputStream out, long n) throws IOException {
        byte[] buf = new byte[8192];
        for (int r; n > 0 && (r = in.read(buf, 0, (int) Math.min(buf.length, n))) > 0; n -= r) {
            out.write(buf, 0, r);
            out.flush();
        }
    }
}
