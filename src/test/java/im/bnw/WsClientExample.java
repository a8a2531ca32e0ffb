/*
 * Connects to the WebSocket URI given by the "url" system property and logs each text frame
 * through a listener for twenty seconds, then closes; it asserts nothing and runs against a live
 * server.
 */
package im.bnw;

import android.util.Log;
import java.io.IOException;
import java.net.URI;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WsClientExample {
    @Test
    public void run() throws Exception {
        WsClientListener listener = message -> Log.i("example", message);
        WsClient client = new WsClient(URI.create(System.getProperty("url"))) {
            public void onMessage(String message) {
                try {
                    listener.onWebSocketTextFrame(message);
                } catch (IOException e) {
                    Log.e("example", "listener failed", e);
                }
            }
        };
        client.connect();
        Thread.sleep(20000);
        client.close();
    }
}
