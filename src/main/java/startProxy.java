/*
 * Reads the host and both port numbers from the static text fields of SocketProxy, prints them,
 * then binds a server socket on the local port; any failure is printed to standard error.
 */
import java.net.ServerSocket;

class startProxy extends Thread{
	public void run() {	
			try {
				/******取得TextField輸入值********/
				String host = SocketProxy.txt_IP.getText();
				// Non-numeric port text makes parseInt throw NumberFormatException, which the
				// general catch below reports.
				int remoteport = Integer.parseInt(SocketProxy.txt_RemotePort.getText());
				int localport = Integer.parseInt(SocketProxy.txt_LocalPort.getText());
				
				System.out.println("Starting proxy for " + host + ":" + remoteport + " on port " + localport);
				
				//掛在port上，進行監聽
				ServerSocket server=new ServerSocket(localport);
				byte[] request = new byte[1024];
		        byte[] response = new byte[4096];
				
			}catch(Exception e) {
					System.err.println(e);
			}	
	}
	 
}
