package com.vellelia.myerp.common.midproxy;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.Utils;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.soa.SocketUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Socket (BIO) transport: sends the request bytes as one SocketUtil frame to the BIODispatchServer
 * at "host:port" and parses the reply frame. The address may carry a "tcp:", "bio:" or "file:"
 * prefix.
 */
public class BIORequestImpl extends RequestImpl {

	@Override
	protected String getURL() {
		return "bio://" + getServer();
	}

	private byte[] dispatch(byte[] clientBuf) throws Throwable {
		String address = getURL();
		int i = address.indexOf(':');
		while (i >= 0 && address.substring(0, i).matches("tcp|bio|file")) {
			address = address.substring(i + 1);
			while (address.startsWith("/")) {
				address = address.substring(1);
			}
			i = address.indexOf(':');
		}
		i = address.indexOf('/');
		if (i >= 0) {
			address = address.substring(0, i);
		}
		String host = address;
		int port = 80;
		i = address.lastIndexOf(':');
		if (i >= 0) {
			host = address.substring(0, i);
			port = Integer.parseInt(address.substring(i + 1));
		}
		Socket socket = new Socket();
		try {
			socket.setKeepAlive(false);
			socket.setSoTimeout(SocketUtil.SOTIMEOUT);
			socket.setTcpNoDelay(true);
			socket.connect(new InetSocketAddress(host, port));
			BIODataOutputStream out = new BIODataOutputStream(socket.getOutputStream());
			SocketUtil.write(new ByteArrayInputStream(clientBuf), out, "Request", clientBuf.length);
			BIODataInputStream in = new BIODataInputStream(socket.getInputStream());
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			SocketUtil.read(in, reply);
			return reply.toByteArray();
		} finally {
			CloseUtil.close(socket);
		}
	}

	@Override
	public void request() {
		String s = ">BIORequest: " + this.midDispatch + ";" + (this.midClassName != null ? this.midClassName.content : "") + "." + (this.functionName != null ? this.functionName.content : "") + "()";
		DebugUtil.debug(s);
		try {
			byte[] clientBuf = buildServer();
			long clientT1 = System.currentTimeMillis();
			byte[] serverBuf = dispatch(clientBuf);
			long clientT2 = System.currentTimeMillis();
			parserServer(serverBuf);
			DebugUtil.recordCall(clientBuf.length, serverBuf.length, clientT2 - clientT1 - (this.serverEndTime - this.serverStartTime), this.serverEndTime - this.serverStartTime);
			this.isServerResponse = true;
			if (this.errNumber != 0) {
				throw Utils.bytes2Exception(this.errDes);
			}
			this.env.setErrNumber(0);
		} catch (Throwable e) {
			if (this.env != null) {
				this.env.dealErrNumber(e);
			}
			throw new RuntimeException("中间层Proxy处理发生异常", e);
		}
	}
}
