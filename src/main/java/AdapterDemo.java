/*
 * Ends the whole program with System.exit when the window it is added to reports that it is
 * closing.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class AdapterDemo extends WindowAdapter{
	//關閉視窗時結束整個程式: runServer never returns, so thProxy's thread would keep it alive.
	public void windowClosing(WindowEvent e) {
		System.exit(0);
	}
}
