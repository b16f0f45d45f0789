/*
 * Client side of a blocking-socket cloud link. Each call to getCloudRequest or createCloudRequest
 * yields a BIOCloudRequest bound to a host and port, taken from a URL when one is given and from
 * the provider's host and port otherwise. A request opens a fresh TCP socket for each operation.
 * request() frames the bytes set by setSendValue with SocketUtil.write, reads one framed reply
 * with SocketUtil.read and keeps it for getReturnValue. saveLargeFile streams files one way to the
 * address found by createSocket(10), and no socket outlives a single call.
 */
package com.vellelia.myerp.soa;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.midproxy.BIODataInputStream;
import com.vellelia.myerp.common.midproxy.BIODataOutputStream;
import com.vellelia.myerp.common.midproxy.Env;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;

public class CloudProviderClientBIO extends AbstractCloudProvider {

	public CloudProviderClientBIO(String url) throws Throwable {
		super(url);
	}

	/**
	 * host与port的组合方式要显式提供时使用
	 * 
	 * @param host
	 * @param port
	 */
	public CloudProviderClientBIO(String host, int port) {
		super(host, port);
	}

	@Override
	protected ICloudRequest createCloudRequest(URL remoteUrl) throws Throwable {
		// Falls back to the provider's host and port when no URL is given; getCloudRequest below
		// applies the same choice to the provider's own url field.
		if (remoteUrl != null)
			return new BIOCloudRequest(remoteUrl);
		else
			return new BIOCloudRequest(this.host, this.port);
	}

	@Override
	public ICloudRequest getCloudRequest() throws Throwable {
		if (url != null)
			return new BIOCloudRequest(url);
		else
			return new BIOCloudRequest(host, port);
	}

	/**
	 * Holds per-request state: the target address, which createSocket(10) may replace, and the
	 * send and reply buffers.
	 */
	class BIOCloudRequest implements ICloudRequest {

		String host;
		int port;
		byte[] send;
		byte[] receive;

		/**
		 * host与port的组合方式要显式提供时使用
		 * 
		 * @param host
		 * @param port
		 */
		BIOCloudRequest(String host, int port) {
			this.host = host;
			this.port = port;
		}

		/**
		 * 用url的组合方式提供remoteUrl时使用
		 * 
		 * @param url
		 */
		BIOCloudRequest(URL url) {
			this.host = url.getHost();
			this.port = url.getPort();
		}

		@Override
		public void setSendValue(byte[] bytes) {
			this.send = bytes;
		}

		@Override
		public byte[] getReturnValue() {
			return receive;
		}

		/**
		 * inc is added to the base port: 0 for plain requests and 10 for large-file transfers,
		 * where configuration may override both host and port.
		 */
		private Socket createSocket(int inc) throws Throwable {
			int lport = this.port + inc;
			if (inc == 10) {// 大文件读写专用
				// The port+10 value is only the default; a configured port replaces it.
				String sport = SharedBundle.getProperties("server.soa.cloudladderlport", "" + lport);
				lport = VarUtil.toInt(sport);
			}

			if (inc == 10) {// 大文件读写专用
				String lhosts = SharedBundle.getProperties("server.soa.cloudladderlhosts", this.host);
				// The host list is split on ';' and one entry is picked at random, with an index
				// from 0 to length-1, to spread load.
				String[] ahost = lhosts.split(";");
				if (ahost.length > 0) {
					int rdm = (int) Math.round(Math.random() * (ahost.length - 1));// 负载均衡
					// The pick overwrites this.host, so it also becomes the default host list for
					// a later large-file call on this same request.
					this.host = ahost[rdm];

					// An entry may carry its own port: "hostB:9100" gives host hostB and port
					// 9100, while an entry without ':' keeps the port chosen above.
					ahost = host.split(":");// 单台梯子服务器有多个IP侦听
					if (ahost.length == 2) {
						this.host = ahost[0];
						lport = VarUtil.toInt(ahost[1]);
					}
				}
			}

			InetAddress address = InetAddress.getByName(this.host);
			SocketAddress socketAddress = new InetSocketAddress(address, lport);
			DebugUtil.debug("bio.connecting:" + socketAddress);

			Socket socket = null;

			socket = new Socket();
			socket.setKeepAlive(false);
			// The read timeout is SocketUtil.SOTIMEOUT (15000 ms), and Nagle is turned off so the
			// small frame headers go out at once.
			socket.setSoTimeout(SocketUtil.SOTIMEOUT);
			socket.setTcpNoDelay(true);

			if (socket.isConnected() == false) {// 先连后面使用
				socket.connect(socketAddress);
			}

			return socket;
		}

		@Override
		public void request() throws Throwable {
			InputStream in = null;
			OutputStream ot = null;
			Socket s = null;
			try {
				BIODataInputStream dis = null;
				ByteArrayOutputStream dos = null;
				ByteArrayInputStream bis = null;
				BIODataOutputStream bos = null;

				// send must have been set by setSendValue, since a null array fails at send.length
				// below; the reply is read on the same socket only after the request is fully
				// written.
				s = createSocket(0);

				ot = s.getOutputStream();
				bis = new ByteArrayInputStream(send);
				bos = new BIODataOutputStream(ot);

				SocketUtil.write(bis, bos, "CloudRequest", send.length);

				in = s.getInputStream();
				dis = new BIODataInputStream(in);
				dos = new ByteArrayOutputStream();

				SocketUtil.read(dis, dos);

				// Only a reply framed with marker 1 copies bytes; otherwise SocketUtil.read
				// returns null and receive ends up as an empty array.
				this.receive = dos.toByteArray();

				CloseUtil.close(dis);
				CloseUtil.close(dos);
				CloseUtil.close(bis);
				CloseUtil.close(bos);
			} finally {
				CloseUtil.close(in);
				CloseUtil.close(ot);
				CloseUtil.close(s);
			}
		}

		@Override
		public void saveLargeFile(Env env, String[] dfsPaths, InputStream[] inputs, long[] sizes) throws Throwable {
			OutputStream ot = null;
			Socket s = null;
			try {
				s = createSocket(10);

				ot = s.getOutputStream();
				BIODataOutputStream out = new BIODataOutputStream(ot);

				// The count comes from dfsPaths, so inputs and sizes need at least as many
				// entries; every file goes over one connection, each framed separately, and no
				// reply is read.
				int count = dfsPaths.length;
				for (int i = 0; i < count; i++) {
					SocketUtil.write(inputs[i], out, dfsPaths[i], sizes[i]);
				}
				out.close();
			} finally {
				CloseUtil.close(ot);
				CloseUtil.close(s);
			}
		}

		@Override
		public void saveLargeFile(Env env, String dfsPath, InputStream input, long size) throws Throwable {
			OutputStream ot = null;
			Socket s = null;
			try {
				s = createSocket(10);

				ot = s.getOutputStream();
				BIODataOutputStream out = new BIODataOutputStream(ot);

				SocketUtil.write(input, out, dfsPath, size);
				out.close();
			} finally {
				CloseUtil.close(ot);
				CloseUtil.close(s);
			}
		}

		@Override
		public void close() {
			// Drops both buffers but keeps host and port, so the object can serve another
			// request() after a new setSendValue.
			this.send = null;
			this.receive = null;
		}
	};

}
