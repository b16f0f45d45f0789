/*
 * Callable that serves a single exchange on a socket. It reads one modified UTF-8 string, passes
 * it with the handler to ConcurrentUserLimiter.handleRequest, and writes the reply back in the
 * same format.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.concurrent.Callable;

final class SocketRequestTask implements Callable {
    private Socket socket;
    private ConcurrentUserLimiter handler;

    public SocketRequestTask(ConcurrentUserLimiter handler, Socket socket) {
        this.handler = handler;
        this.socket = socket;
    }

    @Override
    public final Object call() {
        try {
            DataInputStream input = new DataInputStream(this.socket.getInputStream());
            DataOutputStream output = new DataOutputStream(this.socket.getOutputStream());
            // readUTF expects a two-byte length prefix, so the peer must frame its request the way
            // writeUTF does.
            String request = input.readUTF();
            output.writeUTF(ConcurrentUserLimiter.handleRequest(this.handler, request));
            return null;
        } catch (Throwable e) {
            // Wraps any failure, checked or not, in a RuntimeException.
            throw new RuntimeException(e);
        }
    }
}
