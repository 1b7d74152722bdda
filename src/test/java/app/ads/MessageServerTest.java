package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageServerTest {

    /** Clients on loopback reach the listener, broadcast mode relays to the others, stop ends them. */
    @Test
    public void clientsReachTheListenerAndEachOtherUntilStopped() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = free.getLocalPort();
        }
        MessageServer server = new MessageServer(port);
        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        server.setListener((message, clientId) -> heard.add(message));
        Thread accept = new Thread(server::acceptLoop);
        accept.setDaemon(true);
        accept.start();

        BlockingQueue<String> toA = new LinkedBlockingQueue<>();
        BlockingQueue<String> toB = new LinkedBlockingQueue<>();
        SocketClient a = new SocketClient("127.0.0.1", port);
        SocketClient b = new SocketClient("127.0.0.1", port);
        Thread runA = run(a, toA);
        Thread runB = run(b, toB);

        a.send("hello  ");
        assertEquals("hello", heard.poll(5, TimeUnit.SECONDS));
        assertNull(toB.poll(200, TimeUnit.MILLISECONDS));

        // broadcastMode has no setter in the code; the test turns it on directly
        Field broadcast = MessageServer.class.getDeclaredField("broadcastMode");
        broadcast.setAccessible(true);
        broadcast.set(server, true);
        b.send("over");
        assertEquals("over", toA.poll(5, TimeUnit.SECONDS));
        assertEquals("over", heard.poll(5, TimeUnit.SECONDS));
        assertNull(toB.poll(200, TimeUnit.MILLISECONDS));

        server.stop();
        a.stop();
        b.stop();
        // the server's clients end after their next line and close, which ends the stopped clients
        a.send("bye");
        b.send("bye");
        runA.join(5000);
        runB.join(5000);
        accept.join(5000); // stop ends the accept that waits for the next client
        assertFalse(runA.isAlive() || runB.isAlive() || accept.isAlive() || server.hasError());
    }

    /** A client ends when its peer hangs up; a client or server that could not connect or bind ends at once. */
    @Test
    public void clientEndsWhenThePeerHangsUpAndFailedOnesEndAtOnce() throws Exception {
        try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            SocketClient client = new SocketClient("127.0.0.1", peer.getLocalPort());
            peer.accept().close();
            Thread thread = new Thread(client::run);
            thread.setDaemon(true);
            thread.start();
            thread.join(5000);
            assertFalse(thread.isAlive() || client.hasError());

            MessageServer busy = new MessageServer(peer.getLocalPort());
            busy.acceptLoop();
            assertTrue(busy.hasError());
        }
        int closed;
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closed = free.getLocalPort();
        }
        SocketClient refused = new SocketClient("127.0.0.1", closed);
        refused.run();
        assertTrue(refused.hasError());
    }

    private static Thread run(SocketClient client, BlockingQueue<String> inbox) throws InterruptedException {
        client.setListener((index, message, fromId) -> inbox.add(message));
        Thread thread = new Thread(client::run);
        thread.setDaemon(true);
        thread.start();
        for (int i = 0; i < 250 && !client.isRunning(); i++) Thread.sleep(20);
        Thread.sleep(50); // run() makes the writer just after it starts running
        return thread;
    }
}
