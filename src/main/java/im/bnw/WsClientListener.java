/*
 * Callback for a received WebSocket text frame, allowed to throw IOException.
 */
package im.bnw;

import java.io.IOException;

public interface WsClientListener {
    void onWebSocketTextFrame(String message) throws IOException;
}
