package app.ads;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.UUID;

public class SocketClient {

    private Socket socket;

    private boolean failed = false;
    private volatile boolean running = false;
    private String clientId;

    private String host;

    private String lastMessage = null;
    private BufferedReader reader;
    private volatile PrintWriter writer;

    private MessageListener listener = null;
    private int index = 0;

    public interface MessageListener {
        void onMessage(int index, String message, String fromId);
    }

    /**
     * Connects synchronously in the constructor. On failure the socket is null and hasError()
     * returns true, and run() then ends at once.
     */
    public SocketClient(String host, int port) {
        this.clientId = UUID.randomUUID().toString();
        this.host = host;

        try {
            this.socket = new Socket(host, port);
        } catch (IOException e) {
            // Mark the client as failed.
            e.printStackTrace();
            this.failed = true;
            this.socket = null;
        }

        // Logged even when the connection attempt failed.
        Log.d("New Client", "Client connected with address!");
    }

    /**
     * This constructor leaves host null, which the log messages use to tell the two modes apart.
     */
    public SocketClient(Socket socket) {
        this.socket = socket;
        this.clientId = UUID.randomUUID().toString();
        Log.d("New Client", "Client connected with a socket!");
    }

    public void stop() {
        // Takes effect only after the current blocking readLine returns, so stop() does not
        // interrupt a pending read.
        this.running = false;
    }

    public boolean hasError() {
        return this.failed;
    }

    public boolean isRunning() {
        return this.running;
    }

    public String getClientId() {
        return this.clientId;
    }

    /**
     * Blocks the calling thread until stop() is seen, the peer closes the connection or the stream
     * fails. It must run on its own thread.
     */
    public void run() {
        this.running = true;
        Log.d("Socket Start", this.host != null ? "Running Socket Client (" + this.host + ")" : "Running Socket Client from Existing Socket");

        try {
            // Autoflush on println is enabled, so the explicit flush in send() is redundant but
            // harmless.
            this.writer = new PrintWriter(
                    new BufferedWriter(
                            new OutputStreamWriter(
                                    socket.getOutputStream()
                            )
                    ), true
            );

            this.reader = new BufferedReader(
                    new InputStreamReader(
                            this.socket.getInputStream()
                    )
            );

            // Monitor for messages in a loop
            while (this.running)
            {

                // Blocks while waiting for content, not the most efficient
                // way of doing this but should work for now.
                this.lastMessage = this.reader.readLine();
                // A null line means end of stream: the peer has closed the connection.
                if (this.lastMessage == null) {
                    break;
                }
                if (this.lastMessage != null && this.listener != null) {
                    // Messages are trimmed and tagged with this client's index and random ID
                    // before reaching the listener.
                    this.listener.onMessage(this.index, this.lastMessage.trim(), this.clientId);
                }
                Log.d("Client Message", this.lastMessage);

                this.lastMessage = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.failed = true;
            this.running = false;
        }

        this.running = false;
        try {
            if (this.socket != null) {
                this.socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            this.failed = true;
        }
        // The socket is cleared after run() ends, so this object cannot be run again.
        this.socket = null;
    }

    public void send(String message) {
        Log.d("Socket Message", this.host != null ? "Sending (" + this.host + "): " + message : "Sending: " + message);

        // Sending before run() has created the writer, or after a write error, is dropped and only
        // logged.
        if (this.writer == null || this.writer.checkError()) {
            Log.e("Socket Message", "SEND FAIL!");
            return;
        }

        this.writer.println(message);
        this.writer.flush();
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    public void setIndex(int index) {
        this.index = index;
    }

}
