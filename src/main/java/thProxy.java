/*
 * Reads the LocalPort, IP and RemotePort fields, announces the redirect in a dialog and in the
 * message area, then runs ProxyCore.runServer with those values until it throws.
 */
import javax.swing.JOptionPane;

class thProxy  extends Thread{
	public void run() {	
		try {
			// The dialog is modal, so the server starts only after the user dismisses it.
			JOptionPane.showMessageDialog(null, "開始將Port:" + SocketProxy.txt_LocalPort.getText() + "的封包導向 IP:" + SocketProxy.txt_IP.getText() + "的" + SocketProxy.txt_RemotePort.getText() + "Port!", "提醒", JOptionPane.INFORMATION_MESSAGE);
			SocketProxy.txtarea_Msg.setText(SocketProxy.txtarea_Msg.getText() + "開始將Port:" + SocketProxy.txt_LocalPort.getText() + "的封包導向 IP:" + SocketProxy.txt_IP.getText() + "的" + SocketProxy.txt_RemotePort.getText() + "Port!\r\n");
			ProxyCore.runServer(SocketProxy.txt_IP.getText(), Integer.parseInt(SocketProxy.txt_RemotePort.getText()), Integer.parseInt(SocketProxy.txt_LocalPort.getText()));
		}catch(Exception e1) {
			System.err.println(e1);
		}	
	}
}
