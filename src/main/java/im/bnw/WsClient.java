/*
 * Wraps a Java-WebSocket client for one fixed URI in a four-state machine that reopens a
 * connection lost after it was established. connect() acts only from DISCONNECTED and builds a
 * fresh socket whose callbacks update state and forward to the overridable onOpen, onMessage and
 * onClose hooks; close() sets DISCONNECTING first so the close callback does not reconnect.
 */
package im.bnw;

import android.util.Log;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

@SuppressWarnings("EmptyMethod")
class WsClient {
    protected boolean wsActive = false;
    protected boolean wsDontReconnect = false;
    protected WebSocketClient ws = null;

    protected URI uri;

    /**
     * Read in onClose: CONNECTED means the link dropped and is retried, while CONNECTING or
     * DISCONNECTING ends in DISCONNECTED with no retry.
     */
    State state = State.DISCONNECTED;

    public enum State {
        DISCONNECTED,
        CONNECTING,
        CONNECTED,
        DISCONNECTING,
    }

    public WsClient(URI uri) {
        this.uri = uri;
    }

    public void connect() {
        if(state != State.DISCONNECTED) {
            return;
        }

        state = State.CONNECTING;

        ws = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshakedata) {
                Log.e("wsClient", "opened");
                state = WsClient.State.CONNECTED;
                WsClient.this.onOpen();
            }

            @Override
            public void onMessage(String message) {
                WsClient.this.onMessage(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                Log.e("wsClient", "closed");
                // Ignores a close from a socket no longer current
                if(ws != this) {
                    return;
                }
                ws = null;
                WsClient.this.onClose();
                // A connection lost while established is reopened; a requested close is not
                if(state == WsClient.State.CONNECTED) {
                    Log.e("wsClient","reconnecting");
                    state = WsClient.State.DISCONNECTED;
                    // The state is reset first because connect returns at once unless it is
                    // DISCONNECTED.
                    WsClient.this.connect();
                } else {
                    state = WsClient.State.DISCONNECTED;
                }
            }

            @Override
            public void onError(Exception ex) {
                Log.e("wsClient","goterror");
                // Errors reuse the close path; the ws != this check stops a later close callback
                // from repeating it.
                onClose(100500,"FUCKUP",true);
            }
        };
        ws.connect();
    }

    public void close() {
        if(state == State.DISCONNECTED) {
            return;
        }

        state = State.DISCONNECTING;

        ws.close();
    }


    /**
     * Empty hooks for subclasses; each received text frame arrives here.
     */
    public void onMessage(String message) {

    }

    public void onClose() {

    }

    public void onOpen() {

    }
}
