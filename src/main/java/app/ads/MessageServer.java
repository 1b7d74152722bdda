/*
 * Runs a TCP server. acceptLoop blocks its calling thread while it accepts connections. Each
 * connection is wrapped in a SocketClient, keyed by its client id in a concurrent map, and run on
 * its own ClientThread. Client messages reach connectionCallback, which relays them through
 * dispatchMessage when broadcastMode is true and otherwise passes them, trimmed, to the listener.
 * stop() may be called from another thread: it clears running, closes the socket to end a waiting
 * accept, and stops every client in the map.
 */
package app.ads;

import android.util.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ConcurrentHashMap;

public class MessageServer {
    private ServerSocket serverSocket;
    private int errorCode = 0;
    private boolean hasError = false;
    /**
     * Written by stop() on one thread and read by the accept loop on another, which is why it is
     * volatile.
     */
    private volatile boolean running = false;
    private boolean broadcastMode = false;
    private ConcurrentHashMap<String, SocketClient> clients = new ConcurrentHashMap<String, SocketClient>();
    private MessageListener listener = null;
    private SocketClient.MessageListener connectionCallback = new SocketClient.MessageListener() {
        @Override
        public void onMessage(int index, String message, String clientId){
            if (broadcastMode) {
                dispatchMessage(message, clientId, null);
            } else {
                if (listener != null) {
                    listener.onMessage(message.trim(), clientId);
                }
            }
        }
    };

    public static class ClientThread extends Thread {
        private SocketClient client;

        public ClientThread(SocketClient client) {
            this.client = client;
        }

        @Override
        public void run() {
            Log.d("Client Thread", client.getClientId() + " is running!");
            this.client.run();
            Log.d("Client Thread", client.getClientId() + " is dead!");
        }
    }

    public static interface MessageListener {
        void onMessage(String message, String clientId);
    }

    /**
     * If the bind fails, serverSocket is left null and hasError is set. acceptLoop then throws on
     * its first accept, records the error and returns at once.
     */
    public MessageServer(int port) {
        try {
            serverSocket = new ServerSocket(port);
        } catch (IOException ex) {
            ex.printStackTrace();
            hasError = true;
            serverSocket = null;
        }
    }

    /**
     * Sends the message to every running client except the sender, or only to targetClientId when
     * one is given. With clients A, B and C, a message from A with no target goes to B and C; with
     * target C it goes only to C. The listener is then told, unless the sender id is "server".
     */
    public void dispatchMessage(String message, String clientId, String targetClientId) {
        Log.d("Got Message", message);
        if (message == null || clientId == null) return;
        // Iterating a ConcurrentHashMap's key set does not throw if a client joins during the
        // loop.
        for (String id : clients.keySet()) {
            if (id.contentEquals(clientId)) continue;
            if (targetClientId != null && !id.contentEquals(targetClientId))continue;
            SocketClient target = clients.get(id);
            if (target.isRunning()) {
                target.send(message);
            }
        }
        if (!clientId.contentEquals("server")) {
            if (listener != null) {
                listener.onMessage(message.trim(), clientId);
            }
        }
    }

    public void stop() {
        running = false;
        // Closing the socket ends an accept that is waiting for a connection.
        ServerSocket socket = serverSocket;
        // The field is read into a local because acceptLoop sets serverSocket to null when it
        // exits.
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        for (SocketClient client : clients.values()) {
            client.stop();
        }
    }

    public boolean hasError() {
        return hasError;
    }

    public int getStatus() {
        return errorCode;
    }

    /**
     * An instance accepts during one acceptLoop run only, because the socket is closed and the
     * field cleared once the loop ends.
     */
    public void acceptLoop() {
        running = true;
        Thread thread = null;
        SocketClient client = null;
        while (running) {
            try {
                Socket connection = serverSocket.accept();
                client = new SocketClient(connection);
                String clientId = client.getClientId();
                client.setListener(connectionCallback);
                Log.d("Connected", connection.getInetAddress().toString() + " : " + clientId);
                clients.put(clientId, client);
                thread = new ClientThread(client);
                thread.start();
            } catch (Exception ex) {
                // An accept ended by stop() closing the socket is no error.
                if (running) {
                    ex.printStackTrace();
                    hasError = true;
                }
                running = false;
            }
        }

        running = false;
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            hasError = true;
        }
        serverSocket = null;
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    public void setStatus(int statusCode) {
        errorCode = statusCode;
    }
}
