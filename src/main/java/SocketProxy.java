import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The fields are static so the proxy threads can read the entered host and ports straight from the
 * window.
 */
public class SocketProxy implements ActionListener{
	//GUI
	static Frame frame;
	static Button button1,button2,button3,button4,button5;
	static TextField txt_IP,txt_RemotePort,txt_LocalPort;
	static TextArea txtarea_Msg;
	static Label lbl_IP, lbl_LocalPort, lbl_RemotePort, lbl_Msg;
	public static void main(String[] args) {	
		new SocketProxy();//設計GUI畫面
	}
	public SocketProxy() {
		frame = new Frame("Socket_ProxyServer Design By Tomo");//frame:窗戶
		frame.setSize(680, 260);
		frame.addWindowListener(new AdapterDemo());
		frame.setLayout(new FlowLayout(FlowLayout.LEFT)); //向左擺放
		
		lbl_IP = new Label("IP:");
		txt_IP = new TextField(10); 
		lbl_RemotePort = new Label("RemotePort");  
	    txt_RemotePort = new TextField(4);  
		lbl_LocalPort = new Label("LocalPort(手機連入的Port):");  
		txt_LocalPort = new TextField(4);  
		button1 = new Button("啟動Proxy服務器");
		txtarea_Msg =new TextArea("",10,90,TextArea.SCROLLBARS_VERTICAL_ONLY);
		
		txt_LocalPort.addActionListener(this);
		button1.setActionCommand("startProxy");
		button1.addActionListener(this);
		
		frame.add(lbl_IP); 
		frame.add(txt_IP);                
		frame.add(lbl_RemotePort);  
		frame.add(txt_RemotePort);  
		frame.add(lbl_LocalPort);  
		frame.add(txt_LocalPort); 
		frame.add(button1);
		frame.add(txtarea_Msg);
		frame.setResizable(false);//禁止變更視窗大小
		frame.setVisible(true);//畫面顯示(秀出來) 
	}
	//按下按鈕後的動作
	public void actionPerformed(ActionEvent e) {
		// Enter in txt_LocalPort carries the field's text as its command, so the field is known by its source.
		if (e.getActionCommand() == "startProxy" || e.getSource() == txt_LocalPort){
			// The proxy gets its own thread because runServer never returns and would otherwise
			// freeze the window.
			new thProxy().start();
			// Dropping both listeners means the button or Enter in LocalPort starts the proxy only once,
			// so the same local port is not bound twice.
			button1.removeActionListener(this);
			txt_LocalPort.removeActionListener(this);
		}
	}	
}
