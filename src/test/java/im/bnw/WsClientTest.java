/*
 * Tests WsClient's connect and reconnect rules against a local WebSocketServer. Server start,
 * client open and close callbacks, and received messages all go into one events queue, so each
 * test can assert their exact order. The accepted queue records every server-side socket, so the
 * tests can count connections. A server drop or a throwing handler is expected to give close and
 * then open, while an explicit close or a failed connect leaves the client disconnected.
 */
package im.bnw;

import static java.util.concurrent.TimeUnit.*;
import static org.junit.Assert.*;

import java.net.*;
import java.util.concurrent.*;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WsClientTest {
    BlockingQueue<WebSocket> accepted = new LinkedBlockingQueue<>();
    BlockingQueue<String> events = new LinkedBlockingQueue<>();
    /**
     * Port 0 binds a free ephemeral port, which is read back through getPort once the server has
     * started.
     */
    WebSocketServer server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
        public void onOpen(WebSocket conn, ClientHandshake handshake) { accepted.add(conn); }
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {}
        public void onMessage(WebSocket conn, String message) {}
        public void onError(WebSocket conn, Exception ex) {}
        public void onStart() { events.add("start"); }
    };
    WsClient client;

    void connect(int port) {
        client = new WsClient(URI.create("ws://127.0.0.1:" + port)) {
            public void onMessage(String message) { if (message.equals("boom")) throw new RuntimeException(); events.add(message); }
            public void onOpen() { events.add("open"); }
            public void onClose() { events.add("close"); }
        };
        client.connect();
    }

    /**
     * Returns null after five seconds, so a missing event fails an assertion instead of hanging
     * the test.
     */
    String next() throws Exception { return events.poll(5, SECONDS); }

    WebSocket open() throws Exception {
        server.start();
        assertEquals("start", next());
        connect(server.getPort());
        // Calls connect again on a client that is already connecting; the tests expect this to
        // open no second socket.
        client.connect();
        assertEquals("open", next());
        return accepted.poll(5, SECONDS);
    }

    @After public void stop() throws Exception { client.close(); server.stop(); }

    @Test public void receivesFramesInOrderOnOneSocket() throws Exception {
        WebSocket conn = open();
        client.connect();
        conn.send("a");
        conn.send("b");
        assertEquals("a", next());
        assertEquals("b", next());
        // A repeated connect while the client is open must not create another server connection.
        assertNull(accepted.poll(300, MILLISECONDS));
    }

    @Test public void reconnectsWhenServerDrops() throws Exception {
        open().close();
        assertEquals("close", next());
        assertEquals("open", next());
        WebSocket conn = accepted.poll(5, SECONDS);
        // A handler exception counts as a drop, so it gives close followed by a fresh open.
        conn.send("boom");
        assertEquals("close", next());
        assertEquals("open", next());
        // conn is the socket left behind by the reconnect, so closing it must produce no client
        // event.
        conn.close();
        assertNull(events.poll(500, MILLISECONDS));
    }

    @Test public void staysClosedAfterCloseOrFailure() throws Exception {
        open();
        client.close();
        assertEquals("close", next());
        assertNull(accepted.poll(300, MILLISECONDS));
        server.stop();
        // With the server stopped this attempt fails, reports close once and is not retried.
        client.connect();
        assertEquals("close", next());
        assertNull(events.poll(500, MILLISECONDS));
        assertEquals(WsClient.State.DISCONNECTED, client.state);
    }
}
