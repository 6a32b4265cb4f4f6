import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

public class ProxyCore {
    /**
     * Serves one client at a time: the loop blocks in the server-to-client copy, so the next
     * accept waits until that connection ends. Only binding the local port throws out of here.
     */
    public static void runServer(String host, int remoteport, int localport) throws IOException {
       
        ServerSocket server=new ServerSocket(localport);
        final byte[] request = new byte[1024];
        byte[] response = new byte[4096];

        while (true) {
            Socket client = null, remote = null;
            try {
                client = server.accept();//wait手機連入
                final InputStream streamFromClient = client.getInputStream();
                final OutputStream streamToClient = client.getOutputStream();
                try {
                	// If the remote host is unreachable, the error is sent to the client as text
                	// and the loop waits for the next client.
                	remote = new Socket(host, remoteport);
                } catch (IOException e) {
                   PrintWriter out = new PrintWriter(streamToClient);
                   out.print("Proxy server cannot connect to " + host + ":" + remoteport + ":\n" + e + "\n");
                   out.flush();
                   client.close();
                   continue;//請求重來
                }
                final InputStream streamFromServer = remote.getInputStream();
                final OutputStream streamToServer = remote.getOutputStream();
                final Socket socketToServer = remote;

                    // forward the client's requests to the server
                    new Thread() {
                        // This direction runs on its own thread so both directions flow at once.
                        // Shutting down only the output to the server at end of input lets the remote
                        // side see the end of the request while its reply still comes back.
                        public void run() {
                            int bytesRead;
                            try {
                                while ((bytesRead=streamFromClient.read(request))!=-1) {
                                	streamToServer.write(request, 0, bytesRead);
                                	streamToServer.flush();
                                }
                            } catch (IOException e) {}
                            try {
                            	socketToServer.shutdownOutput();
                            } catch (IOException e) {}
                        }
                    }.start();

                    // Read the response from the server and send it to the client
                    int bytesRead;
                    try {
                        // Flushing after every chunk passes small replies on without waiting for
                        // the buffer to fill.
                        while ((bytesRead = streamFromServer.read(response)) != -1) {
                        	streamToClient.write(response, 0, bytesRead);
                            streamToClient.flush();
                        }
                    } catch (IOException e) {
                    	// just fall through and close the connection.
                    }
                    streamToClient.close();
            } catch (IOException e) {
                System.err.println(e);
            } finally {
                try {
                    // Closing both sockets also ends a read still blocked in the client-to-server
                    // thread.
                    if (remote != null) remote.close();
                    if (client != null) client.close();
                } catch (IOException e2) { /* ignore */ }
            }
        }
    }
}
