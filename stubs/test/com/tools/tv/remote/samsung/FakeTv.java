// Stand-in for a Samsung TV on this machine, for the tests and runs. It answers SSDP M-SEARCH on
// 127.0.0.1:1900 as a Samsung TV and as a second, non-Samsung device, serves both descriptions over HTTP,
// and runs the wss remote channel on 127.0.0.1:8002 with a self-signed certificate. It answers a connect
// with ms.channel.connect and a new token, or with ms.channel.unauthorized when refuse is set, and
// records the keys it receives. A test may hold its answer to a connect.
package com.tools.tv.remote.samsung;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

public class FakeTv implements AutoCloseable {

    private static final Pattern KEY = Pattern.compile("\"DataOfCmd\":\"(\\w+)\"");
    public final List<String> keys = Collections.synchronizedList(new ArrayList<String>());
    public volatile boolean refuse;
    // A test may hold the TV's answer to a connect, as a slow TV does; answered tells when it gave it
    public volatile CountDownLatch hold = new CountDownLatch(0);
    public volatile boolean answered;
    private final HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    private final DatagramSocket ssdp = new DatagramSocket(new InetSocketAddress("127.0.0.1", 1900));
    private final WebSocketServer channel = new WebSocketServer(new InetSocketAddress("127.0.0.1", 8002)) {
        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            conn.send(refuse ? "{\"event\":\"ms.channel.unauthorized\",\"data\":{}}"
                    : "{\"event\":\"ms.channel.connect\",\"data\":{\"token\":\"" + UUID.randomUUID() + "\"}}");
        }

        @Override
        public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft,
                ClientHandshake request) throws InvalidDataException {
            try {
                hold.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // answers at once
            }
            answered = true;
            return super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            Matcher key = KEY.matcher(message);
            if (key.find()) {
                keys.add(key.group(1));
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
        }

        @Override
        public void onStart() {
        }
    };

    public FakeTv() throws Exception {
        describe("/tv.xml", "[TV] Living Room", "Samsung Electronics");
        describe("/other.xml", "Media Server", "Acme");
        http.start();
        Thread answers = new Thread(this::answerSearches);
        answers.setDaemon(true);
        answers.start();
        channel.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(sslContext()));
        channel.setReuseAddr(true);
        channel.start();
    }

    private void describe(String path, String name, String maker) {
        serve(http, path, ("<root><device><friendlyName>" + name + "</friendlyName><manufacturer>" + maker
                + "</manufacturer></device></root>").getBytes());
    }

    // Serves body at path; the settings server stand-in uses it too
    static void serve(HttpServer server, String path, byte[] body) {
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    private void answerSearches() {
        byte[] buffer = new byte[2048];
        try {
            while (true) {
                DatagramPacket search = new DatagramPacket(buffer, buffer.length);
                ssdp.receive(search);
                if (!new String(buffer, 0, search.getLength()).startsWith("M-SEARCH")) {
                    continue;
                }
                for (String path : new String[]{"/tv.xml", "/other.xml"}) {
                    // Each answer carries only ST and LOCATION, fewer headers than an SSDP answer
                    // normally has (such as USN or CACHE-CONTROL), and it is sent once for each of
                    // the two descriptions.
                    byte[] answer = ("HTTP/1.1 200 OK\r\nST: upnp:rootdevice\r\nLOCATION: http://127.0.0.1:"
                            + http.getAddress().getPort() + path + "\r\n\r\n").getBytes();
                    ssdp.send(new DatagramPacket(answer, answer.length, search.getSocketAddress()));
                }
            }
        } catch (IOException closed) {
            // close() ends the answers
        }
    }

    private static SSLContext sslContext() throws Exception {
        File store = new File("target/tv.p12");
        char[] password = "changeit".toCharArray();
        if (!store.exists()) {
            new ProcessBuilder("keytool", "-genkeypair", "-keystore", store.getPath(), "-storepass", "changeit",
                    "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "3650")
                    .inheritIO().start().waitFor();
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    @Override
    public void close() throws Exception {
        ssdp.close();
        http.stop(0);
        channel.stop();
    }
}
