/*
 * Runs ProxyCore.runServer on a daemon thread between a test client and a small loopback server
 * that answers in upper case, and checks what the client gets back. remote starts that server,
 * freePort picks a local port, proxy starts the proxy, and exchange connects as a client. exchange
 * retries until the proxy has bound its port, so no wait is needed after proxy. Each exchange ends
 * only when the proxy closes the client's connection. That closing is what lets the next client in
 * the same test be served.
 */
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class ProxyCoreTest {
	@Test(timeout = 20000)
	public void relaysBothWaysOneClientAfterAnother() throws Exception {
		// Port 0 lets the system choose, and remote returns the port it actually bound.
		int remotePort = remote(0);
		int localPort = freePort();
		proxy(remotePort, localPort);
		assertEquals("FIRST\n", exchange(localPort, "first\n"));
		assertEquals("SECOND\n", exchange(localPort, "second\n"));
		// with no line end the remote end answers only once the client has half-closed, and a reply
		// longer than runServer's 4096-byte buffer takes it more than one read
		String third = "third".repeat(1000);
		// The text is "third" repeated 1000 times, 5000 bytes in all, so the remote end reads it
		// to end of stream and adds the only "\n".
		assertEquals(third.toUpperCase() + "\n", exchange(localPort, third, true));
	}

	@Test(timeout = 20000)
	public void unreachableRemoteIsReportedAndNextClientServed() throws Exception {
		int remotePort = freePort();
		int localPort = freePort();
		proxy(remotePort, localPort);
		String reply = exchange(localPort, "");
		// Nothing listens on remotePort yet, so the client is expected to get a text report from
		// the proxy rather than a refused connection.
		assertTrue(reply, reply.startsWith("Proxy server cannot connect to 127.0.0.1:" + remotePort + ":\njava.net.ConnectException"));
		// Opens the remote end on the very port that failed before, showing that the proxy
		// connects anew for each client.
		remote(remotePort);
		assertEquals("AFTER\n", exchange(localPort, "after\n"));
	}

	/** A port free on every address, as runServer binds it. */
	static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** The remote end on 127.0.0.1:port (0 for any): answers each connection's first line in upper case and closes it. */
	static int remote(int port) throws IOException {
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			while (true) {
				try (Socket s = server.accept()) {
					String line = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF_8)).readLine();
					s.getOutputStream().write((line.toUpperCase() + "\n").getBytes(UTF_8));
				} catch (IOException e) {
					return;
				}
			}
		});
		// As daemons, the accept loop and the proxy thread cannot keep the JVM alive after the
		// tests end.
		t.setDaemon(true);
		t.start();
		return server.getLocalPort();
	}

	static void proxy(int remotePort, int localPort) {
		Thread t = new Thread(() -> {
			try {
				ProxyCore.runServer("127.0.0.1", remotePort, localPort);
			} catch (IOException e) {}
		});
		t.setDaemon(true);
		t.start();
	}

	static String exchange(int localPort, String text) throws Exception {
		return exchange(localPort, text, false);
	}

	/** Sends text to the proxy's local port, half-closing after it if asked, and reads the reply until the proxy closes the connection. */
	static String exchange(int localPort, String text, boolean halfClose) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			try (Socket s = new Socket(InetAddress.getLoopbackAddress(), localPort)) {
				// A proxy that neither answers nor closes makes readAllBytes throw
				// SocketTimeoutException after 5 s instead of blocking until the test timeout.
				s.setSoTimeout(5000);
				s.getOutputStream().write(text.getBytes(UTF_8));
				if (halfClose) s.shutdownOutput();
				// readAllBytes returns only at end of stream, so the whole reply is what the proxy
				// sent before closing.
				return new String(s.getInputStream().readAllBytes(), UTF_8);
			} catch (ConnectException e) {
				// the proxy has not bound its port yet
				if (System.currentTimeMillis() > end) throw e;
				Thread.sleep(20);
			}
		}
	}
}
