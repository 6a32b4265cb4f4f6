import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies input to output until end of stream or a read error, then closes the output.
 */
final class StreamForwarder extends Thread
{
    final InputStream streamFromClient;
    final byte[] request;
    final OutputStream streamToServer;

    // Construct a Forwarder by providing it the
    // input and Outputs it should use for the connection.
    StreamForwarder(InputStream inputStream, byte[] buffer, OutputStream outputStream) {
    	streamFromClient=inputStream; 
    	// The buffer is used as given, so no other running copy should share it.
    	request = buffer; 
    	streamToServer=outputStream;
    }

    public void run() {
        // Copy everything from the client to the server
        int bytesRead;
        try {
            while ((bytesRead=streamFromClient.read(request))!=-1) {
                streamToServer.write(request, 0, bytesRead);
                streamToServer.flush();
            }
        } catch (IOException e) {}

        // the client closed the connection to us, so close our connection to the server
        try {streamToServer.close();} catch (IOException e) {}
    }
}
