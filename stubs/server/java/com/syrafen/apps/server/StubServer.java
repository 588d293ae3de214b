/*
 * Stand-in for the app's backend server (not the real service), for the app's https URLs on
 * every host it names; the hosts file maps them to a loopback address, where it listens. TLS on port 443 with the
 * PKCS12 key in system property stub.keystore (password stub.keystore.password), data from the
 * folder in stub.data (default stubs/server/data). HTTP/1.1 is read here rather than by
 * com.sun.net.httpserver, which refuses the unencoded quotes and brackets of the app's
 * getTickets URL (others_ids=["..."]) with 400. A test may set system property stub.slow or stub.fail
 * to a piece of a request's target: such requests are answered 1.5 seconds late, or with 503.
 */
package com.syrafen.apps.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    private static Backend backend;

    /** One server per JVM: a test class with its own Robolectric sandbox loads this class anew. */
    public static synchronized void ensureStarted() {
        if (System.getProperty("stub.started") != null)
            return;
        try {
            char[] password = System.getProperty("stub.keystore.password").toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
                keys.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            backend = new Backend(new File(System.getProperty("stub.data", "stubs/server/data")));
            ServerSocket server = ssl.getServerSocketFactory().createServerSocket(443, 50, InetAddress.getByName("www.sports-tips.example"));
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            pool.execute(() -> {
                while (true) {
                    try {
                        Socket client = server.accept();
                        pool.execute(() -> serve(client));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            System.setProperty("stub.started", "true");
        } catch (Exception e) {
            throw new IllegalStateException("the stand-in server did not start", e);
        }
    }

    /** Answers the requests of one connection until the client closes it or asks to. */
    private static void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                String[] request = line.split(" ");
                Map<String, String> headers = new HashMap<>();
                for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                    int i = h.indexOf(':');
                    headers.put(h.substring(0, i).trim().toLowerCase(), h.substring(i + 1).trim());
                }
                // Only Content-Length sets how much body is read, so a request sent with
                // Transfer-Encoding: chunked leaves its body unread in this stub, unlike an
                // HTTP/1.1 server, which must decode chunked bodies.
                byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
                Backend.Reply reply;
                try {
                    if (request[1].contains(System.getProperty("stub.slow", "\n")))
                        Thread.sleep(1500);
                    reply = request[1].contains(System.getProperty("stub.fail", "\n"))
                            ? new Backend.Reply(503, "text/plain", "Unavailable".getBytes(StandardCharsets.UTF_8))
                            : backend.answer(request[1], new String(body, StandardCharsets.UTF_8));
                } catch (Exception e) {
                    e.printStackTrace();
                    reply = new Backend.Reply(500, "text/plain", ("" + e).getBytes(StandardCharsets.UTF_8));
                }
                out.write(("HTTP/1.1 " + reply.code + (reply.code == 200 ? " OK" : " Error") + "\r\nContent-Type: " + reply.type
                        + "\r\nContent-Length: " + reply.body.length + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.write(reply.body);
                out.flush();
                if ("close".equalsIgnoreCase(headers.get("connection")))
                    break;
            }
        } catch (IOException e) {
            // the client went away or the TLS handshake failed: the connection is done
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != '\n') {
            if (c < 0)
                return line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1);
            if (c != '\r')
                line.write(c);
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }
}
