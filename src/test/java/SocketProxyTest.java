/*
 * Tests SocketProxy's window through its static fields. Each test builds a new SocketProxy, fills
 * the text fields, then sends the ActionEvent that the button or Enter in LocalPort would send. It
 * finds proxy threads by their type, thProxy, among all live threads. Threads left from earlier
 * tests still run, so new ones are told apart by set difference. thProxy shows a modal reminder
 * that must be closed before the proxy goes on. closeReminder waits for that modal loop before
 * closing it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JDialog;

import org.junit.After;
import org.junit.Test;

/** Drives the window as a person would; runs under a display (xvfb-run on a machine without one). */
public class SocketProxyTest {
	@After
	public void disposeFrame() {
		// frame is static and replaced by each new SocketProxy, so only the current test's window
		// is disposed here.
		SocketProxy.frame.dispose();
	}

	@Test(timeout = 30000)
	public void buttonStartsProxy() throws Exception {
		startsProxy(false);
	}

	@Test(timeout = 30000)
	public void enterInLocalPortStartsProxyOnlyOnce() throws Exception {
		startsProxy(true);
		// Counts proxies after the first start, so that pressing Enter and then the button again
		// must add none.
		int running = proxies().size();
		press(true);
		press(false);
		assertEquals(running, proxies().size());
	}

	@Test(timeout = 30000)
	public void emptyPortIsPrintedAndStartsNoProxy() throws Exception {
		new SocketProxy();
		SocketProxy.txt_IP.setText("127.0.0.1");
		SocketProxy.txt_RemotePort.setText("8000");
		// Snapshot taken before pressing, so that after removeAll only the thread started by this
		// press is left.
		Set<Thread> before = proxies();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream oldErr = System.err;
		// Captures standard error for the final check and is restored in finally even if an
		// assertion fails.
		System.setErr(new PrintStream(err, true, "UTF-8"));
		try {
			press(false);
			Set<Thread> started = proxies();
			started.removeAll(before);
			assertEquals(1, started.size());
			closeReminder();
			Thread proxy = started.iterator().next();
			// With LocalPort empty, the proxy thread is expected to end within 5 s once its
			// reminder is closed.
			proxy.join(5000);
			assertFalse(proxy.isAlive());
		} finally {
			System.setErr(oldErr);
		}
		assertTrue(err.toString("UTF-8"), err.toString("UTF-8").startsWith("java.lang.NumberFormatException"));
	}

	/** Fills the window, presses the button or Enter and checks that a client on LocalPort reaches the remote end. */
	static void startsProxy(boolean enter) throws Exception {
		int remotePort = ProxyCoreTest.remote(0);
		int localPort = ProxyCoreTest.freePort();
		new SocketProxy();
		SocketProxy.txt_IP.setText("127.0.0.1");
		SocketProxy.txt_RemotePort.setText("" + remotePort);
		SocketProxy.txt_LocalPort.setText("" + localPort);
		press(enter);
		closeReminder();
		// The exact message the window is expected to show once forwarding starts, with a CRLF
		// line end. The loop below polls for it until the test timeout.
		String line = "開始將Port:" + localPort + "的封包導向 IP:127.0.0.1的" + remotePort + "Port!\r\n";
		while (!SocketProxy.txtarea_Msg.getText().equals(line)) Thread.sleep(20);
		assertEquals("THROUGH\n", ProxyCoreTest.exchange(localPort, "through\n"));
	}

	static void press(boolean enter) {
		Component source = enter ? SocketProxy.txt_LocalPort : SocketProxy.button1;
		// as AWT sends them: a TextField's ActionEvent carries the field's text as its command
		String command = enter ? SocketProxy.txt_LocalPort.getText() : SocketProxy.button1.getActionCommand();
		source.dispatchEvent(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, command));
	}

	static Set<Thread> proxies() {
		Set<Thread> running = new HashSet<>();
		// Matches by class, so it also finds thProxy threads from earlier tests that are still
		// running.
		for (Thread t : Thread.getAllStackTraces().keySet()) if (t instanceof thProxy) running.add(t);
		return running;
	}

	/** Disposes the reminder dialog that thProxy shows, once thProxy waits in its modal loop. */
	static void closeReminder() throws InterruptedException {
		// 250 tries 20 ms apart give the reminder about 5 s to appear.
		for (int i = 0; i < 250; i++) {
			for (Thread t : proxies()) {
				// Disposed any earlier, the dialog would leave thProxy waiting for ever.
				if (!Arrays.toString(t.getStackTrace()).contains("WaitDispatchSupport.enter")) continue;
				for (Window w : Window.getWindows()) {
					// Takes the first showing JDialog to be thProxy's reminder and closes only
					// that one.
					if (w instanceof JDialog && w.isShowing()) {
						w.dispose();
						return;
					}
				}
			}
			Thread.sleep(20);
		}
		fail("no reminder shown");
	}
}
