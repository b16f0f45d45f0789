/*
 * Accepts sockets in an endless loop on ConcurrentUserLimiter's shared server socket. Each one
 * runs as a SocketRequestTask on the shared pool.
 */
package unnamed;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.Future;

final class ConnectionAcceptor extends Thread {
   private ConcurrentUserLimiter server;

   ConnectionAcceptor(ConcurrentUserLimiter server) {
      super();
      this.server = server;
   }

   @Override
   public final void run() {
      try {
         while(true) {
            Socket socket = ConcurrentUserLimiter.serverSocket.accept();

            try {
               Future future;
               (future = ConcurrentUserLimiter.threadPool.submit(new SocketRequestTask(this.server, socket))).get();
            } catch (Throwable e) {
               e.printStackTrace();
            }
         }
      } catch (IOException e) {
      }
   }
}
