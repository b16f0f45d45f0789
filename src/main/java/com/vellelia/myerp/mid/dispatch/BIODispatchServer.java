/*
 * Runs a blocking socket server. main reads the host and port from configuration and lets
 * command-line arguments override them and the thread-pool multiple. init then installs
 * process-wide singletons, and start opens the listening socket and spawns the accept loop on its
 * own thread. That loop hands each connection to a SocketHandler run on the shared thread pool.
 */
package com.vellelia.myerp.mid.dispatch;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.thread.ThreadPoolUtil;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import unnamed.BillIdGenerator6;
import unnamed.SocketHandler;
import unnamed.LogStubAdapter;

public class BIODispatchServer implements Runnable{
	protected ServerSocket serverSocket = null;
	/** 监听端口 */ 
	public int port = 0;
	public int sleepTime = 100;
	/** 标识服务器是否结束*/
	public boolean stop = false;
	public boolean all = false;
	
	public static void main(String[] args) {
		try{
			// 从配置中读取应用服务器地址(主机:端口), 可由命令行参数覆盖
			String[] strArray = SharedBundle.getAppServer().split(":");
			String stringHost = strArray[0];
			if (args.length>0){
				stringHost = args[0]; 
			}
			
			// A configured address without a ':' port part fails here; the throwable is logged and
			// no server starts. For example, config "srv:9000" with args ["h", "9100"] listens on
			// 9100.
			int stringPort = VarUtil.toInt(strArray[1]);
			if (args.length>1){
				stringPort = VarUtil.toInt(args[1]); 
			}

			int iCPU = VarUtil.toInt(SharedBundle.getProperties("APP_CPUBIO", "10"));
			if (args.length > 2) {
				iCPU = VarUtil.toInt(args[2]);
			}
			
			// The multiple comes from the APP_CPUBIO setting, falling back to 10, and is set on
			// ThreadPoolUtil before any handler is executed.
			ThreadPoolUtil.POOL_MULTIPLE = iCPU;
			
			// 构建server
			BIODispatchServer server = new BIODispatchServer(stringHost,stringPort);
			server.init();
			server.start();
		}catch(Throwable ex) {
			DebugUtil.error(ex);
		}
	}
	
	public BIODispatchServer(String stringHost, int startPort) {
		super();
		this.port = startPort;
	}
	
	/**
	 * 构建server
	 */
	public void init() {
		// Double-checked locking installs the ID generator and the log stub only when none is set,
		// so one already registered by other code is kept.
		if (BillDocument.getGenNewID() == null) {
			synchronized (BillDocument.class) {
	 			if (BillDocument.getGenNewID() == null) {
	 				BillDocument.setGenNewID(new BillIdGenerator6(this));
	 			}
			}
		}
		
		if (ContextUtil.stub == null) {
			
			synchronized (ContextUtil.class) {
				if (ContextUtil.stub == null) {
					ContextUtil.stub = new LogStubAdapter();
				}
			}
		}
	}
	
	/**
	 * 创建套接字Socket,等待客户请求
	 */
	public void start() throws IOException {
		serverSocket = new ServerSocket(port);
		System.out.println("ServerBIO Start");
		System.out.println("SERVER>Inside " + "BlockingServer" + ", PORT=" + port);
		
		// Start Thread
		new Thread(this).start();
	}
	
	/**
	 * 循环接受客户端连接
	 */
	@Override
	public void run() {
		while (true) {
			Socket s = null;
			try {
                s = serverSocket.accept();
                s.setKeepAlive(false);
                s.setSoTimeout(15000); // 15秒无数据则断开
                s.setTcpNoDelay(true);
                
                Runnable handler = createHandler(s);
                ThreadPoolUtil.execute(handler);
            }
			catch (Throwable t) {
				// A failure in accepting or configuring one connection closes that socket and logs
				// the error, and the loop keeps accepting.
				CloseUtil.close(s);
				DebugUtil.error(t);
			}
        }
	}
	
	/**
	 * Overridable hook that lets subclasses supply a different Runnable for each connection.
	 */
	protected Runnable createHandler(Socket s) {
		return new SocketHandler(this, s);
	}
}
